/*
 * Drives DownloadService with no activity. setUp opens Util.mDB, empties the shared video folder,
 * captures every report bundle and creates the service, in that order, because the service reads
 * the database and sends to Util.DOWNLOAD_HANDLER. Each test serves files from a temporary folder,
 * queues DownloadItems the way MainActivity does and sends DOWNLOAD_START_ACTION with
 * Util.NOW_DOWNLOADING set. Assertions read the bundles, the sizes stored per row and the saved
 * bytes. The cases cover running through the queue, stop and resume, a second start mid-download,
 * downloads that cannot end, a head already stored whole, and losing the network.
 */
package com.syladex.fairytale.alipay.chn_00001.download;

import static com.syladex.fairytale.alipay.chn_00001.TestSupport.recordDownloadMessages;
import static com.syladex.fairytale.alipay.chn_00001.TestSupport.emptyVideoFolder;
import static com.syladex.fairytale.alipay.chn_00001.TestSupport.serve;
import static com.syladex.fairytale.alipay.chn_00001.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.syladex.fairytale.alipay.chn_00001.database.DataBaseAdapter;
import com.syladex.fairytale.alipay.chn_00001.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	@Rule
	public TemporaryFolder media = new TemporaryFolder();

	private Context context;
	private MediaServer server;
	private ServiceController<DownloadService> service;
	private List<Bundle> messages;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Util.IMEI = "860000000000001";
		Util.mDB = new DataBaseAdapter(context);
		Util.mDB.open();
		Util.mkVideoDir(context);
		emptyVideoFolder();
		messages = recordDownloadMessages();
		service = Robolectric.buildService(DownloadService.class).create();
	}

	@After
	public void tearDown() {
		service.destroy();
		Util.mDB.close();
		if (server != null) {
			server.stop();
		}
	}

	/** Records video id/1 and puts it at the end of the queue, from the size stored so far. */
	private void queue(int id, String name) {
		// Only a missing row is inserted, so a row set up beforehand keeps its sizes, and those
		// sizes set NOW_SIZE.
		if (!Util.mDB.checkIsHaveRecordByVideoId(id, 1)) {
			Util.mDB.insert(id, 1, name, "", "", "0", "0", "0");
		}
		int nowSize = Util.getVideoNowSize(Util.mDB, Util.mCursor, id, 1, id, name);
		// INDEX is given the id, and the url names the file that serve wrote under Animation/.
		Util.DOWNLOAD_ITEM_LIST.add(new DownloadItem(id, 1, id, Util.VIDEO_DATA_URL + "/Animation/" + name, name, nowSize, 0));
	}

	private void start() {
		// Same order as MainActivity: the flag first, then the broadcast.
		Util.NOW_DOWNLOADING = true;
		context.sendBroadcast(new Intent(Util.DOWNLOAD_START_ACTION));
	}

	private boolean completed(int id) {
		for (Bundle b : messages) {
			// The default is -1, so progress bundles, which carry -1, and bundles without the key
			// never match.
			if (b.getInt("completeVideoId", -1) == id) {
				return true;
			}
		}
		return false;
	}

	private static String stored(int id, String column) {
		// The cursor comes back positioned on its row, and it is closed so repeated polling does
		// not leave cursors open.
		Cursor c = Util.mDB.selectByVideoIdAndSubVideoId(id, 1);
		String value = c.getString(c.getColumnIndex(column));
		c.close();
		return value;
	}

	private static byte[] saved(String name) throws Exception {
		return Files.readAllBytes(new File(Util.DOWNLOAD_VIDEO_SAVEPATH + name).toPath());
	}

	@Test
	public void startFetchesTheQueueHeadThenNextUntilEmpty() throws Exception {
		byte[] one = serve(media.getRoot(), "Animation/one.mp4", 70000);
		byte[] two = serve(media.getRoot(), "Animation/two.mp4", 30001);
		server = new MediaServer(media.getRoot(), 0);
		queue(1, "one.mp4");
		queue(2, "two.mp4");

		start();
		// Waits for the second video only; the queue is fetched in order, so the first is checked
		// afterwards.
		waitFor("both videos", () -> completed(2));

		assertTrue(completed(1));
		// After the last item, the service empties the queue and clears the flag.
		assertFalse(Util.NOW_DOWNLOADING);
		assertTrue(Util.DOWNLOAD_ITEM_LIST.isEmpty());
		assertArrayEquals(one, saved("one.mp4"));
		assertArrayEquals(two, saved("two.mp4"));
		assertEquals("70000", stored(1, "videonowsize"));
		assertEquals("70000", stored(1, "videoallsize"));
		assertEquals("30001", stored(2, "videoallsize"));
		assertTrue(Util.isDownloadComplete(Util.mDB, Util.mCursor, 2, 1));
		// The first report carries netstatus "ON" and the head file's 70000 bytes as its total.
		assertEquals("ON", messages.get(0).getString("netstatus"));
		assertEquals(70000, messages.get(0).getInt("allVideoFileTotalSize"));
	}

	@Test
	public void stopEndsTheDownloadAndStartResumesFromTheStoredSize() throws Exception {
		byte[] video = serve(media.getRoot(), "Animation/slow.mp4", 60000);
		server = new MediaServer(media.getRoot(), 20000);
		queue(1, "slow.mp4");

		start();
		// Proves the service stores progress while downloading, not only at the end.
		waitFor("some bytes stored", () -> Integer.parseInt(stored(1, "videonowsize")) > 0);
		context.sendBroadcast(new Intent(Util.DOWNLOAD_STOP_ACTION));
		// Delivers the stop broadcast; the sleep then lets the download thread end.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		String atStop = stored(1, "videonowsize");
		// A further 1500 ms with no change shows that nothing is written after the stop.
		Thread.sleep(1500);
		assertEquals(atStop, stored(1, "videonowsize"));
		assertFalse(completed(1));
		int stoppedAt = Integer.parseInt(atStop);
		// Stopped before the end, so the resume below has bytes left to fetch.
		assertTrue(stoppedAt < video.length);

		// A later start, as the app makes it, takes the resume offset from what is stored.
		DownloadItem head = Util.DOWNLOAD_ITEM_LIST.get(0);
		// The stored size and the file agree, so the offset equals the point where the stop left
		// off.
		head.NOW_SIZE = Util.getVideoNowSize(Util.mDB, Util.mCursor, 1, 1, 1, "slow.mp4");
		assertEquals(stoppedAt, head.NOW_SIZE);
		int before = messages.size();
		start();
		waitFor("the rest", () -> completed(1));

		// The first report after the restart counts at least the stopped bytes, so the download
		// resumed rather than starting at 0. The byte comparison shows the joined file is whole.
		assertTrue(messages.get(before).getInt("downloadedSize") >= stoppedAt);
		assertArrayEquals(video, saved("slow.mp4"));
		assertEquals("60000", stored(1, "videonowsize"));
	}

	@Test
	public void aStartDuringADownloadRestartsItWithoutACrash() throws Exception {
		byte[] video = serve(media.getRoot(), "Animation/slow.mp4", 60000);
		server = new MediaServer(media.getRoot(), 20000);
		queue(1, "slow.mp4");
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		// Exceptions thrown on download threads are collected here instead of printed. The old
		// handler comes back in finally so later tests are unaffected.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			start();
			waitFor("some bytes stored", () -> Integer.parseInt(stored(1, "videonowsize")) > 0);
			// A second start while bytes are still arriving.
			start();
			waitFor("completion", () -> completed(1));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}

		// The message lists any crash that was caught.
		assertTrue(crashes.toString(), crashes.isEmpty());
		assertArrayEquals(video, saved("slow.mp4"));
	}

	@Test
	public void aDownloadThatCannotEndIsNotReportedCompleteAndStopsTicking() throws Exception {
		serve(media.getRoot(), "Animation/slow.mp4", 60000);
		server = new MediaServer(media.getRoot(), 20000);
		String url = Util.VIDEO_DATA_URL + "/Animation/slow.mp4";

		// The server holds fewer bytes than the range asked for.
		DownloadThread thread = new DownloadThread(url, new File(Util.DOWNLOAD_VIDEO_SAVEPATH + "slow.mp4"), 50000, 70000);
		thread.start();
		// Run as a plain thread and joined, without the service.
		thread.join();
		assertEquals(10000, thread.getDownloadSize());
		// Fewer bytes arrived than were asked for, so the thread is not finished.
		assertFalse(thread.isFinished());

		// The size request fails: the file is missing on the server.
		queue(2, "missing.mp4");
		start();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(completed(2));
		// The failed item stays at the head: the queue does not move past it.
		assertEquals(2, Util.DOWNLOAD_ITEM_LIST.get(0).ID);

		// The connection drops during the download.
		Util.DOWNLOAD_ITEM_LIST.clear();
		queue(1, "slow.mp4");
		start();
		waitFor("some bytes stored", () -> Integer.parseInt(stored(1, "videonowsize")) > 0);
		// Stopping the server mid-download drops the connection.
		server.stop();
		server = null;
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		int reports = messages.size();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		// No new report in 1500 ms: progress reports stop once the connection is gone.
		assertEquals(reports, messages.size());
		assertFalse(completed(1));
		// The unfinished item stays at the head.
		assertEquals(1, Util.DOWNLOAD_ITEM_LIST.get(0).ID);
	}

	@Test
	public void aHeadStoredWholeCompletesWithoutBeingWrittenAgain() throws Exception {
		byte[] video = serve(media.getRoot(), "Animation/done.mp4", 5000);
		server = new MediaServer(media.getRoot(), 0);
		// The file is already whole on disk, and the row stores 5000 as both total and current
		// size.
		Files.write(new File(Util.DOWNLOAD_VIDEO_SAVEPATH + "done.mp4").toPath(), video);
		Util.mDB.insert(1, 1, "done", "", "", "0", "5000", "5000");
		queue(1, "done.mp4");
		// queue reads that 5000 back as the resume offset.
		assertEquals(5000, Util.DOWNLOAD_ITEM_LIST.get(0).NOW_SIZE);

		start();
		waitFor("completion", () -> completed(1));

		// The file is unchanged, and the video still reports complete.
		assertArrayEquals(video, saved("done.mp4"));
		assertEquals("5000", stored(1, "videonowsize"));
		assertFalse(Util.NOW_DOWNLOADING);
	}

	@Test
	public void losingTheNetworkStopsTheDownloadAndItsReturnIsReported() throws Exception {
		serve(media.getRoot(), "Animation/slow.mp4", 60000);
		server = new MediaServer(media.getRoot(), 20000);
		queue(1, "slow.mp4");
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();

		start();
		waitFor("some bytes stored", () -> Integer.parseInt(stored(1, "videonowsize")) > 0);
		// A null active network followed by CONNECTIVITY_ACTION is how the service learns the
		// network went away.
		shadowOf(cm).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Checks the last report, since progress bundles came before it.
		waitFor("ON TO OFF", () -> "ON TO OFF".equals(messages.get(messages.size() - 1).getString("netstatus")));
		Thread.sleep(300);
		String atStop = stored(1, "videonowsize");
		Thread.sleep(1500);
		// The stored size stays the same after the loss, so the download stopped.
		assertEquals(atStop, stored(1, "videonowsize"));
		assertFalse(completed(1));

		shadowOf(cm).setActiveNetworkInfo(network);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The service itself only reports the return; MainActivity restarts the download on this
		// message.
		waitFor("OFF TO ON", () -> "OFF TO ON".equals(messages.get(messages.size() - 1).getString("netstatus")));
	}
}
