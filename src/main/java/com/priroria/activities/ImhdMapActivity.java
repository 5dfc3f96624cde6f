/*
 * Shows a Google map in one of two modes chosen by the last ViewStateHandler state: a stored stop
 * position gives a single stop marker, otherwise the GPS position, or the city center, is marked
 * together with stops from Queries.getStopsForMap. When the state asks for a planner location, a
 * search box starts a background SearchClicked geocoding task on each text change. Its results
 * become views on the map whose tick stores the address as the planner's origin or destination,
 * picks the nearest stop and starts the planner.
 */
package com.priroria.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.ViewStateHandler;
import com.priroria.db.Queries;
import com.priroria.db.results.StopResult;
import com.priroria.maps.ImhdItemizedOverlay;
import com.priroria.maps.ImhdOverlayItem;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Activity that produces map results, performs default location retrieving etc.
 */
public class ImhdMapActivity extends MapActivity  {

    /**
     * Zoom level when the map opens; each search result later sets the zoom to 15.
     */
    private static final int INITIAL_ZOOM = 17;
    
    MapView mapView;
    MapController mapController;
    AutoCompleteTextView search;
    ArrayAdapter<String> adapter;
    /**
     * Position marked as the user's own; it is set only on the path with no stored stop.
     */
    GeoPoint actualPosition = null;
    ProgressDialog dialog;
    
    /**
     * Holds the latest geocoder results, shown on the map; replaced on the UI thread by the newest
     * search.
     */
    List<Address> addresses = new ArrayList<Address>();

    /**
     * The newest search; a new one cancels it, so that its results are never shown.
     */
    SearchClicked searchTask;
    
    /**
     * GeoPoint takes integer microdegrees, so degrees are multiplied by one million and truncated:
     * 48.1486 becomes 48148600.
     */
    private static final int CONV_LOC_TO_GP = 1000000;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initMap, which looks up mapview, zoomcontrols and
        // map_search in it.
        setContentView(R.layout.map);
        initMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initMap() {
        // Fills mapView and mapController, which every step below uses.
        initGuiComponents();

        List<Overlay> mapOverlays = mapView.getOverlays();
        // Default marker for the overlay's items; the own-position item below replaces it with its
        // own.
        Drawable drawable = this.getResources().getDrawable(R.drawable.map_stop);
        ImhdItemizedOverlay itemizedOverlay = new ImhdItemizedOverlay(drawable, this, mapView, this);
        
        List<StopResult> stops = null;
        
        // A stored latitude of exactly 0 means no stop position is kept, so the map centers on the
        // device position instead.
        if (ViewStateHandler.lastState().latitude == 0.0f)
        {
            Location gpsLoc = Core.getGpsLocation(this);
            // Without a GPS fix a toast says so and the region's default location is moved to the
            // city center, whose list holds longitude at index 0 and latitude at index 1.
            if (gpsLoc == null) {
                Toast.makeText(getApplicationContext(), R.string.no_gps, Toast.LENGTH_SHORT).show();
                gpsLoc = Core.getDefaultRegionLocation();
                gpsLoc.setLatitude(Queries.getCityCenter(getApplicationContext()).get(1));
                gpsLoc.setLongitude(Queries.getCityCenter(getApplicationContext()).get(0));
            }
            // A position still at 0,0 is replaced by the city center and stops are looked up
            // around it; any other position calls getStopsForMap with null.
            if (gpsLoc.getLatitude() ==0 && gpsLoc.getLongitude() == 0 ) {
                gpsLoc.setLatitude(Queries.getCityCenter(getApplicationContext()).get(1));
                gpsLoc.setLongitude(Queries.getCityCenter(getApplicationContext()).get(0));
                stops = Queries.getStopsForMap(getApplicationContext(), gpsLoc);
            } else {
                stops = Queries.getStopsForMap(getApplicationContext(), null);
            }

            actualPosition = new GeoPoint( (int) (gpsLoc.getLatitude() * CONV_LOC_TO_GP),  (int) (gpsLoc.getLongitude() * CONV_LOC_TO_GP));
            
            // Put actual location to show in the center
            ImhdOverlayItem overlayitem = new ImhdOverlayItem(actualPosition, getResources().getString(R.string.actual_position), getResources().getString(R.string.go_message));
            Drawable dr = this.getResources().getDrawable(R.drawable.map_point);
            // A marker needs bounds before it can be drawn; here they are its natural size.
            dr.setBounds(0, 0, dr.getIntrinsicWidth(),  dr.getIntrinsicHeight());
            overlayitem.setMarker(dr);
            itemizedOverlay.addOverlay(overlayitem);
            
            // If there are other nearby stops add them as well
            for (int i = 0; i < stops.size(); i++) {
                StopResult item = stops.get(i);
      
                // A stop with either coordinate at 0 gets no marker, but it stays in the list.
                if (item.latitude == 0 || item.longitude == 0) continue;  // if there are no stop coordinates, skip to next
                
                GeoPoint gp = new GeoPoint((int) (item.latitude * CONV_LOC_TO_GP),  (int) (item.longitude * CONV_LOC_TO_GP));
                ImhdOverlayItem stopOverlay = new ImhdOverlayItem(gp, item.name, getResources().getString(R.string.go_message), item.stopId);
                itemizedOverlay.addOverlay(stopOverlay);
            }
            // The overlay joins the map only once every item is in it.
            mapOverlays.add(itemizedOverlay);
            mapController.animateTo(actualPosition);
        } else {
            // Rebuilds the stop kept in the view state, with its name and id, as the only marker
            // and centers the map on it.
            GeoPoint ttGp = new GeoPoint((int) (ViewStateHandler.lastState().latitude * CONV_LOC_TO_GP),  (int) (ViewStateHandler.lastState().longitude * CONV_LOC_TO_GP));
            ImhdOverlayItem ttLocOverlay = new ImhdOverlayItem(ttGp, ViewStateHandler.lastState().ttStopName, getResources().getString(R.string.go_message), ViewStateHandler.lastState().ttStopId);
            itemizedOverlay.addOverlay(ttLocOverlay);
            mapOverlays.add(itemizedOverlay);
            mapController.animateTo(ttGp);
        }
        // Runs on both paths, so the loading dialog closes in either mode.
        Core.dismissLoadingDialog();
    }
    

    @Override
    protected boolean isRouteDisplayed() {
        // MapActivity requires this answer; false because no route is drawn.
        return false;
    }

    /**
     * Runs on the UI thread, where each runOnUiThread block below, which builds and adds one
     * marker view, runs at once; the marker's map position is computed before it.
     */
    private void addResultsToMap(final List<Address> result) {
        
        // Each address gets one view pinned and centered at its point: a marker icon, its first
        // address line in bold white, a 1-pixel white divider, and a tick.
        for (final Address address: result) {
            GeoPoint p = new GeoPoint((int) (address.getLatitude() * CONV_LOC_TO_GP),  (int) (address.getLongitude() * CONV_LOC_TO_GP));
            final MapView.LayoutParams mapParams = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, p,  0, 0,  Gravity.CENTER);
                   
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    LinearLayout l = new LinearLayout(getApplicationContext());
                    l.setOrientation(LinearLayout.HORIZONTAL);
                    l.setBackgroundResource(R.drawable.marker_background);
                    l.setPadding(2, 3, 2, 3);
                    ImageView marker = new ImageView(getApplicationContext());
                    marker.setBackgroundResource(R.drawable.marker);
                    marker.setPadding(2, 3, 2, 3);
                    l.addView(marker);
                    TextView street = new TextView(getApplicationContext());
                    street.setText(address.getAddressLine(0));
                    street.setTextColor(Color.WHITE);
                    street.setTypeface(null, Typeface.BOLD);
                    street.setPadding(2, 3, 7, 3);
                    l.addView(street);
                    ImageView confirm = new ImageView(getApplicationContext());
                    confirm.setBackgroundResource(R.drawable.tick);
                    confirm.setPadding(3, 0, 3, 0);
                    confirm.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // A plannerClickedItem of 1 fills the destination name; any other
                            // value fills the origin.
                            if (ViewStateHandler.lastState().plannerClickedItem == 1) {
                                ViewStateHandler.lastState().plannerToLocationName = address.getAddressLine(0);
                            } else {
                                ViewStateHandler.lastState().plannerFromLocationName = address.getAddressLine(0);
                            }
                            
                            // finish only schedules the closing, so the nearest-stop lookup and
                            // planner start below still run.
                            ImhdMapActivity.this.finish();
                            
                            final Location currentLocation = new Location("location");
                            currentLocation.setLongitude(address.getLongitude());
                            currentLocation.setLatitude(address.getLatitude());
                            // Stops near the chosen address; the list may be empty.
                            List<StopResult> nearStops = Queries.getStopsForMap(getApplicationContext(),  currentLocation);
                            // Orders stops nearest first to the chosen address, by the sign of the
                            // difference of their distances.
                            Collections.sort(nearStops, new Comparator<StopResult>() {

                                @Override
                                public int compare(StopResult s1, StopResult s2) {
                                    Location l1 = new Location("location");
                                    l1.setLongitude(s1.longitude);
                                    l1.setLatitude(s1.latitude);
                                    Location l2 = new Location("location");
                                    l2.setLongitude(s2.longitude);
                                    l2.setLatitude(s2.latitude);
                                    // Taking the signum keeps the result at -1, 0 or 1: distances
                                    // of 120 and 340 give signum(-220) = -1, so the first stop
                                    // sorts ahead.
                                    return (int) Math.signum(Math.abs(Core.distance(currentLocation, l1)) - Math.abs(Core.distance(currentLocation, l2)));
                                }
                                
                            });
                            String stopId = null;
                            // With no stop found, the planner is started with a null stop id.
                            if (nearStops.size() >= 1) stopId = nearStops.get(0).stopId;
                            ViewStateHandler.startPlanner(ImhdMapActivity.this,
                                    stopId, address.getAddressLine(0), false); 
                        }
                    });
                    View delimiter = new View(ImhdMapActivity.this);
                    delimiter.setBackgroundColor(Color.WHITE);
                    delimiter.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.FILL_PARENT));
                    delimiter.setPadding(0, 0, 10, 0);
                    l.addView(delimiter);
                    l.addView(confirm);
                    // Every result sets zoom 15; the map is centered afterwards in onPostExecute.
                    mapView.getController().setZoom(15);
                    // These are child views of the map, not overlay items, which is why
                    // removeAllViews clears them before the next search.
                    mapView.addView(l, mapParams);
                }
            });
            
           
        }
    }
    
    private void initGuiComponents() {
        mapView = (MapView) findViewById(R.id.mapview);
        // Built-in zoom controls appear next to the separate zoomcontrols view wired up below.
        mapView.setBuiltInZoomControls(true);
        mapController = mapView.getController();
        mapController.setZoom(INITIAL_ZOOM);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
        // Later clear and add calls then refresh the dropdown at once.
        adapter.setNotifyOnChange(true);
        
        ZoomControls zoomControls = (ZoomControls) findViewById(R.id.zoomcontrols);
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mapController.zoomIn();
            }
        });
        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mapController.zoomOut();
                mapView.invalidate();
            }
        });
        
        search = (AutoCompleteTextView) findViewById(R.id.map_search);
        search.setAdapter(adapter);
        
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long rowId) {
            }
        });
        
        
        // Search is shown and watched only when the planner asked for a location; otherwise the
        // box is hidden but still takes its space.
        if (ViewStateHandler.lastState().chooseStopForPlannerRequested) search.addTextChangedListener(searchWatcher);
        else search.setVisibility(View.INVISIBLE);
    }
    
     /**
      * Geocodes the typed text inside a box around the city center, at most 5 results, off the UI
      * thread; back on it, adds markers and centers the map. Returns false on no result or any
      * exception.
      */
     private class SearchClicked extends AsyncTask<Void, Void, Boolean> {
         
         /**
          * The three fields are set in the background and read in onPostExecute, which runs only
          * after doInBackground returns.
          */
         private String toSearch;
         private List<Float> cityCenter;
         private List<Address> found;
         
         public SearchClicked(String toSearch) {
             this.toSearch  = toSearch;
         }
         
         @Override
         protected Boolean doInBackground(Void... params) {

             
             try {
                // Results are requested with the US locale.
                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.US);
                cityCenter =  Queries.getCityCenter(getApplicationContext());
             
                // Compute Lat/Lon bounds (BoundingBox)
                Location bottomLeft = new Location("location");
                // The box reaches 0.15 degrees each way from the center: a center latitude of
                // 48.15 spans 48.00 to 48.30.
                bottomLeft.setLatitude(cityCenter.get(1) - 0.15f);
                bottomLeft.setLongitude(cityCenter.get(0) - 0.15f);
                Location topRight = new Location("location");
                topRight.setLatitude(cityCenter.get(1) + 0.15f);
                topRight.setLongitude(cityCenter.get(0) + 0.15f);
                // Asks for at most 5 matches inside that box.
                found = geocoder.getFromLocationName(toSearch, 5, bottomLeft.getLatitude(), bottomLeft.getLongitude(), 
                        topRight.getLatitude(), topRight.getLongitude());
                // No match returns false, so onPostExecute leaves the map and the suggestions as
                // they are.
                if ( found.size() == 0) {
                    return false;
                }
             } catch (Exception e) {
                 // Any exception, from the geocoder or from the city center query, counts as no
                 // result.
                 return false;
             }
          
             
            return true;
         }

         @Override
         protected void onPostExecute(Boolean shown) {
             if (!shown) {
                 return;
             }
             // Replaces the shared list with this search's matches, then draws them.
             addresses = found;
             addResultsToMap(addresses);
             // Empty search text recenters on the city center; otherwise the map centers on the
             // first match.
             if (addresses.size() == 0 || "".equals(toSearch)) {
                 
                 GeoPoint p = new GeoPoint((int) (cityCenter.get(1).doubleValue() * CONV_LOC_TO_GP),  (int) (cityCenter.get(0).doubleValue() * CONV_LOC_TO_GP));
                 mapView.getController().animateTo(p);
             } else {
                 GeoPoint p = new GeoPoint((int) (addresses.get(0).getLatitude() * CONV_LOC_TO_GP),  (int) (addresses.get(0).getLongitude() * CONV_LOC_TO_GP));
                 mapView.getController().animateTo(p);
             } 
             // The suggestions are the newest search's addresses.
             adapter.clear();
             for (Address address : addresses) {
                 adapter.add(address.getAddressLine(0));
             }
             // Redraws the map with the new marker views.
             mapView.invalidate();
         }
        
     }
     
     /* TextWatcher that listens for changes in the search text field */
     TextWatcher searchWatcher  = new TextWatcher() {
     
         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
             // Offline, typing does nothing: no marker is cleared and no search starts.
             if (!Core.isOnline(getApplicationContext())) return;
             // Every text change clears the previous markers and starts a new geocoding task, which
             // takes the place of the one before.
             mapView.removeAllViews();
             // cancel(false) does not interrupt a geocoder call already running; the task just
             // ends without reaching onPostExecute.
             if (searchTask != null) searchTask.cancel(false);
             // A fresh task is needed each time, since an AsyncTask can execute only once.
             searchTask = new SearchClicked(s.toString());
             searchTask.execute();
         }
     
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             
         }
     
         @Override
         public void afterTextChanged(Editable s) {
             
         }
     };
}
