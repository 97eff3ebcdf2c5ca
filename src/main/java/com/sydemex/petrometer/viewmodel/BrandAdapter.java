/*
 * Supplies brand rows to a list widget. getView reuses or inflates the carmodel_brand_item row,
 * fills in the brand name and hands the ImageView to Universal Image Loader. The image URL is
 * built from the app base URL, the brandimages folder and the brand's image name. Count and item
 * lookups tolerate a null brand list by reporting zero rows. A separate helper decodes brand
 * pictures from app storage, first copying them out of the packaged assets when no local file
 * exists yet.
 */
package com.sydemex.petrometer.viewmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Brand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class BrandAdapter extends BaseAdapter {

    private static final String BRAND_IMAGE_DIR = "brandimages";

    private Context context;

    private LayoutInflater inflater;

    private List<Brand> brands;

    public BrandAdapter(Context context, List<Brand> brands) {
        this.context = context;
        this.brands = brands;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private String buildImageUrl(Brand brand) {
        String baseUrl = App.getBaseUrl();
        // The parts are joined with no separator before brandimages, so whichever base is used,
        // App.getBaseUrl or the fallback, has to end with a slash.
        if (baseUrl==null) {
            baseUrl = "https://assets.example/";
        }
        return baseUrl + BRAND_IMAGE_DIR + "/" + brand.imageName;
    }

    // Loads the brand image from internal storage, copying it there from the assets first if missing
    private Bitmap loadBrandBitmap(Brand brand) {
        Bitmap bitmap = null;

        // The local copy lives at dataDir/brandimages/brand_<imageName>.jpg and the asset at
        // brandimages/brand_<imageName>.jpg, unlike the bare image name used in the URL.
        String dataDir = context.getApplicationInfo().dataDir;
        String imagePath = dataDir + "/" + BRAND_IMAGE_DIR + "/" + "brand_" + brand.imageName + ".jpg";
        File file = new File(imagePath);
        if (file.exists()) {
            try {
                bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            String pathInAsset = BRAND_IMAGE_DIR + "/" + "brand_" + brand.imageName + ".jpg";
            try {
                InputStream inputStream = context.getAssets().open(pathInAsset);
                try {
                    // The folder is created on the first copy. The asset is then streamed into the
                    // file in 1024-byte chunks until read reports no more bytes.
                    File dir = new File(dataDir + "/" + BRAND_IMAGE_DIR + "/");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    OutputStream outputStream = new FileOutputStream(imagePath);
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(imagePath, "failed to create the picture in internal storage");
                    e.printStackTrace();
                }
                inputStream.close();
                // Decoding is attempted even after a logged copy failure. BitmapFactory returns
                // null when the file cannot be decoded.
                bitmap = BitmapFactory.decodeFile(imagePath);
            } catch (IOException e) {
                Log.e(pathInAsset, "failed to find the picture in asset");

                e.printStackTrace();
            }

        }
        return bitmap;
    }

    @Override
    public int getCount() {
        // Reporting zero rows for a null list means the list widget never calls getView, which
        // indexes brands directly.
        return brands != null ? brands.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return brands != null ? brands.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position rather than the brand
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Brand brand = brands.get(position);

        View view = convertView;
        // A recycled convertView keeps its old contents until they are overwritten below.
        // Inflation passes no parent, so the row is not attached here.
        if (view == null) {
            view = inflater.inflate(R.layout.carmodel_brand_item, null);
        }
        TextView tvBrandName = (TextView) view.findViewById(R.id.tvBrandName);
        tvBrandName.setText(brand.brandName);

        ImageView ivBrand = (ImageView) view.findViewById(R.id.ivBrand);
        // The library's shared instance loads asynchronously, and a recycled row's ImageView is
        // simply handed the new URL.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(buildImageUrl(brand), ivBrand);
        return view;
    }
}
