/*
 * Robolectric tests that drive the region list screen through its shown texts, buttons and
 * dialogs, then check the toast, the next started activity, the static Core state and the rows
 * written to the SQLite files. The rows helper reads those files directly after each step, so the
 * checks see what the app stored, not only what it shows. Tests that wait on background work go
 * through finishTasks or waitFor before asserting, and several launch the screen more than once to
 * check what a later start reads back.
 */
package com.priroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.priroria.activities.FavoriteLinksActivity;
import com.priroria.activities.RegionActivity;
import com.priroria.db.Queries;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J1 to J4: the region screen, the download, the update check and the next start. */
public class RegionScreenTest extends AppRun {

	/**
	 * Any table text starting with "regions" is read from regions.db and every other one from
	 * imhd_ba.s3db, so a WHERE clause can ride along in the table argument, as in "regions WHERE
	 * code = 'ke'"; only the first selected column of each row is returned, and a NULL there comes
	 * back as a null entry.
	 */
	private List<String> rows(String table, String columns) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(table.startsWith("regions") ? "regions.db" : "imhd_ba.s3db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// ORDER BY 1 sorts by the first selected column, so a comparison such as "[ba, ke]" does
		// not depend on the order the rows were inserted.
		Cursor c = db.rawQuery("SELECT " + columns + " FROM " + table + " ORDER BY 1", null);
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) {
			out.add(c.getString(0));
		}
		c.close();
		db.close();
		return out;
	}

	@Test
	public void onlineListsTheServersRegionsAndStoresThem() {
		online(true);
		List<String> shown = texts(launch());
		assertTrue(shown.toString(), shown.contains("Bratislava") && shown.contains("Košice"));
		// One download button per listed region, since neither has been downloaded yet.
		assertEquals(2, java.util.Collections.frequency(shown, string(R.string.download)));
		// Listing also stores the regions: codes and city codes read back in code order.
		assertEquals("[ba, ke]", rows("regions", "code").toString());
		assertEquals("[1, 2]", rows("regions", "city_code").toString());
	}

	@Test
	public void offlineReadsTheStoredRegionsOrSaysThereIsNoConnection() throws Exception {
		online(false);
		RegionActivity first = launch();
		// With no connection and nothing stored, an alert gives the no-connection text and the
		// screen offers the no-regions text and a refresh button.
		assertEquals(string(R.string.no_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(texts(first).containsAll(java.util.Arrays.asList(string(R.string.no_regions), string(R.string.refresh))));

		// This online launch stores the regions, so the later offline launch can list them from
		// the database.
		online(true);
		launch();
		freshProcess();
		online(false);
		List<String> shown = texts(launch());
		assertTrue(shown.toString(), shown.contains("Bratislava") && shown.contains("Košice"));
	}

	@Test
	public void anEmptyReplyOffersRefreshAndNeitherWaitsForTheServer() throws Exception {
		online(true);
		// A one-element array lets the anonymous Runnable hand the started activity back to the
		// test.
		final RegionActivity[] regions = new RegionActivity[1];
		Runnable start = new Runnable() {
			public void run() {
				regions[0] = (RegionActivity) start(launcher());
			}
		};
		// Started under whileTheServerHangs, the screen must still come up with the no-regions
		// text; a refresh after finishTasks then lists Bratislava.
		whileTheServerHangs(start);
		assertTrue(texts(regions[0]).contains(string(R.string.no_regions)));
		tap(regions[0], string(R.string.refresh));
		finishTasks();
		assertTrue(texts(regions[0]).contains("Bratislava"));

		// With the static list cleared, both the next start and a refresh go back to a hanging
		// server; the test passes only if each call returns.
		Region.regions.clear();
		whileTheServerHangs(start);
		whileTheServerHangs(new Runnable() {
			public void run() {
				tap(regions[0], string(R.string.refresh));
			}
		});
	}

	@Test
	public void aFailedDownloadLeavesTheRegionUnchosenAndToBeDownloaded() {
		online(true);
		RegionActivity regions = launch();
		// a folder where the downloaded zip goes, so that it cannot be written
		assertTrue(app.getDatabasePath("imhd_ke.zip").mkdirs());
		tapRegionButton(regions, "ke", string(R.string.download));
		// The positive button starts the download into the blocked path, which must end in the
		// download_error toast, no next activity, an empty Core.regionCode and a still-null update
		// column.
		tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		finishTasks();
		assertEquals(string(R.string.download_error), ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextIntent());
		assertEquals("", Core.regionCode);
		assertEquals(null, rows("regions WHERE code = 'ke'", "`update`").get(0));
	}

	@Test
	public void downloadMakesTheRegionCurrentInItsColours() {
		// After downloadRegion the zip is gone, imhd_ba.s3db exists and it holds no favourite
		// routes or sms rows.
		FavoriteLinksActivity favourites = downloadRegion("ba");
		assertTrue(app.getDatabasePath("imhd_ba.s3db").exists());
		assertFalse(app.getDatabasePath("imhd_ba.zip").exists());
		assertEquals("[]", rows("favorite_routes", "id").toString());
		assertEquals("[]", rows("sms", "send_to").toString());
		// A download stores the code upper case, "BA", both in the shared preferences and in
		// Core.regionCode, and sets Core.Colors to the region's three colours.
		assertEquals("BA", app.getSharedPreferences(Core.PREFS_NAME, Context.MODE_PRIVATE).getString(Core.DEFAULT_DB_PREF_KEY, null));
		assertEquals("BA", Core.regionCode);
		assertEquals(Color.parseColor("#d32f2f"), Core.Colors.base_top);
		assertEquals(Color.parseColor("#8b1a1a"), Core.Colors.base_bottom);
		assertEquals(Color.parseColor("#ef9a9a"), Core.Colors.selected);
		assertTrue(texts(favourites).contains(string(R.string.no_favorite_links)));
		// A successful download records a non-null update value, unlike the failed one above.
		assertNotNull(rows("regions WHERE code = 'ba'", "`update`").get(0));
	}

	@Test
	public void cancelLeavesTheRegionUnchosenAndRunSwitchesAtOnce() {
		online(true);
		RegionActivity regions = launch();
		tapRegionButton(regions, "ke", string(R.string.download));
		// Cancel starts no activity and leaves no region chosen.
		tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(null, nextIntent());
		assertEquals("", Core.regionCode);

		downloadRegion("ba");
		regions = launch();
		// Once ba is downloaded a new screen shows run for it, and run opens favourites with no
		// dialog; the code is then lower case "ba", unlike the "BA" a download sets.
		tapRegionButton(regions, "ba", string(R.string.run));
		next(FavoriteLinksActivity.class);
		assertEquals("ba", Core.regionCode);
	}

	@Test
	public void theServersErrorShowsItsText() throws Exception {
		online(true);
		RegionActivity regions = launch();
		tapRegionButton(regions, "ke", string(R.string.download));
		AlertDialog ask = dialog();
		// publish is called after the dialog shows but before the positive tap; the toast, read
		// through waitFor rather than right after the tap, must be the error prefix followed by
		// the download_json_error_4 text, and no imhd_ke.s3db may be left.
		publish("ke");
		tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		String toast = waitFor(new Callable<String>() {
			public String call() {
				return ShadowToast.getTextOfLatestToast();
			}
		});
		assertEquals(string(R.string.error) + string(R.string.download_json_error_4), toast);
		assertFalse(app.getDatabasePath("imhd_ke.s3db").exists());
	}

	@Test
	public void anUpdateKeepsTheFavourites() throws Exception {
		downloadRegion("ba");
		// Favourites on lines id 4, stops id 3 and one route are set before a newer ba is
		// published; the update must change the update stamp yet keep all three.
		Queries.toggleFavorite(app, "lines", "4");
		Queries.toggleFavorite(app, "stops", "3");
		Queries.insertFavoriteRoute(app, "http://imhd.sk/ba/api/sk/cp-mob-app?op=rp&key=k&str=z1&dst=z6&date=CURRENTTIME&sign=s");
		String before = rows("regions WHERE code = 'ba'", "`update`").get(0);
		publish("ba");

		RegionActivity regions = launch();
		tapRegionButton(regions, "ba", string(R.string.update));
		tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		next(FavoriteLinksActivity.class);
		assertNotEquals(before, rows("regions WHERE code = 'ba'", "`update`").get(0));
		assertEquals("[4]", rows("lines WHERE favorite = 1", "id").toString());
		assertEquals("[3]", rows("stops WHERE favorite = 1", "id").toString());
		assertEquals(1, rows("favorite_routes", "id").size());
	}

	/**
	 * Waits for the notification with id 100 and returns it; the tests take its arrival as proof
	 * that the update check ran.
	 */
	private Notification updateNotified() {
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return waitFor(new Callable<Notification>() {
			public Notification call() {
				return shadowOf(nm).getNotification(100);
			}
		});
	}

	@Test
	public void theUpdateCheckGoesOnWhenTheScreenIsMadeAnew() throws Exception {
		online(true);
		RegionActivity regions = launch();
		tapRegionButton(regions, "ba", string(R.string.download));
		tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		next(FavoriteLinksActivity.class);
		publish("ba");
		// The update check started by the download must still notify after the screen is rebuilt.
		recreate(regions);
		updateNotified();
	}

	@Test
	public void aNewerUpdateOnTheServerIsNotifiedAndTheNextStartOpensFavourites() throws Exception {
		downloadRegion("ba");
		publish("ba");
		// After a fresh process with ba downloaded, a launch goes straight on to favourites and
		// the update notification's content intent opens RegionActivity with the notification
		// extra set to true.
		freshProcess();
		online(true);
		launch();
		next(FavoriteLinksActivity.class);
		Notification n = updateNotified();
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(RegionActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue(opens.getBooleanExtra("notification", false));
	}
}
