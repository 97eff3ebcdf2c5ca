/*
 * Exercises the local store from both ends. Each test starts from a newly opened database holding
 * one car, writes records through LocalDatabase, then reads them back or asks for figures derived
 * from them. Covered are refuel, repair and toll rows, the record count and highest mileage across
 * record types, values received from the cloud (a model request, a model group summary, an
 * insurer), and a fuel card's computed balance.
 */
package com.sydemex.petrometer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sydemex.petrometer.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.Locale;

// LocalDatabase on a fresh SQLite file, opened the way the app opens it (App from the manifest).
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    private LocalDatabase db;
    private Car car;

    @Before
    public void openFreshDatabase() {
        // Opened before each test and closed in close(), so every openDatabase has its
        // closeDatabase.
        App.openDatabase(null);
        db = App.getDatabase();
        car = new Car();
        car.name = "我的车";
        car.fuelTankSize = 50;
        car.markChanged();
        // The tests read car.localId and car.guid after this insert, so the insert must leave both
        // set.
        db.insertCar(car);
    }

    @After
    public void close() {
        App.closeDatabase();
    }

    @Test
    public void storesAndReloadsCarRefuelRepairAndToll() {
        assertEquals("我的车", db.loadCarByGUID(car.guid).name);
        assertEquals(50, db.loadCarsFromDatabase().get(0).fuelTankSize);

        RefuelRecord refuel = new RefuelRecord();
        // Records link to the car by its local id, and every load below filters by that id.
        refuel.carId = car.localId;
        refuel.refuelDate = new Date(1000000);
        refuel.mileage = 1200;
        refuel.refuelAmount = 300;
        refuel.fuelPrice = 7.5;
        refuel.markChanged();
        assertTrue(db.insertRefuelItem(refuel));

        // Repair and toll records take their EntryType in the constructor; for Maintain it must
        // come back unchanged after the reload.
        RepairRecord repair = new RepairRecord(EntryType.Maintain);
        repair.carId = car.localId;
        repair.repairDate = new Date(2000000);
        repair.mileage = 1500;
        repair.repairAmount = 450;
        repair.memo = "换机油";
        repair.markChanged();
        assertTrue(db.saveRepairItem(repair));

        Toll toll = new Toll(EntryType.Toll);
        toll.carId = car.localId;
        toll.tollDate = new Date(3000000);
        toll.tollAmount = 25;
        toll.markChanged();
        assertTrue(db.saveTollItem(toll));

        List<RefuelRecord> refuels = db.getRefuelItemsFromLocalDB(car.localId);
        assertEquals(1, refuels.size());
        // The test never sets refuelGuid, so the value given by the object or the insert must
        // survive the round trip.
        assertEquals(refuel.refuelGuid, refuels.get(0).refuelGuid);
        assertEquals(300, refuels.get(0).refuelAmount, 0.001);
        assertEquals(1200, refuels.get(0).mileage, 0.001);

        List<RepairRecord> repairs = db.loadRepairItems(car.localId);
        assertEquals(1, repairs.size());
        assertEquals("换机油", repairs.get(0).memo);
        assertEquals(EntryType.Maintain, repairs.get(0).getEntryType());

        List<Toll> tolls = db.loadTollItems(car.localId);
        assertEquals(1, tolls.size());
        assertEquals(25, tolls.get(0).tollAmount, 0.001);
        assertEquals(new Date(3000000), tolls.get(0).tollDate);

        // Highest mileage over the car's records: refuel 1200, repair 1500, toll sets none, so
        // 1500.
        assertEquals(1500, db.getMaxMileage(car));
        // One refuel, one repair and one toll give 3.
        assertEquals(3, db.getTotalRecordCount(car));
        assertEquals(4, db.getFuelTypes().size()); // shipped rows for the locale's country
    }

    @Test
    public void keepsWhatTheCloudSendsForAModelRequestAModelGroupAndAnInsurer() {
        CarModelRequest request = new CarModelRequest(car.guid);
        request.brandId = 12;
        request.seriesId = 34;
        request.modelId = 56;
        request.delivered = true;
        request.modifiedDate = new Date();
        db.insertModelRequest(request);
        // Read back through the car object rather than through db.
        CarModelRequest reloaded = car.getModelRequest();
        assertEquals(12, reloaded.brandId);
        assertEquals(34, reloaded.seriesId);
        assertEquals(56, reloaded.modelId);
        assertTrue(reloaded.delivered);

        car.azureCarId = "azure-car-1";
        // Called again after azureCarId is set, so that getCarSummary, asked by local id, can find
        // the group row whose AZURE_CAR_ID is azure-car-1.
        db.insertCar(car);
        db.insertModelGroup(new Gson().fromJson("{\"AZURE_CAR_ID\": \"azure-car-1\", "
                + "\"AVG_TYPE5_AMOUNT_WEIGHTED\": 5.5, \"AVG_TYPE8_AMOUNT_WEIGHTED\": 8.5}", CarSummary.class));
        CarStatistics summary = db.getCarSummary(car.localId);
        assertEquals(5.5, summary.insuranceAmountWeighted, 0.001); // EntryType 5
        assertEquals(8.5, summary.parkingAmountWeighted, 0.001); // EntryType 8

        InsuranceCompany insurer = new InsuranceCompany();
        insurer.azureInsuranceCompanyId = "azure-insurer-7";
        insurer.insuranceCompanyId = 7;
        insurer.insuranceCompanyName = "平安";
        // Region is the default locale's country, so the insurer belongs to the list
        // getInsuranceCompanies returns.
        insurer.regionCode = Locale.getDefault().getCountry();
        insurer.modifiedDate = new Date();
        db.insertInsuranceCompany(insurer);
        // Index 1, not 0: the inserted insurer is expected second, after a row already in the
        // list.
        assertEquals("azure-insurer-7", db.getInsuranceCompanies().get(1).azureInsuranceCompanyId);
    }

    @Test
    public void fuelCardBalanceIsTopUpsLessRefuelsPaidWithIt() {
        FuelCard card = new FuelCard();
        card.cardName = "中石化";
        card.modifiedDate = new Date();
        assertTrue(db.saveFuelCard(card));

        Toll topUp = new Toll(EntryType.FuelCard);
        topUp.carId = car.localId;
        topUp.tollDate = new Date(1000000);
        topUp.tollAmount = 500;
        // A top-up is a toll of type FuelCard linked by the guid that saveFuelCard gave the card.
        topUp.fuelCardGuid = card.fuelCardGuid;
        topUp.markChanged();
        db.saveTollItem(topUp);

        RefuelRecord paid = new RefuelRecord();
        paid.carId = car.localId;
        paid.refuelDate = new Date(2000000);
        paid.refuelAmount = 180;
        paid.paidByFuelCard = true;
        paid.fuelCardGuid = card.fuelCardGuid;
        paid.markChanged();
        db.insertRefuelItem(paid);

        RefuelRecord deleted = new RefuelRecord();
        deleted.carId = car.localId;
        deleted.refuelDate = new Date(3000000);
        deleted.refuelAmount = 100;
        deleted.fuelCardGuid = card.fuelCardGuid;
        // Marked deleted, and paidByFuelCard is left unset, so this refuel must not lower the
        // balance.
        deleted.deleted = true;
        deleted.markChanged();
        db.insertRefuelItem(deleted);

        List<FuelCard> cards = db.getFuelCards();
        assertEquals(1, cards.size());
        assertEquals("中石化", cards.get(0).cardName);
        // Balance: 500 topped up minus 180 paid gives 320; the deleted 100 is not subtracted.
        assertEquals(320, cards.get(0).amount, 0.001);
    }
}
