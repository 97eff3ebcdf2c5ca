/*
 * Item model for one fuel ticket row. It formats the ticket's fields for display and lets the paid
 * checkbox toggle the paid flag, which marks the ticket modified, saves it and uploads it through
 * the data service. It is also Parcelable, writing and reading the ticket as a single value with
 * Parcel.writeValue and readValue, so the ticket type must be a value Parcel can write.
 */
package com.sydemex.petrometer.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import org.robobinding.itempresentationmodel.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.FuelTicket;

import java.text.SimpleDateFormat;

public class TicketViewModel extends AbstractPresentationModel implements Parcelable, ItemPresentationModel<FuelTicket> {
    private FuelTicket ticket;

    public TicketViewModel(){
    }

    public void save() {
        // Uploads with a null callback, so the caller never hears the result.
        App.getDataService().uploadTicket(ticket, null);
    }

    @Override
    public void updateData(int index, FuelTicket item){
        ticket = item;
    }

    protected TicketViewModel(Parcel in) {
        ticket = (FuelTicket) in.readValue(FuelTicket.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(ticket);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<TicketViewModel> CREATOR = new Parcelable.Creator<TicketViewModel>() {
        @Override
        public TicketViewModel createFromParcel(Parcel in) {
            return new TicketViewModel(in);
        }

        @Override
        public TicketViewModel[] newArray(int size) {
            return new TicketViewModel[size];
        }
    };

    public int getHandledVisibility() {
        return ticket.handled != 0? View.VISIBLE : View.GONE;
    }

    /**
     * Shown as paid when the paid flag is set or handled equals 1.
     */
    public boolean getPaid() { return ticket.paid || ticket.handled == 1; }

    /**
     * handled equal to 1 uses the subtle color; any other value uses the pink one.
     */
    public int getPaidTextColor() {
        int color = App.getContext().getResources().getColor(R.color.PetroPink);
        return ticket.handled == 1? App.getContext().getResources().getColor(R.color.PetroSubtleForefront):color;
    }

    /**
     * The checkbox is editable only while handled is 0.
     */
    public boolean getPaidEnabled() {
        return ticket.handled == 0;
    }

    public String getTicketAct() {
        return ticket.act;
    }

    public String getTicketArea() {
        return ticket.area;
    }

    public String getTicketCity() { return ticket.cityName; }

    public String getTicketFen() {
        return ticket.fen;
    }

    public String getTicketTime() {
        // A new formatter is made on each call, in the device's default locale and time zone,
        // giving minute precision.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(ticket.ticketDate);
    }

    public String getTicketMoney() {
        return ticket.money;
    }

    public void setPaid(boolean checked) {
        // Does nothing when the value is unchanged, so rebinding the same state never saves or
        // uploads.
        if (ticket.paid != checked) {
            ticket.paid = checked;
            ticket.markModified();
            ticket.save();
            this.save();
        }
    }
}
