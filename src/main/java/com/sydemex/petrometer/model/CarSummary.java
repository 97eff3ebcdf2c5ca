/*
 * Holds one summary record from the server, filled by Gson through the JSON keys in the
 * annotations, and turns it into database columns through toContentValues. The keys written there
 * are the same ones the CarStatistics ContentValues constructor reads, so a car's statistics row
 * can carry these group averages. Fields named with a "base" prefix are written under keys without
 * it, such as baseMpg going to AzureMPG. recordId, azureCarId, modifiedDate and modelGroupId are
 * read from JSON but are not part of the output.
 */
package com.sydemex.petrometer.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Summary statistics of a car model group as received from the server.
 */
public class CarSummary {

	@SerializedName(value = "id") public String recordId;

	@SerializedName(value = "AZURE_CAR_ID") public String azureCarId;

	/**
	 * Uses a lowercase JSON key, unlike the other fields, and is written as AzureMileagePerDay.
	 */
	@SerializedName(value = "mileage_per_day") public double mileagePerDay;

	@SerializedName(value = "maintenance_price") public double maintenancePrice;

	//The date this record was last modified on the server
	@SerializedName(value = "MODIFIED_DATE") public Date modifiedDate;

	/**
	 * Reads nothing from values, so every field keeps its Java default of null or 0.
	 */
	public CarSummary(ContentValues values) {

	}

	// Summary records for a model group
	@SerializedName(value = "MODEL_GROUP_ID") public int modelGroupId;

	/**
	 * Its JSON key has no _WEIGHTED suffix, unlike the other amount fields; it is written as
	 * AzurePurchaseAmount.
	 */
	@SerializedName(value = "AVG_TYPE10_AMOUNT") public double purchaseAmount;

	@SerializedName(value = "AVG_TYPE1_AMOUNT_WEIGHTED") public double maintainAmountWeighted;

	@SerializedName(value = "AVG_TYPE2_AMOUNT_WEIGHTED") public double fixAmountWeighted;

	@SerializedName(value = "AVG_TYPE3_AMOUNT_WEIGHTED") public double accidentAmountWeighted;

	@SerializedName(value = "AVG_TYPE4_AMOUNT_WEIGHTED") public double passAmountWeighted;

	@SerializedName(value = "AVG_TYPE5_AMOUNT_WEIGHTED") public double insuranceAmountWeighted;

	@SerializedName(value = "AVG_TYPE6_AMOUNT_WEIGHTED") public double washAmountWeighted;

	@SerializedName(value = "AVG_TYPE7_AMOUNT_WEIGHTED") public double ticketAmountWeighted;

	@SerializedName(value = "AVG_TYPE8_AMOUNT_WEIGHTED") public double parkingAmountWeighted;

	@SerializedName(value = "AVG_TYPE9_AMOUNT_WEIGHTED") public double taxAmountWeighted;

	@SerializedName(value = "AVG_TYPE11_AMOUNT_WEIGHTED") public double fuelCardAmountWeighted;

	@SerializedName(value = "AVG_TYPE12_AMOUNT_WEIGHTED") public double annualInspectAmountWeighted;

	@SerializedName(value = "AVG_TYPE99_AMOUNT_WEIGHTED") public double otherAmountWeighted;

	@SerializedName(value = "AVG_TYPE0_AMOUNT_WEIGHTED") public double refuelAmountWeighted;

	@SerializedName(value = "AVG_TOTAL_AMOUNT") public double totalAmount;

	@SerializedName(value = "MONTHLY_COST") public double baseMonthlyCost;

	@SerializedName(value = "FUEL_CONSUMPTION") public double baseFuelConsumption;

	@SerializedName(value = "FUEL_USED_WEIGHTED") public double fuelUsedWeighted;

	/**
	 * Written as AzureCarCount, which CarStatistics reads into carCount; a count of 0 there makes
	 * every score method return 0.
	 */
	@SerializedName(value = "CAR_COUNT") public int baseCarCount;

	@SerializedName(value = "MPG") public double baseMpg;

	@SerializedName(value = "DISTANCE_PRICE") public double baseDistancePrice;

	@SerializedName(value = "MAX_MILEAGE") public double baseMaxMileage;

	/**
	 * Convert this summary record into a {@link ContentValues} object suitable for saving
	 * to the database
	 * @return The entry
	 */
	public ContentValues toContentValues() {
		// Every value put here is a primitive, so no key is ever null; the CarStatistics fallback
		// to 0 only covers keys missing from the row.
		ContentValues values = new ContentValues();

		// The four base figures come first, followed by the weighted amounts in the same order
		// CarStatistics reads them.
		values.put("AzureCarCount", baseCarCount);
		values.put("AzureFuelConsumption", baseFuelConsumption);
		values.put("AzureMPG", baseMpg);
		values.put("AzureDistancePrice", baseDistancePrice);

		values.put("AzureMaintainAmountWeighted", maintainAmountWeighted);
		values.put("AzureFixAmountWeighted", fixAmountWeighted);
		values.put("AzureAccidentAmountWeighted", accidentAmountWeighted);
		values.put("AzurePassAmountWeighted", passAmountWeighted);
		values.put("AzureInsuranceAmountWeighted", insuranceAmountWeighted);
		values.put("AzureWashAmountWeighted", washAmountWeighted);
		values.put("AzureTicketAmountWeighted", ticketAmountWeighted);
		values.put("AzureParkingAmountWeighted", parkingAmountWeighted);
		values.put("AzureTaxAmountWeighted", taxAmountWeighted);
		values.put("AzurePurchaseAmount", purchaseAmount);
		values.put("AzureFuelCardAmountWeighted", fuelCardAmountWeighted);
		values.put("AzureAnnualInspectAmountWeighted", annualInspectAmountWeighted);
		values.put("AzureOtherAmountWeighted", otherAmountWeighted);
		values.put("AzureRefuelAmountWeighted", refuelAmountWeighted);
		values.put("AzureFuelUsedWeighted", fuelUsedWeighted);
		values.put("AzureTotalAmount", totalAmount);
		values.put("AzureMonthlyCost", baseMonthlyCost);
		values.put("AzureMileagePerDay", mileagePerDay);
		values.put("AzureMaintenancePrice", maintenancePrice);
		values.put("AzureMaxMileage", baseMaxMileage);

		return values;
	}

}
