package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sydemex.petrometer.App;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalDatabase extends com.c.b.a_2 {

    private static final String databaseName;
    private static final int dbVersion = 12;
    private static final String[] tableNames;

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
                com.d.a.c_2.b(App.a(), "localDB getRefuelLastSyncTime: " + e.toString());
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return syncDate;
    }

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
                com.d.a.c_2.b(App.a(), "localDB getModelLastSyncTime: " + e.toString());
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return syncDate;
    }

    public Date getAnswersLastModifiedDate(Question q, String tableName){
        Date syncDate = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = getReadableDatabase();
            String where = "select ModifiedDate from " + tableName + " where QuestionGUID = ? order by ModifiedDate desc limit 1";
            cursor = db.rawQuery(where, new String[]{q.guid});
            if (cursor.moveToFirst()) {
                long msec = cursor.getLong(0);
                syncDate = new Date(msec);
            }
        }catch (SQLException e) {
            Log.e("DB", e.toString());
            if (e != null) {
                com.d.a.c_2.b(App.a(), "localDB getAnswersLastModifiedDateForQuestion: " + e.toString());
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return syncDate;
    }

    public DateRange findCarSeriesByName(String nameToMatch){
        List<DateRange> seriesList = getAllDateRanges();
        for(DateRange s : seriesList){
            if(nameToMatch.compareTo(s.dateRangeGuid) == 0)
                return s;
        }
        return seriesList.get(0);   //to avoid null
    }

    //get Azure car id from GUID
    public String getAzureCarId(String carGuid) {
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
                com.d.a.c_2.b(App.a(), "localDB insertRefuelItem: " + e.toString());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return carId;
    }

    public Date getRefuelLastSyncTime2(){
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
                com.d.a.c_2.b(App.a(), "localDB getRefuelLastSyncTime: " + e.toString());
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return syncDate;
    }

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
                com.d.a.c_2.b(App.a(), "localDB getLastInsuranceDate: " + e.toString());
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return insuranceExpDate;
    }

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
                com.d.a.c_2.b(App.a(), "localDB getLastInspectDate: " + e.toString());
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return inspectExpDate;
    }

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
                    CarModel item = new CarModel((cv));
                    models.add(item);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            Log.e("DB", e.toString());
            if (e != null) {
                com.d.a.c_2.b(App.a(), "localDB loadModelsFromDatabase: " + e.toString());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return models;
    }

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
                    RefuelRecord item = new RefuelRecord((cv));
                    refuels.add(item);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            Log.e("DB", e.toString());
            if (e != null) {
                com.d.a.c_2.b(App.a(), "localDB getRefuelItemsFromLocalDB: " + e.toString());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return refuels;
    }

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
                com.d.a.c_2.b(App.a(), "localDB getRepairLastSyncTime: " + e.toString());
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return syncDate;
    }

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
                com.d.a.c_2.b(App.a(), "localDB getTollLastSyncTime: " + e.toString());
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return syncDate;
    }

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
                com.d.a.c_2.b(App.a(), "localDB getRefuelToUploadFromLocalDB: " + e.toString());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return refuels;
    }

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
                com.d.a.c_2.b(App.a(), "localDB getTickesFromLocalDB: " + e.toString());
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
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("PictureAttachment", "PicAttachmentGUID = ?", new String[]{picAttachmentGuid});
        } catch (SQLException e) {
            Log.e("DB", e.toString());
            if (e != null) {
                com.d.a.c_2.b(App.a(), "localDB deletePictureAttachment: " + e.toString());
            }
        }
    }

}
