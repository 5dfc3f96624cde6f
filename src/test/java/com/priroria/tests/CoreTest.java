/*
 * JUnit 3 tests for helper methods of Core and Utils: accent stripping, data download, distance,
 * time and number formatting, hashing, hex encoding and the night-mode window. Each test calls the
 * helpers directly with fixed inputs, setUp and tearDown add nothing, and testDownloadData needs
 * network access.
 */
package com.priroria.tests;

import android.location.Location;

import com.priroria.Core;
import com.priroria.util.Utils;

import java.util.Calendar;

import junit.framework.TestCase;

public class CoreTest extends TestCase {

	public CoreTest(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Each accented letter maps to its base letter, while unaccented and empty input comes back
	 * unchanged.
	 */
	public void testStripAccents() {
		assertTrue(Core.stripAccents("\u0161\u010d\u0165\u017e\u00fd\u00e1\u00ed\u00e9\u013e").equals("sctzyaiel"));
		assertTrue(Core.stripAccents("sctzyaiel").equals("sctzyaiel"));
		assertTrue(Core.stripAccents("").equals(""));
    }

	/**
	 * The reachable endpoint must return some data, while a host that does not resolve must give
	 * an empty string rather than throw or return null.
	 */
	public void testDownloadData() {
		assertTrue(Core.downloadData("http://api.transit.example/ba/api/sk/cp-mob-app?op=gr").length() > 0);
		assertTrue(Core.downloadData("http://neexistujuca.stranka.sk").length() == 0);
    }
	
	/**
	 * The distance between two fixed coordinates must be positive and exactly equal in both
	 * directions, compared as boxed Doubles.
	 */
	public void testDistance() {
		Location bratislava = new Location("location");
		bratislava.setLatitude(48.148246);
		bratislava.setLongitude(17.107073);
		
		Location kosice = new Location("location");
		kosice.setLatitude(48.7222588);
		kosice.setLongitude(21.2569865);
		
		assertTrue(Core.distance(bratislava, kosice) > 0);
		assertTrue(Core.distance(kosice, bratislava) > 0);
		
		assertEquals(Double.valueOf(Core.distance(bratislava, kosice)), Double.valueOf(Core.distance(kosice, bratislava)));
    }
	
	/**
	 * Hours are zero-padded to two digits, e.g. 5 gives "05".
	 */
	public void testFormatHourLabel() {
		assertEquals(Utils.formatHourLabel(10), "10");
		assertEquals(Utils.formatHourLabel(0), "00");
		assertEquals(Utils.formatHourLabel(5), "05");
    }
	
	/**
	 * Minutes become h:mm with the hour unpadded and the minute padded, e.g. 600 gives "10:00" and
	 * 59 gives "0:59".
	 */
	public void testFormatMinute() {
		assertEquals(Utils.formatMinute(0), "0:00");
		assertEquals(Utils.formatMinute(1), "0:01");
		assertEquals(Utils.formatMinute(59), "0:59");
		assertEquals(Utils.formatMinute(60), "1:00");
		assertEquals(Utils.formatMinute(600), "10:00");
    }
	
	/**
	 * Output must be a hex string of 32 characters for any input, the empty string included.
	 */
	public void testMD5() {
		assertEquals(Utils.md5("abcd"), "e2fc714c4727ee9395f324cd2e7f331f");
		assertEquals(Utils.md5("abcderterter"), "a27a02e0533d228f57e6da241c3abb4c");
		assertEquals(Utils.md5(""), "d41d8cd98f00b204e9800998ecf8427e");
		assertEquals(Utils.md5(" "), "7215ee9c7d9dc229d2921a40e899ec5f");
		assertTrue(Utils.md5(" ").length() == 32);
		assertTrue(Utils.md5("abcd").length() == 32);
		assertTrue(Utils.md5("abcderterter").length() == 32);
		assertTrue(Utils.md5("").length() == 32);
    }
	
	/**
	 * Same shape as the MD5 test, but with 40 hex characters.
	 */
	public void testSHA1() {
		assertEquals(Utils.sha1("abcd"), "81fe8bfe87576c3ecb22426f8e57847382917acf");
		assertEquals(Utils.sha1("abcderterter"), "d435e67324de26cafe41bfac4392cfcafa45f24e");
		assertEquals(Utils.sha1(""), "da39a3ee5e6b4b0d3255bfef95601890afd80709");
		assertEquals(Utils.sha1(" "), "b858cb282617fb0956d960215c8e84d1ccf909c6");
		assertTrue(Utils.sha1("abcd").length() == 40);
		assertTrue(Utils.sha1("abcderterter").length() == 40);
		assertTrue(Utils.sha1("").length() == 40);
		assertTrue(Utils.sha1(" ").length() == 40);
    }
	
	/**
	 * Each byte becomes two hex digits in order; a zero byte gives "00" and an empty array gives
	 * an empty string.
	 */
	public void testByteToHex() {
		assertEquals(Utils.byteToHex(new byte[] {0x01,0x02, 0x04, 0x08, 0x10,0x20}), "010204081020");
		byte[] data = new byte[1];
		assertEquals(Utils.byteToHex(data), "00");
		data = new byte[0];
		assertEquals(Utils.byteToHex(data), "");
    }
	
	/**
	 * The first argument minus the second is taken in minutes and wraps past midnight: 100 - 110
	 * is -10, plus 1440 gives 1430, shown as "23 h 50 min". 170 - 110 = 60 gives "1 h 0 min", and
	 * below an hour only minutes appear.
	 */
	public void testGetFormattedTimeDelta() {
		assertEquals(Utils.getFormattedTimeDelta(100, 100), "0 min");
		assertEquals(Utils.getFormattedTimeDelta(100, 110), "23 h 50 min");
		assertEquals(Utils.getFormattedTimeDelta(120, 110), "10 min");
		assertEquals(Utils.getFormattedTimeDelta(170, 110), "1 h 0 min");
		assertEquals(Utils.getFormattedTimeDelta(171, 110), "1 h 1 min");
    }
	
	/**
	 * Checks both edges of the night window: 23:14 is false and 23:15 true, 04:00 is still true
	 * and 04:01 false; the other fields keep today's date from Calendar.getInstance.
	 */
	public void testIsNightMode() {
		Calendar c1 = Calendar.getInstance();
		c1.set(Calendar.HOUR_OF_DAY, 22);
		c1.set(Calendar.MINUTE, 59);
		assertFalse(Core.Time.isNightMode(c1));
		c1.set(Calendar.HOUR_OF_DAY, 23);
		c1.set(Calendar.MINUTE, 0);
		assertFalse(Core.Time.isNightMode(c1));
		c1.set(Calendar.HOUR_OF_DAY, 23);
		c1.set(Calendar.MINUTE, 12);
		assertFalse(Core.Time.isNightMode(c1));
		c1.set(Calendar.HOUR_OF_DAY, 23);
		c1.set(Calendar.MINUTE, 14);
		assertFalse(Core.Time.isNightMode(c1));
		c1.set(Calendar.HOUR_OF_DAY, 23);
		c1.set(Calendar.MINUTE, 15);
		assertTrue(Core.Time.isNightMode(c1));
		c1.set(Calendar.HOUR_OF_DAY, 23);
		c1.set(Calendar.MINUTE, 16);
		assertTrue(Core.Time.isNightMode(c1));
		c1.set(Calendar.HOUR_OF_DAY, 0);
		c1.set(Calendar.MINUTE, 0);
		assertTrue(Core.Time.isNightMode(c1));
		c1.set(Calendar.HOUR_OF_DAY, 0);
		c1.set(Calendar.MINUTE, 1);
		assertTrue(Core.Time.isNightMode(c1));
		c1.set(Calendar.HOUR_OF_DAY, 1);
		c1.set(Calendar.MINUTE, 1);
		assertTrue(Core.Time.isNightMode(c1));
		c1.set(Calendar.HOUR_OF_DAY, 2);
		c1.set(Calendar.MINUTE, 59);
		assertTrue(Core.Time.isNightMode(c1));
		c1.set(Calendar.HOUR_OF_DAY, 3);
		c1.set(Calendar.MINUTE, 59);
		assertTrue(Core.Time.isNightMode(c1));
		c1.set(Calendar.HOUR_OF_DAY, 4);
		c1.set(Calendar.MINUTE, 0);
		assertTrue(Core.Time.isNightMode(c1));
		c1.set(Calendar.HOUR_OF_DAY, 4);
		c1.set(Calendar.MINUTE, 1);
		assertFalse(Core.Time.isNightMode(c1));
		c1.set(Calendar.HOUR_OF_DAY, 8);
		c1.set(Calendar.MINUTE, 1);
		assertFalse(Core.Time.isNightMode(c1));
		c1.set(Calendar.HOUR_OF_DAY, 17);
		c1.set(Calendar.MINUTE, 1);
		assertFalse(Core.Time.isNightMode(c1));		
	}
}
