package com.sydemex.petrometer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sydemex.petrometer.service.AzureSyncService.CompletionCallback;

import java.util.Date;

import static com.sydemex.petrometer.service.ServiceUtil.compareDoubles;

public class Entry2 implements Parcelable {

    private Syncable item;

    public Entry2() { }

    public Entry2(Object item) {
        this.item = (Syncable)item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return item.getId();
    }

    public int getInsuranceCompanyId() {
        if(item instanceof Toll) {
            Toll toll = (Toll)item;
            if(toll.getEntryType() == EntryType.Insurance) {
                return toll.getInsuranceCompanyId();
            }
        }
        return -1;
    }

    public String getInsuranceCompanyName() {
        if(item instanceof Toll) {
            Toll toll = (Toll)item;
            if(toll.getEntryType() == EntryType.Insurance) {
                return toll.getInsurancePolicyId();
            }
        }
        return "";
    }

    public int getInsuranceOption() {
        if(item instanceof Toll) {
            Toll toll = (Toll)item;
            if(toll.getEntryType() == EntryType.Insurance) {
                return toll.getInsuranceTypeId();
            }
        }
        return -1;
    }

    public String getNote() {
        if(item instanceof RefuelRecord) {
            RefuelRecord record = (RefuelRecord)item;
            return ((RefuelRecord) item).refuelGuid;
        }
        if(item instanceof RepairRecord) {
            return ((RepairRecord) item).repairGuid;
        }
        if(item instanceof Toll) {
            return ((Toll) item).tollGuid;
        }
        return null;
    }

    public Date getDate() {
        return item.getEffectiveDate();
    }
    private Entry2 next;

    public Syncable getItem() {
        return item;
    }

    public void setPrice(double value) {
        item.setAmount(value);
    }
    public void setCount(int value) {
        if(item instanceof RefuelRecord) {
            ((RefuelRecord)item).fuelType = value;
        }
    }

    public void setOdometer(long value) {
        item.setMileage(value);
    }

    public void setPrevious(Entry2 previous) {
        this.previous = previous;
    }

    public void setSource(CompletionCallback callback) {
        item.upload(callback);
    }

    public void setNote(String value) {
        item.setMemo(value);
    }

    public void setDate(Date date) {
        item.setDate(date);
    }

    public void setFlagged(boolean value) {
        item.setLastRecordMissed(value);
    }

    public Date getStartDate() {
        return item.getDate();
    }

    public void setUnitCost(double value) {
        if(item instanceof RepairRecord) {
            ((RepairRecord) item).setClaimAmount(value);
        }
    }

    public void setCode(int value) {
        item.setCarId(value);
    }

    public void setNext(Entry2 next) {
        this.next = next;
    }

    public void setInsuranceCompanyName(String value) {
        if(item instanceof Toll) {
            Toll toll = (Toll)item;
            if(toll.getEntryType() == EntryType.Insurance) {
                toll.setInsurancePolicyId(value);
            }
        }
    }

    public void setEndDate(Date value) {
        item.setEffectiveDate(value);
    }

    public void setSelected(boolean value) {
        if(item instanceof RefuelRecord) {
            ((RefuelRecord)item).paidByFuelCard = value;
        }
    }

    public EntryType getType() {
        return item.getEntryType();
    }

    public void setTotal(double value) {
        if(item instanceof RepairRecord) {
            ((RepairRecord) item).setOtherAmount(value);
        }
    }

    public void setInsuranceCompanyId(int value) {
        if(item instanceof Toll) {
            Toll toll = (Toll)item;
            if(toll.getEntryType() == EntryType.Insurance) {
                toll.setInsuranceCompanyId(value);
            }
        }
    }

    public long getTimestamp() {
        return item.getMileage();
    }

    public void setUnitPrice(double value) {
        if(item instanceof RefuelRecord) {
            ((RefuelRecord)item).fuelPrice = value;
        }
    }

    public void setInsuranceOption(int value) {
        if(item instanceof Toll) {
            Toll toll = (Toll)item;
            if(toll.getEntryType() == EntryType.Insurance) {
                toll.setInsuranceTypeId(value);
            }
        }
    }

    public double getValue() {
        return item.getAmount();
    }

    public void setDistance(double value) {
        if(item instanceof RefuelRecord) {
            ((RefuelRecord)item).fuelRemaining = value;
        }
    }

    public double getRate() {
        if(item instanceof RepairRecord) {
            return ((RepairRecord)item).getClaimAmount();
        }
        else {
            return 0;
        }
    }

    public void setRateValue(double value) {
        if(item instanceof RefuelRecord) {
            ((RefuelRecord)item).refuelVolume = value;
        }
    }

    public double getAverage() {
        if(item instanceof RepairRecord) {
            return ((RepairRecord)item).getOtherAmount();
        }
        else {
            return 0;
        }
    }

    public String getLabel() {
        return item.getMemo();
    }

    public boolean isReady() {
        return item.isLastRecordMissed();
    }

    public boolean isValid() {
        return item.hasMileage();
    }

    private Entry2 previous;

    public double getUnitPrice() {
        return item instanceof RefuelRecord ? ((RefuelRecord)item).fuelPrice : 0;
    }

    public double getDistance() {
        return item instanceof RefuelRecord ? ((RefuelRecord)item).fuelRemaining : 0;
    }

    public double getVolume() {
        return compareDoubles(getUnitPrice(), 0) > 0 ? getValue() / getUnitPrice() : 0;
    }

    public double getDelta() {
        return next == null || next.isReady() ? 0 : getDistance() + getVolume() - next.getDistance();
    }

    public long getDuration() {
        return next == null || next.isReady() ? 0 : Math.round(next.getTimestamp()) - getTimestamp();
    }

    public double getEffectiveUnitPrice() {
        double effectiveUnitPrice = getUnitPrice();
        if(previous != null && !isReady()) {
            double prevUnitPrice = previous.getUnitPrice();
            return prevUnitPrice;
        }

        return effectiveUnitPrice;
    }

    public double getCost() {
        return next == null || next.isReady() ? 0 : getDistance() * getEffectiveUnitPrice() + getValue() - next.getDistance() * getUnitPrice();
    }

    public double getEfficiency() {
        return item instanceof RefuelRecord && compareDoubles(getDelta(), 0) > 0 ? next == null ? 0 : getDuration() / getDelta() : 0;
    }

    public double getPercent() {
        return item instanceof RefuelRecord ? next == null ? 0 : getDuration() < 0.1 ? 0 : getDelta() / getDuration() * 100 : 0;
    }

    public double getCostPerUnit() {
        return item instanceof RefuelRecord ? getDuration() <= 0 ? 0 : next == null ? 0 : getCost() / getDuration() : 0;
    }

    public boolean isSelected() {
        if(item instanceof RefuelRecord) {
            return ((RefuelRecord)item).paidByFuelCard;
        }
        return false;
    }

    public int getCount() {
        if(item instanceof RefuelRecord) {
            return ((RefuelRecord)item).fuelType;
        }
        return 0;
    }

    public void refresh() throws DataException {
        item.markChanged();
        item.save();
    }

    public static final Creator<Entry2> CREATOR = new Creator<Entry2>() {
        @Override
        public Entry2 createFromParcel(Parcel in) {
            return new Entry2(in);
        }

        @Override
        public Entry2[] newArray(int size) {
            return new Entry2[size];
        }
    };

    protected Entry2(Parcel in) {
        item = (Syncable)in.readValue(Syncable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(item);
    }

    public void save() {
        item.markChanged();
        item.delete();
    }

    public void reset() {
        item.markChanged();
    }

    public int getCode() {
        return item.getCarId();
    }
}
