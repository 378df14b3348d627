/*
 * Helpers shared by the Robolectric tests. serve writes reproducible files for MediaServer, and
 * emptyVideoFolder clears the download folder that every test shares. recordDownloadMessages swaps
 * in a handler that captures DownloadService's reports. waitFor drains the main looper while
 * polling, so handler messages and broadcasts posted from download threads get delivered.
 */
package com.syladex.fairytale.alipay.chn_00001;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syladex.fairytale.alipay.chn_00001.util.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Files for the media stand-in, the download handler and waiting on the main looper. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Writes size random bytes to root/path, as the media server holds them. */
	public static byte[] serve(File root, String path, int size) throws IOException {
		byte[] data = new byte[size];
		// Seeded from the path, so one path gets the same bytes on every run and different paths
		// usually differ.
		new Random(path.hashCode()).nextBytes(data);
		File file = new File(root, path);
		// Creates nested folders such as Animation/Chinese/Video.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return data;
	}

	/** Empties the video folder, which every test shares: Util.SD_CARD is fixed when Util loads. */
	public static void emptyVideoFolder() {
		File[] files = new File(Util.DOWNLOAD_VIDEO_SAVEPATH).listFiles();
		// listFiles gives null when the folder does not exist yet, and the loop then does nothing.
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	/** Sets Util.DOWNLOAD_HANDLER to one that keeps every bundle it is sent. */
	public static List<Bundle> recordDownloadMessages() {
		// Iterating it, as DownloadServiceTest.completed does, reads a snapshot even if a bundle
		// is added meanwhile.
		final List<Bundle> messages = new CopyOnWriteArrayList<Bundle>();
		// Replaces the app's handler, so MainActivity.onDownloadMessage receives nothing while
		// this one is set.
		Util.DOWNLOAD_HANDLER = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.getData());
			}
		};
		return messages;
	}

	/** Runs the main looper, as the phone does, until done holds; fails after 30 s. */
	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			// Runs everything posted to the main looper so far, delivering broadcasts and handler
			// messages.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a state reached just at the deadline still passes.
			// fail throws and ends the loop.
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			// Gives download threads time to progress between drains.
			Thread.sleep(20);
		}
	}
}
