/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): a layer of the MapView that is
 * offered every touch and every tap.
 */
package com.google.android.maps;

import android.view.MotionEvent;

public abstract class Overlay {
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
