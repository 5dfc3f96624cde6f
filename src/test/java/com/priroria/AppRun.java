package com.priroria;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priroria.activities.FavoriteLinksActivity;
import com.priroria.activities.RegionActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the app as a device would, in a process that starts afresh for each test: the app's static
 * state is set back to its initial values, and each screen is built from the intent that the screen
 * before it started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

	protected Application app;

	@Before
	public void freshProcess() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Core.regionCode = "";
		Core.firstRun = true;
		Core.gpsLocation = null;
		Core.dateShift = 0;
		setStatic(Core.class, "telephonyChecked", false);
		setStatic(Core.class, "telephonyEnabled", false);
		setStatic(Class.forName("com.priroria.db.DatabaseAdapter"), "instance", null);
		setStatic(Class.forName("com.priroria.db.DatabaseOpenHelper"), "DB_PATH", null);
		setStatic(Class.forName("com.priroria.activities.NewsListActivity"), "rssItems", null);
		setStatic(RegionActivity.class, "doAsynchronousTask", null);
		Region.regions.clear();
		ViewStateHandler.reinitialize();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private final java.util.TimeZone zone = java.util.TimeZone.getDefault();
	private final List<org.robolectric.android.controller.ActivityController<?>> screens = new ArrayList<org.robolectric.android.controller.ActivityController<?>>();

	/** Gives the device its time zone back and closes every screen the test opened, so that none of their timers runs on into the next test. */
	@After
	public void closeScreens() {
		java.util.TimeZone.setDefault(zone);
		for (org.robolectric.android.controller.ActivityController<?> screen : screens) {
			try {
				screen.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished
			}
		}
	}

	/** Moves the device's time zone so that its clock shows that time of day now. */
	protected static void localTime(int hour, int minute) {
		long day = 24 * 3600000L;
		long offset = ((hour * 60 + minute) * 60000L - System.currentTimeMillis() % day + day) % day;
		java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "local"));
	}

	/** The n-th button of the main menu at the screen's foot, counted from 0. */
	protected static void menu(Activity a, int n) {
		ViewGroup buttons = (ViewGroup) first(a.getWindow().getDecorView(), com.priroria.components.Menu.class).getChildAt(0);
		tap(buttons.getChildAt(n));
	}

	/** The button at the right of the screen's title: the favourite star or the map. */
	protected static TabButton titleButton(Activity a) {
		ViewGroup title = first(a.getWindow().getDecorView(), com.priroria.components.CustomTitle.class);
		View last = title.getChildAt(title.getChildCount() - 1);
		return last instanceof TabButton ? (TabButton) last : null;
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = first(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
	}

	protected void telephony() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
	}

	protected void gpsFix(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** The manifest's launcher activity, as the launcher starts it, once it has read the regions. */
	protected RegionActivity launch() {
		RegionActivity regions = (RegionActivity) start(launcher());
		finishTasks();
		return regions;
	}

	protected Intent launcher() {
		Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull(i);
		return i;
	}

	/** Lets the app's background tasks started so far finish, and the screens take their results. */
	protected static void finishTasks() {
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done.getCount() == 0;
			}
		});
		idle();
	}

	/**
	 * Runs the step while the server takes the app's connection and does not answer, and checks
	 * that the step did not wait for it; then the server hangs up, so the app's reply is empty.
	 */
	protected static void whileTheServerHangs(Runnable step) throws Exception {
		// Nothing accepts: the connections wait in the socket's queue until it closes.
		final ServerSocket hanging = new ServerSocket(0);
		Timer giveUp = new Timer();
		giveUp.schedule(new TimerTask() {
			public void run() {
				try {
					hanging.close();
				} catch (IOException e) {
					// closed already
				}
			}
		}, 10000);
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(hanging.getLocalPort()));
		}
		try {
			step.run();
			assertFalse("the screen waited for the server", hanging.isClosed());
			hanging.close();
			finishTasks();
		} finally {
			giveUp.cancel();
			for (String scheme : new String[] {"http", "https"}) {
				System.clearProperty(scheme + ".proxyHost");
				System.clearProperty(scheme + ".proxyPort");
			}
		}
	}

	private org.robolectric.android.controller.ActivityController<?> controller(Activity screen) {
		for (org.robolectric.android.controller.ActivityController<?> c : screens) {
			if (c.get() == screen) {
				return c;
			}
		}
		throw new AssertionError("not started here: " + screen);
	}

	/** The system destroys the screen and makes it anew, as when the device is turned. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T recreate(T screen) {
		org.robolectric.android.controller.ActivityController<?> c = controller(screen);
		c.recreate();
		idle();
		return (T) c.get();
	}

	/** The user leaves the screen for another app and comes back to it. */
	protected void leaveAndReturn(Activity screen) {
		controller(screen).pause().stop().restart().start().resume();
		idle();
	}

	protected Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			org.robolectric.android.controller.ActivityController<? extends Activity> screen = Robolectric.buildActivity(c, intent);
			screens.add(screen);
			Activity a = screen.setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen that the app started last, built from its intent; null when none was started. */
	protected Intent nextIntent() {
		Intent last = null;
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			last = i;
		}
		return last;
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Class<T> expected) {
		Intent i = waitFor(new Callable<Intent>() {
			public Intent call() {
				return nextIntent();
			}
		});
		if (!expected.getName().equals(i.getComponent().getClassName())) {
			fail("started " + i.getComponent().getClassName() + ", not " + expected.getName());
		}
		return (T) start(i);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's background threads and the main looper run until the value is there. */
	protected static <T> T waitFor(Callable<T> value) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				idle();
				T v = value.call();
				if (v != null && !Boolean.FALSE.equals(v)) {
					return v;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected static AlertDialog dialog() {
		return waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
				return d != null && d.isShowing() ? d : null;
			}
		});
	}

	/** Every text shown below the view, in order, list rows included. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ListView) {
			ListView l = (ListView) v;
			for (int i = 0; i < l.getAdapter().getCount(); i++) {
				collect(l.getAdapter().getView(i, null, l), out);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	protected static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The visible view that shows the text, list rows included; rows of a list are made by its adapter. */
	protected static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ListView) {
			ListView l = (ListView) v;
			for (int i = 0; i < l.getAdapter().getCount(); i++) {
				View row = l.getAdapter().getView(i, null, l);
				View found = find(row, text);
				if (found != null) {
					return found;
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the text, or the nearest view around it that listens for taps. */
	protected static void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull("no " + text + " in " + texts(a), v);
		tap(v);
	}

	protected static void tap(View v) {
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	protected String string(int id) {
		return app.getString(id);
	}

	/** The operator publishes the region's timetable anew; the server's update number grows. */
	protected static void publish(String region) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://transit.example/" + region + "/publish").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.close();
		if (c.getResponseCode() != 200) {
			fail("publish " + region + ": " + c.getResponseCode());
		}
		c.getInputStream().close();
	}

	/** Downloads the region from the region screen, as a user does on a first start, and opens favourites. */
	protected FavoriteLinksActivity downloadRegion(String code) {
		online(true);
		RegionActivity regions = launch();
		tapRegionButton(regions, code, string(R.string.download));
		tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		return next(FavoriteLinksActivity.class);
	}

	/** Taps the button beside the region's name, checking its label. */
	protected static void tapRegionButton(Activity regions, String code, String label) {
		String name = null;
		for (Region r : Region.getRegions()) {
			if (r.code.equalsIgnoreCase(code)) {
				name = r.name;
			}
		}
		assertNotNull(code, name);
		ViewGroup cell = (ViewGroup) find(regions.getWindow().getDecorView(), name).getParent().getParent();
		TextView button = (TextView) cell.getChildAt(1);
		org.junit.Assert.assertEquals(label, button.getText().toString());
		tap(button);
	}
}
