/*
 * Draws map markers from a list of overlay items and turns taps into popup bubbles on the MapView.
 * addOverlay appends to mapOverlays and calls populate, which reads the list back through size and
 * createItem. Outside the planner's choose-stop mode, tapping a redirect item shows a bubble with
 * its title, line numbers and a disclosure icon. In that mode, onTouchEvent instead starts
 * GetStreetTask, which reverse-geocodes the touched point and shows its address in a bubble;
 * clicking that bubble hands the address and the nearby stops to the planner. All bubbles carry
 * the view tag "bubble", so older ones are cleared before each new one, and lastCenter carries the
 * map center between touch events and the task.
 */
package com.priroria.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.ViewStateHandler;
import com.priroria.components.LinkNumber;
import com.priroria.db.Queries;
import com.priroria.db.results.LineDirectionResult;
import com.priroria.db.results.StopResult;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ImhdItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	/**
	 * Backing store for the overlay; an item's position here is the index ItemizedOverlay passes
	 * to createItem and onTap, and onTap casts every entry to ImhdOverlayItem.
	 */
	private ArrayList<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();

	private Context context;
	private MapView mapView;
	private MapActivity parentActivity;
	/**
	 * Map center recorded on the last move or up event, or where the last address bubble was
	 * placed; it is null until the first such event, which lets the first tap through to the
	 * address lookup.
	 */
	private GeoPoint lastCenter = null;

	/**
	 * boundCenterBottom sets the marker's bounds so its bottom center sits on the item's point.
	 * With this constructor alone, context, mapView and parentActivity stay null.
	 */
	public ImhdItemizedOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}

	public ImhdItemizedOverlay(Drawable defaultMarker, Context context,
			MapView mapView, MapActivity activity) {
		this(defaultMarker);
		this.context = context;
		this.mapView = mapView;
		this.parentActivity = activity;
	}

	/**
	 * Called by populate for each index from 0 to size() - 1.
	 */
	@Override
	protected OverlayItem createItem(int i) {
		return mapOverlays.get(i);
	}

	@Override
	public int size() {
		return mapOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		// Returns true only when a bubble is shown, so taps on non-redirect items, or any tap in
		// choose-stop mode, fall through to the map.
		boolean ret = false;
		final ImhdOverlayItem item = (ImhdOverlayItem) mapOverlays.get(index);
		if (item.isRedirect()
				&& !ViewStateHandler.lastState().chooseStopForPlannerRequested) {
			View bubble = getBubble(item);
			// Tapping the bubble itself removes it from the map.
			bubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mapView.removeView(v);
				}
			});

			// Earlier bubbles are cleared first so only this one remains.
			removeOldBubbles();
			mapView.addView(bubble);
			// Pans the map so the tapped item ends up centered.
			mapView.getController().animateTo(
					new GeoPoint(item.getPoint().getLatitudeE6(), item
							.getPoint().getLongitudeE6()));

			ret = true;
		}
		return ret;
	}

	/**
	 * populate must run after each change so ItemizedOverlay rereads size and createItem; without
	 * it the new item is neither drawn nor tappable.
	 */
	public void addOverlay(OverlayItem overlay) {
		mapOverlays.add(overlay);
		this.populate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		// Only acts in the planner's choose-stop mode and when Core.isOnline(context) holds; the
		// method always returns false, so the MapView still pans and zooms.
		if (Core.isOnline(context)
				&& ViewStateHandler.lastState().chooseStopForPlannerRequested) {
			if (e.getAction() == MotionEvent.ACTION_MOVE) {
				lastCenter = mapView.getMapCenter();
			}
			if (e.getAction() == MotionEvent.ACTION_UP) {
				// only a tap without panning the map looks up the address
				if (lastCenter == null
						|| (mapView.getMapCenter().getLatitudeE6() == lastCenter
								.getLatitudeE6() && mapView.getMapCenter()
								.getLongitudeE6() == lastCenter.getLongitudeE6()))
					new GetStreetTask().execute(e);
				// Stored after each up event so the next gesture is compared with where this one
				// left the map.
				lastCenter = mapView.getMapCenter();
			}
		}
		return false;
	}

	private void removeOldBubbles() {
		// findViewWithTag returns one match at a time, so the loop repeats until no view tagged
		// "bubble" remains; this removes both stop bubbles and address bubbles.
		while (mapView.findViewWithTag("bubble") != null) {
			mapView.removeView(mapView.findViewWithTag("bubble"));
		}
	}

	/**
	 * Inflates the popup for a stop item and anchors it to the item's point.
	 */
	private View getBubble(final ImhdOverlayItem item) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View ret = inflater.inflate(R.layout.baloon_popup, null);
		ret.setTag("bubble");
		// BOTTOM_CENTER with a y offset of -15 places the popup's bottom edge 15 pixels above the
		// point, over the marker.
		MapView.LayoutParams mapParams = new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, new GeoPoint(item
						.getPoint().getLatitudeE6(), item.getPoint()
						.getLongitudeE6()), 0, -15,
				MapView.LayoutParams.BOTTOM_CENTER);

		((TextView) ret.findViewById(R.id.balloon_item_title)).setText(item
				.getTitle());

		// When the shared state's ttStopName is empty, the tapped stop's id is written into the
		// shared stopId as a side effect of building the bubble.
		if ("".equals(ViewStateHandler.lastState().ttStopName)) {
			ViewStateHandler.lastState().stopId = item.getPickupPointId();
		}

		// Lines come from Queries.getLines(context); the done list keeps one LinkNumber per
		// distinct code, so two results sharing a code show a single number.
		List<LineDirectionResult> stops = Queries.getLines(context);
		LinearLayout linksList = (LinearLayout) ret
				.findViewById(R.id.balloon_links_list);
		List<String> done = new ArrayList<String>();
		for (LineDirectionResult line : stops) {
			if (!done.contains(line.code)) {
				LinkNumber number = new LinkNumber(context, line);
				number.setPadding(0, 0, 0, 0);
				linksList.addView(number);
				done.add(line.code);
			}

		}

		ImageView disclosure = (ImageView) ret.findViewById(R.id.balloon_disclosure);
		// The disclosure icon opens the links view for this stop's pickup point id.
		disclosure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewStateHandler.startLinks(context, item.getPickupPointId());
			}
		});

		ret.setLayoutParams(mapParams);

		return ret;
	}

	/**
	 * Reverse-geocodes a touched point and shows its address as a clickable bubble; the loading
	 * dialog is shown at the start of doInBackground and dismissed in onPostExecute.
	 */
	private class GetStreetTask extends AsyncTask<MotionEvent, Integer, String> {

		@Override
		protected String doInBackground(MotionEvent... e) {
			parentActivity.runOnUiThread(new Runnable() {
				public void run() {
					Core.showLoadingDialog(parentActivity);
				}
			});
			// Converts the touch's pixel position to a map point using the current projection.
			final GeoPoint p = mapView.getProjection().fromPixels(
					(int) e[0].getX(), (int) e[0].getY());
			String pickedPoint = "";

			Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
			try {
				// E6 values are divided by 1E6 to get degrees, e.g. 48148246 becomes 48.148246;
				// only one result is requested.
				List<Address> addresses = geoCoder.getFromLocation(
						p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6, 1);
				if (addresses.size() > 0) {
					pickedPoint += addresses.get(0).getAddressLine(0) + "\n";
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			final MapView.LayoutParams mapParams = new MapView.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, new GeoPoint(p.getLatitudeE6(), p
							.getLongitudeE6()), 0, 0,
					MapView.LayoutParams.CENTER);

			TextView tv = new TextView(context);
			tv.setTypeface(null, Typeface.BOLD);
			tv.setText(pickedPoint);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(2, 3, 7, 3);
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
			// The text view keeps the trailing newline added above; only _address, used by the
			// click handler, has it removed, e.g. "A\n" becomes "A".
			if (pickedPoint.length() > 0) {
				pickedPoint = pickedPoint.substring(0, pickedPoint.length() - 1);
			}
			final String _address = pickedPoint;

			final LinearLayout l = new LinearLayout(context);

			ImageView icon = new ImageView(context);
			icon.setBackgroundResource(R.drawable.tick);
			icon.setPadding(3, 0, 3, 0);

			l.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A plannerClickedItem of 1 fills the destination name; any other value fills
					// the origin.
					if (ViewStateHandler.lastState().plannerClickedItem == 1)
						ViewStateHandler.lastState().plannerToLocationName = _address;
					else
						ViewStateHandler.lastState().plannerFromLocationName = _address;
					parentActivity.finish();

					final Location currentLocation = new Location("location");
					currentLocation.setLongitude((double) p.getLongitudeE6() / 1E6);
					currentLocation.setLatitude((double) p.getLatitudeE6() / 1E6);
					List<StopResult> stops = Queries.getStopsForMap(context,
							currentLocation);

					// Sorts stops by distance to the picked point, nearest first; signum turns the
					// difference into -1, 0 or 1, so a gap such as 0.5 is not truncated to 0 by
					// the int cast.
					Collections.sort(stops, new Comparator<StopResult>() {
						@Override
						public int compare(StopResult lhs, StopResult rhs) {
							Location l1 = new Location("location");
							l1.setLongitude(lhs.longitude);
							l1.setLatitude(lhs.latitude);
							Location l2 = new Location("location");
							l2.setLongitude(rhs.longitude);
							l2.setLatitude(rhs.latitude);
							double delta = Math.abs(Core.distance(
									currentLocation, l1))
									- Math.abs(Core.distance(currentLocation,
											l2));
							return (int) Math.signum(delta);
						}
					});

					// "id-distance" pairs of up to four nearest stops, comma separated
					String stopIds = null;
					// With no stops, stopIds stays null and is passed that way to startPlanner.
					if (stops.size() >= 1) {
						// Takes at most four, e.g. seven stops give four entries and two stops
						// give two.
						int maxNearStops = (stops.size() >= 4) ? 4 : stops.size();
						stopIds = "";
						for (int i = 0; i < maxNearStops; i++) {
							StopResult stop = stops.get(i);
							Location location = new Location("location");
							location.setLongitude(stop.longitude);
							location.setLatitude(stop.latitude);

							// Each entry is stopId-distance, with the distance from Core.distance
							// times 0.7 and truncated, e.g. 100 gives 70; the trailing comma is
							// cut after the loop, giving e.g. "5-70,9-140".
							stopIds += stops.get(i).stopId
									+ "-"
									+ ((int)(Math.abs(Core.distance(currentLocation, location)) * 0.7))
									+ ",";
						}
						stopIds = stopIds.substring(0, stopIds.length() - 1);
					}

					ViewStateHandler.startPlanner(context,
							stopIds,
							_address, false);
				}
			});

			View delimiter = new View(context);
			delimiter.setBackgroundColor(Color.WHITE);
			delimiter.setLayoutParams(new LinearLayout.LayoutParams(
					1, ViewGroup.LayoutParams.FILL_PARENT));
			delimiter.setPadding(0, 0, 10, 0);

			l.setGravity(Gravity.CENTER_VERTICAL);
			l.setPadding(3, 3, 3, 3);
			l.setOrientation(LinearLayout.HORIZONTAL);
			l.addView(tv);
			l.addView(delimiter);
			l.addView(icon);
			l.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.marker_background));
			l.setTag("bubble");

			// View changes run on the UI thread: old bubbles are removed, the address bubble is
			// added at the point, and lastCenter is set to p so the next touch compares against
			// the new center.
			parentActivity.runOnUiThread(new Runnable() {
				public void run() {
					removeOldBubbles();
					mapView.addView(l, mapParams);
					mapView.getController().animateTo(p);
					lastCenter = p;
				}
			});
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Closes the loading dialog opened at the start of doInBackground.
			parentActivity.runOnUiThread(new Runnable() {
				public void run() {
					Core.dismissLoadingDialog();
				}
			});
		}
	}

}
