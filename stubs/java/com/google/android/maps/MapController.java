/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): moves and zooms the MapView
 * it belongs to. Like the real one it may be called off the UI thread.
 */
package com.google.android.maps;

public class MapController {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.postInvalidate();
		mapView.postRequestLayout();
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		mapView.postRequestLayout();
		return mapView.zoom;
	}

	public boolean zoomIn() {
		int before = mapView.zoom;
		return setZoom(before + 1) != before;
	}

	public boolean zoomOut() {
		int before = mapView.zoom;
		return setZoom(before - 1) != before;
	}
}
