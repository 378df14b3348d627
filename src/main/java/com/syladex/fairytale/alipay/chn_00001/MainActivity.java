/*
 * Starts the app. It opens the shared database into Util.mDB, makes the storage folders, points
 * Util.DOWNLOAD_HANDLER at onDownloadMessage and starts DownloadService, then reads the catalogue
 * off the main thread. loadCatalogue turns each catalogue entry into a database row and a screen
 * line. Free or paid videos that are not yet complete also become a DownloadItem at the end of
 * Util.DOWNLOAD_ITEM_LIST, after which Util.NOW_DOWNLOADING is set and DOWNLOAD_START_ACTION is
 * broadcast. The service's reports come back as bundles through the handler and update mStatus and
 * mProgress, and show() redraws the whole text each time. The database and handler are set before
 * the service starts because the service reads the one and sends to the other.
 */
package com.syladex.fairytale.alipay.chn_00001;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.syladex.fairytale.alipay.chn_00001.database.DataBaseAdapter;
import com.syladex.fairytale.alipay.chn_00001.download.DownloadItem;
import com.syladex.fairytale.alipay.chn_00001.util.Util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launcher: records each video of the catalogue, queues those that are free or paid and not
 * yet complete, and has DownloadService fetch them. Its screen is one TextView that lists the
 * videos and the latest progress.
 */
public class MainActivity extends Activity {
	private TextView mScreen;
	
	// "videoid/subvideoid" to the video's line on the screen, in catalogue order
	private Map<String, String> mTitles = new LinkedHashMap<String, String>();
	/**
	 * Status per key is "not paid", "queued" or "complete". loadCatalogue writes it beside each
	 * title, and onDownloadMessage moves it to "complete".
	 */
	private Map<String, String> mStatus = new LinkedHashMap<String, String>();
	private String mProgress = "";
	
	// Set when the service stopped the download for a lost network, so that only its return
	// starts it again.
	private boolean mNetworkLost = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mScreen = new TextView(this);
		setContentView(mScreen);
		
		// Util.IMEI feeds the pay check: DataBaseAdapterTest shows that a stored pay code counts
		// only when it is the MD5 of this id followed by the video and subvideo ids.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		Util.IMEI = tm.getDeviceId();
		
		// Opened before the service starts and before loadCatalogue runs, since both use this one
		// shared adapter.
		Util.mDB = new DataBaseAdapter(this);
		Util.mDB.open();
		
		Util.mkImageCacheDir(this);
		Util.mkVideoDir(this);
		
		// Bound to the main looper, so onDownloadMessage and the TextView it updates run on the
		// main thread whichever thread sends the report.
		Util.DOWNLOAD_HANDLER = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onDownloadMessage(msg.getData());
			}
		};
		
		// setPackage limits the action intent to this app. Android refuses to start a service from
		// an intent that names neither a component nor a package.
		startService(new Intent(Util.ACTION_DOWNLOAD_SERVICE).setPackage(getPackageName()));
		
		mProgress = "Reading the catalogue...";
		show();
		
		// readJson does network I/O, which Android forbids on the main thread. The answer is
		// handled back on the main thread, once DownloadService is up and has emptied the queue.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// readJson gives "" rather than throwing when the server answers other than 200,
				// when the network is down or when nothing answers, as UtilTest shows.
				final String json = Util.readJson(MainActivity.this, Util.VIDEO_DATA_URL + Util.VIDEO_JSON_URL, 10000);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadCatalogue(json);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Records every video of the catalogue and queues the free and paid ones that are not yet
	 * complete, each from the size already stored.
	 */
	private void loadCatalogue(String json) {
		try {
			// Entries read before a malformed one stay recorded, listed and queued, yet the catch
			// below returns before any start is sent.
			JSONArray videos = new JSONArray(json);
			
			for (int i = 0; i < videos.length(); i++) {
				JSONObject video = videos.getJSONObject(i);
				int videoid = video.getInt("videoid");
				int subvideoid = video.getInt("subvideoid");
				String title = video.getString("title");
				String cost = video.getString(Util.COST_TYPE);
				String url = video.getString("url");
				// Takes the last path segment: ".../Video/first.mp4" gives "first.mp4". A url
				// without '/' gives lastIndexOf -1, so the whole url is used.
				String fileName = url.substring(url.lastIndexOf('/') + 1);
				// A key such as "1/2". A catalogue that lists the same pair twice overwrites its
				// screen line but goes through the queue checks twice.
				String key = videoid + "/" + subvideoid;
				
				// Only a new pair gets a row, with all sizes "0", so the sizes of earlier
				// downloads survive a restart.
				if (!Util.mDB.checkIsHaveRecordByVideoId(videoid, subvideoid)) {
					Util.mDB.insert(videoid, subvideoid, title, "", cost, "0", "0", "0");
				}
				
				// Title and cost are rewritten on every launch, so a price change in the catalogue
				// reaches the stored row before the free check reads it.
				Util.mDB.updateAllByVideoId(videoid, subvideoid, title, cost);
				
				boolean free = Util.mDB.checkFreeStatusByVideoId(videoid, subvideoid);
				
				// For example "1/2 Paid (6" followed by Util.CNY and ")". A blank cost reads as
				// free, as DataBaseAdapterTest shows.
				mTitles.put(key, key + " " + title + " (" + (free ? "free" : cost + Util.CNY) + ")");
				
				// An unpaid paid video is never queued, even with part of its file stored.
				// Completeness is checked only after that, so finished videos are not fetched
				// again.
				if (!free && !Util.mDB.checkPayStatus(videoid, subvideoid)) {
					mStatus.put(key, "not paid");
				} else if (Util.isDownloadComplete(Util.mDB, Util.mCursor, videoid, subvideoid)) {
					mStatus.put(key, "complete");
				} else {
					// This is the resume offset: UtilTest shows it is the stored size when the
					// file exists and the total is known, and 0 otherwise.
					int nowSize = Util.getVideoNowSize(Util.mDB, Util.mCursor, videoid, subvideoid, i, fileName);
					Util.DOWNLOAD_ITEM_LIST.add(new DownloadItem(videoid, subvideoid, i, url, fileName, nowSize, 0));
					mStatus.put(key, "queued");
				}
			}
		} catch (Exception e) {
			// "" from readJson, when the catalogue could not be read, lands here too.
			mProgress = "The catalogue could not be read: nothing is queued.";
			show();
			return;
		}
		
		if (Util.DOWNLOAD_ITEM_LIST.size() == 0) {
			mProgress = mTitles.size() == 0 ? "The catalogue is empty: nothing is queued." : "Nothing to download.";
		} else {
			mProgress = "Downloading...";
			// Set before the broadcast, as DownloadServiceTest also does. The service clears it
			// once the queue is empty.
			Util.NOW_DOWNLOADING = true;
			sendBroadcast(new Intent(Util.DOWNLOAD_START_ACTION));
		}
		
		show();
	}
	
	/**
	 * Shows what DownloadService reports, and starts the download again when the network that it
	 * lost comes back.
	 */
	private void onDownloadMessage(Bundle b) {
		String netstatus = b.getString("netstatus");
		
		// Remembered so that only a return after a stop reported here restarts anything.
		if ("ON TO OFF".equals(netstatus)) {
			mNetworkLost = true;
			mProgress = "No network: the download is stopped.";
		} else if ("OFF TO ON".equals(netstatus)) {
			if (mNetworkLost && Util.DOWNLOAD_ITEM_LIST.size() != 0) {
				DownloadItem head = Util.DOWNLOAD_ITEM_LIST.get(0);
				// The stopped thread stored more bytes than the item held. Rereading them makes
				// the restart continue from there instead of fetching them again, which
				// DownloadServiceTest checks.
				head.NOW_SIZE = Util.getVideoNowSize(Util.mDB, Util.mCursor, head.ID, head.SUBID, head.INDEX, head.FILE_NAME);
				
				mProgress = "The network is back: the download goes on.";
				sendBroadcast(new Intent(Util.DOWNLOAD_START_ACTION));
			}
			
			// Cleared even when nothing was restarted, so a second return does not start again.
			mNetworkLost = false;
		} else {
			// A completeVideoId of -1 marks a progress report. Any other value names the video
			// just finished, together with completeSubVideoId.
			int completeVideoId = b.getInt("completeVideoId");
			
			if (completeVideoId == -1) {
				// For example "Downloading: 20000 of 70000 bytes". DownloadServiceTest sees the
				// head file's own size, 70000, as the total.
				mProgress = "Downloading: " + b.getInt("downloadedSize") + " of " + b.getInt("allVideoFileTotalSize") + " bytes";
			} else {
				mStatus.put(completeVideoId + "/" + b.getInt("completeSubVideoId"), "complete");
				// The finished item is already off the queue when this report arrives, so an empty
				// list means the last one finished. MainActivityTest waits for exactly this text.
				mProgress = Util.DOWNLOAD_ITEM_LIST.size() == 0 ? "All downloads are complete." : "Downloading...";
			}
		}
		
		show();
	}
	
	/**
	 * Rebuilds the whole text: one "title: status" line per video in catalogue order, then
	 * mProgress. With no catalogue, only mProgress shows.
	 */
	private void show() {
		StringBuilder screen = new StringBuilder();
		
		for (String key : mTitles.keySet()) {
			screen.append(mTitles.get(key)).append(": ").append(mStatus.get(key)).append("\n");
		}
		
		screen.append(mProgress);
		mScreen.setText(screen.toString());
	}
}
