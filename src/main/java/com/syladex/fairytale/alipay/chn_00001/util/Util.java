/*
 * Static holder for the app's shared download state, fixed paths and settings, and stateless
 * helpers for networking, storage, bitmaps, download-progress checks and screen scaling. Download
 * code shares the mutable static fields (the item list and its index, the busy and complete flags,
 * and the handlers), so every reader and writer sees the same values. readJson checks connectivity
 * through NetWorkStatus before it opens any connection. The progress checks read one database row
 * per video and sub-video and compare its stored current and total sizes. The layout helpers scale
 * sizes from an 854x480 design to the real screen.
 */
package com.syladex.fairytale.alipay.chn_00001.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Time;
import android.widget.LinearLayout;

import com.syladex.fairytale.alipay.chn_00001.R;
import com.syladex.fairytale.alipay.chn_00001.database.DataBaseAdapter;
import com.syladex.fairytale.alipay.chn_00001.download.DownloadItem;
import com.syladex.fairytale.alipay.chn_00001.net.NTLMSchemeFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class Util {

	/** download database use (mDB & mCursor) **/
	public static DataBaseAdapter mDB;
	/**
	 * Shared static slots, not owned by any one caller; getVideoNowSize and isDownloadComplete
	 * take their own adapter and cursor arguments rather than these fields.
	 */
	public static Cursor mCursor;
	
	/** download service relation **/
	public static final String ACTION_DOWNLOAD_SERVICE = "com.syladex.fairytale.alipay.chn_00001.download.ACTION_DOWNLOAD_SERVICE";
	/**
	 * Intent action strings; each must match exactly on the sending and the receiving side.
	 */
	public static final String DOWNLOAD_START_ACTION = "com.syladex.fairytale.alipay.chn_00001.action.DOWNLOAD_START_ACTION";
	public static final String DOWNLOAD_STOP_ACTION = "com.syladex.fairytale.alipay.chn_00001.action.DOWNLOAD_STOP_ACTION";
	public static final String DOWNLOAD_NEXT_ACTION = "com.syladex.fairytale.alipay.chn_00001.action.DOWNLOAD_NEXT_ACTION";
	/**
	 * Download states from 1 to 6; code that compares states depends on these exact integers.
	 */
	public static final int DOWNLOAD_NOTHING_STATUS = 1;
	public static final int DOWNLOAD_START_STATUS = 2;
	public static final int DOWNLOAD_PAUSE_STATUS = 3;
	public static final int DOWNLOAD_COMPLETE_STATUS = 4;
	public static final int DOWNLOAD_SUB_COMPLETE_STATUS = 5;
	public static final int DOWNLOAD_OTHER_DOWNLOADING_STATUS = 6;
	
	// while downloading flag
	public static boolean NOW_DOWNLOADING = false;
	
	// download item list
	public static ArrayList<DownloadItem> DOWNLOAD_ITEM_LIST = new ArrayList<DownloadItem>();
	// the index of download list
	public static int DOWNLOAD_ITEM_INDEX = -1;
	// all total size of all videos
	public static int DOWNLOAD_VIDEO_ALLTOTALSIZE = 0;
	// set download complete flag
	public static boolean DOWNLOAD_VIDEO_COMPLETED = false;
	
	// handler
	public static Handler DOWNLOAD_HANDLER = null;
	/**
	 * Null until set elsewhere, so any code posting to either handler must check for null first.
	 */
	public static Handler BUTTON_HANDLER = null;
	
	/** application info **/
	public static final String APPID = "FairyTaleAliPayCHN00001";
	public static final String APPSUBID = "FairyTale";
	public static final String COST_TYPE = "cnycost";
	
	/**
	 * Evaluated once when the class loads, so every path built from it keeps the storage root
	 * found at that moment.
	 */
	public static final String SD_CARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String APP_PACKAGE_NAME = "com.syladex.fairytale.alipay.chn_00001";
	
	/** application path info **/
	public static final String IMAGE_PATH = "/" + APPSUBID + "/" + APPID + "/Image/";
	/**
	 * Relative to SD_CARD, giving SD_CARD/FairyTale/FairyTaleAliPayCHN00001/Video/.
	 */
	public static final String VIDEO_PATH = "/" + APPSUBID + "/" + APPID + "/Video/";
	
	/** data download url **/
	public static final String HOST_NAME = "media.example";
	/**
	 * Sent as NTLM credentials by readJson, scoped to HOST_NAME on any port.
	 */
	public static final String USERNAME = "YOUR_USERNAME";
	public static final String PASSWORD = "YOUR_PASSWORD";
	
	public static final String VIDEO_DATA_URL = "http://media.example";
	/**
	 * Relative path, to be joined to VIDEO_DATA_URL before being passed to readJson as a full URL.
	 */
	public static final String VIDEO_JSON_URL = "/Animation/Chinese/FairyTale_android.json";
	
	public static final String VIDEO_PUSH_JSON_URL = "";
	
	/** data download path **/
	public static String DOWNLOAD_VIDEO_SAVEPATH = SD_CARD + VIDEO_PATH;
	
	/** the standard screen size **/
	public static final int ORG_SCREEN_WIDTH = 854;
	/**
	 * Design resolution that the scaling helpers divide by.
	 */
	public static final int ORG_SCREEN_HEIGHT = 480;
	
	public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	public static final String HOMEPAGE = "www.studio.example";
	public static final String CNY = "元";

	/** paypal use **/
	public static final String PAYPAL_APPID = "YOUR_PAYPAL_APP_ID";
	public static final String EMAIL_SUBJECT = "致示例动漫";
	public static final String EMAIL_BODY = "示例动漫：http://www.studio.example/" +
											"\n微博：http://weibo.com/example" +
											"\nQQ群：10000" +
											"\n";
	public static final String PAYPAL_INFO_SUCCESS = "恭喜您,支付成功!";
	public static final String PAYPAL_INFO_FAILURE = "支付失败!";
	public static final String PAYPAL_INFO_CANCELED = "支付被取消!";
	
	public static final String PAYPAL_TITLE_SUCCESS = "SUCCESS";
	public static final String PAYPAL_TITLE_FAILURE = "FAILURE";
	public static final String PAYPAL_TITLE_CANCELED = "CANCELED";
	
	/** email use **/
	public static final String MAIL_ADDRESS = "support@studio.example";
	public static final String PAY_SUBJECT = "世界著名童话动漫馆";
	public static final String RECIPIENT = "contact@studio.example";
	
	/** device info **/
	public static String IMEI = "";
	
	/**
	 * Seven drawable ids in display order.
	 */
	public static final int[] FAIRYTALE_LIST = { 
		R.drawable.cell1, R.drawable.cell2, R.drawable.cell3, 
		R.drawable.cell4, R.drawable.cell5, R.drawable.cell6, 
		R.drawable.cell7
	};
	
	/**
	 * Each episode list holds three episode drawables followed by the same footer drawable, so
	 * each list has four entries.
	 */
	public static final int[] EPISODE_LIST_1 = { 
		R.drawable.episode11, R.drawable.episode12, R.drawable.episode13, 
		R.drawable.episodefooter
	};
	
	public static final int[] EPISODE_LIST_2 = { 
		R.drawable.episode21, R.drawable.episode22, R.drawable.episode23, 
		R.drawable.episodefooter
	};
	
	public static final int[] EPISODE_LIST_3 = { 
		R.drawable.episode31, R.drawable.episode32, R.drawable.episode33, 
		R.drawable.episodefooter
	};
	
	public static final int[] EPISODE_LIST_4 = { 
		R.drawable.episode41, R.drawable.episode42, R.drawable.episode43, 
		R.drawable.episodefooter
	};
	
	public static final int[] EPISODE_LIST_5 = { 
		R.drawable.episode51, R.drawable.episode52, R.drawable.episode53, 
		R.drawable.episodefooter
	};
	
	public static final int[] EPISODE_LIST_6 = { 
		R.drawable.episode61, R.drawable.episode62, R.drawable.episode63, 
		R.drawable.episodefooter
	};
	
	/**
	 * Get JsonDataFromInternet
	 * @return json strings
	 */
	public static String readJson(Context ctx, String JsonUrl, int timeout) {
		// Any failure returns EXCEPTION, the empty string, so callers test for an empty result
		// rather than for null or an exception.
		String REQUEST_URL = "";
		String EXCEPTION = "";
		StringBuilder builder = new StringBuilder();

		if (NetWorkStatus(ctx)) {
			REQUEST_URL = JsonUrl;
		} else {
			return EXCEPTION;
		}

		// Both timeouts take the same value, in milliseconds, one for connecting and one for
		// waiting between reads.
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		// Registers NTLM so the client can answer an NTLM challenge with the credentials set just
		// below.
		httpClient.getAuthSchemes().register("ntlm",new NTLMSchemeFactory());
		httpClient.getCredentialsProvider().setCredentials(				
				new AuthScope(HOST_NAME, AuthScope.ANY_PORT), 
				new NTCredentials(USERNAME, PASSWORD, HOST_NAME,HOST_NAME));
		HttpGet httpGet = new HttpGet(REQUEST_URL);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			
			// Only status 200 is read; a redirect or an error status returns the empty string.
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String line;
				
				// readLine drops line breaks, so the returned text is all lines joined with no
				// separators.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} else {
				// The connection manager is shut down on each exit path (success, bad status and
				// exception) so that no connection is left open.
				httpClient.getConnectionManager().shutdown();
				return EXCEPTION;
			}
			
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			httpClient.getConnectionManager().shutdown();
			return EXCEPTION;
		}  
		
		return builder.toString();
	}
	
	/**
	 * Check network status，and pass true or false if it is connected.
	 * @return NetworkStatus
	 */
	public static boolean NetWorkStatus(Context ctx) {
		// Stays false when there is no active network.
		boolean netstatus = false;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivityManager.getActiveNetworkInfo();
		
		// getActiveNetworkInfo returns null when no network is active, so this check guards the
		// isAvailable call.
		if (connectivityManager.getActiveNetworkInfo() != null) {
			netstatus = connectivityManager.getActiveNetworkInfo().isAvailable();
		} 

		return netstatus;
	}
	
	/**
	 * image cache dir
	 */
	public static void mkImageCacheDir(Context context) {
		// mkdirs also creates the missing parent folders; this directory must exist before
		// saveBitmapToJPG can write into it.
		File cacheFile = new File(SD_CARD + IMAGE_PATH);

		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}
	}

	/**
	 * Same pattern for the video folder, which getVideoNowSize later checks for downloaded files.
	 */
	public static void mkVideoDir(Context context) {
		File videoFile = new File(SD_CARD + VIDEO_PATH); 

		if (videoFile.exists()) { 
			return;
		} else {
			videoFile.mkdirs();
		}
	}
	
	/**
	 * JPEG save 
	 */
	public static boolean saveBitmapToJPG(Bitmap bmp, String filename) { 
		// filename is appended to the image directory; if that directory is missing, opening the
		// stream fails and the method returns false.
		OutputStream stream = null;
		
		try {
			stream = new FileOutputStream(SD_CARD + IMAGE_PATH + filename);
		} catch (FileNotFoundException e) { 
			e.printStackTrace();
			return false;
		} 
		
		// Quality 100 is the highest JPEG setting; the result reports whether compression
		// succeeded, even if the close below then fails.
		boolean saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream); 
		
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return saved;
	}
	
	/**
	 * LoadImage,  from InputStream 
	 * @param is
	 * @return
	 */
	public static Bitmap getImage(InputStream is, int samplesize) {
		// Stays null if reading fails or the bytes cannot be decoded.
		Bitmap bitmap = null;
		BitmapFactory.Options option=new BitmapFactory.Options();
		
		// inSampleSize 2 decodes at half width and half height, so a 1000x800 image becomes
		// 500x400 and uses about a quarter of the memory.
		option.inSampleSize = samplesize;
		
		try {
			// Reads the whole stream into memory in 1024-byte chunks before decoding; the stream
			// is not closed here, so the caller must close it.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] data = null;
			byte[] buffer = new byte[1024]; 
			int len;
			
			while ((len = is.read(buffer, 0, buffer.length)) != -1) {
				baos.write(buffer, 0, len);
				baos.flush();
			}
			
			data = baos.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, option);
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
		return bitmap;
	}
	
	/**
	 * Bitmap image transform Drawable image
	 * @return Drawable
	 */
	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		// Uses the BitmapDrawable constructor that takes no Resources, so the drawable is not
		// given the screen's density.
		return new BitmapDrawable(bitmap);
	}
		
	public static boolean fileIsExists(String path){
		// Any exception, such as a denied permission check, is reported as a missing file.
		try{
			File f = new File(path); 
			
			if(!f.exists()){
				return false;
			}
			
		}catch (Exception e) {
			return false;
		}
		
		return true;
	}

	/**
	 * get file size by file path + file name
	 * @param filePathAndName file path
	 * @return
	 */
	@SuppressWarnings("resource")
	public static int getFileSize(String filePathAndName) {
		// Returns 0 when the file cannot be opened, which looks the same as an empty file.
		FileInputStream fis = null;
		File file = null;
		int fileLen = 0;
		
		try {
			file = new File(filePathAndName);
			fis = new FileInputStream(file);
			// available() gives the bytes readable without blocking, and for a local file stream
			// that is usually the remaining size; the int type limits the result to about 2 GB.
			fileLen = fis.available();
			fis.close();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		return fileLen;
	}
	
	/**
	 * 854*480 dynamic resolution adjustment
	 * @param dmw	device screen width
	 * @param t		size at the standard width
	 * @return
	 */
	public static int getFontSize(int dmw, int t) {
		// Multiplies before dividing so that integer division loses as little as possible: dmw
		// 1280 and t 20 give 25600 / 854 = 29.
		return (dmw * t / Util.ORG_SCREEN_WIDTH);
	}

	/**
	 * @param str
	 * @return
	 */
	public static String MD5(String str) {
		// Returns the empty string if no MD5 digest is available.
		MessageDigest md5 = null;
		
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
		char[] charArray = str.toCharArray();
		byte[] byteArray = new byte[charArray.length];
		
		// Each char is cast to a byte, so only its low 8 bits go into the digest.
		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];
		
		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = md5Bytes[i] & 0xff;
			
			// Pads each byte to two hex digits, for example 0x0a becomes "0a", so the result is
			// always 32 characters long.
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		
		return hexValue.toString();
	}
	
	/**
	 * while paused download video, get the VideoNowSize
	 * @param videoid	the videoid of list
	 * @param subvideoid	the subvideoid of list
	 * @return the video size of downloaded
	 */
	public static int getVideoNowSize(DataBaseAdapter mDB, Cursor mCursor, int videoid, int subvideoid, int videoindex, String fileName) {
		// The mCursor parameter is replaced by a new query result, so the cursor the caller passed
		// in is not read or closed here.
		int videoNowSize = 0;
		
		mCursor = mDB.selectByVideoIdAndSubVideoId(videoid, subvideoid);
		// Assumes the query returns a row already positioned on the first record with numeric text
		// in its size columns; otherwise parseInt or getString throws.
		videoNowSize = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("videonowsize")));
		
		// A total size of 0 or less means the download never started, and a missing file means
		// saved progress cannot be resumed; both cases restart from 0.
		if ((Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("videoallsize"))) <= 0)) {
			videoNowSize = 0;
		} else {
			// no such file
			if (!Util.fileIsExists(DOWNLOAD_VIDEO_SAVEPATH + fileName)) {
				videoNowSize = 0;
			}
		}
		
		mCursor.close();
		
		return videoNowSize;
	}
	
	/**
	 * it will check the file completed or not
	 * @param videoid	the videoid of list
	 * @param subvideoid	the subvideoid of list
	 * @return true or false
	 */
	public static boolean isDownloadComplete(DataBaseAdapter mDB, Cursor mCursor, int videoid, int subvideoid) {
		// Sizes are compared as strings, so "1000" and "1000" match, but a difference only in
		// spacing or leading zeros does not.
		String videoNowSize = "";
		String videoAllSize = "";
		
		mCursor = mDB.selectByVideoIdAndSubVideoId(videoid, subvideoid);
		
		videoNowSize = mCursor.getString(mCursor.getColumnIndex("videonowsize"));
		videoAllSize = mCursor.getString(mCursor.getColumnIndex("videoallsize"));
		mCursor.close();
		
		// A zero in either size means nothing has been downloaded yet, so the item is reported as
		// not complete.
		if (!videoNowSize.trim().equals("0") && !videoAllSize.trim().equals("0")) {
			if (videoNowSize.equals(videoAllSize)) {
				return true;
			} else {
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * it will return the status of downloading
	 * @param db		DataBaseAdapter
	 * @param videoid	the videoid of list
	 * @param subvideoid	the subvideoid of list
	 * @return true if while downloading
	 */
	public static boolean isDownloading(DataBaseAdapter db, int videoid, int subvideoid) {
		// Unlike the two methods above, this one uses its own local cursor and checks it for null.
		boolean flag = false;
		Cursor tCursor = db.selectByVideoIdAndSubVideoId(videoid, subvideoid);
		
		if (tCursor != null) {
			String videoNowSize = tCursor.getString(tCursor.getColumnIndex("videonowsize"));
			String videoAllSize = tCursor.getString(tCursor.getColumnIndex("videoallsize"));
			tCursor.close();
			
			int nowsize = Integer.parseInt(videoNowSize);
			int allsize = Integer.parseInt(videoAllSize);
			
			// True only when 0 <= now < all: now 500 and all 1000 gives true; now 1000 and all
			// 1000 gives false; all 0 gives false.
			if (nowsize >= 0 && allsize > 0) {
				if(nowsize < allsize){ // while downloading
					flag = true;
				} else {
					flag = false;
				}
			}
		}
		
		return flag;
	}
	
	/**
	 * it will show the activity dialog
	 * @param context 	 	Activity	the parent activity		
	 * @param strTitle		String 		the title 
	 * @param strText		String 		the text string
	 * @param strBtnText	String 		the text on ok button string
	 * @param icon			int			the icon
	 */
	public static void showDialog(Activity context, String strTitle, String strText, String strBtnText, int icon) {
		// A null listener on the positive button means a tap just closes the dialog.
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(icon);
		tDialog.setTitle(strTitle);
		tDialog.setMessage(strText);
		tDialog.setPositiveButton(strBtnText, null);
		tDialog.show();
	}
	
	// LinearLayoutPararm
	public static LinearLayout.LayoutParams getLinearLayoutPararm(int dmw, int dmh, int x, int y, int w, int h) {
		// The margins and the size are all scaled by dmw / 854 and dmh is never read, so the
		// proportions stay fixed; for example dmw 1708 and x 10 give a left margin of 20.
		LinearLayout.LayoutParams lpara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		lpara.leftMargin = dmw * x / Util.ORG_SCREEN_WIDTH;
		lpara.topMargin = dmw * y / Util.ORG_SCREEN_WIDTH;
		lpara.width = dmw * w / Util.ORG_SCREEN_WIDTH;
		lpara.height = dmw * h / Util.ORG_SCREEN_WIDTH;
		
		return lpara;
	}

	// LinearLayoutPararm
	public static LinearLayout.LayoutParams getLinearLayoutPararmWH(int dmw, int dmh, int w, int h) {
		LinearLayout.LayoutParams lpara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Width is scaled by dmw / 480 and height by dmh / 854.
		lpara.width = dmw * w / Util.ORG_SCREEN_HEIGHT;
		lpara.height = dmh * h / Util.ORG_SCREEN_WIDTH;
		
		return lpara;
	}
	
	// LinearLayoutPararm
	public static LinearLayout.LayoutParams getLinearLayoutPararmWHT(int dmw, int dmh, int w, int h, int t) {
		LinearLayout.LayoutParams lpara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		lpara.width = dmw * w / Util.ORG_SCREEN_HEIGHT;
		lpara.height = dmh * h / Util.ORG_SCREEN_WIDTH;
		// The top margin is scaled by dmh, the same factor as the height.
		lpara.topMargin = dmh * t / Util.ORG_SCREEN_WIDTH;
		
		return lpara;
	}
	
	// LinearLayoutPararm
	public static LinearLayout.LayoutParams getLinearLayoutPararmWHRT(int dmw, int dmh, int w, int h, int r, int t) {
		LinearLayout.LayoutParams lpara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		lpara.width = dmw * w / Util.ORG_SCREEN_HEIGHT;
		lpara.height = dmh * h / Util.ORG_SCREEN_WIDTH;
		// The right and top margins are scaled by dmw / 854, while the height uses dmh.
		lpara.rightMargin = dmw * r / Util.ORG_SCREEN_WIDTH;
		lpara.topMargin = dmw * t / Util.ORG_SCREEN_WIDTH;
		
		return lpara;
	}
	
	// LinearLayoutPararm
	public static LinearLayout.LayoutParams getLinearLayoutPararmWHLT(int dmw, int dmh, int w, int h, int l, int t) {
		LinearLayout.LayoutParams lpara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		lpara.width = dmw * w / Util.ORG_SCREEN_HEIGHT;
		lpara.height = dmh * h / Util.ORG_SCREEN_WIDTH;
		lpara.leftMargin = dmw * l / Util.ORG_SCREEN_WIDTH;
		// The left margin follows dmw and the top margin follows dmh, each divided by 854.
		lpara.topMargin = dmh * t / Util.ORG_SCREEN_WIDTH;
		
		return lpara;
	}
	
	// LinearLayoutPararm
	public static LinearLayout.LayoutParams getLinearLayoutPararmLRTB(int dmw, int l, int r, int t, int b) {
		LinearLayout.LayoutParams lpara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Only the margins are scaled, all four by dmw / 854; width and height remain
		// WRAP_CONTENT.
		lpara.leftMargin = dmw * l / Util.ORG_SCREEN_WIDTH;
		lpara.rightMargin = dmw * r / Util.ORG_SCREEN_WIDTH;
		lpara.topMargin = dmw * t / Util.ORG_SCREEN_WIDTH;
		lpara.bottomMargin = dmw * b / Util.ORG_SCREEN_WIDTH;
		
		return lpara;
	}
	
	/** 
     * when checkOn is set, returns false before the 12th day
     * of the month (GMT+8); otherwise returns true.
     */ 
    public static boolean isValid(boolean checkOn) {   
    	if (checkOn) {
    		// The time zone id pins the day of the month to UTC+8 whatever the device's own zone:
    		// day 11 returns false and day 12 onward returns true.
    		Time time = new Time("GMT+8");   
        	time.setToNow();
      
        	if (time.monthDay < 12) return false;
    	}
    	
    	return true;
    }

}
