/*
 * One leg of a planner route from PlannerParser.parseRouteParts; lineName, the sign flags and the
 * zones are set only when pedestrian is false, and interStops stays empty when the leg has no key
 * "0".
 */
package com.priroria.json;

import java.util.ArrayList;
import java.util.List;

public class PlannerRoutePart
{
	public List<InterStop> interStops = new ArrayList<InterStop>();
	public String departureDate;
	public int departureTime;
	public String arrivalDate;
	public int arrivalTime;
	public String departureStopName;
	public String arrivalStopName;
	public boolean pedestrian;
	public String lineName;
	public boolean departureStopOnSign;
	public boolean arrivalStopOnSign;
	public String departureZone;
	public String arrivalZone;
	public String linkDirection;
	public boolean lowLink;
}
