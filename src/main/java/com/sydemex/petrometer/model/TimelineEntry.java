package com.sydemex.petrometer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sydemex.petrometer.service.AzureSyncService.CompletionCallback;

import java.util.Date;

import static com.sydemex.petrometer.service.ServiceUtil.compareDoubles;

/**
 * Wraps one Syncable record for the timeline. next is the following record, the one with the
 * higher mileage, and previous is the earlier one. The per-refuel figures below are derived from
 * these neighbours.
 */
public class TimelineEntry implements Parcelable {

    private Syncable item;

    public TimelineEntry() { }

    public TimelineEntry(Object item) {
        // Throws ClassCastException if the item is not a Syncable.
        this.item = (Syncable)item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAzureId() {
        return item.getId();
    }

    /**
     * The insurance getters return -1 or "" unless the item is an insurance Toll.
     */
    public int getInsuranceCompanyId() {
        if(item instanceof Toll) {
            Toll toll = (Toll)item;
            if(toll.getEntryType() == EntryType.Insurance) {
                return toll.getInsuranceCompanyId();
            }
        }
        return -1;
    }

    public String getInsurancePolicyId() {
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

    public String getGuid() {
        if(item instanceof RefuelRecord) {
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

    public Date getEffectiveDate() {
        return item.getEffectiveDate();
    }
    private TimelineEntry next;

    public Syncable getItem() {
        return item;
    }

    public void setPrice(double value) {
        item.setAmount(value);
    }
    /**
     * The type-specific setters do nothing for other item types.
     */
    public void setFuelType(int value) {
        if(item instanceof RefuelRecord) {
            ((RefuelRecord)item).fuelType = value;
        }
    }

    public void setMileage(long value) {
        item.setMileage(value);
    }

    public void setPrevious(TimelineEntry previous) {
        this.previous = previous;
    }

    public void upload(CompletionCallback callback) {
        item.upload(callback);
    }

    public void setMemo(String value) {
        item.setMemo(value);
    }

    public void setDate(Date date) {
        item.setDate(date);
    }

    public void setLastRecordMissed(boolean value) {
        item.setLastRecordMissed(value);
    }

    public Date getDate() {
        return item.getDate();
    }

    public void setClaimAmount(double value) {
        if(item instanceof RepairRecord) {
            ((RepairRecord) item).setClaimAmount(value);
        }
    }

    public void setCarId(int value) {
        item.setCarId(value);
    }

    public void setNext(TimelineEntry next) {
        this.next = next;
    }

    public void setInsurancePolicyId(String value) {
        if(item instanceof Toll) {
            Toll toll = (Toll)item;
            if(toll.getEntryType() == EntryType.Insurance) {
                toll.setInsurancePolicyId(value);
            }
        }
    }

    public void setEffectiveDate(Date value) {
        item.setEffectiveDate(value);
    }

    public void setPaidByFuelCard(boolean value) {
        if(item instanceof RefuelRecord) {
            ((RefuelRecord)item).paidByFuelCard = value;
        }
    }

    public EntryType getType() {
        return item.getEntryType();
    }

    public void setOtherAmount(double value) {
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

    public long getMileage() {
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

    public void setFuelRemaining(double value) {
        if(item instanceof RefuelRecord) {
            ((RefuelRecord)item).fuelRemaining = value;
        }
    }

    /**
     * Returns 0 for anything but a RepairRecord.
     */
    public double getClaimAmount() {
        if(item instanceof RepairRecord) {
            return ((RepairRecord)item).getClaimAmount();
        }
        else {
            return 0;
        }
    }

    public void setRefuelVolume(double value) {
        if(item instanceof RefuelRecord) {
            ((RefuelRecord)item).refuelVolume = value;
        }
    }

    public double getOtherAmount() {
        if(item instanceof RepairRecord) {
            return ((RepairRecord)item).getOtherAmount();
        }
        else {
            return 0;
        }
    }

    public String getMemo() {
        return item.getMemo();
    }

    public boolean isLastRecordMissed() {
        return item.isLastRecordMissed();
    }

    public boolean hasMileage() {
        return item.hasMileage();
    }

    private TimelineEntry previous;

    public double getUnitPrice() {
        return item instanceof RefuelRecord ? ((RefuelRecord)item).fuelPrice : 0;
    }

    public double getFuelRemaining() {
        return item instanceof RefuelRecord ? ((RefuelRecord)item).fuelRemaining : 0;
    }

    /**
     * Computes the amount paid divided by the unit price, for example 300 / 7.5 = 40. Returns 0
     * when the unit price is not positive.
     */
    public double getVolume() {
        return compareDoubles(getUnitPrice(), 0) > 0 ? getValue() / getUnitPrice() : 0;
    }

    public double getFuelUsed() {
        // Computes the fuel left before refuelling plus the volume added, minus the fuel left at
        // the next record, for example 5 + 40 - 10 = 35. Returns 0 at the last record or when the
        // next record is flagged as following a missed one.
        return next == null || next.isLastRecordMissed() ? 0 : getFuelRemaining() + getVolume() - next.getFuelRemaining();
    }

    public long getMileageDriven() {
        // Computes the next mileage minus this one, for example 12500 - 12000 = 500.
        return next == null || next.isLastRecordMissed() ? 0 : Math.round(next.getMileage()) - getMileage();
    }

    /**
     * While the chain is unbroken, fuel left in the tank is priced at the previous refuel's unit
     * price.
     */
    public double getEffectiveUnitPrice() {
        double effectiveUnitPrice = getUnitPrice();
        if(previous != null && !isLastRecordMissed()) {
            return previous.getUnitPrice();
        }

        return effectiveUnitPrice;
    }

    public double getCost() {
        // Computes the remaining fuel at the effective price, plus the amount paid, minus the next
        // remaining fuel at this price. For example, 5 * 7.0 + 300 - 10 * 7.5 = 260.
        return next == null || next.isLastRecordMissed() ? 0 : getFuelRemaining() * getEffectiveUnitPrice() + getValue() - next.getFuelRemaining() * getUnitPrice();
    }

    public double getEfficiency() {
        // Gives distance per unit of fuel, for example 500 / 35 ≈ 14.3. Returns 0 unless this is a
        // refuel with positive fuel used.
        return item instanceof RefuelRecord && compareDoubles(getFuelUsed(), 0) > 0 ? next == null ? 0 : getMileageDriven() / getFuelUsed() : 0;
    }

    public double getConsumption() {
        // Gives fuel per 100 distance units, for example 35 / 500 * 100 = 7.0. Returns 0 when no
        // distance was driven.
        return item instanceof RefuelRecord ? next == null ? 0 : getMileageDriven() < 0.1 ? 0 : getFuelUsed() / getMileageDriven() * 100 : 0;
    }

    public double getCostPerUnit() {
        // Gives cost per distance unit, for example 260 / 500 = 0.52.
        return item instanceof RefuelRecord ? getMileageDriven() <= 0 ? 0 : next == null ? 0 : getCost() / getMileageDriven() : 0;
    }

    public boolean isPaidByFuelCard() {
        if(item instanceof RefuelRecord) {
            return ((RefuelRecord)item).paidByFuelCard;
        }
        return false;
    }

    public int getFuelType() {
        if(item instanceof RefuelRecord) {
            return ((RefuelRecord)item).fuelType;
        }
        return 0;
    }

    /**
     * Marks the item changed first, then saves it. delete() follows the same order.
     */
    public void save() throws DataException {
        item.markChanged();
        item.save();
    }

    public static final Creator<TimelineEntry> CREATOR = new Creator<TimelineEntry>() {
        @Override
        public TimelineEntry createFromParcel(Parcel in) {
            return new TimelineEntry(in);
        }

        @Override
        public TimelineEntry[] newArray(int size) {
            return new TimelineEntry[size];
        }
    };

    protected TimelineEntry(Parcel in) {
        // writeValue and readValue carry the item's concrete class, so each record type comes back
        // as itself. The next and previous links are not parcelled.
        item = (Syncable)in.readValue(Syncable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(item);
    }

    public void delete() {
        item.markChanged();
        item.delete();
    }

    public void markChanged() {
        item.markChanged();
    }

    public int getCarId() {
        return item.getCarId();
    }
}
