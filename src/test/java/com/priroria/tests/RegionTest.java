/*
 * Robolectric-run tests of Region: region parsing against stored update values, update-number
 * formatting and per-city JSON lookup on downloaded data. testParseRegions depends on call order,
 * since each RegionDatabaseAdapter.updateRegion call changes what the next Region.parseRegions
 * reports, and each check reads results through Region.getRegions().
 */
package com.priroria.tests;

import android.content.Context;

import com.priroria.Core;
import com.priroria.Region;
import com.priroria.db.RegionDatabaseAdapter;

import junit.framework.TestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Needs network access and a test Context.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionTest extends TestCase {

	/**
	 * Robolectric's application is the Context for the adapter and every Region call.
	 */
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
	public void testParseRegions() throws Exception {
		// The stored update is kept; a region needs an update while the server's is newer.
		RegionDatabaseAdapter db = new RegionDatabaseAdapter(getContext());
		// Only key '1' holds a region and key '2' is empty, which is why one region is expected
		// below.
		String json = "{'1':{'1':{'name':'Bratislava','code':'ba','version':'2','subversion':'1','darkcolor':'8b1a1a',"
				+ "'frontcolor':'d32f2f','backcolor':'ef9a9a','update':20261201060000}},'2':{}}";
		Region.parseRegions(getContext(), json);
		assertEquals(Long.valueOf(0), Region.getRegions().get(0).update);
		assertTrue(Region.getRegions().get(0).needsUpdate);
		// The stored 20261101060000 is older than the server's 20261201060000, so needsUpdate
		// stays true.
		db.updateRegion(new JSONObject("{'code':'ba','update':20261101060000}"));
		Region.parseRegions(getContext(), json);
		assertEquals(Long.valueOf(20261101060000L), Region.getRegions().get(0).update);
		assertTrue(Region.getRegions().get(0).needsUpdate);
		// Storing exactly the server's value clears needsUpdate.
		db.updateRegion(new JSONObject("{'code':'ba','update':20261201060000}"));
		Region.parseRegions(getContext(), json);
		assertFalse(Region.getRegions().get(0).needsUpdate);
		assertEquals(1, Region.getRegions().size());
		// The lookup ignores case, so "BA" matches the stored code "ba".
		assertEquals(1, Region.getNumberCodeForRegion(getContext(), "BA"));
		db.close();
	}

	@Test
	public void testRegionUpdateToString() {
		// The number starts with yyyymmdd and shows as dd.mm.yyyy; none shows as nothing.
		assertEquals("01.12.2026", Region.regionUpdateToString(20261201060000L));
		assertEquals("", Region.regionUpdateToString(0L));
		// A number too short to hold a full date comes back as its own digits.
		assertEquals("2026", Region.regionUpdateToString(2026L));
	}

	@Test
	public void testGetJSONForCity() {
		// Known city codes give non-empty JSON. An unknown code or non-JSON input gives null.
		assertTrue(Region.getJSONForCity(Core.downloadData("http://api.transit.example/ba/api/sk/cp-mob-app?op=gr"), "ba", getContext()).length() > 0);
		assertTrue(Region.getJSONForCity(Core.downloadData("http://api.transit.example/ba/api/sk/cp-mob-app?op=gr"), "ke", getContext()).length() > 0);
		// The same downloaded data serves all three lookups, so only the code decides the null.
		assertTrue(Region.getJSONForCity(Core.downloadData("http://api.transit.example/ba/api/sk/cp-mob-app?op=gr"), "xyz", getContext()) == null);
		assertTrue(Region.getJSONForCity("sdfsdfsdfsd", "xyz", getContext()) == null);
	}
}
