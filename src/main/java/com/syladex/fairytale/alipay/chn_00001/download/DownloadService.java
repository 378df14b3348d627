/*
 * Runs an Android service that downloads a shared queue, Util.DOWNLOAD_ITEM_LIST, one item at a
 * time, always working on the head entry. A start or next broadcast fetches the head's total
 * length on a new thread. Then startTimer launches a DownloadThread for the missing byte range and
 * a timer that calls downloadAction about once a second. Each tick copies the thread's progress
 * into the head item and the database and posts a progress message to Util.DOWNLOAD_HANDLER. When
 * the range is done it drops the head and broadcasts next. startTimer, stopTimer and
 * downloadAction are synchronized on the service, so ticks, stop commands and restarts take turns
 * on the shared fields.
 */
package com.syladex.fairytale.alipay.chn_00001.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.syladex.fairytale.alipay.chn_00001.database.DataBaseAdapter;
import com.syladex.fairytale.alipay.chn_00001.net.NTLMSchemeFactory;
import com.syladex.fairytale.alipay.chn_00001.util.Util;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service {
	private CommandReceiver mCommandReceiver;
	
	private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    
    private DataBaseAdapter mDB;
    
    /**
     * Byte offset the current DownloadThread starts writing at: the head's stored NOW_SIZE, or 0
     * when that is not positive.
     */
    private int startPosition = 0;
    private int downloadSpeed = 0;
    private int usedTime = 0;
    private int downloadedSize = 0;
    /**
     * Head's NOW_SIZE when this run started; each tick reports it plus the thread's own count.
     */
    private int videoNowSize = 0;
    private int videoFileTotalSize = 0;
	/**
	 * Set true at the start of each tick and cleared unless the thread reports its range done.
	 */
	private boolean finished = false;
	/**
	 * True when the head was already complete at start, so the first tick finishes it without
	 * waiting on the thread.
	 */
	private boolean skip = false;
	
	private DownloadThread fdt;
	
	private long startTime;
    private long curTime;
	
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Each service instance starts with an empty queue; onDestroy clears it again.
		Util.DOWNLOAD_ITEM_LIST.clear();
		
		mCommandReceiver = new CommandReceiver();
        mCommandReceiver.register();
		
		mDB = new DataBaseAdapter(this);
		mDB.open();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Stopping first nulls fdt, so a tick already waiting on the monitor returns without
		// reading the list that is cleared next.
		stopTimer();
		
		Util.DOWNLOAD_ITEM_LIST.clear();
		
        mCommandReceiver.unRegister();
		
        mDB.close();
	}
	
	/**
	 * Runs on the thread spawned by a start or next broadcast, after getAllVideoSize, and needs a
	 * non-empty queue whose head holds a fetched TOTAL_SIZE. On an empty queue get(0) throws and
	 * the catch logs it. The timer below is still scheduled, but its ticks return at once because
	 * stopTimer left fdt null.
	 */
	private synchronized void startTimer() {
		// A start while a download runs ends that download first, so that one thread writes the
		// file and the timer below is a new one.
		stopTimer();
		
		try{
			Util.DOWNLOAD_VIDEO_COMPLETED = false;
			
			videoFileTotalSize = Util.DOWNLOAD_ITEM_LIST.get(0).TOTAL_SIZE;
			
			// A size never learned starts nothing. A later start asks for it again.
			if(videoFileTotalSize <= 0) {
				return;
			}
			
			skip = false;
			
			// Stores the fetched total under the item's ID, SUBID and INDEX before any bytes
			// arrive.
			mDB.updateVideoAllSizeByVideoId(Util.DOWNLOAD_ITEM_LIST.get(0).ID, Util.DOWNLOAD_ITEM_LIST.get(0).SUBID, Util.DOWNLOAD_ITEM_LIST.get(0).INDEX, String.valueOf(videoFileTotalSize));
			
			videoNowSize = Util.DOWNLOAD_ITEM_LIST.get(0).NOW_SIZE;
			
			// Resume point: a stored NOW_SIZE of 3,000,000 starts the range at byte 3,000,000 of
			// the file.
			startPosition = videoNowSize > 0 ? videoNowSize : 0;
			
			// Nothing left to fetch when the stored size already equals the total
			if(startPosition == videoFileTotalSize) {
				skip = true;
			}
			
			// The thread's range runs from startPosition to the total size, and it writes into the
			// save path joined with the item's file name at matching offsets.
			fdt = new DownloadThread(
					Util.DOWNLOAD_ITEM_LIST.get(0).URL, 
					new File(Util.DOWNLOAD_VIDEO_SAVEPATH + Util.DOWNLOAD_ITEM_LIST.get(0).FILE_NAME), 
					startPosition, 
					videoFileTotalSize
					);
					
			fdt.start();
			
			// Taken after the thread starts, so the speed in downloadAction counts only this run's
			// bytes over this run's time.
			startTime = System.currentTimeMillis();
			
			finished = false;
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		// stopTimer above nulled both fields, so each start builds a new Timer and task; a
		// cancelled Timer cannot be scheduled again.
		if(mTimer == null) {
    		mTimer = new Timer();
    	}
    	
    	if(mTimerTask == null) {
    		mTimerTask = new TimerTask() {
    			@Override
    			public void run() {
    				// In the paths shown downloadAction always leaves finished false, either
    				// unchanged or through stopTimer, so each run makes one call and then sleeps a
    				// second.
    				do{
    					try {  
    						downloadAction();
                            Thread.sleep(1000);  
                        } catch (InterruptedException e) {   
                        }
    				}while(finished);
    			}
    		};
    	}
    	
    	if(mTimer != null && mTimerTask != null) {
    		// Ticks start now and repeat every 1000 ms on the Timer's single thread, so a tick
    		// never overlaps the next.
    		mTimer.schedule(mTimerTask, 0, 1000);
    	}
	}
	
	/**
	 * Ends the current run without touching the queue. The interrupt makes the thread leave its
	 * read loop at the next check, and nulling fdt makes any pending tick return. The head keeps
	 * the NOW_SIZE of the last tick, so a later start resumes from there and rewrites, at the same
	 * offsets, any bytes written after that tick.
	 */
	private synchronized void stopTimer() {
		finished = false;
		
		if(fdt != null) {
			fdt.interrupt();
			fdt = null;
		}
		
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
		if(mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
	/**
	 * One timer tick. It reads the thread's state, so it relies on fdt belonging to the head item
	 * that startTimer used.
	 */
	private synchronized void downloadAction() {
		// A stop between two ticks has already ended this download.
		if(fdt == null) {
			return;
		}
		
	    Message msg = new Message();
	    Bundle b = new Bundle();
	    
	    String fileName = Util.DOWNLOAD_ITEM_LIST.get(0).FILE_NAME;
	    
	    int completeVideoId = -1;
	    int completeSubVideoId = -1;
	    int nowSize = 0;
	    
	    // getDownloadSize is cumulative for the thread, so downloadedSize is reset and reloaded
	    // each tick rather than added to.
	    downloadedSize = 0;
	    finished = true;
	    
		downloadedSize += fdt.getDownloadSize();
		
		if (!fdt.isFinished()) {
			finished = false;
		}
		
		// isAlive is read first, so a thread seen ended has set its finished flag for good.
		boolean failed = !fdt.isAlive() && !fdt.isFinished();
		
		curTime = System.currentTimeMillis();
		
		usedTime = (int) ((curTime - startTime) / 1000);
		
		// During the first second usedTime rounds to 0; treating it as 1 avoids dividing by zero.
		if (usedTime == 0) {
			usedTime = 1;
		}
		
		// Average since start in KB/s, in integer steps: 2,097,152 bytes over 4 s gives 524,288
		// B/s, then 512.
		downloadSpeed = ((downloadedSize / usedTime) / 1024);
		
		// Resumed at 3,000,000 with 500,000 new bytes, the head and its database row both record
		// 3,500,000.
		Util.DOWNLOAD_ITEM_LIST.get(0).NOW_SIZE = videoNowSize + downloadedSize;
		
		// videoFileTotalSize is positive here, since startTimer returns before creating fdt when
		// it is not.
		float percent = (float) Util.DOWNLOAD_ITEM_LIST.get(0).NOW_SIZE / videoFileTotalSize * 100F;
		
		mDB.updateVideoNowSizeByVideoId(Util.DOWNLOAD_ITEM_LIST.get(0).ID, Util.DOWNLOAD_ITEM_LIST.get(0).SUBID, Util.DOWNLOAD_ITEM_LIST.get(0).INDEX, String.valueOf(videoNowSize + downloadedSize));
		
		// Sums NOW_SIZE over every queued item, not just the head, for the downloadedSize entry of
		// the message.
		for(int i=0; i<Util.DOWNLOAD_ITEM_LIST.size(); i++) {
			nowSize += Util.DOWNLOAD_ITEM_LIST.get(i).NOW_SIZE;
		}
		
		// Read before the head may be removed below.
		int totalSize = Util.DOWNLOAD_ITEM_LIST.get(0).TOTAL_SIZE;

		// Completion path. stopTimer runs from the timer's own thread, where cancelling is allowed
		// and this tick still finishes. The next broadcast reaches the receiver on the main
		// thread, which spawns a new thread to fetch the new head's size and call startTimer.
		if(finished || skip) {
			stopTimer();
			
			Util.DOWNLOAD_VIDEO_COMPLETED = true;
			
			completeVideoId = Util.DOWNLOAD_ITEM_LIST.get(0).ID;
			completeSubVideoId = Util.DOWNLOAD_ITEM_LIST.get(0).SUBID;
			
			Util.DOWNLOAD_ITEM_LIST.remove(0);
			
			if(Util.DOWNLOAD_ITEM_LIST.size() == 0) {
				Util.NOW_DOWNLOADING = false;
			}else {
				sendBroadcast(new Intent(Util.DOWNLOAD_NEXT_ACTION));
			}
		} else if(failed) {
			// The thread ended short of its range. The ticks stop as on a stop broadcast, and a
			// later start resumes the head from the size stored above.
			stopTimer();
		}
		
		// Every tick sends ON. completeVideoId and completeSubVideoId stay -1 unless this tick
		// finished the head.
		b.putString("netstatus", "ON");
		b.putInt("completeVideoId", completeVideoId);
		b.putInt("completeSubVideoId", completeSubVideoId);
		b.putInt("allVideoFileTotalSize", totalSize);
		b.putInt("downloadedSize", nowSize);
		msg.setData(b);
		
		Util.DOWNLOAD_HANDLER.sendMessage(msg);
		
		Log.v("FairyTale" , "FileName: " + fileName + " " + "Speed: " + downloadSpeed + "Kb/s" + "   Percent: " + (int)percent + "%");
	}
	
	/**
	 * Fills the head's TOTAL_SIZE from the Content-Length of a plain GET, sent with NTLM
	 * credentials for Util.HOST_NAME; only a 200 response changes it. An unknown length gives -1.
	 * A length above Integer.MAX_VALUE is truncated by the int cast, so 3,000,000,000 becomes
	 * negative, and startTimer starts nothing when the result is not positive. Errors are
	 * swallowed, leaving TOTAL_SIZE as it was.
	 */
	private void getAllVideoSize() {
		DefaultHttpClient client = new DefaultHttpClient();
		client.getAuthSchemes().register("ntlm", new NTLMSchemeFactory());
		client.getCredentialsProvider().setCredentials(new AuthScope(Util.HOST_NAME, AuthScope.ANY_PORT), new NTCredentials(Util.USERNAME, Util.PASSWORD, Util.HOST_NAME, Util.HOST_NAME));
		
		try {
			if(Util.DOWNLOAD_ITEM_LIST.size() != 0) {
				HttpGet get = new HttpGet(Util.DOWNLOAD_ITEM_LIST.get(0).URL);
				HttpResponse response = client.execute(get);
				StatusLine statusLine = response.getStatusLine();
				
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {                   
					HttpEntity entity = response.getEntity();
					Util.DOWNLOAD_ITEM_LIST.get(0).TOTAL_SIZE = (int) entity.getContentLength();
				}
			}
		}catch (Exception e) {}

        // Shutting the connection manager down releases the connection whose body was never read.
        client.getConnectionManager().shutdown();
	}
	
	/**
	 * Registered in onCreate and unregistered in onDestroy. onReceive runs on the main thread, so
	 * network work goes to new threads.
	 */
	private class CommandReceiver  extends BroadcastReceiver {
        public void register() {
        	IntentFilter filter = new IntentFilter();
        	filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        	filter.addAction(Util.DOWNLOAD_START_ACTION);
        	filter.addAction(Util.DOWNLOAD_NEXT_ACTION);
        	filter.addAction(Util.DOWNLOAD_STOP_ACTION);
        	registerReceiver(this, filter);
        }
        
        public void unRegister() {
        	unregisterReceiver(this);
        }
        
		@Override
		public void onReceive(Context context, Intent intent) {
			// Start and next do the same work: fetch the head's size, then restart the download
			// from its stored progress.
			if (intent.getAction().equals(Util.DOWNLOAD_START_ACTION)) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						getAllVideoSize();
						
						startTimer();
					}
				}).start();
			}
			
			if (intent.getAction().equals(Util.DOWNLOAD_NEXT_ACTION)) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						getAllVideoSize();
						
						startTimer();
					}
				}).start();
			}
			
			// Stops the current run; the queue and stored progress are kept.
			if (intent.getAction().equals(Util.DOWNLOAD_STOP_ACTION)) {
				stopTimer();
			}
			
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				
				NetworkInfo networkInfo = conn.getActiveNetworkInfo();
				
				// Regaining a network only reports it to the handler; nothing here restarts the
				// download.
				if (networkInfo != null && networkInfo.isAvailable()) {
					if(Util.DOWNLOAD_HANDLER != null) {
						Message msg = new Message();
					    Bundle b = new Bundle();
					    b.putString("netstatus", "OFF TO ON");
					    msg.setData(b);
					    Util.DOWNLOAD_HANDLER.sendMessage(msg);
					}
				} else {
					// Losing the network stops the run, keeping the head's last stored progress.
					stopTimer();
					
					if(Util.DOWNLOAD_HANDLER != null) {
						Message msg = new Message();
					    Bundle b = new Bundle();
					    b.putString("netstatus", "ON TO OFF");
					    msg.setData(b);
					    Util.DOWNLOAD_HANDLER.sendMessage(msg);
					}
				}
			}
		}
	}
	
}
