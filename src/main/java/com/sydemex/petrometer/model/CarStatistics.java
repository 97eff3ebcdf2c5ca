package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.sydemex.petrometer.App;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Statistics of one car for one date range.
 */
public class CarStatistics implements Parcelable {

	@SerializedName(value = "id") public String recordId;

	@SerializedName(value = "AZURE_CAR_ID") public String azureCarId;

	//The date range unique identifier for this car statistic
	@SerializedName(value = "DATE_RANGE_GUID") public String dateRangeGuid;

	//The date this record was last modified in the azure database
	@SerializedName(value = "MODIFIED_DATE") public Date modifiedDate;

	//Max mileage for this range
	@SerializedName(value = "MAX_MILEAGE") public double maxMileageRecord ;

	//Mpg for this range
	@SerializedName(value = "MPG") public double mpgRecord;

	//Fuel consumption for this range
	@SerializedName(value = "FUEL_CONSUMPTION") public double fuelConsumptionRecord;

	//Distance price for this range
	@SerializedName(value = "DISTANCE_PRICE") public double distancePriceRecord;

	//Monthly cost order amongst others in this range
	@SerializedName(value = "MONTHLY_COST_ORDER") public int monthlyCostOrder;

	//Fuel consumption order amongst others in this range
	@SerializedName(value = "FUEL_CONSUMPTION_ORDER") public int fuelConsumptionOrder;

	//Distance price order amongst others in this range
	@SerializedName(value = "DISTANCE_PRICE_ORDER") public int distancePriceOrder;

	//Mileage order amongst others in this range
	@SerializedName(value = "MILEAGE_ORDER") public int mileageOrder;

	//Maintenance price order amongst others in this range
	@SerializedName(value = "MAINTENANCE_PRICE_ORDER") public int maintenancePriceOrder;

	//Mileage per day order amongst others in this range
	@SerializedName(value = "MILEAGE_PER_DAY_ORDER") public int mileagePerDayOrder;

	//Number of cars compared
	public int carCount = 0;

	public double fuelConsumptionTotal = 0;

	public double mpgWeighted = 0;

	public double distancePriceWeighted = 0;

	public double maintainAmountWeighted = 0;

	public double fixAmountWeighted = 0;

	public double accidentAmountWeighted = 0;

	public double passAmountWeighted = 0;

	public double insuranceAmountWeighted = 0;

	public double washAmountWeighted = 0;

	public double ticketAmountWeighted = 0;

	public double parkingAmountWeighted = 0;

	public double taxAmountWeighted = 0;

	public double purchaseAmount = 0;

	public double fuelCardAmountWeighted = 0;

	public double annualInspectAmountWeighted = 0;

	public double otherAmountWeighted = 0;

	public double refuelAmountWeighted = 0;

	public double fuelUsedWeighted = 0;

	public double totalAmount = 0;

	public double monthlyCost = 0;

	public double mileagePerDay = 0;

	public double maintenancePrice = 0;

	public double maxMileage = 0;

	//Local ID of the car
	public int carId;

	/**
	 * Constructor for CarStatistics
	 */
	public CarStatistics() {
	}

	public CarStatistics(int carId){
		this.carId = carId;
	}

	/**
	 * Builds statistics from a local row. CarID must be present or unboxing throws. Only
	 * dateRangeGuid, carId, azureCarId and the Azure* aggregates are read, so the record values
	 * and all orders stay 0.
	 */
	public CarStatistics(ContentValues values) {

		this.dateRangeGuid = values.getAsString("DateRangeGUID");
		this.carId = values.getAsInteger("CarID");
		// Needs App's database to be ready, because the constructor queries it directly.
		this.azureCarId = App.getDatabase().getCarAzureIDFromLocalID(carId);

		// Each Azure* key is checked with get() first because unboxing a missing value would
		// throw. A missing aggregate becomes 0. These keys are the ones CarSummary.toContentValues
		// writes, so renaming one on either side silently yields 0.
		this.carCount = values.get("AzureCarCount") == null ? 0 : values.getAsInteger("AzureCarCount");
		this.fuelConsumptionTotal = values.get("AzureFuelConsumption") == null ? 0 : values.getAsDouble("AzureFuelConsumption");
		this.mpgWeighted = values.get("AzureMPG") == null ? 0 : values.getAsDouble("AzureMPG");
		this.distancePriceWeighted = values.get("AzureDistancePrice") == null ? 0 : values.getAsDouble("AzureDistancePrice");

		this.maintainAmountWeighted = values.get("AzureMaintainAmountWeighted") == null ? 0 : values.getAsDouble("AzureMaintainAmountWeighted");
		this.fixAmountWeighted = values.get("AzureFixAmountWeighted") == null ? 0 : values.getAsDouble("AzureFixAmountWeighted");
		this.accidentAmountWeighted = values.get("AzureAccidentAmountWeighted") == null ? 0 : values.getAsDouble("AzureAccidentAmountWeighted");
		this.passAmountWeighted = values.get("AzurePassAmountWeighted") == null ? 0 : values.getAsDouble("AzurePassAmountWeighted");
		this.insuranceAmountWeighted = values.get("AzureInsuranceAmountWeighted") == null ? 0 : values.getAsDouble("AzureInsuranceAmountWeighted");
		this.washAmountWeighted = values.get("AzureWashAmountWeighted") == null ? 0 : values.getAsDouble("AzureWashAmountWeighted");
		this.ticketAmountWeighted = values.get("AzureTicketAmountWeighted") == null ? 0 : values.getAsDouble("AzureTicketAmountWeighted");
		this.parkingAmountWeighted = values.get("AzureParkingAmountWeighted") == null ? 0 : values.getAsDouble("AzureParkingAmountWeighted");
		this.taxAmountWeighted = values.get("AzureTaxAmountWeighted") == null ? 0 : values.getAsDouble("AzureTaxAmountWeighted");
		this.purchaseAmount = values.get("AzurePurchaseAmount") == null ? 0 : values.getAsDouble("AzurePurchaseAmount");
		this.fuelCardAmountWeighted = values.get("AzureFuelCardAmountWeighted") == null ? 0 : values.getAsDouble("AzureFuelCardAmountWeighted");
		this.annualInspectAmountWeighted = values.get("AzureAnnualInspectAmountWeighted") == null ? 0 : values.getAsDouble("AzureAnnualInspectAmountWeighted");
		this.otherAmountWeighted = values.get("AzureOtherAmountWeighted") == null ? 0 : values.getAsDouble("AzureOtherAmountWeighted");
		this.refuelAmountWeighted = values.get("AzureRefuelAmountWeighted") == null ? 0 : values.getAsDouble("AzureRefuelAmountWeighted");
		this.fuelUsedWeighted = values.get("AzureFuelUsedWeighted") == null ? 0 : values.getAsDouble("AzureFuelUsedWeighted");
		this.totalAmount = values.get("AzureTotalAmount") == null ? 0 : values.getAsDouble("AzureTotalAmount");
		this.monthlyCost = values.get("AzureMonthlyCost") == null ? 0 : values.getAsDouble("AzureMonthlyCost");
		this.mileagePerDay = values.get("AzureMileagePerDay") == null ? 0 : values.getAsDouble("AzureMileagePerDay");
		this.maintenancePrice = values.get("AzureMaintenancePrice") == null ? 0 : values.getAsDouble("AzureMaintenancePrice");
		this.maxMileage = values.get("AzureMaxMileage") == null ? 0 : values.getAsDouble("AzureMaxMileage");
	}

	/**
	 * The mileage score for this range.
	 * @return The score, or 0 when there are no cars
	 */
	public int mileageScore() {
		return carCount == 0 ? 0 : scoreOf(mileageOrder);
	}

	// Converts an order into a score from 1 to 5 by its relative position; with fewer than 5 cars the order itself is returned
	public int scoreOf(int order){
		// The fraction 1 - (carCount - order) / carCount equals order / carCount. With 10 cars,
		// order 8 gives 0.8 and scores 1 (the 0.8 bound is inclusive). Order 3 gives 0.3 and
		// scores 4. Order 2 gives 0.2 and scores 5, as does order 0. With 1 to 4 cars the raw
		// order is returned, unbounded.
		return carCount == 0 ? 0 : (carCount < 5 ? order : ((1 - (double) (carCount - order) / carCount >= 0.8) ? 1 : ((1 - (double) (carCount - order) / carCount > 0.6) ? 2 :
		  (1 - (double) (carCount - order) / carCount > 0.4) ? 3 : (1 - (double) (carCount - order) / carCount > 0.2) ? 4 : 5 )));
	}

	/**
	 * The fuel consumption score for this range.
	 * @return The score, or 0 when there are no cars
	 */
	public int fuelConsumptionScore() {
		return carCount == 0 ? 0 : scoreOf(fuelConsumptionOrder);
	}

	/**
	 * The distance price score for this range.
	 * @return The score, or 0 when there are no cars
	 */
	public int distancePriceScore() {
		return carCount == 0 ? 0 : scoreOf(distancePriceOrder);
	}

	/**
	 * The monthly cost score for this range.
	 * @return The score, or 0 when there are no cars
	 */
	public int monthlyCostScore() {
		return carCount == 0 ? 0 :  scoreOf(monthlyCostOrder);
	}

	/**
	 * The mileage per day score for this range.
	 * @return The score, or 0 when there are no cars
	 */
	public int mileagePerDayScore() {
		return carCount == 0 ? 0 :  scoreOf(mileagePerDayOrder);
	}

	/**
	 * The maintenance price score for this range.
	 * @return The score, or 0 when there are no cars
	 */
	public int maintenancePriceScore() {
		return carCount == 0 ? 0 : scoreOf(maintenancePriceOrder);
	}
	
	/**
	 * Convert this car statistics record into a {@link ContentValues} object suitable for saving
	 * to the database
	 * @return The statistic record, or null when the local car is unknown
	 */
	public ContentValues toContentValues() {

		// Stays null unless a positive local car ID is known, so callers must handle null.
		ContentValues values = null;
		LocalDatabase db = App.getDatabase();

		// carId of 0 means it was never set, for example after Gson parsing. It is then resolved
		// from azureCarId, and the result is kept in carId.
		if (carId == 0 && azureCarId != null){
			carId = db.getCarLocalIdFromAzureId(azureCarId);
		}
		// A lookup that yields no positive ID skips the row entirely.
		if (carId > 0) {
			values = new ContentValues();

			values.put("DateRangeGUID", dateRangeGuid);
			values.put("CarID", carId);
			// Only the server record values and orders are stored here. carCount and the weighted
			// aggregates are not written by this method.
			values.put("Mileage", maxMileageRecord);
			values.put("FuelConsumption", fuelConsumptionRecord);
			values.put("MPG", mpgRecord);
			values.put("PricePerDistance", distancePriceRecord);
			values.put("FuelConsumptionOrder", fuelConsumptionOrder);
			values.put("DistancePriceOrder", distancePriceOrder);
			values.put("MileageOrder", mileageOrder);
			values.put("MaintenancePriceOrder", maintenancePriceOrder);
			values.put("MileagePerDayOrder", mileagePerDayOrder);
			values.put("MonthlyCostOrder", monthlyCostOrder);
		}

		return values;
	}

	/**
	 * Must read fields in exactly the order writeToParcel writes them. Any mismatch shifts every
	 * later value.
	 */
	protected CarStatistics(Parcel in) {
		recordId = in.readString();
		azureCarId = in.readString();
		dateRangeGuid = in.readString();
		long modifiedTime = in.readLong();
		// -1 stands for a null date. A genuine timestamp of -1 ms would also come back as null.
		modifiedDate = modifiedTime == -1 ? null : new Date(modifiedTime);
		maxMileageRecord = in.readDouble();
		mpgRecord = in.readDouble();
		fuelConsumptionRecord = in.readDouble();
		distancePriceRecord = in.readDouble();
		monthlyCostOrder = in.readInt();
		fuelConsumptionOrder = in.readInt();
		distancePriceOrder = in.readInt();
		mileageOrder = in.readInt();
		maintenancePriceOrder = in.readInt();
		mileagePerDayOrder = in.readInt();
		carCount = in.readInt();
		fuelConsumptionTotal = in.readDouble();
		mpgWeighted = in.readDouble();
		distancePriceWeighted = in.readDouble();
		maintainAmountWeighted = in.readDouble();
		fixAmountWeighted = in.readDouble();
		accidentAmountWeighted = in.readDouble();
		passAmountWeighted = in.readDouble();
		insuranceAmountWeighted = in.readDouble();
		washAmountWeighted = in.readDouble();
		ticketAmountWeighted = in.readDouble();
		parkingAmountWeighted = in.readDouble();
		taxAmountWeighted = in.readDouble();
		purchaseAmount = in.readDouble();
		fuelCardAmountWeighted = in.readDouble();
		annualInspectAmountWeighted = in.readDouble();
		otherAmountWeighted = in.readDouble();
		refuelAmountWeighted = in.readDouble();
		fuelUsedWeighted = in.readDouble();
		totalAmount = in.readDouble();
		monthlyCost = in.readDouble();
		mileagePerDay = in.readDouble();
		maintenancePrice = in.readDouble();
		maxMileage = in.readDouble();
		carId = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(recordId);
		dest.writeString(azureCarId);
		dest.writeString(dateRangeGuid);
		// -1 marks a null modifiedDate; the Parcel constructor maps it back to null.
		dest.writeLong(modifiedDate == null? -1 : modifiedDate.getTime());
		dest.writeDouble(maxMileageRecord);
		dest.writeDouble(mpgRecord);
		dest.writeDouble(fuelConsumptionRecord);
		dest.writeDouble(distancePriceRecord);
		dest.writeInt(monthlyCostOrder);
		dest.writeInt(fuelConsumptionOrder);
		dest.writeInt(distancePriceOrder);
		dest.writeInt(mileageOrder);
		dest.writeInt(maintenancePriceOrder);
		dest.writeInt(mileagePerDayOrder);
		dest.writeInt(carCount);
		dest.writeDouble(fuelConsumptionTotal);
		dest.writeDouble(mpgWeighted);
		dest.writeDouble(distancePriceWeighted);
		dest.writeDouble(maintainAmountWeighted);
		dest.writeDouble(fixAmountWeighted);
		dest.writeDouble(accidentAmountWeighted);
		dest.writeDouble(passAmountWeighted);
		dest.writeDouble(insuranceAmountWeighted);
		dest.writeDouble(washAmountWeighted);
		dest.writeDouble(ticketAmountWeighted);
		dest.writeDouble(parkingAmountWeighted);
		dest.writeDouble(taxAmountWeighted);
		dest.writeDouble(purchaseAmount);
		dest.writeDouble(fuelCardAmountWeighted);
		dest.writeDouble(annualInspectAmountWeighted);
		dest.writeDouble(otherAmountWeighted);
		dest.writeDouble(refuelAmountWeighted);
		dest.writeDouble(fuelUsedWeighted);
		dest.writeDouble(totalAmount);
		dest.writeDouble(monthlyCost);
		dest.writeDouble(mileagePerDay);
		dest.writeDouble(maintenancePrice);
		dest.writeDouble(maxMileage);
		dest.writeInt(carId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
	 */
	public static final Creator<CarStatistics> CREATOR = new Creator<CarStatistics>() {
		@Override
		public CarStatistics createFromParcel(Parcel in) {
			return new CarStatistics(in);
		}

		@Override
		public CarStatistics[] newArray(int size) {
			return new CarStatistics[size];
		}
	};
}
