/*
 * Holds one period's mileage, fuel and cost figures, the overall statistics across periods and a
 * list of AmountItem entries, and carries them as a Parcelable. reset clears the period figures
 * and empties the list, while resetStats clears only the overall ones, so each group can be
 * recomputed on its own. The Parcel constructor reads every field in exactly the order
 * writeToParcel writes it. sortRecords orders the entries by descending amount.
 */
package com.sydemex.petrometer.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;
import org.robobinding.annotation.ItemPresentationModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TripRecord implements Parcelable {
    /**
     * Odometer readings held as whole numbers. getMileageDriven and both cost methods derive from
     * their difference.
     */
    private long endMileage;
    private long startMileage;
    /**
     * Stored independently of the odometer readings; nothing here computes it from them.
     */
    private double azureMileageDriven;
    private double azureTotalExpense;
    private double totalFuel;
    private double fuelConsumption;
    private double mpg;
    private double mileagePrice;
    /**
     * Kept as doubles, unlike the long start and end readings. reset clears tripEndMileage but not
     * tripStartMileage.
     */
    private double tripStartMileage;
    private double tripEndMileage;

    /**
     * May be null until getRecords first runs or a parcel restores it. writeToParcel records which
     * case applies with a flag byte.
     */
    private List<AmountItem> records;

    /**
     * reset clears monthlyCost and totalCost, while lastFuelPrice is kept across resets.
     */
    private double monthlyCost;
    private double totalCost = 0;
    private double lastFuelPrice;

    /**
     * The integer code is carried as given; no method here interprets it.
     */
    private int fuelType;
    /**
     * Public, yet also reached through getters and setters; neither reset method touches
     * lastFuelRemaining or unitType.
     */
    public double lastFuelRemaining;
    public int unitType;

    /**
     * Overall totals and averages, plus the refuel and trip counts below. resetStats clears them
     * and reset leaves them alone.
     */
    private long overallMaxMileage;
    private long overallMileageDriven;

    private double avgConsumption;
    private double overallMpg;
    private double overallMonthlyCost;
    private double overallMileagePrice;

    private int refuelCount;
    private int tripCount;

    private double overallMaintainPrice;
    private double overallMileagePerDay;
    private double mileagePerDay;

    /**
     * Travels through the parcel as one byte and is cleared by neither reset method.
     */
    public boolean completed;

    /**
     * Cleared by neither reset method; only the setter and the parcel change it.
     */
    private double totalIncome = 0.0;

    /**
     * Leaves every number at zero, completed false and records null until getRecords is called.
     */
    public TripRecord() {   }

    protected TripRecord(Parcel in) {
        endMileage = in.readLong();
        startMileage = in.readLong();
        azureMileageDriven = in.readDouble();
        azureTotalExpense = in.readDouble();
        totalFuel = in.readDouble();
        fuelConsumption = in.readDouble();
        mpg = in.readDouble();
        mileagePrice = in.readDouble();
        tripStartMileage = in.readDouble();
        tripEndMileage = in.readDouble();
        // A leading 0x01 byte means a list follows, read with AmountItem's class loader. Any other
        // value restores null, keeping the null-versus-empty distinction written by writeToParcel.
        if (in.readByte() == 0x01) {
            records = new ArrayList<AmountItem>();
            in.readList(records, AmountItem.class.getClassLoader());
        } else {
            records = null;
        }
        monthlyCost = in.readDouble();
        totalCost = in.readDouble();
        lastFuelPrice = in.readDouble();
        fuelType = in.readInt();
        lastFuelRemaining = in.readDouble();
        unitType = in.readInt();
        overallMaxMileage = in.readLong();
        overallMileageDriven = in.readLong();
        avgConsumption = in.readDouble();
        overallMpg = in.readDouble();
        overallMonthlyCost = in.readDouble();
        overallMileagePrice = in.readDouble();
        refuelCount = in.readInt();
        tripCount = in.readInt();
        overallMaintainPrice = in.readDouble();
        overallMileagePerDay = in.readDouble();
        mileagePerDay = in.readDouble();
        completed = in.readByte() != 0x00;
        totalIncome = in.readDouble();
    }

    /**
     * Goes through getRecords, so a null list is created empty rather than failing, and afterwards
     * records is never null. tripStartMileage, lastFuelPrice, lastFuelRemaining, fuelType,
     * unitType, completed, totalIncome and all overall figures are left as they were.
     */
    public void reset() {
        this.setEndMileage(0);
        this.setStartMileage(0);
        this.setAzureMileageDriven(0);
        this.setAzureTotalExpense(0);
        this.setTotalFuel(0);
        this.setFuelConsumption(0);
        this.setMpg(0);
        this.setMileagePrice(0);
        this.setTripEndMileage(0);
        this.getRecords().clear();
        this.setMonthlyCost(0);
        this.setTotalCost(0);
        this.setMileagePerDay(0);
    }

    /**
     * Counterpart of reset for the overall figures: only the overall fields and the refuel and
     * trip counts return to zero.
     */
    public void resetStats() {
        this.setOverallMaxMileage(0);
        this.setOverallMileageDriven(0);
        this.setAvgConsumption(0);
        this.setOverallMpg(0);
        this.setOverallMonthlyCost(0);
        this.setOverallMileagePrice(0);
        this.setRefuelCount(0);
        this.setTripCount(0);
        this.setOverallMaintainPrice(0);
        this.setOverallMileagePerDay(0);
    }

    /**
     * A null list stays null here, unlike in reset, which creates it.
     */
    public void sortRecords() {
        if (records == null || records.size() < 2) {
            return;
        }

        Collections.sort(records, new Comparator<AmountItem>() {

            @Override
            public int compare(AmountItem o1, AmountItem o2) {
                return compareByCost(o1, o2);
            }

            public int compareByCost(AmountItem amountItem, AmountItem amountItem1) {
                // Subtracting the first amount from the second puts the highest amount first:
                // amounts 10 then 30 give diff 20 and result 1, so 30 sorts ahead. Signum keeps
                // small gaps, since a diff of 0.4 would truncate to 0 as an int but signum gives
                // 1. Equal amounts return 0, and Collections.sort is stable, so their order is
                // kept.
                double diff = amountItem1.getAmount() - amountItem.getAmount();
                return (int) Math.signum(diff);
            }
        });
    }

    /**
     * Negative when endMileage is below startMileage, and zero after reset.
     */
    public long getMileageDriven() {
        return getEndMileage() - getStartMileage();
    }

    /**
     * Scales driven mileage by rate over 10000. For example, rate 50 with 2000 driven gives
     * 50*2000/10000 = 10.0. The long mileage is widened to double, so no integer division happens.
     */
    public double computeCostByRate(double rate) {
        double cost = rate * getMileageDriven() / 10000.0;
        return cost;
    }

    /**
     * Uses the same formula as computeCostByRate, so both return the same value for the same rate.
     */
    public double computeCost(double rate) {
        double cost = rate * getMileageDriven() / 10000.0;
        return cost;
    }

    public long getEndMileage() {
        return endMileage;
    }

    public void setEndMileage(long endMileage) {
        this.endMileage = endMileage;
    }

    public long getStartMileage() {
        return startMileage;
    }

    public void setStartMileage(long startMileage) {
        this.startMileage = startMileage;
    }

    public double getAzureMileageDriven() {
        return azureMileageDriven;
    }

    public void setAzureMileageDriven(double azureMileageDriven) {
        this.azureMileageDriven = azureMileageDriven;
    }

    public double getAzureTotalExpense() {
        return azureTotalExpense;
    }

    public void setAzureTotalExpense(double azureTotalExpense) {
        this.azureTotalExpense = azureTotalExpense;
    }

    public double getTotalFuel() {
        return totalFuel;
    }

    public void setTotalFuel(double totalFuel) {
        this.totalFuel = totalFuel;
    }

    public double getFuelConsumption() {
        return fuelConsumption;
    }

    public void setFuelConsumption(double fuelConsumption) {
        this.fuelConsumption = fuelConsumption;
    }

    public double getMpg() {
        return mpg;
    }

    public void setMpg(double mpg) {
        this.mpg = mpg;
    }

    public double getMileagePrice() {
        return mileagePrice;
    }

    public void setMileagePrice(double mileagePrice) {
        this.mileagePrice = mileagePrice;
    }

    public double getTripStartMileage() {
        return tripStartMileage;
    }

    public void setTripStartMileage(double tripStartMileage) {
        this.tripStartMileage = tripStartMileage;
    }

    public double getTripEndMileage() {
        return tripEndMileage;
    }

    public void setTripEndMileage(double tripEndMileage) {
        this.tripEndMileage = tripEndMileage;
    }

    /**
     * Creates the list on first access and returns the live list, so a caller's additions and
     * removals change this record. RoboBinding shows each entry through AmountViewModel.
     */
    @ItemPresentationModel(AmountViewModel.class)
    public List<AmountItem> getRecords() {
        if (records == null) {
            records = new ArrayList<>();
        }
        return records;
    }

    public double getMonthlyCost() {
        return monthlyCost;
    }

    public void setMonthlyCost(double monthlyCost) {
        this.monthlyCost = monthlyCost;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    public double getLastFuelPrice() {
        return lastFuelPrice;
    }

    public void setLastFuelPrice(double lastFuelPrice) {
        this.lastFuelPrice = lastFuelPrice;
    }

    public int getFuelType() {
        return fuelType;
    }

    public void setFuelType(int fuelType) {
        this.fuelType = fuelType;
    }

    public double getLastFuelRemaining() {
        return lastFuelRemaining;
    }

    public void setLastFuelRemaining(double lastFuelRemaining) {
        this.lastFuelRemaining = lastFuelRemaining;
    }

    public int getUnitType() {
        return unitType;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    public long getOverallMaxMileage() {
        return overallMaxMileage;
    }

    public void setOverallMaxMileage(long overallMaxMileage) {
        this.overallMaxMileage = overallMaxMileage;
    }

    public long getOverallMileageDriven() {
        return overallMileageDriven;
    }

    public void setOverallMileageDriven(long overallMileageDriven) {
        this.overallMileageDriven = overallMileageDriven;
    }

    public double getAvgConsumption() {
        return avgConsumption;
    }

    public void setAvgConsumption(double avgConsumption) {
        this.avgConsumption = avgConsumption;
    }

    public double getOverallMpg() {
        return overallMpg;
    }

    public void setOverallMpg(double overallMpg) {
        this.overallMpg = overallMpg;
    }

    public double getOverallMonthlyCost() {
        return overallMonthlyCost;
    }

    public void setOverallMonthlyCost(double overallMonthlyCost) {
        this.overallMonthlyCost = overallMonthlyCost;
    }

    public double getOverallMileagePrice() {
        return overallMileagePrice;
    }

    public void setOverallMileagePrice(double overallMileagePrice) {
        this.overallMileagePrice = overallMileagePrice;
    }

    public int getRefuelCount() {
        return refuelCount;
    }

    public void setRefuelCount(int refuelCount) {
        this.refuelCount = refuelCount;
    }

    public int getTripCount() {
        return tripCount;
    }

    public void setTripCount(int tripCount) {
        this.tripCount = tripCount;
    }

    public double getOverallMaintainPrice() {
        return overallMaintainPrice;
    }

    public void setOverallMaintainPrice(double overallMaintainPrice) {
        this.overallMaintainPrice = overallMaintainPrice;
    }

    public double getOverallMileagePerDay() {
        return overallMileagePerDay;
    }

    public void setOverallMileagePerDay(double overallMileagePerDay) {
        this.overallMileagePerDay = overallMileagePerDay;
    }

    public double getMileagePerDay() {
        return mileagePerDay;
    }

    public void setMileagePerDay(double mileagePerDay) {
        this.mileagePerDay = mileagePerDay;
    }

    public double getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(double totalIncome) {
        this.totalIncome = totalIncome;
    }

    @Override
    public int describeContents() {
        // Zero tells Parcel that no file descriptors are written.
        return 0;
    }

    /**
     * The field order here is the wire format. The Parcel constructor reads the same sequence, so
     * adding, removing or moving a field means changing both places together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(endMileage);
        dest.writeLong(startMileage);
        dest.writeDouble(azureMileageDriven);
        dest.writeDouble(azureTotalExpense);
        dest.writeDouble(totalFuel);
        dest.writeDouble(fuelConsumption);
        dest.writeDouble(mpg);
        dest.writeDouble(mileagePrice);
        dest.writeDouble(tripStartMileage);
        dest.writeDouble(tripEndMileage);
        if (records == null) {
            dest.writeByte((byte)0x00);
        } else {
            dest.writeByte((byte)0x01);
            // Parcel.writeList writes each element through writeValue, so AmountItem must be a
            // type writeValue accepts, such as Parcelable or Serializable.
            dest.writeList(records);
        }
        dest.writeDouble(monthlyCost);
        dest.writeDouble(totalCost);
        dest.writeDouble(lastFuelPrice);
        dest.writeInt(fuelType);
        dest.writeDouble(lastFuelRemaining);
        dest.writeInt(unitType);
        dest.writeLong(overallMaxMileage);
        dest.writeLong(overallMileageDriven);
        dest.writeDouble(avgConsumption);
        dest.writeDouble(overallMpg);
        dest.writeDouble(overallMonthlyCost);
        dest.writeDouble(overallMileagePrice);
        dest.writeInt(refuelCount);
        dest.writeInt(tripCount);
        dest.writeDouble(overallMaintainPrice);
        dest.writeDouble(overallMileagePerDay);
        dest.writeDouble(mileagePerDay);
        dest.writeByte((byte)(completed ? 0x01 : 0x00));
        dest.writeDouble(totalIncome);
    }

    /**
     * Android finds this public static field by the name CREATOR when unparceling.
     * createFromParcel calls the Parcel constructor, and newArray returns an array of nulls of the
     * given size.
     */
    public static final Parcelable.Creator<TripRecord> CREATOR = new Creator<TripRecord>() {

        @Override
        public TripRecord createFromParcel(Parcel source) {
            return newInstance(source);
        }

        @Override
        public TripRecord[] newArray(int size) {
            return newTripRecordArray(size);
        }

        public TripRecord newInstance(Parcel source) {
            return new TripRecord(source);
        }

        public TripRecord[] newTripRecordArray(int size) {
            return new TripRecord[size];
        }
    };
}
