/*
 * Backs the car add, edit and detail screens as a RoboBinding presentation model around one Car,
 * and also serves as the item model for rows of a car list through updateData. Bound getters and
 * setters read and write the Car's fields directly, and several getters write default values into
 * it. The province and city lists are downloaded through the sync service and keep a placeholder
 * entry at index 0. validateInput checks the plate, engine and class numbers against the selected
 * city's rules. saveCar, saveAttachments, saveOrDeleteCar and syncCar then write to the local
 * database or upload to the cloud. The model moves between activities as a Parcelable, but the
 * PageView is not parcelled, so setView must be called before any method that touches the view.
 */
package com.sydemex.petrometer.viewmodel;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.DatePicker;
import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;
import org.robobinding.widget.adapterview.ItemClickEvent;
import org.robobinding.widget.view.ClickEvent;
import org.robobinding.widget.view.FocusChangeEvent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.model.CarModelRequest;
import com.sydemex.petrometer.model.City;
import com.sydemex.petrometer.model.CarStatistics;
import com.sydemex.petrometer.model.EntryType;
import com.sydemex.petrometer.model.LocalDatabase;
import com.sydemex.petrometer.model.PicAttachment;
import com.sydemex.petrometer.model.Province;
import com.sydemex.petrometer.model.UnitSystem;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.service.CacheKeys;
import com.sydemex.petrometer.service.ServiceUtil;
import com.sydemex.petrometer.view.EditCarInfoActivity;
import com.sydemex.petrometer.view.MaintDetailEditActivity;
import com.sydemex.petrometer.view.PageView;

import java.text.Collator;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Implements both Parcelable, so it can be put in a Bundle, and ItemPresentationModel<Car>, so a
 * list can reuse one instance per row through updateData.
 */
public class CarInfoViewModel extends AbstractPresentationModel implements Parcelable, org.robobinding.itempresentationmodel.ItemPresentationModel<Car> {
    /**
     * The Car being shown or edited; every bound property reads or writes its fields in place, so
     * callers holding the same Car see the changes at once.
     */
    private Car car;
    /**
     * Cached display names. getBrandName, getSeriesName and getModelName overwrite them from the
     * database whenever the matching id is nonzero, and getModelReq overwrites them from a pending
     * model request.
     */
    private String brandName;
    private String seriesName;
    private String modelName;
    /**
     * Both lists keep a placeholder at index 0; loadProvinces treats a size of at most one as "not
     * downloaded yet".
     */
    private List<Province> provinces = new ArrayList<>();
    private List<City> cities = new ArrayList<>();
    /**
     * Positions into cities and provinces, where 0 is the placeholder entry.
     */
    private int selectedCityPos;
    private int selectedProvPos;
    /**
     * Filled lazily by getUnitTypeList with the metric label first and the imperial label second.
     */
    private List<String> unitTypes = new ArrayList<>();
    /**
     * Attachments already stored for this car, as loaded from the database; saveAttachments and
     * deleteAttachments act on the ones in here.
     */
    List<PicAttachment> pictureAttachments = new ArrayList<>();
    /**
     * Not written by writeToParcel, so an unparceled instance has a null view until setView or
     * onEditCarClicked assigns one.
     */
    private transient PageView view;

    public CarInfoViewModel() {
        this(null, null);
    }

    /**
     * A null car yields a fresh Car with no attachments loaded; otherwise the car's stored
     * attachments are read by its localId.
     */
    public CarInfoViewModel(Car car, PageView view) {
        if (car == null) {
            this.car = new Car();
        }
        else {
            this.car = car;
            pictureAttachments.addAll(App.getDatabase().loadPictureAttachments(this.car.localId, EntryType.Car));
        }
        this.view = view;

        // Runs in every public constructor but not in the Parcel constructor, which takes the
        // lists exactly as written.
        addDefaultEntries();
    }

    public CarInfoViewModel(PageView view) {
        this(null, view);
    }

    private void addDefaultEntries() {
        provinces.add(0, Province.createDefault());
        cities.add(0, City.createDefault());
    }

    /**
     * Passes -1 instead of a string resource for each of the three inputs that validateInput may
     * flag, so a city change starts from a clean slate.
     */
    private void clearInputErrors() {
        view.setFieldError(R.id.newcar_etHPHM, -1);
        view.setFieldError(R.id.newcar_etEngineNo, -1);
        view.setFieldError(R.id.newcar_etVehicleNo, -1);
    }

    /**
     * Called when a list row is rebound to another car; the car reference, cached names and
     * attachment list all switch to the new item.
     */
    @Override
    public void updateData(int pos, Car item) {
        car = item;
        getModelReq(); // load the cached brand, series and model names
        // Cleared first so the previous row's attachments do not stay in the list.
        pictureAttachments.clear();
        pictureAttachments.addAll(App.getDatabase().loadPictureAttachments(this.car.localId, EntryType.Car));
    }

    /**
     * Each name setter fires fullModelName, so one call raises three change notifications;
     * fuelTankSize is set directly, without an event for its property.
     */
    public void applyModelInfo(int brandId, String brand, int seriesId, String serie, int modelId, String modelName, int fuelTankSize) {
        car.brandId = brandId;
        setBrandName(brand);
        car.seriesId = seriesId;
        setSeriesName(serie);
        car.modelId = modelId;
        setModelName(modelName);
        car.fuelTankSize = fuelTankSize;
    }
    /**
     * Shares the other model's Car reference rather than copying it; cached names and lists are
     * left as they were, and refreshPresentationModel makes the bindings re-read every property.
     */
    public void copyFrom(CarInfoViewModel other) {
        car = other.getCar();

        refreshPresentationModel();
    }

    /**
     * For a new car, call after saveCar so that car.localId is filled in before new attachments
     * are linked to it. A null list returns before anything happens, including the deletion pass.
     */
    public void saveAttachments(List<PicAttachment> attachments) {
        if (attachments == null) return;

        LocalDatabase db = App.getDatabase();

        // save new attachments
        for (PicAttachment pa : attachments) {
            // A rowId of 0 marks an attachment with no database row yet; it is linked to this
            // car's local and cloud ids before insertion.
            if (pa.rowId == 0) {
                pa.mainItemId = car.localId;
                pa.mainItemType = EntryType.Car.getCode();
                pa.mainItemAzureId = car.azureCarId;
                pa.markChanged();

                db.insertPictureAttachment(pa);
            }
        }
        // delete imgs
        for (PicAttachment pa : pictureAttachments) {
            // Flagged attachments are written back with the deleted flag kept in their row, and
            // only the file on disk is removed.
            if (pa.deleted) {
                db.insertPictureAttachment(pa);
                pa.deleteFile();
            }
        }
    }

    public boolean isInCloud() {
        return car.azureCarId != null && !car.azureCarId.isEmpty();
    }

    public void refreshFullModelName() {
        firePropertyChange("fullModelName");
    }

    /**
     * Unlike saveAttachments, this method requires a non-null list. Unsaved entries only lose
     * their file, while saved ones are flagged and written. After that, every attachment loaded
     * for the car is flagged, written and has its file removed.
     */
    public void deleteAttachments(List<PicAttachment> attachments) {
        LocalDatabase db = App.getDatabase();

        for (PicAttachment pa : attachments) {
            if (pa.rowId == 0) {
                pa.deleteFile();
            }
            else {
                pa.deleted = true;
                pa.markChanged();

                db.insertPictureAttachment(pa);
            }
        }

        for (PicAttachment pa : pictureAttachments) {
            pa.deleted = true;
            pa.markChanged();

            db.insertPictureAttachment(pa);
            pa.deleteFile();
        }
    }

    /**
     * Downloads only while the list holds nothing but the placeholder, so repeated calls after a
     * success do nothing. The view must be set, because the busy indicator is shown through it.
     */
    public void loadProvinces() {
        final AzureSyncService service = App.getDataService();
        if (provinces.size() <= 1) {
            view.setBusy(true);
            service.getProvinces(new AzureSyncService.ListCallback<Province>() {
                @Override
                public void onResult(List<Province> results, int totalCount, boolean success, Exception ex) {
                    if (success) {
                        // The contents are replaced in place so that the bound list object stays
                        // the same one.
                        provinces.clear();
                        provinces.addAll(results);

                        // sort the list
                        Collections.sort(provinces, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareProvinces((Province)o1, (Province)o2);
                            }

                            public int compareProvinces(Province p1, Province p2) {
                                return Collator
                                        .getInstance(Locale.CHINA)
                                        .compare(p1.name, p2.name);
                            }
                        });

                        // always add the default item
                        Province dp = Province.createDefault();
                        // Inserted after sorting so the placeholder stays at index 0 instead of
                        // being sorted among the names.
                        provinces.add(0, dp);

                        firePropertyChange("provinces");
                        // Fired so that getSelectedProvPos searches the newly loaded list for
                        // car.provinceName.
                        firePropertyChange("selectedProvPos");
                    }
                    else {
                        // On failure the list still holds only the placeholder, so the next call
                        // retries the download.
                        view.showMessage(R.string.newcar_DownloadProvinceFailed);
                    }
                    // Runs on both branches so the busy state always ends.
                    view.setBusy(false);
                }
            });
        }
    }

    /**
     * Returns true with no checks when the selected city entry is null or has a null cityCode.
     * Otherwise every rule is checked even after one fails, so each bad field gets its own error.
     * For example, with engineNoLength 6 and engineNo "1234", 4 < 6 sets the short-engine error
     * and returns false. selectedCityPos must be a valid index into cities.
     */
    public boolean validateInput() {
        City c = cities.get(selectedCityPos);

        // The plate is always required once a city with a code is chosen, and a non-empty plate
        // must also pass CacheKeys.isValidPlate.
        if (c != null && c.cityCode != null) {
            boolean result = true;

            // HPHM:
            if (car.plateNumber != null && !car.plateNumber.isEmpty()) {
                result = CacheKeys.isValidPlate(car.plateNumber);
                if (!result) {
                    view.setFieldError(R.id.newcar_etHPHM, R.string.newcar_InvalidHPHM);
                }
            }
            else {
                view.setFieldError(R.id.newcar_etHPHM, R.string.newcar_InputHPHM);

                result = false;
            }

            // Engine No:
            if (c.needsEngineNo == 1) {
                if (car.engineNo != null && !car.engineNo.isEmpty()) {
                    if (c.engineNoLength > 0 && car.engineNo.length() < c.engineNoLength) {
                        view.setFieldError(R.id.newcar_etEngineNo, R.string.newcar_ShortEngine);
                        result = false;
                    }
                }
                else {
                    view.setFieldError(R.id.newcar_etEngineNo, R.string.newcar_InputEngine);

                    result = false;
                }
            }

            // Vehicle No:
            if (c.needsClassNo == 1) {
                if (car.classNo != null && !car.classNo.isEmpty()) {
                    if (c.classNoLength > 0 && car.classNo.length() < c.classNoLength) {
                        view.setFieldError(R.id.newcar_etVehicleNo, R.string.newcar_ShortClass);
                        result = false;
                    }
                }
                else {
                    view.setFieldError(R.id.newcar_etVehicleNo, R.string.newcar_InputClass);

                    result = false;
                }
            }

            return result;
        }

        return true;
    }

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * localId 0 means the car has never been stored. After the first insert, car.localId is used
     * to create the matching statistics row, so insertCar must have filled it in.
     */
    public void saveCar() {
        LocalDatabase db = App.getDatabase();

        if (car.localId == 0) {
            car.markChanged();
            db.insertCar(car);

            CarStatistics carSummary = new CarStatistics(car.localId);
            db.insertCarSummary(carSummary);
        }
        else {
            car.markChanged();
            db.insertCar(car);
        }
    }

    /**
     * Clears the app's selected car first. A car with a cloud id is kept as a row flagged deleted,
     * while a local-only car is removed outright.
     */
    public void saveOrDeleteCar() {
        LocalDatabase db = App.getDatabase();
        App.setSelectedCar(null);

        if (car.azureCarId != null && !car.azureCarId.isEmpty()) {
            car.deleted = true;
            car.markChanged();
            db.insertCar(car);
        } else {
            db.deleteCar(car);
        }
    }

    /**
     * Only for a car never saved locally, whose model request would otherwise stay behind under
     * its guid.
     */
    public void discardModelRequest() {
        LocalDatabase db = App.getDatabase();
        if (car.localId == 0) {
            db.deleteModelRequest(car.guid);
        }
    }

    /**
     * With a nonzero brandId, every call reads the name from the database and replaces the cache;
     * with brandId 0 it returns whatever a setter or getModelReq stored.
     */
    public String getBrandName() {
        // Make sure to load the name
        if (car.brandId != 0) {
            brandName = App.getDatabase().getBrandNameById(car.brandId);
        }

        return brandName;
    }

    public Car getCar() {
        return car;
    }

    /**
     * The car's own image is cropped to a 100 square thumbnail. Without an image, one of two
     * bundled drawables is decoded, chosen by comparing guid with a fixed string.
     */
    public Bitmap getCarPicture() {
        Bitmap bmp = car.getImage();

        if (bmp != null) {
            bmp = ServiceUtil.cropSquareThumbnail(bmp, 100);
        }
        else {
            if (car.guid.compareTo("00000000-0000-0000-0000-000000000000") == 0)
                bmp = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.ic_del);
            else
                bmp = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.def_car_pic);
        }
        return bmp;
    }

    public String getCarname() {
        return car.name;
    }

    /**
     * Each City is bound through CityViewModel.
     */
    @ItemPresentationModel(CityViewModel.class)
    public List<City> getCities() {
        return cities;
    }

    public String getEngineNO() {
        return car.engineNo;
    }

    /**
     * Reading this property writes 5000 into the car when the field is 0, so 0 is never shown or
     * kept once the screen binds it; getMaintainCycle (6), getMaintainDistance (6000), the scale
     * count getters (4) and the tank size getters (40) behave the same way.
     */
    public String getFirstMaintainDistance() {
        if (car.firstMaintainDistance == 0)
            car.firstMaintainDistance = 5000;

        return Integer.toString(car.firstMaintainDistance);
    }

    public String getFuelTankScaleCount() {
        if (car.fuelTankScaleCount == 0) {
            car.fuelTankScaleCount = 4;
        }

        return Integer.toString(car.fuelTankScaleCount);
    }

    /**
     * Numeric form of the scale count; setFuelTankScaleCount fires this property after a text
     * change.
     */
    public int getFuelTankScaleInNumber() {
        if (car.fuelTankScaleCount == 0) {
            car.fuelTankScaleCount = 4;
        }

        return car.fuelTankScaleCount;
    }

    public String getFuelTankSize() {
        if (car.fuelTankSize == 0) {
            car.fuelTankSize = 40;
        }

        return Integer.toString(car.fuelTankSize);
    }

    /**
     * The int tank size is widened to float; setFuelTankSize fires this property.
     */
    public float getFuelTankSizeInNumber() {
        if (car.fuelTankSize == 0) {
            car.fuelTankSize = 40;
        }

        return car.fuelTankSize;
    }

    /**
     * Prefers the names of an active model request, trimmed, with null names taken as "".
     * Otherwise it falls back to the id-based getters and returns null if any of them is null. The
     * brand prefix is then stripped from series and model, and the series prefix from the model.
     * For example, "Alpha", "Alpha S3" and "Alpha S3 1.8T" become "Alpha S3 1.8T" rather than
     * repeating the brand and series.
     */
    public String getFullModelName() {
        String brand = null;
        String serie = null;
        String model = null;

        LocalDatabase db = App.getDatabase();
        // A null database gives null, so bindings see no name.
        if (db == null) return null;

        CarModelRequest veh = db.getModelRequest(car.guid);
        if (veh != null && veh.isActive()) {
            if (veh.brandName != null)
                brand = veh.brandName.trim();
            else
                brand = "";
            if (veh.seriesName != null)
                serie = veh.seriesName.trim();
            else
                serie = "";
            if (veh.modelName != null)
                model = veh.modelName.trim();
            else
                model = "";
        }

        // The request branch sets all three names or none, so this runs exactly when no active
        // request exists.
        if (brand == null || serie == null || model == null) {
            if (getBrandName() == null || getSeriesName() == null || getModelName() == null)
                return null;

            brand = getBrandName().trim();
            serie = getSeriesName().trim();
            model = getModelName().trim();
        }

        // Order matters: the series loses the brand first, so the model can then be stripped of
        // the shortened series.
        if (serie.startsWith(brand))
            serie = serie.substring(brand.length()).trim();
        if (model.startsWith(brand))
            model = model.substring(brand.length()).trim();
        if (model.startsWith(serie))
            model = model.substring(serie.length()).trim();

        return brand + " " + serie + " " + model;
    }

    public String getHphm() {
        return car.plateNumber;
    }

    /**
     * Formats as yyyy-MM-dd with Locale.CHINA and gives "" when no date is set; this date changes
     * only through the dialog in onInspectDateClicked.
     */
    public String getInspectDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String str = "";

        if (car.annualInspectDate != null)
            str = sdf.format(car.annualInspectDate);

        return str;
    }

    public String getInsuranceDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String str = "";

        if (car.insuranceExpireDate != null)
            str = sdf.format(car.insuranceExpireDate);

        return str;
    }

    public String getMaintainCycle() {
        if (car.maintainCycle == 0)
            car.maintainCycle = 6;

        return Integer.toString(car.maintainCycle);
    }

    public String getMaintainDistance() {
        if (car.maintainDistance == 0)
            car.maintainDistance = 6000;

        return Integer.toString(car.maintainDistance);
    }

    public String getManuDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String str = "";

        if (car.manufactureDate != null)
            str = sdf.format(car.manufactureDate);

        return str;
    }

    /**
     * The pattern keeps at most one decimal with no trailing zero, so 12345.67 becomes "12345.7"
     * and 800.0 becomes "800".
     */
    public String getMaxMileageString() {
        LocalDatabase db = App.getDatabase();

        DecimalFormat df = new DecimalFormat("#.#");

        return df.format(db.getMaxMileage(car));
    }

    public String getModelName() {
        // Make sure to load the name
        if (car.modelId != 0) {
            modelName = App.getDatabase().getModelName(car.modelId);
        }

        return modelName;
    }

    /**
     * Only an unapproved request counts. Its names are copied into the caches and change events
     * are fired; an approved or absent request leaves the caches untouched and returns null.
     * getFullModelName tests isActive instead, a separate condition.
     */
    public CarModelRequest getModelReq() {
        LocalDatabase db = App.getDatabase();

        CarModelRequest rq = db.getModelRequest(car.guid);
        if (rq != null && !rq.approved) {
            brandName = rq.brandName;
            seriesName = rq.seriesName;
            modelName = rq.modelName;

            firePropertyChange("brandName");
            firePropertyChange("seriesName");
            firePropertyChange("modelName");
        }
        else
            rq = null;

        return rq;
    }

    /**
     * "#.##" keeps at most two decimals, so 3.456 becomes "3.46" and 12.5 stays "12.5".
     */
    public String getMonthlyCost() {
        DecimalFormat df = new DecimalFormat("#.##");

        return df.format(car.monthlyExpense);
    }

    public String getMpgString() {
        DecimalFormat df = new DecimalFormat("#.##");

        return df.format(car.mpg);
    }

    /**
     * The label follows the car's unit system: the imperial string for UnitSystem.Imperial and the
     * metric string otherwise.
     */
    public String getMpgTitle() {
        if (car.getDataUnit().compareTo(UnitSystem.Imperial) == 0)
            return App.getContext().getResources().getString(R.string.viewItem_MPG_Imperial);
        else
            return App.getContext().getResources().getString(R.string.viewItem_MPG_Metric);

    }

    public List<PicAttachment> getPictureAttachments() {
        return pictureAttachments;
    }

    public String getPriceString() {
        DecimalFormat df = new DecimalFormat("#.##");

        return df.format(car.pricePerDistance);
    }

    @ItemPresentationModel(ProvinceViewModel.class)
    public List<Province> getProvinces() {
        return provinces;
    }

    /**
     * Searches on every read whenever the car has a city name, storing the first case-insensitive
     * match. If nothing matches, the previous position is returned unchanged.
     */
    public int getSelectedCityPos() {
        if (car.cityName != null && !car.cityName.isEmpty()) {
            for (int i = 0; i < cities.size(); ++i) {
                City c = cities.get(i);

                if (c.name.compareToIgnoreCase(car.cityName) == 0) {
                    selectedCityPos = i;

                    break;
                }
            }
        }

        return selectedCityPos;
    }

    public int getSelectedProvPos() {
        // Searches only while the position is still 0, so a position set later by the user is not
        // pulled back to the stored name.
        if (selectedProvPos == 0 && car.provinceName != null && !car.provinceName.isEmpty()) {
            for (int i = 0; i < provinces.size(); ++i) {
                Province p = provinces.get(i);

                if (p.name.compareToIgnoreCase(car.provinceName) == 0) {
                    selectedProvPos = i;

                    break;
                }
            }
        }

        return selectedProvPos;
    }

    public String getSeriesName() {
        // Make sure to load the name
        if (car.seriesId != 0) {
            seriesName = App.getDatabase().getSeriesNameById(car.seriesId);
        }

        return seriesName;
    }

    /**
     * The subtitle is hidden on the edit screen and shown everywhere else.
     */
    public int getSubTitleVisibility() {
        if (view instanceof EditCarInfoActivity)
            return View.GONE;
        else
            return View.VISIBLE;
    }

    public int getUnitType() {
        return car.dataUnitType;
    }

    /**
     * Each label is bound through StringViewModel, and the two labels are added only on the first
     * call.
     */
    @ItemPresentationModel(StringViewModel.class)
    public List<String> getUnitTypeList() {
        if (unitTypes.size() == 0) {
            String metric = App.getContext().getResources().getString(R.string.newcar_Metric);
            String imperial = App.getContext().getResources().getString(R.string.newcar_Imperial);

            unitTypes.add(metric);
            unitTypes.add(imperial);
        }

        return unitTypes;
    }

    public PageView getView() {
        return view;
    }

    public String getVin() {
        return car.classNo;
    }

    /**
     * Picture and model-request uploads start only after the car upload succeeds. A failed car
     * upload triggers nothing further, and the picture upload's result is not acted on.
     */
    public void syncCar() {
        final AzureSyncService service = App.getDataService();

        // upload the car first, then its pictures and a pending model request
        service.uploadCar(car, new AzureSyncService.CompletionCallback() {
            @Override
            public void onComplete(boolean success, Exception ex) {
                if (success) {
                    // Selects the pictures by the car's local id and the Car entry type code.
                    service.uploadPicturesInRange(car.localId, EntryType.Car.getCode(),
                            new AzureSyncService.CompletionCallback() {
                                @Override
                                public void onComplete(boolean success, Exception ex) {
                                }
                            });

                    CarModelRequest veh = car.getModelRequest();
                    // Only a request not yet uploaded is sent, and it is sent with no callback.
                    if (veh != null && !veh.isUploaded()) {
                        service.uploadModelRequest(veh, null);
                    }
                }
            }
        });
    }

    /**
     * Fires fullModelName rather than brandName, since the combined name is the value the UI shows
     * from these parts; setSeriesName and setModelName do the same.
     */
    public void setBrandName(String name) {
        brandName = name;

        firePropertyChange("fullModelName");
    }

    public void setCarname(String carname) {
        car.name = carname;
    }

    /**
     * Seeds a new car. The tank size here is 60, while the getters fall back to 40 when the field
     * is 0.
     */
    public void setDefaults() {
        String def = App.getContext().getResources().getString(R.string.newcar_default_carname);

        car.name = def;
        car.firstMaintainDistance = 5000;
        car.maintainDistance = 6000;
        car.maintainCycle = 6;
        car.fuelTankSize = 60;
        car.fuelTankScaleCount = 4;
    }

    public void setEngineNO(String engineNO) {
        car.engineNo = engineNO;
    }

    /**
     * Empty or non-numeric text, such as "" or "5k", throws NumberFormatException and stores 5000.
     * Any parsable int, including a negative one, is kept as typed.
     */
    public void setFirstMaintainDistance(String dist) {
        try {
            car.firstMaintainDistance = Integer.parseInt(dist);
        }
        catch (NumberFormatException ex) {
            car.firstMaintainDistance = 5000;
        }
    }

    /**
     * Fires the numeric twin so bindings on getFuelTankScaleInNumber refresh after a text edit.
     */
    public void setFuelTankScaleCount(String c) {
        try {
            car.fuelTankScaleCount = Integer.parseInt(c);
        } catch (NumberFormatException ex) {
            car.fuelTankScaleCount = 4;
        }

        firePropertyChange("fuelTankScaleInNumber");
    }

    public void setFuelTankSize(String size) {
        try {
            car.fuelTankSize = Integer.parseInt(size);
        } catch (NumberFormatException ex) {
            car.fuelTankSize = 40;
        }

        firePropertyChange("fuelTankSizeInNumber");
    }

    public void setHphm(String hphm) {
        car.plateNumber = hphm;
    }

    public void setMaintainCycle(String cycle) {
        try {
            car.maintainCycle = Integer.parseInt(cycle);
        }
        catch (NumberFormatException ex) {
            car.maintainCycle = 6;
        }
    }

    public void setMaintainDistance(String dist) {
        try {
            car.maintainDistance = Integer.parseInt(dist);
        }
        catch (NumberFormatException ex) {
            car.maintainDistance = 6000;
        }
    }

    /**
     * Text that does not parse leaves manufactureDate unchanged; only a stack trace is printed.
     */
    public void setManuDateString(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        try {
            car.manufactureDate = sdf.parse(dateString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
        firePropertyChange("fullModelName");
    }

    /**
     * Fires so the bound spinner moves to the new position.
     */
    public void setSelectedCityPos(int pos) {
        selectedCityPos = pos;
        firePropertyChange("selectedCityPos");
    }

    public void setSelectedProvPos(int pos) {
        selectedProvPos = pos;
        firePropertyChange("selectedProvPos");
    }

    public void setSeriesName(String serie) {
        seriesName = serie;
        firePropertyChange("fullModelName");
    }

    public void setUnitType(int type) {
        car.dataUnitType = type;
    }

    public void setView(PageView view) {
        this.view = view;
    }

    public void setVin(String vin) {
        car.classNo = vin;
    }

    /**
     * The write order must match the Parcel constructor exactly. Each list is preceded by a
     * presence byte, 1 for present and 0 for null. The car goes through writeValue, so Car has to
     * be a type that Parcel.writeValue supports.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(car);
        dest.writeString(brandName);
        dest.writeString(seriesName);
        dest.writeString(modelName);
        dest.writeInt(selectedCityPos);
        dest.writeInt(selectedProvPos);
        if (provinces == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(provinces);
        }
        if (cities == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(cities);
        }
        if (unitTypes == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(unitTypes);
        }
        if (pictureAttachments == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(pictureAttachments);
        }
    }

    /**
     * Reads fields in the same order they were written; a 0 flag leaves the list null. The view
     * stays null, and no placeholder entries are added here.
     */
    protected CarInfoViewModel(Parcel in) {
        car = (Car) in.readValue(Car.class.getClassLoader());
        brandName = in.readString();
        seriesName = in.readString();
        modelName = in.readString();
        selectedCityPos = in.readInt();
        selectedProvPos = in.readInt();
        if (in.readByte() == 0x01) {
            provinces = new ArrayList<>();
            in.readList(provinces, Province.class.getClassLoader());
        } else {
            provinces = null;
        }
        if (in.readByte() == 0x01) {
            cities = new ArrayList<>();
            in.readList(cities, City.class.getClassLoader());
        } else {
            cities = null;
        }
        if (in.readByte() == 0x01) {
            unitTypes = new ArrayList<>();
            in.readList(unitTypes, String.class.getClassLoader());
        } else {
            unitTypes = null;
        }
        if (in.readByte() == 0x01) {
            pictureAttachments = new ArrayList<>();
            in.readList(pictureAttachments, PicAttachment.class.getClassLoader());
        } else {
            pictureAttachments = null;
        }
    }

    /**
     * Android's Parcelable contract requires this static field to rebuild instances from a parcel.
     */
    public static final Creator<CarInfoViewModel> CREATOR = new Creator<CarInfoViewModel>() {
        @Override
        public CarInfoViewModel createFromParcel(Parcel in) {
            return new CarInfoViewModel(in);
        }

        @Override
        public CarInfoViewModel[] newArray(int size) {
            return new CarInfoViewModel[size];
        }
    };

    /**
     * A null event reuses the current selectedCityPos, which onProvinceSelected relies on after
     * auto-selecting a city. A city with no code resets the choice only when real cities are
     * loaded. Otherwise the city name is compared by reference, so an equal name held in a
     * different String object still updates and revalidates.
     */
    public void onCitySelected(ItemClickEvent event) {
        int pos = event == null ? selectedCityPos : event.getPosition();
        City city = cities.get(pos);

        if (city != null) {
            if (city.cityCode == null || city.cityCode.isEmpty()) {
                // default city selected, do we need to reset?
                if (cities.size() > 1) {
                    car.cityName = null;
                    setSelectedCityPos(0);

                    // The previous city's errors are removed, because the required fields differ
                    // from city to city.
                    clearInputErrors();
                }
            } else {
                if (city.name != car.cityName) {
                    car.cityName = city.name;

                    // Revalidates at once, so fields the new city needs show their errors straight
                    // away.
                    clearInputErrors();

                    // validate
                    validateInput();
                }
            }
        }
    }

    /**
     * Casts the clicked view's context to PageView, which is only valid when an activity
     * implementing PageView hosts the view. The view is rebound before this model is put in the
     * Bundle under "theCar", and writeToParcel decides what the edit screen receives.
     */
    public void onEditCarClicked(ClickEvent event) {
        View v = event.getView();
        PageView page = (PageView)v.getContext();
        if (page == null) return;

        view = page;

        Bundle pageArgs = new Bundle(1);
        pageArgs.putParcelable("theCar", this);

        view.openActivity(EditCarInfoActivity.class, pageArgs);
    }

    /**
     * Opens at the stored date, or today when none is set; picking a date writes it to the car and
     * fires inspectDateString. The Calendar keeps its time of day, so only year, month and day
     * change.
     */
    public void onInspectDateClicked(ClickEvent event) {
        Context context = event.getView().getContext();

        final Calendar c = Calendar.getInstance();
        if (car.annualInspectDate != null) {
            c.setTime(car.annualInspectDate);
        }

        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                c.set(Calendar.YEAR, year);
                // DatePicker months are zero-based like Calendar.MONTH, so the value is passed on
                // unchanged.
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                car.annualInspectDate = c.getTime();
                firePropertyChange("inspectDateString");
            }
        };

        DatePickerDialog dp = new DatePickerDialog(context,
                dateListener,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        dp.show();
    }

    /**
     * Opening the dialog when focus is gained lets a focusable text field behave as a date picker;
     * the insurance and manufacture handlers below work the same way.
     */
    public void onInspectDateFocusChanged(FocusChangeEvent event) {
        if (event.hasGainedFocus()) {
            onInspectDateClicked(new ClickEvent(event.getView()));
        }
    }

    public void onInsuranceDateClicked(ClickEvent event) {
        Context context = event.getView().getContext();

        final Calendar c = Calendar.getInstance();
        if (car.insuranceExpireDate != null) {
            c.setTime(car.insuranceExpireDate);
        }

        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                car.insuranceExpireDate = c.getTime();
                firePropertyChange("insuranceDateString");
            }
        };

        DatePickerDialog dp = new DatePickerDialog(context,
                dateListener,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        dp.show();
    }

    public void onInsuranceDateFocusChanged(FocusChangeEvent event) {
        if (event.hasGainedFocus()) {
            onInsuranceDateClicked(new ClickEvent(event.getView()));
        }
    }

    /**
     * Does nothing while no view is set, such as right after unparceling.
     */
    public void onMaitainDetailClicked(ClickEvent event) {
        if (view == null) return;

        Bundle pageArgs = new Bundle(1);
        pageArgs.putParcelable("theCar", this);

        view.openActivity(MaintDetailEditActivity.class, pageArgs);
    }

    public void onManuDateClicked(ClickEvent event) {
        Context context = event.getView().getContext();

        final Calendar c = Calendar.getInstance();
        if (car.manufactureDate != null) {
            c.setTime(car.manufactureDate);
        }

        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                car.manufactureDate = c.getTime();
                firePropertyChange("manuDateString");
            }
        };

        DatePickerDialog dp = new DatePickerDialog(context,
                dateListener,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        dp.show();
    }

    public void onManuDateFocusChanged(FocusChangeEvent event) {
        if (event.hasGainedFocus()) {
            onManuDateClicked(new ClickEvent(event.getView()));
        }
    }

    /**
     * The placeholder province clears the province, city position and city list. A different real
     * province (compared by reference) resets the city position and downloads its cities. On
     * success the first real city is selected and onCitySelected(null) applies it to the car. On
     * failure the message is shown and the city list is left as it was.
     */
    public void onProvinceSelected(ItemClickEvent event) {
        int pos = event.getPosition();
        Province prov = provinces.get(pos);

        if (prov != null) {
            if (prov.code == null || prov.code.isEmpty()) {
                // default province selected, do we need to reset?
                if (provinces.size() > 1) {
                    car.provinceName = null;
                    // Set on the field directly, without an event; the cities event below causes
                    // the rebind.
                    selectedCityPos = 0;

                    cities.clear();
                    City defCity = City.createDefault();
                    cities.add(0, defCity);

                    firePropertyChange("cities");
                }
            } else {
                if (car.provinceName != prov.name) {
                    selectedCityPos = 0;
                    car.provinceName = prov.name;

                    // download city info
                    final AzureSyncService service = App.getDataService();
                    // The view must be set here, since the busy indicator and any failure message
                    // go through it.
                    view.setBusy(true);
                    service.getCitiesForProvince(prov.code, new AzureSyncService.ListCallback<City>() {
                        @Override
                        public void onResult(List<City> results, int totalCount, boolean success, Exception ex) {
                            if (success) {
                                cities.clear();
                                cities.addAll(results);

                                // sort the list
                                Collections.sort(cities, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        return compareCities((City)o1, (City)o2);
                                    }

                                    public int compareCities(City c1, City c2) {
                                        return Collator
                                                .getInstance(Locale.CHINA)
                                                .compare(c1.name, c2.name);
                                    }
                                });

                                // always add the default item
                                City dc = City.createDefault();
                                cities.add(0, dc);
                                // The check guards against a selection made while the download was
                                // pending. For example, 5 downloaded cities plus the placeholder
                                // make a size of 6, so index 1, the first city in sorted order, is
                                // selected.
                                if (selectedCityPos == 0 && cities.size() > 1) {
                                    setSelectedCityPos(1);
                                    onCitySelected(null);
                                }

                                firePropertyChange("cities");
                                firePropertyChange("selectedCityPos");
                            }
                            else {
                                view.showMessage(R.string.newcar_DownloadCityFailed);
                            }

                            view.setBusy(false);
                        }
                    });
                }
            }
        } else {
            // A null entry at the clicked position resets the cities to the placeholder alone.
            cities.clear();
            City defCity = City.createDefault();
            cities.add(0, defCity);

            firePropertyChange("cities");
        }
    }
}
