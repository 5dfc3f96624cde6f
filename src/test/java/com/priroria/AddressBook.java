/*
 * Stands in for the platform geocoder in the map tests. A test adds addresses to one static list.
 * A name search returns them in the order they were added, filtered by a case-insensitive
 * substring and a bounding box. A reverse lookup returns them ordered by distance from the point.
 */
package com.priroria;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoding provider in the map tests: it answers from the addresses that a test puts
 * in it, by name within the box asked for, and by nearness to a point.
 */
@Implements(Geocoder.class)
public class AddressBook {
	/**
	 * Static, so every Geocoder answers from the same list, and each added address stays there for
	 * later lookups.
	 */
	static final List<Address> addresses = new ArrayList<Address>();

	static void add(String line, double latitude, double longitude) {
		Address a = new Address(Locale.US);
		a.setAddressLine(0, line);
		a.setLatitude(latitude);
		a.setLongitude(longitude);
		addresses.add(a);
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int max, double lowLat, double lowLng, double upLat, double upLng) {
		List<Address> found = new ArrayList<Address>();
		for (Address a : addresses) {
			// Results keep insertion order and stop growing at max. All four box edges count as
			// inside.
			if (found.size() < max && a.getAddressLine(0).toLowerCase().contains(name.toLowerCase())
					&& a.getLatitude() >= lowLat && a.getLatitude() <= upLat && a.getLongitude() >= lowLng && a.getLongitude() <= upLng) {
				found.add(a);
			}
		}
		return found;
	}

	@Implementation
	protected List<Address> getFromLocation(final double latitude, final double longitude, int max) {
		// Sorting a copy leaves the stored order as it was for name searches. A max above the
		// count returns every address.
		List<Address> sorted = new ArrayList<Address>(addresses);
		Collections.sort(sorted, new Comparator<Address>() {
			public int compare(Address a, Address b) {
				return Float.compare(metres(a), metres(b));
			}

			private float metres(Address a) {
				float[] d = new float[1];
				Location.distanceBetween(latitude, longitude, a.getLatitude(), a.getLongitude(), d);
				return d[0];
			}
		});
		return sorted.subList(0, Math.min(max, sorted.size()));
	}
}
