/*
 * Loads car statistics entries from the sync service into a list that the view shows as rows of
 * CloudSyncViewModel. It also exposes a count label, a progress indicator and two areas whose
 * visibility depends on whether the user is logged on. getAzureCarListFromAzure shows the progress
 * indicator and starts the request, and its callback fills the list, notifies the bound properties
 * and hides the indicator again.
 */
package com.sydemex.petrometer.viewmodel;

import android.view.View;
import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Entry;
import com.sydemex.petrometer.service.AzureSyncService;

import java.util.ArrayList;
import java.util.List;

public class AzureCarListViewModel extends AbstractPresentationModel {

    /**
     * The same list instance is kept for the object's life, because results are copied into it
     * rather than replacing the reference.
     */
    private List<Entry> azureCarList = new ArrayList<>();
    private int progressVisibility;

    public AzureCarListViewModel() {

    }

    @ItemPresentationModel(CloudSyncViewModel.class)
    public List<Entry> getAzureCarList() {
        return azureCarList;
    }

    public void getAzureCarListFromAzure() {
        AzureSyncService azureSync = App.getDataService();
        setProgressVisibility(View.VISIBLE);
        azureSync.getCarStatistics(new AzureSyncService.ListCallback<Entry>() {
            @Override
            public void onResult(List<Entry> list, int count, boolean success, Exception e) {
                if (success) {
                    azureCarList.clear();
                    for (Entry entry : list) {
                        azureCarList.add(entry);
                    }
                    // Both properties are notified because the count label is derived from the
                    // list size.
                    firePropertyChange("azureCarList");
                    firePropertyChange("cloudCountStr");
                }
                // Also reached on failure, so the indicator is hidden either way, and a failed
                // request leaves the previous list in place.
                setProgressVisibility(View.GONE);
            }
        });
    }

    public String getCloudCountStr() {
        // Fills the resource pattern with the list size; three entries, for example, give the
        // pattern formatted with 3.
        return String.format(App.getContext().getResources().getString(R.string.cloudsync_CloudCount), azureCarList.size());
    }

    public int getCloudVisibility() {
        return App.getDataService().isLoggedOn() ? View.VISIBLE : View.GONE;
    }

    public int getNewUserVisibility() {
        // Always the opposite of getCloudVisibility, so only one of the two areas is shown at a
        // time.
        return App.getDataService().isLoggedOn() ? View.GONE : View.VISIBLE;
    }

    public int getProgressVisibility() {
        return progressVisibility;
    }

    public void setProgressVisibility(int progressVisibility) {
        this.progressVisibility = progressVisibility;
        firePropertyChange("progressVisibility");
    }
}
