/*
 * Builds an hour-by-hour departure grid from departures given in minutes since midnight. Each row
 * is a two-digit hour followed by that hour's minute strings, and each minute has its pair's
 * string appended. The first two departures in input order that fall after the current minute of
 * day get a leading asterisk. getWidth gives the longest row length so the grid can be sized.
 */
package com.priroria.db.results;

import android.util.Pair;

import com.priroria.Core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TimetableResult
{
	public String lineType;
	public List<List<String>> hours = new ArrayList<List<String>>();
	public Set<String> commentsForLine = new HashSet<String>();

	public TimetableResult(List<Pair<Integer, String>> departuresInMinutesOfDay, Set<String> commentsForLine, String lineType)
	{
		this.commentsForLine = commentsForLine;
		this.lineType = lineType;

		// Empty input leaves hours empty, so getWidth returns 0.
		if(!departuresInMinutesOfDay.isEmpty())
		{
			Map<Integer, List<String>> temp = new HashMap<Integer, List<String>>();
			// Only hours 0 to 23 get lists, so a departure at minute 1440 or later finds no list
			// and throws NullPointerException.
			for(int i = 0; i < 24; i++)
			{
				temp.put(i, new ArrayList<String>());
			}
			int highlighted = 0;
			for(Pair<Integer, String> i : departuresInMinutesOfDay)
			{
				// For example, 425 gives hour 7 and minute "05".
				int hourOfDay = i.first / 60;
				int minuteOfHour = i.first % 60;
				String minute = intToHourOrMinuteStr(minuteOfHour);
				// Mark the next two upcoming departures
				if(highlighted < 2 && Core.getMinuteOfDay() < i.first)
				{
					minute = "*" + minute;
					++highlighted;
				}
				
				temp.get(hourOfDay).add(minute + i.second);
			}

			for(Map.Entry<Integer, List<String>> x : temp.entrySet())
			{
				if(!x.getValue().isEmpty())
				{
					List<String> l = new ArrayList<String>();
					l.add(intToHourOrMinuteStr(x.getKey()));
					l.addAll(x.getValue());
					hours.add(l);
				}
			}

			// HashMap iteration order is undefined, so rows are sorted by their hour label; zero
			// padding makes string order match numeric order, e.g. "09" before "10".
			Collections.sort(hours, new Comparator<List<String>>() {
				@Override
				public int compare(List<String> arg0, List<String> arg1)
				{
					return arg0.get(0).compareTo(arg1.get(0));
				}
			});
		}
	}

	/**
	 * The count includes the hour label, so it is one more than the largest number of departures
	 * in any hour.
	 */
	public int getWidth()
	{
		int ret = 0;

		for(List<String> l : hours)
		{
			int size = l.size();
			if(size > ret)
				ret = size;
		}

		return ret;
	}

	private String intToHourOrMinuteStr(Integer i)
	{
		// Pads values below 10 to two digits, e.g. 5 becomes "05".
		return i < 10 ? "0" + i : String.valueOf(i);
	}
}
