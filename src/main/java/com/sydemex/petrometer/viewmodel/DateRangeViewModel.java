/*
 * Wraps one DateRange for display and editing. List rows receive the range through updateData, and
 * the edit screen gets this model through a Bundle. Getters derive text and visibility from the
 * range's month mode, dates and name. Setters and date picker callbacks change the range and fire
 * property changes so bound views refresh. Saving and deleting are handed to the DateRange itself,
 * and uploading to the data service.
 */
package com.sydemex.petrometer.viewmodel;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import org.robobinding.itempresentationmodel.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;
import org.robobinding.widget.view.ClickEvent;
import org.robobinding.widget.view.FocusChangeEvent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.DateRange;
import com.sydemex.petrometer.view.EditDateRangeActivity;
import com.sydemex.petrometer.view.PageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateRangeViewModel extends AbstractPresentationModel  implements Parcelable, ItemPresentationModel<DateRange> {
    DateRange dateRange;
    private transient PageView view;

    /**
     * Starts with an empty DateRange so the getters have a range to read before updateData or the
     * Parcel constructor replaces it.
     */
    public DateRangeViewModel() {
        super();
        dateRange = new DateRange();

    }

    /**
     * Logs with the range name as the tag and an empty message.
     */
    public void logDateRange(){
        Log.i(dateRange.dateRangeName,"");
    }

    @Override
    public void updateData(int position, DateRange item) {

        dateRange = item;
    }

    public void activate() {
        dateRange.save();
    }

    public void deactivate() {
        dateRange.delete();
    }

    public void saveDateRange() {
       App.getDataService().uploadDateRange(dateRange,null);
    }

    protected DateRangeViewModel(Parcel in) {
        dateRange = (DateRange) in.readValue(DateRange.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAzureDateRangeID(){
        return dateRange.azureDateRangeId;
    }
    /**
     * Always the inverse of getMonthToNowVisibility, so the two are never true together.
     */
    public boolean getDatePickerVisibility() {
        return !getUseMonthMode();
    }

    public String getDateRangeNameStr() {
        return dateRange.dateRangeName;
    }

    /**
     * Picks the text in this order: N/A when there is no range, a single space for an unsaved
     * range, then either the months form or the dated form. With monthsToNow 3, the months form is
     * the date_range_latest string, then 3, then the date_range_months string. The dated form
     * joins two yyyy-MM-dd dates with the date_range_to string.
     */
    public String getDisplayStr() {
        String result = "N/A";
        if (dateRange != null) {
            if (dateRange.isUnsaved()) {
                result = " ";
            } else {

                if (dateRange.useMonths) {
                    result = App.getContext().getResources().getString(R.string.date_range_latest) + dateRange.monthsToNow + App.getContext().getResources().getString(R.string.date_range_months);
                } else {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    result = df.format(dateRange.getFromDate()) + App.getContext().getResources().getString(R.string.date_range_to) + df.format(dateRange.getToDate());
                }
            }
        }
        return result;
    }

    public String getFromDateStr() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(dateRange.getFromDate());
    }

    /**
     * Ranges whose localId is 5 or lower get INVISIBLE, which hides the view but keeps its space.
     * For example, localId 3 gives INVISIBLE and 6 gives VISIBLE.
     */
    public int getIsUserDateRangeInt() {
        return (this.dateRange.localId <=5 ? View.INVISIBLE : View.VISIBLE);

    }

    public int getLocalDateRangeID(){
        return dateRange.localId;
    }

    public String getMonthToNowStr() {
        return Integer.toString(dateRange.monthsToNow);
    }

    public boolean getMonthToNowVisibility() {
        return (getUseMonthMode());
    }

    public String getToDateStr() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(dateRange.getToDate());
    }

    public boolean getUseMonthMode(){
        return dateRange.useMonths;
    }

    /**
     * The clicked view's context must be a PageView, or the cast fails. The model goes into the
     * Bundle under theRange, and since writeToParcel writes only the range, the view field does
     * not travel with it.
     */
    public void onEditDateRangeClicked(ClickEvent v) {
        PageView pv=(PageView) v.getView().getContext();
        if(pv!=null){
            final Bundle b = new Bundle(1);
            b.putParcelable("theRange",this);
            pv.openActivity(EditDateRangeActivity.class, b);
        }
    }

    public void onFromDateClicked(ClickEvent v) {
        // Initialize a new date picker dialog
        Context context = v.getView().getContext();
        // Seeds the picker with the current from-date, or with now when none is set. The listener
        // reuses this calendar, so only year, month and day change and the seed's time of day is
        // kept.
        final Calendar calendar = Calendar.getInstance();
        if (this.dateRange.getFromDate() != null) {
            calendar.setTime(this.dateRange.getFromDate());
        }
        DatePickerDialog.OnDateSetListener dpd = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                DateRangeViewModel.this.dateRange.setFromDate(calendar.getTime());

                // The display text and the from-date text both derive from this date, so both are
                // notified.
                DateRangeViewModel.this.firePropertyChange("displayStr");
                DateRangeViewModel.this.firePropertyChange("fromDateStr");
            }
        };

        new DatePickerDialog(context,
                dpd,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        ).show();

    }

    /**
     * Opens the picker only when focus arrives, not when it leaves, by reusing the click handler
     * with a ClickEvent wrapped around the same view.
     */
    public void onFromDateFocusChanged(FocusChangeEvent f) {
        // Show the date picker dialog
        if (f.hasGainedFocus()) {
            this.onFromDateClicked(new ClickEvent(f.getView()));
        }
    }

    public void onToDateClicked(ClickEvent v) {
        // Initialize a new date picker dialog
        Context context = v.getView().getContext();
        // Works like the from-date picker: it seeds from the existing to-date or now, then changes
        // only year, month and day.
        final Calendar calendar = Calendar.getInstance();
        if (dateRange.getToDate() != null) {
            calendar.setTime(dateRange.getToDate());
        }
        DatePickerDialog.OnDateSetListener dpd = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                DateRangeViewModel.this.dateRange.setToDate(calendar.getTime());

                DateRangeViewModel.this.firePropertyChange("displayStr");
                DateRangeViewModel.this.firePropertyChange("toDateStr");

            }
        };

        new DatePickerDialog(context,
                dpd,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    public void onToDateFocusChanged(FocusChangeEvent f) {
        // Show the date picker dialog
        if (f.hasGainedFocus()) {
            this.onToDateClicked(new ClickEvent(f.getView()));
        }
    }

    public void setDateRangeNameStr(String dateRangeNameStr) {
        dateRange.dateRangeName = dateRangeNameStr;
    }

    /**
     * Text that does not parse as an int, including an empty string, leaves monthsToNow unchanged.
     * For example, 12 sets 12, while abc keeps the old value. displayStr is notified either way.
     */
    public void setMonthToNowStr(String monthToNowStr) {
        try {
            dateRange.monthsToNow = Integer.parseInt(monthToNowStr);
        } catch (NumberFormatException e) {
            // keep the previous value
        }
        this.firePropertyChange("displayStr");
    }

    /**
     * Assigns the field directly and fires no property change, unlike the picker callback, so
     * bound text is not refreshed by this call.
     */
    public void setToDate(Date toDate) {

        dateRange.toDate = toDate;
    }


    /**
     * The display text and both visibilities depend on useMonths, so all three are notified after
     * the change.
     */
    public void setUseMonthMode(boolean useMonthMode){
        dateRange.useMonths=useMonthMode;
        this.firePropertyChange("displayStr");
        this.firePropertyChange("monthToNowVisibility");
        this.firePropertyChange("datePickerVisibility");
    }
    public void setView(PageView view) {
        this.view = view;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(dateRange);
    }

    public static final Creator<DateRangeViewModel> CREATOR = new Creator<DateRangeViewModel>() {
        @Override
        public DateRangeViewModel createFromParcel(Parcel in) {
            return new DateRangeViewModel(in);
        }

        @Override
        public DateRangeViewModel[] newArray(int size) {
            return new DateRangeViewModel[size];
        }
    };
}
