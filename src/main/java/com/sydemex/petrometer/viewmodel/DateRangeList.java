/*
 * Presentation model for the list of date ranges and for choosing which range applies to the
 * selected car. The list is fetched again from the local database on every getDateRanges call.
 * Choosing a range writes its guid into that car's stored statistics. The list and the selected
 * index can be carried through a Parcel.
 */
package com.sydemex.petrometer.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;
import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.model.CarStatistics;
import com.sydemex.petrometer.model.DateRange;
import com.sydemex.petrometer.model.LocalDatabase;

import java.util.ArrayList;
import java.util.List;

public class DateRangeList extends AbstractPresentationModel implements Parcelable {
    private List<DateRange> dateRanges = new ArrayList<>();
    private int selectedIndex = 0;


    public DateRangeList() {
        super();

    }

    protected DateRangeList(Parcel in) {
        // A leading flag byte records whether a list follows, matching writeToParcel, which writes
        // 0x01 only before a list it actually wrote.
        if (in.readByte() == 0x01) {
            dateRanges = new ArrayList<DateRange>();
            in.readList(dateRanges, DateRange.class.getClassLoader());
        } else {
            dateRanges = null;
        }
        selectedIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DateRangeList> CREATOR = new Creator<DateRangeList>() {
        @Override
        public DateRangeList createFromParcel(Parcel in) {
            return new DateRangeList(in);
        }

        @Override
        public DateRangeList[] newArray(int size) {
            return new DateRangeList[size];
        }
    };

    /**
     * Each DateRange is shown through a DateRangeViewModel row, and the field is replaced by a
     * fresh database query every time this runs.
     */
    @ItemPresentationModel(DateRangeViewModel.class)
    public List<DateRange> getDateRanges() {
        dateRanges = App.getDatabase().getAllDateRanges();
        return  dateRanges;
    }

    public void setSelectedDateRange(int selectedDateRange) {

        // An index outside the list is ignored, as is any call while no car is selected. Each
        // getDateRanges call in this method queries the database again.
        if(selectedDateRange>=0 && selectedDateRange < getDateRanges().size()){

            if(App.getSelectedCar()!=null) {
                LocalDatabase localDatabase = App.getDatabase();
                CarStatistics statistics = localDatabase.getCarSummary(App.getSelectedCar().localId);
                // When the car has no stored summary, a new one is built for its localId so the
                // chosen guid can still be saved.
                if (statistics == null) {
                    statistics = new CarStatistics(App.getSelectedCar().localId);
                }
                // The summary is written only when the chosen range's guid differs from the stored
                // one.
                if (getDateRanges().get(selectedDateRange).dateRangeGuid != statistics.dateRangeGuid) {
                    statistics.dateRangeGuid = getDateRanges().get(selectedDateRange).dateRangeGuid;
                    localDatabase.insertCarSummary(statistics);
                }
            }
        }

    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dateRanges == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(dateRanges);
        }
        dest.writeInt(selectedIndex);
    }
}
