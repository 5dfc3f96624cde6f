/*
 * Mutable holder pairing a stop name and id with two line records and two integer times; both line
 * records start as empty, non-null objects.
 */
package com.priroria.db.results;

public class FavStopResult
{
	public String name = null;
	public String stopId = null;
	public LineDirectionResult line1 = new LineDirectionResult();
	public LineDirectionResult line2 = new LineDirectionResult();
	public int time1;
	public int time2;
}
