/*
 * Backs one timeline entry, such as a refuel, repair, insurance or toll record, for both the
 * timeline list rows and the edit pages. It exposes formatted strings, visibility flags and
 * spinner positions for RoboBinding, turns edited text back into numbers on the wrapped
 * TimelineEntry, and persists pictures, linked maintenance items and the entry itself through the
 * local database and the sync service. Refuel amount, unit price, volume, remaining fuel and the
 * full-tank flag are recomputed from each other against the selected car's tank size, and each
 * setter fires change events for the properties that depend on it. Edit pages receive the instance
 * through a Parcel, written by writeToParcel and read back by the Parcel constructor in the same
 * field order. The PageView is not parcelled, so setView must run before the validating setters or
 * the date pickers. Fuel types, insurance types and companies are loaded lazily, and some position
 * methods read those lists without loading them first.
 */
package com.sydemex.petrometer.viewmodel;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;
import org.robobinding.widget.view.ClickEvent;
import org.robobinding.widget.view.FocusChangeEvent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.model.DataException;
import com.sydemex.petrometer.model.TimelineEntry;
import com.sydemex.petrometer.model.EntryType;
import com.sydemex.petrometer.model.FuelType;
import com.sydemex.petrometer.model.InsuranceCompany;
import com.sydemex.petrometer.model.InsuranceType;
import com.sydemex.petrometer.model.LocalDatabase;
import com.sydemex.petrometer.model.MaintainItem;
import com.sydemex.petrometer.model.MaintainItemEntity;
import com.sydemex.petrometer.model.PicAttachment;
import com.sydemex.petrometer.model.RefuelRecord;
import com.sydemex.petrometer.model.RepairRecord;
import com.sydemex.petrometer.model.ServiceRecord;
import com.sydemex.petrometer.model.Toll;
import com.sydemex.petrometer.model.UnitSystem;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.service.ServiceUtil;
import com.sydemex.petrometer.view.EditRefuelActivity;
import com.sydemex.petrometer.view.EditRepairActivity;
import com.sydemex.petrometer.view.EditTollActivity;
import com.sydemex.petrometer.view.PageView;
import com.sydemex.petrometer.view.PictureViewerActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecordItemViewModel extends AbstractPresentationModel implements Parcelable, org.robobinding.itempresentationmodel.ItemPresentationModel<TimelineEntry>
{
	/**
	 * The wrapped entry that every getter and setter reads and writes; updateData replaces it when
	 * a list row is rebound.
	 */
	private TimelineEntry item;
	/**
	 * Page used for field errors and the mileage hint. It is transient and never written to the
	 * Parcel, so it is null after unparcelling until setView is called.
	 */
	private transient PageView view;
	/**
	 * Pictures of this entry as loaded by updateData; addPictures and deletePictures walk it to
	 * persist deletions.
	 */
	private List<PicAttachment> pictureAttachments;
	public List<InsuranceType> insuranceTypes;
	public List<InsuranceCompany> insuranceCompanies;
	/**
	 * Maintenance details linked to a repair record, filled by loadAssociatedItems and compared
	 * with the user's selection in syncLinkedItems.
	 */
	public List<MaintainItem> associatedItems;
	/**
	 * Null until loadFuelTypes runs; getSelectedFuelTypePos and setSelectedFuelTypePos index into
	 * it directly.
	 */
	private List<FuelType> fuelTypes;
	/**
	 * True when this refuel fills the tank; while it is set, remaining fuel is kept at tank size
	 * minus refuel volume.
	 */
	private boolean fullFilled;
	private int position;
	
	/**
	 * Android needs this static creator to rebuild the view model on the receiving page, because
	 * onItemClicked passes this object in a Bundle.
	 */
	public static final Parcelable.Creator<RecordItemViewModel> CREATOR
    = new Parcelable.Creator<RecordItemViewModel>() {
        @Override
        public RecordItemViewModel createFromParcel(Parcel in) {
            return new RecordItemViewModel(in);
        }
 
        @Override
        public RecordItemViewModel[] newArray(int size) {
            return new RecordItemViewModel[size];
        }
    };
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them: entry, position, fuel types,
	 * full flag, pictures, insurance types, companies, linked items. Each list is preceded by a
	 * byte that is 0x01 when the list was non-null, so changing either side alone shifts every
	 * later read.
	 */
	protected RecordItemViewModel(Parcel in) {
		// These defaults are overwritten below when the flag bytes say the lists were present, and
		// set to null when they were absent.
		this.pictureAttachments = new ArrayList<>();
		this.associatedItems = new ArrayList<MaintainItem>();
		item = (TimelineEntry) in.readValue(TimelineEntry.class.getClassLoader());
        position = in.readInt();
        if (in.readByte() == 0x01) {
            fuelTypes = new ArrayList<FuelType>();
            in.readList(fuelTypes, FuelType.class.getClassLoader());
        } else {
            fuelTypes = null;
        }
        fullFilled = in.readByte() != 0x00;
        if (in.readByte() == 0x01) {
            pictureAttachments = new ArrayList<PicAttachment>();
            in.readList(pictureAttachments, PicAttachment.class.getClassLoader());
        } else {
            pictureAttachments = null;
        }
        if (in.readByte() == 0x01) {
            insuranceTypes = new ArrayList<InsuranceType>();
            in.readList(insuranceTypes, InsuranceType.class.getClassLoader());
        } else {
            insuranceTypes = null;
        }
        if (in.readByte() == 0x01) {
        	insuranceCompanies = new ArrayList<InsuranceCompany>();
            in.readList(insuranceCompanies, InsuranceCompany.class.getClassLoader());
        } else {
            insuranceCompanies = null;
        }
        if (in.readByte() == 0x01) {
            associatedItems = new ArrayList<MaintainItem>();
            in.readList(associatedItems, MaintainItem.class.getClassLoader());
        } else {
            associatedItems = null;
        }
	}
	
	/**
	 * Empty lists let getPictureCountStr and syncLinkedItems work before any entry is bound.
	 */
	public RecordItemViewModel()
	{
		pictureAttachments = new ArrayList<>();
		associatedItems = new ArrayList<MaintainItem>();
	}
	
	/**
	 * Prepares a new entry for the selected car, stamped with the current time. Price, fuel type
	 * and tank level are carried over from the latest refuel. If that refuel ended with a full
	 * tank (its remaining plus refuelled volume almost equals the tank size), the new entry starts
	 * as full. Otherwise it starts with the previous remaining amount; for example, 12 remaining
	 * plus 20 refuelled in a 40 tank gives 12.
	 */
	public RecordItemViewModel(TimelineEntry item, RefuelRecord latestFuelRecord)
	{
		pictureAttachments = new ArrayList<>();
		this.item = item;
		this.item.setCarId(App.getSelectedCar().localId);
		this.item.setDate(new Date());
		associatedItems = new ArrayList<MaintainItem>();
		position = 0;
		if(latestFuelRecord != null)
		{
			this.item.setUnitPrice(latestFuelRecord.fuelPrice);
			this.item.setFuelType(latestFuelRecord.fuelType);
			if(ServiceUtil.almostEqual(latestFuelRecord.fuelRemaining + latestFuelRecord.refuelVolume, App.getSelectedCar().fuelTankSize))
			{
				setFullFilled(true);
			}
			else
				this.item.setFuelRemaining(latestFuelRecord.fuelRemaining);
		}
	}
	
	/**
	 * Loads fuel types only once. The change event makes the bound spinner rebuild its names from
	 * getFuelTypeNameList.
	 */
	public void loadFuelTypes()
	{
		if(fuelTypes == null)
		{
			fuelTypes = App.getDatabase().getFuelTypes();
			firePropertyChange("fuelTypeNameList");
		}
	}

	/**
	 * Called by the list binding for each row. The picture list is cleared and refilled in place,
	 * so getPictureAttachments keeps returning the same list object across rebinds.
	 */
	@Override
	public void updateData(int position, TimelineEntry element) {
		item = element;
		this.position = position;
		pictureAttachments.clear();
		// Pictures are keyed by both the record's local id and the entry type.
		pictureAttachments.addAll(App.getDatabase().loadPictureAttachments(item.getItem().getLocalId(), item.getType()));
	}

	/**
	 * Persists picture edits made on the edit page. Pictures with rowId 0 have never been stored,
	 * so they are tied to this entry (local id, type code and Azure id) and inserted. Stored
	 * pictures that were flagged deleted are written again with the flag, and their image files
	 * are removed.
	 */
	public void addPictures(List<PicAttachment> paList) {
		LocalDatabase database = App.getDatabase();
		for (PicAttachment pa: paList) {
			if (pa.rowId == 0) {  //new added, not saved previously
				pa.mainItemId = item.getItem().getLocalId();
				pa.mainItemType = item.getType().getCode();
				pa.mainItemAzureId = item.getAzureId();
				pa.markChanged();
				database.insertPictureAttachment(pa);
			}
		}
		for (PicAttachment pa : pictureAttachments)
		{
			if(pa.deleted)
			{
				database.insertPictureAttachment(pa);
				pa.deleteFile();
			}
		}
		
	}
	
	/**
	 * Makes bound views re-read the two tank getters, which take their values from the selected
	 * car rather than from the entry.
	 */
	public void notifyFuelTankChanged()
	{
		firePropertyChange("fuelTankScaleInNumber");
		firePropertyChange("fuelTankSizeInNumber");
	}	
	
	/**
	 * Removes the pictures of this entry together with the ones added on the edit page. Unsaved
	 * pictures (rowId 0) only lose their file because no row exists for them. Stored pictures in
	 * newPictures are flagged deleted and saved. Every picture in pictureAttachments is flagged,
	 * saved and has its file deleted.
	 */
	public void deletePictures(List<PicAttachment> newPictures)
	{
		LocalDatabase database = App.getDatabase();
		for (PicAttachment pa : newPictures)
		{
			if(pa.rowId  == 0) // not saved
				pa.deleteFile();
			else
			{
				pa.deleted = true;
				pa.markChanged();
				database.insertPictureAttachment(pa);
			}
		}
		for (PicAttachment pa : pictureAttachments)
		{
			pa.deleted = true;
			pa.markChanged();
			database.insertPictureAttachment(pa);
			pa.deleteFile();
		}
	}
	
	/**
	 * Delegates to the entry; any DataException it raises passes to the caller.
	 */
	public void saveItem() throws DataException
	{
		item.save();
	}
	
	/**
	 * Brings stored maintenance details in line with the user's selection. Every selected item is
	 * saved. Every previously linked item whose detailGuid matches no selected item (ignoring
	 * case) is flagged deleted, marked not uploaded, stamped with the current time and saved.
	 * associatedItems must already reflect the stored links, as loaded by loadAssociatedItems.
	 */
	public void syncLinkedItems(List<MaintainItem> selectedItems)
	{
		LocalDatabase database = App.getDatabase();
		for (MaintainItem newItem : selectedItems)
		{
			database.saveMaintainDetail(newItem);
		}
    	for (MaintainItem oldItem : associatedItems)
    	{
			// A count of 0 means no selected item carries this detail's guid.
			if(com.annimon.stream.Stream.of(selectedItems).filter(selected -> isSameDetail(oldItem, selected)).count() == 0)
			{
				oldItem.deleted = true;
				oldItem.uploaded = false;
				oldItem.modifiedDate = new Date();
				database.saveMaintainDetail(oldItem);
			}
    	}
	}
	
	public void deleteItem()
	{
        item.delete();
	}
	
	/**
	 * Uploads the entry first. Only after that upload succeeds are its pictures uploaded, and for
	 * repair records its maintenance items too. The follow-up callbacks do nothing with their
	 * results.
	 */
	public void uploadItem()
	{
		item.upload(new AzureSyncService.CompletionCallback() {
			
			@Override
			public void onComplete(boolean success, Exception error) {
				if(success)
				{
					final AzureSyncService service = App.getDataService();
					// Pictures are chosen by the record's local id and entry type code, the same
					// key updateData loads them with.
					service.uploadPicturesInRange(item.getItem().getLocalId(), item.getType().getCode(), new AzureSyncService.CompletionCallback() {
						
						@Override
						public void onComplete(boolean success, Exception error) {
							
						}
					});
					if(item.getItem() instanceof RepairRecord)
					{
						service.uploadRepairMaintainItems((RepairRecord)item.getItem(), new AzureSyncService.CompletionCallback() {
							
							@Override
							public void onComplete(boolean success, Exception error) {
								
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Flags every linked maintenance item as deleted, the same way syncLinkedItems handles
	 * deselected ones, and leaves the associatedItems list itself unchanged.
	 */
	public void removeAssociatedItems()
	{
		LocalDatabase database = App.getDatabase();
    	for (MaintainItem  oldItem: associatedItems)
    	{
			oldItem.deleted = true;
			oldItem.uploaded = false;
			oldItem.modifiedDate = new Date();
			database.saveMaintainDetail(oldItem);
    	}		
	}
	
	/**
	 * Builds the fixed three-entry list once. NotSelected comes first, so position 0 stands for no
	 * choice, followed by Compulsory and Commerial.
	 */
	public void initInsuranceTypes()
	{
		if(insuranceTypes == null)
		{
			insuranceTypes = new ArrayList<InsuranceType>();
			insuranceTypes.add(InsuranceType.NotSelected);
			insuranceTypes.add(InsuranceType.Compulsory);
			insuranceTypes.add(InsuranceType.Commerial);
		}
	}
	
	/**
	 * The visibility getters map the entry type or content to View.VISIBLE or View.GONE for layout
	 * binding; GONE also frees the layout space.
	 */
	public int getLastRecordMissingVisibility()
	{
		return (item.getType() == EntryType.Refuel || item.getType() == EntryType.Maintain) ? View.VISIBLE : View.GONE;
	}
	
	public int getClaimAmountVisibility()
	{
		return (item.getType() == EntryType.Accident) ? View.VISIBLE : View.GONE;
	}
	
	public int getInsuranceVisibility()
	{
		return item.getType() == EntryType.Insurance ? View.VISIBLE : View.GONE;
	}
	
	public int getRefuelVisibility() {
		return item.getType() == EntryType.Refuel ? View.VISIBLE : View.GONE;
	}
	
	/**
	 * A null list and an empty list both hide the picture section.
	 */
	public int getPictureVisibility() {
		return (pictureAttachments != null &&  pictureAttachments.size() != 0) ? View.VISIBLE : View.GONE;
	}
	
	public int getFuelCardVisibility() {
		return item.getType() == EntryType.FuelCard ? View.VISIBLE : View.GONE;
	}
	
	/**
	 * The memo row is shown only for a non-empty memo.
	 */
	public int getMemoVisibility() {
		return (item.getMemo() == null || item.getMemo().isEmpty()) ? View.GONE : View.VISIBLE;
	}
	
	public int getEffectiveDateVisibility()
	{
		return (item.getType() == EntryType.Insurance || item.getType() == EntryType.AnnualInspect) ? View.VISIBLE : View.GONE;
	}
	
	/**
	 * Returns one fixed title for Insurance and another for AnnualInspect, the two types for which
	 * getEffectiveDateVisibility shows the field. Any other type yields null.
	 */
	public String getEffectiveDateTitle()
	{
		String result = null;
		if(item.getType() == EntryType.Insurance)
			result = "保险生效时间";
		else if(item.getType() == EntryType.AnnualInspect)
			result = "年检到期时间";
		
		return result;
	}
	
	/**
	 * Exactly one of the data block and the period summary is visible, because this is the inverse
	 * of getPeriodSumItemVisible.
	 */
	public int getDataItemVisible()
	{
		return getPeriodSumItemVisible() == View.GONE ? View.VISIBLE : View.GONE;
	}
	
    public int getVisibility()
    {
        return item.getType() == EntryType.Insurance ? View.VISIBLE : View.GONE;
    }
    
    /**
     * Stores the page and immediately fills hint slot 0 with the valid mileage range for the
     * entry's date. Passing null only clears the reference.
     */
    public void setView(PageView view)
    {
    	this.view = view;
    	if(this.view != null)
    		this.view.setFieldHint(0, getItemMileageRangeStr());
    }

   	/**
   	 * Exposes remaining fuel as a float for a numeric control; setFuelRemainingInNumber is the
   	 * write side.
   	 */
   	public float getFuelRemainingInNumber() {
		return (float) item.getFuelRemaining();
	}

	/**
	 * The "#.##" pattern keeps at most two decimals and drops trailing zeros; for example, 12.0
	 * prints as 12 and 3.14159 as 3.14.
	 */
	public String getRefuelRemainingStr() {
    	return new DecimalFormat("#.##").format(item.getFuelRemaining());
	}

	public String getFuelPriceStr() {
		return new DecimalFormat("#.##").format(item.getUnitPrice());
	}

	/**
	 * Range on the remaining fuel is the car's mpg times the remaining volume; for example, mpg 10
	 * with 15 remaining gives 150. setMileagelRemainingStr inverts this.
	 */
	public String getMileagelRemainingStr() {
		 return new DecimalFormat("#.##").format(App.getSelectedCar().mpg * item.getFuelRemaining());
	}
	
	/**
	 * Returns null when no car is selected; otherwise picks the imperial or metric unit label from
	 * resources.
	 */
	public String getMileageUnit()
	{
		return App.getSelectedCar() != null
				? (App.getSelectedCar().getDataUnit().compareTo(UnitSystem.Imperial) == 0
						? App.getContext().getResources().getString(R.string.mileage_unit_Imperial)
						: App.getContext().getResources().getString(R.string.mileage_unit_Metric))
				: null;
	}
	
	/**
	 * A stored count of 0 is replaced by 4 on the selected Car object itself, so later reads of
	 * that object also see 4.
	 */
	public int getFuelTankScaleInNumber(){
		if(App.getSelectedCar().fuelTankScaleCount == 0)
			App.getSelectedCar().fuelTankScaleCount = 4;
		return App.getSelectedCar().fuelTankScaleCount;
	}
	
	/**
	 * A tank size of 0 is likewise replaced by 40 on the selected Car object.
	 */
	public float getFuelTankSizeInNumber(){
		if(App.getSelectedCar().fuelTankSize == 0)
			App.getSelectedCar().fuelTankSize = 40;
		return App.getSelectedCar().fuelTankSize;
	}
	
	public String getDistancePriceStr() {
		return new DecimalFormat("#.##").format(item.getCostPerUnit());
	}
	
	public String getDistancePriceTitle()
	{
		return App.getSelectedCar().getDataUnit().compareTo(UnitSystem.Imperial) == 0 ? App.getContext().getResources().getString(R.string.viewItem_mileage_price_Imperial) :
			 App.getContext().getResources().getString(R.string.viewItem_mileage_price_Metric);
	}

	public String getDrivenMileageStr() {
		return Long.toString(item.getMileageDriven());
	}

	/**
	 * Imperial cars show getEfficiency and other cars getConsumption, matching the title that
	 * getFuelConsumptionTitle picks.
	 */
	public String getFuelConsumptionStr() {
		DecimalFormat df = new DecimalFormat("#.##");
    	if(App.getSelectedCar().getDataUnit().compareTo(UnitSystem.Imperial) == 0)
    		return df.format(item.getEfficiency());
    	else
    		return df.format(item.getConsumption());
	}
	
	public String getFuelConsumptionTitle()
	{
		return App.getSelectedCar().getDataUnit().compareTo(UnitSystem.Imperial) == 0 ? App.getContext().getResources().getString(R.string.viewItem_MPG_Imperial) :
			 App.getContext().getResources().getString(R.string.viewItem_fuel_consumption_Metric);
	}
	
	/**
	 * Finds the position of the entry's fuel type in fuelTypes for the spinner; loadFuelTypes must
	 * have run first. When no code matches, the loop runs to the end and the result equals the
	 * list size.
	 */
	public int getSelectedFuelTypePos() {
		int index = 0;
		for (FuelType t : fuelTypes) {
			if(t.getCode() == item.getFuelType())
				break;
			index++;
		}
		return index;
	}
	
	/**
	 * Spinner write-back that stores the code of the type at that position; the index must lie
	 * within fuelTypes.
	 */
	public void setSelectedFuelTypePos(int selectedIndex)
	{
		FuelType type = fuelTypes.get(selectedIndex);
		item.setFuelType(type.getCode());
	}
	
	/**
	 * Fires the event so the bound check box re-reads getPaidByCard.
	 */
	public void setPaidByCard(boolean value)
	{
		item.setPaidByFuelCard(value);
		firePropertyChange("paidByCard");
	}
	
	public boolean getPaidByCard()
	{
		return item.isPaidByFuelCard();
	}
	
    /**
     * The annotation lets RoboBinding wrap each name in a StringViewModel for the spinner items.
     * An empty list is returned until fuel types are loaded.
     */
    @ItemPresentationModel(StringViewModel.class)
    public List<String> getFuelTypeNameList() {
        List<String> nameList = new ArrayList<>();
        if(fuelTypes != null)
        {
	        for (FuelType t : fuelTypes)
	        {
	        	nameList.add(t.getName());
			}
		}
        return nameList;
    }
    
    public boolean getFullFilled() {
		return fullFilled;
	}

	/**
	 * Sets the full flag and keeps remaining fuel consistent with it. When the flag is set and
	 * both volume and price are positive, remaining becomes tank size minus refuel volume; for
	 * example, tank 40 and volume 25 give 15. When the flag is cleared, remaining is reset to 0
	 * only if it still holds that derived value, so a value the user typed is kept.
	 */
	public void setFullFilled(boolean fullFilled) {
		this.fullFilled = fullFilled;
        double volume = item.getVolume();
        double price = item.getUnitPrice();
        int totalVolume = App.getSelectedCar().fuelTankSize;
		if(fullFilled)
		{
			if(ServiceUtil.compareDoubles(volume, 0) > 0 && ServiceUtil.compareDoubles(price, 0) > 0)
			{
				// new volume
				item.setFuelRemaining(totalVolume - volume);
				this.firePropertyChange("mileagelRemainingStr");
				this.firePropertyChange("refuelRemainingStr");
				this.firePropertyChange("fuelRemainingInNumber");
			}
		}
		else
		{
			if(ServiceUtil.compareDoubles(item.getFuelRemaining(),totalVolume - volume) == 0)
			{
				item.setFuelRemaining(0);
				this.firePropertyChange("mileagelRemainingStr");
				this.firePropertyChange("refuelRemainingStr");
				this.firePropertyChange("fuelRemainingInNumber");
			}
		}
		// Fired in both branches so the check box follows the flag even when no number changed.
		this.firePropertyChange("fullFilled");
	}
	
	/**
	 * Stores the slider value and re-derives the full flag. Remaining plus volume almost equal to
	 * the tank size counts as full, such as 15 + 25 in a 40 tank. setFullFilled may then rewrite
	 * remaining, which is why every remaining-related property is fired again afterwards.
	 */
	public void setFuelRemainingInNumber(float remaining) {
		item.setFuelRemaining(remaining);
		
		if(ServiceUtil.almostEqual(item.getFuelRemaining() + item.getVolume(),App.getSelectedCar().fuelTankSize))
			setFullFilled(true);
		else
			setFullFilled(false);
		this.firePropertyChange("fullFilled");
		this.firePropertyChange("mileagelRemainingStr");
		this.firePropertyChange("refuelRemainingStr");
		this.firePropertyChange("fuelRemainingInNumber");
	}
	
	/**
	 * Handles a typed unit price. Unparsable text leaves the price at 0, which is ignored, and so
	 * is a price almost equal to the current one. Otherwise volume is re-derived as amount divided
	 * by price; for example, 300 at 7.5 gives 40. That volume is rejected with a field error when
	 * it would overflow the tank: the volume alone is checked when full, remaining plus volume
	 * when not. A rejected price leaves the entry unchanged.
	 */
	public void setFuelPriceStr(String priceStr) {
		
		double price = 0L;
		try {
			price = Double.parseDouble(priceStr);
		}
		catch(NumberFormatException e)
		{
		}
		
		if(price != 0D && !ServiceUtil.almostEqual(price, item.getUnitPrice()))
		{
	        double volume = item.getValue() / price;
	        double remaining = item.getFuelRemaining();
	        int totalVolume = App.getSelectedCar().fuelTankSize;
	        if(fullFilled)
	        {
	        	if(ServiceUtil.compareDoubles(volume,  totalVolume) > 0)
	        	{
	        		// view must have been supplied through setView before this path runs.
	        		view.setFieldError(R.id.editrefuel_etPrice, R.string.editrefuel_ExceedCapacity);
	        		return;
	        	}
	        }
	        else
	        {
	        	if(ServiceUtil.compareDoubles(remaining + volume, totalVolume) > 0)
	        	{
	        		view.setFieldError(R.id.editrefuel_etPrice, R.string.editrefuel_ExceedCapacity);
	        		return;
	        	}
	        }
	        
			// Price and volume are written together, so the amount stays equal to price times
			// volume.
			item.setUnitPrice(price);
			item.setRefuelVolume(volume);
			
			// A full tank keeps remaining at tank size minus the new volume.
			if(fullFilled)
			{
				item.setFuelRemaining(totalVolume - volume);
				this.firePropertyChange("mileagelRemainingStr");
				this.firePropertyChange("refuelRemainingStr");
				this.firePropertyChange("fuelRemainingInNumber");
			}
	        this.firePropertyChange("fuelPriceStr");
	        this.firePropertyChange("itemVolumnStr");
	        this.firePropertyChange("fuelVolinNumber");
		}
	}

	/**
	 * Converts a typed range back to remaining fuel by dividing by the car's mpg; for example, 150
	 * at mpg 10 gives 15. Unparsable text, or an mpg almost equal to zero, leaves remaining at 0.
	 * The result is capped at tank size minus refuel volume, and all three remaining properties
	 * are fired so the fields show the capped value.
	 */
	public void setMileagelRemainingStr(String mileageStr) {
        double volume = item.getVolume();
        int totalVolume = App.getSelectedCar().fuelTankSize;
        double remaining = 0;
		try
		{
			double mileage = Double.parseDouble(mileageStr);
			double mpg = App.getSelectedCar().mpg;
			// new volume
            if(!ServiceUtil.almostEqual(mpg,0))
            	remaining = (mileage * 1.0) / mpg;
		}
		catch(NumberFormatException e)
		{
		}
		
		if(ServiceUtil.compareDoubles(remaining,totalVolume - volume) > 0)
			remaining = totalVolume - volume;
		item.setFuelRemaining(remaining);
		this.firePropertyChange("mileagelRemainingStr");
		this.firePropertyChange("refuelRemainingStr");
		this.firePropertyChange("fuelRemainingInNumber");
	}
	
	/**
	 * Applies the same cap as setMileagelRemainingStr to a typed remaining volume: with tank 40
	 * and volume 25, typing 20 stores 15. Unparsable text stores 0.
	 */
	public void setRefuelRemainingStr(String remainingStr) {
		
        double volume = item.getVolume();
        int totalVolume = App.getSelectedCar().fuelTankSize;
        double remaining = 0;
		try
		{
			remaining = Double.parseDouble(remainingStr);
		}
		catch(NumberFormatException e)
		{
		}
		
		if(ServiceUtil.compareDoubles(remaining,totalVolume - volume) > 0)
			remaining = totalVolume - volume;
	
		item.setFuelRemaining(remaining);
		this.firePropertyChange("mileagelRemainingStr");
		this.firePropertyChange("refuelRemainingStr");
		this.firePropertyChange("fuelRemainingInNumber");
	}
	
	/**
	 * Exposes the refuel volume as a float for a numeric control.
	 */
	public float getFuelVolinNumber() {
		return (float) item.getVolume();
	}
	
	/**
	 * Handles a typed refuel volume. A value equal to the current volume at two decimals is
	 * ignored. Otherwise the same capacity checks as in setFuelPriceStr apply, and the amount is
	 * recomputed from the unit price; for example, 20 at 7.5 gives 150. Unparsable text is treated
	 * as 0.
	 */
	public void setItemVolumnStr(String volumnStr) {
		
		double volume = 0L;
		try {
			volume = Double.parseDouble(volumnStr);
		}
		catch(NumberFormatException e)
		{
		}
		
		if(ServiceUtil.compareDoublesWithPrecision(volume, item.getVolume(),2) != 0)
		{
	        double remaining = item.getFuelRemaining();
	        int totalVolume = App.getSelectedCar().fuelTankSize;
	        if(fullFilled)
	        {
	        	if(ServiceUtil.compareDoubles(volume,  totalVolume) > 0)
	        	{
	        		view.setFieldError(R.id.editrefuel_etVolumn, R.string.editrefuel_ExceedCapacity);
	        		return;
	        	}
	        }
	        else
	        {
	        	if(ServiceUtil.compareDoubles(remaining + volume, totalVolume) > 0)
	        	{
	        		view.setFieldError(R.id.editrefuel_etVolumn, R.string.editrefuel_ExceedCapacity);
	        		return;
	        	}
	        }
	        
			item.setRefuelVolume(volume);
			double amount = item.getUnitPrice() * volume;
			item.setPrice(amount);
			// A full tank keeps remaining at tank size minus the new volume.
			if(fullFilled)
			{
				item.setFuelRemaining(totalVolume - volume);
				this.firePropertyChange("mileagelRemainingStr");
				this.firePropertyChange("refuelRemainingStr");
				this.firePropertyChange("fuelRemainingInNumber");
			}
			this.firePropertyChange("itemVolumnStr");
			this.firePropertyChange("fuelVolinNumber");
			this.firePropertyChange("itemAmountStr");
		}
	}
	
	public String getItemVolumnStr() {
		return new DecimalFormat("#.##").format(item.getVolume());
	}
    
    /**
     * Gives edit pages the underlying entry.
     */
    public TimelineEntry getItemWrapper() {
        return item;
    }
    
    public String getItemAmountStr() {
   		return new DecimalFormat("#.##").format(item.getValue());
    }
    
   	/**
   	 * Handles a typed total amount; a value equal at two decimals to the current amount is
   	 * ignored. For refuels, the implied volume (amount divided by unit price, e.g. 150 at 7.5 is
   	 * 20) is checked against the tank as in setItemVolumnStr. With a zero unit price the check is
   	 * skipped. Other entry types only store the amount.
   	 */
   	public void setItemAmountStr(String valueStr){
    	double price = 0L;
    	try {
			price = Double.parseDouble(valueStr);
		}
		catch(NumberFormatException e)
		{
		}
    	
		if(ServiceUtil.compareDoublesWithPrecision(price, item.getValue(),2) != 0)
		{
			double unitPrice = item.getUnitPrice();
	        double remaining = item.getFuelRemaining();
	        int totalVolume = App.getSelectedCar().fuelTankSize;
	        if(item.getType() == EntryType.Refuel)
	        {
		        if(!fullFilled)
		        {
		        	if(ServiceUtil.compareDoubles(unitPrice,0) > 0)
		        	{
		        		if(ServiceUtil.compareDoubles(remaining + (price / unitPrice),  totalVolume) > 0)
		        		{
		        			view.setFieldError(R.id.editrefuel_etAmount, R.string.editrefuel_ExceedCapacity);
		        			return;
		        		}
		        	}
		        }
		        else
		        {
		        	if(ServiceUtil.compareDoubles(unitPrice,0) > 0)
		        	{
		        		if(ServiceUtil.compareDoubles((price / unitPrice),  totalVolume) > 0)
		        		{
		        			view.setFieldError(R.id.editrefuel_etAmount, R.string.editrefuel_ExceedCapacity);
		        			return;
		        		}
		        	}
		        }
		        
				item.setPrice(price);
				// Volume is read back from the entry after the amount is set and stored as the
				// refuel volume; how getVolume derives it lives in TimelineEntry.
				item.setRefuelVolume(item.getVolume());
				
				// When full, and both unit price and amount are positive, remaining is recomputed
				// from the new volume.
				if(fullFilled)
				{
					if(ServiceUtil.compareDoubles(unitPrice, 0) > 0 && ServiceUtil.compareDoubles(price, 0) > 0)
					{
						double volume = totalVolume - item.getVolume();
						item.setFuelRemaining(volume);
						this.firePropertyChange("mileagelRemainingStr");
						this.firePropertyChange("refuelRemainingStr");
						this.firePropertyChange("fuelRemainingInNumber");
					}
				}
		        this.firePropertyChange("itemAmountStr");
		        this.firePropertyChange("itemVolumnStr");
		        this.firePropertyChange("fuelVolinNumber");
	        }
	        else
	        {
				item.setPrice(price);
		        this.firePropertyChange("itemAmountStr");
	        }
		}
   	}

    public String getItemOtherAmountStr() {
   		return new DecimalFormat("#.##").format(item.getOtherAmount());
    }
    
    /**
     * Shown only for a strictly positive amount; the claim amount follows the same rule.
     */
    public int getItemOtherAmountVisibility()
    {
    	return (ServiceUtil.compareDoubles(item.getOtherAmount(), 0) > 0) ? View.VISIBLE : View.GONE;
    }
   	 
   	/**
   	 * Unparsable text stores 0, and no change event is fired.
   	 */
   	public void setItemOtherAmountStr(String valueStr){
    	double price = 0L;
    	try {
			price = Double.parseDouble(valueStr);
		}
		catch(NumberFormatException e)
		{
		}

		item.setOtherAmount(price);
	}
	
	public String getItemClaimAmountStr() {
			return new DecimalFormat("#.##").format(item.getClaimAmount());
	}
	
    public int getItemClaimAmountVisibility()
    {
    	return (ServiceUtil.compareDoubles(item.getClaimAmount(), 0) > 0) ? View.VISIBLE : View.GONE;
    }
	
	/**
	 * Unparsable text stores a claim amount of 0, with no change event.
	 */
	public void setItemClaimAmountStr(String valueStr){
		double price = 0L;
		try {
			price = Double.parseDouble(valueStr);
		}
		catch(NumberFormatException e)
		{
		}
		item.setClaimAmount(price);
	}
    
   	/**
   	 * A mileage of 0 gives null, so the field stays empty instead of showing 0.
   	 */
   	public String getItemMileageStr() {
		return item.getMileage() == 0 ? null : Long.toString(item.getMileage());
	}
    
    public int getItemMileageVisibility()
    {
    	return item.hasMileage() ? View.VISIBLE : View.GONE;
    }
   	
	/**
	 * Builds the hint for valid mileage from the nearest neighbouring records by date; -1 from the
	 * database means no neighbour. With both neighbours the result is "12000 ~ 12500", only the
	 * earlier one gives "12000 ~ ", only the later one gives " ~ 12500", and neither (or no
	 * mileage) gives "".
	 */
	public String getItemMileageRangeStr() {
    	String result = "";
    	if(item.hasMileage())
    	{
    		LocalDatabase database = App.getDatabase();
    		// Both queries use the selected car and the entry's current date, which is why the
    		// date and time pickers re-run this after a change.
    		int maxMileageBefore = database.getMaxMileageBeforeDate(App.getSelectedCar(),item.getDate());
    		int minMileageAfter = database.getMinMileageAfterDate(App.getSelectedCar(),item.getDate());

        	if(maxMileageBefore > -1)
        	{
        		result = Integer.toString(maxMileageBefore) + " ~ ";
        	}
        	if(minMileageAfter > -1)
        	{
        		if(result.length() == 0)
        			result += " ~ ";
        		result += Integer.toString(minMileageAfter);
        	}
    	}
		return result;
	}
	
	/**
	 * Uses the same neighbour lookup, worded as an error: the BiggerThan resource string followed
	 * by the lower limit, then the SmallerThan string followed by the upper limit, joined by one
	 * space when both exist.
	 */
	public String getItemMileageErrorStr() {
		String result = "";
    	if(item.hasMileage())
    	{
    		LocalDatabase database = App.getDatabase();
    		int maxMileageBefore = database.getMaxMileageBeforeDate(App.getSelectedCar(),item.getDate());
    		int minMileageAfter = database.getMinMileageAfterDate(App.getSelectedCar(),item.getDate());

        	if(maxMileageBefore > -1)
        	{
        		result = App.getContext().getString(R.string.editrefuel_BiggerThan) + Integer.toString(maxMileageBefore);
        	}
        	if(minMileageAfter > -1)
        	{
        		if(result.length() > 0)
        			result += " ";
        		result += App.getContext().getString(R.string.editrefuel_SmallerThan) + Integer.toString(minMileageAfter);
        	}
    	}
		return result;
	}

	/**
	 * Unparsable or empty text becomes 0, which getItemMileageStr then shows as empty. The event
	 * fires only when the value really changes.
	 */
	public void setItemMileageStr(String valueStr) {
		long value = 0;
		try
		{
			value = Long.parseLong(valueStr);
		}
		catch(NumberFormatException e)
		{
		}
		if(value != item.getMileage())
		{
			item.setMileage(value);
			this.firePropertyChange("itemMileageStr");
		}
	}

	public String getItemMemo() {
		return item.getMemo();
	}
	
	public void setItemMemo(String memo) {
		item.setMemo(memo);
	}
	
	public void setLastRecordMissed(boolean missed) {
		item.setLastRecordMissed(missed);
	}
	
	public boolean getLastRecordMissed()
	{
		return item.isLastRecordMissed();
	}
	
	public int getLastMissingVisible()
	{
		return item.isLastRecordMissed() ? View.VISIBLE : View.GONE;
	}
	
	/**
	 * Returns the count as text, 0 when the list is null.
	 */
	public String getPictureCountStr()
	{
		int count = 0;
		if(pictureAttachments != null)
			count = pictureAttachments.size();
		return Integer.toString(count);
	}
	
	public List<PicAttachment> getPictureAttachments()
	{
		return pictureAttachments;
	}
	
	/**
	 * Opens the picture viewer with the file paths of every attachment that has one, starting at
	 * the first. The view's context must be the PageView activity for the cast to succeed.
	 */
	public void onCameraClicked(ClickEvent handler)
	{
        PageView page = (PageView)handler.getView().getContext();
        Bundle b = new Bundle(2);
        ArrayList<String> pictures = new ArrayList<>();
        for(PicAttachment pic: pictureAttachments)
        {
        	if(pic.getFilePath() != null)
        		pictures.add(pic.getFilePath());
        }
        b.putStringArrayList("thePictures", pictures);
        b.putInt("selection", 0);
        if(page != null)
        	page.openActivity(PictureViewerActivity.class, b);
	}
	
    /**
     * Shows a date picker seeded with the entry's date, or today when it has none. Only year,
     * month and day are replaced, so the time of day is kept. The mileage hint is refreshed
     * because its range depends on the date, so view must be set.
     */
    public void onItemDateClicked(ClickEvent handler) {
        Context context = handler.getView().getContext();
        final Calendar calendar = Calendar.getInstance();
        if(item.getDate() != null)
        	calendar.setTime(item.getDate());
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                // DatePicker and Calendar both use zero-based months, so no adjustment is needed.
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                item.setDate(calendar.getTime());
                RecordItemViewModel.this.view.setFieldHint(0, getItemMileageRangeStr());
    			firePropertyChange("itemDateStr");
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(
                context, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
    
    /**
     * Same picker for the effective date, without a hint refresh because the mileage range uses
     * only the entry date.
     */
    public void onEffectiveDateClicked(ClickEvent handler) {
        Context context = handler.getView().getContext();
        final Calendar calendar = Calendar.getInstance();
        if(item.getEffectiveDate() != null)
        	calendar.setTime(item.getEffectiveDate());
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                item.setEffectiveDate(calendar.getTime());
                firePropertyChange("effectiveDateStr");
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(
                context, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
    
    /**
     * Opens the date picker as soon as the field gains focus, reusing the click handler with a new
     * event for the same view.
     */
    public void onItemDateFocusChanged(FocusChangeEvent ev) {
    	if(ev.hasGainedFocus())
    		onItemDateClicked(new ClickEvent(ev.getView()));
    }
    
    /**
     * Shows a 24-hour time picker that replaces only hour and minute, keeping the date.
     */
    public void onItemTimeClicked(ClickEvent handler) {
        Context context = handler.getView().getContext();
        final Calendar calendar = Calendar.getInstance();
        if(item.getDate() != null)
        	calendar.setTime(item.getDate());

        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                item.setDate(calendar.getTime());
                RecordItemViewModel.this.view.setFieldHint(0, getItemMileageRangeStr());
    			firePropertyChange("itemTimeStr");
            }
        };
        TimePickerDialog dialog = new TimePickerDialog(
                context, listener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                true);
        dialog.show();
    }
    
    public void onItemTimeFocusChanged(FocusChangeEvent ev) {
    	if(ev.hasGainedFocus())
    		onItemTimeClicked(new ClickEvent(ev.getView()));
    }
    
    /**
     * Formats with the device's default locale and time zone; a null date gives "".
     */
    public String getItemDateStr()
    {
    	return item.getDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(item.getDate());
    }
    
    public String getItemTimeStr()
    {
    	return item.getDate() == null ? "" : new SimpleDateFormat("HH:mm").format(item.getDate());
    }
    
    public String getEffectiveDateStr()
    {
    	return item.getEffectiveDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(item.getEffectiveDate());
    }
    
    public int getItemLocalID() {
        return item.getItem().getLocalId();
   	}
    
    public String getItemAzureID() {
        return item.getAzureId();
   	}
    
    public String getItemInsurancePolicyID() {
        return item.getInsurancePolicyId();
   	}
    
    public void setItemInsurancePolicyID(String value) {
         item.setInsurancePolicyId(value);
   	}

    /**
     * Resolves the entry's company id to a name after loading companies lazily; returns "" when no
     * company has that id.
     */
    public String getInsuranceCompanyName() {
    	loadInsuranceCompanies();
    	for (InsuranceCompany company : insuranceCompanies) {
			if(company.insuranceCompanyId == item.getInsuranceCompanyId())
				return company.insuranceCompanyName;
		}
    	return "";
    }
    
    public String getInsuranceTypeName() {
		return InsuranceType.getLabel(item.getInsuranceOption());
    }

    /**
     * Loads companies lazily before building the spinner names.
     */
    @ItemPresentationModel(StringViewModel.class)
    public List<String> getInsuranceCompanyNameList() {
        List<String> nameList = new ArrayList<>();
        
        if(insuranceCompanies == null)
        	loadInsuranceCompanies();
        for (InsuranceCompany type : insuranceCompanies) {
            nameList.add(type.insuranceCompanyName);
        }
        return nameList;
    }
    
    /**
     * The database is queried only while the list is still null, so later calls reuse the same
     * list.
     */
    public void loadInsuranceCompanies()
    {
    	if(insuranceCompanies == null)
    	insuranceCompanies = App.getDatabase().getInsuranceCompanies();
    }
    
    /**
     * Moves the car's insurance expiry date or annual inspection date forward to this entry's
     * effective date. This happens only when the car has no date yet or an earlier one, and the
     * car is then saved and synced through a CarInfoViewModel. Nothing happens without a selected
     * car, a database and an effective date. For annual inspection the car is also marked changed
     * and inserted directly before the view model save.
     */
    public void updateEffectiveDates()
    {
    	Car car = App.getSelectedCar();
    	LocalDatabase database = App.getDatabase();
    	CarInfoViewModel vm = new CarInfoViewModel(car, null);
    	if(car != null && database != null && item.getEffectiveDate() != null)
    	{
	    	if(item.getType() == EntryType.Insurance)
	    	{
	    		if(car.insuranceExpireDate == null || car.insuranceExpireDate.compareTo(item.getEffectiveDate()) < 0)
	    		{
	    			car.insuranceExpireDate = item.getEffectiveDate();
	    			vm.saveCar();
	    			vm.syncCar();
	    		}
	    	}
	    	else if(item.getType() == EntryType.AnnualInspect)
	    	{
	    		if(car.annualInspectDate == null || car.annualInspectDate.compareTo(item.getEffectiveDate()) < 0)
	    		{
	    			car.annualInspectDate = item.getEffectiveDate();
	    			car.markChanged();
	    			database.insertCar(car);
	    			vm.saveCar();
                    vm.syncCar();	
	    		}
	    	}
    	}
    }
    
	/**
	 * An option or company id of -1 counts as unset, so the matching row is hidden.
	 */
	public int getViewItemListInsuranceTypeVisibility()
	{
		return item.getType() == EntryType.Insurance && item.getInsuranceOption() > -1 ? View.VISIBLE : View.GONE;
	}
	public int getViewItemListInsurancePolicyIDVisibility()
	{
		return item.getType() == EntryType.Insurance && !TextUtils.isEmpty(item.getInsurancePolicyId())? View.VISIBLE : View.GONE;
	}
	public int getViewItemListInsuranceCompanyVisibility()
	{
		return item.getType() == EntryType.Insurance && item.getInsuranceCompanyId() > -1? View.VISIBLE : View.GONE;
	}

    /**
     * Initialises insurance types on first use and labels each one through InsuranceType.getLabel
     * by its code.
     */
    @ItemPresentationModel(StringViewModel.class)
    public List<String> getInsuranceTypeNameList() {
        List<String> nameList = new ArrayList<>();
        
        if(insuranceTypes == null)
        	initInsuranceTypes();
        for (InsuranceType type : insuranceTypes) {
            nameList.add(InsuranceType.getLabel(type.getCode()));
        }
        return nameList;
    }
  
    /**
     * The index starts at -1 and is incremented before each check, so a match on the first type
     * gives 0. insuranceTypes must already be initialised.
     */
    public int getSelectedInsuranceTypePos() {
    	int index = -1;
    	for (InsuranceType type : insuranceTypes) {
    		index ++;
			if(type.getCode() == item.getInsuranceOption())
				break;
		}
    	return index;
	}
    
    /**
     * Uses the same pre-increment counting as getSelectedInsuranceTypePos and returns as soon as
     * the company id matches.
     */
    public int getSelectedInsuranceComapnyPos() {
    	loadInsuranceCompanies();
    	int index = -1;
    	for (InsuranceCompany company : insuranceCompanies) {
    		index ++;
			if(company.insuranceCompanyId == item.getInsuranceCompanyId())
				return index;
		}
    	return 0;   // not in the list: the "not selected" entry, not the last company
	}
    
    /**
     * The position must index into insuranceTypes; the type's code is written back to the entry.
     */
    public void setSelectedInsuranceTypePos(int selectedIndex)
    {
    	InsuranceType type = insuranceTypes.get(selectedIndex);
    	item.setInsuranceOption(type.getCode());
    }
    
    /**
     * The company list must already be loaded, since it is indexed here without a null check.
     */
    public void setSelectedInsuranceComapnyPos(int selectedIndex)
    {
    	InsuranceCompany company = insuranceCompanies.get(selectedIndex);
    	item.setInsuranceCompanyId(company.insuranceCompanyId);
    }
    
    /**
     * Maps each entry type to its black icon; any type without a case gives 0.
     */
    public int getItemTypePic() {
        int picRes = 0;
        switch (item.getType())
        {
        case Refuel:
        	picRes = R.drawable.refu_black;
        	break;
        case Maintain:
        	picRes = R.drawable.maint_black;
        	break;
        case Fix:
        	picRes = R.drawable.fix_black;
        	break;
        case Accident:
        	picRes = R.drawable.inci_black;
        	break;
        case Toll:
        	picRes = R.drawable.toll_black;
        	break;
        case Insurance:
        	picRes = R.drawable.insu_black;
        	break;
        case Wash:
        	picRes = R.drawable.wash_black;
        	break;
        case Ticket:
        	picRes = R.drawable.tick_black;
        	break;
        case Parking:
        	picRes = R.drawable.park_black;
        	break;
        case Purchase:
        	picRes = R.drawable.purc_black;
        	break;
        case FuelCard:
        	picRes = R.drawable.card_black;
        	break;
        case AnnualInspect:
        	picRes = R.drawable.insp_black;
        	break;
        case CarItems:
        	picRes = R.drawable.bell_black;
        	break;
        case Income:
        	picRes = R.drawable.other_black;
        	break;
        case Other:
        	picRes = R.drawable.envira_black;
        	break;
        default:
			break;
		}
        return picRes;
    }
    
    /**
     * Annual and monthly summary rows show the period layout.
     */
    public int getPeriodSumItemVisible()
    {
    	return (item.getType() == EntryType.AnualSum || item.getType() == EntryType.MonthlySum) ? View.VISIBLE : View.GONE;
    }
    
    /**
     * Formats the summary line with the year for annual rows and the month for monthly rows;
     * Calendar.MONTH is zero-based, hence +1, so March gives 3. The template without income is
     * used when record.income is not positive, but the same three arguments are passed either way.
     * The entry's item must be a ServiceRecord and its date must be non-null.
     */
    public String getPeriodString()
    {
    	String result = "";
		Calendar calendar = Calendar.getInstance();
        calendar.setTime(item.getDate());
    	if(item.getType() == EntryType.AnualSum)
    	{
    		ServiceRecord record = (ServiceRecord)item.getItem();
    		int year = calendar.get(Calendar.YEAR);
    		result = String.format(record.income > 0 ? 
        			App.getContext().getResources().getString(R.string.main_period_annual) :
        			App.getContext().getResources().getString(R.string.main_period_annual_no_income),
     			   year,item.getValue(), record.income);
    	}
    	else if(item.getType() == EntryType.MonthlySum)
    	{
    		ServiceRecord record = (ServiceRecord)item.getItem();
    		int month = calendar.get(Calendar.MONTH) + 1;
    		result = String.format(record.income > 0 ? 
    				 App.getContext().getResources().getString(R.string.main_period_monthly) :
    				 App.getContext().getResources().getString(R.string.main_period_monthly_no_income),
				  	month,item.getValue(), record.income);
    	}
    	
    	return result;
    }
    
    /**
     * Annual rows get a darker grey than monthly rows; any other type also gets the monthly
     * colour.
     */
    public Drawable getPeriodSumItemBackground()
    {
		ColorDrawable monthDrawable = new ColorDrawable(Color.rgb(195, 195, 195));
		ColorDrawable annualDrawable = new ColorDrawable(Color.rgb(172, 172, 172));
		return item.getType() == EntryType.AnualSum  ? annualDrawable : monthDrawable;
    }
    
    /**
     * Only refuel and toll records carry a fuel card guid. Other records give null here and are
     * left unchanged by the setter.
     */
    public String getAssociatedFuelCard()
    {
    	String cardId = null;
    	if(item.getItem() instanceof RefuelRecord)
    		cardId = ((RefuelRecord)item.getItem()).fuelCardGuid;
    	else if(item.getItem() instanceof Toll)
    		cardId = ((Toll)item.getItem()).fuelCardGuid;
    	
    	return cardId;
    }
    
    public void setAssociatedFuelCard(String value)
    {
    	if(item.getItem() instanceof RefuelRecord)
    		((RefuelRecord)item.getItem()).fuelCardGuid = value;
    	else if(item.getItem() instanceof Toll)
    		((Toll)item.getItem()).fuelCardGuid = value;
    }

    /**
     * Works only for repair records: loads the linked details and drops those flagged deleted.
     * Each remaining detail whose type matches one of the car's maintenance items then gets that
     * item's mileage interval as its sortOrder; only the first detail of each type is updated.
     * Inside the loop, item names the MaintainItemEntity and hides the entry field.
     */
    public void loadAssociatedItems()
    {
    	if(item.getItem() instanceof RepairRecord)
    	{
    		LocalDatabase database = App.getDatabase();
    		associatedItems = database.loadMaintainDetails((RepairRecord)item.getItem());
    		// keep only items that are not marked as deleted
    		associatedItems = com.annimon.stream.Stream.of(associatedItems).filter(detail -> isActive(detail)).toList();
    		
    		List<MaintainItemEntity> mainItems =  database.getMaintainMileageForCar(App.getSelectedCar().guid);
    		for(MaintainItemEntity item: mainItems)
    		{
    			
    			MaintainItem exists = com.annimon.stream.Stream.of(associatedItems)
    								.filter(detail -> matchesType(item, detail)).findFirst().orElse(null);
    			if(exists != null)
    				exists.sortOrder = item.mileageInterval;
    		}
    	}
    }
	
    /**
     * Passes this view model as a Parcelable under "theItem" and opens the edit page that matches
     * the entry type. Maintenance, fix and accident entries open the repair page, refuels the
     * refuel page, and the other listed types a shared page. Summary rows and any unlisted type
     * open nothing.
     */
    public void onItemClicked(ClickEvent handler) {
        PageView page = (PageView)handler.getView().getContext();
        Bundle b = new Bundle(1);
     	b.putParcelable("theItem", this);
        if(page != null)
        {
        	switch (item.getType()) {
				case Income:
				case Wash:
				case Toll:
				case Ticket:
				case Parking:
				case Purchase:				
				case Insurance:
				case Other:
				case FuelCard:
				case AnnualInspect:
				case CarItems: {
					page.openActivity(EditTollActivity.class, b);
				}
				break;
				case Refuel: {
					page.openActivity(EditRefuelActivity.class, b);
				}
				break;
				case Maintain:
		        case Fix:
		        case Accident: {
					page.openActivity(EditRepairActivity.class, b);
				}
				break;
				default:
					break;
			}
        }
    }
    
	/**
	 * The guid of other must be non-null; the comparison ignores case.
	 */
	static boolean isSameDetail(MaintainItem record, MaintainItem other)
	{
		if(other.detailGuid.equalsIgnoreCase(record.detailGuid) )
			return true;
		
		return false;
	}
	
	/**
	 * Item types are compared with ==.
	 */
	static boolean matchesType(MaintainItemEntity entity, MaintainItem item)
	{
		return item.itemType == entity.maintainItemType;
	}
	
	static boolean isActive(MaintainItem item)
	{
		return !item.deleted;
	}
	
	/**
	 * Picks the page title resource by entry type; unlisted types give "".
	 */
	public String getEditPageTitle()
	{
		String result = "";
		switch (item.getType())  {
			case Refuel:{
			   result = App.getContext().getResources().getString(R.string.catalogpage_Refuel);
			   break;
			}
			case Maintain:{
			   result = App.getContext().getResources().getString(R.string.catalogpage_Maintain);
			   break;
			}
			case Fix:{
			   result = App.getContext().getResources().getString(R.string.catalogpage_Repair);
			   break;
			}
			case Accident:{
	           result = App.getContext().getResources().getString(R.string.catalogpage_Accident);
	           break;
			}
	    	case Toll:{
			   result = App.getContext().getResources().getString(R.string.catalogpage_Toll);
			   break;
			}
			case Insurance:{
	    	   result = App.getContext().getResources().getString(R.string.catalogpage_Insurance);
		       break;
			}
			case Wash:{
	    	   result = App.getContext().getResources().getString(R.string.catalogpage_Wash);
		       break;
			}
			case Income:{
	    	   result = App.getContext().getResources().getString(R.string.income);
		       break;
			}
			case CarItems:{
	    	   result = App.getContext().getResources().getString(R.string.car_items);
		       break;
			}
			case Ticket:{
	    	   result = App.getContext().getResources().getString(R.string.catalogpage_Ticket);
		       break;
			}
			case Parking:{
		       result = App.getContext().getResources().getString(R.string.catalogpage_Parking);
			   break;
			}
			case Purchase:{
			   result = App.getContext().getResources().getString(R.string.catalogpage_Purchase);
		       break;
			}
			case AnnualInspect:{
			   result = App.getContext().getResources().getString(R.string.catalogpage_AnnualInspect);
			   break;
			}
			case FuelCard:{
			   result = App.getContext().getResources().getString(R.string.catalogpage_FuelCard);
			   break;
			}
			case Other:{
			   result = App.getContext().getResources().getString(R.string.catalogpage_Other);
			   break;
			}
			default:
				break;
		}
		return result;
	}

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them, with each nullable list
     * prefixed by 0x00 for null or 0x01 for present. The page is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeValue(item);
    	dest.writeInt(position);
    	if (fuelTypes == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(fuelTypes);
        }
    	// The full flag takes a single byte, 0x01 for true.
    	dest.writeByte((byte) (fullFilled ? 0x01 : 0x00));
    	if (pictureAttachments == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(pictureAttachments);
        }
    	if (insuranceTypes == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(insuranceTypes);
        }
    	if (insuranceCompanies == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(insuranceCompanies);
        }
    	if (associatedItems == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(associatedItems);
        }
    }
}
