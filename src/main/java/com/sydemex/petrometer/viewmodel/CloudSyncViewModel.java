/*
 * Presents one Entry as a bound list item, showing car name, record count, maximum mileage, last
 * update date and a car picture. The picture loads lazily. A getCarImage call with a car and no
 * cached image asks the data service for the car's latest picture, downloads it, and fires
 * "carImage" so the binding reads the cached bitmap. Throughout the fetch the downloading flag
 * switches the view between picture and progress indicator. The model is Parcelable, and the
 * parcel constructor reads entry, bitmap and flag in the same order writeToParcel writes them.
 */
package com.sydemex.petrometer.viewmodel;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import org.robobinding.itempresentationmodel.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Entry;
import com.sydemex.petrometer.model.PicAttachment;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.service.BitmapDownloader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CloudSyncViewModel extends AbstractPresentationModel implements Parcelable, ItemPresentationModel<Entry> {
    /**
     * Set by updateData. Every text getter and getCarImage dereference it, so binding must call
     * updateData before reading those properties.
     */
    private Entry cloudSync;
    /**
     * Stays null until a download returns a bitmap. While it is null and the entry has a car,
     * getCarImage starts a fetch.
     */
    private Bitmap carImage;
    private boolean downloading = false;
    public CloudSyncViewModel()
    {

    }

    @Override
    public void updateData(int position, Entry obj) {
        cloudSync = obj;
    }

    public Bitmap getCarImage()
    {
        // The method returns the current value at once, which is null on the first call. The
        // fetched bitmap arrives later through firePropertyChange.
        if (carImage == null && cloudSync.getCar() != null) {
            setDownloadpicture(true);
            AzureSyncService syncService = App.getDataService();
            syncService.getLatestCarPicture(cloudSync.getCar(), new AzureSyncService.ListCallback<PicAttachment>() {
                @Override
                public void onResult(List<PicAttachment> result, int tag, boolean success, Exception exception) {
                    // Each outcome clears the downloading flag so the progress indicator hides:
                    // lookup failure, an empty result and a download with no bitmap.
                    if (success)
                    {
                        if (result.size() > 0) {
                            // Only the first returned attachment is used, and its pathGuid is what
                            // the downloader fetches.
                            PicAttachment pic = result.get(0);

                            new BitmapDownloader(new BitmapDownloader.BitmapCallback() {
                                @Override
                                public void onComplete(boolean success, Bitmap bitmap, Exception exception) {
                                    if (bitmap != null)
                                    {
                                        carImage = bitmap;
                                        // Makes the binding call getCarImage again. It now returns
                                        // the cached bitmap and starts no new fetch.
                                        firePropertyChange("carImage");
                                    }
                                    setDownloadpicture(false);
                                }
                            }).execute(pic.pathGuid);
                        }
                        else
                        {
                            setDownloadpicture(false);
                        }
                    }
                    else
                    {
                        setDownloadpicture(false);
                    }
                }
            });
        }

        return carImage;
    }

    /**
     * This getter and getProgressVisibility are complementary. While downloading, the picture is
     * INVISIBLE, which keeps its layout space, and the progress indicator is VISIBLE.
     */
    public int getCarImageVisibility()
    {
        return downloading ? View.INVISIBLE : View.VISIBLE;
    }

    public int getProgressVisibility()
    {
        return downloading ? View.VISIBLE : View.INVISIBLE;
    }

    public String getCarName()
    {
        return cloudSync.getCar().name;
    }


    /**
     * Both visibility getters depend on this one flag, so both properties fire on every change.
     */
    public void setDownloadpicture(boolean downloadpicture) {
        this.downloading = downloadpicture;
        firePropertyChange("carImageVisibility");
        firePropertyChange("progressVisibility");
    }

    public String getLatestUpdateDate()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // An entry date equal to Date(0) counts as no update and shows as an empty string. Any
        // other date is formatted as year-month-day hour:minute.
        return !new Date(0).equals(cloudSync.getDate()) ? format.format(cloudSync.getDate()) : "";
    }

    public String getItemCount()
    {
        // The record count is boxed as a Long to fill the placeholder in the cloudsync_ItemCount
        // string resource.
        return String.format(App.getContext().getResources().getString(R.string.cloudsync_ItemCount), Long.valueOf(cloudSync.getRecordCount()));
    }

    public String getMaxMileage()
    {
        return String.format(App.getContext().getResources().getString(R.string.cloudsync_MaxMileage), Integer.valueOf(cloudSync.getCar().latestMileage));
    }

    /**
     * Must read in writeToParcel's order: entry, bitmap, then one byte where any nonzero value
     * means downloading.
     */
    protected CloudSyncViewModel(Parcel in) {
        cloudSync = (Entry) in.readValue(Entry.class.getClassLoader());
        carImage = (Bitmap) in.readValue(Bitmap.class.getClassLoader());
        downloading = in.readByte() != 0x00;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(cloudSync);
        dest.writeValue(carImage);
        dest.writeByte((byte) (downloading ? 0x01 : 0x00));
    }

    public static final Parcelable.Creator<CloudSyncViewModel> CREATOR = new Parcelable.Creator<CloudSyncViewModel>() {
        @Override
        public CloudSyncViewModel createFromParcel(Parcel in) {
            return new CloudSyncViewModel(in);
        }

        @Override
        public CloudSyncViewModel[] newArray(int size) {
            return new CloudSyncViewModel[size];
        }
    };
}
