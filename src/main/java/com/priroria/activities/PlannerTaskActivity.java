/*
 * Builds a signed route-planner GET request and sends it from a background AsyncTask, then either
 * opens the found-routes screen with the raw response or shows a toast. The request is built
 * either from the planner choices kept in ViewStateHandler.lastState() or from an already prepared
 * URL whose CURRENTLOCATION and CURRENTTIME placeholders are filled in. Both paths append a SHA-1
 * signature over the key, origin, destination, time and secret, joined by colons. The task shares
 * its progress dialog and alert message between the worker thread and runnables posted to the UI
 * thread.
 */
package com.priroria.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.priroria.Core;
import com.priroria.Logger;
import com.priroria.R;
import com.priroria.ViewStateHandler;
import com.priroria.db.Queries;
import com.priroria.json.PlannerParser;
import com.priroria.json.PlannerResultData;
import com.priroria.util.Utils;

import java.net.URL;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PlannerTaskActivity extends GenericActivity {
	

	/**
	 * Send request object to the server
	 */
	public void makeServerRequest() {
		// A null URL makes the task build the request from the saved planner state.
		makeServerRequest(null);
	}
	
	/**
	 * Send route planner request to the server, either built from the current
	 * planner state or from an already prepared URL
	 */
	public void makeServerRequest(String url) {
		// Dont make the request if device is offline
    	if (!Core.isOnline(this)) {
    		// The check runs before a task is created, so no progress dialog appears when offline.
    		Toast.makeText(this.getApplicationContext(), R.string.offline, Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
		// A fresh task is created on each call because an AsyncTask instance can only be executed
		// once.
		PlannerTask task = new PlannerTask(url);
		task.execute();
	}
	
	
	/**
	 * Function that creates epoch in seconds corresponding to user selected time
	 * @return Epoch
	 */
	private static long createPlannerTimestamp() {
		// Only year through minute are set, so seconds and milliseconds keep the current clock
		// values. Calendar.MONTH counts from zero, so plannerMonth is read as 0 to 11.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, ViewStateHandler.lastState().plannerYear);
		c.set(Calendar.MONTH, ViewStateHandler.lastState().plannerMonth);
		c.set(Calendar.DAY_OF_MONTH, ViewStateHandler.lastState().plannerDay);
		c.set(Calendar.HOUR_OF_DAY, ViewStateHandler.lastState().plannerHour);
		c.set(Calendar.MINUTE, ViewStateHandler.lastState().plannerMinute);
		
		// Integer division drops the milliseconds, giving whole epoch seconds, e.g. 1700000123456
		// ms becomes 1700000123.
		return (c.getTimeInMillis() / 1000L);
	}
	
	/**
	 * Map select label (value on choose) to actual minuteness value
	 * @param indexInSpinner index in spinner list
	 * @return minuteness value
	 */
	private static int minuteValue(int indexInSpinner) {
		int result;
		
		// Indices 6 to 10 all map to 30 and any other index passes through unchanged, e.g. 4 gives
		// 4 and 8 gives 30.
		switch (indexInSpinner) {
			case 6: {
				result = 30;
				break;
			}
			case 7: {
				result = 30;
				break;
			}
			case 8: {
				result = 30;
				break;
			}
			case 9: {
				result = 30;
				break;
			}
			case 10: {
				result = 30;
				break;
			}
			default:
				result = indexInSpinner;
		}
		
		return result;
	}
	
	private class PlannerTask extends AsyncTask<URL, Integer, Long> {
		
		/**
		 * Assigned inside a runnable posted to the UI thread, so the worker thread continues
		 * without waiting for it to be set.
		 */
		ProgressDialog dialog;
		/**
		 * Reused for both origin and destination, so it ends up holding whichever was looked up
		 * last.
		 */
		Location location;
		/**
		 * Set by executeGet on the worker thread and read later by the toast runnable on the UI
		 * thread.
		 */
		String alertMessage = "";
		String url = null;
		
		public PlannerTask(String url) {
			this.url = url;
		}
		
		@Override
		protected Long doInBackground(URL... urls) {
			final Context c = PlannerTaskActivity.this;
			
			try {
				// ProgressDialog must be created on the UI thread; the final true lets the user
				// cancel it.
				PlannerTaskActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						dialog = ProgressDialog.show(c, "", 
								c.getResources().getString(R.string.loading_wait), true, true);
					}
				});
				
				if (url == null) {
					// build imhd.sk valid request URL
					String getURL = "http://imhd.sk/" + 
							Core.regionCode.toLowerCase() + "/api/" +
							Core.getAvailableLocale() + "/cp-mob-app?op=rp&";
					
					// app key
					getURL += "key="+ "YOUR_APP_KEY";
					
					// from
					String fromLocation;
					// A saved id is sent as "z" plus the id, e.g. "z123". Without one, GPS
					// coordinates are sent as "g" plus latitude, comma, longitude, e.g.
					// "g48.1,17.1".
					if (ViewStateHandler.lastState().plannerFromLocationId != null) {
						fromLocation = "z" + ViewStateHandler.lastState().plannerFromLocationId;
					}
					else {
						// When no fix is available, the region's default location is used after a
						// toast, so a request is still built.
						location = Core.getGpsLocation(c);
						if (location == null) {
							PlannerTaskActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(c.getApplicationContext(),
											R.string.no_gps, Toast.LENGTH_SHORT).show();
								}
							});
							
							// If GPS fails, then use default region location
							location = Core.getDefaultRegionLocation();
						}
						
						fromLocation = "g" + location.getLatitude() +
								"," + location.getLongitude();
					}
					getURL += "&str=" + fromLocation;
					
					// to
					String toLocation;
					if (ViewStateHandler.lastState().plannerToLocationId != null) {
						toLocation = "z" + ViewStateHandler.lastState().plannerToLocationId;
					} else {
						location = Core.getGpsLocation(c);
						if (location == null) {
							PlannerTaskActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(c.getApplicationContext(), 
											R.string.no_gps, Toast.LENGTH_SHORT).show();
								}
							});
							
							// If GPS fails, then use default region location
							location = Core.getDefaultRegionLocation();
						}
						
						toLocation = "g" + location.getLatitude() +
								"," + location.getLongitude();
					}
					getURL += "&dst=" + toLocation;
					
					// add timestamp
					long timestamp = createPlannerTimestamp();
					// Date, signature and options are added only after validation passes. On
					// failure nothing is sent, and validateInput has already hidden the dialog.
					if (validateInput(fromLocation, toLocation, timestamp)) {
						
						getURL += "&date=" + timestamp;
						
						// add signature
						String sign = Utils.sha1("YOUR_APP_KEY" + ":" + 
								fromLocation + ":" + 
								toLocation + ":" + 
								timestamp + ":" + 
								"YOUR_SIGN_SECRET" );
						getURL += "&sign=" + sign;
						
						// planner options
						getURL += "&odpr="
							+ ViewStateHandler.lastState().plannerSpinner1;
						// Spinner index 0 means true for both the low-floor and bicycle flags;
						// every other index sends false.
						getURL += "&nizkopodlazne="
							+ (ViewStateHandler.lastState().plannerSpinner2 == 0 ? "true"
									: "false");
						getURL += "&bicykle="
							+ (ViewStateHandler.lastState().plannerSpinner3 == 0 ? "true"
									: "false");
						// The spinner index is translated through minuteValue instead of being
						// sent raw.
						getURL += "&mnp="
							+ PlannerTaskActivity.minuteValue(ViewStateHandler.lastState().plannerSpinner4);
						getURL += "&np="
							+ ViewStateHandler.lastState().plannerSpinner5;
						getURL += "&rch="
							+ ViewStateHandler.lastState().plannerSpinner6;
						getURL += "&ptyp="
							+ ViewStateHandler.lastState().plannerSpinner7;
						
						// For persisting the url
						ViewStateHandler.lastState().routeURL = Queries.modifyFavoriteRoutesURLForPersisting(c, getURL);

						executeGet(getURL);
					}
					
					
					
				} else {
					// RECEIVED THE URL ALREADY, JUST ADD CURRENTLOCATION AND CURRENTTIME PARTS
					location = Core.getGpsLocation(PlannerTaskActivity.this);
					
					String gps = "g" + location.getLatitude() + "," + location.getLongitude();
					url = url.replaceAll("CURRENTLOCATION", gps);
					
					// The same seconds value goes into both the URL and the signature, so the two
					// stay consistent.
					String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
					url = url.replaceAll("CURRENTTIME", currentTime);
					
					// str and dst are read back after substitution, so the signature covers the
					// real coordinates and not the placeholder text.
					Uri from = Uri.parse(url);
					String str = from.getQueryParameter("str"); 
					String dst = from.getQueryParameter("dst");
					String sign = Utils.sha1("YOUR_APP_KEY" + ":" + 
							str + ":" + 
							dst + ":" + 
							currentTime + ":" + 
							"YOUR_SIGN_SECRET" );
					url += "&sign=" + sign;
					
					executeGet(url);
				}
				
				// executeGet has already hidden the dialog; dismissing it here removes it for
				// good.
				PlannerTaskActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
					}
				});
				
			} catch (Exception e) {
				// Any failure in either branch, including network or parsing errors, is logged and
				// reported with a connection-error toast.
				Logger.d("IMHD", "Error in PlannerTask: " + e);

				PlannerTaskActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						Toast.makeText(c, R.string.connection_error, Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			// The result is always 0 and onPostExecute does nothing with it; all UI work happens
			// through runOnUiThread.
			return 0L;
		}
		
		/**
		 * The network call blocks, so this method must only run on the worker thread.
		 */
		private void executeGet(final String getURL) throws Exception {

			String response = "";
			HttpClient client = new DefaultHttpClient();
			
			HttpGet get = new HttpGet(getURL);
			HttpResponse responseGet = client.execute(get);
			HttpEntity resEntityGet = responseGet.getEntity();
			// A response without an entity leaves the string empty, and that empty string is
			// passed to the parser.
			if (resEntityGet != null) {
				response = EntityUtils.toString(resEntityGet);
			}
			// A new client is created for each request and its connections are shut down once the
			// body has been read.
			client.getConnectionManager().shutdown();
			
			Logger.d("IMHD", "Response: " + response);
			final PlannerResultData resultData = PlannerParser
				.getResultData(response);
			
			// Result 0 opens the found routes screen with the raw response. Result 1 shows wrong
			// input, result 2 shows the server's first error message, and any other value shows an
			// internal error.
			switch (resultData.result) {
			case 2:
				this.alertMessage = resultData.errors[0];
				break;
			case 0:
				ViewStateHandler.startFoundRoutes(PlannerTaskActivity.this, response);
				break;
			case 1:
				this.alertMessage = PlannerTaskActivity.this.getApplicationContext()
						.getResources().getString(R.string.wrong_input);
				break;
			default:
				this.alertMessage = PlannerTaskActivity.this.getApplicationContext()
						.getResources().getString(R.string.internal_error);
				break;
			}
			
			// The dialog is hidden in every case; the toast appears only when the result is not 0.
			PlannerTaskActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					dialog.hide();
					if (resultData.result != 0) {
						Toast.makeText(PlannerTaskActivity.this.getApplicationContext(),
								PlannerTask.this.alertMessage, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		
        @Override
        protected void onProgressUpdate(Integer... progress) {
        	super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Long result) {
        	super.onPostExecute(result);
        }
		
        /**
         * Method to check if the input is in valid time range and is valid location2location request 
         * @param fromLocation location parameter, a "z"-prefixed location id or "g"-prefixed GPS coordinates
         * @param toLocation 	location parameter, a "z"-prefixed location id or "g"-prefixed GPS coordinates
         * @param plannerTimestamp Epoch time in seconds
         * @return true if input is valid, false otherwise
         */
		private boolean validateInput(String fromLocation, String toLocation, long plannerTimestamp) {
			
			// Same to and from locations
			if (toLocation.equals(fromLocation)) {
            	// Reached only when the strings match exactly, e.g. both are "z123" or the
            	// coordinates are identical. An id and coordinates for the same place do not
            	// match.
            	PlannerTaskActivity.this.runOnUiThread(new Runnable() {
            		public void run() {
            			Toast.makeText(PlannerTaskActivity.this.getApplicationContext(), 
            					R.string.same_location, Toast.LENGTH_SHORT).show();
            			dialog.hide();
            		}
            	});
            	return false;
			}
			
			long currentTimestamp;
			
			// Is the selected time in future
            Date d = new Date();
            currentTimestamp = d.getTime() / 1000;
            // A time earlier than now in epoch seconds is rejected.
            if (currentTimestamp > plannerTimestamp) {
            	PlannerTaskActivity.this.runOnUiThread(new Runnable() {
            		public void run() {
            			Toast.makeText(PlannerTaskActivity.this.getApplicationContext(), 
            					R.string.time_past, Toast.LENGTH_SHORT).show();
            			dialog.hide();
            		}
            	});
            	return false;
            }
            
            // Is the selected time in bounds of one month?
            d.setMonth( d.getMonth() + 1 );
            currentTimestamp = d.getTime() / 1000;
            if (currentTimestamp < plannerTimestamp) {
            	PlannerTaskActivity.this.runOnUiThread(new Runnable() {
            		public void run() {
            			Toast.makeText(PlannerTaskActivity.this.getApplicationContext(), 
            					R.string.time_future, Toast.LENGTH_SHORT).show();
            			dialog.hide();
            		}
            	});
            	return false;
            }
            
            // Both the same-place check and the time-window check have passed.
            return true;
		}
	}

}
