/*
 * Models one car and carries it through three formats: JSON via the Gson @SerializedName keys, a
 * local database row via ContentValues with its own column names, and an Android Parcel for
 * passing between components. Identity is the guid. A new Car gets a random UUID, equals and
 * hashCode compare only that string, and the other constructors overwrite it with the stored
 * value. markChanged clears the uploaded flag and stamps updateTime, marking the car as needing
 * sync. Picture and model-request lookups go through App.getDatabase(), so they need an open
 * database.
 */
package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sydemex.petrometer.App;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Car implements Parcelable{
    /**
     * Server-side record id, separate both from guid and from localId, the local row id.
     */
    @com.google.gson.annotations.SerializedName(value="id")
    public String azureCarId;
    @com.google.gson.annotations.SerializedName(value="CAR_GUID")
    public String guid;
    @com.google.gson.annotations.SerializedName(value="CAR_NAME")
    public String name;
    @com.google.gson.annotations.SerializedName(value="BRAND_ID")
    public int brandId;
    @com.google.gson.annotations.SerializedName(value="SERIES_ID")
    public int seriesId;
    @com.google.gson.annotations.SerializedName(value="MODEL_ID")
    public int modelId;
    @com.google.gson.annotations.SerializedName(value="DATA_UNIT_TYPE")
    public int dataUnitType;
    @com.google.gson.annotations.SerializedName(value="MAINTAIN_CYCLE")
    public int maintainCycle;
    @com.google.gson.annotations.SerializedName(value="MAINTAIN_DISTANCE")
    public int maintainDistance;
    @com.google.gson.annotations.SerializedName(value="FIRST_MAINTAIN_DISTANCE")
    public int firstMaintainDistance;
    @com.google.gson.annotations.SerializedName(value="FUEL_TANK_SIZE")
    public int fuelTankSize;
    @com.google.gson.annotations.SerializedName(value="FUEL_TANK_SCALE_COUNT")
    public int fuelTankScaleCount;
    @com.google.gson.annotations.SerializedName(value="DELETED")
    public boolean deleted;
    @com.google.gson.annotations.SerializedName(value="MODIFIED_DATE")
    public java.util.Date updateTime;
    @com.google.gson.annotations.SerializedName(value="MANUFACTURE_DATE")
    public java.util.Date manufactureDate;
    @com.google.gson.annotations.SerializedName(value="insurance_expire_date")
    public java.util.Date insuranceExpireDate;
    @com.google.gson.annotations.SerializedName(value="annual_inspect_date")
    public java.util.Date annualInspectDate;
    public boolean uploaded;
    public double fuelConsumption;
    public double mpg;
    public double pricePerDistance;
    public double monthlyExpense;
    public double mileage;
    /**
     * Filled from the row's "id" column. toContentValues does not write it back, and picture
     * attachment lookups are keyed by it.
     */
    public int localId;
    /**
     * maintainTimes through lastInspectDate travel in the parcel, but this class neither writes
     * them to nor reads them from the local row.
     */
    @com.google.gson.annotations.SerializedName(value="MAINTAIN_TIMES")
    public int maintainTimes;
    @com.google.gson.annotations.SerializedName(value="LATEST_MILEAGE")
    public int latestMileage;
    @com.google.gson.annotations.SerializedName(value="LAST_MAINTAIN_MILEAGE")
    public int lastMaintainMileage;
    @com.google.gson.annotations.SerializedName(value="LAST_MAINTAIN_DATE")
    public java.util.Date lastMaintainDate;
    @com.google.gson.annotations.SerializedName(value="last_insurance_date")
    public java.util.Date lastInsuranceDate;
    @com.google.gson.annotations.SerializedName(value="last_inspect_date")
    public java.util.Date lastInspectDate;
    @com.google.gson.annotations.SerializedName(value="hphm")
    public String plateNumber;
    @com.google.gson.annotations.SerializedName(value="hpzl")
    public String plateType;
    @com.google.gson.annotations.SerializedName(value="engineno")
    public String engineNo;
    @com.google.gson.annotations.SerializedName(value="classno")
    public String classNo;
    @com.google.gson.annotations.SerializedName(value="registno")
    public String registNo;
    @com.google.gson.annotations.SerializedName(value="provincename")
    public String provinceName;
    @com.google.gson.annotations.SerializedName(value="cityname")
    public String cityName;
    @com.google.gson.annotations.SerializedName(value="ticketlastsynctime")
    public java.util.Date ticketLastSyncTime;
    @com.google.gson.annotations.SerializedName(value="last_ticket_sync_error")
    public int lastTicketSyncError;

    /**
     * Gives each new car a fresh random UUID as its guid, the value that equals and hashCode rely
     * on.
     */
    public Car()
    {
        guid = UUID.randomUUID().toString();
    }

    /**
     * Converts the stored int through UnitSystem.fromValue. setDataUnit stores the enum's value,
     * so the two round-trip.
     */
    public UnitSystem getDataUnit() {
        return UnitSystem.fromValue(dataUnitType);
    }

    public void setDataUnit(UnitSystem unit)
    {
        dataUnitType = unit.getValue();
    }
    /**
     * Rebuilds a car from a database row. Integer, double and UpdateTime columns are unboxed
     * directly, so each must be present and non-null. Only ManufactureDate, InsuranceExpireDate,
     * AnnualInspectDate and TicketLastSyncTime may be null, and the matching fields then stay
     * null.
     */
    public Car(ContentValues values)
    {
        localId = values.getAsInteger("id");
        azureCarId = values.getAsString("AzureCarID");
        guid = values.getAsString("CarGUID");
        name = values.getAsString("CarName");
        brandId = values.getAsInteger("BrandID");
        seriesId = values.getAsInteger("SeriesID");
        modelId = values.getAsInteger("ModelID");
        dataUnitType = values.getAsInteger("DataUnitType");
        maintainCycle = values.getAsInteger("MaintainMonthDiff");
        maintainDistance = values.getAsInteger("MaintainMileageDiff");
        firstMaintainDistance = values.getAsInteger("FirstMaintainMileage");
        fuelTankSize = values.getAsInteger("FuelTankSize");
        fuelTankScaleCount = values.getAsInteger("FuelTankScaleCount");
        // Flags are stored as integers, and any non-zero value reads as true.
        deleted = values.getAsInteger("deleted") != 0 ? true : false;
        updateTime = new Date(values.getAsLong("UpdateTime").longValue());
        uploaded = values.getAsInteger("Uploaded") == 0 ? false : true;
        fuelConsumption = values.getAsDouble("FuelConsumption");
        mpg = values.getAsDouble("MPG");
        pricePerDistance = values.getAsDouble("PricePerDistance");
        monthlyExpense = values.getAsDouble("MonthlyExpense");
        mileage = values.getAsDouble("Mileage");
        plateNumber = values.getAsString("HPHM");
        plateType = values.getAsString("HPZL");
        engineNo = values.getAsString("EngineNO");
        classNo = values.getAsString("ClassNO");
        registNo = values.getAsString("RegistNO");
        provinceName = values.getAsString("ProvinceName");
        cityName = values.getAsString("CityName");
        lastTicketSyncError = values.getAsInteger("LastTicketSyncError");
        manufactureDate = values.getAsLong("ManufactureDate") == null ? null : new Date(values.getAsLong("ManufactureDate").longValue());
        insuranceExpireDate = values.getAsLong("InsuranceExpireDate") == null ? null : new Date(values.getAsLong("InsuranceExpireDate").longValue());
        annualInspectDate = values.getAsLong("AnnualInspectDate") == null ? null : new Date(values.getAsLong("AnnualInspectDate").longValue());
        ticketLastSyncTime = values.getAsLong("TicketLastSyncTime") == null ? null : new Date(values.getAsLong("TicketLastSyncTime").longValue());
    }

    /**
     * localId is not written, so the row id stays under the database's control. updateTime must be
     * non-null because it is dereferenced here.
     */
    public ContentValues toContentValues()
    {
        ContentValues result = new ContentValues();
        result.put("CarGUID",this.guid);
        result.put("AzureCarID",this.azureCarId);
        result.put("CarName",this.name);
        result.put("BrandID",this.brandId);
        result.put("SeriesID",this.seriesId);
        result.put("ModelID",this.modelId);
        result.put("DataUnitType",this.dataUnitType);
        result.put("MaintainMonthDiff",this.maintainCycle);
        result.put("MaintainMileageDiff",this.maintainDistance);
        result.put("FirstMaintainMileage",this.firstMaintainDistance);
        result.put("FuelTankSize",this.fuelTankSize);
        result.put("FuelTankScaleCount",this.fuelTankScaleCount);
        // Null optional dates are left out rather than stored. An update with these values
        // therefore leaves those columns as they were instead of clearing them.
        if (manufactureDate != null)
            result.put("ManufactureDate", manufactureDate.getTime());
        if (insuranceExpireDate != null)
            result.put("InsuranceExpireDate", insuranceExpireDate.getTime());
        if (annualInspectDate != null)
            result.put("AnnualInspectDate", annualInspectDate.getTime());
        result.put("deleted",this.deleted);
        result.put("UpdateTime",this.updateTime.getTime());
        result.put("Uploaded",this.uploaded);
        result.put("FuelConsumption",this.fuelConsumption);
        result.put("MPG",this.mpg);
        result.put("PricePerDistance",this.pricePerDistance);
        result.put("MonthlyExpense",this.monthlyExpense);
        result.put("Mileage",this.mileage);
        result.put("HPHM",this.plateNumber);
        result.put("HPZL",this.plateType);
        result.put("EngineNO",this.engineNo);
        result.put("ClassNO",this.classNo);
        result.put("RegistNO",this.registNo);
        result.put("ProvinceName",this.provinceName);
        result.put("CityName",this.cityName);
        if (ticketLastSyncTime != null) {
            result.put("TicketLastSyncTime", ticketLastSyncTime.getTime());
        }
        result.put("LastTicketSyncError",this.lastTicketSyncError);
        return  result;
    }

    /**
     * Returns the bitmap of the first picture attachment linked to this car's localId, or null
     * when there is none. Each call queries the database again.
     */
    public Bitmap getImage()
    {
        List<PicAttachment> attachments = App.getDatabase().loadPictureAttachments(localId,EntryType.Car);
        if (attachments.size() > 0)
            return attachments.get(0).getBitmap();
        return  null;
    }

    /**
     * Same lookup as getImage, but returns the first attachment's file path.
     */
    public String getImageName()
    {
        List<PicAttachment> attachments = App.getDatabase().loadPictureAttachments(localId,EntryType.Car);
        if (attachments.size() > 0)
            return  attachments.get(0).getFilePath();
        return null;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Delegates to the open database, keyed by guid rather than by localId.
     */
    public CarModelRequest getModelRequest() {
        return App.getDatabase().getModelRequest(guid);
    }

    /**
     * Only guid decides equality. TextUtils.equals treats two null guids as equal, which matches
     * hashCode returning 0 for a null guid.
     */
    @Override public boolean equals(Object obj)
    {
        return obj instanceof Car && TextUtils.equals(((Car)obj).guid, guid);
    }

    @Override public int hashCode()
    {
        return guid != null ? guid.hashCode() : 0;
    }

    /**
     * Call after any local edit: the car then counts as not uploaded and its timestamp moves to
     * now.
     */
    public void markChanged()
    {
        this.uploaded = false;
        updateTime = new Date();
    }

    /**
     * The write order must match Car(Parcel) field by field; note that firstMaintainDistance comes
     * before maintainDistance in both. Null dates are written as -1 and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(azureCarId);
        dest.writeString(guid);
        dest.writeString(name);
        dest.writeInt(brandId);
        dest.writeInt(seriesId);
        dest.writeInt(modelId);
        dest.writeInt(dataUnitType);
        dest.writeInt(maintainCycle);
        dest.writeInt(firstMaintainDistance);
        dest.writeInt(maintainDistance);
        dest.writeInt(maintainTimes);
        dest.writeInt(latestMileage);
        dest.writeInt(lastMaintainMileage);
        dest.writeLong(lastMaintainDate != null ? lastMaintainDate.getTime() : -1);
        dest.writeInt(fuelTankSize);
        dest.writeInt(fuelTankScaleCount);
        dest.writeLong(updateTime != null ? updateTime.getTime() : -1);
        dest.writeLong(manufactureDate != null ? manufactureDate.getTime() : -1);
        // Booleans travel as one byte, 1 or 0.
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeLong(insuranceExpireDate != null ? insuranceExpireDate.getTime() : -1);
        dest.writeLong(annualInspectDate != null ? annualInspectDate.getTime() : -1);
        dest.writeLong(lastInsuranceDate != null ? lastInsuranceDate.getTime() : -1);
        dest.writeLong(lastInspectDate != null ? lastInspectDate.getTime() : -1);

        dest.writeString(plateNumber);
        dest.writeString(plateType);
        dest.writeString(engineNo);
        dest.writeString(classNo);
        dest.writeString(registNo);
        dest.writeString(provinceName);
        dest.writeString(cityName);
        dest.writeLong(ticketLastSyncTime != null ? ticketLastSyncTime.getTime() : -1);
        dest.writeInt(lastTicketSyncError);
        dest.writeByte((byte) (uploaded ? 1 : 0));
        dest.writeInt(localId);
        dest.writeDouble(fuelConsumption);
        dest.writeDouble(mpg);
        dest.writeDouble(pricePerDistance);
        dest.writeDouble(monthlyExpense);
        dest.writeDouble(mileage);
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them, so adding a field means
     * inserting it at the same position in both methods.
     */
    protected Car(Parcel in) {
        azureCarId = in.readString();
        guid = in.readString();
        name = in.readString();
        brandId = in.readInt();
        seriesId = in.readInt();
        modelId = in.readInt();
        dataUnitType = in.readInt();
        maintainCycle = in.readInt();
        firstMaintainDistance = in.readInt();
        maintainDistance = in.readInt();
        maintainTimes = in.readInt();
        latestMileage = in.readInt();
        lastMaintainMileage = in.readInt();
        long tmpLastMaintainDate = in.readLong();
        lastMaintainDate = tmpLastMaintainDate != -1 ? new Date(tmpLastMaintainDate) : null;
        fuelTankSize = in.readInt();
        fuelTankScaleCount = in.readInt();
        long tmpUpdateTime = in.readLong();
        updateTime = tmpUpdateTime != -1 ? new Date(tmpUpdateTime) : null;
        long tmpManufactureDate = in.readLong();
        manufactureDate = tmpManufactureDate != -1 ? new Date(tmpManufactureDate) : null;
        deleted = in.readByte() != 0;
        long tmpInsuranceExpireDate = in.readLong();
        insuranceExpireDate = tmpInsuranceExpireDate != -1 ? new Date(tmpInsuranceExpireDate) : null;
        long tmpAnnualInspectDate = in.readLong();
        annualInspectDate = tmpAnnualInspectDate != -1 ? new Date(tmpAnnualInspectDate) : null;
        long tmpLastInsuranceDate = in.readLong();
        lastInsuranceDate = tmpLastInsuranceDate != -1 ? new Date(tmpLastInsuranceDate) : null;
        long tmpLastInspectDate = in.readLong();
        lastInspectDate = tmpLastInspectDate != -1 ? new Date(tmpLastInspectDate) : null;

        plateNumber = in.readString();
        plateType = in.readString();
        engineNo = in.readString();
        classNo = in.readString();
        registNo = in.readString();
        provinceName = in.readString();
        cityName = in.readString();
        long tmpTicketLastSyncTime = in.readLong();
        ticketLastSyncTime = tmpTicketLastSyncTime != -1 ? new Date(tmpTicketLastSyncTime) : null;
        lastTicketSyncError = in.readInt();
        uploaded = in.readByte() != 0;
        localId = in.readInt();
        fuelConsumption = in.readDouble();
        mpg = in.readDouble();
        pricePerDistance = in.readDouble();
        monthlyExpense = in.readDouble();
        mileage = in.readDouble();
    }

    /**
     * Required by Parcelable so the platform can rebuild Car objects and arrays from a parcel.
     */
    public static final Creator<Car> CREATOR = new Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel in) {
            return new Car(in);
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };
}
