package com.priroria.tests;

import android.test.AndroidTestCase;

import com.priroria.Core;
import com.priroria.Region;

/**
 * Needs network access and a test Context.
 */
public class RegionTest extends AndroidTestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testParseRegions() {
	}

	public void testGetJSONForCity() {
		// Known city codes give non-empty JSON. An unknown code or non-JSON input gives null.
		assertTrue(Region.getJSONForCity(Core.downloadData("http://api.transit.example/ba/api/sk/cp-mob-app?op=gr"), "ba", getContext()).length() > 0);
		assertTrue(Region.getJSONForCity(Core.downloadData("http://api.transit.example/ba/api/sk/cp-mob-app?op=gr"), "ke", getContext()).length() > 0);
		assertTrue(Region.getJSONForCity(Core.downloadData("http://api.transit.example/ba/api/sk/cp-mob-app?op=gr"), "xyz", getContext()) == null);
		assertTrue(Region.getJSONForCity("sdfsdfsdfsd", "xyz", getContext()) == null);
	}
}
