/*
 * Lets the user pick a transit region and switches the app to that region's database. On open, the
 * region list is loaded from the server when online, or otherwise read from the local regions
 * database. Choosing a region starts CheckTask, which compares the server's update stamp with the
 * stored one. It then either switches at once, refuses for lack of space, or asks before
 * DownloadTask fetches, unzips and records the new database. While the screen is resumed, a timer
 * runs CheckForUpdateTask on Core.regionCode every five minutes and posts a notification that
 * reopens this screen when the server copy is newer.
 */
package com.priroria.activities;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.priroria.Core;
import com.priroria.Logger;
import com.priroria.R;
import com.priroria.Region;
import com.priroria.ViewData;
import com.priroria.ViewStateHandler;
import com.priroria.db.DatabaseAdapter;
import com.priroria.db.DatabaseOpenHelper;
import com.priroria.db.RegionDatabaseAdapter;
import com.priroria.util.Utils;
import com.priroria.views.RegionView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegionActivity extends GenericActivity {

	/** checks for database updates every 5 minutes */
	private final int UPDATE_CHECK_DELAY = 300000;

	/**
	 * Static, so a second instance resuming while a task exists schedules nothing; onDestroy
	 * resets it to null.
	 */
	static TimerTask doAsynchronousTask = null;
	/**
	 * The Timer runs its task on its own background thread, so the task only posts work to the
	 * handler.
	 */
	Timer timer = new Timer();
	/**
	 * Created during construction on the main thread, so runnables posted to it run there, where
	 * AsyncTask must be executed.
	 */
	final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();

		// getDbSelected gives "" when nothing is stored, so colours are then set for an empty
		// code.
		Core.setColorsForRegion(getDbSelected().toLowerCase(), this);

		Bundle extras = getIntent().getExtras();
		// The "notification" extra is set by the update notification built in CheckForUpdateTask.
		if (extras != null && extras.getBoolean("notification")) {
			ViewStateHandler.lastState().menuIndex = 7;
		}

		RegionView v = new RegionView(this, getViewData());
		setContentView(v);
	}

	/**
	 * When online, the server list is parsed and the view rebuilt later on the UI thread. When
	 * offline, regions.db is read only if Region.regions is still empty, so a list filled earlier
	 * is kept. A missing regions.db raises SQLiteException and shows the no-connection dialog.
	 */
	private void init() {
		if (Core.isOnline(RegionActivity.this)) {
			// close db
			RegionDatabaseAdapter regionDb = new RegionDatabaseAdapter(this.getApplicationContext());
			regionDb.close();

			// The runnable runs after parseRegions, replacing the view shown in onCreate or
			// onStart with one built from the refreshed list.
			downloadRegions("http://transit-info.example/ba/api/sk/cp-mob-app?op=gr", new Runnable() {
				public void run() {
					setContentView(new RegionView(RegionActivity.this, getViewData()));
				}
			});
		} else {
			try {
				SQLiteDatabase db = SQLiteDatabase.openDatabase(getDatabasePath("regions.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				if (Region.regions.size() == 0) {
					Region.regions.clear();

					// Column order fixes the indices read below; `update` is quoted because UPDATE
					// is an SQL keyword.
					Cursor cur = db.rawQuery("SELECT code, name, `update`, darkcolor, frontcolor, backcolor FROM regions", null);
					while (cur.moveToNext()) {
						Region newRegion = new Region();
						// Codes are upper-cased here, and lookups elsewhere compare them ignoring
						// case.
						newRegion.code = cur.getString(0).toUpperCase();
						newRegion.name = cur.getString(1);
						newRegion.update = cur.getLong(2);
						newRegion.darkColor = cur.getString(3);
						newRegion.frontColor = cur.getString(4);
						newRegion.backColor = cur.getString(5);
						Region.regions.add(newRegion);
					}
					cur.close();
				}
				db.close();
			} catch (SQLiteException e) {
				// database doesn't exist, notify user
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.no_connection).setPositiveButton(android.R.string.ok, null).show();
			}
		}
	}

	/**
	 * Fetches the regions off the UI thread; back on it, parses them and runs shown.
	 */
	public void downloadRegions(final String url, final Runnable shown) {
		// doInBackground runs off the UI thread, while onPostExecute runs back on it, so
		// parseRegions and the callback both run on the main thread.
		new AsyncTask<Void, Integer, String>() {
			protected String doInBackground(Void... params) {
				return Core.downloadData(url);
			}

			protected void onPostExecute(String strJSON) {
				Region.parseRegions(getApplicationContext(), strJSON);
				shown.run();
			}
		}.execute();
	}

	/**
	 * This runs right after onCreate and on every return to the screen, so the region list is
	 * reloaded and the view rebuilt each time the activity becomes visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		init();

		RegionView v = new RegionView(this, getViewData());
		setContentView(v);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Core.checkTelephonyEnabled(this);

		Core.setColorsForRegion(getDbSelected().toLowerCase(), this);

		// Clearing the flag first limits the redirect to the first resume while the flag stays
		// false.
		if(Core.firstRun){
			Core.firstRun = false;

			// check for first run after install, go to home page
			if(isDefaultDbSelected()) {
				ViewStateHandler.startFavoriteLinks(this);
			}
		}

		if (doAsynchronousTask == null) {
			doAsynchronousTask = new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							try {
								// No check runs until a region is chosen; exceptions are swallowed
								// so later timer runs still happen.
								if (Core.regionCode != null && !"".equals(Core.regionCode)) {
									CheckForUpdateTask mCheckForUpdateTask = new CheckForUpdateTask();
									mCheckForUpdateTask.execute(Core.regionCode);
								}
							} catch (Exception e) {
							}
						}
					});
				}
			};
			// A delay of 0 makes the first check run at once, then every UPDATE_CHECK_DELAY
			// milliseconds.
			timer.schedule(doAsynchronousTask, 0, UPDATE_CHECK_DELAY);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The next screen made schedules the update check anew.
		timer.cancel();
		doAsynchronousTask = null;
	}

	private ViewData getViewData() {
		ViewData d = new ViewData();
		d.title = getString(R.string.title_region);
		return d;
	}

	/**
	 * The lower-cased code goes to CheckTask, which decides whether to switch, refuse or offer a
	 * download.
	 */
	public void onRegionSelected(String code) {
		// logic is in task
		new CheckTask().execute(code.toLowerCase());
	}

	// check for preference
	private boolean isDefaultDbSelected(){
		boolean result = false;

		SharedPreferences sharedPrefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		String code = sharedPrefs.getString("selectedDB", "");
		if(!"".equals(code)) {
			Core.regionCode = code;
			result = true;
		}
		return result;
	}

	// get selected db
	private String getDbSelected(){
		SharedPreferences sharedPrefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		String code = sharedPrefs.getString("selectedDB", "");
		return code;
	}

	/**
	 * All decisions are made in the background and every dialog or switch is posted with
	 * runOnUiThread; the returned 0L is not used.
	 */
	private class CheckTask extends AsyncTask<String, Integer, Long> {

		protected Long doInBackground(String... regions) {
			if (!Core.isOnline(RegionActivity.this)) {
				// offline: switch only when the database is already present, otherwise notify
				DatabaseAdapter db = DatabaseAdapter.getInstance(RegionActivity.this);
				// Offline, the region is switched only when its database is already listed by the
				// helper.
				if (db.getHelper().checkDbInList(regions[0].toLowerCase())) {
					runOnUiThread(new Runnable() {
						public void run() {
							Core.changeRegion(getApplicationContext(), regions[0]);
							Core.setColorsForRegion(regions[0], RegionActivity.this);
							ViewStateHandler.startFavoriteLinks(RegionActivity.this);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							// notify user
							AlertDialog.Builder builder = new AlertDialog.Builder(RegionActivity.this);
							builder.setMessage(R.string.no_connection).setPositiveButton(android.R.string.ok, null).show();
						}
					});
				}
			} else {
				try {
					HttpClient httpclientGet = new DefaultHttpClient();
					// Only one code is passed in, and the method returns after the first response
					// that has a body.
					for (final String regionCode: regions) {
						HttpGet request = new HttpGet("http://transit-info.example/" + regionCode + "/api/sk/cp-mob-app?op=gr");

						HttpResponse response = httpclientGet.execute(request);
						HttpEntity resEntityGet = response.getEntity();
						if (resEntityGet != null) {
							String strJSON = EntityUtils.toString(resEntityGet);
							RegionDatabaseAdapter regionDb = new RegionDatabaseAdapter(getApplicationContext());
							// Null means the region has no stored stamp, i.e. its database was
							// never recorded.
							Long tm = regionDb.getRegionUpdateByCode(regionCode);
							regionDb.close();

							final JSONObject city = Region.getJSONForCity(strJSON, regionCode, getApplicationContext());
							final String newtm = city.getString("update");

							// The stamps are compared as decimal strings: a local 1700 becomes
							// "1700". A server "1700" counts as up to date, while "1800", or no
							// local stamp, leads to the download branch.
							final String curtm = ((tm == null) ? "" : Long.toString(tm.longValue()));
							// Bytes are integer-divided down to whole megabytes: 5,500,000 bytes
							// gives 5, and anything below 1,048,576 bytes gives 0.
							final int size = city.getInt("update_size") / 1024 / 1024;
							if (tm == null || newtm.compareTo(curtm) != 0) {
								Logger.d("TRANSIT", ((tm == null) ? "Creating" : "Updating") + " database for region " + regionCode);
								runOnUiThread(new Runnable() {
									public void run() {
										// The download is refused unless free space is at least
										// eight times the size: with size 5, at least 40 MB must
										// be available.
										if (size * 8 > Core.getAvailableSpaceInMB()) {
											// not enough space, notify user and skip the download
											AlertDialog.Builder builder = new AlertDialog.Builder(RegionActivity.this);
											builder.setMessage(R.string.no_space).setPositiveButton(android.R.string.ok, null).show();
										} else {
											// ask before downloading the database
											String mes = getApplicationContext().getResources().getString(R.string.really_download) + " " + getRegionName(regionCode);
											new AlertDialog.Builder(RegionActivity.this)
											.setTitle(R.string.new_database)
											.setMessage(mes)
											.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													// The region's JSON goes along so DownloadTask can
													// store the region record after unzipping. The
													// arguments are in the order doInBackground reads
													// them: code, current stamp, new stamp.
													DownloadTask mDownloadTask = new DownloadTask();
													mDownloadTask.jsonData = city;
													mDownloadTask.execute(regionCode, curtm, newtm);

												}

											}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// On cancel, the app switches to the older local
													// copy only when the region is flagged needsUpdate
													// and has a nonzero stamp; otherwise it stays on
													// this screen.
													List<Region> regions = Region.getRegions(); 
													for (Region region: regions) {
														if (region.code.compareToIgnoreCase(regionCode) == 0) {
															if (region.needsUpdate && region.update != 0) {
																Core.changeRegion(getApplicationContext(), regionCode);
																Core.setColorsForRegion(regionCode, RegionActivity.this);
																ViewStateHandler.startFavoriteLinks(RegionActivity.this);
															}
														}
													}
												}
											}).show();
										}
									}
								});
							} else {
								Logger.d("TRANSIT", "Using up to date database for region " + regionCode);
								runOnUiThread(new Runnable() {
									public void run() {
										Core.changeRegion(getApplicationContext(), regionCode);
										Core.setColorsForRegion(regionCode, getApplicationContext());
										ViewStateHandler.startFavoriteLinks(RegionActivity.this);
									}
								});
							}
							return 0L;
						}
					}
				} catch (Exception e) {
					// Network or JSON failures are only logged; the user stays on this screen with
					// no message.
					Logger.e("TRANSIT", "Error in CheckTask ", e);
				}
			}
			return 0L;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
		}

		/**
		 * Scans every region, so the last case-insensitive match wins; returns "" when none
		 * matches.
		 */
		private String getRegionName(String regionCode) {
			String res = "";
			List<Region> regions = Region.getRegions();
			for (int i = 0; i < regions.size(); i++) {
				if (regionCode.equalsIgnoreCase(regions.get(i).code)) {
					res = regions.get(i).name;
				}
			}
			return res;
		}

	}

	/**
	 * The fields are shared between doInBackground and the runnables it posts; mProgressDialog is
	 * assigned only inside UI-thread runnables.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Long> {

		public JSONObject jsonData;
		private ProgressDialog mProgressDialog;
		private String regionCode;
		private String curtm = "";
		private String newtm = "";

		protected Long doInBackground(String... params) {
			// The current stamp is "" for a first download, which later selects insert instead of
			// update.
			regionCode = params[0];
			curtm = params[1];
			newtm = params[2];

			try {
				String key = "YOUR_API_KEY";
				// The signature is SHA-1 over the key, the MD5 of "new:current", the lower-cased
				// code, "sk" and the secret, joined by colons. For a first download with new stamp
				// 1800, the MD5 input is "1800:".
				String md5 = Utils.md5(newtm + ":" + curtm);
				String sign = Utils.sha1(key + ":" + md5 + ":" + regionCode.toLowerCase() + ":" + "sk" + ":" + "YOUR_API_SECRET");
				URL url = new URL("http://transit-info.example/" + regionCode.toLowerCase() + "/api/sk/cp-mob-app?op=gs&curtm=" + curtm + "&newtm=" + newtm + "&key=" + key + "&sign=" + sign);

				// This connection is used only for its headers; the body is read from a second
				// stream opened by url.openStream().
				URLConnection conexion = url.openConnection();
				conexion.connect();
				// used for the 0-100% progress bar
				int lenghtOfFile = conexion.getContentLength();

				// download the file
				InputStream input = new BufferedInputStream(url.openStream());
				// An index above 0 matches types such as "application/json", where "json" starts
				// at index 12.
				if (conexion.getContentType().toLowerCase().indexOf("json") > 0) {
					// a JSON response carries an error code instead of the database
					byte data[] = new byte[1024];
					int count;
					String jsonData = "";
					while ((count = input.read(data)) != -1) {
						jsonData += new String(data, 0, count);
					}
					JSONObject jObj = new JSONObject(jsonData);
					// Brackets are stripped so "[3]" parses to 3. A value that is not a single
					// number throws, and the outer handler then reports a download error.
					int errorCode = Integer.parseInt(jObj.getString("errors").replace("[", "").replace("]", ""));
					Logger.d("TRANSIT", "Download error code " + errorCode);
					final String errorMessage = getErrorMessageForCode(errorCode);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.error) + errorMessage, Toast.LENGTH_LONG).show();
						}

					});

					input.close();
					// This returns before Core.regionCode is changed, so the previous region stays
					// current.
					return null;
				}

				Logger.d("TRANSIT", "Starting download of new database for region with code " + regionCode);

				// download in progress, show progress bar
				runOnUiThread(new Runnable() {
					public void run() {
						mProgressDialog = new ProgressDialog(RegionActivity.this);
						mProgressDialog.setMessage(getApplicationContext().getResources().getString(R.string.downloading));
						mProgressDialog.setIndeterminate(false);
						// A maximum of 100 matches the percentage published while reading; the
						// dialog is not cancelable, so the user cannot leave during the write.
						mProgressDialog.setMax(100);
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						mProgressDialog.setCancelable(false);
						mProgressDialog.show();
					}
				});

				// Favourites are read from the database at getDbWithPath before it is replaced. A
				// missing database raises SQLiteException, which is ignored so a first download
				// goes on without favourites.
				try {
					Core.regionCode = regionCode;
					SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseOpenHelper.getDbWithPath(), null, SQLiteDatabase.OPEN_READWRITE);
					saveFavorites(db);				
				} catch (SQLiteException e) {

				}

				// need to create file
				File file = getDatabasePath(DatabaseOpenHelper.getZippedDbName(regionCode)).getParentFile();
				file.mkdirs();
				file = getDatabasePath(DatabaseOpenHelper.getZippedDbName(regionCode));

				// reading stream
				OutputStream output = new FileOutputStream(file);
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishProgress((int) (total * 100 / lenghtOfFile));
					output.write(data, 0, count);

					// Several 1,024-byte chunks often share the same percentage, so a multiple of
					// ten can be logged more than once.
					if (((int) (total * 100 / lenghtOfFile)) % 10 == 0){
						Logger.d("TRANSIT", "Downloading " + (int) (total * 100 / lenghtOfFile));
					}
				}

				// flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();	

				Logger.d("TRANSIT", "Download complete");

				runOnUiThread(new Runnable() {
					public void run() {
						mProgressDialog.dismiss();
					}
				});

				// Posted after the dismiss, so the indeterminate dialog replaces the progress
				// dialog in that order on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						mProgressDialog = ProgressDialog.show(RegionActivity.this, "", getResources().getString(R.string.initializing_db), true);
						mProgressDialog.setCancelable(false);
					}
				});

				// make sure the adapter is initialized
				DatabaseAdapter.getInstance(RegionActivity.this);

				// unpack the downloaded database
				try {
					DatabaseAdapter.unzipDatabase(regionCode);

					// The region is stamped with the new update only once its database is in place.
					RegionDatabaseAdapter regionDb = new RegionDatabaseAdapter(getApplicationContext());
					// An empty current stamp means no local record existed, so the region is
					// inserted rather than updated.
					if (curtm.compareTo("") == 0) {
						regionDb.insertRegion(jsonData);
					} else {
						regionDb.updateRegion(jsonData);
					}
					regionDb.close();
					
					Core.changeRegion(getApplicationContext(), regionCode.toUpperCase());
				} catch (Exception e) {
					// The previous selection is restored so nothing opens on a database that
					// failed to unpack.
					Core.regionCode = getDbSelected();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), R.string.download_error, Toast.LENGTH_LONG).show();
							mProgressDialog.dismiss();
						}
					});
					return null;
				}

			} catch (Exception e) {
				Logger.e("TRANSIT", "Exception in DownloadTask " + e.getMessage(), e);
				// The region chosen before stays current, and no screen opens on a database that
				// is not there.
				Core.regionCode = getDbSelected();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), R.string.download_error, Toast.LENGTH_LONG).show();
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
					}
				});
				return null;
			}
			// Reached only after unpacking succeeded; it closes the initializing dialog and opens
			// the favourites of the new region.
			runOnUiThread(new Runnable() {
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					ViewStateHandler.startFavoriteLinks(RegionActivity.this);
					Core.setColorsForRegion(regionCode, RegionActivity.this);
				}
			});
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// setting progress
			mProgressDialog.setProgress(progress[0]);
		}

		protected void onPostExecute(Long result) {
			super.onPostExecute(result);

		}

	}

	/**
	 * Uses the same endpoint as CheckTask but never switches or downloads; it only notifies, and
	 * does nothing offline.
	 */
	private class CheckForUpdateTask extends AsyncTask<String, Integer, Long> {

		protected Long doInBackground(String... regions) {
			if (!Core.isOnline(RegionActivity.this)) {
				// do nothing
			} else {
				try {
					HttpClient httpclientGet = new DefaultHttpClient();
					for (final String regionCode : regions) {
						HttpGet request = new HttpGet("http://transit-info.example/" + regionCode.toLowerCase() + "/api/sk/cp-mob-app?op=gr");

						HttpResponse response = httpclientGet.execute(request);
						HttpEntity resEntityGet = response.getEntity();
						if (resEntityGet != null) {
							// get local Version for region
							String strJSON = EntityUtils.toString(resEntityGet);
							RegionDatabaseAdapter regionDb = new RegionDatabaseAdapter(getApplicationContext());
							final Long tm = regionDb.getRegionUpdateByCode(regionCode);
							regionDb.close();

							JSONObject tmpRegion = Region.getJSONForCity(strJSON, regionCode, getApplicationContext());
							String newtm = tmpRegion.getString("update");
							Logger.d("TRANSIT", "Update: " + tm + " from server: " + newtm);
							// Unlike CheckTask, this compares the stamps numerically and only when
							// a local stamp exists, so a region never downloaded gets no
							// notification. A non-numeric server stamp throws and is logged below.
							if (tm != null && tm < Long.parseLong(newtm)) {
								runOnUiThread(new Runnable() {
									public void run() {
										String mes = getApplicationContext().getResources().getString(R.string.really_download) + " " + regionCode;

										CharSequence from = mes;

										Context context = getApplicationContext();
										NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
										Notification notification = new Notification();
										notification.icon = android.R.drawable.stat_notify_sync;
										notification.tickerText = context.getText(R.string.app_name);
										notification.when = System.currentTimeMillis();
										// FLAG_AUTO_CANCEL removes the notification when the user
										// taps it.
										notification.flags |= Notification.FLAG_AUTO_CANCEL;

										Intent notificationIntent = new Intent(context, RegionActivity.class);
										notificationIntent.putExtra("notification", true);
										PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
										notification.setLatestEventInfo(context, context.getText(R.string.app_name), from, contentIntent);
										// The fixed id 100 makes each new notification replace the
										// previous one instead of stacking.
										notificationManager.notify(100, notification);
									}
								});
							} else {
								Logger.d("TRANSIT", "Using up to date database for region " + regionCode);
							}

							return 0L;
						}
					}
				} catch (Exception e) {
					Logger.e("TRANSIT", "Error in CheckForUpdateTask ", e);
				}
			}
			return 0L;
		}

	}

	/**
	 * Codes 1 to 5 map to their string resources; any other code gives "", so the toast shows only
	 * the error prefix.
	 */
	private String getErrorMessageForCode(int errorCode) {
		String errorMessage = "";
		switch (errorCode) {
		case 1:
			errorMessage = getApplicationContext().getResources().getString(R.string.download_json_error_1);
			break;
		case 2:
			errorMessage = getApplicationContext().getResources().getString(R.string.download_json_error_2);
			break;
		case 3:
			errorMessage = getApplicationContext().getResources().getString(R.string.download_json_error_3);
			break;
		case 4:
			errorMessage = getApplicationContext().getResources().getString(R.string.download_json_error_4);
			break;
		case 5:
			errorMessage = getApplicationContext().getResources().getString(R.string.download_json_error_5);
			break;
		default:
			errorMessage = "";
			break;
		}
		return errorMessage;
	}

	/**
	 * Collects route ids as strings, and line and stop ids flagged favorite = 1. It then closes db
	 * and hands all three lists to DatabaseAdapter.saveFavourites. The caller must not use db
	 * afterwards.
	 */
	private void saveFavorites(SQLiteDatabase db) {
		Cursor rc = db.rawQuery("SELECT id FROM favorite_routes", null);
		List<String> fr = new ArrayList<String>();
		while (rc.moveToNext()) {
			fr.add(rc.getString(0));
		}
		rc.close();

		Cursor lc = db.rawQuery("SELECT id from lines where favorite = 1", null);
		List<Integer> fl = new ArrayList<Integer>();
		while (lc.moveToNext()) {
			fl.add(lc.getInt(0));
		}
		lc.close();

		Cursor sc = db.rawQuery("SELECT id from stops where favorite = 1", null);
		List<Integer> fs = new ArrayList<Integer>();
		while (sc.moveToNext()) {
			fs.add(sc.getInt(0));
		}
		sc.close();

		db.close();

		DatabaseAdapter instance = DatabaseAdapter.getInstance(getApplicationContext());
		instance.saveFavourites(fr, fl, fs);
	}

	@Override
	public void onBackPressed() {
		// The task moves to the background instead of the activity finishing, so the activity and
		// its update timer stay alive.
		moveTaskToBack(true);
	}

}
