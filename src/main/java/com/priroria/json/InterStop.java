/*
 * One stop entry of a route part, filled by PlannerParser.parseInterStops.
 */
package com.priroria.json;

public class InterStop
{
	public String name;
	public int departure;
	public String sign;
	public String zone;
}
