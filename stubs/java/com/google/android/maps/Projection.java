/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): converts between screen pixels
 * and points by plain arithmetic around the map's centre, 256 << zoom pixels to 360 degrees.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double microdegreesPerPixel() {
		return 360e6 / (256.0 * (1 << mapView.zoom));
	}

	public GeoPoint fromPixels(int x, int y) {
		double scale = microdegreesPerPixel();
		GeoPoint c = mapView.center;
		return new GeoPoint(
				(int) Math.round(c.getLatitudeE6() - (y - mapView.getHeight() / 2.0) * scale),
				(int) Math.round(c.getLongitudeE6() + (x - mapView.getWidth() / 2.0) * scale));
	}

	public Point toPixels(GeoPoint point, Point out) {
		double scale = microdegreesPerPixel();
		GeoPoint c = mapView.center;
		Point p = out != null ? out : new Point();
		p.x = (int) Math.round(mapView.getWidth() / 2.0 + (point.getLongitudeE6() - c.getLongitudeE6()) / scale);
		p.y = (int) Math.round(mapView.getHeight() / 2.0 - (point.getLatitudeE6() - c.getLatitudeE6()) / scale);
		return p;
	}
}
