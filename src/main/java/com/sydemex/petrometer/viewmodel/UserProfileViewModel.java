/*
 * Presentation model for a user profile, used both for a whole screen and as a ranked list item.
 * Getters and setters read and write the wrapped UserProfile's fields directly, and most text
 * setters trim their input. The picture and car thumbnails load lazily on first get: the picture
 * comes from the session cache, else the server, else a default image. Thumbnails come from local
 * cars for the signed-in user or from the profile's image links for others. setUserAccount clears
 * both caches and refreshes every binding, and async callbacks compare what they captured so
 * results for a replaced account are dropped.
 */
package com.sydemex.petrometer.viewmodel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.model.LocalDatabase;
import com.sydemex.petrometer.model.UserProfile;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.service.BitmapDownloader;
import com.sydemex.petrometer.service.CacheKeys;
import com.sydemex.petrometer.service.ServiceUtil;
import com.sydemex.petrometer.view.PageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserProfileViewModel extends AbstractPresentationModel implements org.robobinding.itempresentationmodel.ItemPresentationModel<UserProfile> {
    private UserProfile userAccount;
    private Bitmap userPicture;
    /**
     * Null means not loaded yet; the list is created on the first getCarBitmaps call and reset by
     * setUserAccount.
     */
    private List<Bitmap> carBitmaps;

    private PageView pictureView;

    /**
     * 1-based position set by updateData; it stays 0 when the model is not used as a list item.
     */
    private int ranking;

    private List<String> sexList = new ArrayList<>();
    private int progressVisibility  = View.GONE;

    public UserProfileViewModel(UserProfile selected) {
        userAccount = selected;
    }


    /**
     * Writes the bitmap as JPEG at quality 100 into the session cache, under the file name
     * getUserPicture looks for first. If the write throws IOException, the in-memory picture is
     * left unchanged.
     */
    public void savePicture(Bitmap bitmap) throws IOException {
        String path = App.getContext().getApplicationInfo().dataDir + "/sessioncache";
        String picPath = path + "/" + userAccount.userId;
        File picDir = new File(path + "/");
        if (!picDir.exists()) {
            picDir.mkdir();
        }
        File pic = new File(picPath);
        FileOutputStream fos = new FileOutputStream(pic);

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();

        userPicture = bitmap;
        firePropertyChange("userPicture");
    }

    public void savePictureFromUri(Uri uri) throws IOException {
        String path = App.getContext().getApplicationInfo().dataDir + "/sessioncache";
        String picPath = path + "/" + userAccount.userId;
        File picDir = new File(path + "/");
        if (!picDir.exists()) {
            picDir.mkdir();
        }
        // Delegates scaling and writing to ServiceUtil with a size argument of 200, using the same
        // cache path as savePicture.
        userPicture = ServiceUtil.saveScaledJpeg(uri,200, picPath);
        firePropertyChange("userPicture");
    }

    public UserProfileViewModel(){
    }

    /**
     * Skipped entirely while progress is visible, so a call made during an upload never gets its
     * callback. The caller's callback runs before progress is hidden.
     */
    public void refreshAccount(final AzureSyncService.CompletionCallback callback) {
        if (progressVisibility != View.VISIBLE) {
            setProgressVisibility(View.VISIBLE);
            AzureSyncService syncService = App.getDataService();
            syncService.uploadUserAccount(userAccount, true, new AzureSyncService.CompletionCallback() {
                @Override
                public void onComplete(boolean success, Exception exception) {
                    callback.onComplete(success, exception);
                    setProgressVisibility(View.GONE);
                }
            });
        }
    }

    public void loadUserAccount(String userId) {
        // No guard here: each call shows progress and starts its own request.
        setProgressVisibility(View.VISIBLE);
        AzureSyncService syncService = App.getDataService();
        syncService.getPublicUserInfo(userId, new AzureSyncService.ListCallback<UserProfile>() {
            @Override
            public void onResult(List<UserProfile> result, int count, boolean completed, Exception exception) {
                if (completed) {
                    // Takes the first profile of a completed result; an incomplete result leaves
                    // the current account as it is.
                    setUserAccount(result.get(0));
                }
                setProgressVisibility(View.GONE);
            }
        });
    }

    @Override
    public void updateData(int index, UserProfile item) {
        // Example: index 0 is shown as ranking 1.
        ranking = index + 1;
        setUserAccount(item);
    }

    @ItemPresentationModel(StringViewModel.class)
    public List<String> getSexList() {
        // Filled once, on first use, with the two options; later calls return the same list.
        if (sexList.size() == 0) {
            sexList.add("男");
            sexList.add("女");
        }
        return sexList;
    }

    public String getUserDisplayName() {
        return userAccount != null?userAccount.displayName:null;
    }

    public void setUserDisplayName(String userDisplayName) {
        userAccount.displayName = userDisplayName.trim();
    }

    public boolean getShowCars() {
        return userAccount != null?userAccount.showCars:false;
    }

    public void setShowCars(boolean showCars) {
        userAccount.showCars = showCars;
    }

    public int getCarPictureVisibility() {
        // Visible only when the profile shows cars and at least one thumbnail is already loaded;
        // loaders fire this property as thumbnails arrive.
        return userAccount != null && userAccount.showCars && carBitmaps != null && carBitmaps.size() > 0?View.VISIBLE:View.GONE;
    }

    public List<Bitmap> getCarBitmaps() {
        final UserProfile loggedOn = App.getUserSettings();
        // With showCars off the method returns whatever list is held, which is null after
        // setUserAccount.
        if (userAccount != null && userAccount.showCars) {
            if (carBitmaps == null) {
                carBitmaps = new ArrayList<>();

                // The signed-in user's own cars come from the local database rather than from the
                // profile's image links.
                if (loggedOn != null && userAccount.userId.compareTo(loggedOn.userId) == 0) {
                    LocalDatabase localDB = App.getDatabase();
                    if (localDB != null) {
                        List<Car> cars = localDB.loadCarsFromDatabase();
                        for (Car car : cars) {
                            Bitmap carImage = car.getImage();
                            if (carImage != null) {
                                // Each car image is cropped to a square thumbnail, with 40 passed
                                // as the size.
                                Bitmap thumbnail = ServiceUtil.cropSquareThumbnail(carImage, 40);
                                carBitmaps.add(thumbnail);
                            }
                        }
                        firePropertyChange("carPictureVisibility");
                    }
                } else if (userAccount.carImageSas != null && userAccount.carImageSas.length() > 0) {
                    final List<Bitmap> accountBitmaps = carBitmaps;   // the account may be replaced before a download ends
                    // Example: a value of "a;b" gives two links; each is served from a cached file
                    // under its CacheKeys key if one exists, and downloaded otherwise.
                    String[] sasList = userAccount.carImageSas.split(";");
                    for (int i = 0; i < sasList.length; ++i) {
                        final String sas = sasList[i];
                        Bitmap cache = ServiceUtil.loadBitmapFromDataDir("sessioncache", CacheKeys.fromUrl(sas));
                        if (cache == null) {
                            String dataDir = App.getContext().getApplicationInfo().dataDir + "/sessioncache";
                            new BitmapDownloader(dataDir, new BitmapDownloader.BitmapCallback() {
                                @Override
                                public void onComplete(boolean success, Bitmap bitmap, Exception e) {
                                    // Null bitmaps are skipped, so a failed download adds nothing,
                                    // and the list identity check drops results that arrive after
                                    // the list was replaced.
                                    if (bitmap != null && accountBitmaps == carBitmaps) {
                                        Bitmap thumbnail = ServiceUtil.cropSquareThumbnail(bitmap, 40);
                                        carBitmaps.add(thumbnail);
                                        firePropertyChange("carBitmaps");
                                        firePropertyChange("carPictureVisibility");
                                    }
                                }
                            }).execute(sas);
                        } else {
                            // Cached images are added at once, so the returned list already holds
                            // them; downloaded ones are added later, in completion order.
                            Bitmap thumbnail = ServiceUtil.cropSquareThumbnail(cache, 40);
                            carBitmaps.add(thumbnail);
                            firePropertyChange("carPictureVisibility");
                        }
                    }
                }
            }
        }

        return carBitmaps;
    }

    public String getTelephone() {
        return userAccount.tel;
    }

    public void setTelephone(String telephone) {
        userAccount.tel = telephone;
    }

    public String getEmail() {
        return userAccount.email;
    }

    public void setEmail(String email) {
        userAccount.email = email;
    }

    public UserProfile getUserAccount() {
        return userAccount;
    }

    public String getScoreStr() {
        return userAccount != null?String.valueOf(userAccount.qaScore) + " 问答积分":null;
    }

    public String getRanking() {
        return String.valueOf(ranking);
    }

    public Bitmap getUserPicture() {
        // Returns null at first and fires "userPicture" when the background load settles; gets
        // made while userPicture is still null start another load.
        if (userPicture == null && userAccount != null) {
            final UserProfile account = userAccount;   // the account may be replaced before the picture is there
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    // Runs off the main thread and reads the cached file named by the user id.
                    return ServiceUtil.loadBitmapFromDataDir("sessioncache", account.userId);
                }

                @Override
                protected void onPostExecute(Bitmap sessionPicture) {
                    if (account != userAccount)
                        return;
                    if (sessionPicture == null) {
                        // An account marked dirty skips the server and shows the default picture
                        // straight away.
                        if (userAccount.dirty) {
                            userPicture = BitmapFactory.decodeResource(App.getContext().getResources(),
                                    R.drawable.def_user_pic);
                            firePropertyChange("userPicture");
                        } else {

                            String dataDir = App.getContext().getApplicationInfo().dataDir + "/sessioncache";
                            // Falls back to a built-in host when App provides no base URL.
                            String baseUrl = App.getBaseUrl() == null ? "https://blobstore.example/" : App.getBaseUrl();
                            BitmapDownloader downloader = new BitmapDownloader(dataDir, new BitmapDownloader.BitmapCallback() {
                                @Override
                                public void onComplete(boolean success, Bitmap bitmap, Exception e) {
                                    if (account != userAccount)
                                        return;
                                    if (bitmap != null) {
                                        userPicture = bitmap;
                                    } else {
                                        userPicture = BitmapFactory.decodeResource(App.getContext().getResources(),
                                                R.drawable.def_user_pic);
                                        // Only an exact FileNotFoundException marks the account
                                        // dirty, so later loads go straight to the default
                                        // picture; other failures try the server again next time.
                                        if (e != null && e.getClass() == FileNotFoundException.class)
                                            userAccount.dirty = true;
                                    }
                                    firePropertyChange("userPicture");
                                }
                            });
                            // The request URL is the base, then "userpicture/", then the user id.
                            downloader.execute(baseUrl + "userpicture/" + userAccount.userId);
                        }
                    } else {
                        userPicture = sessionPicture;
                        firePropertyChange("userPicture");
                    }
                }
            }.execute(null, null, null);
        }

        return userPicture;
    }

    public void setUserAccount(UserProfile userAccount) {
        this.userAccount = userAccount;

        // Clearing both caches makes the next gets reload them for the new account.
        userPicture = null;
        carBitmaps = null;

        // Rereads every bound property, which triggers those reloads.
        refreshPresentationModel();
    }

    public void setAddress(String address) {
        this.userAccount.addr = address.trim();
    }

    public int getSexType() {
        return userAccount.sex;
    }

    public void setIntroduction(String introduction) {
        this.userAccount.introduction = introduction.trim();
    }

    public void setRealName(String realName) {
        this.userAccount.realName = realName.trim();
    }

    public int getLevelImg() {
        int resourceIndex = 0;
        if (userAccount != null) {
            // Levels 1 to 4 map to their drawables; any other level, or no account, yields 0.
            switch (userAccount.userLevel) {
                case 1:
                    resourceIndex = R.drawable.qa_level_1;
                    break;
                case 2:
                    resourceIndex = R.drawable.qa_level_2;
                    break;
                case 3:
                    resourceIndex = R.drawable.qa_level_3;
                    break;
                case 4:
                    resourceIndex = R.drawable.qa_level_4;
                    break;

            }
        }
        if (resourceIndex == 0) {
            return 0;
        } else {
            return resourceIndex;
        }
    }

    public void setAgeStr(String ageStr) {
        try {
            // Non-numeric input is ignored and the previous age kept: " 25 " sets 25, while "abc"
            // changes nothing.
            int value = Integer.parseInt(ageStr.trim());
            this.userAccount.age = value;
        }
        catch (NumberFormatException e) {

        }
    }

    public String getAgeStr() {
        return String.valueOf(userAccount.age);
    }

    public String getAddress() {
        return userAccount.addr;
    }

    public String getRealName() {
        return userAccount.realName;
    }

    public String getIntroduction() {
        return userAccount != null?userAccount.introduction:null;
    }

    public void setSexType(int realSex) {
        this.userAccount.sex = realSex;
    }

    public int getProgressVisibility() {
        return progressVisibility;
    }

    public void setProgressVisibility(int progressVisibility) {
        this.progressVisibility = progressVisibility;
        firePropertyChange("progressVisibility");
    }
}
