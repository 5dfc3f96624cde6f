/*
 * Mutable record of one stop's id, names, coordinates, comment and point-of-interest lists, with
 * one helper that joins the comment and POIs into a label and another that matches POIs against a
 * search prefix.
 */
package com.priroria.db.results;

import java.util.ArrayList;
import java.util.List;

public class StopResult
{
	public String stopId;
	public String name;
	public String noAccentName;
	public List<String> pois = new ArrayList<String>();
	public String comment;
	public float longitude;
	public float latitude;
	public boolean terminus = false;
	public List<String> noAccentPois = new ArrayList<String>();;
	public boolean favorite;
	public String pickupPointId = null;

	public String getMunicipalityAndPOI()
	{
		String ret = "";

		// The comment counts only if it is non-null, non-empty and not the text "null" in any
		// case.
		if(comment != null && !comment.equalsIgnoreCase("null") && !comment.equals("")){
			ret += comment;
		}
		// Empty and "null" POIs are skipped, and each kept POI is preceded by "; ", so comment
		// "Town" with POIs ["A", "null", "B"] gives "Town; A; B".
		for(int i = 0; i < pois.size(); i++){
			if(!"".equals(pois.get(i)) && !"null".equalsIgnoreCase(pois.get(i))){
				if(i==0){
					ret += "; ";
				}else{
					ret += "; ";
				}
				ret += i==0 && ret.length() > 0 ? pois.get(0) : pois.get(i);
			}
		}
		ret = ret.equals("") ? null : ret;
		
		return ret;
	}
	
	/**
	 * Checks noAccentPois rather than pois after upper-casing them, so the prefix only matches if
	 * it is upper case too; an empty list gives false.
	 */
	public boolean matchPoiWithPrefix(String prefix)
	{
		boolean ret = false;

		for(String poi : noAccentPois)
			if(poi.toUpperCase().startsWith(prefix))
				ret = true;

		return ret;
	}
}
