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

/**
 * 本地資料表
 */

public class LocalDatabase extends com.common.database.DatabaseHelper {

    private static final String databaseName    = "petrometer.db";
    private static final int dbVersion       = 12; // 資料庫uprade的版本


    public boolean saveRepairItem(RepairRecord item)
    {
        boolean result = false;
        ContentValues cv = item.toContentValues();
        if (cv != null)
        {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getWritableDatabase();

                if (item.guid == null)
                    item.guid = item.azureItemId; // 資料庫的ID
                cursor = db.query("RepairItem", null, "RepairGUID = ?",
                        new String[]{ item.guid }, null, null, null);

                // 已存在Repair Item
                if (cursor.moveToFirst())
                {
                    // 檢查需不需要更新
                    long updateTime = cursor.getLong(cursor.getColumnIndex("UpdateTime"));
                    if (item.updateTime.getTime() >= updateTime)
                    {
                        // 比azureID
                        if (item.azureItemId != null && item.guid.compareTo(item.azureItemId) == 0)
                            db.update("RepairItem", cv, "AzureItemID = ?", new String[]{item.azureItemId});
                        else
                            db.update("RepairItem", cv, "RepairGUID = ?", new String[]{item.guid});
                    }
                }
                else // 沒有存在Repair Item, insert一筆
                {
                    long rowId = db.insert("RepairItem", null, cv);
                    item.id = (int)rowId;
                }
                result = true;
            }
            catch (SQLException e)
            {
                Log.e("DB", e.toString());
                if (e != null)
                    com.analytics.agent.ErrorReporter.reportError(App.getContext(), "localDB insertRepairItem: " + e.toString());
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return result;
    }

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
                if (item.guid == null)
                    item.guid = item.azureItemId; // 資料庫的ID
                cursor = db.query("TollItem", null, "TollGUID = ?",
                        new String[]{ item.guid }, null, null, null);

                // 已存在TollItem
                if ( cursor.moveToFirst() )
                {
                    // 檢查需不需要更新
                    long updateTime = cursor.getLong(cursor.getColumnIndex("UpdateTime"));
                    if (item.updateTime.getTime() >= updateTime)
                    {
                        // 比azureID
                        if (item.azureItemId != null && item.guid.compareTo(item.azureItemId) == 0)
                            db.update("TollItem", cv, "AzureItemID = ?", new String[]{item.azureItemId});
                        else
                            db.update("TollItem", cv, "TollGUID = ?", new String[]{item.guid});
                    }
                }
                else // 沒有存在TollItem, insert一筆
                {
                    long rowId = db.insert("TollItem", null, cv);
                    item.id = (int)rowId;
                }
                result = true;
            }
            catch (SQLException e)
            {
                Log.e("DB", e.toString());
                if (e != null)
                    com.analytics.agent.ErrorReporter.reportError(App.getContext(), "localDB insertTollItem: " + e.toString());
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return result;
    }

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
                        new String[]{ item.guid }, null, null, null);

                // 已存在FuelCard
                if ( cursor.moveToFirst() )
                {
                    // 檢查需不需要更新
                    long updateTime = cursor.getLong(cursor.getColumnIndex("ModifiedDate"));
                    if (item.modifiedDate.getTime() >= updateTime)
                    {
                        db.update("FuelCard", cv, "FuelCardGUID = ?", new String[]{item.guid});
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
                    com.analytics.agent.ErrorReporter.reportError(App.getContext(), "localDB insertFuelCard: " + e.toString());
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }
        return result;
    }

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
                        new String[]{item.guid}, null, null, null);

                // 已存在MaintainItem
                if (cursor.moveToFirst())
                {
                    long updateTime = cursor.getLong(cursor.getColumnIndex("ModifiedDate"));
                    if (item.modifiedDate.getTime() >= updateTime)
                    {
                        db.update("MaintainItemDetail", cv,
                                "MaintainItemDetailGUID = ?", new String[]{item.guid});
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
                    com.analytics.agent.ErrorReporter.reportError(App.getContext(), "localDB insertMaintainDetail: " + e.toString());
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
        Cursor cursor = null, cursor2 = null;

        ContentValues nextCV = null, previousCV = null;
        try
        {
            SQLiteDatabase db = getReadableDatabase();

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
            Log.e("DB", e.toString());
            if (e != null)
                com.analytics.agent.ErrorReporter.reportError(App.getContext(), "localDB dateMileageSanityCheck: " + e.toString());
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            if (cursor2 != null)
                cursor2.close();
        }
        boolean result = true;
        // noNext || next >= mileage
        if ( !(nextCV == null || nextCV.getAsDouble("Mileage") >= mileage) )
        {
            result = false;
        }
        if (previousCV != null && previousCV.getAsDouble("Mileage") > mileage)
        {
            result = false;
        }

        return result;
    }

    // 日期後的最小里程數
    public int getMinMileageAfterDate(Car car, Date d)
    {
        Cursor cursor = null;
        int minMileage = -1;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.rawQuery("select * from " +
                            " (" +
                                "select Mileage, RefuelDate as date from refuelitem where CarID = ? and deleted = 0 and RefuelDate > ? " +
                                " union " +
                                " select Mileage, RepairDate as date from repairitem where CarID = ? and deleted = 0 and RepairDate > ?" +
                            ")" +
                            " order by date limit 1",
                    new String[] {
                            Integer.toString(car.id),
                            Long.toString(d.getTime()),
                            Integer.toString(car.id),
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
                com.analytics.agent.ErrorReporter.reportError(App.getContext(), "localDB getMinMileageAfterDate: " + e.toString());
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return minMileage;
    }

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
                com.analytics.agent.ErrorReporter.reportError(App.getContext(), "localDB loadCarByGUID: " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return car;
    }

    public RepairRecord getLastRepairItemForDetailType(int itemType, int carID)
    {
        RepairRecord result = null;
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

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
                com.analytics.agent.ErrorReporter.reportError(App.getContext(), "localDB getLastRepairItemForDetailType: " + e.toString());
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public String getMainItemAzureID(PicAttachment pic)
    {
        String AzureID = null;
        Cursor cursor = null;
        try
        {
            if (pic.azureId != null && !pic.azureId.isEmpty())
            {
                AzureID = pic.azureId; // pic的AzureID
            }
            else // 從main item的取
            {
                SQLiteDatabase db = getReadableDatabase();
                switch (EntryType.fromCode(pic.itemType)) {
                    case Refuel: {
                        cursor = db.query("RefuelItem", null, "id = ?", new String[]{Integer.toString(pic.itemId)}, null, null, null);
                        if (cursor.moveToFirst())
                            AzureID = cursor.getString(cursor.getColumnIndex("AzureItemID"));
                    }
                    break;
                    case Maintain:
                    case Fix:
                    case Accident: {
                        cursor = db.query("RepairItem", null, "id = ?", new String[]{Integer.toString(pic.itemId)}, null, null, null);
                        if (cursor.moveToFirst())
                            AzureID = cursor.getString(cursor.getColumnIndex("AzureItemID"));
                    }
                    break;
                    case Car: {
                        cursor = db.query("PetroCar", null, "id = ?", new String[]{Integer.toString(pic.itemId)}, null, null, null);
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
                        cursor = db.query("TollItem", null, "id = ?", new String[]{Integer.toString(pic.itemId)}, null, null, null);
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
                com.analytics.agent.ErrorReporter.reportError(App.getContext(), "localDB getMainItemAzureID: " + e.toString());
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        return AzureID;
    }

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
                com.analytics.agent.ErrorReporter.reportError(App.getContext(), "localDB getCarToUploadFromLocalDB: " + e.toString());
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return carList;
    }
}
