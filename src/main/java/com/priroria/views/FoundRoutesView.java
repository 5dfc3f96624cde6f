/*
 * Shows the planner's found routes in a scrolling list and lets the user page to earlier or later
 * connections. The constructor lays out listLayout as previous button, then a row and border for
 * each route in ViewStateHandler.lastState().plannerRoutes, then the next button. The two click
 * listeners rely on that order to find the first or last row. Each click removes its own button
 * and starts a PlannerTask, which builds and signs the request in the background and fetches it.
 * Back on the UI thread, the task appends the new routes to the shared state and puts their rows
 * before or after the old ones, restoring a button.
 */
package com.priroria.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priroria.Core;
import com.priroria.Logger;
import com.priroria.R;
import com.priroria.TabButton;
import com.priroria.ViewData;
import com.priroria.ViewStateHandler;
import com.priroria.components.CustomTitle;
import com.priroria.components.FoundRoutesRow;
import com.priroria.components.Menu;
import com.priroria.db.Queries;
import com.priroria.json.PlannerParser;
import com.priroria.json.PlannerRoute;
import com.priroria.json.PlannerResultData;
import com.priroria.util.Utils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class FoundRoutesView extends LinearLayout {

	/**
	 * The listeners and PlannerTask find rows here by child index, which assumes it holds only the
	 * two buttons and row/border pairs.
	 */
	private LinearLayout listLayout;
	private Activity activity;
	// 0 = search next departures, 1 = search previous departures
	private int departure = 0;

	public FoundRoutesView(Activity activity, ViewData foundRoutesViewData) {
		super(activity);

		this.activity = activity;
		this.setBackgroundColor(activity.getResources().getColor(R.color.view_background));
		this.setOrientation(LinearLayout.VERTICAL);

		// TITLE
		CustomTitle title = new CustomTitle(activity, foundRoutesViewData);
		this.addView(title);
		this.addView(Core.getBottomBorder(activity, Color.BLACK));

		

		ScrollView scrollView = Core.createScrollView(activity);
		listLayout = new LinearLayout(activity);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		
		TabButton previousDepartureButton = addButton(activity, activity.getResources().getString(R.string.previous_departure), previousDeparture);
		listLayout.addView(previousDepartureButton);

		// Each row gets its route's index in plannerRoutes; PlannerTask keeps this pairing for
		// later rows by passing first + i.
		for (int i = 0; i < ViewStateHandler.lastState().plannerRoutes.size(); i++) {
			FoundRoutesRow row = new FoundRoutesRow(activity,
					ViewStateHandler.lastState().plannerRoutes.get(i), i);
			listLayout.addView(row);
			listLayout.addView(Core.getBottomBorder(activity, Color.LTGRAY));
		}
		
		TabButton nextDepartureButton = addButton(activity, activity.getResources().getString(R.string.next_departure), nextDeparture);
		listLayout.addView(nextDepartureButton);
		
		scrollView.addView(listLayout);
		this.addView(scrollView);
		

		// MENU
		Menu menu = new Menu(activity);
		this.addView(menu);
		this.addView(Core.getBottomBorder(activity, Color.BLACK));
	}
	
	/**
	 * Creates a full-width button with 10dip side margins and 7dip top and bottom margins, each
	 * rounded to whole pixels, and attaches the listener; callers add it to listLayout.
	 */
	private TabButton addButton(Activity activity, String text, android.view.View.OnClickListener listener) {
		TabButton button = Core.createCityButton(activity, "", Core.Colors.base_top, 
				Core.Colors.base_top, Core.Colors.selected);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int topBottomPadding = Math.round(Core.getDipValue(activity, 7));
		int leftRightPadding = Math.round(Core.getDipValue(activity, 10));
		params.setMargins(leftRightPadding, topBottomPadding, leftRightPadding, topBottomPadding);
		button.setText(text);
		
		
        button.setOnClickListener(listener);
        button.setLayoutParams(params);
        
        return button;
	}
	
	View.OnClickListener nextDeparture = new OnClickListener() {
		
		public void onClick(View v) {
			listLayout.removeView(v);			
			// With this button removed the children end with a row and its border, so
			// getChildCount() - 2 is the last route row.
			FoundRoutesRow row = (FoundRoutesRow) listLayout.getChildAt(listLayout.getChildCount() -2);
			
			// The task reads this field when building the URL and again when placing rows, so it
			// must be set before execute().
			FoundRoutesView.this.departure = 0;
			
			// The row's start_time text is split on ':' into hour and minute.
			// createPlannerTimestamp adds a minute, so 14:59 becomes minute 60, which Calendar
			// rolls over to 15:00.
			String[] time = ((TextView)row.findViewWithTag("start_time")).getText().toString().split(":");
			
			int hour = Integer.parseInt(time[0]);
			int minute = Integer.parseInt(time[1]);
			
			PlannerTask plannerTask = new PlannerTask(null, activity);
            plannerTask.hour = hour;
            plannerTask.minute = minute;
            plannerTask.execute();
		}
	};
	
	View.OnClickListener previousDeparture = new OnClickListener() {
			
			public void onClick(View v) {
				listLayout.removeView(v);
				FoundRoutesRow row = (FoundRoutesRow) listLayout.getChildAt(0);
				
				FoundRoutesView.this.departure = 1;
				
				String[] time = ((TextView)row.findViewWithTag("end_time")).getText().toString().split(":");
				
				int hour = Integer.parseInt(time[0]);
				int minute = Integer.parseInt(time[1]);
				
				PlannerTask plannerTask = new PlannerTask(null, activity);
	            plannerTask.hour = hour;
	            // Subtracting one cancels the minute createPlannerTimestamp adds, so the search
	            // uses the first row's exact end time: an end time of 14:05 gives minute 4, then 5
	            // again.
	            plannerTask.minute = minute-1;
	            plannerTask.execute();
			}
	};

	/**
	 * Runs one planner request off the UI thread, posting every dialog, toast and view change
	 * through runOnUiThread. hour and minute must be set before execute(); a null url means the
	 * request is built from the shared planner state.
	 */
	private class PlannerTask extends AsyncTask<URL, Integer, Long> {

		String url;
		String alertMessage = "";
		ProgressDialog dialog;
		Activity context = null;
		Location location;
		int hour = 0;
		int minute = 0;

		public PlannerTask(String url, Activity context) {
			this.url = url;
			this.context = context;
		}

		protected Long doInBackground(URL... urls) {
			try {
				// Runnables posted to the UI thread run in order, so this show always precedes the
				// hide or dismiss posted later.
				context.runOnUiThread(new Runnable() {
					public void run() {
						dialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_wait), true, true);
					}
				});
				
				if (url == null) {
					String url = "http://transit.example/"
							+ Core.regionCode.toLowerCase() + "/api/"
							+ Core.getAvailableLocale() + "/cp-mob-app?op=rp&";

					url += "key=YOUR_APP_KEY";

					String from;
					// A stored location id is sent as "z" plus the id. Otherwise the GPS position
					// is sent as "g" plus latitude,longitude, and the region's default location is
					// used, with a no_gps toast, when no fix comes back.
					if (ViewStateHandler.lastState().plannerFromLocationId != null) {
						from = "z" + ViewStateHandler.lastState().plannerFromLocationId;
					} else {
						location = gpsLocation();
						
						if (location == null) {
							context.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(
											context.getApplicationContext(),
											R.string.no_gps, Toast.LENGTH_SHORT)
											.show();
								}
							});

							location = Core.getDefaultRegionLocation();
						}

						from = "g" + location.getLatitude() + ","
								+ location.getLongitude();
					}
					url += "&str=" + from;

					String to;
					// The destination follows the same rules and may ask for the GPS position a
					// second time.
					if (ViewStateHandler.lastState().plannerToLocationId != null) {
						to = "z" + ViewStateHandler.lastState().plannerToLocationId;
					} else {
						location = gpsLocation();

						if (location == null) {
							context.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(
											context.getApplicationContext(),
											R.string.no_gps, Toast.LENGTH_SHORT)
											.show();
								}
							});

							location = Core.getDefaultRegionLocation();
						}

						to = "g" + location.getLatitude() + ","
									+ location.getLongitude();
					}

					url += "&dst=" + to;

					long timestamp = createPlannerTimestamp();

					// On failure nothing is fetched; validateInput has already toasted the reason
					// and hidden the dialog.
					if (validateInput(from, to, timestamp)) {
						url += "&date=" + timestamp;
						// SHA-1 of from, to and timestamp joined by colons between a fixed prefix
						// and suffix.
						url += "&sign="
								+ Utils.sha1("IMHD:" + from
										+ ":" + to + ":" + timestamp
										+ ":YOUR_SECRET_KEY");
						url += "&odpr=" + departure;
						url += "&nizkopodlazne="
								+ ((ViewStateHandler.lastState().plannerSpinner2 == 0 ) ? "true" : "false");
						url += "&bicykle="
								+ ((ViewStateHandler.lastState().plannerSpinner3 == 0) ? "true" : "false");
						url += "&mnp="
								+ minuteValue(ViewStateHandler.lastState().plannerSpinner4);
						url += "&np="
								+ ViewStateHandler.lastState().plannerSpinner5;
						url += "&rch="
								+ ViewStateHandler.lastState().plannerSpinner6;
						url += "&ptyp="
								+ ViewStateHandler.lastState().plannerSpinner7;
						// The URL saved as the route is taken here, with every option but without
						// the second signature added below.
						ViewStateHandler.lastState().routeURL = Queries
								.modifyFavoriteRoutesURLForPersisting(context,
										url);
						url += "&sign="
								+ Utils.sha1("YOUR_APP_KEY:"
										+ from + ":" + to + ":" + timestamp
										+ ":YOUR_SECRET_KEY");
						Logger.d("IMHD", "Request " + url);
						executeGet(url);
					}
				} else {
					// Stored route URL: fill in the current position and time
					Location gpsLocation = Core.getGpsLocation(context);
					// A given URL has its CURRENTLOCATION marker replaced by the GPS position in
					// the same "g" form and its CURRENTTIME marker by the current Unix time in
					// seconds.
					url = url
							.replaceAll(
									"CURRENTLOCATION",
									"g"
											+ gpsLocation.getLatitude() + ","
											+ gpsLocation.getLongitude());
					url = url.replaceAll("CURRENTTIME", String
							.valueOf(System.currentTimeMillis() / 1000));
					executeGet(url);
				}

				context.runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
					}
				});
			} catch (Exception e) {
				Logger.d("IMHD", "Error in PlannerTask: " + e);
				context.runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						Toast.makeText(context, R.string.connection_error,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return 0L;
		}

		/**
		 * Reads the position on the UI thread, where Core.getGpsLocation can listen for fixes,
		 * and waits for it.
		 */
		private Location gpsLocation() throws Exception {
			// fix.get() blocks this worker thread until the UI thread has run the call. An
			// exception it throws comes back wrapped and reaches doInBackground's catch.
			FutureTask<Location> fix = new FutureTask<Location>(new Callable<Location>() {
				public Location call() {
					return Core.getGpsLocation(context);
				}
			});
			context.runOnUiThread(fix);
			return fix.get();
		}

		/**
		 * Reads the whole body into a string, then acts on the result code PlannerParser finds: 0
		 * adds rows, 1 shows wrong_input, 2 shows the server's first error text, and anything else
		 * shows internal_error.
		 */
		private void executeGet(String url) throws Exception {
			String res = "";

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse responseGet = httpClient.execute(httpGet);
			HttpEntity resEntityGet = responseGet.getEntity();
			if (resEntityGet != null) {
				res = EntityUtils.toString(resEntityGet);
			}
			httpClient.getConnectionManager().shutdown();
			
			Logger.d("IMHD", "Response: " + res);
			final PlannerResultData resultData = PlannerParser
					.getResultData(res);
			switch (resultData.result) {
			case 0:
				final String res2 = res;
				// Rows may only be added on the UI thread, so this runnable does the route parsing
				// and every listLayout change.
				context.runOnUiThread(new Runnable() {
					public void run() {
						List<PlannerRoute> routes = new ArrayList<PlannerRoute>();
						try {
							routes = PlannerParser.parsePlanner(res2);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The routes listed already keep their positions, and each new row's
						// position points at its own route after them; an earlier departure's last
						// route is the first one listed already. A reply that cannot be parsed adds
						// none.
						int first = ViewStateHandler.lastState().plannerRoutes.size();
						ViewStateHandler.lastState().plannerRoutes.addAll(departure != 0 && routes.size() > 0 ? routes.subList(0, routes.size() - 1) : routes);
						int childCount = 0;
						List<View> children = new ArrayList<View>();
						
						// For earlier routes, the current children (without the removed previous
						// button) are saved and the layout is cleared. A new previous button and
						// the new rows are then placed in front of the saved children. Only
						// routes.size() - 1 rows are made, matching what was added to
						// plannerRoutes.
						if(departure != 0){
							for(int i=0;i<(childCount = listLayout.getChildCount());i++){
									children.add(listLayout.getChildAt(i));
							}
							listLayout.removeAllViews();	
							
							 TabButton previousDepartureButton = addButton(context, context.getResources().getString(R.string.previous_departure), previousDeparture);
							 listLayout.addView(previousDepartureButton);
							
							for (int i = 0; i < routes.size()-1; i++) {
								FoundRoutesRow row = new FoundRoutesRow(context,
										routes.get(i), first + i);
								listLayout.addView(row);
								listLayout.addView(Core.getBottomBorder(context, Color.LTGRAY));
							
							}
							
							for(View oldViews:children){
								listLayout.addView(oldViews);
							}
							
						} else {
							// Later routes are appended after the existing rows, then a fresh next
							// button replaces the one the click removed.
							for (int i = 0; i < routes.size(); i++) {
								FoundRoutesRow row = new FoundRoutesRow(context,
										routes.get(i), first + i);
								listLayout.addView(row);
								listLayout.addView(Core.getBottomBorder(context, Color.LTGRAY));
							}
							
							TabButton nextDepartureButton = addButton(context, context.getResources().getString(R.string.next_departure), nextDeparture);
							listLayout.addView(nextDepartureButton);
						}
					}
				});
				break;
			case 1:
				alertMessage = context.getApplicationContext().getResources()
						.getString(R.string.wrong_input);
				break;
			case 2:
				alertMessage = resultData.errors[0];
				break;
			default:
				alertMessage = context.getApplicationContext().getResources()
						.getString(R.string.internal_error);
			}

			// Posted after the row-adding runnable, so the dialog hides once rows are in; any
			// non-zero result shows alertMessage.
			context.runOnUiThread(new Runnable() {
				public void run() {
					dialog.hide();
					if (resultData.result != 0) {
						Toast.makeText(context.getApplicationContext(),
								alertMessage, Toast.LENGTH_LONG).show();
					}
				}
			});
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
		}

		/**
		 * Rejects equal endpoints, a time already past, or a time more than one calendar month
		 * ahead. Only the first failing check posts its toast and hides the dialog.
		 */
		private boolean validateInput(String from, String to, long timestamp) {
			boolean valid = true;
			if (to.equals(from)) {
				valid = false;
				context.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context.getApplicationContext(),
								R.string.same_location, Toast.LENGTH_SHORT)
								.show();
						dialog.hide();
					}
				});
			} else {
				Date date = new Date();
				long currentTimestamp = date.getTime() / 1000;
				if (currentTimestamp > timestamp) {
					valid = false;
					context.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context.getApplicationContext(),
									R.string.time_past, Toast.LENGTH_SHORT)
									.show();
							dialog.hide();
						}
					});
				} else {
					// Date.setMonth is lenient, so adding a month in December moves into January
					// of the next year.
					date.setMonth(date.getMonth() + 1);
					long futureTimestamp = date.getTime() / 1000;
					if (futureTimestamp < timestamp) {
						valid = false;
						context.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context.getApplicationContext(),
										R.string.time_future,
										Toast.LENGTH_SHORT).show();
								dialog.hide();
							}
						});
					}
				}
			}
			return valid;
		}

		/**
		 * Starts from now, so the seconds come from the current time; only the date, hour and
		 * minute are replaced, with one minute added. plannerMonth goes straight into
		 * Calendar.MONTH, which counts January as 0.
		 */
		private long createPlannerTimestamp() {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, ViewStateHandler.lastState().plannerYear);
			cal.set(Calendar.MONTH, ViewStateHandler.lastState().plannerMonth);
			cal.set(Calendar.DAY_OF_MONTH, ViewStateHandler.lastState().plannerDay);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE,minute+1);
			
			return cal.getTimeInMillis() / 1000;
		}

		/**
		 * Indices 6 to 10 all map to 30, and any other index is sent unchanged, so 3 gives 3 and 8
		 * gives 30.
		 */
		private int minuteValue(int minuteIndex) {
			switch (minuteIndex) {
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				return 30;
			default:
				return minuteIndex;
			}
		}
	}
}
