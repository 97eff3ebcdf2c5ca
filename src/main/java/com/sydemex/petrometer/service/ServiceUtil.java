/*
 * Static helpers used across the app: unit conversion and numeric comparison, date arithmetic and
 * relative formatting, bitmap scaling, cropping and encoding, cache-directory selection, file
 * download and HTTP PUT upload, and small view-layout adjustments. Most helpers reach resources
 * and display metrics through App.getContext(), so that context must be available before they are
 * called. The methods share no mutable state. The I/O helpers mostly catch and log their own
 * failures and report them through a false or null result, while saveScaledJpeg passes IOException
 * on to its caller.
 */
package com.sydemex.petrometer.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Brand;
import com.sydemex.petrometer.model.EntryType;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class ServiceUtil {
	/**
	 * Checked by hasStoragePermission before getCacheDirectory chooses external storage.
	 */
	private static final String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private ServiceUtil() {}

    /**
     * Converts with the display density of the application context, e.g. 48dp on a density-2.0
     * screen gives 96px; the result is a float, so callers truncate or round it themselves.
     */
    public static float dpToPx(float dp) {
    	return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.getContext().getResources().getDisplayMetrics());
    }
    
    public static int compareDoubles(double lhs, double rhs) {
    	return compareDoublesWithPrecision(lhs, rhs, 4);
    }
    
    /**
     * Rounds both values to the given number of decimal places before comparing, e.g. with
     * precision 4, 1.00004 becomes 1.0 and equals 1.0, while 1.00006 becomes 1.0001 and compares
     * greater.
     */
    public static int compareDoublesWithPrecision(double lhs, double rhs, int precision) {
    	long epsilon = Math.round(Math.pow(10, precision));
    	double nLhs = Math.round(lhs * epsilon) / (double)epsilon;
    	double nRhs = Math.round(rhs * epsilon) / (double)epsilon;
    	if (nLhs == nRhs)
    		return 0;
    	return nLhs > nRhs ? 1 : -1;
    }
    
    public static int daysBetween(Date startDate, Date endDate) {  
        Calendar sDate = Calendar.getInstance();  
        sDate.setTime(startDate);  
        Calendar eDate = Calendar.getInstance();  
        eDate.setTime(endDate);  
        // Rounds the millisecond difference up to whole days, so 25 hours gives 2, and a 25-hour
        // negative span gives -1 because ceil moves toward zero.
        return (int) Math.ceil((eDate.getTimeInMillis() - sDate.getTimeInMillis()) * 1.0 / (24 * 60 * 60 * 1000));  
    }
    
    /**
     * Scales the shorter side to the target pixel size and crops the centre square. For example, a
     * 200x100 source with a 50px side is scaled by 0.5 to 100x50 and cropped at x=25, y=0.
     */
    public static Bitmap cropSquareThumbnail(Bitmap src, int sideInDpi) {
    	int side = (int) dpToPx(sideInDpi);
    	int w = src.getWidth();
    	int h = src.getHeight();
    	float scale = side / Math.min((float)w, (float)h);
    	Matrix matrix = new Matrix();
    	matrix.postScale(scale, scale);
    	int tlx, tly;
    	// Offsets are the centred top-left corner within the scaled bitmap; the offset along the
    	// shorter side is 0.
    	tlx = (int) Math.round(w * scale / 2.0 - side / 2.0);
    	tly = (int) Math.round(h * scale / 2.0 - side / 2.0);
    	Bitmap resizedBitmap = Bitmap.createBitmap(
    		    src, 0, 0, w, h, matrix, true);
    	return Bitmap.createBitmap(resizedBitmap, tlx, tly, side, side);
    }

	/**
	 * Decode a down-sampled bitmap from the uri and save it as JPEG
	 *
	 * @param uri
	 * @param reqSize
	 * @param savePath
	 * @return appropriate bitmap for save
	 * @throws IOException
	 */
	public static Bitmap saveScaledJpeg(Uri uri, int reqSize, String savePath) throws IOException {
	    int scale = 1;

	    BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// The first pass only reads the image bounds, so no pixels are allocated; the stream is
		// reopened below because decoding consumes it.
		try (InputStream in = App.getContext().getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, o);
		}

	    int width_tmp = o.outWidth;
	    int height_tmp = o.outHeight;
	    
		// Doubles the sample size while both halved dimensions still reach reqSize. For example,
		// 4000x3000 with reqSize 500 stops at scale 4 (1000x750), because halving 750 would give
		// 375.
		while ((width_tmp / 2) >= reqSize && (height_tmp / 2) >= reqSize) {
	        width_tmp /= 2;
	        height_tmp /= 2;
	        scale *= 2;
	    }

	    //decode with inSampleSize
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
		Bitmap src;
		try (InputStream in = App.getContext().getContentResolver().openInputStream(uri)) {
			src = BitmapFactory.decodeStream(in, null, o2);
		}

	    File dstFile = new File(savePath);
	    try (OutputStream outputFileStream = new FileOutputStream(dstFile)) {
	    // The file is written at JPEG quality 80, but the returned bitmap is the down-sampled
	    // decode, not the recompressed image.
	    src.compress(Bitmap.CompressFormat.JPEG, 80, outputFileStream);
	    outputFileStream.flush();
	    }

	    return src;
	  }
	  
	public static File getCacheDirectory(Context context) {
		File appCacheDir = null;
		// Uses external storage only when it is mounted and the write permission is granted;
		// otherwise, or if the external directory can't be created, it falls back to the internal
		// cache and may still return null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasStoragePermission(context)) {
			appCacheDir = getExternalCacheDir(context);
		}
		if (appCacheDir == null) {
			appCacheDir = context.getCacheDir();
		}
		if (appCacheDir == null) {
			Log.w("Util", "Can't define system cache directory! The app should be re-installed.");
		}
		return appCacheDir;
	}
	private static File getExternalCacheDir(Context context) {
		// Builds the path <external storage>/Android/data/<package>/cache by hand rather than
		// asking the context for it.
		File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
		File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
		if (!appCacheDir.exists()) {
			if (!appCacheDir.mkdirs()) {
				Log.w("Util", "Unable to create external cache directory");
				return null;
			}
			try {
				// A .nomedia file is created only when the directory is newly made; if that fails
				// it is logged and the directory is still returned.
				new File(appCacheDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				Log.i("Util", "Can't create \".nomedia\" file in application external cache directory");
			}
		}
		return appCacheDir;
	}
	private static boolean hasStoragePermission(Context context) {
		int perm = context.checkCallingOrSelfPermission(storagePermission);
		return perm == PackageManager.PERMISSION_GRANTED;
	}
	
    /**
     * Maps query status codes to resource strings; 0 and -1 share one message, two codes share
     * another, and any unlisted code gets the general failure text.
     */
    public static String getTicketQueryMessage(int codeMessageId){    	
    	switch(codeMessageId){
    		case 0:
    		case -1:
    			return App.getContext().getResources().getString(R.string.reminder_TicketQuerying);
    		case 203604:
    			return App.getContext().getResources().getString(R.string.reminder_TicketQueryFailed_LPN);
    		case 203606:
    			return App.getContext().getResources().getString(R.string.reminder_TicketQueryFailed_Info);
    		case 203608:
    		case 203605:
    			return App.getContext().getResources().getString(R.string.reminder_TicketMaintain);
    		default:
    			return App.getContext().getResources().getString(R.string.reminder_TicketQueryFailed_General);
    	}
    }
    
    /**
     * Unlisted enum values yield an empty string; a null type throws NullPointerException because
     * switching on a null enum does so.
     */
    public static String getItemTypeName(EntryType type) {
    	String namestr = "";
    	switch(type){
		case AnnualInspect:
			namestr = App.getContext().getResources().getString(R.string.ItemType_AnnualInspect);
			break;
		case FuelCard:
			namestr = App.getContext().getResources().getString(R.string.ItemType_FuelCard);
			break;
		case Refuel:
			namestr = App.getContext().getResources().getString(R.string.ItemTypeRefuel);
			break;
		case Maintain:
			namestr = App.getContext().getResources().getString(R.string.ItemTypeMaintain);
			break;
		case Fix:
			namestr = App.getContext().getResources().getString(R.string.ItemTypeRepair);
			break;
		case Accident:
			namestr = App.getContext().getResources().getString(R.string.ItemTypeAccident);
			break;
		case Toll:
			namestr = App.getContext().getResources().getString(R.string.ItemTypeToll);
			break;
		case Insurance:
			namestr = App.getContext().getResources().getString(R.string.ItemTypeInsurance);
			break;
		case Wash:
			namestr = App.getContext().getResources().getString(R.string.ItemTypeWash);
			break;
		case Ticket:
			namestr = App.getContext().getResources().getString(R.string.ItemTypeTicket);
			break;
		case Parking:
		    namestr = App.getContext().getResources().getString(R.string.ItemTypeParking);
		    break;
		case Purchase:
			namestr = App.getContext().getResources().getString(R.string.ItemTypePurchase);
			break;
		case Income:
			namestr = App.getContext().getResources().getString(R.string.income);
			break;
		case CarItems:
			namestr = App.getContext().getResources().getString(R.string.car_items);
			break;
		case Other:
			namestr = App.getContext().getResources().getString(R.string.ItemTypeOther);
			break;
		default:
			namestr = "";
		}
    	
    	return namestr;
    }
    
    public static String formatRelativeDate(Date date){
    	Date today = new Date();
    	String ret = null;
    	
    	// Returns null when the date is not before now. Within 24 hours it shows the time; within
    	// 7 days it shows whole elapsed days, e.g. 30 hours gives 1, with a fixed suffix; older
    	// dates show year-month-day.
    	if(today.after(date)){
    		long dateDiff = today.getTime() - date.getTime();
    		if(dateDiff < 1000 * 60 * 60 * 24){
    			DateFormat formatter = new SimpleDateFormat("HH:mm");
    			ret = formatter.format(date);
    		}else if(dateDiff < 7 * 1000 * 60 * 60 * 24){
    			int days = (int)(dateDiff / (1000 * 60 * 60 * 24));
    			ret = Integer.toString(days) + "天前";
    		}else{
    			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    			ret = formatter.format(date);
    		}
    	}
    	return ret;
    }
    
    public static void logMemoryUsage() {
    	double max = Runtime.getRuntime().maxMemory();
		double total = Runtime.getRuntime().totalMemory();
		double free = Runtime.getRuntime().freeMemory();
		double nativeHeap = Debug.getNativeHeapAllocatedSize();
		// The last figure estimates headroom as the max heap minus the used heap (total minus
		// free) and the native allocation, all converted from bytes to MB.
		Log.i("MemDebugging", String.format("Max: %fMB, current heap: %fMB, heap remaining: %fMB, native: %fMB, remaining: %fMB", 
				max / 1024d / 1024d,
				total / 1024d / 1024d,
				free / 1024d / 1024d,
				nativeHeap / 1024d / 1024d,
				(max - (total - free + nativeHeap)) / 1024d / 1024d));
		Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memInfo);
		// Debug.MemoryInfo totals are in kilobytes, so one division by 1024 gives MB.
		Log.i("MemDebugging", String.format("Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB",
				memInfo.getTotalPss() / 1024d,
				memInfo.getTotalPrivateDirty() / 1024d,
				memInfo.getTotalSharedDirty() / 1024d));
    }
    
    public static void bindMenuActionViews(Menu menu) {
    	for (int i=0; i<menu.size(); ++i) {
    		final MenuItem item = menu.getItem(i);
    		// Only action views with at least one child are wired; clicking the first child
    		// triggers the same menu action as selecting the item.
    		ViewGroup actionView = (ViewGroup) item.getActionView();
    		if (actionView != null
    				&& actionView.getChildCount() > 0) {
    			actionView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					menu.performIdentifierAction(item.getItemId(), 0);
    				}
    			});
    		}
    	}
    }
    
    /**
     * Sets the list's height so it shows every item without scrolling; it expects the list to
     * already have layout params, which are modified in place.
     */
    public static void setListViewHeightToContent(ListView lv) {
        ListAdapter listAdapter = lv.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = lv.getPaddingTop() + lv.getPaddingBottom();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, lv);
            if (listItem instanceof ViewGroup) {
                // measure the item with wrap_content layout params
                listItem.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            // A 0 spec is MeasureSpec.UNSPECIFIED, so each item reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        LayoutParams params = lv.getLayoutParams();
        // Adds one divider between each pair of items, i.e. count minus one dividers, on top of
        // the padding and item heights.
        params.height = totalHeight + (lv.getDividerHeight() * (listAdapter.getCount() -1));
        lv.setLayoutParams(params);
    }
    
	/**
	 * Copies the stream to brand_<imageName>.jpg in the brand image directory; the input stream is
	 * not closed here, so the caller owns it, and failures are only logged.
	 */
	public static void saveBrandLogo(InputStream in, Brand brand)
	{
		String imagesDir = App.getBrandImagesDir();
		String dest = imagesDir + "/brand_" + brand.imageName+".jpg";
		try {
			String path = imagesDir + "/";
			File dir = new File(path);
			// mkdir creates only the last path segment, so the parent of the images directory must
			// already exist.
			if (!dir.exists())
				dir.mkdir();
			try (OutputStream out = new FileOutputStream (dest)) {
			byte[] buffer = new byte[1024];
			int length = 0;
			while((length=in.read(buffer))>0){
				out.write(buffer,0,length);
			}
			
			out.flush();
			}
		} catch (IOException e) {
			Log.e(dest, " failed to save picture");
			e.printStackTrace();
		}
	}
	
	// returns success?
	public static boolean downloadPicture(String savePath, String urlToFetch)
	{
		boolean success = false;
		try{
			// The output file is opened before the URL is parsed, so a bad URL also leaves a file
			// behind; the catch below deletes it, since MalformedURLException is an IOException.
			try (OutputStream out = new FileOutputStream (savePath)) {
			URL url = new URL(urlToFetch);
			try (InputStream in = url.openStream()) {
			
			byte[] buffer = new byte[1024];
			int length = 0;
			while((length=in.read(buffer))>0){
				out.write(buffer,0,length);
			}
			out.flush();
			}}
			success = true;
			Log.i("Download Picture done: ", savePath);
		} catch (IOException e) {
			new File(savePath).delete();
			Log.e(savePath, " failed to save picture");
			e.printStackTrace();
		}
		return success;
	}
	
	// returns success?
	public static boolean uploadFileByPut(String sourcePath, String contentType, String urlToUpload)
	{
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		boolean success = false;
		FileInputStream fis = null;
		try{
			// Reads the whole file into memory so the exact Content-Length can be sent before the
			// body.
			fis = new FileInputStream(sourcePath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int read = 0;
			while((read=fis.read(buff))!=-1){
				out.write(buff, 0, read);
			}
			byte[] data = out.toByteArray();
			URL url = new URL(urlToUpload);
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("PUT");
			conn.addRequestProperty("Content-Type", contentType);
			conn.setRequestProperty("Content-Length", "" + data.length);
		    
            dos = new DataOutputStream(conn.getOutputStream());
            dos.write(data);
			dos.flush();
            dos.close();
			// Success requires status 201 together with the exact response message "Created"; any
			// other response, and every exception caught below, yields false.
			if (conn.getResponseCode() == 201 && conn.getResponseMessage().equals("Created"))
				success = true;
		} catch (MalformedURLException e){
			e.printStackTrace();
		} catch (FileNotFoundException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			// Runs whether or not the upload succeeded, closing the file and releasing the
			// connection.
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (conn != null)
				conn.disconnect();
		}
        
        return success;
	}
	
	// returns image data
	public static byte[] bitmapToPngBytes(Bitmap bmp, boolean recycle)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Compression must happen before recycling, because a recycled bitmap's pixels can no
		// longer be read; PNG ignores the quality value.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		if (recycle)
			bmp.recycle();
		byte[] ret = stream.toByteArray();
		try {
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return ret;
	}

	/**
	 * 计算月份间隔
	 *
	 * @param startDate
	 * @param endDate
	 * @return number of intervals
	 */
	public static int monthsBetween(Date startDate, Date endDate){
		int iMonth = 0;
		// Returns 0 unless endDate is strictly after startDate.
		if(endDate.compareTo(startDate) > 0){
		    Calendar star = Calendar.getInstance();
			star.setTime(startDate);
			star.add(Calendar.MONTH, 1);//开始时间推后一个月
	            Calendar end = Calendar.getInstance();
	            end.setTime(endDate);
	            end.add(Calendar.MONTH, -1);//结束提前一个月
	            int result = 0;
			// Counts whole calendar months between the month after the start and the month before
			// the end, plus one, floored at 0. For example, 15 Jan to 10 Apr compares Feb with Mar
			// and gives 2; 5 Jan to 20 Jan of the same year gives -1, floored to 0.
			if (end.get(Calendar.MONTH) < star.get(Calendar.MONTH)){
				int m = end.get(Calendar.MONTH) + 12 - star.get(Calendar.MONTH);
				int y = end.get(Calendar.YEAR) - 1 - star.get(Calendar.YEAR);
				result = (y * 12) + m + 1;
			}else{
				int m = end.get(Calendar.MONTH) - star.get(Calendar.MONTH);
				int y = end.get(Calendar.YEAR) - star.get(Calendar.YEAR);
				result = (y * 12) + m + 1;
			}
			iMonth = (result <= 0 ? 0 : result);

			//看两个日期是否为完整的月
			star.setTime(startDate);
			end.setTime(endDate);
				
			star.setTime(startDate);
			int star_dayOfMonth = star.get(Calendar.DATE);
			// Stepping back by the day of month lands on the previous month's last day, and adding
			// a month then gives the start month's length. For 15 Jan this is 31, so currMonth
			// becomes 31 - 15 = 16 remaining days.
			star.add(Calendar.DAY_OF_MONTH, -star_dayOfMonth);
			star.add(Calendar.MONTH, 1);
			int months_Day = star.get(Calendar.DAY_OF_MONTH);
			int currMonth = months_Day - star_dayOfMonth;
			int month_LastDay = months_Day;
			
	
			end.setTime(endDate);
			int end_dayOfMonth = end.get(Calendar.DATE);
			end.add(Calendar.DAY_OF_MONTH, -end_dayOfMonth);
			// The same trick yields the end month's length. For 10 Apr, currMonth becomes 10 + 16
			// = 26 partial days and month_LastDay becomes 30 + 31 = 61.
			end.add(Calendar.MONTH, 1);
			currMonth = end_dayOfMonth + currMonth;
			month_LastDay = end.get(Calendar.DAY_OF_MONTH) + month_LastDay;
	
			//取得实际开始日期和结束日期
			star.setTime(startDate);
			end.setTime(endDate);
			// The same month adds 1; otherwise 2 is added when the partial days make up at least
			// half of the two month lengths combined, else 1. In the example, 61 > 52, so 15 Jan
			// to 10 Apr gives 3.
			if(star.get(Calendar.MONTH) == end.get(Calendar.MONTH) && star.get(Calendar.YEAR) == end.get(Calendar.YEAR)){//如果是1个月 	
				iMonth++;
			}else if(month_LastDay <= currMonth*2) {
				iMonth = iMonth + 2;	
			}else {
				iMonth++; // It's duplicated operation.
			}
		}
		return iMonth;
	}

	public static Bitmap loadBitmapFromDataDir(String path, String fileName) {
		// The folder is resolved under the app's private data directory and created one level deep
		// if it is missing.
		String _path = App.getContext().getApplicationInfo().dataDir + "/" + path;
	
		Bitmap ret = null;
		String filename = _path + "/" + fileName;
		File dir = new File(_path + "/");
		if (!dir.exists())
			dir.mkdir();

		try {
			File reader = new File(filename);
			try (FileInputStream fis = new FileInputStream(reader)) {
			// Yields null for a missing file (caught as IOException), for data BitmapFactory can't
			// decode, or when decoding runs out of memory.
			ret = BitmapFactory.decodeStream(fis);
			}
		} catch (IOException e) {
			e.printStackTrace();

		} catch (OutOfMemoryError err) {
			err.printStackTrace();

		}

		return ret;
	}
	
	public static String formatCount(int c) {
		// Values of 1000 or more in magnitude become thousands with one decimal, e.g. 1234 gives
		// "1.2k" and -1500 gives "-1.5k"; the decimal separator follows the default locale.
		return Math.abs(c) < 1000 ?
				String.valueOf(c) :
				String.format("%1$.1fk", c / 1000d);
	}
	
	public static void logDisplayMetrics(Context c) {
		DisplayMetrics m = c.getResources().getDisplayMetrics();
		Log.i("debugDPI", String.format("densityDpi: %d, xdpi: %f, ydpi: %f", m.densityDpi, m.xdpi, m.ydpi));
	}
	
	public static boolean almostEqual(double a, double b)
	{
	    // Uses an absolute tolerance, unlike compareDoubles: 1.00004 and 1.00006 are almost equal
	    // here, yet compareDoubles rounds them to 1.0 and 1.0001 and returns -1.
	    return (Math.abs(a-b) < .0001);
	}
}
