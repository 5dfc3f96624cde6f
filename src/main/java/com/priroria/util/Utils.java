package com.priroria.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Text helpers for digests and times given as minutes of the day.
 */
public class Utils
{
	public static String md5(String text)
	{
		return digest("MD5", text);
	}

	public static String sha1(String text)
	{
		return digest("SHA-1", text);
	}

	private static String digest(String algorithm, String text)
	{
		try
		{
			return byteToHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lowercase hex, two digits a byte.
	 */
	public static String byteToHex(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		for(byte b : data)
		{
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Two digits, so 5 gives "05".
	 */
	public static String pad(int value)
	{
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	public static String formatHourLabel(int hour)
	{
		return pad(hour);
	}

	/**
	 * A minute of the day as h:mm, so 485 gives "8:05".
	 */
	public static String formatMinute(int minuteOfDay)
	{
		return (minuteOfDay / 60) + ":" + pad(minuteOfDay % 60);
	}

	/**
	 * Time from the second minute of the day to the first, wrapping over midnight: "M min" under
	 * an hour, "H h M min" from an hour on.
	 */
	public static String getFormattedTimeDelta(int toMinute, int fromMinute)
	{
		int delta = toMinute - fromMinute;
		if(delta < 0)
		{
			delta += 24 * 60;
		}
		return delta < 60 ? delta + " min" : (delta / 60) + " h " + (delta % 60) + " min";
	}
}
