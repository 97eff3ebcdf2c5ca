package com.sydemex.petrometer.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;
import org.robobinding.annotation.ItemPresentationModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TripRecord implements Parcelable {
    private long endTime;
    private long startTime;
    private double fuelStart;
    private double fuelEnd;
    private double priceStart;
    private double priceEnd;
    private double odometerStart;
    private double odometerEnd;
    private double tripStartMileage;
    private double tripEndMileage;

    private List<AmountItem> records;

    private double fuelAmount;
    private double totalCost = 0;
    private double rate;

    private int fuelType;
    public double unitPrice;
    public int unitType;

    private long createTime;
    private long updateTime;

    private double avgConsumption;
    private double maxConsumption;
    private double minConsumption;
    private double lastConsumption;

    private int refuelCount;
    private int tripCount;

    private double maxSpeed;
    private double minSpeed;
    private double fuelPrice;

    public boolean completed;

    private double averageSpeed = 0.0;

    public TripRecord() {   }

    protected TripRecord(Parcel in) {
        endTime = in.readLong();
        startTime = in.readLong();
        fuelStart = in.readDouble();
        fuelEnd = in.readDouble();
        priceStart = in.readDouble();
        priceEnd = in.readDouble();
        odometerStart = in.readDouble();
        odometerEnd = in.readDouble();
        tripStartMileage = in.readDouble();
        tripEndMileage = in.readDouble();
        if (in.readByte() == 0x01) {
            records = new ArrayList<AmountItem>();
            in.readList(records, AmountItem.class.getClassLoader());
        } else {
            records = null;
        }
        fuelAmount = in.readDouble();
        totalCost = in.readDouble();
        rate = in.readDouble();
        fuelType = in.readInt();
        unitPrice = in.readDouble();
        unitType = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        avgConsumption = in.readDouble();
        maxConsumption = in.readDouble();
        minConsumption = in.readDouble();
        lastConsumption = in.readDouble();
        refuelCount = in.readInt();
        tripCount = in.readInt();
        maxSpeed = in.readDouble();
        minSpeed = in.readDouble();
        fuelPrice = in.readDouble();
        completed = in.readByte() != 0x00;
        averageSpeed = in.readDouble();
    }

    public void reset() {
        this.setEndTime(0);
        this.setStartTime(0);
        this.setFuelStart(0);
        this.setFuelEnd(0);
        this.setPriceStart(0);
        this.setPriceEnd(0);
        this.setOdometerStart(0);
        this.setOdometerEnd(0);
        this.setTripEndMileage(0);
        this.getRecords().clear();
        this.setFuelAmount(0);
        this.setTotalCost(0);
        this.setFuelPrice(0);
    }

    public void resetStats() {
        this.setCreateTime(0);
        this.setUpdateTime(0);
        this.setAvgConsumption(0);
        this.setMaxConsumption(0);
        this.setMinConsumption(0);
        this.setLastConsumption(0);
        this.setRefuelCount(0);
        this.setTripCount(0);
        this.setMaxSpeed(0);
        this.setMinSpeed(0);
    }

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
                double diff = amountItem1.getAmount() - amountItem.getAmount();
                return (int) Math.signum(diff);
            }
        });
    }

    public long getDuration() {
        return getEndTime() - getStartTime();
    }

    public double computeCostByRate(double rate) {
        double cost = rate * getDuration() / 10000.0;
        return cost;
    }

    public double computeCost(double rate) {
        double cost = rate * getDuration() / 10000.0;
        return cost;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public double getFuelStart() {
        return fuelStart;
    }

    public void setFuelStart(double fuelStart) {
        this.fuelStart = fuelStart;
    }

    public double getFuelEnd() {
        return fuelEnd;
    }

    public void setFuelEnd(double fuelEnd) {
        this.fuelEnd = fuelEnd;
    }

    public double getPriceStart() {
        return priceStart;
    }

    public void setPriceStart(double priceStart) {
        this.priceStart = priceStart;
    }

    public double getPriceEnd() {
        return priceEnd;
    }

    public void setPriceEnd(double priceEnd) {
        this.priceEnd = priceEnd;
    }

    public double getOdometerStart() {
        return odometerStart;
    }

    public void setOdometerStart(double odometerStart) {
        this.odometerStart = odometerStart;
    }

    public double getOdometerEnd() {
        return odometerEnd;
    }

    public void setOdometerEnd(double odometerEnd) {
        this.odometerEnd = odometerEnd;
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

    @ItemPresentationModel(AmountViewModel.class)
    public List<AmountItem> getRecords() {
        if (records == null) {
            records = new ArrayList<>();
        }
        return records;
    }

    public double getFuelAmount() {
        return fuelAmount;
    }

    public void setFuelAmount(double fuelAmount) {
        this.fuelAmount = fuelAmount;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public int getFuelType() {
        return fuelType;
    }

    public void setFuelType(int fuelType) {
        this.fuelType = fuelType;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public int getUnitType() {
        return unitType;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public double getAvgConsumption() {
        return avgConsumption;
    }

    public void setAvgConsumption(double avgConsumption) {
        this.avgConsumption = avgConsumption;
    }

    public double getMaxConsumption() {
        return maxConsumption;
    }

    public void setMaxConsumption(double maxConsumption) {
        this.maxConsumption = maxConsumption;
    }

    public double getMinConsumption() {
        return minConsumption;
    }

    public void setMinConsumption(double minConsumption) {
        this.minConsumption = minConsumption;
    }

    public double getLastConsumption() {
        return lastConsumption;
    }

    public void setLastConsumption(double lastConsumption) {
        this.lastConsumption = lastConsumption;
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

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public double getMinSpeed() {
        return minSpeed;
    }

    public void setMinSpeed(double minSpeed) {
        this.minSpeed = minSpeed;
    }

    public double getFuelPrice() {
        return fuelPrice;
    }

    public void setFuelPrice(double price) {
        this.fuelPrice = price;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(endTime);
        dest.writeLong(startTime);
        dest.writeDouble(fuelStart);
        dest.writeDouble(fuelEnd);
        dest.writeDouble(priceStart);
        dest.writeDouble(priceEnd);
        dest.writeDouble(odometerStart);
        dest.writeDouble(odometerEnd);
        dest.writeDouble(tripStartMileage);
        dest.writeDouble(tripEndMileage);
        if (records == null) {
            dest.writeByte((byte)0x00);
        } else {
            dest.writeByte((byte)0x01);
            dest.writeList(records);
        }
        dest.writeDouble(fuelAmount);
        dest.writeDouble(totalCost);
        dest.writeDouble(rate);
        dest.writeInt(fuelType);
        dest.writeDouble(unitPrice);
        dest.writeInt(unitType);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeDouble(avgConsumption);
        dest.writeDouble(maxConsumption);
        dest.writeDouble(minConsumption);
        dest.writeDouble(lastConsumption);
        dest.writeInt(refuelCount);
        dest.writeInt(tripCount);
        dest.writeDouble(maxSpeed);
        dest.writeDouble(minSpeed);
        dest.writeDouble(fuelPrice);
        dest.writeByte((byte)(completed ? 0x01 : 0x00));
        dest.writeDouble(averageSpeed);
    }

    public static final Parcelable.Creator<TripRecord> CREATOR = new Creator<TripRecord>() {

        @Override
        public TripRecord createFromParcel(Parcel source) {
            return newInstance(source);
        }

        @Override
        public TripRecord[] newArray(int size) {
            return newArray4(size);
        }

        public TripRecord newInstance(Parcel source) {
            return new TripRecord(source);
        }

        public TripRecord[] newArray4(int size) {
            return new TripRecord[size];
        }
    };
}
