/*
 * Sets out the shared contract for an entry tied to a car by its local ID: an amount, mileage,
 * dates and a memo, saved locally and uploaded with a completion callback.
 */
package com.sydemex.petrometer.model;

import com.sydemex.petrometer.service.AzureSyncService.CompletionCallback;

import java.util.Date;

public interface Syncable {
	
	// Retrieves the ID of this entry
	public String getId();
    public String getMemo();
    public EntryType getEntryType();
    
    public long getMileage();
    public Date getDate();
    public Date getEffectiveDate();
    public void setDate(Date date);
	public void setMemo(String memo);

	public boolean hasMileage();

	/**
	 * save reports failure by throwing DataException, while upload reports its outcome through the
	 * callback.
	 */
	public void save() throws DataException;
	public void setAmount(double amount);
	public void setMileage(long mileage);
	public void setEffectiveDate(Date date);
	public void markChanged();
	public void upload(CompletionCallback callback);
	
	public void delete();
	
	public double getAmount();
	public boolean isLastRecordMissed();

	public int getLocalId();

	public void setCarId(int carId);
	public int getCarId();

	public void setLastRecordMissed(boolean lastRecordMissed);
}
