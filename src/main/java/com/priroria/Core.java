package com.priroria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.priroria.db.RegionDatabaseAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Core
{
	public static final boolean LOG = true;
	public static final String DEFAULT_DB_PREF_KEY = "selectedDB";
	public final static String PREFS_NAME = "preferences";
	public final static int FADING_EDGE_LENGTH = 15;
	public static final int PADDING = 8;
	public static final float TEXT_STROKE_WIDTH = 2;
	public static final float IMG_STROKE_WIDTH = 3;
	public static final float LINK_NUMBER_SIZE = 20;
	public static final int STOPS_RANGE = 3000; //in meters
	/**
	 * Padding between link number in the list view and the screen borders (right/left)
	 */
	public static final int LINK_NUMBER_PADDING = 2;
	/**
	 * Padding between link number in the list view and the image border (right/left)
	 */
	public static final int LINK_NUMBER_IMAGE_PADDING = 4;
	private static final int LINK_ICON_DIP_SIZE = 26;
	
	public static double BA_LTD = 48.147327;
	public static double BA_LNG = 17.103964;
	public static double KE_LTD = 48.72132;
	public static double KE_LNG = 21.257687;
	
	public static boolean adEnabled = true;

	public static String regionCode = "";
	public static boolean firstRun = true;
	public static Location gpsLocation = null;

	/**
	 * Keeps gpsLocation at the newest fix; getGpsLocation registers this one listener each time.
	 */
	private static final LocationListener locationListener = new LocationListener()
	{
		public void onStatusChanged(String provider, int status, android.os.Bundle extras) {}
		public void onProviderEnabled(String provider) {}
		public void onProviderDisabled(String provider) {}
		public void onLocationChanged(Location location){
			gpsLocation = location;
		}
	};
	
	private static boolean telephonyChecked = false;
	private static boolean telephonyEnabled = false;
	
	/**
	 * 0 means today, and negative values shift into the past.
	 */
	public static int dateShift = 0; //days to shift
	public static int MAX_WALK_DISTANCE = 999999;

	public enum CityState
	{
		UP_TO_DATE,
		UPDATE,
		DOWNLOAD;
	}

	public static class Colors
	{
		/**
		 * Not final so setColorsForRegion can replace them. These initial values are also the
		 * fallbacks used there.
		 */
		public static int base_top = Color.parseColor("#004ba6");
		public static int base_bottom = Color.parseColor("#01386c");
		public static int selected = Color.parseColor("#81b3d9");
	}
	
	private static AlertDialog dialog;
	
	public static final String apiPrivateKey = "YOUR_API_PRIVATE_KEY";
	public static final String apiRequestKey = "YOUR_API_REQUEST_KEY";
	
	public static void changeRegion(Context c, String regionCode) 
	{
		Core.regionCode = regionCode;
		// Cleared so getGpsLocation does not return a location cached for the previous region,
		// such as that region's default point.
		Core.gpsLocation = null;
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor prefEditor = settings.edit();
		prefEditor.putString(Core.DEFAULT_DB_PREF_KEY, Core.regionCode);
		// commit writes synchronously, so the new region is stored before
		// ViewStateHandler.reinitialize runs.
		prefEditor.commit();
		ViewStateHandler.reinitialize();
	}

	public static TabButton createMainMenuButton(Context context, int drawableId)
	{
		TabButton b = new TabButton(context, null);
		b.setBorderWidth(1);
		// Colors are read when the button is built, so setColorsForRegion must run first for
		// region colors to show.
		b.setNormalState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[]{Colors.base_top, Colors.base_bottom}));
		b.setSelectedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[]{Colors.selected, Colors.selected}));
		b.setFocusedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[]{Colors.selected, Colors.selected}));
		b.setPressedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[]{Colors.selected, Colors.selected}));
		b.setDisabledState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[]{Colors.selected, Colors.selected}));
		Drawable dr = context.getResources().getDrawable(drawableId);
		b.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
		return b;
	}
	
	public static TabButton createTitleButton(Context context, int drawableId)
	{
		TabButton b = new TabButton(context, null);
		Drawable dr = context.getResources().getDrawable(drawableId);
		b.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
		return b;
	}

	/**
	 * Creates default submenu button
	 * @param context Context Android des context.
	 * @param drawableId int Id of resource in R, which is used as image on left side of button
	 * @param text int Id of string text on button
	 * @return TabButton
	 */
	public static Button createSubMenuButton(Context context, int drawableId, int text)
	{
		TabButton b = prepareButton(context, R.layout.button_menu_sub);
		b.setBorderWidth(1);
		b.setNormalState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[]{Colors.base_top, Colors.base_bottom}));
		b.setSelectedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[]{Colors.selected, Colors.selected}));
		b.setFocusedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[]{Colors.selected, Colors.selected}));
		b.setPressedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[]{Colors.selected, Colors.selected}));
		b.setDisabledState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[]{Colors.selected, Colors.selected}));
		b.setTypeface(null, Typeface.NORMAL);
		b.setShadowLayer(1, 0, -1, 0xff000000);
		b.setPadding(12, 8, 15, 8);
		// PADDING is converted from dip here, while setPadding above takes raw pixels.
		b.setCompoundDrawablePadding(Math.round(Core.getDipValue(context, Core.PADDING)));
		Drawable dr = context.getResources().getDrawable(drawableId);
		b.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
		b.setText(text);
		return b;
	}
	/**
	 * Represents default largest button for main menu item
	 * @param context Context Android des context.
	 * @param text int Id of string text on button
	 * @return TabButton
	 */
	public static TabButton createLargeButton(Context context, int text)
	{
		TabButton b = prepareButton(context, R.layout.button_large);
		b.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		));
		b.setText(text);
		return b;
	}
	/**
	 * Represents default largest button for main menu item
	 * @param context Context Android des context.
	 * @param text String text on button
	 * @return TabButton
	 */
	public static TabButton createLargeButton(Context context, String text)
	{
		TabButton b = prepareButton(context, R.layout.button_large);
		b.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		));
		b.setText(text);
		return b;
	}

	/**
	 * Represents default city selection button
	 * @param context Context java des context.
	 * @param text String on button
	 * @param colorTop int color
	 * @param colorBottom int Color
	 * @param colorSelected int Color
	 * @return TabButton
	 */
	public static TabButton createCityButton(Context context, String text, int colorTop, int colorBottom, int colorSelected)
	{
		TabButton b = new TabButton(context, null);
		b.setNormalState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[]{colorTop, colorBottom}));
		b.setSelectedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[]{colorSelected, colorSelected}));
		b.setFocusedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[]{colorSelected, colorSelected}));
		b.setPressedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[]{colorSelected, colorSelected}));
		b.setDisabledState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[]{colorSelected, colorSelected}));
		b.setTextColor(Color.WHITE);
		b.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium);
		b.setGravity(Gravity.CENTER_HORIZONTAL);
		return b;
	}

	private static TabButton prepareButton(Context context, int resource)
	{
		TabButton b = new TabButton(context, null);
		b.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		b.setTypeface(null, Typeface.BOLD);
		b.setTextColor(Color.WHITE);
		return b;
	}
	
	public static GradientDrawable getGradientDrawable(Context c)
	{
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] {Colors.base_top, Colors.base_bottom});
		gd.setStroke(1, Colors.base_bottom);
		return gd;
	}

	/**
	 * Represents default Drawable for list item (when selector is needed)
	 * @return GradientDrawable
	 */
	public static GradientDrawable getListItemDrawable()
	{
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] {Color.WHITE, Color.WHITE});
		gd.setStroke(1, Color.LTGRAY);
		return gd;
	}
	
	public static void startActivity(Context context, Class<?> activityClass)
	{
		Logger.d("IMHD", "starting activity: context=" + context + "; activity class=" + activityClass);
		Intent intent = new Intent(context, activityClass);
		context.startActivity(intent);
	}
	
	public static void showLoadingDialog(Context context)
	{
		// Only the most recently created dialog is held in dialog, and dismissLoadingDialog closes
		// that one.
		dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(R.string.loading_wait);
		dialog.show();
	}
	
	public static void dismissLoadingDialog()
	{
		// Does nothing if showLoadingDialog was never called.
		if(dialog != null)
		{
			dialog.dismiss();
		}
	}
	
	public static CharSequence getStyledText(String text)
	{
		return Html.fromHtml(text);
	}
	
	public static CharSequence getBoldText(String text)
	{
		// text is parsed as HTML, so callers must escape "<" and "&" if they mean them literally.
		return getStyledText("<b>" + text + "</b>");
	}
	
	public static TextView createTextView(Context c, String text, int color, int style)
	{
		TextView tw = new TextView(c);
		tw.setText(text);
		tw.setTextAppearance(c, style);
		tw.setTextColor(color);
		tw.setEllipsize(TextUtils.TruncateAt.END);
		tw.setSingleLine();
		return tw;
	}
	
	public static TextView getListHeader(Context c, String text, int color, int style)
	{
		TextView tw = Core.createTextView(c, text, color, style);
		tw.setTypeface(null, Typeface.BOLD);
		int marginTopBottom = Math.round(getDipValue(c, 4));
		tw.setPadding(marginTopBottom, 0, marginTopBottom, 0);
		return tw;
	}

	public static int getSizeOfLinkNumber(Context context)
	{
		// At density 2.0, 26 dip gives 52 pixels.
		return Math.round(getDipValue(context, LINK_ICON_DIP_SIZE));	
	}

	public static ScrollView createScrollView(Context context)
	{
		ScrollView sw = new ScrollView(context);
		// The fade length is in raw pixels, not dip.
		sw.setFadingEdgeLength(Core.FADING_EDGE_LENGTH );
		sw.setHorizontalFadingEdgeEnabled(true);
		sw.setSmoothScrollingEnabled(true);
		// The layout weight lets the scroll view take leftover height in a vertical LinearLayout
		// parent.
		sw.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, 0.9975f
		));
		return sw;
	}
	
	public static EditText createEditText(Context c, TextWatcher tw)
	{
		EditText filterText = new EditText(c);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		int marginTop = Math.round(getDipValue(c, 4));
		int marginLeftRight = Math.round(getDipValue(c, 3));
		int marginBottom = Math.round(getDipValue(c, 2));
		lp3.setMargins(marginLeftRight, marginTop, marginLeftRight, marginBottom);
		filterText.setLayoutParams(lp3);
		filterText.addTextChangedListener(tw);
		filterText.setSingleLine();
		return filterText;
	}

	/**
	 * Apply large appearance style for provided TextView
	 * @param tw TextView To apply style on
	 * @param activity Context
	 * @param bold True if text should use bold typeface
	 * @param color Color of text
	 */
	public static void formatLargeText(TextView tw, Context activity, boolean bold, int color)
	{
		tw.setTextAppearance(activity, android.R.style.TextAppearance_Large);
		tw.setTextColor(color);
		if(bold)
		{
			tw.setTypeface(null, Typeface.BOLD);
		}
	}

	/**
	 * Apply medium appearance style for provided TextView
	 * @param tw TextView To apply style on
	 * @param context Android's context
	 * @param bold True if text should use bold typeface
	 * @param color Color of text
	 */
	public static void formatMediumText(TextView tw, Context context, boolean bold, int color)
	{
		tw.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		tw.setTextColor(color);
		if(bold)
		{
			tw.setTypeface(null, Typeface.BOLD);
		}
	}
	
	public static float getDipValue(Context context, int dipValue)
	{
		// Converts dip to pixels. At density 1.5, 26 dip gives 39.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
	}

	/**
	 * Returns distance between current location and given Latitude and Longitude values.
	 * If the current location is unknown, MAX_WALK_DISTANCE is returned to make it too far
	 * @param ltd double Latitude
	 * @param lng double Longitude
	 * @return int in meters
	 */
	public static int getDistance(double ltd, double lng)
	{
		// unknown current location counts as too far
		int distance = gpsLocation != null ? getDistance(ltd, lng, gpsLocation.getLatitude(), gpsLocation.getLongitude()) : Core.MAX_WALK_DISTANCE;
		return distance;
	}
	/**
	 * Returns distance between two set of coordinates fetched from GPS.
	 * Value is in meters.
	 * @param ltd1 double
	 * @param lng1 double
	 * @param ltd2 double
	 * @param lng2 double
	 * @return int in meters representing distance between provided coords
	 */
	public static int getDistance(double ltd1, double lng1, double ltd2, double lng2)
	{
		float[] results = new float[1];
		Location.distanceBetween(ltd1, lng1, ltd2, lng2, results);
		// distanceBetween writes meters into results[0]. Rounding gives whole meters, so 1234.6
		// becomes 1235.
		return Math.round(results[0]);
	}

	public static String shiftedDateAsString()
	{
		// Eight digits, year then month then day, for the day shifted by dateShift in the default
		// time zone.
		return new SimpleDateFormat("yyyyMMdd").format(Core.getShiftedCalendar().getTime());
	}
	
	/**
	 * Returns true if Android reports that the data connection is available
	 * from ContextWrapper object
	 * @param activity Activity ContextWrapper instance for retrieving system services
	 * @return true if the data connection is available, false otherwise
	 */
	public static boolean isOnline(Activity activity)
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A connection that is still being set up also counts as online.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Returns true if Android reports that the data connection is available
	 * @param activity Context instance for retrieving system services
	 * @return true if the data connection is available, false otherwise
	 */
	public static boolean isOnline(Context activity)
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Returns true if Android reports that the telephony system is available. Be aware of
	 * this method call will not have effect, if you did not call
	 * {@linkplain #checkTelephonyEnabled(Context)} before.
	 * @return true if the telephony system is available, false otherwise
	 */
	public static boolean isTelephonyEnabled()
	{
		// Stays false until checkTelephonyEnabled has run at least once.
		return telephonyEnabled;
	}

	/**
	 * Returns true if Android reports that the telephony system is available.
	 * @return true if the telephony system is available, false otherwise
	 */
	public static boolean checkTelephonyEnabled(Context activity)
	{
		// detect telephony only once
		if(!telephonyChecked)
		{
			// The result is cached for the life of the process. Later calls, even with another
			// context, return the first answer.
			telephonyChecked = true;
			// The cast requires a ContextWrapper such as an Activity. Any other Context type
			// throws ClassCastException.
			telephonyEnabled
				= ((ContextWrapper)activity).getBaseContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
			;
		}
		return telephonyEnabled;
	}
	
	public static int getMinuteOfDay()
	{
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// Minutes since midnight in the device's time zone, so 14:30 gives 870.
		return (c.get(Calendar.HOUR_OF_DAY) * 60) + c.get(Calendar.MINUTE);
	}
	
	/**
	 * Creates default spinner from provided string array 
	 * @param c Context of current activity
	 * @param arrayId Id of string array. @see R.array
	 * @param promptId Id of string, which is used in prompt of Spinner
	 * @return Spinner with items from array
	 */
	public static Spinner createSimpleSpinner(Context c, int arrayId, int promptId)
	{
		Spinner spinner = new Spinner(c);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(c, arrayId, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setPromptId(promptId);
		return spinner;
	}
	
	/**
	 * Returns language, that we want to use. When the device language
	 * is not "en", returns "sk", which is used as default
	 * language in our application
	 * @return String
	 */
	public static String getAvailableLocale()
	{
		String deviceLocale = Locale.getDefault().getLanguage().toLowerCase();
		// Every language other than English maps to "sk", so "de" returns "sk".
		if(!"en".equals(deviceLocale))
		{
			deviceLocale = "sk";
		}
		return deviceLocale;
	}
	
	public static String stripAccents(String s)
	{
		// NFD splits an accented letter into a base letter plus combining marks, and the regex
		// drops every non-ASCII character. So "čaj" becomes "caj", and a character with no ASCII
		// base, such as "ß", is removed entirely.
		return Normalizer.normalize(s, Normalizer.Form.NFD)
			.replaceAll("[^\\p{ASCII}]", "")
		;
	}
	
	/**
	 * Returns the last known GPS location, or the default location of the
	 * current region if none is known.
	 * @param context Context for retrieving the location service
	 * @return Location
	 */
	public static Location getGpsLocation(Context context)
	{
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		if(locationManager == null)
		{
			Logger.d("IMHD", "Could not get location manager");
			// Without a location manager, an already known location is kept. The region default is
			// used only when none exists.
			if(gpsLocation == null)
			{
				gpsLocation = getDefaultRegionLocation();
			}
			return gpsLocation;
		}
		else
		{
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				try
				{
					// If this throws, for example because of a missing location permission or no
					// Looper on the calling thread, the error is logged and the default below is
					// used.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
					// getLastKnownLocation can return null, and it overwrites any earlier fix. The
					// listener registered above then replaces gpsLocation with each new fix. With
					// 0 ms and 0 m, every update is delivered. The listener is always the same one,
					// so a later call renews its request instead of adding another listener.
					gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					Logger.d("IMHD", "Last known location = " + gpsLocation);
				}
				catch(Exception e)
				{
					Logger.e("IMHD", "Exception in GPS: ", e);
				}
			}
			else
			{
				Logger.d("IMHD", "GPS provider disabled");
			}
	
			// The fallback is stored in gpsLocation. After that, getDistance(double, double)
			// measures from the region's default point instead of returning MAX_WALK_DISTANCE.
			if(gpsLocation == null)
			{
				gpsLocation = getDefaultRegionLocation();
			}
			return gpsLocation;
		}
	}
	
	public static Location getDefaultRegionLocation()
	{
		// For region codes other than BA and KE, the coordinates stay at Location's defaults of 0,
		// 0.
		Location l = new Location("");
		if("BA".equals(regionCode))
		{
			l.setLatitude(BA_LTD);
			l.setLongitude(BA_LNG);
		}
		else if("KE".equals(regionCode))
		{
			l.setLatitude(KE_LTD);
			l.setLongitude(KE_LNG);
		}
		return l;
	}

	/**
	 * Returns Calendar instance with day shifted by dateShift days
	 * @return Calendar
	 */
	public static Calendar getShiftedCalendar()
	{
		Calendar c = Calendar.getInstance();
		// dateShift counts days and each day adds 86400000 ms, so dateShift = 1 gives the same
		// time of day tomorrow and -1 the same time yesterday.
		c.setTime(new Date(new Date().getTime() + Core.dateShift * 86400000L)); // changed according to dateShift (ms)
		return c;
	}
	
	public static double distance(Location location1, Location location2)
	{
		return location1.distanceTo(location2);
	}
	
	public static long getAvailableSpaceInMB()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
	    // The cast to long comes before the multiplication so large volumes do not overflow int.
	    // For example, 262144 blocks of 4096 bytes is 1073741824 bytes, or 1024 MB. Partial
	    // megabytes are truncated.
	    return (long) stat.getAvailableBlocks()* stat.getBlockSize() / 1048576;
	}
	
	public static class Time
	{
		/**
		 * If it's night, between 23:15 and 04:00
		 * @param cal Calendar with the time to check
		 * @return true/false
		 */
		public static boolean isNightMode(Calendar cal)
		{
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
	
			// True from 23:15 to 23:59, for every minute of hours 0 to 3, and at exactly 04:00.
			// For example 23:14 and 04:01 give false, while 23:15 and 04:00 give true.
			return (hour != 23 || minute >= 15)
				&& (hour != 4 || minute <= 0)
				&& (hour >= 23 || hour <= 4)
			;
		}
	}
	
	/**
	 * Replaces the shared Colors used by every later button and drawable. Views already built keep
	 * the colors they were created with.
	 */
	public static void setColorsForRegion(String regionCode, Context c)
	{
		RegionDatabaseAdapter db = new RegionDatabaseAdapter(c);
		try
		{
			// The stored value gets a "#" prefix, so it must be hex digits such as "01386c".
			// Anything parseColor rejects falls back to the built-in default. Each of the three
			// colors falls back on its own.
			Core.Colors.base_bottom = Color.parseColor("#" + db.getColor("darkcolor", regionCode));
		}
		catch(IllegalArgumentException e)
		{
			Core.Colors.base_bottom = Color.parseColor("#01386c");
		}
		try
		{
			Core.Colors.base_top = Color.parseColor("#" + db.getColor("frontcolor", regionCode));
		}
		catch(IllegalArgumentException e)
		{
			Core.Colors.base_top = Color.parseColor("#004ba6");
		}
		try
		{
			Core.Colors.selected  =  Color.parseColor("#" +db.getColor("backcolor", regionCode));
		}
		catch(IllegalArgumentException e)
		{
			Core.Colors.selected  =  Color.parseColor("#81b3d9");
		}
		db.close();
	}

	public static View getBottomBorder(Context context, int color) 
	{
		View bottomBorder = new View(context);
		bottomBorder.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			1)
		);
		bottomBorder.setBackgroundColor(color);
		LinearLayout l = new LinearLayout(context);
		// The 1-pixel child sits inside a 1-pixel container filled with base_bottom. Both heights
		// are raw pixels, not dip.
		l.setBackgroundColor(Core.Colors.base_bottom);
		l.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			1)
		);
		l.addView(bottomBorder);
		return l;
	}

	public static String downloadData(String uri) 
	{
		InputStream is = null;
		String response = "";
		BufferedReader dis;
		try
		{
			URL u = new URL(uri);
			is = u.openStream();    

			// The server's text is UTF-8, so accented letters come through whole.
			dis = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			String ln;
			while ((ln = dis.readLine()) != null)
			{
				response += ln;              
			}
		}
		catch (MalformedURLException mue)
		{
			Logger.e("IMHD", "MalformedURLException in downloading regions: ", mue);
		} 
		catch (IOException ioe)
		{
			Logger.e("IMHD", "IOException in downloading regions: ", ioe);
		} 
		catch (Exception e)
		{
			Logger.e("IMHD", "Exception in downloading regions: ", e);
		}
		finally
		{
			try 
			{
				// is stays null when the URL could not be opened. The empty catch covers that case
				// as well as a failed close.
				is.close();
			}
			catch (Exception e) 
			{
			}
		}

		// readLine strips line terminators, so lines are joined with no separator. On any failure
		// the method returns what was read so far, which may be an empty string.
		if ("".equals(response))
		{
			Logger.d("IMHD", "JSON region response is empty");
		}
		return response;
	}
}
