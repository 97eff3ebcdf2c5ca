/*
 * Persists a vehicle-expense log in SQLite: cars, refuel, repair and toll records, tickets, fuel
 * cards, picture attachments, reference catalogs and question/answer tables. Most methods open the
 * readable or writable database from the DatabaseOpenHelper superclass, run one query, turn each
 * row into a model object via DatabaseUtils.cursorRowToContentValues and that type's ContentValues
 * constructor, and close the cursor in finally. SQLException is caught, logged and sent to
 * MobclickAgent.reportError, so callers get a default value (0, -1, null, false or an empty list)
 * instead of an exception. Upserts look a row up by its key, then update or insert, usually only
 * when the incoming modified time is not older.
 */
package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.database.helper.DatabaseOpenHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Declares no instance fields; all database access goes through getReadableDatabase or
 * getWritableDatabase inherited from the superclass.
 */
public class LocalDatabase extends DatabaseOpenHelper {
    /**
     * File name of the database; the constructor also reuses it as the suffix argument when the
     * caller passes null.
     */
    private static final String databaseName = "PetroMeter.db";
    /**
     * Schema version handed to the superclass constructor together with the name.
     */
    private static final int dbVersion = 12;

    /**
     * Builds a new list on each call, so callers may change it without affecting later calls. It
     * holds six entries: a default entry with localId -1, then rolling windows of 60, 3, 6, 12 and
     * 24 months with localIds 1 to 5. Display names come from string resources through
     * App.getContext(), so the application context must be available when this runs.
     */
    private List<DateRange> buildPeriods() {
        List<DateRange> periodList = new ArrayList<DateRange>();

        // built-in time ranges
        DateRange item = new DateRange();
        // The default entry gets localId -1, no GUID and no month window; since it is added first,
        // getAllDateRanges puts it at index 0, which is what findDateRangeByGuid falls back to.
        item.localId = -1;
        item.dateRangeName = App.getContext().getResources().getString(R.string.Default_Period_Display_Name);
        periodList.add(item);

        DateRange item2 = new DateRange();
        item2.localId = 1;
        item2.dateRangeName = App.getContext().getResources().getString(R.string.Period_Latest_Five_Year);
        // useMonths together with monthsToNow marks a window counted back from the present; here
        // 60 months.
        item2.useMonths = true;
        item2.monthsToNow = 60;
        // Each rolling entry takes the GUID at one less than its localId, e.g. localId 1 takes
        // periodGuids[0]; isPeriodGuid and insertDateRange recognise the built-in periods through
        // these values.
        item2.dateRangeGuid = periodGuids[0];
        periodList.add(item2);

        DateRange item3 = new DateRange();
        item3.localId = 2;
        item3.dateRangeName = App.getContext().getResources().getString(R.string.Period_Latest_Three_Mon);
        item3.useMonths = true;
        item3.monthsToNow = 3;
        item3.dateRangeGuid = periodGuids[1];
        periodList.add(item3);

        DateRange item4 = new DateRange();
        item4.localId = 3;
        item4.dateRangeName = App.getContext().getResources().getString(R.string.Period_Latest_Six_Mon);
        item4.useMonths = true;
        item4.monthsToNow = 6;
        item4.dateRangeGuid = periodGuids[2];
        periodList.add(item4);

        DateRange item5 = new DateRange();
        item5.localId = 4;
        item5.dateRangeName = App.getContext().getResources().getString(R.string.Period_Latest_One_Year);
        item5.useMonths = true;
        item5.monthsToNow = 12;
        item5.dateRangeGuid = periodGuids[3];
        periodList.add(item5);

        DateRange item6 = new DateRange();
        item6.localId = 5;
        item6.dateRangeName = App.getContext().getResources().getString(R.string.Period_Latest_Two_Year);
        item6.useMonths = true;
        item6.monthsToNow = 24;
        item6.dateRangeGuid = periodGuids[4];
        periodList.add(item6);

        return periodList;
    }

    // GUIDs of the built-in periods
    private static final String[] periodGuids =
            {"11111111-1111-1111-1111-111111111111",
                    "22222222-2222-2222-2222-222222222222",
                    "33333333-3333-3333-3333-333333333333",
                    "44444444-4444-4444-4444-444444444444",
                    "55555555-5555-5555-5555-55555555"};

    /**
     * Linear scan over the built-in GUIDs with equals, so matching is case sensitive and a null
     * argument gives false instead of throwing.
     */
    public static boolean isPeriodGuid(String guid) {
        boolean found = false;
        for (String periodGuid : periodGuids) {
            if (periodGuid.equals(guid)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns the Mileage of the single most recent refuel or repair record of the car dated
     * strictly before edDate. Rows are ranked by date, not by mileage, so the result is the latest
     * reading rather than the largest. Example: readings 1000 on day 1 and 1500 on day 5 with
     * edDate on day 5 give 1000, because the day-5 record fails the strict less-than.
     */
    public int getMaxMileageBeforeDate(Car car, Date edDate) {

        int mileage = 0; // return 0 if no previous mileage

        Cursor c = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Both tables are unioned with their date column aliased to date so one ORDER BY can
            // rank them; deleted = 0 keeps soft-deleted rows out, and the car id and date are each
            // bound twice, once per branch, in placeholder order.
            String query = "select * from  (select Mileage, RefuelDate as date from refuelitem where CarID = ? and deleted = 0 and RefuelDate < ? " +
                    " union " +
                    " select Mileage, RepairDate as date from repairitem where CarID = ? and deleted = 0 and RepairDate < ?)" +
                    " order by date desc limit 1";
            // Dates are bound as epoch milliseconds, the same form the date getters in this class
            // read back with getLong and new Date(msec).
            c = db.rawQuery(query, new String[]{Integer.toString(car.localId), Long.toString(edDate.getTime()),
                    Integer.toString(car.localId), Long.toString(edDate.getTime())});
            if (c.moveToFirst()) {
                mileage = c.getInt(0);
            }
        } catch (SQLException ex) {
            // Errors are logged and reported but not rethrown, so a failed query looks to the
            // caller the same as having no earlier record and yields 0.
            Log.e("DB", ex.toString());
            if (ex != null)
                MobclickAgent.reportError(App.getContext(), "localDB getMaxMileageBeforeDate: " + ex.toString());
        } finally {
            // Closing in finally releases the cursor on the success and the error path alike; c
            // stays null if the database open or rawQuery threw first.
            if (c != null)
                c.close();
        }
        return mileage;
    }

    /**
     * A null suffix is replaced by the database file name before reaching the superclass; the two
     * trailing nulls and dbVersion pass through unchanged.
     */
    public LocalDatabase(Context context, String suffix) {
        super(context, databaseName, suffix == null ? databaseName : suffix, null, null, dbVersion);
    }

    /**
     * Resolves the local row id of the record an attachment belongs to, using the attachment's
     * mainItemAzureId. The entry type picks the table: Refuel reads RefuelItem, Fix, Maintain and
     * Accident read RepairItem, the ten remaining listed types read TollItem, and Car reads
     * PetroCar by AzureCarID instead of AzureItemID. Returns 0 when nothing matches, when the type
     * has no case, or on a database error.
     */
    public int getMainItemLocalID (PicAttachment pa) {
        int id = 0;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // EntryType.fromCode converts the stored integer code; the switch has no default, so a
            // type without a case leaves c null and id at 0.
            switch (EntryType.fromCode(pa.mainItemType)) {
                case Refuel:
                    c = db.query("RefuelItem", null, "AzureItemID = ?",
                              new String[] { pa.mainItemAzureId },
                              null, null, null);
                    if (c.moveToFirst()) {
                        // Only the first matching row is read; the column index is looked up by
                        // name, so the position of id in the table does not matter.
                        id = c.getInt(c.getColumnIndex("id"));
                    }
                    break;
                case Fix:
                case Maintain:
                case Accident:
                    c = db.query("RepairItem", null, "AzureItemID = ?",
                            new String[] { pa.mainItemAzureId },
                            null, null, null);
                    if (c.moveToFirst()) {
                        id = c.getInt(c.getColumnIndex("id"));
                    }
                    break;

                case Toll:
                case Tax:
                case Parking:
                case Ticket:
                case Wash:
                case Insurance:
                case FuelCard:
                case Purchase:
                case AnnualInspect:
                case Other:
                    c = db.query("TollItem", null, "AzureItemID = ?",
                            new String[] { pa.mainItemAzureId },
                            null, null, null);
                    if( c.moveToFirst()) {
                        id = c.getInt(c.getColumnIndex("id"));
                    }
                    break;
                // Cars keep their Azure id in AzureCarID rather than AzureItemID, so this branch
                // filters on a different column.
                case Car:
                    c = db.query("PetroCar", null, "AzureCarID = ?",
                            new String[] {pa.mainItemAzureId},
                            null, null, null);
                    if(c.moveToFirst())
                            id = c.getInt(c.getColumnIndex("id"));
                    break;
            }
        } catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if(ex != null)
               MobclickAgent.reportError(App.getContext(),"localDB getMainItemLocalID: " + ex.toString());
        } finally {
            if (c!= null)
                c.close();
        }
        return id;
    }

    /**
     * Reverse of getCarLocalIdFromAzureId: maps a PetroCar id to its AzureCarID, or null when
     * there is no such row or the query fails.
     */
    public String getCarAzureIDFromLocalID (int localID) {
        String azureID = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select AzureCarID from PetroCar where id = ?";
            c = db.rawQuery(query, new String[]{Integer.toString(localID)});
            // A Java assert is evaluated only when assertions are enabled for the runtime;
            // otherwise the count is not checked and the first row, if any, is used.
            assert c.getCount() == 1;
            if (c.moveToFirst()) {
                azureID = c.getString(0);
            }
        } catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if(ex != null)
                MobclickAgent.reportError(App.getContext(),"localDB getCarAzureIDFromLocalID: " + ex.toString());
        } finally {
            if (c != null)
                c.close();
        }
        return azureID;
    }

    /**
     * Loads every car whose deleted flag is 0, in the table's natural order, building each Car
     * from a full-row ContentValues copy. An error part way through returns the cars already
     * added.
     */
    public List<Car> loadCarsFromDatabase()
    {
        Cursor c = null;
        List<Car> carList = new ArrayList<Car>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.query("PetroCar", null, "deleted = 0", null, null, null, null);
            if (c.moveToFirst()) {
                do {
                    ContentValues row = new ContentValues();
                    // cursorRowToContentValues copies every column of the current row under its
                    // column name into the fresh ContentValues.
                    DatabaseUtils.cursorRowToContentValues(c, row);
                    Car item = new Car(row);
                    carList.add(item);
                } while (c.moveToNext());
            }
        } catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if(ex != null)
                MobclickAgent.reportError(App.getContext(),"localDB loadCarsFromDatabase: " + ex.toString());
        } finally {
            if (c != null)
                c.close();
        }
        return carList;
    }

    /**
     * Selects the attachments of one main item still marked Uploaded = 0; unlike
     * loadPictureAttachments it does not filter on Deleted, so rows flagged deleted but not
     * uploaded are included. mainItemType is the raw integer code.
     */
    public List<PicAttachment> getItemPicAttachmentToUpload(int mainItemLocalID, int mainItemType){
        List<PicAttachment> items = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The main item is matched by its local id, not its GUID, so the caller must pass the
            // id of the row in the main item's own table.
            c = db.query("PictureAttachment", null, "MainItemID =? and MainItemType = ? and Uploaded = 0", new String[] {Integer.toString(mainItemLocalID), Integer.toString(mainItemType)}, null, null, null);
            if (c.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, cv);
                    PicAttachment item = new PicAttachment(cv);
                    items.add(item);
                } while (c.moveToNext());
            }
        }  catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if(ex != null)
                 MobclickAgent.reportError(App.getContext(),"localDB getItemPicAttachmentToUpload: " + ex.toString());
        } finally {
            if (c != null)
                c.close();
        }
        return items;
    }

    /**
     * Returns the non-deleted attachments of one item, newest UpdateTime first; the enum is turned
     * into its stored code with getCode before binding.
     */
    public List<PicAttachment> loadPictureAttachments (int itemID, EntryType eType) {
        Cursor c = null;
        List<PicAttachment> attachments = new ArrayList<PicAttachment>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.query("PictureAttachment", null, "Deleted = 0 and MainItemID = ? and MainItemType = ?", new String[]{Integer.toString(itemID), Integer.toString(eType.getCode())}, null, null, "UpdateTime DESC");
            if (c.moveToFirst()) {
                do {
                    ContentValues row = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, row);
                    PicAttachment item = new PicAttachment(row);
                    attachments.add(item);
                } while (c.moveToNext());
            }
        } catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if(ex != null)
               MobclickAgent.reportError(App.getContext(),"localDB loadPictureAttachments: " + ex.toString());
        } finally {
           if (c != null)
               c.close();
        }
        return attachments;
    }

    /**
     * Upserts a car keyed on CarGUID, filling a missing guid from azureCarId and writing the local
     * row id back into myInitCar.localId.
     */
    public void insertCar(Car myInitCar) {
        ContentValues cv = myInitCar.toContentValues();
        if(cv!= null) {
            Log.i("Tracing Crash", "inserting car azure guid: " + myInitCar.azureCarId + "car: " + myInitCar.toString());
        }
        Cursor c= null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // A car with no guid yet is looked up under its azureCarId value, and that value stays
            // on the object as its guid afterwards.
            if (myInitCar.guid == null)
                myInitCar.guid = myInitCar.azureCarId;
            c = db.query("PetroCar", null, "CarGUID = ?",
                    new String [] { myInitCar.guid }, null, null, null);
            if (c.moveToFirst()) {  // car exists, need update
                // UpdateTime holds the epoch milliseconds of the stored version and is compared
                // with the incoming car's updateTime.
                long existingDate = c.getLong(c.getColumnIndex("UpdateTime"));
                Date azureDate = myInitCar.updateTime;
                if(azureDate.getTime() >= existingDate) {   // only overwrite with the same or a newer version
                    // Example: stored 1000 and incoming 1000 takes this branch and updates;
                    // incoming 999 goes to the else branch, which only logs both values.
                    Log.i("Tracing Crash", "really updating car azure guid: " + myInitCar.azureCarId);
                    db.update("PetroCar", cv, "CarGUID = ?", new String[]{myInitCar.guid});
                } else {
                    Log.i("Tracing Crash", "CANNOT update car azure guid. " + "" + existingDate + " = " + azureDate.getTime());
                }
                if (myInitCar.localId == 0) { // myInitCar was not given a local id
                    // The id comes from the row found by the GUID lookup, so it is filled in even
                    // when the timestamp check skipped the update.
                    myInitCar.localId = c.getInt(c.getColumnIndex("id"));
                }
            } else {
                // car item does not exist locally yet
                if (!myInitCar.deleted) {
                    // A car already marked deleted that is absent locally is not inserted and its
                    // localId is left unchanged. SQLiteDatabase.insert returns -1 instead of
                    // throwing on failure, so localId can become -1.
                    long result = db.insert("PetroCar", null, cv);
                    myInitCar.localId = (int) result;
                }
            }
        } catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if(ex != null)
                 MobclickAgent.reportError(App.getContext(),"localDB insertCar: " + ex.toString());
        } finally {
           if (c != null) {
               c.close();
           }
        }
    }

    /**
     * Upserts a question into the named table by QuestionGUID; the table parameter lets the same
     * code serve several question tables, such as DraftQuestion, which getDrafts reads. An
     * existing row is overwritten with no timestamp check.
     */
    public void saveQuestion (Question question, String tableName) {
        ContentValues cv = question.toContentValues();

        Cursor c = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            c = db.query(tableName, null, "QuestionGUID = ?",
                    new String[]{question.guid}, null, null, null);

            if (c.moveToFirst()) {
                // The ModifiedDate read below comes from the row moveToFirst fetched before this
                // update, so it is the previously stored date, not the one just written.
                db.update(tableName, cv, "QuestionGUID = ?", new String[]{question.guid});
                long lDate = c.getLong(c.getColumnIndex("ModifiedDate"));
                Date pospondItem = new Date(lDate);
                // When the incoming question is strictly newer than the stored copy, its cache is
                // dropped with deleteCache; equal dates keep it. Example: stored 5000 and incoming
                // 6000 clear it, incoming 5000 does not.
                if(pospondItem.getTime() < question.modifiedDate.getTime())
                    question.deleteCache();
            } else {
                db.insert(tableName, null, cv);
            }
        } catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if(ex != null)
                MobclickAgent.reportError(App.getContext(),"localDB deleteQuestion: " + ex.toString());
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Upserts a FuelTicket keyed by AzureTicketID; an existing row is replaced only when the
     * incoming modifiedDate is the same as or later than the stored ModifiedDate, and a ticket not
     * yet stored is always inserted.
     */
    public void insertTicket(FuelTicket myTicket) {
        ContentValues cv = myTicket.toContentValues();
        Cursor c= null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            c = db.query("TicketItem", null, "AzureTicketID = ?",
                    new String[] { myTicket.ticketId }, null, null, null);
            if (c.moveToFirst()) {  // ticket exists, need update
                long lDate = c.getLong(c.getColumnIndex("ModifiedDate"));
                if(myTicket.modifiedDate.getTime() >= lDate) {
                    db.update("TicketItem", cv, "AzureTicketID = ?", new String[]{myTicket.ticketId});
                }
            } else {
                // ticket item does not exist locally yet
                db.insert("TicketItem", null, cv);
            }
        } catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if(ex != null)
               MobclickAgent.reportError(App.getContext(),"localDB insertTicket: " + ex.toString());
        } finally {
            if (c != null)
                c.close();
        }
    }


    /**
     * Upserts an answer by AnswerGUID into the named table. Unlike most upserts here, the update
     * needs a strictly newer modifiedDate: stored 5000 and incoming 5000 leave the row unchanged,
     * while 5001 overwrites it.
     */
    public void saveAnswer(Answer ans, String tableName)
    {
        SQLiteDatabase db = null;
        Cursor c = null;
        ContentValues values = ans.toContentValues();
        try{
            db = this.getWritableDatabase();


            c = db.query(tableName, null, "AnswerGUID = ?", new String[]{ans.answerGuid}, null, null, null);
            if(c.moveToFirst())  //Record found
            {
                //Compare the record
                long currentTime = c.getLong(c.getColumnIndex("ModifiedDate"));
                if(ans.modifiedDate.getTime() > currentTime)
                {
                    db.update(tableName, values, "AnswerGUID = ?", new String[]{ans.answerGuid});
                }
            }  //Record not found
            else
            {
                db.insert(tableName,null, values);
            }
        }
        catch(SQLException ex)
        {
            //  Handle database error
            Log.e("DB", ex.toString());
            if(ex != null)
            {
                MobclickAgent.reportError(App.getContext(), "localDB deleteQuestion: " + ex.toString());
            }
        }
        finally
        {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Writes only the brand, series and model ids onto the car whose AzureCarID matches the
     * request; no timestamp or upload flag changes, and with no matching row nothing is written.
     * It opens no cursor, so there is no finally block.
     */
    public void updateCarModel(CarModelRequest request)
    {
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        values.put("BrandID", request.brandId);
        values.put("SeriesID", request.seriesId);
        values.put("ModelID", request.modelId);
        try{
            db = this.getWritableDatabase();
            db.update("PetroCar", values, "AzureCarID = ?", new String[]{request.azureCarId});

        }
        catch(SQLException ex)
        {
            //  Handle database error
            Log.e("DB", ex.toString());
            if(ex != null)
            {
                MobclickAgent.reportError(App.getContext(), "localDB updateCarModel: " + ex.toString());
            }
        }
    }

    /***************************INSERT FUNCTIONS*****************************************/
    public void insertBrand(final Brand brand)
    {
        // Upserts a brand keyed by CarBrandID; an existing row is overwritten with no timestamp
        // comparison.
        SQLiteDatabase db = null;
        Cursor c = null;
        ContentValues values = brand.toContentValues();
        try {
            db = this.getWritableDatabase();

            c = db.query("CarBrand", null, "CarBrandID = ?", new String[]{Integer.toString(brand.brandId)}, null, null, null);
            if (c.moveToFirst())  //Record found
            {
                //Update the record;
                db.update("CarBrand", values, "CarBrandID = ?", new String[]{Integer.toString(brand.brandId)});
            }  //Record not found
            else {
                //Insert the record
                db.insert("CarBrand", null, values);
            }
        }
        catch(SQLException ex)
        {
            //  Handle database error
            Log.e("DB", ex.toString());
            if(ex != null)
            {
                MobclickAgent.reportError(App.getContext(), "localDB insertBrand: " + ex.toString());
            }
        }
        finally
        {
            if(c != null)
            {
                c.close();
            }
        }
    }

    /**
     * Upserts a car model keyed by CarModelID inside a transaction, so the lookup and the write
     * commit or roll back together.
     */
    public void insertModel(CarModel model)
    {
        ContentValues values = model.toContentValues();
        // The database is opened outside the try, so a failure to open reaches the caller instead
        // of being reported; db must also be non-null for endTransaction in finally.
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();

        Cursor c = null;
        try {
            c = db.query("CarModel", null, "CarModelID = ?", new String[]{Integer.toString(model.modelId)}, null, null, null);
            if (c.moveToFirst())  //Record found
            {
                //Update the record;
                db.update("CarModel", values, "CarModelID = ?", new String[]{Integer.toString(model.modelId)});
            }  //Record not found
            else {
                //Insert the record
                db.insert("CarModel", null, values);
            }

            // Success is marked only after the write, so an SQLException skips this line and
            // endTransaction rolls the work back.
            db.setTransactionSuccessful();
        }
        catch(SQLException ex)
        {
            //  Handle database error
            Log.e("DB", ex.toString());
            if(ex != null)
            {
                MobclickAgent.reportError(App.getContext(), "localDB insertModel: " + ex.toString());
            }
        }
        finally
        {
            if(c != null)
            {
                c.close();
            }
            // endTransaction runs on every path to close the transaction; it commits only if
            // setTransactionSuccessful was reached.
            db.endTransaction();
        }

    }

    /**
     * Stores a model-group summary in CarSummarize for the car identified by group.azureCarId,
     * keyed by the car's local CarID.
     */
    public void insertModelGroup(CarSummary group)
    {
        SQLiteDatabase db = null;
        Cursor c = null;
        ContentValues values = group.toContentValues();
        try {
            db = this.getWritableDatabase();

            // Returns 0 for a null or unknown azureCarId, which the carId > 0 check turns into a
            // silent no-op.
            int carId = getCarLocalIdFromAzureId(group.azureCarId);
            if(carId > 0)
            {
                // CarID is put into the values so both the update and the insert carry the local
                // link.
                values.put("CarID", carId);

                c = db.query("CarSummarize", null, "CarID = ?", new String[]{Integer.toString(carId)}, null, null, null);
                if (c.moveToFirst())  //Record found
                {
                    //Update the record;
                    db.update("CarSummarize", values, "CarID = ?", new String[]{Integer.toString(carId)});
                }  //Record not found
                else {
                    //Insert the record
                    values.put("AzureCarID", group.azureCarId);
                    // AzureCarID is put into the values only on this insert path; the update path
                    // above writes the values without it being added here.
                    db.insert("CarSummarize", null, values);
                }
            }

        }
        catch(SQLException ex)
        {
            //  Handle database error
            Log.e("DB", ex.toString());
            if(ex != null)
            {
                MobclickAgent.reportError(App.getContext(), "localDB InsertModelGroupToLocalDB: " + ex.toString());
            }
        }
        finally
        {
            if(c != null)
            {
                c.close();
            }
        }
    }

    /**
     * Upserts a series by CarSeriesID, overwriting an existing row with no timestamp comparison.
     */
    public void insertSeries(CarSeries series)
    {
        SQLiteDatabase db = null;
        Cursor c = null;
        ContentValues values = series.toContentValues();
        try {
            db = this.getWritableDatabase();

            c = db.query("CarSeries", null, "CarSeriesID = ?", new String[]{Integer.toString(series.seriesId)}, null, null, null);
            if (c.moveToFirst())  //Record found
            {
                //Update the record;
                db.update("CarSeries", values, "CarSeriesID = ?", new String[]{Integer.toString(series.seriesId)});
            }  //Record not found
            else {
                //Insert the record
                db.insert("CarSeries", null, values);
            }
        }
        catch(SQLException ex)
        {
            //  Handle database error
            Log.e("DB", ex.toString());
            if(ex != null)
            {
                MobclickAgent.reportError(App.getContext(), "localDB insertSeries: " + ex.toString());
            }
        }
        finally
        {
            if(c != null)
            {
                c.close();
            }
        }

    }

    /**
     * Upserts car statistics into CarSummarize keyed by summary.carId, the same table and key
     * insertModelGroup writes, so both methods update the one row per CarID. Null values from
     * toContentValues skip the write.
     */
    public void insertCarSummary(CarStatistics summary)
    {
        SQLiteDatabase db = null;
        Cursor c = null;
        ContentValues values = summary.toContentValues();
        try {
            if(values != null) {

                db = this.getWritableDatabase();

                c = db.query("CarSummarize", null, "CarID = ?", new String[]{Integer.toString(summary.carId)}, null, null, null);
                if (c.moveToFirst())  //Record found
                {
                    //Update the record;
                    db.update("CarSummarize", values, "CarID = ?", new String[]{Integer.toString(summary.carId)});
                }  //Record not found
                else {
                    //Insert the record
                    db.insert("CarSummarize", null, values);
                }
            }

        }
        catch(SQLException ex)
        {
            //  Handle database error
            Log.e("DB", ex.toString());
            if(ex != null)
            {
                MobclickAgent.reportError(App.getContext(), "localDB InsertCarSummaryToLocalDB: " + ex.toString());
            }
        }
        finally
        {
            if(c != null)
            {
                c.close();
            }
        }
    }

    /**
     * Upserts a user-defined date range keyed by DateRangeGUID, refusing the built-in periods.
     */
    public void insertDateRange(DateRange range)
    {
        SQLiteDatabase db = null;
        Cursor c = null;
        ContentValues values = range.toContentValues();
        try {
            // Built-in GUIDs return before any database access; finally still runs but c is null.
            // A null dateRangeGuid passes this check, since equals(null) is false.
            for(String periodGuid : periodGuids)
            {
                if(periodGuid.equals(range.dateRangeGuid))
                {
                    return;
                }
            }


            db = this.getWritableDatabase();

            // The fallback to azureDateRangeId happens after the built-in check, so only the
            // range's own GUID is compared with periodGuids.
            if(range.dateRangeGuid == null)
            {
                range.dateRangeGuid = range.azureDateRangeId;
            }

            c = db.query("DateRange", null, "DateRangeGUID = ?", new String[]{range.dateRangeGuid}, null, null, null);
            if (c.moveToFirst())  //Record found
            {
                //Compare the record
                long currentTime = c.getLong(c.getColumnIndex("UpdateTime"));
                // Same-or-newer wins: the incoming modifiedDate must be at least the stored
                // UpdateTime, e.g. stored 3000 with incoming 2999 leaves the row alone.
                if(range.modifiedDate.getTime() >= currentTime)
                {
                    //Update the record;
                    if(range.azureDateRangeId != null && range.dateRangeGuid.compareTo(range.azureDateRangeId) == 0) {
                        // When the GUID equals azureDateRangeId the row is matched on
                        // AzureDateRangeID, otherwise on DateRangeGUID; a range that arrived with
                        // only azureDateRangeId takes this branch after the fallback above.
                        db.update("DateRange", values, "AzureDateRangeID = ?", new String[]{range.azureDateRangeId});
                    }
                    else
                    {
                        db.update("DateRange", values, "DateRangeGUID = ?", new String[]{range.dateRangeGuid});
                    }
                }
            }  //Record not found
            else {
                //Insert the record
                db.insert("DateRange", null, values);
            }
        }
        catch(SQLException ex)
        {
            //  Handle database error
            Log.e("DB", ex.toString());
            if(ex != null)
            {
                MobclickAgent.reportError(App.getContext(), "localDB insertDateRange: " + ex.toString());
            }
        }
        finally
        {
            if(c != null)
            {
                c.close();
            }
        }
    }

    /**
     * Upserts an insurance company by InsuranceCompanyID; an update needs a strictly newer
     * modifiedDate than the stored UpdateTime, and a company already marked deleted is not
     * inserted when absent.
     */
    public void insertInsuranceCompany(InsuranceCompany company)
    {
        SQLiteDatabase db = null;
        Cursor c = null;
        ContentValues values = company.toContentValues();
        try {
            db = this.getWritableDatabase();

            c = db.query("InsuranceCompany", null, "InsuranceCompanyID = ?", new String[]{Integer.toString(company.insuranceCompanyId)}, null, null, null);
            if (c.moveToFirst())  //Record found
            {
                //Compare the record
                long currentTime = c.getLong(c.getColumnIndex("UpdateTime"));
                if(company.modifiedDate.getTime() > currentTime)
                {
                    //Update the record;
                    db.update("InsuranceCompany", values, "InsuranceCompanyID = ?", new String[]{Integer.toString(company.insuranceCompanyId)});
                }
            }  //Record not found
            else {
                //Insert the record
                if(!company.deleted) {
                    db.insert("InsuranceCompany", null, values);
                }
            }
        }
        catch(SQLException ex)
        {
            //  Handle database error
            Log.e("DB", ex.toString());
            if(ex != null)
            {
                MobclickAgent.reportError(App.getContext(), "localDB insertInsuranceCompany: " + ex.toString());
            }
        }
        finally
        {
            if(c != null)
            {
                c.close();
            }
        }
    }

    /**
     * Upserts a maintenance item type keyed by ItemType, updating only on a same-or-newer
     * modifiedDate; null values skip the write.
     */
    public void insertMaintainType(ItemEntity type)
    {
        SQLiteDatabase db = null;
        Cursor c = null;
        ContentValues values = type.toContentValues();
        try {
            if(values != null) {
                db = this.getWritableDatabase();

                c = db.query("MaintainItemType", null, "ItemType = ?", new String[]{Integer.toString(type.itemType)}, null, null, null);
                if (c.moveToFirst())  //Record found
                {
                    //Compare the record
                    long currentTime = c.getLong(c.getColumnIndex("ModifiedDate"));
                    if(type.modifiedDate.getTime() >= currentTime) {
                        //Update the record;
                        db.update("MaintainItemType", values, "ItemType = ?", new String[]{Integer.toString(type.itemType)});
                    }
                }  //Record not found
                else {
                    //Insert the record
                    db.insert("MaintainItemType", null, values);
                }

            }
        }
        catch(SQLException ex)
        {
            //  Handle database error
            Log.e("DB", ex.toString());
            if(ex != null)
            {
                MobclickAgent.reportError(App.getContext(), "localDB insertMaintainType: " + ex.toString());
            }
        }
        finally
        {
            if(c != null)
            {
                c.close();
            }
        }
    }

    /**
     * Upserts a mileage entry keyed by the pair of maintenance type and CarGUID, so through this
     * method each car gets at most one row per type; existing rows are overwritten with no
     * timestamp check.
     */
    public void insertMaintainModelMileage(MaintainItemEntity item)
    {
        SQLiteDatabase db = null;
        Cursor c = null;
        ContentValues values = item.toContentValues();
        try {
            if(values != null) {
                db = this.getWritableDatabase();

                // Both key parts are bound in the same order in the lookup and in the update.
                c = db.query("MaintainModelMileage", null, "MaintainItemType = ? and CarGUID = ?", new String[]{ Integer.toString(item.maintainItemType),  item.carGuid}, null, null, null);
                if (c.moveToFirst())  //Record found
                {
                    //Update the record;
                    db.update("MaintainModelMileage", values, "MaintainItemType = ? and CarGUID = ?", new String[]{Integer.toString(item.maintainItemType), item.carGuid});
                }  //Record not found
                else {
                    //Insert the record
                    db.insert("MaintainModelMileage", null, values);
                }


            }
        }
        catch(SQLException ex)
        {
            //  Handle database error
            Log.e("DB", ex.toString());
            if(ex != null)
            {
                MobclickAgent.reportError(App.getContext(), "localDB insertMaintainModelMileage: " + ex.toString());
            }
        }
        finally
        {
            if(c != null)
            {
                c.close();
            }
        }
    }

    // Returns true when the record was written or already up to date, false on a database error or no values.
    public boolean insertRefuelItem(RefuelRecord refuel)
    {
        // isSaved turns true only after the lookup and any write finish without an exception; a
        // skipped update of an older record still counts as saved.
        SQLiteDatabase db = null;
        Cursor c = null;
        boolean isSaved = false;
        ContentValues values = refuel.toContentValues();
        try {
            if(values != null) {

                db = this.getWritableDatabase();

                // A record without its own GUID is keyed by its azureId, and the assignment stays
                // on the object so later calls use the same key.
                if(refuel.refuelGuid == null)
                {
                    refuel.refuelGuid = refuel.azureId;
                }

                c = db.query("RefuelItem", null, "RefuelGUID = ?", new String[]{refuel.refuelGuid}, null, null, null);
                if (c.moveToFirst())  //Record found
                {
                    //Compare the record
                    long currentTime = c.getLong(c.getColumnIndex("UpdateTime"));
                    // Same-or-newer check: the incoming modifiedDate must be at least the stored
                    // UpdateTime, e.g. stored 2000 and incoming 1999 leaves the row unchanged.
                    if(refuel.modifiedDate.getTime() >= currentTime) {
                        //Update the record;
                        if(refuel.azureId != null && refuel.refuelGuid.compareTo(refuel.azureId) == 0)
                        {
                            // When the GUID is the azureId itself the row is matched on
                            // AzureItemID; otherwise the else branch matches on RefuelGUID.
                            db.update("RefuelItem", values, "AzureItemID = ?", new String[]{refuel.azureId});
                        }
                        else
                        {
                            db.update("RefuelItem", values, "RefuelGUID = ?", new String[]{refuel.refuelGuid});
                        }
                    }
                }  //Record not found
                else {
                    //Insert the record
                    refuel.recordId = (int)db.insert("RefuelItem",null, values);
                }
                // Reached after an update, a skipped update or an insert; insert reports a failure
                // by returning -1 rather than throwing, so recordId may be -1 while this still
                // becomes true.
                isSaved = true;


            }
        }
        catch(SQLException ex)
        {
            //  Handle database error
            Log.e("DB", ex.toString());
            if(ex != null)
            {
                MobclickAgent.reportError(App.getContext(), "localDB insertRefuelItem: " + ex.toString());
            }
        }
        finally
        {
            if(c != null)
            {
                c.close();
            }
        }

        return isSaved;
    }



    /**
     * Upserts a repair record by RepairGUID with the same rules as insertRefuelItem: GUID fallback
     * to azureId, same-or-newer update, matching on AzureItemID when the GUID is the azureId, and
     * the new row id written into recordId. Returns false only when toContentValues gives null or
     * the database throws.
     */
    public boolean saveRepairItem(RepairRecord item)
    {
        boolean result = false;
        ContentValues cv = item.toContentValues();
        if (cv != null)
        {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getWritableDatabase();

                if (item.repairGuid == null)
                    item.repairGuid = item.azureId; // 資料庫的ID
                cursor = db.query("RepairItem", null, "RepairGUID = ?",
                        new String[]{ item.repairGuid }, null, null, null);

                // 已存在Repair Item
                if (cursor.moveToFirst())
                {
                    // 檢查需不需要更新
                    long updateTime = cursor.getLong(cursor.getColumnIndex("UpdateTime"));
                    if (item.modifiedDate.getTime() >= updateTime)
                    {
                        // 比azureID
                        if (item.azureId != null && item.repairGuid.compareTo(item.azureId) == 0)
                            db.update("RepairItem", cv, "AzureItemID = ?", new String[]{item.azureId});
                        else
                            db.update("RepairItem", cv, "RepairGUID = ?", new String[]{item.repairGuid});
                    }
                }
                else // 沒有存在Repair Item, insert一筆
                {
                    long rowId = db.insert("RepairItem", null, cv);
                    item.recordId = (int)rowId;
                }
                result = true;
            }
            catch (SQLException e)
            {
                Log.e("DB", e.toString());
                if (e != null)
                    MobclickAgent.reportError(App.getContext(), "localDB insertRepairItem: " + e.toString());
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return result;
    }

    /**
     * Upserts a Toll by TollGUID following the refuel pattern, with azureItemId as the fallback
     * key and the new row id written into tollId; returns false for null values or a database
     * error.
     */
    public boolean saveTollItem(Toll item)
    {
        boolean result = false;
        ContentValues cv = item.toContentValues();
        if (cv != null)
        {
            Cursor cursor = null;
            try
            {
                SQLiteDatabase db = getWritableDatabase();
                if (item.tollGuid == null)
                    item.tollGuid = item.azureItemId; // 資料庫的ID
                cursor = db.query("TollItem", null, "TollGUID = ?",
                        new String[]{ item.tollGuid }, null, null, null);

                // 已存在TollItem
                if ( cursor.moveToFirst() )
                {
                    // 檢查需不需要更新
                    long updateTime = cursor.getLong(cursor.getColumnIndex("UpdateTime"));
                    if (item.modifiedDate.getTime() >= updateTime)
                    {
                        // 比azureID
                        if (item.azureItemId != null && item.tollGuid.compareTo(item.azureItemId) == 0)
                            db.update("TollItem", cv, "AzureItemID = ?", new String[]{item.azureItemId});
                        else
                            db.update("TollItem", cv, "TollGUID = ?", new String[]{item.tollGuid});
                    }
                }
                else // 沒有存在TollItem, insert一筆
                {
                    long rowId = db.insert("TollItem", null, cv);
                    item.tollId = (int)rowId;
                }
                result = true;
            }
            catch (SQLException e)
            {
                Log.e("DB", e.toString());
                if (e != null)
                    MobclickAgent.reportError(App.getContext(), "localDB insertTollItem: " + e.toString());
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return result;
    }

    /**
     * Upserts a fuel card by FuelCardGUID; there is no GUID fallback, and the stored ModifiedDate
     * rather than UpdateTime gates the update, with equal times overwriting.
     */
    public boolean saveFuelCard(FuelCard item)
    {
        boolean result = false;
        ContentValues cv = item.toContentValues();
        if (cv != null)
        {
            Cursor cursor = null;
            try
            {
                SQLiteDatabase db = getWritableDatabase();
                cursor = db.query("FuelCard", null, "FuelCardGUID = ?",
                        new String[]{ item.fuelCardGuid }, null, null, null);

                // 已存在FuelCard
                if ( cursor.moveToFirst() )
                {
                    // 檢查需不需要更新
                    long updateTime = cursor.getLong(cursor.getColumnIndex("ModifiedDate"));
                    if (item.modifiedDate.getTime() >= updateTime)
                    {
                        db.update("FuelCard", cv, "FuelCardGUID = ?", new String[]{item.fuelCardGuid});
                    }
                }
                else // 沒有存在FuelCard, insert一筆
                {
                    db.insert("FuelCard", null, cv);
                }
                result = true;
            }
            catch (SQLException e)
            {
                Log.e("DB", e.toString());
                if (e != null)
                    MobclickAgent.reportError(App.getContext(), "localDB insertFuelCard: " + e.toString());
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }
        return result;
    }

    /**
     * Upserts one maintenance detail line by MaintainItemDetailGUID, same-or-newer by
     * ModifiedDate; returns true once the lookup and any write finish.
     */
    public boolean saveMaintainDetail(MaintainItem item)
    {
        boolean result = false;
        ContentValues cv = item.toContentValues();
        if (cv != null)
        {
            Cursor cursor = null;
            try
            {
                SQLiteDatabase db = getWritableDatabase();

                cursor = db.query("MaintainItemDetail", null,
                        "MaintainItemDetailGUID = ?",
                        new String[]{item.detailGuid}, null, null, null);

                // 已存在MaintainItem
                if (cursor.moveToFirst())
                {
                    long updateTime = cursor.getLong(cursor.getColumnIndex("ModifiedDate"));
                    if (item.modifiedDate.getTime() >= updateTime)
                    {
                        db.update("MaintainItemDetail", cv,
                                "MaintainItemDetailGUID = ?", new String[]{item.detailGuid});
                    }
                }
                else
                {
                    db.insert("MaintainItemDetail", null, cv);
                }
                result = true;
            }
            catch (SQLException e)
            {
                Log.e("DB", e.toString());
                if (e != null)
                    MobclickAgent.reportError(App.getContext(), "localDB insertMaintainDetail: " + e.toString());
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }
        return result;
    }

    // 找前後record比比看
    public boolean checkDateMileageSanity(Date d, int mileage, int carID)
    {
        // Checks that a mileage fits between the car's nearest non-deleted refuel or repair
        // records on either side of d. Returns false when the next record has a lower mileage or
        // the previous one a higher mileage; equal readings pass. Example: previous 10000 and next
        // 12000 accept 11000, 10000 and 12000, but reject 9000 and 13000.
        Cursor cursor = null, cursor2 = null;

        ContentValues nextCV = null, previousCV = null;
        try
        {
            SQLiteDatabase db = getReadableDatabase();

            // The next record is the earliest one strictly after d; a record dated exactly d falls
            // in neither query and is never compared.
            cursor = db.rawQuery("select * from " +
                    " (" +
                        "select RefuelDate date, Mileage from refuelitem where Deleted = 0 and CarID = ? " +
                        " union " +
                        " select RepairDate date, Mileage from repairitem where Deleted = 0 and CarID = ?" +
                    ")" +
                    " where date > ? order by date limit 1",
                    new String[] {
                            Integer.toString(carID),
                            Integer.toString(carID),
                            Long.toString(d.getTime())
                    }
            );
            if (cursor.moveToFirst())
            {
                nextCV = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, nextCV);
            }

            // The previous record is the latest one strictly before d, found by ordering
            // descending.
            cursor2 = db.rawQuery("select * from " +
                            " (" +
                            "select RefuelDate date, Mileage from refuelitem where Deleted = 0 and CarID = ? " +
                            " union " +
                            " select RepairDate date, Mileage from repairitem where Deleted = 0 and CarID = ?" +
                            ")" +
                        " where date < ? order by date desc limit 1",
                    new String[] {
                            Integer.toString(carID),
                            Integer.toString(carID),
                            Long.toString(d.getTime())
                    }
            );
            if (cursor2.moveToFirst())
            {
                previousCV = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor2, previousCV);
            }
        }
        catch (SQLException e)
        {
            // On a database error both neighbours stay null and the check below passes.
            Log.e("DB", e.toString());
            if (e != null)
                MobclickAgent.reportError(App.getContext(), "localDB dateMileageSanityCheck: " + e.toString());
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            if (cursor2 != null)
                cursor2.close();
        }
        // A missing neighbour imposes no bound, so a car with no records accepts any mileage;
        // Mileage is read as a Double and compared with the int argument.
        boolean result = true;
        // noNext || next >= mileage
        if ( !(nextCV == null || nextCV.getAsDouble("Mileage") >= mileage) )
        {
            result = false;
        }
        // A previous reading above the new one fails, e.g. previous 10000 with mileage 9999.
        if (previousCV != null && previousCV.getAsDouble("Mileage") > mileage)
        {
            result = false;
        }

        return result;
    }

    // 日期後的最小里程數
    public int getMinMileageAfterDate(Car car, Date d)
    {
        // Returns the Mileage of the earliest non-deleted refuel or repair record dated strictly
        // after d, or -1 when none exists; rows are ranked by date, so this is the next reading in
        // time rather than a minimum over all later records.
        Cursor cursor = null;
        int minMileage = -1;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            // Placeholders run car id, date, car id, date, matching the two union branches in
            // order.
            cursor = db.rawQuery("select * from " +
                            " (" +
                                "select Mileage, RefuelDate as date from refuelitem where CarID = ? and deleted = 0 and RefuelDate > ? " +
                                " union " +
                                " select Mileage, RepairDate as date from repairitem where CarID = ? and deleted = 0 and RepairDate > ?" +
                            ")" +
                            " order by date limit 1",
                    new String[] {
                            Integer.toString(car.localId),
                            Long.toString(d.getTime()),
                            Integer.toString(car.localId),
                            Long.toString(d.getTime()),
                    });

            if (cursor.moveToFirst())
            {
                minMileage = cursor.getInt(0);
            }
        }
        catch (SQLException e)
        {
            Log.e("DB", e.toString());
            if (e != null)
                MobclickAgent.reportError(App.getContext(), "localDB getMinMileageAfterDate: " + e.toString());
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return minMileage;
    }

    /**
     * Returns the car with this GUID regardless of its deleted flag, or null when absent or on
     * error.
     */
    public Car loadCarByGUID(String carGUID) {
        Car car = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();

            cursor = db.query("PetroCar", null, "CarGUID = ?", new String[]{carGUID}, null, null, null);

            if (cursor.moveToFirst()) {
                ContentValues cv = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, cv);
                car = new Car(cv);
            }
        } catch (SQLException e) {
            Log.e("DB", e.toString());
            if (e != null)
                MobclickAgent.reportError(App.getContext(), "localDB loadCarByGUID: " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return car;
    }

    /**
     * Finds the car's latest non-deleted repair that has a non-deleted detail line of the given
     * maintenance type, joining RepairItem to MaintainItemDetail on the repair GUID.
     */
    public RepairRecord getLastRepairItemForDetailType(int itemType, int carID)
    {
        RepairRecord result = null;
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            // Only repair columns are selected through r.*, so the row maps straight into a
            // RepairRecord; if one repair has several matching detail lines, limit 1 still yields
            // a single row.
            cursor = db.rawQuery("select r.* from repairitem r inner join maintainitemdetail m on r.repairGUID = m.RepairItemGUID " +
                    "where m.MaintainItemType = ? and r.deleted = 0 and m.deleted = 0 and r.carID = ? " +
                    "order by r.repairDate desc limit 1",
                    new String[]{ Integer.toString(itemType), Integer.toString(carID)});
            if (cursor.moveToFirst())
            {
                ContentValues cv = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, cv);
                result = new RepairRecord(cv);
            }
        }
        catch (SQLException e)
        {
            Log.e("DB", e.toString());
            if (e != null)
                MobclickAgent.reportError(App.getContext(), "localDB getLastRepairItemForDetailType: " + e.toString());
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Returns the Azure id of an attachment's main item: the attachment's own mainItemAzureId when
     * it is non-null and non-empty, otherwise the AzureItemID or AzureCarID of the row whose local
     * id is mainItemId.
     */
    public String getMainItemAzureID(PicAttachment pic)
    {
        String AzureID = null;
        Cursor cursor = null;
        try
        {
            if (pic.mainItemAzureId != null && !pic.mainItemAzureId.isEmpty())
            {
                AzureID = pic.mainItemAzureId; // pic的AzureID
            }
            else // 從main item的取
            {
                SQLiteDatabase db = getReadableDatabase();
                // The type picks the table as in getMainItemLocalID, but the lookup here goes by
                // local id; a type without a case, or a missing row, leaves null.
                switch (EntryType.fromCode(pic.mainItemType)) {
                    case Refuel: {
                        cursor = db.query("RefuelItem", null, "id = ?", new String[]{Integer.toString(pic.mainItemId)}, null, null, null);
                        if (cursor.moveToFirst())
                            AzureID = cursor.getString(cursor.getColumnIndex("AzureItemID"));
                    }
                    break;
                    case Maintain:
                    case Fix:
                    case Accident: {
                        cursor = db.query("RepairItem", null, "id = ?", new String[]{Integer.toString(pic.mainItemId)}, null, null, null);
                        if (cursor.moveToFirst())
                            AzureID = cursor.getString(cursor.getColumnIndex("AzureItemID"));
                    }
                    break;
                    case Car: {
                        cursor = db.query("PetroCar", null, "id = ?", new String[]{Integer.toString(pic.mainItemId)}, null, null, null);
                        if (cursor.moveToFirst())
                            AzureID = cursor.getString(cursor.getColumnIndex("AzureCarID"));
                    }
                    break;
                    case Toll:
                    case Insurance:
                    case Wash:
                    case Ticket:
                    case Parking:
                    case Tax:
                    case Purchase:
                    case FuelCard:
                    case AnnualInspect:
                    case Other: {
                        cursor = db.query("TollItem", null, "id = ?", new String[]{Integer.toString(pic.mainItemId)}, null, null, null);
                        if (cursor.moveToFirst())
                            AzureID = cursor.getString(cursor.getColumnIndex("AzureItemID"));
                    }
                        break;
                    default:
                        break;
                }
            }
        }
        catch (SQLException e)
        {
            Log.e("DB", e.toString());
            if (e != null)
                MobclickAgent.reportError(App.getContext(), "localDB getMainItemAzureID: " + e.toString());
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        return AzureID;
    }

    /**
     * Returns cars still marked Uploaded = 0 without filtering on deleted, so cars flagged deleted
     * but not uploaded are included.
     */
    public List<Car> getCarsToUpload()
    {
        List<Car> carList = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query("PetroCar", null, "Uploaded = 0", null, null, null, null);
            if ( cursor.moveToFirst() )
            {
                do
                {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, cv);
                    Car car = new Car(cv);
                    carList.add(car);
                } while (cursor.moveToNext());
            }
        }
        catch (SQLException e)
        {
            Log.e("DB", e.toString());
            if (e != null)
                MobclickAgent.reportError(App.getContext(), "localDB getCarToUploadFromLocalDB: " + e.toString());
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return carList;
    }


    /**
     * Returns one brand's series sorted by CarSeriesName; empty when the brand has none or the
     * query fails.
     */
    public List<CarSeries> loadSeries(final int carBrandID) {
        final List<CarSeries> retValue = new ArrayList<>();
        String[] args = new String[1];
        args[0] = Integer.toString(carBrandID);

        Cursor c = null;
        try {
            c = this.getReadableDatabase().query("CarSeries", null, "CarBrandID = ?", args, null, null, "CarSeriesName");

            if (c.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, values);

                    CarSeries series = new CarSeries(values);
                    retValue.add(series);
                } while (c.moveToNext());
            }
        }
        catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if (ex != null) {
                MobclickAgent.reportError(App.getContext(),"localDB loadSeriesFromDatabase: " +ex.toString());
            }

        } finally {
            if (c != null)
                c.close();
        }

        return retValue;
    }

    /**
     * Removes the car row itself by CarGUID, a hard delete rather than setting the deleted flag;
     * rows in other tables that refer to this car are not touched, and a missing row is not an
     * error.
     */
    public void deleteCar(final Car car)
    {
        String[] args = new String[1];
        args[0] = car.guid;

        try {
            this.getWritableDatabase().delete("PetroCar", "CarGUID = ?", args);
        }
        catch(SQLException ex)
        {
            Log.e("DB", ex.toString());
            if (ex != null) {
                MobclickAgent.reportError(App.getContext(), "localDB deleteCar: " + ex.toString());
            }

        }
    }

    /**
     * Hard-deletes the question with this GUID from the named table.
     */
    public void deleteQuestion(Question question, String tblName)
    {
        String[] args = new String[1];
        args[0] = question.guid;

        try {
            this.getWritableDatabase().delete(tblName, "QuestionGUID = ?", args);
        }
        catch(SQLException ex)
        {
            Log.e("DB", ex.toString());
            if (ex != null) {
                MobclickAgent.reportError(App.getContext(), "localDB deleteQuestion: " + ex.toString());
            }

        }
    }


    /**
     * Hard-deletes the refuel row by RefuelGUID, as opposed to the deleted flag the loaders filter
     * on.
     */
    public void deleteRefuelItem(RefuelRecord record)
    {
        String[] args = new String[1];
        args[0] = record.refuelGuid;

        try {
            this.getWritableDatabase().delete("RefuelItem", "RefuelGUID = ?", args);
        }
        catch(SQLException ex)
        {
            Log.e("DB", ex.toString());
            if (ex != null) {
                MobclickAgent.reportError(App.getContext(), "localDB deleteRefuelItem: " + ex.toString());
            }

        }
    }

    /**
     * Hard-deletes the repair row by RepairGUID; its MaintainItemDetail lines are not removed
     * here.
     */
    public void deleteRepairItem(RepairRecord record)
    {
        String[] args = new String[1];
        args[0] = record.repairGuid;

        try {
            this.getWritableDatabase().delete("RepairItem", "RepairGUID = ?", args);
        }
        catch(SQLException ex)
        {
            Log.e("DB", ex.toString());
            if (ex != null) {
                MobclickAgent.reportError(App.getContext(), "localDB deleteRepairItem: " + ex.toString());
            }

        }
    }

    /**
     * Hard-deletes the toll row by TollGUID.
     */
    public void deleteTollItem(Toll item)
    {
        String[] args = new String[1];
        args[0] = item.tollGuid;

        try {
            this.getWritableDatabase().delete("TollItem", "TollGUID = ?", args);
        }
        catch(SQLException ex)
        {
            Log.e("DB", ex.toString());
            if (ex != null) {
                MobclickAgent.reportError(App.getContext(),"localDB deleteTollItem: " + ex.toString());
            }

        }
    }

    /**
     * Hard-deletes the answer with this GUID from the named table.
     */
    public void deleteAnswer(Answer answer, String tblName)
    {
        String[] args = new String[1];
        args[0] = answer.answerGuid;

        try {
            this.getWritableDatabase().delete(tblName, "AnswerGUID = ?", args);
        }
        catch(SQLException ex)
        {
            Log.e("DB", ex.toString());
            if (ex != null) {
                MobclickAgent.reportError(App.getContext(), "localDB deleteAnswer: " + ex.toString());
            }

        }
    }

    /**
     * Upserts the model request of one car keyed by CarGUID, same-or-newer by UpdateTime.
     */
    public void insertModelRequest(CarModelRequest modelRequest)
    {
        ContentValues values = modelRequest.toContentValues();
        // Null values mean there is nothing to store, so the method returns before opening the
        // database.
        if (values == null)
            return;

        Cursor c = null;
        String[] args = new String[1];
        args[0] = modelRequest.carGuid;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            c = db.query("CarModelRequest", null, "CarGUID = ?", args, null, null, null);

            if (c.moveToFirst()) {
                long updateTime =c.getLong(c.getColumnIndex("UpdateTime"));
                if (modelRequest.modifiedDate.getTime() >= updateTime) {
                    db.update("CarModelRequest", values, "CarGUID = ?", args);
                }
            }
            else {
                long id = db.insert("CarModelRequest", null, values);
                // The new row id is only logged; callers get nothing back.
                Log.i("CarModelRequest", Long.toString(id));
            }
        }
        catch(SQLException ex)
        {
            Log.e("DB", ex.toString());
            if (ex != null) {
                MobclickAgent.reportError(App.getContext(), "localDB insertModelRequest: " + ex.toString());
            }

        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Hard-deletes a user range by DateRangeGUID; insertDateRange never stores the built-in GUIDs,
     * so passing a built-in period removes nothing that method wrote.
     */
    public void deleteDateRange(final DateRange range)
    {
        String[] args = new String[1];
        args[0] = range.dateRangeGuid;

        try {
            this.getWritableDatabase().delete("DateRange", "DateRangeGUID = ?", args);
        }
        catch(SQLException ex)
        {
            Log.e("DB", ex.toString());
            if (ex != null) {
                MobclickAgent.reportError(App.getContext(), "localDB loadCarsFromDatabase: " + ex.toString());
            }
        }
    }

    /**
     * Maps an Azure car id to the local PetroCar id; 0 means no match, a null argument or an
     * error, which insertModelGroup relies on through its carId > 0 check.
     */
    public int getCarLocalIdFromAzureId(final String azurecarId) {
        int retValue = 0;
        String sql = null;
        Cursor c = null;
        // A null id returns 0 without touching the database.
        if (azurecarId == null)
            return retValue;

        try {
            sql = "select id from PetroCar where AzureCarID = ?";
            c = this.getReadableDatabase().rawQuery(sql, new String[]{azurecarId});
            // As in getCarAzureIDFromLocalID, this count check runs only when assertions are
            // enabled.
            assert(c.getCount() == 1);

            if (c.moveToFirst()) {
                retValue = c.getInt(0);
            }
        }
        catch(SQLException ex)
        {
            Log.e("DB", ex.toString());
            if (ex != null) {
                MobclickAgent.reportError(App.getContext(), "localDB getCarLocalIDFromAzureID: " + ex.toString());
            }
        } finally {
            if (c != null)
                c.close();
        }

        return retValue;
    }

    /**
     * Returns the car's latest non-deleted refuel by RefuelDate, or null.
     */
    public RefuelRecord getLastRefuel(final Car car) {
        String sql = "select * from RefuelItem where Deleted = 0 and CarID = ? order by RefuelDate desc limit 1";
        Cursor c = null;
        RefuelRecord retValue = null;

        try {
            c = this.getReadableDatabase().rawQuery(sql, new String[] {
                    Integer.toString(car.localId) });

            if (c.moveToFirst()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, values);
                retValue = new RefuelRecord(values);
            }
        }
        catch (SQLException ex) {
            Log.e("getLastRefuel failed", ex.toString());
            if (ex != null) {
                MobclickAgent.reportError(App.getContext(), "localDB getLastRefuel: " + ex.toString());
            }

        } finally {
            if (c != null)
                c.close();
        }

        return retValue;
    }

    /**
     * Returns the newest UpdateTime among cars already marked uploaded, or null when none has been
     * uploaded or the query fails.
     */
    public Date getCarLastSyncTime() {

        String sql = "select UpdateTime from PetroCar where Uploaded = 1 order by UpdateTime desc limit 1";

        Cursor c = null;
        Date retDate = null;

        try {
            c = this.getReadableDatabase().rawQuery(sql, null);

            if (c.moveToFirst()) {
                long msec = c.getLong(0);
                retDate = new Date(msec);
            }
        }
        catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if (ex != null) {
                MobclickAgent.reportError(App.getContext(), "localDB getRefuelLastSyncTime: " + ex.toString());
            }

        } finally {
            if (c != null)
                c.close();
        }

        return retDate;
    }

    /**
     * Returns the newest ModifiedDate among one brand's series, with no Uploaded filter; null when
     * the brand has none.
     */
    public Date getSeriesLastSyncTime(final int carBrandID) {

        String sql = "select ModifiedDate from CarSeries where CarBrandID = ? order by ModifiedDate desc limit 1";
        String[] args = new String[1];
        args[0] = Integer.toString(carBrandID);

        Cursor c = null;
        Date retDate = null;

        try {
            c = this.getReadableDatabase().rawQuery(sql, args);

            if (c.moveToFirst()) {
                long msec = c.getLong(0);
                retDate = new Date(msec);
            }
        }
        catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if (ex != null) {
                MobclickAgent.reportError(App.getContext(), "localDB getSeriesLastSyncTime: " + ex.toString());
            }

        } finally {
            if (c != null)
                c.close();
        }

        return retDate;
    }

    /**
     * Loads answers from the named table: accepted ones first, then by VoteCount descending, then
     * oldest PostDate first. With a question, only its non-deleted answers come back; with null,
     * selection and args stay null and every row of the table is returned, which getDrafts uses
     * for DraftAnswer.
     */
    public List<Answer> getAnswersForQuestion(Question question, String action) {
        final List<Answer> retValue = new ArrayList<>();

        String selection = null;
        String[] args = null;
        String orderBy = "Accepted desc, VoteCount desc, PostDate";

        if (question != null) {
            selection = "QuestionGUID = ? and Deleted = 0";
            args = new String[1];
            args[0] = question.guid;
        }

        Cursor c = null;
        try {
            c = this.getReadableDatabase().query(action, null, selection, args, null, null, orderBy);

            if (c.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, values);

                    Answer answer = new Answer(values);
                    retValue.add(answer);
                } while (c.moveToNext());
            }
        }
        catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if (ex != null) {
                MobclickAgent.reportError(App.getContext(), "localDB getAnswersForQuestion: " + ex.toString());

            }
        } finally {
            if (c != null)
                c.close();
        }

        return retValue;
    }

    /**
     * Loads the detail lines of one repair by its GUID, ordered by MaintainItemType; deleted lines
     * are included.
     */
    public List<MaintainItem> loadMaintainDetails(RepairRecord currentRecord)
    {
        final List<MaintainItem> retValue = new ArrayList<MaintainItem>();
        String[] args = new String[1];
        args[0] = currentRecord.repairGuid;

        Cursor c = null;
        try {
            c = this.getReadableDatabase().query("MaintainItemDetail", null, "RepairItemGUID = ?", args, null, null, "MaintainItemType");

            if (c.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, values);

                    MaintainItem item = new MaintainItem(values);
                    retValue.add(item);
                } while (c.moveToNext());
            }
        }
        catch(SQLException ex)
        {
            Log.e("DB", ex.toString());
            if (ex != null) {
                MobclickAgent.reportError(App.getContext(), "localDB loadMaintainDetails: " + ex.toString());
            }

        } finally {
            if (c != null)
                c.close();
        }

        return retValue;
    }

    /**
     * Upserts an attachment keyed by PicAttachmentGUID with the same GUID fallback and
     * same-or-newer rule as the record upserts.
     */
    public void insertPictureAttachment(final PicAttachment entry)
    {
        ContentValues values = entry.toContentValues();
        // Null values mean there is nothing to store, so the method returns before opening the
        // database.
        if (values == null)
            return;

        Cursor c = null;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (entry.guid == null)
                entry.guid = entry.azureItemId;

            c = db.query("PictureAttachment", null, "PicAttachmentGUID = ?", new String[]{entry.guid}, null, null, null);
            if (c.moveToFirst()) {
                long updateTime = c.getLong(c.getColumnIndex("UpdateTime"));
                if (entry.modifiedDate.getTime() >= updateTime) {
                    // The test is the mirror of the one in insertRefuelItem: no azureItemId, or a
                    // GUID that differs from it, matches on PicAttachmentGUID; otherwise the row
                    // is matched on AzureItemID.
                    if (entry.azureItemId == null || entry.guid.compareTo(entry.azureItemId) != 0)
                        db.update("PictureAttachment", values, "PicAttachmentGUID = ?", new String[]{entry.guid});
                    else
                        db.update("PictureAttachment", values, "AzureItemID = ?", new String[]{entry.azureItemId});
                }
            }
            else {
                db.insert("PictureAttachment", null, values);
            }
        }
        catch(SQLException ex)
        {
            Log.e("DB", ex.toString());
            if (ex != null) {
                MobclickAgent.reportError(App.getContext(),"localDB insertPictureAttachment: " + ex.toString());
            }

        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Returns the car's latest non-deleted repair whose RepairType equals the Maintain code, or
     * null.
     */
    public RepairRecord getLastMaintenance(final Car car) {
        RepairRecord retValue = null;
        String sql = "select * from RepairItem where RepairType = ? and Deleted = 0 and CarID = ? order by RepairDate desc limit 1";
        Cursor c = null;

        try {
            c = this.getReadableDatabase().rawQuery(sql, new String[] { Integer.toString(EntryType.Maintain.getCode()),
                                                                        Integer.toString(car.localId) });
            if (c.moveToFirst()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, values);

                retValue = new RepairRecord(values);
            }
        }
        catch (SQLException ex) {
            Log.e("getLastMaintanance", ex.toString());
            if (ex != null) {
                MobclickAgent.reportError(App.getContext(), "localDB getLastMaintanance: " + ex.toString());
            }

        } finally {
            if (c != null)
                c.close();
        }

        return retValue;
    }

    /**
     * Maps an Azure car id to its CarGUID; null when absent or on error.
     */
    public String getCarGuidFromAzureCarId(final String azurecarId) {

        String retValue = null;
        String sql = "select CarGUID from PetroCar where AzureCarID = ?";
        Cursor c = null;

        try {
            c = this.getReadableDatabase().rawQuery(sql, new String[]{azurecarId});
            assert(c.getCount() == 1);

            if (c.moveToFirst()) {
                retValue = c.getString(0);
            }
        }
        catch(SQLException ex)
        {
            Log.e("DB", ex.toString());
            if (ex != null) {
                MobclickAgent.reportError(App.getContext(), "localDB getCarGUIDFromAzureCarID: " + ex.toString());

            }
        } finally {
            if (c != null)
                c.close();
        }

        return retValue;
    }


    /**
     * Newest UpdateTime among date ranges already marked uploaded, or null.
     */
    public Date getDateRangeLastSyncTime(){
        Date syncDate = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery("select UpdateTime from DateRange where Uploaded = 1 order by UpdateTime desc limit 1", null);
            if (cursor.moveToFirst()) {
                long msec = cursor.getLong(0);
                syncDate = new Date(msec);
            }
        }catch (SQLException e) {
            Log.e("DB", e.toString());
            if (e != null) {
                MobclickAgent.reportError(App.getContext(), "localDB getRefuelLastSyncTime: " + e.toString());
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return syncDate;
    }

    /**
     * Newest ModifiedDate among the models of one series, with no Uploaded filter; null when the
     * series has none.
     */
    public Date getModelLastModifiedDate(int seriesId){
        Date syncDate = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery("select ModifiedDate from CarModel where CarSeriesID = ? order by ModifiedDate desc limit 1", new String[]{Integer.toString(seriesId)});
            if (cursor.moveToFirst()) {
                long msec = cursor.getLong(0);
                syncDate = new Date(msec);
            }
        }catch (SQLException e) {
            Log.e("DB", e.toString());
            if (e != null) {
                MobclickAgent.reportError(App.getContext(), "localDB getModelLastSyncTime: " + e.toString());
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return syncDate;
    }

    /**
     * Newest answer ModifiedDate for one question in the named table, or null.
     */
    public Date getAnswersLastModifiedDate(Question q, String tableName){
        Date syncDate = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = getReadableDatabase();
            // Table names cannot be passed as ? parameters, so the table is concatenated into the
            // SQL while the question GUID is bound.
            String where = "select ModifiedDate from " + tableName + " where QuestionGUID = ? order by ModifiedDate desc limit 1";
            cursor = db.rawQuery(where, new String[]{q.guid});
            if (cursor.moveToFirst()) {
                long msec = cursor.getLong(0);
                syncDate = new Date(msec);
            }
        }catch (SQLException e) {
            Log.e("DB", e.toString());
            if (e != null) {
                MobclickAgent.reportError(App.getContext(), "localDB getAnswersLastModifiedDateForQuestion: " + e.toString());
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return syncDate;
    }

    /**
     * Looks a range up by GUID among the built-in periods and stored ranges; with no match it
     * returns the first element, which buildPeriods makes the built-in default entry.
     */
    public DateRange findDateRangeByGuid(String guid){
        // Rebuilds the whole list, including a database query, on each call.
        List<DateRange> ranges = getAllDateRanges();
        for(DateRange range : ranges){
            if(guid.compareTo(range.dateRangeGuid) == 0)
                return range;
        }
        return ranges.get(0);   //to avoid null
    }

    //get Azure car id from GUID
    public String getAzureCarId(String carGuid) {
        // Maps a CarGUID to its AzureCarID; null when absent or on error.
        String carId = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery("select AzureCarID from PetroCar where CarGUID = ?", new String[]{carGuid});
            assert cursor.getCount() == 1;
            if (cursor.moveToFirst()) {
                carId = cursor.getString(0);
            }
        } catch (SQLException e) {
            Log.e("DB", e.toString());
            if (e != null) {
                MobclickAgent.reportError(App.getContext(), "localDB insertRefuelItem: " + e.toString());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return carId;
    }

    /**
     * Newest UpdateTime among refuel rows already marked uploaded, or null.
     */
    public Date getRefuelLastSyncTime(){
        Date syncDate = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery("select UpdateTime from RefuelItem where Uploaded = 1 order by UpdateTime desc limit 1 ", null);
            if (cursor.moveToFirst()) {
                long msec = cursor.getLong(0);
                syncDate = new Date(msec);
            }
        }catch (SQLException e) {
            Log.e("DB", e.toString());
            if (e != null) {
                MobclickAgent.reportError(App.getContext(), "localDB getRefuelLastSyncTime: " + e.toString());
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return syncDate;
    }

    /**
     * Returns the TollDate of the car's latest non-deleted Insurance-type toll record, or null
     * when there is none.
     */
    public Date getLastInsuranceDate(Car car){
        Date insuranceExpDate = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery("select TollDate from TollItem where TollType = ? and Deleted = 0 and CarID = ? order by TollDate desc limit 1", new String[]{Integer.toString(EntryType.Insurance.getCode()), Integer.toString(car.localId)});
            if (cursor.moveToFirst()) {
                long msec = cursor.getLong(0);
                insuranceExpDate = new Date(msec);
            }
        }catch (SQLException e) {
            Log.e("getLastInsuranceDate", e.toString());
            if (e != null) {
                MobclickAgent.reportError(App.getContext(), "localDB getLastInsuranceDate: " + e.toString());
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return insuranceExpDate;
    }

    /**
     * Returns the TollDate of the car's latest non-deleted AnnualInspect-type toll record, or null
     * when there is none.
     */
    public Date getLastInspectDate(Car car){
        Date inspectExpDate = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery("select TollDate from TollItem where TollType = ? and Deleted = 0 and CarID = ? order by TollDate desc limit 1", new String[]{Integer.toString(EntryType.AnnualInspect.getCode()), Integer.toString(car.localId)});
            if (cursor.moveToFirst()) {
                long msec = cursor.getLong(0);
                inspectExpDate = new Date(msec);
            }
        }catch (SQLException e) {
            Log.e("getLastInspectDate", e.toString());
            if (e != null) {
                MobclickAgent.reportError(App.getContext(), "localDB getLastInspectDate: " + e.toString());
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return inspectExpDate;
    }

    /**
     * Returns the models of one series sorted by CarModelName.
     */
    public List<CarModel> loadModelsFromDatabase(int seriesId) {
        List<CarModel> models = new ArrayList<CarModel>();
        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            cursor = db.query("CarModel", null, "CarSeriesID = ?", new String[]{Integer.toString(seriesId)}, null, null, "CarModelName");
            if (cursor.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, cv);
                    CarModel item = new CarModel(cv);
                    models.add(item);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            Log.e("DB", e.toString());
            if (e != null) {
                MobclickAgent.reportError(App.getContext(), "localDB loadModelsFromDatabase: " + e.toString());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return models;
    }

    /**
     * Returns the non-deleted refuels of one car, oldest RefuelDate first.
     */
    public List<RefuelRecord> getRefuelItemsFromLocalDB(int carId) {
        List<RefuelRecord> refuels = new ArrayList<RefuelRecord>();
        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            cursor = db.query("RefuelItem", null, "CarID = ? and deleted = 0", new String[]{Integer.toString(carId)}, null, null, "RefuelDate");
            if (cursor.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, cv);
                    RefuelRecord item = new RefuelRecord(cv);
                    refuels.add(item);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            Log.e("DB", e.toString());
            if (e != null) {
                MobclickAgent.reportError(App.getContext(), "localDB getRefuelItemsFromLocalDB: " + e.toString());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return refuels;
    }

    /**
     * Newest UpdateTime among repair rows already marked uploaded, or null.
     */
    public Date getRepairLastSyncTime(){
        Date syncDate = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery("select UpdateTime from RepairItem where Uploaded = 1 order by UpdateTime desc limit 1 ", null);
            if (cursor.moveToFirst()) {
                long msec = cursor.getLong(0);
                syncDate = new Date(msec);
            }
        }catch (SQLException e) {
            Log.e("DB", e.toString());
            if (e != null) {
                MobclickAgent.reportError(App.getContext(), "localDB getRepairLastSyncTime: " + e.toString());
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return syncDate;
    }

    /**
     * Newest UpdateTime among toll rows already marked uploaded, or null.
     */
    public Date getTollLastSyncTime(){
        Date syncDate = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery("select UpdateTime from TollItem where Uploaded = 1 order by UpdateTime desc limit 1 ", null);
            if (cursor.moveToFirst()) {
                long msec = cursor.getLong(0);
                syncDate = new Date(msec);
            }
        }catch (SQLException e) {
            Log.e("DB", e.toString());
            if (e != null) {
                MobclickAgent.reportError(App.getContext(), "localDB getTollLastSyncTime: " + e.toString());
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return syncDate;
    }

    /**
     * Returns the refuels of one car not yet uploaded, oldest first; deleted rows are included.
     */
    public List<RefuelRecord> getRefuelToUploadFromLocalDB(int carId) {
        List<RefuelRecord> refuels = new ArrayList<RefuelRecord>();
        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            cursor = db.query("RefuelItem", null, "CarID = ? and Uploaded = 0", new String[]{Integer.toString(carId)}, null, null, "RefuelDate");
            if (cursor.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, cv);
                    RefuelRecord r = new RefuelRecord(cv);
                    refuels.add(r);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            Log.e("DB", e.toString());
            if (e != null) {
                MobclickAgent.reportError(App.getContext(), "localDB getRefuelToUploadFromLocalDB: " + e.toString());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return refuels;
    }

    /**
     * Returns the tickets of a car matched by CarGUID, newest TicketDate first, with no deleted or
     * upload filter.
     */
    public List<FuelTicket> getTicketsFromLocalDB(Car car) {
        List<FuelTicket> tickets = new ArrayList<FuelTicket>();
        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            cursor = db.query("TicketItem", null, "CarGUID = ?", new String[]{car.guid}, null, null, "TicketDate desc");
            if (cursor.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, cv);
                    FuelTicket ticket = new FuelTicket(cv);
                    tickets.add(ticket);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            Log.e("DB", e.toString());
            if (e != null) {
                MobclickAgent.reportError(App.getContext(), "localDB getTickesFromLocalDB: " + e.toString());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return tickets;
    }

    /*
    PictureAttachment table functions
     */

    public void deletePictureAttachment(String picAttachmentGuid) {
        // Hard-deletes one attachment row by GUID; opens no cursor, so there is no finally block.
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("PictureAttachment", "PicAttachmentGUID = ?", new String[]{picAttachmentGuid});
        } catch (SQLException e) {
            Log.e("DB", e.toString());
            if (e != null) {
                MobclickAgent.reportError(App.getContext(), "localDB deletePictureAttachment: " + e.toString());
            }
        }
    }



	/**
	 * Returns the largest Mileage across the car's non-deleted refuel and repair records, or 0
	 * when there are none; the union dropping duplicate values cannot change a maximum.
	 */
	public int getMaxMileage(Car car) {
		int result=0;
		Cursor c = null;
		try {
			
			// The ORDER BY is appended outside the parentheses so it ranks the unioned rows as a
			// whole.
			String query="select * from " +
					" (select Mileage from refuelitem where CarID = ? and deleted = 0 " + 
					" union " +
					" select Mileage from repairitem where CarID = ? and deleted = 0 )";
			query += " order by Mileage desc limit 1";
			
			
			c = this.getReadableDatabase().rawQuery(query, new String[] { Integer.toString(car.localId) , Integer.toString(car.localId)});
			if (c.moveToFirst()) {
				result = c.getInt(0);				
			}
		} catch (SQLException e) {
			Log.e("DB", e.toString());
			if (e!=null) {
				MobclickAgent.reportError(App.getContext(), "localDB getMaxMileage: "+e.toString());
			}
		} finally {
			if (c!=null) c.close();
		}
		return result;
	}

	// 获得车辆最早记录日期
	public Date getEarliestRecordDate(Car car) {
		// Returns the earliest date across the car's non-deleted refuel, repair and toll records,
		// or null; each branch aliases its date column to date so one ORDER BY ranks all three.
		Date result = null;
		Cursor c = null;
		try {
			String query="select * from " +
					" (select RefuelDate as date from refuelitem where CarID = ? and deleted = 0 " +
					" union " +
					" select RepairDate as date from repairitem where CarID = ? and deleted = 0" +
					" union" +
					" select TollDate as date from tollitem where CarID = ? and deleted = 0)";
			query += " order by date limit 1";
			
			c = this.getReadableDatabase().rawQuery(query, new String[] { Integer.toString(car.localId) , Integer.toString(car.localId), Integer.toString(car.localId)});
			if (c.moveToFirst()) {
				long ms = c.getLong(0);
				result = new Date(ms);				
			}
		} catch (SQLException e) {
			Log.e("DB", e.toString());
			if (e!=null) {
				MobclickAgent.reportError(App.getContext(), "localDB getEarliestRecordDate: "+e.toString());
			}
		} finally {
			if (c!=null) c.close();
		}
		return result;
	}
	
	
	// 加载所有自定义时间区间
	public List<DateRange> getAllDateRanges() {
		// Built-in periods are added first, so they lead the result and remain even if the query
		// fails; stored non-deleted ranges follow in id order.
		List<DateRange> ranges = new ArrayList<DateRange>();
		ranges.addAll(buildPeriods());
		
		Cursor c = null;
		try {
			c = this.getReadableDatabase().query("DateRange", null, "deleted = 0", null, null, null, "id");
			if (c.moveToFirst()) {
				do {
					ContentValues v= new ContentValues();
					DatabaseUtils.cursorRowToContentValues(c, v);
					DateRange item= new DateRange(v);
					ranges.add(item);					
				} while (c.moveToNext());
				
			}
		} catch (SQLException e) {
			Log.e("DB", e.toString());
			if (e!=null) {
				MobclickAgent.reportError(App.getContext(), "localDB getAllDateRange: "+e.toString());
			}
		} finally {
			if (c!=null) c.close();
		}
		
		return ranges;
	}
	
	
	/**
	 * Loads all brands ordered by SortInitial.
	 */
	public List<Brand> loadBrands() {
		List<Brand> brandItems=new ArrayList<Brand>();
		// SQLException is handled by the inner catch; any other throwable reaches this outer catch
		// and rethrow throws it again unchanged, since only unchecked ones can arise here.
		try {
			Cursor c = null;
			try {
				c = this.getReadableDatabase().query("CarBrand", null, null, null, null, null, "SortInitial");
				if (c.moveToFirst()) {
					do {
						ContentValues v= new ContentValues();
						DatabaseUtils.cursorRowToContentValues(c, v);
						Brand item= new Brand(v);
						brandItems.add(item);					
					} while (c.moveToNext());
					
				}
				
             } catch (SQLException e2) {
                    Log.e("DB", e2.toString());
                    if (e2!=null) {
        				MobclickAgent.reportError(App.getContext(), "localDB loadBrandsFromDatabase: "+e2.toString());
        			}
             } finally {
                    if (c!=null) c.close();
             }
		} catch (Throwable t) {
			throw rethrow(t);
		}
		return brandItems;
	}

	/**
	 * Newest ModifiedDate over all brands, with no Uploaded filter; null for an empty table.
	 */
	public Date getBrandLastSyncTime() {
		Date result = null;
		Cursor c = null;
		
		try {
			String query="select ModifiedDate from CarBrand order by ModifiedDate desc limit 1";
			c = this.getReadableDatabase().rawQuery(query, null);
			if (c.moveToFirst()) {
				long ms = c.getLong(0);
				result = new Date(ms);				
			}
		} catch (SQLException e) {
			Log.e("DB", e.toString());
			if (e!=null) {
				MobclickAgent.reportError(App.getContext(), "localDB getBrandLastSyncTime: "+e.toString());
			}
		} finally {
			if (c!=null) c.close();
		}
		return result;
	}
	
	

	// 所有维修记录，按日期
	public List<RepairRecord> loadRepairItems(int carId) {
		// Returns the non-deleted repairs of one car, oldest RepairDate first; other throwables
		// pass through rethrow as in loadBrands.
		List<RepairRecord> repairRecordItems =new ArrayList<RepairRecord>();
		try {
			Cursor c = null;
			try {
				c = this.getReadableDatabase().query("RepairItem", null, "CarID = ? and deleted = 0", new String[] { Integer.toString(carId) }, null, null, "RepairDate");
				if (c.moveToFirst()) {
					do {
						ContentValues v= new ContentValues();
						DatabaseUtils.cursorRowToContentValues(c, v);
						RepairRecord item= new RepairRecord(v);
						repairRecordItems.add(item);
					} while (c.moveToNext());
					
				}
			} catch (SQLException e2) {
				Log.e("DB", e2.toString());
				if (e2!=null) {
    				MobclickAgent.reportError(App.getContext(), "localDB getRepairItemsFromLocalDB: "+e2.toString());
    			}
			} finally {
				if (c!=null) c.close();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
		return repairRecordItems;
	}
	
	public List<RepairRecord> loadRepairsToUpload(int carId) {
		// Returns the repairs of one car not yet uploaded, including deleted ones, oldest first.
		List<RepairRecord> repairRecordItems=new ArrayList<RepairRecord>();
		try {
			Cursor c = null;
			try {
				c = this.getReadableDatabase().query("RepairItem", null, "CarID = ? and Uploaded = 0", new String[] {Integer.toString(carId)}, null, null, "RepairDate");
				if (c.moveToFirst()) {
					do {
						ContentValues v= new ContentValues();
						DatabaseUtils.cursorRowToContentValues(c, v);
						RepairRecord item= new RepairRecord(v);
						repairRecordItems.add(item);
					} while (c.moveToNext());
					
				}
			} catch (SQLException e2) {
				Log.e("DB", e2.toString());
				if (e2!=null) {
    				MobclickAgent.reportError(App.getContext(), "localDB getRepairToUploadFromLocalDB: "+e2.toString());
    			}
			} finally {
				if (c!=null) c.close();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
		return repairRecordItems;
	}
			
	/**
	 * Counts the car's tickets with Handled = 0 and Paid = 0; count(*) returns one row even when
	 * nothing matches, so the result is then 0, and 0 on error as well.
	 */
	public int countUnpaidTickets(Car car) {
		int numberOfTicketsUnPaid = 0;
		Cursor c = null;
		try {
			String sql = "select count(*) from TicketItem where CarGUID = ? and Handled = 0 and Paid = 0";
			c = this.getReadableDatabase().rawQuery(sql, new String[]{car.guid});			
			if (c.moveToFirst()) {
				numberOfTicketsUnPaid = c.getInt(0);
			}
		} catch (SQLException e2) {
			Log.e("getLastMaintanance", e2.toString());
			if (e2!=null) {
				MobclickAgent.reportError(App.getContext(), "localDB getLastMaintanance: "+e2.toString());
			}
		} finally {
			if (c!=null) c.close();
		}
		return numberOfTicketsUnPaid;
	}
	
	public List<FuelTicket> loadTicketsToUpload(String carGuid) {
		// Returns the tickets of a car not yet uploaded, oldest TicketDate first.
		List<FuelTicket> ticketItems=new ArrayList<FuelTicket>();
		try {
			Cursor c = null;
			try {
				c = this.getReadableDatabase().query("TicketItem", null, "CarGUID = ? and Uploaded = 0", new String[]{carGuid}, null, null, "TicketDate");
				if (c.moveToFirst()) {
					do {
						ContentValues v= new ContentValues();
						DatabaseUtils.cursorRowToContentValues(c, v);
						FuelTicket item= new FuelTicket(v);
						ticketItems.add(item);
					} while (c.moveToNext());
					
				}
			} catch (SQLException e2) {
				Log.e("DB", e2.toString());
				if (e2!=null) {
    				MobclickAgent.reportError(App.getContext(), "localDB getTicketToUploadFromLocalDB: "+e2.toString());
    			}
			} finally {
				if (c!=null) c.close();
			}
		
		} catch (Throwable t) {
			throw rethrow(t);
		}
		return ticketItems;
	}

	// Total  Records
	public int getTotalRecordCount(Car car) {
		// Counts distinct dates rather than rows: each union branch selects only the date, and
		// UNION drops duplicates across and within the three tables. Example: a refuel and a
		// repair at the same millisecond plus a toll at another time give 2, not 3.
		int result = 0;
		Cursor c = null;
		try {
			String query="select count(*) from " +
					" (select RefuelDate as date from refuelitem where CarID = ? and deleted = 0 " +
					" union " +
					" select RepairDate as date from repairitem where CarID = ? and deleted = 0" +
					" union" +
					" select TollDate as date from tollitem where CarID = ? and deleted = 0)";
			c = this.getReadableDatabase().rawQuery(query, new String[] { Integer.toString(car.localId) , Integer.toString(car.localId), Integer.toString(car.localId)});
			if (c.moveToFirst()) {
				result = c.getInt(0);				
			}
		} catch (SQLException e) {
			Log.e("DB", e.toString());
			if (e!=null) {
				MobclickAgent.reportError(App.getContext(), "localDB getTotalRecordCount: "+e.toString());
			}
		} finally {
			if (c!=null) c.close();
		}
		return result;
	}
	
	//FuelTypes for country
	public List<FuelType> getFuelTypes() {
		// Returns the fuel types whose RegionCode equals the country of the current resource
		// locale, sorted by FuelTypeID.
		List<FuelType> fuelTypes =new ArrayList<FuelType>();
		try {
			Cursor c = null;
			try {
				Context context = App.getContext();
				// The locale is read from the application context's configuration at call time, so
				// the list follows the app's current configuration.
				Locale locale = context.getResources().getConfiguration().locale;
				String country = locale.getCountry();

				c = this.getReadableDatabase().query("FuelType", null, "RegionCode = ?", new String[] {country}, null, null, "FuelTypeID");
				if (c.moveToFirst()) {
					do {
						ContentValues v= new ContentValues();
						DatabaseUtils.cursorRowToContentValues(c, v);
						FuelType item= new FuelType(v);
						fuelTypes.add(item);
					} while (c.moveToNext());
					
				}
			} catch (SQLException e2) {
				Log.e("DB", e2.toString());
				if (e2!=null) {
    				MobclickAgent.reportError(App.getContext(), "localDB getFuelTypeList: "+e2.toString());
    			}
			} finally {
				if (c!=null) c.close();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
		return fuelTypes;
	}
	
	/**
	 * Returns the non-deleted toll-type records of one car, oldest TollDate first.
	 */
	public List<Toll> loadTollItems(int carId) {
		List<Toll> tollItems=new ArrayList<Toll>();
		try {
			Cursor c = null;
			try {
				c = this.getReadableDatabase().query("TollItem", null, "CarID = ? and deleted = 0", new String[] { Integer.toString(carId) }, null, null, "TollDate");
				if (c.moveToFirst()) {
					do {
						ContentValues v= new ContentValues();
						DatabaseUtils.cursorRowToContentValues(c, v);
						Toll item= new Toll(v);
						tollItems.add(item);
					} while (c.moveToNext());
					
				}
			} catch (SQLException e2) {
				Log.e("DB", e2.toString());
				if (e2!=null) {
    				MobclickAgent.reportError(App.getContext(), "localDB getTollItemsFromLocalDB: "+e2.toString());
    			}
			} finally {
				if (c!=null) c.close();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
		return tollItems;
	}
	
	/**
	 * Returns the model request of a car by CarGUID, or null.
	 */
	public CarModelRequest getModelRequest(String carGuid) {
		CarModelRequest request = null;
		Cursor c = null;
		try {
			String sql = "select * from CarModelRequest where CarGUID = ?";
			c = this.getReadableDatabase().rawQuery(sql, new String[]{carGuid});		
			if (c.moveToFirst()) {
				ContentValues v= new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, v);
				request=new CarModelRequest(v);
			}
		} catch (SQLException e) {
			Log.e("DB", e.toString());
			if (e!=null) {
				MobclickAgent.reportError(App.getContext(), "localDB getModelRequest: "+e.toString());
			}
		} finally {
			if (c!=null) c.close();
		}
		return request;
	}
	
	
	/**
	 * Hard-deletes the car's model request rows by CarGUID.
	 */
	public void deleteModelRequest(String carGuid) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.delete("CarModelRequest", "CarGUID = ?", new String[] {carGuid});

		} catch (SQLException e) {
			Log.e("DB", e.toString());
			if (e!=null) {
				MobclickAgent.reportError(App.getContext(), "localDB deleteModelRequest: "+e.toString());
			}
		}
	}

	


	/**
	 * Returns attachments that already have an AzureItemID but no PathGUID.
	 */
	public List<PicAttachment> getAttachmentMissingItems() {
		List<PicAttachment> picAttachmentList = new ArrayList<>();

		Cursor c = null;
		try {
			c = getReadableDatabase().query("PictureAttachment", null, "(PathGUID is null) and (AzureItemID is not null)"
					, null, null, null, null);
			if (c.moveToFirst()) {
				do {
					ContentValues values = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(c, values);
					picAttachmentList.add(new PicAttachment(values));
				} while (c.moveToNext());
			}
		} catch (SQLException ex) {
			Log.e("DB", ex.toString());
			if (ex != null) {
				MobclickAgent.reportError(App.getContext(), "localDB getAttachmentMissingItems: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return picAttachmentList;
	}


	/**
	 * Returns all MaintainModelMileage rows of one car, in table order.
	 */
	public List<MaintainItemEntity> getMaintainMileageForCar(String carGuid) {
		List<MaintainItemEntity> maintainItemList = new ArrayList<>();

		Cursor c = null;
		try {
			c = getReadableDatabase().query("MaintainModelMileage", null, "CarGUID = ?", new String[] {carGuid}, null, null, null);
			if (c.moveToFirst()) {
				do {
					ContentValues values = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(c, values);
					maintainItemList.add( new MaintainItemEntity(values));
				} while (c.moveToNext());
			}
		} catch (SQLException ex) {
			Log.e("DB", ex.toString());
			if (ex != null) {
				MobclickAgent.reportError(App.getContext(), "localDB getMaintainDetailMileageForCar: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return maintainItemList;
	}


	/**
	 * Returns the CarModelGroupID of a model, or -1 when the model is unknown or the query fails.
	 */
	public int getModelGroupIdByModelId(int carModelID) {
		int result = -1;
		Cursor c = null;
		try {
			c = getReadableDatabase().rawQuery("select CarModelGroupID from CarModel where CarModelID = ?", new String[] {Integer.toString(carModelID)});
			if (c.moveToFirst()) {
				result = c.getInt(0);
			}
		} catch (SQLException ex) {
			Log.e("DB", ex.toString());
			if (ex != null) {
				MobclickAgent.reportError(App.getContext(), "localDB getModelGroupIDByModelID: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Returns every attachment with Uploaded = 0 across all items and cars.
	 */
	public List<PicAttachment> getPicAttachmentsToUpload() {
		List<PicAttachment> picAttachmentList = new ArrayList<>();
		Cursor c = null;
		try {
			String sql ="Uploaded = 0" ;
			c = getReadableDatabase().query("PictureAttachment", null, sql, null,
					null, null, null);
			if (c.moveToFirst()) {
				do {
					ContentValues values = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(c, values);
					picAttachmentList.add(new PicAttachment(values));
				} while (c.moveToNext());
			}
		} catch (SQLException ex) {
			Log.e("DB", ex.toString());
			if (ex != null) {
				MobclickAgent.reportError(App.getContext(), "localDB getPicAttachmentsToUploadFromLocalDB: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return picAttachmentList;
	}

	/**
	 * Returns the brand name for an id, or null.
	 */
	public String getBrandNameById(int carBrandID) {
		String result = null;
		Cursor c = null;
		try {
			c = getReadableDatabase().rawQuery("select CarBrandName from CarBrand where CarBrandID = ?", new String[]{Integer.toString(carBrandID)});
			if (c.moveToFirst()) {
				result = c.getString(0);
			}
		} catch (SQLException ex) {
			Log.e("DB", ex.toString());
			if (ex != null) {
				MobclickAgent.reportError(App.getContext(), "localDB getBandNameByID: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}


	/**
	 * Newest ticket ModifiedDate with no Uploaded filter, unlike the car and refuel variants; null
	 * for an empty table.
	 */
	public Date getTicketLastSyncTime() {
		Date lastSyncTime = null;
		Cursor c = null;
		try {
			c = getReadableDatabase().rawQuery("select ModifiedDate from TicketItem order by ModifiedDate desc limit 1", null);
			if (c.moveToFirst()) {
				lastSyncTime = new Date(c.getLong(0));
			}
		} catch (SQLException ex) {
			Log.e("getLastMaintanance", ex.toString());
			if (ex != null) {
				MobclickAgent.reportError(App.getContext(), "localDB getTicketLastSyncTime: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return lastSyncTime;
	}


	/**
	 * Returns the series name for an id, or null.
	 */
	public String getSeriesNameById(int carSeriesID) {
		String result = null;
		Cursor c = null;

		try {
			c = getReadableDatabase().rawQuery("select CarSeriesName from CarSeries where CarSeriesID = ?", new String[]{Integer.toString(carSeriesID)});
			if (c.moveToFirst()) {
				result = c.getString(0);
			}
		} catch (SQLException ex) {
			Log.e("DB", ex.toString());
			if (ex != null) {
				MobclickAgent.reportError(App.getContext(), "localDB getSeriesNameByID: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}



	/**
	 * Clears one question table in two steps: every stored row is first rebuilt as a Question and
	 * its deleteCache is called, then all rows are deleted. The rows must be read before the
	 * delete, since the Question objects are built from them; the delete has its own try, so it
	 * still runs if the first pass fails.
	 */
	public void clearQuestionCache(String questionDBName) {

		Cursor c = null;
		try {
			c = getReadableDatabase().query(questionDBName, null, null, null, null, null, null);
			if (c.moveToFirst()) {
				do {
					ContentValues values = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(c, values);
					Question question = new Question(values);
					question.deleteCache();

				} while (c.moveToNext());
			}

		} catch (SQLException ex) {
			Log.e("DB", ex.toString());
			if (ex != null) {
				MobclickAgent.reportError(App.getContext(), "localDB cleanQustionCache: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		try {
			getWritableDatabase().delete(questionDBName, null, null);

		} catch (SQLException ex) {
			Log.e("DB", ex.toString());
			if (ex != null) {
				MobclickAgent.reportError(App.getContext(), "localDB cleanQustionCache: " + ex.toString());
			}
		}
	}

	/**
	 * Newest UpdateTime among attachments already marked uploaded, or null.
	 */
	public Date getPictureAttachmentsLastSyncTime() {

		Date lastSyncTime = null;
		Cursor c = null;
		try {
			c = getReadableDatabase().rawQuery("select UpdateTime from PictureAttachment where Uploaded = 1 order by UpdateTime desc limit 1 ", null);
			if (c.moveToFirst()) {
				lastSyncTime = new Date(c.getLong(0));
			}
		} catch (SQLException ex) {
			Log.e("DB", ex.toString());
			if (ex != null) {
				MobclickAgent.reportError(App.getContext(), "localDB getPictureAttachmentsLastSyncTime: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return lastSyncTime;
	}

	/**
	 * Returns the toll-type records of one car not yet uploaded, oldest TollDate first; deleted
	 * rows are included.
	 */
	public List<Toll> getUnuploadedTollItems(int carID) {
		List<Toll> tollItemList = new ArrayList<>();
		Cursor c = null;
		try {

			c = getReadableDatabase().query("TollItem", null, "CarID = ? and Uploaded = 0", new String[]{Integer.toString(carID)}
					, null, null, "TollDate");
			if (c.moveToFirst()) {
				do {
					ContentValues values = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(c, values);
					tollItemList.add(new Toll(values));

				} while (c.moveToNext());
			}
		} catch (SQLException ex) {
			Log.e("DB", ex.toString());
			if (ex != null) {
				MobclickAgent.reportError(App.getContext(), "localDB getTollIToUploadFromLocalDB: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return tollItemList;
	}


	/**
	 * Returns all rows of a question table ordered by the MyRow column; getDrafts calls it with
	 * DraftQuestion.
	 */
	public List<Question> getQuestionsFromTable(String tableName) {
		List<Question> questionList = new ArrayList<>();
		Cursor c = null;
		try {
			c = getReadableDatabase().query(tableName, null, null, null, null, null, "MyRow");
			if (c.moveToFirst()) {
				do {
					ContentValues values = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(c, values);
					questionList.add(new Question(values));
				} while (c.moveToNext());
			}
		} catch (SQLException ex) {
			Log.e("DB", ex.toString());
			if (ex != null) {
				MobclickAgent.reportError(App.getContext(), "localDB getQuestions: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return questionList;
	}


	/**
	 * Newest UpdateTime among model requests already marked uploaded, or null.
	 */
	public Date getModelReqSyncTime() {
		Date lastSyncTime = null;
		Cursor c = null;
		try {
			c = getReadableDatabase().rawQuery("select UpdateTime from CarModelRequest where Uploaded = 1 order by UpdateTime desc limit 1 ", null);
			if (c.moveToFirst()) {
				lastSyncTime = new Date(c.getLong(0));
			}
		} catch (SQLException ex) {
			Log.e("DB", ex.toString());
			if (ex != null) {
				MobclickAgent.reportError(App.getContext(), "localDB getModelReqSyncTime: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return lastSyncTime;

	}

	/**
	 * Resolves a model's group through getModelGroupIdByModelId and loads that CarModelGroup row;
	 * for an unknown model the lookup returns -1 and the query then searches for ModelGroupID -1.
	 */
	public CarSummary getModelGroupForModel(int carModelId) {
		CarSummary result = null;
		Cursor c = null;
		try {
			int group = getModelGroupIdByModelId(carModelId);
			c = getReadableDatabase().query("CarModelGroup", null, "ModelGroupID = ?", new String[] {Integer.toString(group)}, null, null, null);
			if (c.moveToFirst()) {
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, values);
				result = new CarSummary(values);
			}

		} catch (SQLException ex) {
			Log.e("DB", ex.toString());
			if (ex != null) {
				MobclickAgent.reportError(App.getContext(), "localDB GetModelGroupFromLocalDB: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Returns the CarSummarize row for one local car id, or null.
	 */
	public CarStatistics getCarSummary(int carID) {
		CarStatistics result = null;
		Cursor c = null;
		try {
			c = getReadableDatabase().query("CarSummarize", null, "CarID = ?", new String[] {Integer.toString(carID)}, null, null, null);
			if (c.moveToFirst()) {
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, values);
				result = new CarStatistics(values);
			}
		} catch (SQLException ex) {
			Log.e("DB", ex.toString());
			if (ex != null) {
				MobclickAgent.reportError(App.getContext(), "localDB GetCarSummarizeFromLocalDB: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}


    /**
     * Returns the model name for an id, or null.
     */
    public String getModelName(int carModelID) {
        String modelName = null;

        Cursor c = null;

        try {
            c = this.getReadableDatabase().rawQuery(
                    "select CarModelName from CarModel where CarModelID = ?",
                    new String[]{Integer.toString(carModelID)});

            if (c.moveToFirst()) {
                modelName = c.getString(0);
            }
        } catch (SQLException e) {
            Log.e("DB", e.toString());

            if (e != null) {
                MobclickAgent.reportError(App.getContext(),
                        "localDB getModelNameByID: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return modelName;
    }

    /**
     * Returns the insurance companies of the current locale's country sorted by name, preceded by
     * a placeholder with id -1 and the not-selected label.
     */
    public List<InsuranceCompany> getInsuranceCompanies() {
        List<InsuranceCompany> insuranceCompanies = new ArrayList<>();
        Cursor c = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String localeOfDefault = App.getContext().getResources().getConfiguration().locale.getCountry();
            InsuranceCompany invalid = new InsuranceCompany();
            invalid.insuranceCompanyId = -1;
            invalid.insuranceCompanyName = App.getContext().getResources().getString(R.string.insuranceType_NotSelected);
            invalid.regionCode = localeOfDefault;
            // The placeholder is added before the query, so it is in the list even when the query
            // fails.
            insuranceCompanies.add(invalid);
            c = db.query("InsuranceCompany",
                    null,
                    "RegionCode = ?",
                    new String[]{localeOfDefault},
                    null,
                    null,
                    "InsuranceCompanyName");

            if (c.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, cv);
                    insuranceCompanies.add(new InsuranceCompany(cv));
                } while (c.moveToNext());
            }
        } catch (SQLException e) {
            Log.e("DB", e.toString());

            if (e != null) {
                MobclickAgent.reportError(App.getContext(),
                        "localDB getInsuranceComopanyList: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return insuranceCompanies;
    }

    /**
     * Finds the AzureCarID of the car whose NewModelRequestID points at this model request id, or
     * null.
     */
    public String getCarAzureID(int modelRequestID) {

        String azureID = null;
        Cursor c = null;

        try {
            c = this.getReadableDatabase()
                    .rawQuery("select AzureCarID from PetroCar c inner join CarModelRequest r on (c.NewModelRequestID = r.id) where r.id = ?",
                            new String[]{Integer.toString(modelRequestID)});
            assert (c.getCount() == 1);

            if (c.moveToFirst()) {
                azureID = c.getString(0);
            }
        } catch (SQLException e) {
            Log.e("DB", e.toString());

            if (e != null) {
                MobclickAgent.reportError(App.getContext(),
                        "localDB getCarAzureIDForModelReqFromLocalID: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return azureID;
    }

    /**
     * Newest UpdateTime over all insurance companies, with no Uploaded filter; null for an empty
     * table.
     */
    public Date getInsuranceCompanyLastSyncTime() {
        Cursor c = null;
        Date date = null;

        try {
            c = this.getReadableDatabase()
                    .rawQuery("select UpdateTime from InsuranceCompany order by UpdateTime desc limit 1",
                            null);

            if (c.moveToFirst()) {
                date = new Date(c.getLong(0));
            }
        } catch (SQLException e) {
            Log.e("DB", e.toString());

            if (e != null) {
                MobclickAgent.reportError(App.getContext(),
                        "localDB getInsuranceCompanyLastSyncTime: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return date;
    }

    /**
     * Merges drafts: all DraftQuestion rows first, then every DraftAnswer row, since a null
     * question removes the answer filter.
     */
    public List<Post> getDrafts() {
        List<Post> drafts = new ArrayList<>();

        drafts.addAll(getQuestionsFromTable("DraftQuestion"));
        drafts.addAll(getAnswersForQuestion(null, "DraftAnswer"));

        return drafts;
    }

    /**
     * Newest ModifiedDate over all maintenance types, with no Uploaded filter; null for an empty
     * table.
     */
    public Date getMaintainTypeLastSyncTime() {
        Cursor c = null;
        Date date = null;

        try {
            c = this.getReadableDatabase()
                    .rawQuery("select ModifiedDate from MaintainItemType order by ModifiedDate desc limit 1 "
                            , null);

            if (c.moveToFirst()) {
                date = new Date(c.getLong(0));
            }
        } catch (SQLException e) {
            Log.e("DB", e.toString());

            if (e != null) {
                MobclickAgent.reportError(App.getContext(),
                        "localDB getMaintainTypeLastSyncTime: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return date;
    }

    /**
     * Returns the non-deleted maintenance types ordered by ItemType.
     */
    public List<ItemEntity> getMaintainTypes() {
        List<ItemEntity> types = new ArrayList<>();
        Cursor c = null;

        try {
            c = this.getReadableDatabase().query("MaintainItemType",
                    null,
                    "Deleted = 0",
                    null,
                    null,
                    null,
                    "ItemType");

            if (c.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, cv);
                    types.add(new ItemEntity(cv));
                } while (c.moveToNext());
            }
        } catch (SQLException e) {
            Log.e("DB", e.toString());

            if (e != null) {
                MobclickAgent.reportError(App.getContext(),
                        "localDB getMaintainTypes: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return types;
    }

    /**
     * Returns all detail lines with Uploaded = 0 across every repair.
     */
    public List<MaintainItem> getMaintDetailToUpload() {
        ArrayList<MaintainItem> maintainItems = new ArrayList<>();
        Cursor c = null;

        try {
            c = this.getReadableDatabase().query("MaintainItemDetail", null,
                    "Uploaded = 0",
                    null,
                    null,
                    null,
                    null);

            if (c.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, cv);
                    maintainItems.add(new MaintainItem(cv));
                } while (c.moveToNext());
            }
        } catch (SQLException e) {
            Log.e("maintain", e.toString());

            if (e != null) {
                MobclickAgent.reportError(App.getContext(),
                        "localDB getMaintDetailToUploadFromLocalDB: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return maintainItems;
    }

    /**
     * Newest ModifiedDate among detail lines already marked uploaded, or null.
     */
    public Date getMaintainDetailLastSyncTime() {
        Cursor c = null;
        Date date = null;

        try {
            c = this.getReadableDatabase()
                    .rawQuery("select ModifiedDate from MaintainItemDetail where Uploaded = 1 order by ModifiedDate desc limit 1 "
                            , null);

            if (c.moveToFirst()) {
                date = new Date(c.getLong(0));
            }
        } catch (SQLException e) {
            Log.e("DB", e.toString());

            if (e != null) {
                MobclickAgent.reportError(App.getContext(),
                        "localDB getMaintainDetailLastSyncTime: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return date;
    }

    public List<FuelCard> getFuelCards() {
        Cursor c = null;
        ArrayList<FuelCard> fcList = new ArrayList<>();

        // Toll amounts add and refuel amounts are negated, so the sum is the balance; UNION ALL
        // keeps equal rows that UNION would merge, so two 100 top-ups on one card count as 200.
        // The left join with ifnull gives a card without records a balance of 0; top-ups of 500
        // and 300 with one 200 refuel give 600.
        try {
            // Balance per card: toll top-ups minus refuel spending, ignoring deleted rows
            c = this.getReadableDatabase().rawQuery(
                    "select fc.[FuelCardGuid], [CardNumber], [CardName], [Memo], fc.[Deleted], [ModifiedDate], [Uploaded], [AzureItemID], ifnull(sum(A.amount), 0) " +
                            "amount from FuelCard fc left join " +
                            "(  select [FuelCardGuid], t.[TollAmount] " +
                            "amount  from TollItem t   where t.[Deleted] = 0 and (FuelCardGuid is not null)    union all    select FuelCardGuid, - r.[RefuelAmount] " +
                            "amount   from RefuelItem r   where  r.[Deleted] = 0 and (FuelCardGuid is not null) ) A on fc.[FuelCardGuid] = A.[FuelCardGuid] " +
                            "where fc.[Deleted] = 0" +
                            "  group by fc.[FuelCardGuid], [CardNumber], [CardName], [Memo], fc.[Deleted], [ModifiedDate], [Uploaded], [AzureItemID]",
                    null);

            // Each row carries the computed amount column beside the card's own columns into the
            // FuelCard constructor.
            if (c.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, cv);
                    fcList.add(new FuelCard(cv));
                } while (c.moveToNext());
            }
        } catch (SQLException e) {
            Log.e("fuelcard", e.toString());

            if (e != null) {
                MobclickAgent.reportError(App.getContext(),
                        "localDB loadFuelCards: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return fcList;
    }

    /**
     * Returns fuel cards with Uploaded = 0, deleted ones included.
     */
    public List<FuelCard> getFuelCardsToUpload() {
        ArrayList<FuelCard> fcList = new ArrayList<>();
        Cursor c = null;

        try {
            c = this.getReadableDatabase().query("FuelCard",
                    null,
                    "Uploaded = 0",
                    null,
                    null,
                    null,
                    null);

            if (c.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, cv);
                    fcList.add(new FuelCard(cv));
                } while (c.moveToNext());
            }
        } catch (SQLException e) {
            Log.e("fuelCard", e.toString());

            if (e != null) {
                MobclickAgent.reportError(App.getContext(),
                        "localDB getFuelCardsToUpload: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return fcList;
    }

    /**
     * Newest ModifiedDate among fuel cards already marked uploaded, or null.
     */
    public Date getFuelCardLastSyncTime() {
        Cursor c = null;
        Date date = null;

        try {
            c = this.getReadableDatabase()
                    .rawQuery("select ModifiedDate from FuelCard where Uploaded = 1 order by ModifiedDate desc limit 1 "
                            , null);

            if (c.moveToFirst()) {
                date = new Date(c.getLong(0));
            }
        } catch (SQLException e) {
            Log.e("DB", e.toString());

            if (e != null) {
                MobclickAgent.reportError(App.getContext(),
                        "localDB getFuelCardLastSyncTime: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return date;
    }

    // rethrows t unchecked (callers write "throw rethrow(t)")
    private static RuntimeException rethrow(Throwable t) {
        // Errors are thrown from here directly; a RuntimeException comes back unchanged and any
        // other throwable is wrapped, and the caller's throw statement makes its catch block end
        // in a throw.
        if (t instanceof Error)
            throw (Error) t;
        return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }
}
