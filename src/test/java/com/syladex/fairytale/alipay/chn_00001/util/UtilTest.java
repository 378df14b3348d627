/*
 * Tests Util's helpers under Robolectric with the application context. The cases cover readJson
 * against a local MediaServer, the size queries over stored rows, storage folders and image files,
 * MD5, layout scaling from the 854 by 480 reference, the dialog helper and the isValid day gate.
 * The readJson test stops its server in finally, so a failed assertion does not leave it running.
 */
package com.syladex.fairytale.alipay.chn_00001.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.widget.LinearLayout;

import com.syladex.fairytale.alipay.chn_00001.database.DataBaseAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Rule
	public TemporaryFolder media = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void readJsonGivesTheTextOfA200AndEmptyOtherwise() throws Exception {
		Files.createDirectories(media.getRoot().toPath().resolve("Animation/Chinese"));
		// readJson joins the file's lines without a separator: the two lines and the trailing
		// newline come back as one string with no newline.
		Files.writeString(media.getRoot().toPath().resolve("Animation/Chinese/FairyTale_android.json"), "[{\"videoid\":1},\n{\"videoid\":2}]\n");
		String url = Util.VIDEO_DATA_URL + Util.VIDEO_JSON_URL;
		MediaServer server = new MediaServer(media.getRoot(), 0);
		try {
			assertEquals("[{\"videoid\":1},{\"videoid\":2}]", Util.readJson(context, url, 5000));
			// A path the server lacks gives "" rather than an exception.
			assertEquals("", Util.readJson(context, Util.VIDEO_DATA_URL + "/missing.json", 5000));

			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network, NetWorkStatus is false and readJson gives "" even though the
			// server is still up.
			shadowOf(cm).setActiveNetworkInfo(null);
			assertFalse(Util.NetWorkStatus(context));
			assertEquals("", Util.readJson(context, url, 5000));
		} finally {
			server.stop();
		}
		// No server answers at all.
		assertEquals("", Util.readJson(context, "http://127.0.0.1:9/x.json", 2000));
	}

	@Test
	public void downloadStateReadsTheStoredSizes() throws Exception {
		Util.mkVideoDir(context);
		DataBaseAdapter db = new DataBaseAdapter(context);
		db.open();
		// Arguments seven and eight are the total and current size, so 500 and 200 is a partial
		// download.
		db.insert(1, 1, "partial", "", "", "0", "500", "200");
		db.insert(2, 1, "whole", "", "", "0", "500", "500");
		db.insert(3, 1, "unknown total", "", "", "0", "0", "0");
		db.insert(4, 1, "partial, file gone", "", "", "0", "500", "200");
		Files.write(new File(Util.DOWNLOAD_VIDEO_SAVEPATH + "one.mp4").toPath(), new byte[200]);

		// The stored size is 200 and the file exists, so the result is 200. The cursor argument
		// may be null.
		assertEquals(200, Util.getVideoNowSize(db, null, 1, 1, 0, "one.mp4"));
		// Same stored sizes but no file gives 0, so the download starts over.
		assertEquals(0, Util.getVideoNowSize(db, null, 4, 1, 0, "gone.mp4"));
		// A total of 0 reads as unknown and gives 0, even though one.mp4 exists.
		assertEquals(0, Util.getVideoNowSize(db, null, 3, 1, 0, "one.mp4"));

		// Complete needs the current size to equal a known total: 500 of 500 is complete, 0 of 0
		// is not.
		assertFalse(Util.isDownloadComplete(db, null, 1, 1));
		assertTrue(Util.isDownloadComplete(db, null, 2, 1));
		assertFalse(Util.isDownloadComplete(db, null, 3, 1));

		// True only for a partial row; a whole row, an unknown total or a missing row all give
		// false.
		assertTrue(Util.isDownloading(db, 1, 1));
		assertFalse(Util.isDownloading(db, 2, 1));
		assertFalse(Util.isDownloading(db, 3, 1));
		assertFalse(Util.isDownloading(db, 9, 1));
		db.close();
	}

	@Test
	public void storageFoldersFilesAndImages() throws Exception {
		Util.mkImageCacheDir(context);
		Util.mkVideoDir(context);
		assertTrue(new File(Util.SD_CARD + Util.IMAGE_PATH).isDirectory());
		assertTrue(new File(Util.SD_CARD + Util.VIDEO_PATH).isDirectory());

		Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		assertTrue(Util.saveBitmapToJPG(bitmap, "cell.jpg"));
		// A missing subfolder makes the save return false rather than throw.
		assertFalse(Util.saveBitmapToJPG(bitmap, "missing/cell.jpg"));
		String path = Util.SD_CARD + Util.IMAGE_PATH + "cell.jpg";
		assertTrue(Util.fileIsExists(path));
		assertFalse(Util.fileIsExists(path + ".none"));
		assertEquals(new File(path).length(), Util.getFileSize(path));
		// A missing file reads as size 0.
		assertEquals(0, Util.getFileSize(path + ".none"));

		Bitmap read;
		try (FileInputStream in = new FileInputStream(path)) {
			read = Util.getImage(in, 1);
		}
		assertNotNull(read);
		// Decoding keeps the 8 by 6 size.
		assertEquals(8, read.getWidth());
		assertEquals(6, read.getHeight());
		// The drawable wraps the same Bitmap object.
		assertSame(read, ((BitmapDrawable) Util.bitmapToDrawable(read)).getBitmap());
	}

	@Test
	public void md5IsLowercaseHexOfTheLowBytes() {
		// These are the standard MD5 digests of "" and "abc", in lowercase hex.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Util.MD5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.MD5("abc"));
		// Characters 0xE9 and 0x1E9 share their low byte and give the same digest.
		assertEquals(Util.MD5("\u00e9"), Util.MD5("\u01e9"));
	}

	@Test
	public void sizesScaleAgainstThe854By480Reference() {
		// 20 * 1280 / 854 is 29.97, kept as 29: the result is truncated, not rounded.
		assertEquals(29, Util.getFontSize(1280, 20));

		// 1708 and 960 are twice 854 and 480, so left 10, top 20, width 30 and height 40 all
		// double.
		LinearLayout.LayoutParams p = Util.getLinearLayoutPararm(1708, 960, 10, 20, 30, 40);
		assertEquals(20, p.leftMargin);
		assertEquals(40, p.topMargin);
		assertEquals(60, p.width);
		assertEquals(80, p.height);

		// Here 960 comes first; only 960/480 and 1708/854 give the factor of 2 seen in width and
		// height.
		p = Util.getLinearLayoutPararmWH(960, 1708, 30, 40);
		assertEquals(60, p.width);
		assertEquals(80, p.height);

		p = Util.getLinearLayoutPararmWHT(960, 1708, 30, 40, 10);
		assertEquals(60, p.width);
		assertEquals(80, p.height);
		assertEquals(20, p.topMargin);

		// The margins scale by 960/854 rather than 2: 854 becomes 960 and 427 becomes 480.
		p = Util.getLinearLayoutPararmWHRT(960, 1708, 30, 40, 854, 427);
		assertEquals(80, p.height);
		assertEquals(960, p.rightMargin);
		assertEquals(480, p.topMargin);

		// Left scales like the margins above, 854 to 960, while top doubles, 10 to 20.
		p = Util.getLinearLayoutPararmWHLT(960, 1708, 30, 40, 854, 10);
		assertEquals(60, p.width);
		assertEquals(960, p.leftMargin);
		assertEquals(20, p.topMargin);

		// Every margin doubles, at 1708/854.
		p = Util.getLinearLayoutPararmLRTB(1708, 1, 2, 3, 4);
		assertEquals(2, p.leftMargin);
		assertEquals(4, p.rightMargin);
		assertEquals(6, p.topMargin);
		assertEquals(8, p.bottomMargin);
	}

	@Test
	public void showDialogShowsTitleTextAndButton() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The dialog is showing at once, and the test reads it back as the latest one.
		Util.showDialog(activity, "Title", "Text", "OK", android.R.drawable.ic_dialog_info);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Text", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void isValidOnlyFromThe12thWhenChecked() {
		// Android knows no zone named "GMT+8", so Time reads it as UTC.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Clears every field, so seconds and milliseconds are zero.
		utc.clear();
		// A minute before the 12th begins, the checked call refuses and the unchecked one passes.
		utc.set(2026, Calendar.DECEMBER, 11, 23, 59);
		SystemClock.setCurrentTimeMillis(utc.getTimeInMillis());
		assertFalse(Util.isValid(true));
		assertTrue(Util.isValid(false));

		// A minute into the 12th, the checked call passes.
		utc.set(2026, Calendar.DECEMBER, 12, 0, 1);
		SystemClock.setCurrentTimeMillis(utc.getTimeInMillis());
		assertTrue(Util.isValid(true));
	}
}
