/*
 * Turns a planner JSON response into route objects. The top-level object holds one route per key
 * plus a "data" entry with status. parsePlanner parses every other key through parseRoute, which
 * reads numbered string keys and hands each leg to parseRouteParts and its stops to
 * parseInterStops. getResultData reads only the status and, for result 2, the error strings. A
 * required key that is missing or of the wrong type raises JSONException.
 */
package com.priroria.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlannerParser
{
	public static List<PlannerRoute> parsePlanner(String response) throws JSONException
	{
		List<PlannerRoute> result = new ArrayList<PlannerRoute>();

		JSONObject root = new JSONObject(response);
		Iterator<?> iterator = root.keys();
		List<String> sorterList = new ArrayList<String>();
		while(iterator.hasNext())
		{
			sorterList.add((String)iterator.next());
		}

		// Key iteration order of a JSONObject is not fixed, so keys are sorted to get a stable
		// route order; the sort is by string, so key "10" comes before "2".
		Collections.sort(sorterList);

		for(String routeKey : sorterList)
		{
			// Every key except "data" must hold an object, or getJSONObject throws.
			if(!routeKey.equals("data"))
			{
				result.add(PlannerParser.parseRoute(root.getJSONObject(routeKey)));
			}
		}

		return result;
	}

	public static PlannerResultData getResultData(String response) throws JSONException
	{
		PlannerResultData data = new PlannerResultData();

		JSONObject root = new JSONObject(response);
		Iterator<?> iterator = root.keys();

		while(iterator.hasNext())
		{
			String key = (String)iterator.next();

			if("data".equals(key))
			{
				data.result = root.getJSONObject("data").getInt("result");

				if(data.result == 2)
				{
					// The errors array is read from the root object, beside "data", not from
					// inside it.
					JSONArray array = root.getJSONArray("errors");
					data.errors = new String[array.length()];
					for(int i = 0; i < array.length(); i++)
					{
						data.errors[i] = array.getString(i);
					}
				}

				break;
			}
		}

		return data;
	}

	/*
	Route fields are keyed by index:
	0 route parts, 1 used lines count,
	2/3 departure date and time, 4/5 arrival date and time,
	6/7 hours and minutes, 8 and 10 used lines, 9 price
	*/
	public static PlannerRoute parseRoute(JSONObject jsonRoute) throws JSONException
	{
		PlannerRoute result = new PlannerRoute();
		// Legs are appended straight into the route's own list, in array order.
		parseRouteParts(jsonRoute.getJSONArray("0"), result.routeParts);
		result.usedLinesCount = jsonRoute.getInt("1");
		result.departureDate = jsonRoute.getString("2");
		result.departureTime = jsonRoute.getInt("3");
		result.arrivalDate = jsonRoute.getString("4");
		result.arrivalTime = jsonRoute.getInt("5");
		result.hours = jsonRoute.getInt("6");
		result.minutes = jsonRoute.getInt("7");
		JSONArray array = jsonRoute.getJSONArray("8");
		for(int i = 0; i < array.length(); i++)
		{
			result.usedLines.add(array.getString(i));
		}
		result.price = jsonRoute.getString("9");
		// Arrays 8 and 10 both append to usedLines, so it holds the entries of 8 followed by those
		// of 10.
		array = jsonRoute.getJSONArray("10");
		for(int i = 0; i < array.length(); i++)
		{
			result.usedLines.add(array.getString(i));
		}

		return result;
	}

	private static void parseRouteParts(JSONArray array, List<PlannerRoutePart> list) throws JSONException
	{
		for(int i = 0; i < array.length(); i++)
		{
			JSONObject jsonPart = array.getJSONObject(i);
			PlannerRoutePart part = new PlannerRoutePart();
			// Key "0" is optional; without it the leg keeps an empty interStops list.
			if(existKey(jsonPart, "0"))
				parseInterStops(jsonPart.getJSONArray("0"), part.interStops);
			part.departureDate = jsonPart.getString("2");
			part.departureTime = jsonPart.getInt("3");
			part.arrivalDate = jsonPart.getString("4");
			part.arrivalTime = jsonPart.getInt("5");
			part.departureStopName = jsonPart.getString("6");
			part.arrivalStopName = jsonPart.getString("7");
			// Any value whose string form is not exactly "false" marks the leg as pedestrian.
			part.pedestrian = !"false".equals(jsonPart.getString("14"));
			// These keys are read only for non-pedestrian legs, so pedestrian legs may omit them
			// and keep null or false in these fields.
			if(!part.pedestrian)
			{
				part.lineName = jsonPart.getString("1");
				// A nonzero value means true.
				part.departureStopOnSign = jsonPart.getInt("8") != 0;
				part.arrivalStopOnSign = jsonPart.getInt("9") != 0;
				part.departureZone = jsonPart.getString("10");
				part.arrivalZone = jsonPart.getString("11");
			}
			part.linkDirection = jsonPart.getString("12");
			part.lowLink = !"false".equals(jsonPart.getString("13"));

			list.add(part);
		}
	}

	private static void parseInterStops(JSONArray array, List<InterStop> list) throws JSONException
	{
		for(int i = 0; i < array.length(); i++)
		{
			JSONObject jsonStop = array.getJSONObject(i);
			InterStop stop = new InterStop();
			// Key "0" of each stop entry is not read.
			stop.name = jsonStop.getString("1");
			stop.departure = jsonStop.getInt("2");
			stop.sign = jsonStop.getString("3");
			stop.zone = jsonStop.getString("4");

			list.add(stop);
		}
	}

	/**
	 * Scans every key even after a match and returns whether any key equals the one asked for.
	 */
	private static boolean existKey(JSONObject obj, String key)
	{
		boolean result = false;

		Iterator<?> iterator = obj.keys();

		while(iterator.hasNext())
		{
			String objKey = (String)iterator.next();
			if(key.equals(objKey))
				result = true;
		}

		return result;
	}
}
