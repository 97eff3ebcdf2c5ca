package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.c.b.a_2;
import com.d.a.c_2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalDatabase extends a_2 {
    private static final String databaseName;
    private static final int dbVersion = 12;

    private static final String[] tableNames;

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
                c_2.b(App.getContext(),
                        "localDB getModelNameByID: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return modelName;
    }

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
                c_2.b(App.getContext(),
                        "localDB getInsuranceComopanyList: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return insuranceCompanies;
    }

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
                c_2.b(App.getContext(),
                        "localDB getCarAzureIDForModelReqFromLocalID: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return azureID;
    }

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
                c_2.b(App.getContext(),
                        "localDB getInsuranceCompanyLastSyncTime: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return date;
    }

    public List<Post> getDrafts() {
        List<Post> drafts = new ArrayList<>();

        drafts.addAll(getQuestionsFromTable("DraftQuestion"));
        drafts.addAll(getAnswersForQuestion(null, "DraftAnswer"));

        return drafts;
    }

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
                c_2.b(App.getContext(),
                        "localDB getMaintainTypeLastSyncTime: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return date;
    }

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
                c_2.b(App.getContext(),
                        "localDB getMaintainTypes: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return types;
    }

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
                c_2.b(App.getContext(),
                        "localDB getMaintDetailToUploadFromLocalDB: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return maintainItems;
    }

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
                c_2.b(App.getContext(),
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
                c_2.b(App.getContext(),
                        "localDB loadFuelCards: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return fcList;
    }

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
                c_2.b(App.getContext(),
                        "localDB getFuelCardsToUpload: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return fcList;
    }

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
                c_2.b(App.getContext(),
                        "localDB getFuelCardLastSyncTime: " + e.toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return date;
    }
}
