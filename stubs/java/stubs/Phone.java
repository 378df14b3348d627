/*
 * Stand-in for the phone that runs the app, under Robolectric. It gives the phone a device id,
 * launches the launcher activity that the manifest names, creates each service that the app asks
 * to start (resolved through the manifest, right after the activity's onCreate, as the system
 * would), runs the main looper until the download queue is empty and prints the screen each time
 * it changes. Its test is the README's start command; the test suite leaves it out.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syladex.fairytale.alipay.chn_00001.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Drives the app under Robolectric. launch fixes the phone state and hooks activity creation so
 * that every service the app started is built at once and kept in SERVICES until shutdown destroys
 * it. start idles the main looper against a paced MediaServer, printing each changed screen, until
 * the queue settles or two minutes pass.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
	private static final List<ServiceController<?>> SERVICES = new ArrayList<ServiceController<?>>();

	/** Launches the app as a tap on its icon would, with the services it starts. */
	public static Activity launch() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// Here the permission is granted outright, while a real phone on Android 6 or later asks
		// the user for it at run time.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPostCreated(Activity activity, Bundle state) {
				Intent started;
				while ((started = shadowOf(app).getNextStartedService()) != null) {
					String name = app.getPackageManager().resolveService(started, 0).serviceInfo.name;
					SERVICES.add(Robolectric.buildService(serviceClass(name), started).create().startCommand(0, 1));
				}
			}

			@Override public void onActivityCreated(Activity activity, Bundle state) { }
			@Override public void onActivityStarted(Activity activity) { }
			@Override public void onActivityResumed(Activity activity) { }
			@Override public void onActivityPaused(Activity activity) { }
			@Override public void onActivityStopped(Activity activity) { }
			@Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
			@Override public void onActivityDestroyed(Activity activity) { }
		});
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, launcher).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<android.app.Service> serviceClass(String name) {
		try {
			return (Class<android.app.Service>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Destroys the services that launch created. */
	public static void shutdown() {
		for (ServiceController<?> service : SERVICES) {
			service.destroy();
		}
		SERVICES.clear();
	}

	/** The text of every TextView on the activity's screen, one a line. */
	public static String screen(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString().trim();
	}

	private static void collect(View view, StringBuilder text) {
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	@Test
	public void start() throws Exception {
		// At 24 KB a second, as a slow network would, so that the progress shows.
		MediaServer server = new MediaServer(new File("stubs/media"), 24000);
		try {
			Activity activity = launch();
			String shown = "";
			long settled = Long.MAX_VALUE;
			long deadline = System.currentTimeMillis() + 120000;
			while (System.currentTimeMillis() < settled && System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idle();
				String now = screen(activity);
				if (!now.equals(shown)) {
					shown = now;
					System.out.println("---- screen ----\n" + shown);
				}
				// Once the catalogue is read and the queue is empty, the last reports still arrive.
				if (settled == Long.MAX_VALUE && !shown.endsWith("Reading the catalogue...")
						&& Util.DOWNLOAD_ITEM_LIST.isEmpty() && !Util.NOW_DOWNLOADING) {
					settled = System.currentTimeMillis() + 1500;
				}
				Thread.sleep(50);
			}
		} finally {
			shutdown();
			server.stop();
		}
	}
}
