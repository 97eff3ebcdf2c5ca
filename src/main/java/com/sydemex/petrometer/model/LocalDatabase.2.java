package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sydemex.petrometer.App;
import com.analytics.tracker.AnalyticsTracker;
import com.common.sqlite.DatabaseHelper;

// Local SQLite store. The methods below insert or update a record, and log any database error.
public class LocalDatabase extends DatabaseHelper {

    private static final String databaseName;
    private static final int dbVersion = 12;
    private static final String[] tableNames;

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
                AnalyticsTracker.reportError(App.getContext(), "localDB deleteQuestion: " + ex.toString());
            }
        }
        finally
        {
            if (c != null) {
                c.close();
            }
        }
    }

    public void updateCarModel(Car2 car)
    {
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        values.put("BrandID", car.brandId);
        values.put("SeriesID", car.seriesId);
        values.put("ModelID", car.modelId);
        try{
            db = this.getWritableDatabase();
            db.update("PetroCar", values, "AzureCarID = ?", new String[]{car.azureCarId});

        }
        catch(SQLException ex)
        {
            //  Handle database error
            Log.e("DB", ex.toString());
            if(ex != null)
            {
                AnalyticsTracker.reportError(App.getContext(), "localDB updateCarModel: " + ex.toString());
            }
        }
    }

    /***************************INSERT FUNCTIONS*****************************************/
    public void insertBrand(final Brand brand)
    {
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
                AnalyticsTracker.reportError(App.getContext(), "localDB insertBrand: " + ex.toString());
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

    public void insertModel(CarModel model)
    {
        ContentValues values = model.toContentValues();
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

            db.setTransactionSuccessful();
        }
        catch(SQLException ex)
        {
            //  Handle database error
            Log.e("DB", ex.toString());
            if(ex != null)
            {
                AnalyticsTracker.reportError(App.getContext(), "localDB insertModel: " + ex.toString());
            }
        }
        finally
        {
            if(c != null)
            {
                c.close();
            }
            db.endTransaction();
        }

    }

    public void insertModelGroup(CarSummary group)
    {
        SQLiteDatabase db = null;
        Cursor c = null;
        ContentValues values = group.toContentValues();
        try {
            db = this.getWritableDatabase();

            int carId = getCarLocalIdFromAzureId(group.azureCarId);
            if(carId > 0)
            {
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
                AnalyticsTracker.reportError(App.getContext(), "localDB InsertModelGroupToLocalDB: " + ex.toString());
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
                AnalyticsTracker.reportError(App.getContext(), "localDB insertSeries: " + ex.toString());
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
                AnalyticsTracker.reportError(App.getContext(), "localDB InsertCarSummaryToLocalDB: " + ex.toString());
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

    public void insertDateRange(DateRange range)
    {
        SQLiteDatabase db = null;
        Cursor c = null;
        ContentValues values = range.toContentValues();
        try {
            for(String table : tableNames)
            {
                if(table == range.dateRangeGuid)
                {
                    return;
                }
            }


            db = this.getWritableDatabase();

            if(range.dateRangeGuid == null)
            {
                range.dateRangeGuid = range.azureDateRangeId;
            }

            c = db.query("DateRange", null, "DateRangeGUID = ?", new String[]{range.dateRangeGuid}, null, null, null);
            if (c.moveToFirst())  //Record found
            {
                //Compare the record
                long currentTime = c.getLong(c.getColumnIndex("UpdateTime"));
                if(range.modifiedDate.getTime() >= currentTime)
                {
                    //Update the record;
                    if(range.azureDateRangeId != null && range.dateRangeGuid.compareTo(range.azureDateRangeId) == 0) {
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
                AnalyticsTracker.reportError(App.getContext(), "localDB insertDateRange: " + ex.toString());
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
                AnalyticsTracker.reportError(App.getContext(), "localDB insertInsuranceCompany: " + ex.toString());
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
                AnalyticsTracker.reportError(App.getContext(), "localDB insertMaintainType: " + ex.toString());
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

    public void insertMaintainModelMileage(MaintainItemEntity item)
    {
        SQLiteDatabase db = null;
        Cursor c = null;
        ContentValues values = item.toContentValues();
        try {
            if(values != null) {
                db = this.getWritableDatabase();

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
                AnalyticsTracker.reportError(App.getContext(), "localDB insertMaintainModelMileage: " + ex.toString());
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
        SQLiteDatabase db = null;
        Cursor c = null;
        boolean isSaved = false;
        ContentValues values = refuel.toContentValues();
        try {
            if(values != null) {

                db = this.getWritableDatabase();

                if(refuel.refuelGuid == null)
                {
                    refuel.refuelGuid = refuel.azureId;
                }

                c = db.query("RefuelItem", null, "RefuelGUID = ?", new String[]{refuel.refuelGuid}, null, null, null);
                if (c.moveToFirst())  //Record found
                {
                    //Compare the record
                    long currentTime = c.getLong(c.getColumnIndex("UpdateTime"));
                    if(refuel.modifiedDate.getTime() >= currentTime) {
                        //Update the record;
                        if(refuel.azureId != null && refuel.refuelGuid.compareTo(refuel.azureId) == 0)
                        {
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
                isSaved = true;


            }
        }
        catch(SQLException ex)
        {
            //  Handle database error
            Log.e("DB", ex.toString());
            if(ex != null)
            {
                AnalyticsTracker.reportError(App.getContext(), "localDB insertRefuelItem: " + ex.toString());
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
}
