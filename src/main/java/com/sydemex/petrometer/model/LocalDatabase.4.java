package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sydemex.petrometer.App;
import com.errorlog.report.ErrorReporter;
import com.sqlite.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalDatabase extends DatabaseHelper {
    private static final String databaseName;
    private static final int dbVersion = 12;
    private static final String[] tableNames;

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
                ErrorReporter.reportError(App.getContext(),"localDB loadSeriesFromDatabase: " +ex.toString());
            }

        } finally {
            if (c != null)
                c.close();
        }

        return retValue;
    }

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
                ErrorReporter.reportError(App.getContext(), "localDB deleteCar: " + ex.toString());
            }

        }
    }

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
                ErrorReporter.reportError(App.getContext(), "localDB deleteQuestion: " + ex.toString());
            }

        }
    }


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
                ErrorReporter.reportError(App.getContext(), "localDB deleteRefuelItem: " + ex.toString());
            }

        }
    }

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
                ErrorReporter.reportError(App.getContext(), "localDB deleteRepairItem: " + ex.toString());
            }

        }
    }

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
                ErrorReporter.reportError(App.getContext(),"localDB deleteTollItem: " + ex.toString());
            }

        }
    }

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
                ErrorReporter.reportError(App.getContext(), "localDB deleteAnswer: " + ex.toString());
            }

        }
    }

    public void insertModelRequest(CarModelRequest modelRequest)
    {
        ContentValues values = modelRequest.toContentValues();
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
                Log.i("CarModelRequest", Long.toString(id));
            }
        }
        catch(SQLException ex)
        {
            Log.e("DB", ex.toString());
            if (ex != null) {
                ErrorReporter.reportError(App.getContext(), "localDB insertModelRequest: " + ex.toString());
            }

        } finally {
            if (c != null)
                c.close();
        }
    }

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
                ErrorReporter.reportError(App.getContext(), "localDB loadCarsFromDatabase: " + ex.toString());
            }
        }
    }

    public int getCarLocalIdFromAzureId(final String azurecarId) {
        int retValue = 0;
        String sql = null;
        Cursor c = null;
        if (azurecarId == null)
            return retValue;

        try {
            sql = "select id from PetroCar where AzureCarID = ?";
            c = this.getReadableDatabase().rawQuery(sql, new String[]{azurecarId});
            assert(c.getCount() == 1);

            if (c.moveToFirst()) {
                retValue = c.getInt(0);
            }
        }
        catch(SQLException ex)
        {
            Log.e("DB", ex.toString());
            if (ex != null) {
                ErrorReporter.reportError(App.getContext(), "localDB getCarLocalIDFromAzureID: " + ex.toString());
            }
        } finally {
            if (c != null)
                c.close();
        }

        return retValue;
    }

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
                ErrorReporter.reportError(App.getContext(), "localDB getLastRefuel: " + ex.toString());
            }

        } finally {
            if (c != null)
                c.close();
        }

        return retValue;
    }

    public Date getRefuelLastSyncTime() {

        String sql = "select UpdateTime from PetroCar where Uploaded = 1 order by UpdateTime desc limit 1";

        Cursor c = null;
        Date retDate = null;

        try {
            c = this.getReadableDatabase().rawQuery(sql, null);

            if (c.moveToFirst()) {
                long lastThreeDays = c.getLong(0);
                retDate = new Date(lastThreeDays);
            }
        }
        catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if (ex != null) {
                ErrorReporter.reportError(App.getContext(), "localDB getRefuelLastSyncTime: " + ex.toString());
            }

        } finally {
            if (c != null)
                c.close();
        }

        return retDate;
    }

    public Date getSeriesLastSyncTime(final int carBrandID) {

        String sql = "select ModifiedDate from CarSeries where CarBrandID = ? order by ModifiedDate desc limit 1";
        String[] args = new String[1];
        args[0] = Integer.toString(carBrandID);

        Cursor c = null;
        Date retDate = null;

        try {
            c = this.getReadableDatabase().rawQuery(sql, args);

            if (c.moveToFirst()) {
                long lastThreeDays = c.getLong(0);
                retDate = new Date(lastThreeDays);
            }
        }
        catch (SQLException ex) {
            Log.e("DB", ex.toString());
            if (ex != null) {
                ErrorReporter.reportError(App.getContext(), "localDB getSeriesLastSyncTime: " + ex.toString());
            }

        } finally {
            if (c != null)
                c.close();
        }

        return retDate;
    }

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
                ErrorReporter.reportError(App.getContext(), "localDB getAnswersForQuestion: " + ex.toString());

            }
        } finally {
            if (c != null)
                c.close();
        }

        return retValue;
    }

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
                ErrorReporter.reportError(App.getContext(), "localDB loadMaintainDetails: " + ex.toString());
            }

        } finally {
            if (c != null)
                c.close();
        }

        return retValue;
    }

    public void insertPictureAttachment(final PicAttachment entry)
    {
        ContentValues values = entry.toContentValues();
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
                ErrorReporter.reportError(App.getContext(),"localDB insertPictureAttachment: " + ex.toString());
            }

        } finally {
            if (c != null)
                c.close();
        }
    }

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
                ErrorReporter.reportError(App.getContext(), "localDB getLastMaintanance: " + ex.toString());
            }

        } finally {
            if (c != null)
                c.close();
        }

        return retValue;
    }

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
                ErrorReporter.reportError(App.getContext(), "localDB getCarGUIDFromAzureCarID: " + ex.toString());

            }
        } finally {
            if (c != null)
                c.close();
        }

        return retValue;
    }
}
