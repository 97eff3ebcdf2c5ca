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
import com.errortracking.util.ErrorReporter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalDatabase extends DatabaseOpenHelper {
    private static final String databaseName = "PetroMeter.db";
    private static final int dbVersion = 12;

    private List<DateRange> buildPeriods() {
        List<DateRange> periodList = new ArrayList<DateRange>();

        // built-in time ranges
        DateRange item = new DateRange();
        item.localId = -1;
        item.dateRangeName = App.getContext().getResources().getString(R.string.Default_Period_Display_Name);
        periodList.add(item);

        DateRange item2 = new DateRange();
        item2.localId = 1;
        item2.dateRangeName = App.getContext().getResources().getString(R.string.Period_Latest_Five_Year);
        item2.useMonths = true;
        item2.monthsToNow = 60;
        item2.dateRangeGuid = tableNames[0];
        periodList.add(item2);

        DateRange item3 = new DateRange();
        item3.localId = 2;
        item3.dateRangeName = App.getContext().getResources().getString(R.string.Period_Latest_Three_Mon);
        item3.useMonths = true;
        item3.monthsToNow = 3;
        item3.dateRangeGuid = tableNames[1];
        periodList.add(item3);

        DateRange item4 = new DateRange();
        item4.localId = 3;
        item4.dateRangeName = App.getContext().getResources().getString(R.string.Period_Latest_Six_Mon);
        item4.useMonths = true;
        item4.monthsToNow = 6;
        item4.dateRangeGuid = tableNames[2];
        periodList.add(item4);

        DateRange item5 = new DateRange();
        item5.localId = 4;
        item5.dateRangeName = App.getContext().getResources().getString(R.string.Period_Latest_One_Year);
        item5.useMonths = true;
        item5.monthsToNow = 12;
        item5.dateRangeGuid = tableNames[3];
        periodList.add(item5);

        DateRange item6 = new DateRange();
        item6.localId = 5;
        item6.dateRangeName = App.getContext().getResources().getString(R.string.Period_Latest_Two_Year);
        item6.useMonths = true;
        item6.monthsToNow = 24;
        item6.dateRangeGuid = tableNames[4];
        periodList.add(item6);

        return periodList;
    }

    // GUIDs of the built-in periods
    private static final String[] tableNames =
            {"11111111-1111-1111-1111-111111111111",
                    "22222222-2222-2222-2222-222222222222",
                    "33333333-3333-3333-3333-333333333333",
                    "44444444-4444-4444-4444-444444444444",
                    "55555555-5555-5555-5555-55555555"};

    public static boolean isPeriodGuid(String guid) {
        boolean found = false;
        for (String nameguid : tableNames) {
            if (nameguid.equals(guid)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public int getMaxMileageBeforeDate(Car car, Date edDate) {

        int mileage = 0; // return 0 if no previous mileage

        Cursor c = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from  (select Mileage, RefuelDate as date from refuelitem where CarID = ? and deleted = 0 and RefuelDate < ? " +
                    " union " +
                    " select Mileage, RepairDate as date from repairitem where CarID = ? and deleted = 0 and RepairDate < ?)" +
                    " order by date desc limit 1";
            c = db.rawQuery(query, new String[]{Integer.toString(car.localId), Long.toString(edDate.getTime()),
                    Integer.toString(car.localId), Long.toString(edDate.getTime())});
            if (c.moveToFirst()) {
                mileage = c.getInt(0);
            }
        } catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if (ex != null)
                ErrorReporter.reportError(App.getContext(), "localDB getMaxMileageBeforeDate: " + ex.toString());
        } finally {
            if (c != null)
                c.close();
        }
        return mileage;
    }

    public LocalDatabase(Context context, String suffix) {
        super(context, databaseName, suffix == null ? databaseName : suffix, null, null, dbVersion);
    }

    public int getMainItemLocalID (PicAttachment pa) {
        int id = 0;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            switch (EntryType.fromCode(pa.mainItemType)) {
                case Refuel:
                    c = db.query("RefuelItem", null, "AzureItemID = ?",
                              new String[] { pa.mainItemAzureId },
                              null, null, null);
                    if (c.moveToFirst()) {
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
               ErrorReporter.reportError(App.getContext(),"localDB getMainItemLocalID: " + ex.toString());
        } finally {
            if (c!= null)
                c.close();
        }
        return id;
    }

    public String getCarAzureIDFromLocalID (int localID) {
        String azureID = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select AzureCarID from PetroCar where id = ?";
            c = db.rawQuery(query, new String[]{Integer.toString(localID)});
            assert c.getCount() == 1;
            if (c.moveToFirst()) {
                azureID = c.getString(0);
            }
        } catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if(ex != null)
                ErrorReporter.reportError(App.getContext(),"localDB getCarAzureIDFromLocalID: " + ex.toString());
        } finally {
            if (c != null)
                c.close();
        }
        return azureID;
    }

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
                    DatabaseUtils.cursorRowToContentValues(c, row);
                    Car item = new Car(row);
                    carList.add(item);
                } while (c.moveToNext());
            }
        } catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if(ex != null)
                ErrorReporter.reportError(App.getContext(),"localDB loadCarsFromDatabase: " + ex.toString());
        } finally {
            if (c != null)
                c.close();
        }
        return carList;
    }

    public List<PicAttachment> getItemPicAttachmentToUpload(int mainItemLocalID, int mainItemType){
        List<PicAttachment> items = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.query("PictureAttachment", null, "MainItemID =? and MainItemType = ? and Uploaded = 0", new String[] {Integer.toString(mainItemLocalID), Integer.toString(mainItemType)}, null, null, null);
            if (c.moveToFirst()) {
                do {
                    int Id = c.getInt(c.getColumnIndex("id"));
                    int deleted = c.getInt(c.getColumnIndex("Deleted"));
                    String azureId = c.getString(c.getColumnIndex("AzureItemID"));
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, cv);
                    PicAttachment item = new PicAttachment(cv);
                    items.add(item);
                } while (c.moveToNext());
            }
        }  catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if(ex != null)
                 ErrorReporter.reportError(App.getContext(),"localDB getItemPicAttachmentToUpload: " + ex.toString());
        } finally {
            if (c != null)
                c.close();
        }
        return items;
    }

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
               ErrorReporter.reportError(App.getContext(),"localDB loadPictureAttachments: " + ex.toString());
        } finally {
           if (c != null)
               c.close();
        }
        return attachments;
    }

    public void insertCar(Car myInitCar) {
        ContentValues cv = myInitCar.toContentValues();
        if(cv!= null) {
            Log.i("Tracing Crash", "inserting car azure guid: " + myInitCar.azureCarId + "car: " + myInitCar.toString());
        }
        Cursor c= null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (myInitCar.guid == null)
                myInitCar.guid = myInitCar.azureCarId;
            c = db.query("PetroCar", null, "CarGUID = ?",
                    new String [] { myInitCar.guid }, null, null, null);
            if (c.moveToFirst()) {  // car exists, need update
                long existingDate = c.getLong(c.getColumnIndex("UpdateTime"));
                Date azureDate = myInitCar.updateTime;
                if(azureDate.getTime() >= existingDate) {   // only overwrite with the same or a newer version
                    Log.i("Tracing Crash", "really updating car azure guid: " + myInitCar.azureCarId);
                    db.update("PetroCar", cv, "CarGUID = ?", new String[]{myInitCar.guid});
                } else {
                    Log.i("Tracing Crash", "CANNOT update car azure guid. " + "" + existingDate + " = " + azureDate.getTime());
                }
                if (myInitCar.localId == 0) { // myInitCar was not given a local id
                    myInitCar.localId = c.getInt(c.getColumnIndex("id"));
                }
            } else {
                // car item does not exist locally yet
                if (!myInitCar.deleted) {
                    long result = db.insert("PetroCar", null, cv);
                    myInitCar.localId = (int) result;
                }
            }
        } catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if(ex != null)
                 ErrorReporter.reportError(App.getContext(),"localDB insertCar: " + ex.toString());
        } finally {
           if (c != null) {
               c.close();
           }
        }
    }

    public void saveQuestion (Question question, String tableName) {
        ContentValues cv = question.toContentValues();

        Cursor c = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            c = db.query(tableName, null, "QuestionGUID = ?",
                    new String[]{question.guid}, null, null, null);

            if (c.moveToFirst()) {
                db.update(tableName, cv, "QuestionGUID = ?", new String[]{question.guid});
                long lDate = c.getLong(c.getColumnIndex("ModifiedDate"));
                Date pospondItem = new Date(lDate);
                if(pospondItem.getTime() < question.modifiedDate.getTime())
                    question.markAsUpdated();
            } else {
                db.insert(tableName, null, cv);
            }
        } catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if(ex != null)
                ErrorReporter.reportError(App.getContext(),"localDB deleteQuestion: " + ex.toString());
        } finally {
            if (c != null)
                c.close();
        }
    }

    public void insertTicket(FuelTicket myTicket) {
        ContentValues cv = myTicket.toContentValues();
        Cursor c= null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            c = db.query("TicketItem", null, "AzureTicketID = ?",
                    new String[] { myTicket.ticketId }, null, null, null);
            if (c.moveToFirst()) {  // ticket exists, need update
                long lDate = c.getLong(c.getColumnIndex("ModifiedDate"));
                Date pospondItem = new Date(lDate);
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
               ErrorReporter.reportError(App.getContext(),"localDB insertTicket: " + ex.toString());
        } finally {
            if (c != null)
                c.close();
        }
    }
}
