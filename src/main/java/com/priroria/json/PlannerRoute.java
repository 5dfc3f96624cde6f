/*
 * One planner route as filled by PlannerParser.parseRoute; times stay integers as sent, usedLines
 * joins arrays 8 and 10 in that order, and zones is not filled there.
 */
package com.priroria.json;

import java.util.ArrayList;
import java.util.List;

public class PlannerRoute
{
	public List<PlannerRoutePart> routeParts = new ArrayList<PlannerRoutePart>();
	public int usedLinesCount;
	public String departureDate;
	public int departureTime;
	public String arrivalDate;
	public int arrivalTime;
	public int hours;
	public int minutes;
	public List<String> usedLines = new ArrayList<String>();
	public String price;
	public List<String> zones = new ArrayList<String>();
}
