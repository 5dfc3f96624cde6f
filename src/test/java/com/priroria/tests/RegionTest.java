package com.priroria.tests;

import android.content.Context;

import com.priroria.Core;
import com.priroria.Region;

import junit.framework.TestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Needs network access and a test Context.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionTest extends TestCase {

	private Context getContext() {
		return RuntimeEnvironment.getApplication();
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	@Test
	public void testParseRegions() {
	}

	@Test
	public void testGetJSONForCity() {
		// Known city codes give non-empty JSON. An unknown code or non-JSON input gives null.
		assertTrue(Region.getJSONForCity(Core.downloadData("http://api.transit.example/ba/api/sk/cp-mob-app?op=gr"), "ba", getContext()).length() > 0);
		assertTrue(Region.getJSONForCity(Core.downloadData("http://api.transit.example/ba/api/sk/cp-mob-app?op=gr"), "ke", getContext()).length() > 0);
		assertTrue(Region.getJSONForCity(Core.downloadData("http://api.transit.example/ba/api/sk/cp-mob-app?op=gr"), "xyz", getContext()) == null);
		assertTrue(Region.getJSONForCity("sdfsdfsdfsd", "xyz", getContext()) == null);
	}
}
