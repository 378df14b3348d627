/*
 * Runs the whole app under Robolectric against a local MediaServer that serves a temporary folder.
 * That folder holds the catalogue JSON at Animation/Chinese/FairyTale_android.json and the videos
 * under Animation/Chinese/Video. Phone.launch starts MainActivity, and waitFor pumps the main
 * looper until the screen text shows the expected state; the files, database and screen are then
 * checked. Util's static state outlives each test, so setUp clears the download flag and the
 * shared video folder first.
 */
package com.syladex.fairytale.alipay.chn_00001;

import static com.syladex.fairytale.alipay.chn_00001.TestSupport.emptyVideoFolder;
import static com.syladex.fairytale.alipay.chn_00001.TestSupport.serve;
import static com.syladex.fairytale.alipay.chn_00001.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syladex.fairytale.alipay.chn_00001.util.Util;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.MediaServer;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder media = new TemporaryFolder();

	private MediaServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		Util.NOW_DOWNLOADING = false;
		emptyVideoFolder();
		server = new MediaServer(media.getRoot(), 0);
	}

	@After
	public void tearDown() {
		Phone.shutdown();
		server.stop();
	}

	private String screen() {
		return Phone.screen(activity);
	}

	@Test
	public void startFetchesTheFreeVideosAndListsThePaidOne() throws Exception {
		// serve returns the bytes it wrote, so the download can be compared byte for byte.
		byte[] first = serve(media.getRoot(), "Animation/Chinese/Video/first.mp4", 40000);
		byte[] second = serve(media.getRoot(), "Animation/Chinese/Video/second.mp4", 25000);
		// The paid file is served too, so its absence afterwards shows it was never queued rather
		// than that its fetch failed.
		serve(media.getRoot(), "Animation/Chinese/Video/paid.mp4", 1000);
		Files.writeString(media.getRoot().toPath().resolve("Animation/Chinese/FairyTale_android.json"),
				"[{\"videoid\":1,\"subvideoid\":1,\"title\":\"First\",\"cnycost\":\"\",\"url\":\"http://media.example/Animation/Chinese/Video/first.mp4\"},\n"
				+ "{\"videoid\":1,\"subvideoid\":2,\"title\":\"Paid\",\"cnycost\":\"6\",\"url\":\"http://media.example/Animation/Chinese/Video/paid.mp4\"},\n"
				+ "{\"videoid\":2,\"subvideoid\":1,\"title\":\"Second\",\"cnycost\":\"\",\"url\":\"http://media.example/Animation/Chinese/Video/second.mp4\"}]");

		activity = Phone.launch();
		assertTrue(activity instanceof MainActivity);
		// This text appears only when a completion leaves the queue empty.
		waitFor("the downloads", () -> screen().contains("All downloads are complete."));

		assertArrayEquals(first, Files.readAllBytes(new File(Util.DOWNLOAD_VIDEO_SAVEPATH + "first.mp4").toPath()));
		assertArrayEquals(second, Files.readAllBytes(new File(Util.DOWNLOAD_VIDEO_SAVEPATH + "second.mp4").toPath()));
		assertFalse(new File(Util.DOWNLOAD_VIDEO_SAVEPATH + "paid.mp4").exists());
		assertTrue(Util.isDownloadComplete(Util.mDB, Util.mCursor, 1, 1));
		assertTrue(Util.isDownloadComplete(Util.mDB, Util.mCursor, 2, 1));
		// No pay code was stored, so the paid entry stays unpaid.
		assertFalse(Util.mDB.checkPayStatus(1, 2));
		// Exact layout: catalogue order, status after the colon, progress last.
		assertTrue(screen().contains("1/1 First (free): complete\n"
				+ "1/2 Paid (6" + Util.CNY + "): not paid\n"
				+ "2/1 Second (free): complete\n"
				+ "All downloads are complete."));
	}

	@Test
	public void theReturningNetworkResumesTheStoppedDownload() throws Exception {
		server.stop();
		// This server is built with 20000 rather than 0, as in the service tests that interrupt a
		// running download.
		server = new MediaServer(media.getRoot(), 20000);
		byte[] video = serve(media.getRoot(), "Animation/Chinese/Video/first.mp4", 50000);
		Files.writeString(media.getRoot().toPath().resolve("Animation/Chinese/FairyTale_android.json"),
				"[{\"videoid\":1,\"subvideoid\":1,\"title\":\"First\",\"cnycost\":\"\",\"url\":\"http://media.example/Animation/Chinese/Video/first.mp4\"}]");
		activity = Phone.launch();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// (?s) lets .* span the video lines, and [1-9] asks for a nonzero count of downloaded
		// bytes.
		waitFor("some bytes", () -> screen().matches("(?s).*Downloading: [1-9].*"));

		// A null active network is what NetWorkStatus reads as offline, as UtilTest shows. The
		// broadcast tells the service, which reports ON TO OFF.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("the stop", () -> screen().contains("No network: the download is stopped."));
		shadowOf(cm).setActiveNetworkInfo(network);
		// Restoring the same network makes MainActivity reread the stored offset and send a start.
		// The byte comparison below shows the resumed file is whole.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("the download", () -> screen().contains("All downloads are complete."));

		assertArrayEquals(video, Files.readAllBytes(new File(Util.DOWNLOAD_VIDEO_SAVEPATH + "first.mp4").toPath()));
	}

	@Test
	public void noCatalogueQueuesNothingAndSaysSo() throws Exception {
		// No catalogue file is written, so the server has nothing at that path and readJson
		// returns "".
		activity = Phone.launch();
		// Waits until loadCatalogue has replaced the "Reading the catalogue..." line.
		waitFor("the catalogue", () -> !screen().contains("Reading"));

		// The failure text starts the screen because no title line was added.
		assertTrue(screen().startsWith("The catalogue could not be read: nothing is queued."));
		assertTrue(Util.DOWNLOAD_ITEM_LIST.isEmpty());
		assertFalse(Util.NOW_DOWNLOADING);
	}
}
