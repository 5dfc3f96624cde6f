/*
 * Map item that also carries a stop's pickup point id and a redirect flag; the four-argument
 * constructor sets the id and marks the item as redirect, while the three-argument one leaves the
 * id null and redirect false.
 */
package com.priroria.maps;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * Instance trieda s rozsirenou podporou o ulozene id zastavky.
 */
public class ImhdOverlayItem extends OverlayItem {

	private String pickupPointId;
	/**
	 * Only redirect items open a stop bubble in ImhdItemizedOverlay.onTap.
	 */
	private boolean redirect;

	public ImhdOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
		redirect = false;
	}

	public ImhdOverlayItem(GeoPoint point, String title, String snippet,
			String pickupPointId) {
		super(point, title, snippet);
		this.pickupPointId = pickupPointId;
		redirect = true;
	}

	public String getPickupPointId() {
		return pickupPointId;
	}

	public void setPickupPointId(String pickupPointId) {
		this.pickupPointId = pickupPointId;
	}

	public boolean isRedirect() {
		return redirect;
	}

	public void setRedirect(boolean redirect) {
		this.redirect = redirect;
	}
}
