/*
 * Drives a car dashboard screen. buildTimeline reads refuels, repairs and tolls from the local
 * database and merges them into one date-ordered list. refreshStatistics then walks that list to
 * compute whole-history figures, builds a newest-first display list limited by the selected date
 * range and by any filter, and adds monthly and yearly summary rows to it. recalculateDisplayStats
 * turns the display list into per-range figures and per-type totals, which are stored in the
 * shared carStatistic. The reminder methods, the chart builders and the text getters all read
 * these results, so buildTimeline must run before refreshStatistics, and refreshStatistics before
 * anything that shows them. Click handlers open editors through the hosting PageView, and part of
 * the state can travel in a Parcel.
 */
package com.sydemex.petrometer.viewmodel;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;
import org.robobinding.widget.adapterview.ItemClickEvent;
import org.robobinding.widget.view.ClickEvent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.AdItem;
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.model.CarStatistics;
import com.sydemex.petrometer.model.DateRange;
import com.sydemex.petrometer.model.TimelineEntry;
import com.sydemex.petrometer.model.EntryType;
import com.sydemex.petrometer.model.FuelCard;
import com.sydemex.petrometer.model.FuelType;
import com.sydemex.petrometer.model.LocalDatabase;
import com.sydemex.petrometer.model.RefuelRecord;
import com.sydemex.petrometer.model.ReminderType;
import com.sydemex.petrometer.model.RepairRecord;
import com.sydemex.petrometer.model.ServiceRecord;
import com.sydemex.petrometer.model.TaggedValue;
import com.sydemex.petrometer.model.Toll;
import com.sydemex.petrometer.model.UnitSystem;
import com.sydemex.petrometer.view.CloudSyncActivity;
import com.sydemex.petrometer.view.EditCarInfoActivity;
import com.sydemex.petrometer.view.EditTollActivity;
import com.sydemex.petrometer.view.MaintainScheduleActivity;
import com.sydemex.petrometer.view.PageView;
import com.sydemex.petrometer.view.NavigationView;
import com.sydemex.petrometer.view.customview.CircleDisplay;
import com.sydemex.petrometer.view.customview.CircleDisplayDialog;
import com.sydemex.petrometer.view.holder.BaseViewHolder;
import com.sydemex.petrometer.view.holder.ItemRange;
import com.sydemex.petrometer.view.holder.ReminderViewHolder;
import com.sydemex.petrometer.service.ElapsedTime;
import com.sydemex.petrometer.service.ServiceUtil;
import com.sydemex.petrometer.service.AzureSyncService.ListCallback;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bound properties are announced by name through firePropertyChange, so each string passed there
 * must match a getter: "reminderMessages" refreshes getReminderMessages. Renaming a getter without
 * changing its string leaves the view stale. Parcelable covers only the fields that writeToParcel
 * writes.
 */
public class CarDashboard extends AbstractPresentationModel implements Parcelable  {

    /**
     * Null means no type filter. When it is set, refreshStatistics applies it in place of the fuel
     * card filter, because the two filters sit in an if/else-if.
     */
    private EntryType filterType = null;
    /**
     * Holds at most one entry per ReminderType, because upsertReminder replaces the message of an
     * existing entry instead of adding a second one. Each TaggedValue keeps the message text in
     * key and the ReminderType in value.
     */
    private List<TaggedValue> reminders = new ArrayList<>();

    /**
     * Android looks up this field to rebuild instances from a Parcel. It hands the Parcel to the
     * protected constructor.
     */
    public static final Creator<CarDashboard> CREATOR = new Creator<CarDashboard>() {
        @Override
        public CarDashboard createFromParcel(Parcel source) {
            return new CarDashboard(source);
        }

        @Override
        public CarDashboard[] newArray(int size) {
            return new CarDashboard[size];
        }
    };


    /**
     * Holds the bitmap that getCurrentCarPic returned last. That method recycles it on its next
     * call, so a caller must not keep an older bitmap. writeToParcel does not write it.
     */
    private transient Bitmap carPic;
    /**
     * Only the FuelCard constructor sets this. When it is set and filterType is null, the display
     * list keeps only refuels and tolls whose fuelCardGuid matches this card's.
     */
    private FuelCard carFilter = null;

    /**
     * Cache filled by getCarSumm and keyed on the selected car's localId. recalculateDisplayStats
     * reads this field directly, so getCarSumm has to load it before that method runs.
     */
    private CarStatistics carSummary;

    /**
     * setViewLogic supplies this. onDateRangeClicked uses it to show a message when no car is
     * selected, and it is not parceled.
     */
    private transient PageView viewLogic = null;
    /**
     * Stays null until getSelectedDateRange picks a range lazily. setSelectedDateRange reads its
     * localId, so it must already be set when that setter runs.
     */
    private DateRange selectedDateRange;
    /**
     * Visibility of the date range picker. setDatesVisibility only fires a change when the value
     * really changes.
     */
    private int datesVisibility = View.GONE;
    /**
     * The full timeline in ascending date order, as buildTimeline built it. It is null before the
     * first build and after rebuilding from a Parcel, and refreshStatistics treats null as empty.
     */
    private List<TimelineEntry> items;
    /**
     * Newest entry first. It holds only the entries inside the selected range that pass the active
     * filter, with MonthlySum and AnualSum rows added by refreshStatistics.
     */
    private List<TimelineEntry> displayItems = new ArrayList<>();
    /**
     * Holds two groups of figures. The overall group is computed from every item, and the display
     * group only from displayItems. Reminder view holders and the maintenance schedule screen
     * receive this same instance.
     */
    private TripRecord carStatistic = new TripRecord();
    private NavigationView reminderListView = null;
    /**
     * Built by initAdapter. loadRemoteItems calls notifyDataSetChanged on it, so initAdapter must
     * run first.
     */
    public ReminderAdapter adapter;
    /**
     * Null until a ReminderAdapter is built, since the adapter's constructor sets it to an empty
     * list. loadRemoteItems replaces it with each page that reports more items.
     */
    private List<AdItem> remoteItems;
    /**
     * getDateRanges refills this from the database on each call. onDateRangeClicked looks up click
     * positions in it.
     */
    private List<DateRange> dateRanges = new ArrayList<>();
    /**
     * Text the summary getters return when no car summary exists.
     */
    private static String naText = "N/A";


    /**
     * Leaves carFilter null, so only filterType can narrow the display list.
     */
    public CarDashboard()
    {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: filter type, reminder list,
     * selected range, range list, picker visibility, car summary, statistics. A change in one
     * method's order must be made in the other.
     */
    protected CarDashboard(Parcel in) {
        filterType = (EntryType) in.readValue(EntryType.class.getClassLoader());
        // A flag byte of 0x01 means a list follows. Any other value means the list was null when
        // written, and the field is set back to null.
        if (in.readByte() == 0x01) {
            reminders = new ArrayList<TaggedValue>();
            in.readList(reminders, TaggedValue.class.getClassLoader());
        } else {
            reminders = null;
        }
        selectedDateRange = (DateRange) in.readValue(DateRange.class.getClassLoader());
        if (in.readByte() == 0x01) {
            // The same flag byte convention guards the date range list.
            dateRanges = new ArrayList<DateRange>();
            in.readList(dateRanges, DateRange.class.getClassLoader());
        } else {
            dateRanges = null;
        }
        // Restores the picker visibility. items, displayItems, carFilter, remoteItems and the
        // adapter are not in the Parcel and keep their field defaults.
        datesVisibility = in.readInt();

        // readValue rebuilds these objects only if writeValue could write them, so CarStatistics
        // and TripRecord must stay types that Parcel supports.
        carSummary = (CarStatistics) in.readValue(CarStatistics.class.getClassLoader());
        carStatistic = (TripRecord) in.readValue(TripRecord.class.getClassLoader());
    }


    /**
     * Creates a dashboard that shows only refuels and tolls charged to the given card.
     */
    public CarDashboard(FuelCard card) {
        carFilter = card;
    }

    /**
     * Returns the position of label in items, appending it first if it is absent. With items
     * ["a","b"], label "b" gives 1. Label "c" is appended and gives 2. The list is changed in
     * place.
     */
    private int findOrAddIndex(ArrayList<String> items, String label) {
        int count = -1;

        for (String item : items) {
            // For strings, compareTo returning zero means the same as equals. indexOf then finds
            // this same first match.
            if (item.compareTo(label) == 0) {
                count = items.indexOf(item);
                break;
            }
        }

        if (count == -1) {
            items.add(label);
            count = items.size() - 1;
        }

        return count;
    }


    /**
     * Inserts or updates the reminder for one ReminderType, matching by type and not by message.
     * An existing entry keeps its place in the list and only its text changes. Both bound
     * properties are fired either way, so the list and its visibility refresh.
     */
    private void upsertReminder(String message, ReminderType type) {

        TaggedValue theItem = null;
        for (TaggedValue item : reminders) {
            // ReminderType is an enum, so == compares by identity, which is exact here.
            if (item.value == type) {
                theItem = item;
                break;
            }
        }

        if (theItem == null) {
            theItem = new TaggedValue(message, type);

            reminders.add(theItem);
        }
        else
        {
            theItem.key = message;
        }

        firePropertyChange("reminderMessages");
        firePropertyChange("remindersVisibility");
    }

    /**
     * True only when a car is selected and a summary for it can be obtained. getCarSumm may query
     * the database to answer.
     */
    private boolean hasCar()
    {
        if(App.getSelectedCar() != null && getCarSumm() != null)
            return true;
        else
            return false;
    }

    /**
     * Empties the list and fires both properties. refreshReminders relies on this, so that
     * reminders which no longer apply disappear.
     */
    private void clearReminders() {
        reminders.clear();
        firePropertyChange("reminderMessages");
        firePropertyChange("remindersVisibility");
    }

    /**
     * Removes the reminder of the given type if one exists. The change events fire even when
     * nothing was removed.
     */
    public void removeReminder(ReminderType reminderType) {
        TaggedValue theItem = null;
        for (TaggedValue item : reminders) {
            if (item.value == reminderType) {
                theItem = item;
                break;
            }
        }

        if (theItem != null)
            reminders.remove(theItem);

        firePropertyChange("reminderMessages");
        firePropertyChange("remindersVisibility");
    }


    /**
     * Rebuilds items from the database and returns it. A null car gives an empty list, which also
     * replaces any earlier timeline. Only refuel entries are linked to each other through previous
     * and next, and repairs and tolls are not linked.
     */
    public List<TimelineEntry> buildTimeline(Car car) {
        items = new ArrayList<>();
        if (car == null)
            return items;
        LocalDatabase db = App.getDatabase();
        // The merge loops below compare dates against this list, so the refuels must come back in
        // ascending date order.
        List<RefuelRecord> refuels = db.getRefuelItemsFromLocalDB(car.localId);

        TimelineEntry lastItem = null;
        for (int count = 0; count < refuels.size(); count++) {
            // Only the last refuel in the list sets the last fuel price, fuel type and remaining
            // fuel on carStatistic.
            if (count == refuels.size() - 1) {
                carStatistic.setLastFuelPrice(refuels.get(count).fuelPrice);
                carStatistic.setFuelType(refuels.get(count).fuelType);
                carStatistic.setLastFuelRemaining(refuels.get(count).fuelRemaining);
                // The unit type becomes 2 when the tank size minus the compareDoubles result for
                // remaining fuel against refuel volume is positive, and 1 otherwise.
                if (car.fuelTankSize - ServiceUtil.compareDoubles(refuels.get(count).fuelRemaining, refuels.get(count).refuelVolume) > 0)
                    carStatistic.setUnitType(2);
                else
                    carStatistic.setUnitType(1);
            }
            TimelineEntry item = new TimelineEntry(refuels.get(count));
            // Links each refuel to the one before it, and below the one before to this one, so
            // neighbouring refuels can reach each other.
            item.setPrevious(lastItem);

            if (lastItem != null)
                lastItem.setNext(item);

            items.add(item);
            lastItem = item;
        }

        // The position where the next merge scan starts. It moves forward as entries are inserted,
        // so each loop passes over the list once, provided its records come in ascending date
        // order.
        int insertIndex = 0;


        // repairs and tolls are merged into the date-ordered refuel list
        List<RepairRecord> repairs = db.loadRepairItems(car.localId);
        // Inserts each repair before the first entry with a strictly later date. With refuels
        // dated 1, 5 and 9 and repairs dated 3 and 7, repair 3 goes in at position 1 and the scan
        // restarts there. Repair 7 then lands at position 3, giving 1, 3, 5, 7, 9.
        for (int count = 0; count < repairs.size(); count++) {

            if (count == repairs.size() - 1)
                Log.i("last repair", "");

            boolean inserted = false;
            for (int i = insertIndex; i < items.size(); i++) {
                // The comparison is strict, so a repair dated the same as an existing entry goes
                // after it.
                if (items.get(i).getDate().compareTo(repairs.get(count).repairDate) > 0) {
                    items.add(i, new TimelineEntry(repairs.get(count)));
                    insertIndex = i;
                    inserted = true;
                    break;
                }
            }

            // No later entry was found, so the repair is appended. insertIndex points at it, and
            // later repairs start scanning from there.
            if (!inserted) {
                insertIndex = items.size();
                items.add(new TimelineEntry(repairs.get(count)));
            }

        }

        // Tolls are merged into the combined list again from the start, since their dates can fall
        // before repairs already placed.
        insertIndex = 0;

        List<Toll> tolls = db.loadTollItems(car.localId);
        for (int count = 0; count < tolls.size(); count++) {
            boolean inserted = false;
            for (int i = insertIndex; i < items.size(); i++) {
                if (items.get(i).getDate().compareTo(tolls.get(count).tollDate) > 0) {
                    items.add(i, new TimelineEntry(tolls.get(count)));
                    insertIndex = i;
                    inserted = true;
                    break;
                }
            }

            if (!inserted) {
                insertIndex = items.size();
                items.add(new TimelineEntry(tolls.get(count)));
            }

        }

        return items;
    }

    /**
     * Copies the whole-history figures from carStatistic onto the selected car and stores the car
     * through insertCar. It needs a selected car, and refreshStatistics calls it after computing
     * those figures.
     */
    public void saveStatsToCar() {
        LocalDatabase db = App.getDatabase();
        Car selectedCar = App.getSelectedCar();
        selectedCar.mileage = carStatistic.getOverallMaxMileage();
        selectedCar.fuelConsumption = carStatistic.getAvgConsumption();
        selectedCar.mpg = carStatistic.getOverallMpg();
        selectedCar.pricePerDistance = carStatistic.getOverallMileagePrice();
        selectedCar.monthlyExpense = carStatistic.getOverallMonthlyCost();
        db.insertCar(selectedCar);
    }

    /**
     * Recomputes everything from items. Whole-history totals are taken over every item,
     * displayItems gets the range- and filter-limited entries plus summary rows, and the display
     * statistics and reminders follow. It must run after buildTimeline, and again whenever the
     * filter or the range changes.
     */
    public void refreshStatistics() {
        // Integer.MAX_VALUE marks that no valid odometer reading was seen
        double minMileage = Integer.MAX_VALUE;
        double totalValue = 0d;
        long totalDistance = 0;
        double totalConsumption = 0d;
        double totalFuelCost = 0d;
        double maxMileage = 0d;
        double maintainValue = 0;
        long maintainMileage = 0;
        long mileage = 0;
        int lastMaintainIndex = -1;
        int index;
        Date startDate;
        Date endDate;

        TimelineEntry item;

        // Clears both groups of figures and the display list, so no value from an earlier car or
        // range survives.
        carStatistic.reset();
        carStatistic.resetStats();
        displayItems.clear();

        // With no timeline, reminders and bindings are still refreshed, so the screen shows an
        // empty state and not old numbers.
        if (items == null || items.size() <= 0) {
            refreshReminders();
            refreshPresentationModel();
            return;
        }

        // Walks from the last, newest item down to the oldest, so displayItems fills newest first.
        // startDate and endDate both start at the newest date.
        index = items.size() - 1;
        startDate = items.get(items.size() - 1).getDate();
        endDate = items.get(items.size() - 1).getDate();
        while (index >= 0) {
            // An unsaved range lets every item through. Otherwise both ends of the range are
            // inclusive. The first call to getSelectedDateRange may pick a range lazily and fire
            // periodNameStr.
            if (getSelectedDateRange().isUnsaved() || (items.get(index).getDate().compareTo(getSelectedDateRange().getFromDate()) >= 0 && items.get(index).getDate().compareTo(getSelectedDateRange().getToDate()) <= 0)) {
                displayItems.add(items.get(index));
            }
            // Lowers startDate to the earliest date of any entry that is not a Purchase, so a
            // purchase date does not stretch the span used for the per-month and per-day figures.
            startDate = (items.get(index).getType() != EntryType.Purchase && startDate.compareTo(items.get(index).getDate()) > 0) ? items.get(index).getDate() : startDate;
            // Refuels add their value, fuel cost, distance driven and fuel used. Other types add
            // only their value, except Purchase and FuelCard, which are left out of totalValue.
            if (items.get(index).getType() == EntryType.Refuel) {
                item = items.get(index);
                totalValue += item.getValue();
                totalFuelCost += item.getCost();
                totalDistance += item.getMileageDriven();
                totalConsumption += item.getFuelUsed();
            } else if (items.get(index).getType() != EntryType.Purchase && items.get(index).getType() != EntryType.FuelCard)
                totalValue += items.get(index).getValue();

            // Minimum and maximum odometer readings come only from entries that carry a mileage.
            // Without any, minMileage keeps its sentinel, which is handled below.
            if (items.get(index).hasMileage()) {
                if (maxMileage < items.get(index).getMileage())
                    maxMileage = items.get(index).getMileage();

                if (minMileage > items.get(index).getMileage())
                    minMileage = items.get(index).getMileage();

                // compareValue is the larger of the carried mileage and this entry's reading. For
                // an entry flagged isLastRecordMissed, with maintainDistance 5000 and a reading of
                // 12000, the base is 7000. If compareValue is 12000, the entry adds 5000 to
                // maintainMileage.
                if (items.get(index).getType() == EntryType.Maintain) {
                    long compareValue = mileage < items.get(index).getMileage() ? items.get(index).getMileage() : mileage;

                    maintainValue += items.get(index).getValue();

                    if (items.get(index).isLastRecordMissed()) {
                        long base = 0;
                        // The base is clamped at zero, so a reading below maintainDistance counts
                        // in full.
                        if (items.get(index).getMileage() - App.getSelectedCar().maintainDistance > 0)
                            base = items.get(index).getMileage() - App.getSelectedCar().maintainDistance;
                        maintainMileage += compareValue - base;
                        mileage = 0;
                        lastMaintainIndex = index;
                    } else {
                        lastMaintainIndex = index;
                        mileage = compareValue;
                    }
                }
            }
            index--;
        }

        // A type filter keeps only entries of that type. Because of the else-if, carFilter is
        // ignored while a type filter is set.
        if (filterType != null) {
            List<TimelineEntry> temp = new ArrayList<TimelineEntry>();
            for (TimelineEntry entry : displayItems) {
                if (entry.getType() == filterType) {
                    temp.add(entry);

                }
            }
            displayItems.clear();
            displayItems.addAll(temp);
        } else if (carFilter != null) {
            List<TimelineEntry> temp = new ArrayList<TimelineEntry>();
            for (TimelineEntry entry : displayItems) {
                // The card filter keeps refuels and tolls whose card guid matches, ignoring case.
                // Every other entry type is dropped, and so is any entry without a guid.
                if(entry.getItem() instanceof RefuelRecord)
                {
                    RefuelRecord fuel = (RefuelRecord)entry.getItem();
                    if(fuel.fuelCardGuid != null && fuel.fuelCardGuid.equalsIgnoreCase(carFilter.fuelCardGuid))
                        temp.add(entry);
                }
                else if(entry.getItem() instanceof Toll)
                {
                    Toll fuel = (Toll)entry.getItem();
                    if(fuel.fuelCardGuid != null && fuel.fuelCardGuid.equalsIgnoreCase(carFilter.fuelCardGuid))
                        temp.add(entry);
                }
            }
            displayItems.clear();
            displayItems.addAll(temp);
        }

        // The loop below adds summary rows. Display order is newest first, so the loop runs from
        // the oldest entry up.
        double lastMonthValue = 0d;
        double lastYearValue = 0d;
        double lastMonthIncome = 0d;
        double lastYearIncome = 0d;
        Calendar lastDate = Calendar.getInstance();
        int lastMonth = -1;
        int lastYear = -1;
        // insert monthly and yearly summary rows where the month or year changes
        for (int count = displayItems.size() - 1; count >= 0; count--) {

            lastDate.setTime(displayItems.get(count).getDate());
            // Runs when the month or year differs from the entry just processed, but not for the
            // oldest entry. The totals gathered so far belong to the older month.
            if ((lastDate.get(Calendar.MONTH) != lastMonth || lastDate.get(Calendar.YEAR) != lastYear) && count < displayItems.size() - 1) {
                ServiceRecord summary = new ServiceRecord(EntryType.MonthlySum, lastMonthValue, lastMonthIncome, displayItems.get(count + 1).getDate());
                TimelineEntry summaryItem = new TimelineEntry(summary);
                // Inserting at count + 1 puts the row just above the older month's block and after
                // the current entry. Positions at or below count do not move, so the loop goes on
                // correctly. Example: for [Mar-10, Feb-20, Feb-05], reaching Mar-10 inserts the
                // February row at 1.
                displayItems.add(count + 1, summaryItem);
                lastMonthValue = 0;
                lastMonthIncome = 0;

                // A year change also adds an annual row at the same position, which places it
                // above the monthly row it goes with.
                if (lastDate.get(Calendar.YEAR) != lastYear && count < displayItems.size() - 1) {
                    summary = new ServiceRecord(EntryType.AnualSum, lastYearValue, lastYearIncome, displayItems.get(count + 1).getDate());
                    summaryItem = new TimelineEntry(summary);
                    displayItems.add(count + 1, summaryItem);
                    lastYearValue = 0;
                    lastYearIncome = 0;
                }
            }

            lastMonth = lastDate.get(Calendar.MONTH);
            lastYear = lastDate.get(Calendar.YEAR);

            // Month and year expense totals leave out FuelCard and Income entries, but include
            // Purchase. Income entries go to separate income totals.
            lastMonthValue += ((displayItems.get(count).getType() != EntryType.FuelCard && displayItems.get(count).getType() != EntryType.Income) ? displayItems.get(count).getValue() : 0d);
            lastYearValue += ((displayItems.get(count).getType() != EntryType.FuelCard && displayItems.get(count).getType() != EntryType.Income) ? displayItems.get(count).getValue() : 0d);
            lastMonthIncome += displayItems.get(count).getType() == EntryType.Income ? displayItems.get(count).getValue() : 0d;
            lastYearIncome += displayItems.get(count).getType() == EntryType.Income ? displayItems.get(count).getValue() : 0d;
        }
        // The newest month and year never meet a later change, so their rows are added at the top.
        // The annual row is added last and ends up at position 0. The example above ends as [year,
        // Mar, Mar-10, Feb, Feb-20, Feb-05].
        if (displayItems.size() > 0 && lastMonth >= -1) {
            ServiceRecord summary = new ServiceRecord(EntryType.MonthlySum, lastMonthValue, lastMonthIncome, displayItems.get(0).getDate());
            TimelineEntry summaryItem = new TimelineEntry(summary);
            displayItems.add(0, summaryItem);

            if (lastYear >= -1) {
                summary = new ServiceRecord(EntryType.AnualSum, lastYearValue, lastYearIncome, displayItems.get(0).getDate());
                summaryItem = new TimelineEntry(summary);
                displayItems.add(0, summaryItem);
            }
        }

        // Adds the mileage carried since the last maintenance entry seen in the walk, unless that
        // entry was flagged as missed.
        if (lastMaintainIndex != -1) {
            if (!items.get(lastMaintainIndex).isLastRecordMissed()) {
                long base = 0;
                if (items.get(lastMaintainIndex).getMileage() - App.getSelectedCar().maintainDistance > 0)
                    base = items.get(lastMaintainIndex).getMileage() - App.getSelectedCar().maintainDistance;
                maintainMileage += mileage - base;
            }
        }

        // If minMileage still holds the sentinel, no reading was seen. Using zero then keeps the
        // distance driven at the maximum reading, not at a large negative number.
        minMileage = (ServiceUtil.compareDoubles(minMileage, Integer.MAX_VALUE) == 0) ? 0d : minMileage;

        // Consumption is fuel per 100 distance units and mpg is distance per fuel unit. With 60
        // fuel over 800 distance, consumption is 7.5 and mpg is about 13.33. A zero distance or
        // zero fuel gives 0 instead of dividing.
        carStatistic.setOverallMileageDriven(Math.round(maxMileage - minMileage));
        carStatistic.setOverallMaxMileage(Math.round(maxMileage));
        carStatistic.setAvgConsumption(totalDistance > 0 ? totalConsumption / totalDistance * 100 : 0d);
        carStatistic.setOverallMileagePrice(totalDistance > 0 ? totalFuelCost / totalDistance : 0d);
        carStatistic.setOverallMpg(ServiceUtil.compareDoubles(totalConsumption, 0d) > 0 ? totalDistance / totalConsumption : 0d);
        // When the span is under a month, the monthly cost is the whole total. When it is under a
        // day, the daily mileage is 0.
        if (items.size() >= 1) {
            int months = ServiceUtil.monthsBetween(startDate, endDate);
            int days = ServiceUtil.daysBetween(startDate, endDate);

            carStatistic.setOverallMileagePerDay(days > 0 ? carStatistic.getOverallMileageDriven() / days : 0d);
            carStatistic.setOverallMonthlyCost(months > 0 ? totalValue / months : totalValue);
        }
        // Maintenance cost per 10000 distance units. A value of 600 over 30000 units gives 200.
        carStatistic.setOverallMaintainPrice(maintainMileage > 0 ? maintainValue / maintainMileage * 10000d : 0d);

        // The order matters. recalculateDisplayStats sets the end mileage that
        // addMaintenanceReminders reads, so reminders must come after it, and the bindings refresh
        // last.
        saveStatsToCar();
        recalculateDisplayStats();
        refreshReminders();
        refreshPresentationModel();
    }

    /**
     * Computes the range figures from displayItems only, skipping summary rows. It also rebuilds
     * the per-type cost records and their comparison averages from the car summary. Callers must
     * have filled displayItems first, and refreshStatistics does that.
     */
    public void recalculateDisplayStats() {
        // Clears only the display group of figures. The whole-history values set by
        // refreshStatistics stay.
        carStatistic.reset();

        if (displayItems.size() > 0) {
            int index;
            Date startDate;
            Date endDate;

            double totalValue = 0d;
            double incomeAmount = 0d;
            double unpaidValue = 0d;
            long totalDistance = 0;
            double totalConsumption = 0d;
            double totalFuelCost = 0d;
            double maxMileage = 0d;
            double maintainValue = 0;
            long maintainMileage = 0;
            long mileage = 0;
            double minMileage = Integer.MAX_VALUE;
            int lastMaintainIndex = -1;

            TimelineEntry item;

            // Index 0 is the newest row, or the annual row when summaries were added, and that row
            // has the newest date. The walk runs from oldest to newest.
            index = displayItems.size() - 1;
            startDate = displayItems.get(0).getDate();
            endDate = displayItems.get(0).getDate();
            carStatistic.setTripStartMileage(0d);
            while (index >= 0) {
                // Summary rows repeat amounts already counted, so they are skipped to avoid
                // counting twice.
                if (displayItems.get(index).getType() != EntryType.AnualSum && displayItems.get(index).getType() != EntryType.MonthlySum) {
                    startDate = (displayItems.get(index).getType() != EntryType.Purchase && startDate.compareTo(displayItems.get(index).getDate()) > 0) ? displayItems.get(index).getDate() : startDate;
                    if (displayItems.get(index).getType() == EntryType.Refuel) {
                        item = displayItems.get(index);
                        totalValue += item.getValue();
                        // unpaidValue leaves out refuels paid by fuel card. For other types,
                        // except Purchase and Income, it adds the value, FuelCard included.
                        // totalValue leaves FuelCard out.
                        unpaidValue += item.isPaidByFuelCard() ? 0 : item.getValue();
                        totalFuelCost += item.getCost();
                        totalDistance += item.getMileageDriven();
                        totalConsumption += item.getFuelUsed();
                    } else if (displayItems.get(index).getType() != EntryType.Purchase && displayItems.get(index).getType() != EntryType.Income) {
                        unpaidValue += displayItems.get(index).getValue();
                        if (displayItems.get(index).getType() != EntryType.FuelCard)
                            totalValue += displayItems.get(index).getValue();
                    }
                    // Income is added only to incomeAmount, never to the expense totals.
                    incomeAmount += displayItems.get(index).getType() == EntryType.Income ? (displayItems.get(index).getValue()) : 0;

                    if (displayItems.get(index).hasMileage()) {
                        if (maxMileage < displayItems.get(index).getMileage())
                            maxMileage = displayItems.get(index).getMileage();

                        if (minMileage > displayItems.get(index).getMileage())
                            minMileage = displayItems.get(index).getMileage();

                        if (displayItems.get(index).getType() == EntryType.Maintain) {
                            long compareValue = mileage < displayItems.get(index).getMileage() ? displayItems.get(index).getMileage() : mileage;

                            maintainValue += displayItems.get(index).getValue();

                            if (displayItems.get(index).isLastRecordMissed()) {
                                long baseValue = 0;
                                if (displayItems.get(index).getMileage() - App.getSelectedCar().maintainDistance > 0)
                                    baseValue = displayItems.get(index).getMileage() - App.getSelectedCar().maintainDistance;
                                lastMaintainIndex = index;
                                mileage = 0;
                                maintainMileage += compareValue - baseValue;
                            } else {
                                lastMaintainIndex = index;
                                mileage = compareValue;
                            }
                        }
                    }

                    // The amount charged to the per-type record. For refuels paid by card it is
                    // zero, and every other type gives its full value.
                    double amount = displayItems.get(index).getType() == EntryType.Refuel ? (displayItems.get(index).isPaidByFuelCard() ? 0 : displayItems.get(index).getValue()) : displayItems.get(index).getValue();
                    boolean found = false;
                    for (AmountItem entry : carStatistic.getRecords()) {
                        if (entry.getItemType() == displayItems.get(index).getType()) {
                            entry.setAmount(entry.getAmount() + amount);
                            found = true;
                            break;
                        }
                    }

                    // A new record is created only for a positive amount. An existing record takes
                    // every amount, so a type whose first entry is zero or card-paid shows no
                    // record until a paid entry appears.
                    if (!found && ServiceUtil.compareDoubles(amount, 0d) > 0) {
                        AmountItem item1 = new AmountItem(displayItems.get(index).getType());
                        item1.setAmount(amount);
                        carStatistic.getRecords().add(item1);
                    }

                    if (lastMaintainIndex != -1) {
                        if (!displayItems.get(lastMaintainIndex).isLastRecordMissed()) {
                            long baseValue = 0;
                            if (displayItems.get(lastMaintainIndex).getMileage() - App.getSelectedCar().maintainDistance > 0)
                                baseValue = displayItems.get(lastMaintainIndex).getMileage() - App.getSelectedCar().maintainDistance;
                            maintainMileage += mileage - baseValue;
                            mileage = 0;
                        }
                    }
                }

                index--;
            }

            // Sorts the per-type records in place. The bound group cost list and the pie chart
            // share this list and see the sorted order.
            carStatistic.sortRecords();

            minMileage = (ServiceUtil.compareDoubles(minMileage, Integer.MAX_VALUE) == 0) ? 0d : minMileage;


            carStatistic.setStartMileage(Math.round(minMileage));
            carStatistic.setEndMileage(Math.round(maxMileage));
            carStatistic.setFuelConsumption(totalDistance > 0 ? totalConsumption / totalDistance * 100 : 0d);
            carStatistic.setMileagePrice(totalDistance > 0 ? totalFuelCost / totalDistance : 0d);
            carStatistic.setMpg(ServiceUtil.compareDoubles(totalConsumption, 0d) > 0 ? totalDistance / totalConsumption : 0d);
            carStatistic.setTotalFuel(totalConsumption);
            carStatistic.setTotalCost(unpaidValue);
            carStatistic.setTotalIncome(incomeAmount);
            // Estimates expense by multiplying this range's distance by the summary's weighted
            // price per distance. This reads carSummary directly, not through getCarSumm.
            carStatistic.setAzureTotalExpense(totalDistance * carSummary.distancePriceWeighted);
            if (displayItems.size() >= 1) {
                int months = ServiceUtil.monthsBetween(startDate, endDate);
                int days = ServiceUtil.daysBetween(startDate, endDate);

                // With days at zero or below, the whole mileage span is used in place of a daily
                // figure.
                carStatistic.setMileagePerDay(ServiceUtil.compareDoubles(days, 0d) > 0 ? (maxMileage - minMileage) / days : (maxMileage - minMileage));
                carStatistic.setMonthlyCost(ServiceUtil.compareDoubles(months, 0d) > 0 ? totalValue / months : totalValue);
                // Estimates distance from the number of days and the summary's mileage per day.
                carStatistic.setAzureMileageDriven(Math.ceil(days) * carSummary.mileagePerDay);
            }

            // Each record's average is computeCostByRate applied to the matching weighted rate
            // from the car summary. Types without their own case, such as Other and Income, use
            // otherAmountWeighted.
            for (AmountItem model : carStatistic.getRecords()) {
                switch (model.getItemType()) {
                    case Refuel:
                        model.setAvgAmount(carStatistic.computeCostByRate(getCarSumm().refuelAmountWeighted));
                        break;
                    case Maintain:
                        model.setAvgAmount(carStatistic.computeCostByRate(getCarSumm().maintainAmountWeighted));
                        break;
                    case Fix:
                        model.setAvgAmount(carStatistic.computeCostByRate(getCarSumm().fixAmountWeighted));
                        break;
                    case Accident:
                        model.setAvgAmount(carStatistic.computeCostByRate(getCarSumm().accidentAmountWeighted));
                        break;
                    case Toll:
                        model.setAvgAmount(carStatistic.computeCostByRate(getCarSumm().passAmountWeighted));
                        break;
                    case Insurance:
                        model.setAvgAmount(carStatistic.computeCostByRate(getCarSumm().insuranceAmountWeighted));
                        break;
                    case Wash:
                        model.setAvgAmount(carStatistic.computeCostByRate(getCarSumm().washAmountWeighted));
                        break;
                    case Ticket:
                        model.setAvgAmount(carStatistic.computeCostByRate(getCarSumm().ticketAmountWeighted));
                        break;
                    case Parking:
                        model.setAvgAmount(carStatistic.computeCostByRate(getCarSumm().parkingAmountWeighted));
                        break;
                    case Tax:
                        model.setAvgAmount(carStatistic.computeCostByRate(getCarSumm().taxAmountWeighted));
                        break;
                    case Purchase:
                        // Purchase uses the summary's plain purchaseAmount, without any rate.
                        model.setAvgAmount(getCarSumm().purchaseAmount);
                        break;
                    case FuelCard:
                        model.setAvgAmount(carStatistic.computeCostByRate(getCarSumm().fuelCardAmountWeighted));
                        break;
                    case AnnualInspect:
                        model.setAvgAmount(carStatistic.computeCostByRate(getCarSumm().annualInspectAmountWeighted));
                        break;
                    default:
                        model.setAvgAmount(carStatistic.computeCostByRate(getCarSumm().otherAmountWeighted));
                        break;
                }
            }

        }

    }

    /**
     * Clears and rebuilds all five reminder types. With no car selected it returns at once, and
     * the current reminders stay as they are. addMileageReminder is not among those called.
     */
    public void refreshReminders() {
        if (App.getSelectedCar() == null)
            return;
        clearReminders();
        addMaintenanceReminders();
        addInsuranceReminder();
        addAnnualCheckReminder();
        addBackupReminder();
        addModelReminder();
    }


    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sets or removes the maintenance reminder. currentMileage is the end mileage of the selected
     * range, so recalculateDisplayStats must have run first.
     */
    public void addMaintenanceReminders() {

        LocalDatabase db = App.getDatabase();
        Car car = App.getSelectedCar();
        String imperialString = App.getContext().getResources().getString(R.string.reminder_Imperial);
        String metricString = App.getContext().getResources().getString(R.string.reminder_Metric);

        if (car == null)
            return;

        RepairRecord lastMaintain = db.getLastMaintenance(car);

        String unitString = null;

        long currentMileage = carStatistic.getEndMileage();
        // With no maintenance on record, the first service is due when the mileage is more than
        // 500 below firstMaintainDistance and less than 1000 above it. Both limits are exclusive.
        if (lastMaintain == null) {
            if (currentMileage > car.firstMaintainDistance - 500 && currentMileage < car.firstMaintainDistance + 1000) {
                upsertReminder(App.getContext().getResources().getString(R.string.reminder_FirstMaint), ReminderType.Maintanance);
            } else if (currentMileage >= car.firstMaintainDistance + 1000 && car.maintainDistance > 0) {
                String formatStr = App.getContext().getResources().getString(R.string.reminder_Maint);
                // Integer division rounds down to the last scheduled service. With a first service
                // at 5000 and an interval of 10000, a reading of 25600 gives 25000 as the previous
                // point and 35000 as the next.
                long previousMileage = (currentMileage - car.firstMaintainDistance) / car.maintainDistance * car.maintainDistance + car.firstMaintainDistance;
                long nextMileage = (currentMileage - car.firstMaintainDistance) / car.maintainDistance * car.maintainDistance + car.firstMaintainDistance + car.maintainDistance;

                // A reminder shows within 1000 units after a scheduled service, or from 500 units
                // before the next one. For 25600 it names 25000, and for 34700 it names 35000. A
                // reading of 27500 gets neither.
                if (currentMileage < previousMileage + 1000) {
                    unitString = car.dataUnitType != UnitSystem.Metric.getValue() ? imperialString : metricString;
                    // The resource text is a format pattern for the mileage and the unit word. A
                    // fixed literal follows it, and tapping this reminder opens the maintenance
                    // schedule.
                    upsertReminder(String.format(formatStr, previousMileage, unitString) + "点击查看本次保养内容。", ReminderType.Maintanance);
                } else if (currentMileage >= nextMileage - 500) {
                    unitString = car.dataUnitType != UnitSystem.Metric.getValue() ? imperialString : metricString;
                    upsertReminder(String.format(formatStr, nextMileage, unitString) + "点击查看本次保养内容。", ReminderType.Maintanance);
                }
            }
        } else {
            // Counts distance and elapsed time since the last maintenance. With an interval of
            // 5000, last service at 20000 and a reading of 24600, 4600 is more than 4500, so the
            // distance reminder appears.
            long milesSLM = currentMileage - (long) lastMaintain.mileage;
            ElapsedTime daysSLM = ElapsedTime.ofMillis(new Date().getTime() - lastMaintain.repairDate.getTime());
            if (milesSLM > car.maintainDistance - 500) {
                unitString = car.dataUnitType != UnitSystem.Metric.getValue() ? imperialString : metricString;
                upsertReminder(String.format(App.getContext().getResources().getString(R.string.reminder_SinceLastMiles), milesSLM, unitString) + "点击查看本次保养内容。", ReminderType.Maintanance);
            } else if (daysSLM.getDays() > car.maintainCycle * 30) {
                upsertReminder(String.format(App.getContext().getResources().getString(R.string.reminder_SinceLastDays), (int) daysSLM.getDays()) + "点击查看本次保养内容。", ReminderType.Maintanance);
            } else
                removeReminder(ReminderType.Maintanance);
        }
    }

    /**
     * Reminds about insurance renewal near the expiry day, unless a payment is already on record
     * for this period. Without an expiry date it asks the user to set one, and tapping it opens
     * the car editor. It needs a selected car.
     */
    public void addInsuranceReminder() {
        LocalDatabase db = App.getDatabase();
        Car car = App.getSelectedCar();
        Date expire = car.insuranceExpireDate;
        Date lastpaid = db.getLastInsuranceDate(car);

        if (expire != null) {

            Calendar currentDate = Calendar.getInstance();
            Calendar paidDate;

            Calendar expireDate = Calendar.getInstance();
            expireDate.setTime(expire);
            int month_expire = expireDate.get(Calendar.MONTH);
            int day_expire = expireDate.get(Calendar.DAY_OF_MONTH);
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);

            // expiry day and month, placed in the current year
            Calendar baseDate = Calendar.getInstance();
            baseDate.set(currentYear, month_expire, day_expire);

            Calendar aYearBefore = Calendar.getInstance();
            aYearBefore.set(currentYear - 1, month_expire, day_expire);

            // Despite its name, this calendar is moved back two months. The window opens two
            // months before the expiry day in the current year.
            Calendar aMonthBefore = Calendar.getInstance();
            aMonthBefore.set(currentYear, month_expire, day_expire);
            aMonthBefore.add(Calendar.MONTH, -2);

            // The window closes one month after the expiry day in the current year.
            Calendar aMonthLater = Calendar.getInstance();
            aMonthLater.set(baseDate.get(Calendar.YEAR), month_expire, day_expire);
            aMonthLater.add(Calendar.MONTH, 1);

            if (lastpaid != null) {
                paidDate = Calendar.getInstance();
                paidDate.setTime(lastpaid);
            } else
                paidDate = null;

            // For an expiry on day d of month m, the reminder appears between two months before
            // and one month after that day. It needs either no payment, or a last payment made
            // before day d of month m in the previous year.
            if (currentDate.compareTo(aMonthBefore) > 0 && currentDate.compareTo(aMonthLater) < 0 && (lastpaid == null || paidDate.before(aYearBefore))) {
                upsertReminder(App.getContext().getResources().getString(R.string.reminder_Insurance) + "点击添加保险记录。", ReminderType.Insurance);
            } else
                removeReminder(ReminderType.Insurance);
        } else
            upsertReminder("您尚未设置保险到期日期，保险提醒无法工作。点击进行设置。", ReminderType.Insurance);
    }

    /**
     * Reminds about the inspection near its due day, unless an inspection was recorded after the
     * window opened. Without a date it asks the user to set one, and it needs a selected car.
     */
    public void addAnnualCheckReminder() {
        LocalDatabase db = App.getDatabase();
        Car car = App.getSelectedCar();
        Date expire = car.annualInspectDate;
        Date lastpaid = db.getLastInspectDate(car);

        if (expire != null) {

            Calendar currentDate = Calendar.getInstance();
            Calendar paidDate;

            Calendar expireDate = Calendar.getInstance();
            expireDate.setTime(expire);
            int month_expire = expireDate.get(Calendar.MONTH);
            int day_expire = expireDate.get(Calendar.DAY_OF_MONTH);
            int expireYear = expireDate.get(Calendar.YEAR);
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);

            // the inspection falls due every second year from the expiry year
            if (currentYear > expireYear) {
                // Due years are the expiry year plus an even number. With expiry year Y, the
                // current years Y+3 and Y+4 both give Y+4, and any year up to Y gives Y.
                if ((currentYear - expireYear) % 2 != 0) {
                    currentYear++;
                }
            } else
                currentYear = expireYear;

            Calendar baseDate = Calendar.getInstance();
            baseDate.set(currentYear, month_expire, day_expire);

            // The window opens three months before the due day and closes one month after it.
            Calendar aMonthBefore = Calendar.getInstance();
            aMonthBefore.set(currentYear, month_expire, day_expire);
            aMonthBefore.add(Calendar.MONTH, -3);

            Calendar aMonthLater = Calendar.getInstance();
            aMonthLater.set(baseDate.get(Calendar.YEAR), month_expire, day_expire);
            aMonthLater.add(Calendar.MONTH, 1);

            if (lastpaid != null) {
                paidDate = Calendar.getInstance();
                paidDate.setTime(lastpaid);
            } else
                paidDate = null;

            // A recorded inspection counts only if it falls after the window opened. An earlier
            // one still triggers the reminder.
            if (currentDate.compareTo(aMonthBefore) > 0 && currentDate.compareTo(aMonthLater) < 0 && (lastpaid == null || paidDate.compareTo(aMonthBefore) < 0)) {
                upsertReminder(App.getContext().getResources().getString(R.string.reminder_Inspect) + "点击添加年检记录。", ReminderType.AnnualCheck);
            } else
                removeReminder(ReminderType.AnnualCheck);
        } else
            upsertReminder("您尚未设置年检到期日期，年检提醒无法工作。点击进行设置。", ReminderType.AnnualCheck);
    }

    /**
     * "0.##" prints at most two decimals and drops trailing zeros, so 7.5 prints as "7.5". The
     * "0.00" getters below print "7.50".
     */
    public String getAzureFuelConsumptionStr() {
        if (getCarSumm() == null)
            return naText;

        DecimalFormat precision = new DecimalFormat("0.##");
        return precision.format(getCarSumm().fuelConsumptionTotal);
    }

    public String getAzureMPGStr() {
        if (getCarSumm() == null)
            return naText;

        DecimalFormat precision = new DecimalFormat("0.##");
        return precision.format(getCarSumm().mpgWeighted);
    }

    /**
     * Unlike its neighbours, this value comes from carStatistic. recalculateDisplayStats estimates
     * it from days and the summary's daily mileage.
     */
    public String getAzureMileageDrivenStr() {
        if (getCarSumm() == null)
            return naText;

        DecimalFormat precision = new DecimalFormat("0.##");
        return precision.format(carStatistic.getAzureMileageDriven());
    }

    /**
     * Uses hasCar, so it also gives N/A when no car is selected.
     */
    public String getAzureMileagePerDayStr() {
        if (!hasCar())
            return naText;

        DecimalFormat precision = new DecimalFormat("0.##");
        return precision.format(getCarSumm().mileagePerDay);
    }

    public String getAzureMileagePriceStr() {
        if (getCarSumm() == null)
            return naText;

        DecimalFormat precision = new DecimalFormat("0.00");
        return precision.format(getCarSumm().distancePriceWeighted);
    }

    public String getAzureMonthlyCostStr() {
        if (getCarSumm() == null)
            return naText;

        DecimalFormat precision = new DecimalFormat("0.00");
        return precision.format(getCarSumm().monthlyCost);
    }

    /**
     * Prints the expense estimate stored by recalculateDisplayStats, with two decimals.
     */
    public String getAzureTotalExpenseStr() {
        if (getCarSumm() == null)
            return naText;

        DecimalFormat precision = new DecimalFormat("0.00");
        return precision.format(carStatistic.getAzureTotalExpense());
    }


    /**
     * The per-type cost records from recalculateDisplayStats. Each one is bound through
     * AmountViewModel.
     */
    @ItemPresentationModel(AmountViewModel.class)
    public List<AmountItem> getGroupCosts() {
        return carStatistic.getRecords();
    }

    /**
     * Returns the summary for the selected car, hitting the database only when the cached summary
     * is missing or belongs to another car. If the database has none, an empty summary for that
     * car is created. With no car selected, whatever is cached is returned, possibly null.
     */
    public CarStatistics getCarSumm() {
        LocalDatabase db = App.getDatabase();

        if (App.getSelectedCar() != null && (carSummary == null || carSummary.carId != App.getSelectedCar().localId)) {
            carSummary = db.getCarSummary(App.getSelectedCar().localId);

            if (carSummary == null)
                carSummary = new CarStatistics(App.getSelectedCar().localId);
        }

        return carSummary;
    }

    /**
     * One pie slice per per-type cost record. Purchase, summary, FuelCard and Income records are
     * skipped. It returns null when there are no slices.
     */
    public PieData getCategoryExpenseChartData() {

        Calendar fromDate = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");


        ArrayList<Entry> yVals = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();

        for (AmountItem record : carStatistic.getRecords()) {
            if (record.getItemType() == EntryType.Purchase || record.getItemType() == EntryType.MonthlySum || record.getItemType() == EntryType.AnualSum || record.getItemType() == EntryType.FuelCard || record.getItemType() == EntryType.Income)
                continue;

            // The x index of each value is its position among the kept slices, so values and
            // labels stay paired.
            yVals.add(new Entry((float) record.getAmount(), yVals.size()));
            xVals.add(record.getItemTypeName());
        }

        PieDataSet set1 = new PieDataSet(yVals, "");
        set1.setSliceSpace(3f);


        // Four template palettes are joined, then a holo blue is added, giving a long list of
        // colours that the chart cycles through.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        set1.setColors(colors);


        PieData data = null;

        if (xVals.size() > 0) {
            data = new PieData(xVals, set1);
        }

        return data;
    }

    /**
     * With a car selected, each call recycles the previous bitmap and loads the car image again.
     * The bundled default picture is used when there is no car or no image.
     */
    public Bitmap getCurrentCarPic() {
        if (App.getSelectedCar() != null) {
            if (carPic != null)
                carPic.recycle();
            carPic = App.getSelectedCar().getImage();
        }

        if (carPic == null)
            carPic = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.def_car_pic);

        return carPic;
    }

    /**
     * Reloads all ranges from the database on each call and replaces the field, so later click
     * positions refer to this latest list.
     */
    @ItemPresentationModel(DateRangeViewModel.class)
    public List<DateRange> getDateRanges() {
        if (App.getDatabase() != null)
            dateRanges = App.getDatabase().getAllDateRanges();
        return dateRanges;
    }

    public int getDatesVisibility() {
        return datesVisibility;
    }

    /**
     * Items are bound through RecordItemViewModel. The list includes the summary rows.
     */
    @ItemPresentationModel(RecordItemViewModel.class)
    public List<TimelineEntry> getDisplayItems() {
        return displayItems;
    }

    /**
     * Estimates the remaining range as car.mpg times the fuel of the last refuel, counting the
     * volume added plus the fuel left before it. With mpg 12 and 40 + 5 fuel, it reports 540. It
     * returns null when there is no refuel or mpg is not positive.
     */
    public String getEstimatedMileageStr() {
        LocalDatabase db = App.getDatabase();

        RefuelRecord lastMile = null;

        if (db != null) {
            lastMile = db.getLastRefuel(App.getSelectedCar());
        }

        String mileageStr = null;

        if (lastMile != null) {
            Car car = App.getSelectedCar();

            String imperialString = App.getContext().getResources().getString(R.string.reminder_Imperial);
            String metricString = App.getContext().getResources().getString(R.string.reminder_Metric);
            String unitString = null;

            double reserveDistance = 100;

            double availableFuel = (lastMile.refuelVolume + lastMile.fuelRemaining);

            double mileageLeft = car.mpg * availableFuel;

            double refuelLineMileage = lastMile.mileage + mileageLeft - reserveDistance;

            if (ServiceUtil.compareDoubles(car.mpg, 0d) > 0) {
                unitString = car.dataUnitType != UnitSystem.Metric.getValue() ? imperialString : metricString;
                mileageStr = String.format(App.getContext().getResources().getString(R.string.reminder_mileage), mileageLeft, unitString);
            }
        }

        return mileageStr;
    }

    /**
     * Picks the blue icon of the active type filter. With no filter, or a type without a case here
     * such as a summary type, it keeps the default filter icon.
     */
    public int getFilterIcon() {

        int result = R.drawable.filter_button;

        Resources resources = App.getContext().getResources();

        if (filterType != null) {
            switch (filterType) {
                case Maintain:
                    result = R.drawable.maint_blue;
                    break;
                case Refuel:
                    result = R.drawable.refu_blue;
                    break;
                case Fix:
                    result = R.drawable.fix_blue;
                    break;
                case Insurance:
                    result = R.drawable.insu_blue;
                    break;
                case Toll:
                    result = R.drawable.toll_blue;
                    break;
                case Accident:
                    result = R.drawable.inci_blue;
                    break;
                case Ticket:
                    result = R.drawable.tick_blue;
                    break;
                case Parking:
                    result = R.drawable.park_blue;
                    break;
                case Purchase:
                    result = R.drawable.purc_blue;
                    break;
                case Other:
                    result = R.drawable.envira_blue;
                    break;
                case CarItems:
                    result = R.drawable.bell_blue;
                    break;
                case Income:
                    result = R.drawable.other_blue;
                    break;
                case Wash:
                    result = R.drawable.wash_blue;
                    break;
                case FuelCard:
                    result = R.drawable.card_blue;
                    break;
                case AnnualInspect:
                    result = R.drawable.insp_blue;
                    break;

            }
        }

        return result;
    }

    public EntryType getFitleringType() {
        return filterType;
    }

    /**
     * Draws one line per calendar year of monthly average consumption over the refuels in
     * displayItems. The x axis is the month, labelled 1 to 12. It returns null when there are no
     * refuels with a positive consumption.
     */
    public LineData getFuelConsumptionByYearChartData() {
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        List<Entry> values = new ArrayList<Entry>();
        List<String> labels = new ArrayList<String>();
        Calendar currentDate = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        int totalCount;
        double totalValue;
        double totalPercent;

        for (int i = 0; i <= 11; i++) {
            labels.add("" + (i + 1));
        }

        int lastMonth = -1;
        int lastYear = -1;
        totalCount = 0;
        totalValue = 0d;
        totalPercent = 0d;
        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        // Walks oldest to newest and keeps running totals for the current month.
        for (int count = displayItems.size() - 1; count >= 0; count--) {
            if (displayItems.get(count).getType() == EntryType.Refuel) {
                currentDate.setTime(displayItems.get(count).getDate());
                // When the month or year changes, the finished month's average is added at x =
                // month index. Two January refuels of 6.0 and 8.0 give a point of 7.0 at x = 0.
                if (currentDate.get(Calendar.MONTH) != lastMonth || currentDate.get(Calendar.YEAR) != lastYear) {
                    if (totalCount > 0) {
                        values.add(new Entry((float) totalValue / totalCount, lastMonth));
                    }

                    totalCount = 0;
                    totalValue = 0d;
                    totalPercent = 0d;

                }

                // Only refuels with a positive consumption count toward the average.
                if (ServiceUtil.compareDoubles(displayItems.get(count).getConsumption(), 0d) > 0) {
                    totalCount++;
                    totalValue += displayItems.get(count).getConsumption();
                    totalPercent += displayItems.get(count).getEfficiency();
                }
                // This runs after the month flush, so the last month of a year is already in
                // values when the year's line is closed and labelled with that year.
                if (currentDate.get(Calendar.YEAR) != lastYear) {
                    if (!values.isEmpty()) {
                        LineDataSet set1 = new LineDataSet(values, "" + lastYear);
                        // Colours are taken from palette position 1 onward, one per line already
                        // made, so each year gets a different colour.
                        set1.setColor(colors.get(dataSets.size() + 1));
                        set1.setCircleColor(colors.get(dataSets.size() + 1));
                        set1.setLineWidth(2f);
                        set1.setCircleSize(4f);
                        set1.setFillAlpha(65);
                        set1.setFillColor(colors.get(dataSets.size() + 1));
                        dataSets.add(set1);
                    }

                    values = new ArrayList<Entry>();
                }

                lastYear = currentDate.get(Calendar.YEAR);
                lastMonth = currentDate.get(Calendar.MONTH);
            }
        }
        // Closes the newest year's line, which no later year change would close. It is drawn
        // thinner than the earlier years.
        if (!values.isEmpty() || totalCount > 0) {
            if (totalCount > 0) {
                values.add(new Entry((float) totalValue / totalCount, lastMonth));
            }

            LineDataSet set1 = new LineDataSet(values, "" + lastYear);
            set1.setColor(colors.get(dataSets.size() + 1));
            set1.setCircleColor(colors.get(dataSets.size() + 1));
            set1.setLineWidth(1f);
            set1.setCircleSize(2f);
            set1.setFillAlpha(65);
            set1.setFillColor(colors.get(dataSets.size() + 1));
            dataSets.add(set1);
        }

        LineData data = null;
        if (dataSets.size() > 0) {
            data = new LineData(labels, dataSets);
            data.setDrawValues(false);
        }

        return data;
    }

    /**
     * Plots the consumption of each refuel in the local data, oldest first, with one date label
     * per point. A flat line of the summary's average sits beside it for comparison. It returns
     * null when no refuel has a positive consumption.
     */
    public LineData getFuelConsumptionChartData() {

        List<Entry> values = new ArrayList<Entry>();

        List<Entry> baseValues = new ArrayList<Entry>();

        List<String> labels = new ArrayList<String>();
        float baseConsumption;
        float baseMPG;

        if (getCarSumm() != null)
            baseConsumption = (float) getCarSumm().fuelConsumptionTotal;
        else
            baseConsumption = 0;

        if (getCarSumm() != null)
            baseMPG = (float) getCarSumm().mpgWeighted;
        else
            baseMPG = 0;

        Calendar currentDate = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Index 0 is not visited. After refreshStatistics that slot holds a summary row.
        for (int count = displayItems.size() - 1; count > 0; count--) {
            if (displayItems.get(count).getType() == EntryType.Refuel && ServiceUtil.compareDoubles(displayItems.get(count).getConsumption(), 0d) > 0) {
                currentDate.setTime(displayItems.get(count).getDate());
                labels.add(sdf.format(currentDate.getTime()));
                int currentIndex = labels.size() - 1;
                // Metric cars show consumption against the summary's consumption. Other unit
                // systems show efficiency against the summary's weighted mpg.
                if (App.getSelectedCar().getDataUnit() == UnitSystem.Metric) {
                    baseValues.add(new Entry(baseConsumption, currentIndex));
                    values.add(new Entry((float) displayItems.get(count).getConsumption(), currentIndex));
                } else {
                    baseValues.add(new Entry(baseMPG, currentIndex));
                    values.add(new Entry((float) displayItems.get(count).getEfficiency(), currentIndex));
                }

            }
        }

        LineData data = null;
        if (labels.size() > 0) {
            LineDataSet set1 = new LineDataSet(values, App.getContext().getResources().getString(R.string.oilConsumptionLineChartLocal));
            set1.setColor(Color.rgb(106, 150, 31));
            set1.setCircleColor(Color.rgb(106, 150, 31));
            set1.setLineWidth(2f);
            set1.setCircleSize(2f);
            set1.setFillAlpha(65);
            set1.setFillColor(Color.rgb(255, 102, 0));


            LineDataSet set2 = new LineDataSet(baseValues, App.getContext().getResources().getString(R.string.oilConsumptionLineChartAzure));
            set2.setColor(Color.rgb(255, 102, 0));
            set2.setCircleColor(Color.rgb(255, 102, 0));
            set2.setLineWidth(2f);
            set2.setCircleSize(0f);
            set2.setFillAlpha(65);
            set2.setFillColor(Color.rgb(255, 102, 0));
            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1);

            // The comparison line is added only when the summary consumption is positive.
            if (ServiceUtil.compareDoubles(baseConsumption, 0d) > 0)
                dataSets.add(set2);

            data = new LineData(labels, dataSets);
            data.setDrawValues(false);
        }

        return data;
    }

    public String getFuelConsumptionStr() {
        if (getCarSumm() == null)
            return naText;
        DecimalFormat precision = new DecimalFormat("0.##");
        return precision.format(carStatistic.getFuelConsumption());
    }

    public String getFuelConsumptionTitle() {
        String labelText = null;
        if (App.getSelectedCar() != null) {
            if (App.getSelectedCar().getDataUnit().compareTo(UnitSystem.Imperial) == 0) {
                labelText = App.getContext().getResources().getString(R.string.viewItem_fuel_consumption_Imperial);
            } else
                labelText = App.getContext().getResources().getString(R.string.viewItem_fuel_consumption_Metric);
        }

        return labelText;
    }

    /**
     * Plots the unit price of each refuel on one shared date axis, oldest first, with a separate
     * series per fuel type. It returns null when there are no refuels.
     */
    public LineData getFuelPriceLineChartData() {
        int typeid;
        List<String> labels = new ArrayList<String>();
        Calendar currentDate = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Map<Integer, List<Entry>> map = new HashMap<>();

        for (int count = displayItems.size() - 1; count >= 0; count--) {
            if (displayItems.get(count).getType() == EntryType.Refuel) {
                currentDate.setTime(displayItems.get(count).getDate());
                labels.add(sdf.format(currentDate.getTime()));

                typeid = displayItems.get(count).getFuelType();
                if (!map.containsKey(typeid)) {
                    map.put(typeid, new ArrayList<Entry>());
                }

                // The x index is the position of this refuel's label, so series of different fuel
                // types line up on the same date axis.
                map.get(typeid).add(new Entry((float) displayItems.get(count).getUnitPrice(), labels.size() - 1));
            }
        }

        LineData data = null;
        if (labels.size() > 0) {


            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

            ArrayList<Integer> colors = new ArrayList<Integer>();

            for (int c : ColorTemplate.VORDIPLOM_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.JOYFUL_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.COLORFUL_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.LIBERTY_COLORS)
                colors.add(c);

            colors.add(ColorTemplate.getHoloBlue());

            // Series are drawn in the order the database lists fuel types. A fuel type id missing
            // from that list is not drawn.
            for (FuelType fuelType : App.getDatabase().getFuelTypes()) {
                if (map.containsKey(fuelType.getId())) {
                    List<Entry> values = map.get(fuelType.getId());
                    LineDataSet set1 = new LineDataSet(values, fuelType.getName());
                    set1.setColor(colors.get(dataSets.size() + 1));
                    set1.setCircleColor(Color.BLACK);
                    set1.setDrawCircles(false);
                    set1.setLineWidth(2f);
                    set1.setCircleSize(2f);
                    set1.setFillAlpha(65);
                    set1.setFillColor(Color.BLACK);

                    dataSets.add(set1);
                }
            }

            data = new LineData(labels, dataSets);
            data.setDrawValues(false);
        }

        return data;
    }

    /**
     * Groups Accident and Insurance entries by insurance year. It charts four bars per year:
     * premium, own payment, claim and other amount. Without an expiry date on the car, the
     * anniversary keeps the fixed calendar value set below.
     */
    public BarData getInsuranceChartData() {
        List<String> labels = new ArrayList<String>();
        ArrayList<BarEntry> insuranceEntries = new ArrayList<BarEntry>();
        ArrayList<BarEntry> missingEntries = new ArrayList<BarEntry>();
        ArrayList<BarEntry> repairEntries = new ArrayList<BarEntry>();
        ArrayList<BarEntry> otherEntries = new ArrayList<BarEntry>();
        Map<Integer, Vehicle> map = new HashMap<>();
        Vehicle group = null;
        Calendar nextAnniversary = Calendar.getInstance();
        nextAnniversary.set(1949, 01, 01);
        Calendar beginingAnniversary = Calendar.getInstance();

        if (App.getSelectedCar() != null && App.getSelectedCar().insuranceExpireDate != null)
            nextAnniversary.setTime(App.getSelectedCar().insuranceExpireDate);

        // An insurance year starts 11 months before the expiry anniversary.
        beginingAnniversary.setTime(nextAnniversary.getTime());
        beginingAnniversary.add(Calendar.MONTH, -11);

        // accidents and insurance payments are grouped by insurance year
        for (TimelineEntry item : displayItems) {
            // Moves the anniversary into the accident's year. An accident after that day belongs
            // to that year, and one on or before it belongs to the previous year.
            if (item.getType() == EntryType.Accident) {
                Calendar theDate = Calendar.getInstance();
                theDate.setTime(item.getDate());

                nextAnniversary.set(Calendar.YEAR, theDate.get(Calendar.YEAR));

                int insuranceYear;
                if (theDate.after(nextAnniversary))
                    insuranceYear = nextAnniversary.get(Calendar.YEAR);
                else
                    insuranceYear = nextAnniversary.get(Calendar.YEAR) - 1;

                if (map.containsKey(insuranceYear))
                    group = map.get(insuranceYear);
                else
                    group = null;

                if (group == null) {
                    group = new Vehicle();
                    group.year = insuranceYear;
                    map.put(insuranceYear, group);
                }

                // Only Accident entries reach this switch. They add their own payment, other
                // amount and claim amount to the year's group.
                switch (item.getType()) {
                    case Maintain:
                    case Fix:
                    case Accident:
                        group.ownPayment += item.getValue();
                        group.otherAmount += item.getOtherAmount();
                        group.claimAmount += item.getClaimAmount();
                        break;
                }

            }

            // Moves the start anniversary into the payment's year. The insurance year is the year
            // of the end date 11 months later, or the year before it when the payment is not after
            // the start.
            if (item.getType() == EntryType.Insurance) {
                Calendar theDate = Calendar.getInstance();
                theDate.setTime(item.getDate());

                beginingAnniversary.set(Calendar.YEAR, theDate.get(Calendar.YEAR));

                Calendar endAnniversary = Calendar.getInstance();
                endAnniversary.setTime(beginingAnniversary.getTime());
                endAnniversary.add(Calendar.MONTH, 11);

                int insuranceYear;
                if (theDate.after(beginingAnniversary))
                    insuranceYear = endAnniversary.get(Calendar.YEAR);
                else
                    insuranceYear = endAnniversary.get(Calendar.YEAR) - 1;

                if (map.containsKey(insuranceYear))
                    group = map.get(insuranceYear);
                else
                    group = null;


                if (group == null) {
                    group = new Vehicle();
                    group.year = insuranceYear;
                    map.put(insuranceYear, group);
                }

                switch (item.getType()) {
                    case Maintain:
                    case Fix:
                    case Accident:
                        group.ownPayment += item.getValue();
                        group.otherAmount += item.getOtherAmount();
                        group.claimAmount += item.getClaimAmount();
                        break;
                    case Insurance:
                        group.premium += item.getValue();
                        break;
                }
            }
        }

        // Years are sorted ascending. Years whose four amounts are all zero are skipped.
        Object[] years = map.keySet().toArray();
        Arrays.sort(years);
        for (Object year : years) {
            if (ServiceUtil.compareDoubles(map.get(year).premium, 0d) > 0 ||
                    ServiceUtil.compareDoubles(map.get(year).ownPayment, 0d) > 0 ||
                    ServiceUtil.compareDoubles(map.get(year).claimAmount, 0d) > 0 ||
                    ServiceUtil.compareDoubles(map.get(year).otherAmount, 0d) > 0) {
                labels.add(Integer.toString(map.get(year).year));
                insuranceEntries.add(new BarEntry((float) map.get(year).premium, labels.size() - 1));
                missingEntries.add(new BarEntry((float) map.get(year).ownPayment, labels.size() - 1));
                repairEntries.add(new BarEntry((float) map.get(year).claimAmount, labels.size() - 1));
                otherEntries.add(new BarEntry((float) map.get(year).otherAmount, labels.size() - 1));
            }
        }

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();

        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        // Each bar set takes the palette colour at its own position in dataSets, so the four sets
        // get the first four colours.
        BarDataSet set1 = new BarDataSet(insuranceEntries, App.getContext().getResources().getString(R.string.insuranceBarChart_InsuranceAmount));
        set1.setBarSpacePercent(0f);
        set1.setHighLightColor(App.getContext().getResources().getColor(R.color.Transparent));
        dataSets.add(set1);
        set1.setColor(colors.get(dataSets.size() - 1));
        set1.setStackLabels((String[]) null);

        BarDataSet set2 = new BarDataSet(missingEntries, App.getContext().getResources().getString(R.string.insuranceBarChart_AmountOutsideInsurance));
        set2.setBarSpacePercent(0f);
        set2.setHighLightColor(App.getContext().getResources().getColor(R.color.Transparent));
        dataSets.add(set2);
        set2.setColor(colors.get(dataSets.size() - 1));
        set2.setStackLabels((String[]) null);

        BarDataSet set3 = new BarDataSet(repairEntries, App.getContext().getResources().getString(R.string.editrepair_Insurance));
        set3.setBarSpacePercent(0f);
        set3.setHighLightColor(App.getContext().getResources().getColor(R.color.Transparent));
        dataSets.add(set3);
        set3.setColor(colors.get(dataSets.size() - 1));
        set3.setStackLabels((String[]) null);


        BarDataSet set4 = new BarDataSet(otherEntries, App.getContext().getResources().getString(R.string.editrefuel_OtherAmount));
        set4.setHighLightColor(App.getContext().getResources().getColor(R.color.Transparent));
        set4.setBarSpacePercent(0f);
        dataSets.add(set4);
        set4.setColor(colors.get(dataSets.size() - 1));
        set4.setStackLabels((String[]) null);

        // Returns null when no year has any amount.
        BarData data = null;
        if (labels.size() > 0) {
            data = new BarData(labels, dataSets);
            data.setDrawValues(false);
        }

        return data;
    }

    /**
     * These getters read the whole-history figures that refreshStatistics computes over all items,
     * ignoring the selected range and the filters.
     */
    public float getLocalFuelConsumption() {
        return (float) carStatistic.getAvgConsumption();
    }

    /**
     * With the "#.##" pattern no leading zero is forced, so 0.5 prints as ".5", while "0.##"
     * prints "0.5".
     */
    public String getLocalFuelConsumptionStr() {
        DecimalFormat precision = new DecimalFormat("#.##");
        return precision.format(carStatistic.getAvgConsumption());
    }

    public float getLocalMPG() {
        return (float) carStatistic.getOverallMpg();
    }

    public String getLocalMPGStr() {
        DecimalFormat precision = new DecimalFormat("0.##");
        return precision.format(carStatistic.getOverallMpg());
    }

    public float getLocalMaintainPrice() {
        return (float) carStatistic.getOverallMaintainPrice();
    }

    public float getLocalMaxMileage() {
        return carStatistic.getOverallMaxMileage();
    }

    public String getLocalMaxMileageStr() {
        return String.valueOf(carStatistic.getOverallMaxMileage());
    }

    public float getLocalMileagePerDay() {
        return (float) carStatistic.getOverallMileagePerDay();
    }

    public String getLocalMileagePerDayStr() {
        DecimalFormat precision = new DecimalFormat("0.##");
        return precision.format(carStatistic.getOverallMileagePerDay());
    }

    public float getLocalMileagePrice() {
        return (float) carStatistic.getOverallMileagePrice();
    }

    public String getLocalMileagePriceStr() {
        DecimalFormat precision = new DecimalFormat("0.##");
        return precision.format(carStatistic.getOverallMileagePrice());
    }

    public float getLocalMonthlyCost() {
        return (float) carStatistic.getOverallMonthlyCost();
    }

    public String getLocalMonthlyCostStr() {
        DecimalFormat precision = new DecimalFormat("0.##");
        return precision.format(carStatistic.getOverallMonthlyCost());
    }

    /**
     * Label text for the maintenance cost line, chosen by the car's unit system. It returns null
     * with no car.
     */
    public String getMaintLine() {
        String labelText = null;
        if (App.getSelectedCar() != null) {
            if (App.getSelectedCar().getDataUnit().compareTo(UnitSystem.Imperial) == 0) {
                labelText = App.getContext().getResources().getString(R.string.summary_maintain_cost_Imperial);
            } else
                labelText = App.getContext().getResources().getString(R.string.summary_maintain_cost_Metric);
        }

        return labelText;
    }

    public String getMaintainPriceStr() {
        DecimalFormat precision = new DecimalFormat("0.##");
        return precision.format(carStatistic.getOverallMaintainPrice());
    }

    /**
     * The distance between the lowest and highest readings in the selected range, as set by
     * recalculateDisplayStats.
     */
    public String getMileageDrivenStr() {
        DecimalFormat precision = new DecimalFormat("0.##");
        return precision.format(carStatistic.getEndMileage() - carStatistic.getStartMileage());
    }

    public String getMileagePerDayStr() {
        if (!hasCar())
            return naText;

        DecimalFormat precision = new DecimalFormat("0.##");
        return precision.format(carStatistic.getMileagePerDay());
    }

    public String getMileagePriceStr() {
        DecimalFormat precision = new DecimalFormat("0.00");
        return precision.format(carStatistic.getMileagePrice());
    }

    public String getMileageUnit() {
        String labelText = null;
        if (App.getSelectedCar() != null) {
            if (App.getSelectedCar().getDataUnit().compareTo(UnitSystem.Imperial) == 0) {
                labelText = App.getContext().getResources().getString(R.string.mileage_unit_Imperial);
            } else
                labelText = App.getContext().getResources().getString(R.string.mileage_unit_Metric);
        }

        return labelText;
    }

    /**
     * These return -1 when there is no summary or the checked summary value is almost zero.
     * Otherwise they return twice the summary value.
     */
    public float getModel2AVGFuelConsumption() {
        if (getCarSumm() == null || ServiceUtil.almostEqual(getCarSumm().fuelConsumptionTotal, 0))
            return -1;
        return (float) (getCarSumm().fuelConsumptionTotal * 2);
    }

    public float getModel2AVGMPG() {
        if (getCarSumm() == null || ServiceUtil.almostEqual(getCarSumm().mpgWeighted, 0))
            return -1;
        return (float) (getCarSumm().mpgWeighted * 2);
    }

    public float getModel2AVGMaintainPrice() {
        if (getCarSumm() == null || ServiceUtil.almostEqual(getCarSumm().maintenancePrice, 0))
            return -1;
        return (float) (getCarSumm().maintainAmountWeighted * 2);
    }

    public float getModel2AVGMaxMileage() {
        if (getCarSumm() == null || ServiceUtil.almostEqual(getCarSumm().maxMileage, 0))
            return -1;
        return (float) getCarSumm().maxMileage * 2;
    }

    public float getModel2AVGMileagePerDay() {
        if (!hasCar() || ServiceUtil.almostEqual(getCarSumm().mileagePerDay, 0))
            return -1;
        return (float) (getCarSumm().mileagePerDay * 2);
    }

    public float getModel2AVGMileagePrice() {
        if (getCarSumm() == null || ServiceUtil.almostEqual(getCarSumm().distancePriceWeighted, 0))
            return -1;
        return (float) (getCarSumm().distancePriceWeighted * 2);
    }

    public float getModel2AVGMonthlyCost() {
        if (getCarSumm() == null || ServiceUtil.almostEqual(getCarSumm().monthlyCost, 0))
            return -1;
        return (float) (getCarSumm().monthlyCost * 2);
    }

    /**
     * One bar per calendar month, oldest first, summing entry values. Purchase, summary, FuelCard
     * and Income entries are skipped. It returns null when nothing is left.
     */
    public BarData getMonthlyCostChartData() {

        int index = 0;

        ArrayList<String> labels = new ArrayList<String>();

        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

        int totalCount = 0;
        double totalValue = 0d;
        int lastmonth = -1;
        int lastyear = -1;
        Calendar currentDate = Calendar.getInstance();

        for (int count = displayItems.size() - 1; count >= 0; count--) {
            TimelineEntry item = displayItems.get(count);
            if (item.getType() == EntryType.Purchase || item.getType() == EntryType.MonthlySum || item.getType() == EntryType.AnualSum || item.getType() == EntryType.FuelCard || item.getType() == EntryType.Income)
                continue;
            currentDate.setTime(item.getDate());
            if (currentDate.get(Calendar.MONTH) != lastmonth || currentDate.get(Calendar.YEAR) != lastyear) {
                if (totalCount > 0) {
                    // The label is year × 100 plus the month number, so month index 2 in year Y
                    // gives Y × 100 + 3.
                    labels.add("" + (lastyear * 100 + lastmonth + 1));
                    yVals.add(new BarEntry((float) totalValue, index++));
                }

                totalCount = 0;
                totalValue = 0d;

            }

            totalValue += item.getValue();
            totalCount++;

            lastyear = currentDate.get(Calendar.YEAR);
            lastmonth = currentDate.get(Calendar.MONTH);

        }
        // The newest month is never closed by a change, so it is added here. currentDate still
        // holds its date.
        if (totalCount > 0) {
            labels.add("" + ((currentDate.get(Calendar.MONTH) + 1) + currentDate.get(Calendar.YEAR) * 100));
            yVals.add(new BarEntry((float) totalValue, index++));
        }

        BarDataSet set1 = new BarDataSet(yVals, "");
        set1.setBarSpacePercent(35f);
        set1.setColor(Color.rgb(106, 150, 31));
        set1.setHighLightColor(App.getContext().getResources().getColor(R.color.Transparent));
        set1.setStackLabels((String[]) null);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarData data = null;
        if (labels.size() > 0) {
            data = new BarData(labels, dataSets);
            data.setDrawValues(false);
        }

        return data;
    }

    public String getMonthlyCostStr() {
        DecimalFormat precision = new DecimalFormat("0.00");
        return precision.format(carStatistic.getMonthlyCost());
    }

    public String getMpgStr() {
        DecimalFormat precision = new DecimalFormat("0.##");
        return precision.format(carStatistic.getMpg());
    }

    public String getMpgTitle() {
        String labelText = null;
        if (App.getSelectedCar() != null) {
            if (App.getSelectedCar().getDataUnit().compareTo(UnitSystem.Imperial) == 0) {
                labelText = App.getContext().getResources().getString(R.string.viewItem_MPG_Imperial);
            } else
                labelText = App.getContext().getResources().getString(R.string.viewItem_MPG_Metric);
        }

        return labelText;
    }

    /**
     * Uses the range name, or a default resource text when no range can be chosen.
     */
    public String getPeriodNameStr() {
        return getSelectedDateRange() != null ? getSelectedDateRange().dateRangeName : App.getContext().getResources().getString(R.string.Default_Period_Display_Name);
    }

    /**
     * Returns null when there are no reminders, so no count is shown.
     */
    public String getReminderCountStr() {
        String str = null;

        if (reminders.size() > 0) {
            DecimalFormat precision = new DecimalFormat("0");
            str = precision.format(reminders.size());
        }

        return str;
    }

    @ItemPresentationModel(ServiceItemViewModel.class)
    public List<TaggedValue> getReminderMessages() {
        return reminders;
    }

    /**
     * Gives the same result as getRemindersVisibility. The reminder methods only fire
     * "remindersVisibility".
     */
    public int getReminderVisibility() {
        return reminders.size() > 0 ? View.VISIBLE : View.GONE;
    }

    public int getRemindersVisibility() {
        return reminders.size() > 0 ? View.VISIBLE : View.GONE;
    }

    /**
     * Picks a range on first use. It prefers the range whose guid matches the one stored in the
     * car summary, loading it by guid, and falls back to the first listed range. Either choice
     * fires periodNameStr and recomputes the display figures. It returns null with no car or when
     * no ranges exist.
     */
    public DateRange getSelectedDateRange() {
        if (selectedDateRange == null) {
            LocalDatabase db = App.getDatabase();

            if (App.getSelectedCar() == null)
                return null;

            getDateRanges();
            // getDateRanges above has just refreshed dateRanges, so the guid is searched in the
            // current list.
            if (getCarSumm() != null && getCarSumm().dateRangeGuid != null) {
                for (DateRange series : dateRanges) {
                    if (getCarSumm().dateRangeGuid.equals(series.dateRangeGuid)) {
                        selectedDateRange = db.findDateRangeByGuid(getCarSumm().dateRangeGuid);
                        firePropertyChange("periodNameStr");
                        recalculateDisplayStats();
                        break;
                    }
                }
            }
            if (selectedDateRange == null && dateRanges.size() > 0) {
                selectedDateRange = dateRanges.get(0);
                firePropertyChange("periodNameStr");
                recalculateDisplayStats();
            }
        }
        return selectedDateRange;
    }

    public String getTotalExpenseStr() {
        DecimalFormat precision = new DecimalFormat("0.00");
        return precision.format(carStatistic.getTotalCost());
    }

    public String getTotalIncomeStr() {
        DecimalFormat precision = new DecimalFormat("0.00");
        return precision.format(carStatistic.getTotalIncome());
    }

    /**
     * Shows the backup reminder only in Local mode. In other modes it removes it, and tapping it
     * opens the cloud sync screen.
     */
    public void addBackupReminder() {
        if (App.getAppMode() == App.AppMode.Local) {
            upsertReminder(App.getContext().getResources().getString(R.string.reminder_Backup), ReminderType.Backup);
        } else
            removeReminder(ReminderType.Backup);
    }

    /**
     * Sets a reminder from the same remaining-range estimate as getEstimatedMileageStr. It removes
     * the reminder when there is no refuel or mpg is not positive.
     */
    public void addMileageReminder() {
        LocalDatabase db = App.getDatabase();

        RefuelRecord lastMile = null;

        if (db != null) {
            lastMile = db.getLastRefuel(App.getSelectedCar());
        }

        if (lastMile != null) {
            Car car = App.getSelectedCar();

            String imperialString = App.getContext().getResources().getString(R.string.reminder_Imperial);
            String metricString = App.getContext().getResources().getString(R.string.reminder_Metric);
            String unitString = null;

            double reserveDistance = 100;

            double availableFuel = (lastMile.refuelVolume + lastMile.fuelRemaining);

            double mileageLeft = car.mpg * availableFuel;

            double refuelLineMileage = lastMile.mileage + mileageLeft - reserveDistance;

            if (ServiceUtil.compareDoubles(car.mpg, 0d) > 0) {
                unitString = car.dataUnitType != UnitSystem.Metric.getValue() ? imperialString : metricString;
                upsertReminder(String.format(App.getContext().getResources().getString(R.string.reminder_mileage), mileageLeft, unitString), ReminderType.Mileage);
            } else
                removeReminder(ReminderType.Mileage);
        } else
            removeReminder(ReminderType.Mileage);
    }

    /**
     * In Online mode a car without a model id gets a reminder to set its model. Otherwise the
     * reminder is removed.
     */
    public void addModelReminder() {
        Car car = App.getSelectedCar();
        App.AppMode curMode = App.getAppMode();

        if (car.modelId <= 0 && curMode == App.AppMode.Online) {
            upsertReminder("您尚未设置车型信息，无法获取车型平均数据。点击进行设置。", ReminderType.Model);
        } else
            removeReminder(ReminderType.Model);
    }

    /**
     * Asks for page 1 of remote items. The result is stored, and the adapter notified, only when
     * the callback reports hasMoreItems. initAdapter must have run, or the callback has no
     * adapter.
     */
    public void loadRemoteItems() {
        App.getDataService().getAdvertisements(1, new ListCallback<AdItem>() {

                    @Override
                    public void onResult(List<AdItem> result, int pageIndex, boolean hasMoreItems, Exception exception) {

                        if (hasMoreItems) {
                            remoteItems = result;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
        );
    }

    /**
     * Building the adapter also sets remoteItems to an empty list, which getItemCount needs.
     */
    public void initAdapter() {
        adapter = new ReminderAdapter();
    }

    /**
     * Toggles the date range picker between visible and gone.
     */
    public void onCalendarClick(ClickEvent view) {
        View theView = view.getView();
        if (datesVisibility == View.GONE)
            setDatesVisibility(View.VISIBLE);
        else
            setDatesVisibility(View.GONE);
    }

    /**
     * The view's context must be a PageView. The selected car is wrapped in a CarInfoViewModel and
     * passed to the car editor as "theCar".
     */
    public void onCarClicked(ClickEvent theView) {
        PageView activity = (PageView) theView.getView().getContext();
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("theCar", new CarInfoViewModel(App.getSelectedCar(), null));
        activity.openActivity(EditCarInfoActivity.class, bundle);
    }

    /**
     * Opens a dialog for the tapped circle display. The view must be a CircleDisplay.
     */
    public void onCircleClicked(ClickEvent circleView) {
        CircleDisplay circle = (CircleDisplay) circleView.getView();
        CircleDisplayDialog dialog = new CircleDisplayDialog(circle.getContext(), circle);
        dialog.show();
    }

    /**
     * With no car selected it shows a message through viewLogic, which must have been set.
     * Otherwise it selects the tapped range and hides the picker.
     */
    public void onDateRangeClicked(ItemClickEvent element) {
        if(App.getSelectedCar() == null)
            viewLogic.showMessage(R.string.main_nocar);
        else {
            // The click position is looked up in the dateRanges field, so it must match the list
            // that getDateRanges returned.
            DateRange selectedDateRange = dateRanges.get(element.getPosition());
            if (selectedDateRange != null) {
                setSelectedDateRange(selectedDateRange);
            }
            setDatesVisibility(View.GONE);
        }
    }

    /**
     * Opens the screen that belongs to the tapped reminder's type. Maintenance passes carStatistic
     * to the schedule screen, and Mileage has no action.
     */
    public void onReminderClicked(ItemClickEvent element) {
        Car car = App.getSelectedCar();
        PageView activity = (PageView) element.getView().getContext();
        TaggedValue theReminder = reminders.get(element.getPosition());

        if (theReminder != null) {
            if (theReminder.value == ReminderType.Backup) {
                activity.openActivity(CloudSyncActivity.class, null);
            } else if (theReminder.value == ReminderType.Maintanance) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("car_statistics", carStatistic);
                activity.openActivity(MaintainScheduleActivity.class, bundle);
            } else if (theReminder.value == ReminderType.Insurance) {
                // With no expiry date, the car editor opens on tab 3 to set one. Otherwise a new
                // insurance record editor opens, with a null item.
                if (car.insuranceExpireDate == null) {
                    Bundle data = new Bundle(2);
                    data.putParcelable("theCar", new CarInfoViewModel(App.getSelectedCar(), null));
                    data.putInt("selected_tab", 3);
                    activity.openActivity(EditCarInfoActivity.class, data);
                } else {
                    Bundle data = new Bundle(2);
                    data.putSerializable("theItem", null);
                    data.putSerializable("itemType", EntryType.Insurance);
                    activity.openActivity(EditTollActivity.class, data);
                }
            } else if (theReminder.value == ReminderType.AnnualCheck) {
                // Same routing for inspections: tab 3 when no date is set, else a new
                // AnnualInspect record.
                if (car.annualInspectDate == null) {
                    Bundle data = new Bundle(2);
                    data.putParcelable("theCar", new CarInfoViewModel(App.getSelectedCar(), null));
                    data.putInt("selected_tab", 3);
                    activity.openActivity(EditCarInfoActivity.class, data);
                } else {
                    Bundle data = new Bundle(2);
                    data.putSerializable("theItem", null);
                    data.putSerializable("itemType", EntryType.AnnualInspect);
                    activity.openActivity(EditTollActivity.class, data);
                }
            } else if (theReminder.value == ReminderType.Model) {
                // The model reminder opens the car editor on tab 0.
                Bundle bundle = new Bundle(2);
                bundle.putParcelable("theCar", new CarInfoViewModel(App.getSelectedCar(), null));
                bundle.putInt("selected_tab", 0);
                activity.openActivity(EditCarInfoActivity.class, bundle);
            }
        }
    }

    /**
     * Fires only on a real change, so setting the same value twice does not refresh the view.
     */
    public void setDatesVisibility(int visibility) {
        if (datesVisibility != visibility) {
            datesVisibility = visibility;
            firePropertyChange("datesVisibility");
        }
    }

    /**
     * Setting a filter, or clearing it with null, recomputes every statistic and the display list.
     */
    public void setFitleringType(EntryType type) {
        filterType = type;
        refreshStatistics();
    }

    /**
     * Stores the view; nothing else in this class reads it.
     */
    public void setReminderListView(NavigationView navigationView) {
        reminderListView = navigationView;
    }

    /**
     * Ranges are compared by localId, and statistics are recomputed only when it changes.
     * selectedDateRange must already be set.
     */
    public void setSelectedDateRange(DateRange series) {
        if (series.localId != selectedDateRange.localId) {
            selectedDateRange = series;
            firePropertyChange("periodNameStr");
            refreshStatistics();
        }
    }

    public void setViewLogic(PageView logic) {
        viewLogic = logic;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. Lists are preceded by a flag
     * byte, 0x01 when present and 0x00 when null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(filterType);
        if (reminders == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(reminders);
        }
        dest.writeValue(selectedDateRange);
        if (dateRanges == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(dateRanges);
        }
        dest.writeInt(datesVisibility);

        dest.writeValue(carSummary);
        dest.writeValue(carStatistic);

    }

    /**
     * Inner class that reads the outer reminders and remoteItems directly. It shows reminders
     * first, then remote items, all with one layout.
     */
    public class ReminderAdapter extends RecyclerView.Adapter {

        public ReminderAdapter() {
            // Replaces remoteItems with an empty list, so any items loaded before are dropped when
            // an adapter is built.
            remoteItems = new ArrayList<AdItem>();
        }


        @Override
        public int getItemCount() {
            // The count is reminders plus remote items. Both lists must be non-null, which the
            // constructor ensures for remoteItems.
            return reminders.size() + remoteItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createReminderHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindReminder((BaseViewHolder) holder, position);
        }

        // reminders come first, followed by the remote items
        public void bindReminder(BaseViewHolder holder, int i) {

            // Positions past the reminders map to remote items. With 2 reminders, position 3 binds
            // remoteItems[1]. ItemRange carries the absolute position in both cases.
            if (i < reminders.size())
                holder.bind(reminders.get(i), new ItemRange(0, i));
            else
                holder.bind(remoteItems.get(i - reminders.size()), new ItemRange(0, i));
        }

        public BaseViewHolder createReminderHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_item, parent, false);
            ReminderViewHolder holder = new ReminderViewHolder(v);
            // Each holder shares the dashboard's carStatistic instance, so it sees the latest
            // figures without copying them.
            holder.carStatistics = carStatistic;
            return holder;
        }
    }

}
