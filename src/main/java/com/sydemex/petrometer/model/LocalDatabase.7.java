package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.util.Log;

import com.sydemex.petrometer.App;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalDatabase extends com.storage.database.DatabaseHelper {

	private static String databaseName;
	private static final int dbVersion = 12;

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
				com.report.errors.ErrorReporter.reportErrors(App.getContext(), "localDB getAttachmentMissingItems: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return picAttachmentList;
	}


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
				com.report.errors.ErrorReporter.reportErrors(App.getContext(), "localDB getMaintainDetailMileageForCar: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return maintainItemList;
	}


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
				com.report.errors.ErrorReporter.reportErrors(App.getContext(), "localDB getModelGroupIDByModelID: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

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
				com.report.errors.ErrorReporter.reportErrors(App.getContext(), "localDB getPicAttachmentsToUploadFromLocalDB: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return picAttachmentList;
	}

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
				com.report.errors.ErrorReporter.reportErrors(App.getContext(), "localDB getBandNameByID: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}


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
				com.report.errors.ErrorReporter.reportErrors(App.getContext(), "localDB getTicketLastSyncTime: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return lastSyncTime;
	}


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
				com.report.errors.ErrorReporter.reportErrors(App.getContext(), "localDB getSeriesNameByID: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}



	public void clearQuestionCache(String questionDBName) {

		Cursor c = null;
		try {
			c = getReadableDatabase().query(questionDBName, null, null, null, null, null, null);
			if (c.moveToFirst()) {
				do {
					ContentValues values = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(c, values);
					Question question = new Question(values);
					question.clearCache();

				} while (c.moveToNext());
			}

		} catch (SQLException ex) {
			Log.e("DB", ex.toString());
			if (ex != null) {
				com.report.errors.ErrorReporter.reportErrors(App.getContext(), "localDB cleanQustionCache: " + ex.toString());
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
				com.report.errors.ErrorReporter.reportErrors(App.getContext(), "localDB cleanQustionCache: " + ex.toString());
			}
		}
	}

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
				com.report.errors.ErrorReporter.reportErrors(App.getContext(), "localDB getPictureAttachmentsLastSyncTime: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return lastSyncTime;
	}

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
				com.report.errors.ErrorReporter.reportErrors(App.getContext(), "localDB getTollIToUploadFromLocalDB: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return tollItemList;
	}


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
				com.report.errors.ErrorReporter.reportErrors(App.getContext(), "localDB getQuestions: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return questionList;
	}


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
				com.report.errors.ErrorReporter.reportErrors(App.getContext(), "localDB getModelReqSyncTime: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return lastSyncTime;

	}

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
				com.report.errors.ErrorReporter.reportErrors(App.getContext(), "localDB GetModelGroupFromLocalDB: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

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
				com.report.errors.ErrorReporter.reportErrors(App.getContext(), "localDB GetCarSummarizeFromLocalDB: " + ex.toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}
}
