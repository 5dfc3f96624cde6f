package com.priroria.db.results;

import com.priroria.Core;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LineDirectionResult implements Comparable<LineDirectionResult>
{
	public String lineDirectionId = null;
	public String code = null;
	public String color = null;
	public String background = null;
	public String border = null;
	public String borderType = null;
	public String lastStop = null;
	public boolean enabled = true;
	public List<Float> latitudes = new ArrayList<Float>();
	public List<Float> longitudes = new ArrayList<Float>();
	public List<String> stopNames = new ArrayList<String>();
	public String nearestStop;
	public int distance = Integer.MAX_VALUE;
	public String type = null;
	public boolean favorite;

	/**
	 * Keeps the closest stop seen so far. The latitudes, longitudes and stopNames lists must stay
	 * index-aligned. Because distance starts at Integer.MAX_VALUE, repeated calls never raise it,
	 * and with no points nearestStop stays null.
	 */
	public void calculate()
	{
		for(int i = 0; i < latitudes.size(); i++)
		{
			int x = Core.getDistance(latitudes.get(i), longitudes.get(i));
			if(x < distance)
			{
				distance = x;
				nearestStop = stopNames.get(i);
			}
		}
	}

	/**
	 * Needs a non-null code, and a non-null type when night mode is on. Plain numbers sort
	 * numerically, and a number with letters sorts by its digits only, e.g. 9A before 10 and 10A
	 * while 10, 10A and 10B compare equal; all other codes use string order.
	 */
	public int compareTo(LineDirectionResult another)
	{
		boolean thisCodeJustDigits = this.code.matches("\\d+");
		boolean anotherCodeJustDigits = another.code.matches("\\d+");
		boolean thisCodeWithLetter = this.code.matches("\\d+[a-zA-Z]+");
		boolean anotherCodeWithLetter = another.code.matches("\\d+[a-zA-Z]+");

		// At night, night lines go first
		if(Core.Time.isNightMode(Calendar.getInstance()))
		{
			if(this.type.toLowerCase().startsWith("n") && !another.type.toLowerCase().startsWith("n"))
				return -1;
			if(!this.type.toLowerCase().startsWith("n") && another.type.toLowerCase().startsWith("n"))
				return 1;
			if(this.type.toLowerCase().startsWith("n") && another.type.toLowerCase().startsWith("n"))
				return this.code.compareTo(another.code);
		}

		if(thisCodeJustDigits && anotherCodeJustDigits)
			return new Integer(this.code) - new Integer(another.code);
		if(thisCodeJustDigits && anotherCodeWithLetter)
			return new Integer(this.code) - new Integer(another.code.replaceAll("[^\\d]", ""));
		if(thisCodeWithLetter && anotherCodeJustDigits)
			return new Integer(this.code.replaceAll("[^\\d]", "")) - new Integer(another.code);
		if(thisCodeWithLetter && anotherCodeWithLetter)
			return new Integer(this.code.replaceAll("[^\\d]", "")) - new Integer(another.code.replaceAll("[^\\d]", ""));

		return this.code.compareTo(another.code);
	}
}
