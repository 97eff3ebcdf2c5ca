package com.sydemex.petrometer.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sydemex.petrometer.App;
import com.storage.db.DatabaseHelper;
import com.tracking.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocalDatabase extends DatabaseHelper {
	private static final String databaseName;
	private static final int dbVersion = 12;

	public int getMaxMileage(Car car) {
		int result=0;
		Cursor c = null;
		try {
			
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
				AnalyticsTracker.reportError(App.getContext(), "localDB getMaxMileage: "+e.toString());
			}
		} finally {
			if (c!=null) c.close();
		}
		return result;
	}

	// 获得车辆最早记录日期
	public Date getEarliestRecordDate(Car car) {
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
				AnalyticsTracker.reportError(App.getContext(), "localDB getEarliestRecordDate: "+e.toString());
			}
		} finally {
			if (c!=null) c.close();
		}
		return result;
	}
	
	
	// 加载所有自定义时间区间
	public List<DateRange> getAllDateRanges() {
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
				AnalyticsTracker.reportError(App.getContext(), "localDB getAllDateRange: "+e.toString());
			}
		} finally {
			if (c!=null) c.close();
		}
		
		return ranges;
	}
	
	
	public List<Brand> loadBrands() {
		List<Brand> brandItems=new ArrayList<Brand>();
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
        				AnalyticsTracker.reportError(App.getContext(), "localDB loadBrandsFromDatabase: "+e2.toString());
        			}
             } finally {
                    if (c!=null) c.close();
             }
		} catch (Throwable t) {
			throw rethrow(t);
		}
		return brandItems;
	}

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
				AnalyticsTracker.reportError(App.getContext(), "localDB getBrandLastSyncTime: "+e.toString());
			}
		} finally {
			if (c!=null) c.close();
		}
		return result;
	}
	
	

	// 所有维修记录，按日期
	public List<RepairRecord> loadRepairItems(int carId) {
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
    				AnalyticsTracker.reportError(App.getContext(), "localDB getRepairItemsFromLocalDB: "+e2.toString());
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
    				AnalyticsTracker.reportError(App.getContext(), "localDB getRepairToUploadFromLocalDB: "+e2.toString());
    			}
			} finally {
				if (c!=null) c.close();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
		return repairRecordItems;
	}
			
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
				AnalyticsTracker.reportError(App.getContext(), "localDB getLastMaintanance: "+e2.toString());
			}
		} finally {
			if (c!=null) c.close();
		}
		return numberOfTicketsUnPaid;
	}
	
	public List<FuelTicket> loadTicketsToUpload(String carGuid) {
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
    				AnalyticsTracker.reportError(App.getContext(), "localDB getTicketToUploadFromLocalDB: "+e2.toString());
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
				AnalyticsTracker.reportError(App.getContext(), "localDB getTotalRecordCount: "+e.toString());
			}
		} finally {
			if (c!=null) c.close();
		}
		return result;
	}
	
	//FuelTypes for country
	public List<FuelType> getFuelTypes() {
		List<FuelType> fuelTypes =new ArrayList<FuelType>();
		try {
			Cursor c = null;
			try {
				Context context = App.getContext();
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
    				AnalyticsTracker.reportError(App.getContext(), "localDB getFuelTypeList: "+e2.toString());
    			}
			} finally {
				if (c!=null) c.close();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
		return fuelTypes;
	}
	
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
    				AnalyticsTracker.reportError(App.getContext(), "localDB getTollItemsFromLocalDB: "+e2.toString());
    			}
			} finally {
				if (c!=null) c.close();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
		return tollItems;
	}
	
	public ModelRequest getModelRequest(String carGuid) {
		ModelRequest car = null;
		Cursor c = null;
		try {
			String sql = "select * from CarModelRequest where CarGUID = ?";
			c = this.getReadableDatabase().rawQuery(sql, new String[]{carGuid});		
			if (c.moveToFirst()) {
				ContentValues v= new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, v);
				car=new ModelRequest(v);
			}
		} catch (SQLException e) {
			Log.e("DB", e.toString());
			if (e!=null) {
				AnalyticsTracker.reportError(App.getContext(), "localDB getModelRequest: "+e.toString());
			}
		} finally {
			if (c!=null) c.close();
		}
		return car;
	}
	
	
	public void deleteModelRequest(String carGuid) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.delete("CarModelRequest", "CarGUID = ?", new String[] {carGuid});

		} catch (SQLException e) {
			Log.e("DB", e.toString());
			if (e!=null) {
				AnalyticsTracker.reportError(App.getContext(), "localDB deleteModelRequest: "+e.toString());
			}
		}
	}

	
}
