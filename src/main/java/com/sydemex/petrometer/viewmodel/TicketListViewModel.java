/*
 * Presents the fuel tickets of the selected car and the status of a remote refresh. getTicketList
 * reads the local database on every call, so firing "ticketList" after a successful loadTickets
 * makes bound lists reread the stored tickets. loadTickets shows a query message and a busy
 * indicator, asks the data service to refresh the selected car's tickets, and hides the indicator
 * when the callback arrives. The message panel stays up until a background click while nothing is
 * busy.
 */
package com.sydemex.petrometer.viewmodel;

import android.view.View;
import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;
import org.robobinding.widget.view.ClickEvent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.model.FuelTicket;
import com.sydemex.petrometer.model.LocalDatabase;
import com.sydemex.petrometer.service.AzureSyncService;

import java.util.ArrayList;
import java.util.List;

public class TicketListViewModel extends AbstractPresentationModel {
    /**
     * Holds the last list read; it is returned unchanged when no local database is available.
     */
    private List<FuelTicket> ticketList = new ArrayList<>();

    private String queryText;
    private int queryingVisibility = View.GONE;
    private int busyIndicatorVisibility = View.GONE;

    @ItemPresentationModel(TicketViewModel.class)
    public List<FuelTicket> getTicketList(){
        LocalDatabase localDB = App.getDatabase();
        if (localDB != null) {
            ticketList = localDB.getTicketsFromLocalDB(App.getSelectedCar());
        }
        return ticketList;
    }

    public void onBackgroundClick(ClickEvent view) {
        // The query message cannot be dismissed while a refresh is still running.
        if (busyIndicatorVisibility == View.GONE) {
            setQueryingVisibility(View.GONE);
        }
    }

    public int getQueryingVisibility() {
        return queryingVisibility;
    }

    public void setQueryingVisibility(int queryingVisibility) {
        this.queryingVisibility = queryingVisibility;
        firePropertyChange("queryingVisibility");
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
        firePropertyChange("queryText");
    }

    public String getQueryText() {
        return queryText;
    }

    public void loadTickets() {
        // The busy indicator doubles as a guard, so a second call during a refresh does nothing.
        if (getBusyIndicatorVisibility() != View.VISIBLE) {
            setQueryText("查询中，请耐心等待。");
            setQueryingVisibility(View.VISIBLE);
            setBusyIndicatorVisibility(View.VISIBLE);
            AzureSyncService syncService = App.getDataService();
            syncService.refreshTickets(App.getSelectedCar(), new AzureSyncService.CompletionCallback() {
                @Override
                public void onComplete(boolean success, Exception e) {
                    if (success) {
                        setQueryText(e.getMessage());
                        firePropertyChange("ticketList");
                        setBusyIndicatorVisibility(View.GONE);
                    }
                    else {
                        // On failure the query panel stays visible with the failure text; only the
                        // busy indicator is hidden.
                        setQueryText("查询失败，请稍后再试。");
                        setBusyIndicatorVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public int getBusyIndicatorVisibility() {
        return busyIndicatorVisibility;
    }

    public void setBusyIndicatorVisibility(int busyIndicatorVisibility) {
        this.busyIndicatorVisibility = busyIndicatorVisibility;
        firePropertyChange("busyIndicatorVisibility");
    }
}
