package com.sydemex.petrometer.model;

import com.sydemex.petrometer.service.AzureSyncService.CompletionCallback;

import java.util.Date;

public interface Syncable {
	
	// Retrieves the ID of this entry
	public String getId();
    public String getName();
    public EntryType getOwner();
    
    public long getTimestamp();
    public Date getCreatedDate();
    public Date getModifiedDate();
    public void setModifiedDate(Date modifiedDate);
	public void setId(String recordId);

	public boolean isSynced();

	public void sync() throws DataException;
	public void setAmount(double amount);
	public void setTimestamp(long timestamp);
	public void setCreatedDate(Date date);
	public void flush();
	public void setSource(CompletionCallback callback);
	
	public void reset();
	
	public double getAmount();
	public boolean isDeleted();

	public int getRevision();

	public void setOrder(int order);
	public int getOrder();

	public void setDeleted(boolean deleted);
}
