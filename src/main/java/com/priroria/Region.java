/*
 * Keeps the list of transit regions that the app knows about, filled by parseRegions from a server
 * JSON document and mirrored in the `regions` table of regions.db. Section "1" of that document
 * maps numeric city codes to city objects, and each object is upserted into the table. The same
 * pass builds a Region for the static list and marks whether the server has newer data than the
 * last stored update. getRegions and getRegionsCodes read that shared list. The remaining helpers
 * find one city in a response, format an update number and map a letter code to its numeric city
 * code through the database.
 */
package com.priroria;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Region {

	public static final String REGIONS_LINK = "http://transit.example/ba/api/sk/cp-mob-app?op=gr";
	public static final String SMS_LINK = "https://transit.example/ba/api/sk/cp-mob-app?op=sms";
	/**
	 * Shared by all callers: parseRegions clears and refills it, and getRegions hands out this
	 * same list object.
	 */
	public static ArrayList<Region> regions = new ArrayList<Region>();

	

	/**
	 * True when the server's `update` value is greater than the one stored locally for this code.
	 */
	public boolean needsUpdate;
	public String name;
	public String code;
	public String darkColor;
	public String frontColor;
	public String backColor;
	public int version;
	public int subversion;
	/**
	 * Last update value held in the database, or 0 when none was found; regionUpdateToString reads
	 * its digits as year, month and day.
	 */
	public Long update;
            /**
             * Numeric key of the city under section "1"; only the argument constructor sets it,
             * and parseRegions leaves it at 0.
             */
            public int cityCode;
	
          
            public Region()
            {
               
            }
            public Region(int cityCode,String name,String code, String darkColor, String backColor, int version, int subversion, Long update)
            {
                this.cityCode = cityCode;
                this.name = name;
                this.code = code;
                this.darkColor = darkColor;
                this.backColor = backColor;
                this.version = version;
                this.subversion = subversion;
                this.update = update;
                
            }
            
            
            public static void parseRegions(Context c, String jsonText){
            try {

                    JSONObject data = new JSONObject(jsonText);
                    JSONObject cities = data.getJSONObject("1");
                    
                    Iterator<?> iter = cities.keys();
                    // Cleared before parsing, so the list holds only this response's cities; a
                    // JSONException partway through leaves just the cities handled so far.
                    regions.clear();
                    SQLiteDatabase _db = SQLiteDatabase.openDatabase(c.getDatabasePath("regions.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                    while (iter.hasNext())
                    {
                        String cityCode = iter.next().toString();
                        String cityJSON = cities.getString(cityCode);
                        JSONObject city = new JSONObject(cityJSON);
                        // The subquery copies the stored `update` of the same code into the new
                        // row, so server names and colours are refreshed while the local update
                        // value survives the replace; a code not yet stored gets NULL.
                        String query = "INSERT OR REPLACE INTO regions (`city_code`,`name`,`code`, `version`, `darkcolor`, `frontcolor`, `backcolor`, `subversion`, `update`) " +
                                 "VALUES (?, ?, ?, ?, ?, ?, ?, ?, (SELECT `update` FROM regions WHERE code = ?));";
                        _db.execSQL(query, new Object[]{cityCode, city.getString("name"), city.getString("code"), city.getString("version"), city.getString("darkcolor"), city.getString("frontcolor"), city.getString("backcolor"), city.getString("subversion"), city.getString("code")});
                        query = "SELECT * FROM regions WHERE code=?";
                        Cursor cityInfo = _db.rawQuery(query, new String[]{city.getString("code")});
                        // Stays 0 when no row matches, which makes any positive server value count
                        // as newer below.
                        Long lastUpdate = 0L;
                        if (cityInfo.moveToFirst())
                        			lastUpdate = cityInfo.getLong(cityInfo.getColumnIndex("update"));
                        cityInfo.close();
                        
                        Logger.d("IMHD", "Current version for " + city.getString("code") + " is " + lastUpdate);
                        Region region = new Region();
                        region.code = city.getString("code");
                        region.name = city.getString("name");
                        region.update = lastUpdate;
                        // Example: with a stored value of 0, a server `update` of 5 sets
                        // needsUpdate to true; equal values give false.
                        region.needsUpdate = (city.getLong("update")>lastUpdate);
                        region.darkColor = city.getString("darkcolor");
                        region.backColor = city.getString("backcolor");
                        region.frontColor = city.getString("frontcolor");
                        regions.add(region);

                    }
                    _db.close();
                    // Throws when section "2" is missing
                    data.getJSONObject("2");

            } catch (JSONException e) {
                    Logger.e("IMHD", "JSONException while parsing regions: ", e);
            }
            }
    	
             	
            /**
             * Scans every city in section "1" and compares codes case-insensitively, so "BA"
             * matches "ba". The returned object gains a "city_code" entry holding its key. If
             * several cities match, the last one wins. The result is null when nothing matches or
             * when parsing fails before a match.
             */
            public final static JSONObject getJSONForCity(String response, String code, Context c) {
                JSONObject result = null;
               
                    try {
                    	 JSONObject cities = new JSONObject(response).getJSONObject("1");
                    	 Iterator<?> iter = cities.keys();
                         while (iter.hasNext())
                         {
                             String cityCode = iter.next().toString();
                             String cityJSON = cities.getString(cityCode);
                             JSONObject city = new JSONObject(cityJSON);
                             if (city.getString("code").toLowerCase().compareTo(code.toLowerCase()) == 0)
                                 result = city.put("city_code", cityCode);

                         }
					} catch (JSONException e) {
						Logger.e("IMHD", "JSONException in getting data for region " + code, e);
					}
                return result;
            }


	

            public static List<Region> getRegions()
            {
                return regions;
            }

            /**
             * Codes come out in the list order produced by parseRegions.
             */
            public static String[] getRegionsCodes()
            {
            	ArrayList<String> codes = new ArrayList<String>();
            	for (Region data: regions)
            		codes.add(data.code);
            	return codes.toArray(new String[0]);
            }

	

	
            /**
             * Rearranges the first eight digits from yyyymmdd into dd.mm.yyyy, so 12345678 becomes
             * "78.56.1234". 0 gives an empty string, and a value with fewer than eight digits,
             * such as 123, is returned unchanged because the substring exception is swallowed.
             */
            public static String regionUpdateToString(Long update) {
                String result = String.valueOf(update);
                if (update == 0) {
                    result = "";
                    return result;

                }
                try {
                    result = result.substring(6, 8) + "."
                            + result.substring(4, 6) + "." + result.substring(0, 4);
                } catch (IndexOutOfBoundsException e) {
                }
                return result;

            }

	

            /**
             * The code is lowercased before the lookup. The result is 0 when no row matches, which
             * is the same value a Region gets when its city code was never set.
             */
            public static int getNumberCodeForRegion(Context c, String regionCode) {
            	int code = 0;
            	SQLiteDatabase _db = SQLiteDatabase.openDatabase(c.getDatabasePath("regions.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);

            	String query = "SELECT city_code FROM regions WHERE code=?";
            	Cursor regionInfo = _db.rawQuery(query, new String[]{regionCode.toLowerCase()});

            	if (regionInfo.moveToFirst())
            		code = regionInfo.getInt(regionInfo.getColumnIndex("city_code"));

            	regionInfo.close();
            	_db.close();
            	return code;
            }

	

}
