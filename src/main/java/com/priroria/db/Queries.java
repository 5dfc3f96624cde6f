/*
 * Reads and writes the app's SQLite transit data through static methods that each open their own
 * connection via DatabaseAdapter and close it before returning. Methods build plain result objects
 * from cursor rows. Several take the selected line direction or stop from
 * ViewStateHandler.lastState(), so that state must be set before they run. Departure queries first
 * find the day's calendar pattern, then turn it into an SQL condition. Favorite routes are stored
 * as URL strings, and helpers cut the source, destination and date parts out of them.
 */
package com.priroria.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Pair;

import com.priroria.Core;
import com.priroria.Logger;
import com.priroria.R;
import com.priroria.Region;
import com.priroria.SmsTicket;
import com.priroria.ViewStateHandler;
import com.priroria.db.results.FavRouteResult;
import com.priroria.db.results.FavStopResult;
import com.priroria.db.results.LineDirectionResult;
import com.priroria.db.results.PlannerChooserResult;
import com.priroria.db.results.StopResult;
import com.priroria.db.results.TimetableResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Queries {
	
	/**
	 * Builds one result per direction of each line flagged favorite. A second query per direction
	 * fills the stop coordinate and name lists in step, so index i of each list describes the same
	 * stop. Only after that is calculate() called.
	 */
	public static List<LineDirectionResult> getFavoriteLines(Context c) {
		SQLiteDatabase db = DatabaseAdapter.openDb(c);
		List<LineDirectionResult> ret = new ArrayList<LineDirectionResult>();
		long t = System.currentTimeMillis();
		
		Cursor cur = db.rawQuery("select l.code as l_code, l.color as l_color, l.background as l_background, " +
				"l.border as l_border, l.border_type as l_border_type, line_direction.id as ld_id, line_direction.terminuses as ls_name " +
				"from lines as l join line_direction on l.id = line_direction.id_line " +
				"where l.favorite = 1 ", null);
		while (cur.moveToNext()) {
			String ld_id = cur.getString(cur.getColumnIndex("ld_id"));
			LineDirectionResult result = new LineDirectionResult();
			
			result.lineDirectionId = ld_id;
			result.code = cur.getString(cur.getColumnIndex("l_code"));
			result.color = cur.getString(cur.getColumnIndex("l_color"));
			result.background = cur.getString(cur.getColumnIndex("l_background"));
			result.border = cur.getString(cur.getColumnIndex("l_border"));
			result.borderType = cur.getString(cur.getColumnIndex("l_border_type"));
			result.lastStop = cur.getString(cur.getColumnIndex("ls_name"));

			// Pickup points without coordinates are left out, so the three lists can be shorter
			// than the direction's full stop list.
			Cursor cur2 = db.rawQuery("select pp.latitude as pp_latitude, pp.longitude as pp_longitude, pp.name as pp_name from line_stops as ls join pickup_points as pp on ls.id_pickup_point = pp.id " +
					"where ls.id_line_direction = '"+ld_id+"' AND (pp.latitude IS NOT NULL AND pp.longitude IS NOT NULL)", null);
			while (cur2.moveToNext()) {
				// Coordinates are stored as text that may use a comma as the decimal mark. The
				// comma is swapped for a dot before parsing, so "48,15" parses as 48.15.
				result.latitudes.add(Float.parseFloat(cur2.getString(cur2.getColumnIndex("pp_latitude")).replace(",",".")));
				result.longitudes.add(Float.parseFloat(cur2.getString(cur2.getColumnIndex("pp_longitude")).replace(",",".")));
				result.stopNames.add(cur2.getString(cur2.getColumnIndex("pp_name")));
			}
			cur2.close();

			result.calculate();
			
			ret.add(result);
		}
		cur.close();
		db.close();
		
		Logger.d("IMHD", "returned "+ret.size()+" results in time="+(System.currentTimeMillis()-t));
		
		return ret;
	}

	
	/**
	 * Lists line directions. With no stop selected it lists every direction. With a stop selected
	 * it lists only directions with a line_stops row at one of that stop's pickup points.
	 */
	public static List<LineDirectionResult> getLines(Context c) {
		SQLiteDatabase db = DatabaseAdapter.openDb(c);
		List<LineDirectionResult> ret = new ArrayList<LineDirectionResult>();
		long t = System.currentTimeMillis();
		
		String query = "";
		if (ViewStateHandler.lastState().stopId == null) {
			query = "select ld.id as ld_id, l.type as l_type, l.code as l_code, l.favorite as l_favorite, l.color as l_color, l.background as l_background, l.border as l_border, l.border_type as l_border_type, " +
					"ld.terminuses as ld_terminuses from lines as l join line_direction as ld on l.id = ld.id_line order by l.code, l.code*1, l.type, l.border_type";
		} else {
			query = "select ld.id as ld_id, l.type as l_type, l.code as l_code, l.favorite as l_favorite, l.color as l_color, l.background as l_background, l.border as l_border, l.border_type as l_border_type, " +
					"ld.terminuses as ld_terminuses from lines as l join line_direction as ld on l.id = ld.id_line join line_stops as ls on ld.id = ls.id_line_direction " +
					"join pickup_points as pp on ls.id_pickup_point = pp.id where pp.id_stop = '"+ViewStateHandler.lastState().stopId+"' order by l.code, l.code*1, l.type, l.border_type";
		}

		Cursor cur = db.rawQuery(query, null);
		while (cur.moveToNext()) {
			LineDirectionResult result = new LineDirectionResult();
			result.lineDirectionId = cur.getString(cur.getColumnIndex("ld_id"));
			result.code = cur.getString(cur.getColumnIndex("l_code"));
			result.favorite = cur.getInt(cur.getColumnIndex("l_favorite")) == 1;
			result.color = cur.getString(cur.getColumnIndex("l_color"));
			result.background = cur.getString(cur.getColumnIndex("l_background"));
			result.border = cur.getString(cur.getColumnIndex("l_border"));
			result.borderType = cur.getString(cur.getColumnIndex("l_border_type"));
			// Only the text before the first semicolon of terminuses is kept, so "A;B" gives
			// lastStop "A".
			result.lastStop = cur.getString(cur.getColumnIndex("ld_terminuses")).split("\\;")[0];
			result.type = cur.getString(cur.getColumnIndex("l_type"));
			ret.add(result);
		}
		
		cur.close();
		db.close();
		
		Logger.d("IMHD", "returned "+ret.size()+" results in time="+(System.currentTimeMillis()-t));
		
		return ret;
	}

	
	/**
	 * Lists stops. With no line direction selected it lists every stop by name. Otherwise it lists
	 * the stops that the selected direction's line_stops rows reach. The left joins to POIs can
	 * yield several rows per stop.
	 */
	public static List<StopResult> getStops(Context c) {
		SQLiteDatabase db = DatabaseAdapter.openDb(c);
		List<StopResult> ret = new ArrayList<StopResult>();
		long t = System.currentTimeMillis();
		
		String query = "";
		if (ViewStateHandler.lastState().lineDirectionId == null) {
			// In this branch pp_id is the stop id itself. The dedupe key below is therefore the
			// stop id here and the pickup point id in the other branch.
			query = "select s.id as pp_id, s.id as s_id, s.name as s_name, p.name as p_name, s.comment as s_comment " +
					"from stops as s " +
					"left join poi_stop ps on s.id = ps.id_stop " +
					"left join pois as p on ps.id_poi = p.id "+
					"order by s.name";
		} else {
			query = "select pp.id as pp_id, s.id as s_id, s.name as s_name, p.name as p_name, s.comment as s_comment "+
					"from stops as s join pickup_points as pp on s.id = pp.id_stop " +
					"join line_stops as ls on ls.id_pickup_point = pp.id " +
					"left join poi_stop ps on s.id = ps.id_stop " +
					"left join pois as p on ps.id_poi = p.id "+
					"where ls.id_line_direction = '"+ViewStateHandler.lastState().lineDirectionId+"'";
		}

		Cursor cur = db.rawQuery(query, null);
		List<String> stops = new ArrayList<String>();
		StopResult r = new StopResult();
		while (cur.moveToNext()) {
			// Rows whose key is already in stops are skipped, so only the first row for each key
			// becomes an entry and supplies its POI name.
			if (stops.contains(cur.getString(cur.getColumnIndex("pp_id")))) {
				continue;
			}
			String stopId = cur.getString(cur.getColumnIndex("s_id"));
			if (!stops.contains(cur.getString(cur.getColumnIndex("pp_id")))) {
				r = new StopResult();
				r.stopId = stopId;
				stops.add(cur.getString(cur.getColumnIndex("pp_id")));
				
				// pickupPointId is only meaningful in the line-direction branch, where pp_id
				// really is a pickup point id.
				if (ViewStateHandler.lastState().lineDirectionId != null) {
					r.pickupPointId = cur.getString(cur.getColumnIndex("pp_id"));
				}
				r.comment = cur.getString(cur.getColumnIndex("s_comment"));
				r.name = cur.getString(cur.getColumnIndex("s_name"));
				r.noAccentName = Core.stripAccents(r.name);
				ret.add(r);
			}
			int pNameIndex = cur.getColumnIndex("p_name");
			// A row with no matching POI yields an empty string, which is still added to both
			// lists.
			String pois = cur.isNull(pNameIndex) ? "" : cur.getString(pNameIndex);
			if (pois != null) {
				r.pois.add(pois);
				r.noAccentPois.add(Core.stripAccents(pois));
			}
		}
		
		cur.close();
		db.close();
		
		// The last entry in returned order is marked as terminus. For the line-direction branch
		// that order is whatever the query returns, because that query has no order by.
		if (!ret.isEmpty()) {
			ret.get(ret.size()-1).terminus = true;
		}
		
		Logger.d("IMHD", "returned "+ret.size()+" results in time="+(System.currentTimeMillis()-t));
		
		return ret;
	}

	
	/**
	 * Finds upcoming departures at favorite stops for the day's calendar pattern. Rows come sorted
	 * by stop name, then departure. Consecutive rows with the same stop id are folded into one
	 * result that keeps the first two departures as line1/time1 and line2/time2.
	 */
	public static List<FavStopResult> getFavoriteStops(Context c) {
		SQLiteDatabase db = DatabaseAdapter.openDb(c);
		List<FavStopResult> ret = new ArrayList<FavStopResult>();
		long t = System.currentTimeMillis();
		
		String calPattern = getCalendarPatternForShiftedDate(c);
		
		// Departures are stored as minutes of the day, and only those strictly later than now are
		// selected.
		int minuteOfDay = Core.getMinuteOfDay();
		String query = "select "
						+ "l.code as l_code, "
						+ "l.border as l_border, "
						+ "l.border_type as l_border_type, "
						+ "l.background as l_background, "
						+ "l.color as l_color, "
						+ "ld.terminuses as ld_terminuses, "
						+ "s.id as s_id, "
						+ "s.name as s_name, "
						+ "t.departure as t_departure "
						+ "from timetable as t "
						+ "join pickup_points as pp on t.id_pickup_point = pp.id "
						+ "join stops as s on s.id = pp.id_stop "
						+ "join line_variant as lv on t.id_line_variant = lv.id "
						+ "join line_direction as ld on lv.id_line_direction = ld.id "
						+ "join lines as l on ld.id_line = l.id "
						+ "where s.favorite = 1 and "
						+ calendarPatternToCondition(calPattern)
						+ " and t.departure > "+minuteOfDay
						+ " order by s.name, t.departure";

		Logger.d("IMHD", "executing : "+query);
		Cursor cur = db.rawQuery(query, null);

		FavStopResult result = new FavStopResult();
		while (cur.moveToNext()) {
			String stopId = cur.getString(cur.getColumnIndex("s_id"));
			// A new result starts whenever the stop id changes from the previous row. This relies
			// on the order by keeping each stop's rows together.
			if (!stopId.equals(result.stopId)) {
				result = new FavStopResult();
				result.stopId = stopId;
				ret.add(result);
				result.name = cur.getString(cur.getColumnIndex("s_name"));
				
			}
			if (result.line1.code == null) {
				result.line1.code = cur.getString(cur.getColumnIndex("l_code"));
				result.line1.border = cur.getString(cur.getColumnIndex("l_border"));
				result.line1.borderType = cur.getString(cur.getColumnIndex("l_border_type"));
				result.line1.background = cur.getString(cur.getColumnIndex("l_background"));
				result.line1.color = cur.getString(cur.getColumnIndex("l_color"));
				result.line1.lastStop = cur.getString(cur.getColumnIndex("ld_terminuses"));
				// time1 is minutes from now. For example, minuteOfDay 600 and departure 615 give
				// 15.
				result.time1 = cur.getInt(cur.getColumnIndex("t_departure")) - minuteOfDay;
			} else if (result.line2.code == null) {
				result.line2.code = cur.getString(cur.getColumnIndex("l_code"));
				result.line2.border = cur.getString(cur.getColumnIndex("l_border"));
				result.line2.borderType = cur.getString(cur.getColumnIndex("l_border_type"));
				result.line2.background = cur.getString(cur.getColumnIndex("l_background"));
				result.line2.color = cur.getString(cur.getColumnIndex("l_color"));
				result.line2.lastStop = cur.getString(cur.getColumnIndex("ld_terminuses"));
				result.time2 = cur.getInt(cur.getColumnIndex("t_departure")) - minuteOfDay;
			}
		}
		
		cur.close();
		db.close();
		Logger.d("IMHD", "returned "+ret.size()+" results in time="+(System.currentTimeMillis()-t));
		
		return ret;
	}


	/**
	 * Looks up the calendar type for Core.shiftedDateAsString(). It falls back to "c" when the
	 * calendar table has no row for that date. The result feeds calendarPatternToCondition.
	 */
	private static String getCalendarPatternForShiftedDate(Context c) {
		SQLiteDatabase db = DatabaseAdapter.openDb(c);
		String calPattern;
		Cursor cur = db.rawQuery("select type from calendar where date = '"+Core.shiftedDateAsString()+"'", null);
		if (!cur.moveToNext()) {
			Logger.d("IMHD", "no calendar found for today: "+Core.shiftedDateAsString());
			calPattern = "c";
		} else { 
			calPattern = cur.getString(0);
			Logger.d("IMHD", "calendar for today is: "+calPattern);
		}
		cur.close();
		db.close();
		return calPattern;
	}
	
	
	/**
	 * Returns stops with coordinates lying within 3000 m of currentLocation. When currentLocation
	 * is null it uses Core.getGpsLocation instead.
	 */
	public static List<StopResult> getStopsForMap(Context c, Location currentLocation) {
		List<StopResult> ret = new ArrayList<StopResult>();
		SQLiteDatabase db = DatabaseAdapter.openDb(c);
		String query = 	"SELECT id, name, latitude, longitude FROM stops WHERE (latitude IS NOT NULL AND longitude IS NOT NULL)";
		Cursor cur = db.rawQuery(query, null);
		Location l = currentLocation==null ? Core.getGpsLocation(c) : currentLocation;
		while (cur.moveToNext()) {
			StopResult stopResult = new StopResult();
			stopResult.stopId = cur.getString(cur.getColumnIndex("id"));
			stopResult.name = cur.getString(cur.getColumnIndex("name"));
			stopResult.latitude = Float.parseFloat(cur.getString(cur.getColumnIndex("latitude")).replace(",","."));
			stopResult.longitude = Float.parseFloat(cur.getString(cur.getColumnIndex("longitude")).replace(",","."));
			
			Location location = new Location("location");
			location.setLongitude(stopResult.longitude);
			location.setLatitude(stopResult.latitude);
			
			// Keeps only stops within 3000 m of l.
			if(Math.abs(Core.distance(l, location)) > 3000.00d) continue;
			
			ret.add(stopResult);
		}
		cur.close();
		db.close();
		
		return ret;
	}
	
	
	/**
	 * Lists every pickup point as id and name pairs, sorted by name, for the planner chooser.
	 */
	public static List<PlannerChooserResult> getAllPickupPointsForPlanner(Context c) {
		List<PlannerChooserResult> ret = new ArrayList<PlannerChooserResult>();
		SQLiteDatabase db = DatabaseAdapter.openDb(c);
		Cursor cur = db.rawQuery("select pp.id as pp_id, pp.name as pp_name from pickup_points as pp order by pp.name", null);
		while (cur.moveToNext()) {
			PlannerChooserResult pchr = new PlannerChooserResult();
			pchr.id = cur.getString(cur.getColumnIndex("pp_id"));
			pchr.name = cur.getString(cur.getColumnIndex("pp_name"));
			ret.add(pchr);
		}
		cur.close();
		db.close();
		
		return ret;
		
	}
	
	
	/**
	 * Builds one entry per stored favorite route. The route URL doubles as the row id.
	 */
	public static List<FavRouteResult> getFavoriteRoutes(Context c) {
		List<FavRouteResult> ret = new ArrayList<FavRouteResult>();
		SQLiteDatabase db = DatabaseAdapter.openDb(c);
		
		Cursor cur = db.rawQuery("select id from favorite_routes", null);
		while (cur.moveToNext()) {
			FavRouteResult frr = new FavRouteResult();
			frr.url = cur.getString(0);
			// The stored id is the route URL. A source starting with "g", or the CURRENTLOCATION
			// placeholder that modifyFavoriteRoutesURLForPersisting stores for it, is shown as the
			// current location. Otherwise its first character is dropped and the rest is looked up
			// as a stop id, and the destination is handled the same way. The name is null when no
			// stop matches.
			String src = Queries.getSrcFromFavRoutesURL(frr.url);
			if (src.startsWith("g") || src.equals("CURRENTLOCATION")) {
				frr.srcStopName = c.getResources().getString(R.string.from_current_location);
			} else {
				frr.srcStopName = getStopNameById(c, src.substring(1));
			}
			String dest = Queries.getDestFromFavRoutesURL(frr.url);
			// Unlike the source, the destination has no current-location case and always goes to a
			// stop lookup.
			frr.destStopName = getStopNameById(c, dest.substring(1));
			
			ret.add(frr);
		}
		cur.close();
		db.close();
		
		return ret;
	}
	
	
	/**
	 * Returns the name of the stop with this id, or null when none exists. It opens a separate
	 * connection even while the caller's connection is still open.
	 */
	private static String getStopNameById(Context c, String id) {
		String ret = null;
		SQLiteDatabase db = DatabaseAdapter.openDb(c);
		Cursor cur = db.rawQuery("select name from stops where id = ?", new String[]{String.valueOf(id)});
		if (cur.moveToNext()) {
			ret = cur.getString(0);
		}
		cur.close();
		db.close();
		return ret;
	}
	
	
	/**
	 * Collects departure times for the selected line direction at the selected stop under the
	 * day's calendar pattern. Rows with the same minute merge into one pair, whose symbols are
	 * joined in row order. Distinct symbol and comment notes are gathered as "symbol - comment".
	 */
	public static TimetableResult getTimetableResult(Context c) {
		List<Pair<Integer, String>> departures = new ArrayList<Pair<Integer, String>>();
		String calPattern = getCalendarPatternForShiftedDate(c);
		Set<String> commentsForTimeTable = new HashSet<String>();
		
		SQLiteDatabase db = DatabaseAdapter.openDb(c);

		// IFNULL turns a missing variant comment or symbol into "", so symbols can be joined and
		// empty comments skipped.
		String query = 	"select " +
						"IFNULL(lvc.comment,'') as comment, " +
						"IFNULL(lvc.symbol,'') as symbol, " +
						"l.type, "+
						"t.departure as t_departure " +
						"from timetable as t " +
						"join pickup_points as pp on t.id_pickup_point = pp.id " +
						"join stops as s on pp.id_stop = s.id " +
						"join line_variant as lv on t.id_line_variant = lv.id " +
						"join line_direction as ld on lv.id_line_direction = ld.id " +
						"join lines as l on ld.id_line = l.id " +
						"left join line_variant_comments as lvc on lv.id = lvc.id_line_variant " +
						"where lv.id_line_direction = '"+ViewStateHandler.lastState().lineDirectionId+"' " +
						"and s.id = '"+ViewStateHandler.lastState().stopId+"' " +
						"and "+calendarPatternToCondition(calPattern)+" " +
						"order by t.departure";
		
		Logger.d("IMHD", "executing : "+query);

		Cursor cur = db.rawQuery(query, null);
		String lineType = "";
		while (cur.moveToNext()) {
			Pair<Integer, String> time = new Pair<Integer, String>(cur.getInt(cur.getColumnIndex("t_departure")), cur.getString(cur.getColumnIndex("symbol")));
			String comment = cur.getString(cur.getColumnIndex("comment"));
			
			// Rows are ordered by departure, so equal minutes are adjacent. For example, rows
			// (615,"a") and (615,"b") become one pair (615,"ab").
			if (departures.size() > 0 && departures.get(departures.size()-1).first == cur.getInt(cur.getColumnIndex("t_departure"))) {
				departures.set(departures.size()-1, new Pair<Integer, String>(cur.getInt(cur.getColumnIndex("t_departure")), departures.get(departures.size()-1).second + cur.getString(cur.getColumnIndex("symbol"))));
				
				if(!"".equals(comment) && !commentsForTimeTable.contains(cur.getColumnIndex("symbol") + " - " + comment)) {
					commentsForTimeTable.add(cur.getString(cur.getColumnIndex("symbol")) + " - " + comment);
				}
			} else {
				departures.add(time);
				// lineType is overwritten for each new departure minute, so it ends up holding the
				// type from the last such row.
				lineType = cur.getString(cur.getColumnIndex("type"));
				if(!"".equals(comment) && !commentsForTimeTable.contains(cur.getColumnIndex("symbol") + " - " + comment)) {
					commentsForTimeTable.add(cur.getString(cur.getColumnIndex("symbol")) + " - " + comment);
				}
			}
		}
		
		cur.close();
		db.close();
		
		return new TimetableResult(departures, commentsForTimeTable, lineType);
	}

	
	/**
	 * Reads the favorite column of the row with this id in tableName. The table name goes straight
	 * into the SQL, so it must name a table that has id and favorite columns. It returns false
	 * when no row matches.
	 */
	public static boolean isFavorite(Context c, String tableName, String id) {
		boolean ret = false;
		SQLiteDatabase db = DatabaseAdapter.openDb(c);
		Cursor cur = db.rawQuery("select favorite from "+tableName+" where id = ?", new String[]{String.valueOf(id)});
		if (!cur.moveToNext()) {
			cur.close();
			db.close();
		} else { 
			ret = cur.getInt(0) == 1;
			cur.close();
			db.close();
			Logger.d("IMHD", tableName+"[id="+id+"].favorite="+ret);
		}
		return ret;
	}
	
	
	/**
	 * Returns true when a favorite_routes row with this id exists and its id is not null.
	 */
	public static boolean isFavoriteRoute(Context c, String id) {
		boolean result = false;
		SQLiteDatabase db = DatabaseAdapter.openDb(c);
		Cursor cur = db.rawQuery("select id from favorite_routes where id = ?", new String[]{String.valueOf(id)});
		if (!cur.moveToNext()) {
			cur.close();
			db.close();
			Logger.d("IMHD", "favorite route with id ="+id+" doesn't exist");
		} else { 
			String ret = cur.getString(0);
			cur.close();
			db.close();
			result = ret != null;
		}
		return result;
	}
	
	
	/**
	 * Returns the number of favorite_routes rows deleted, so 0 means no row had this id.
	 */
	public static int deleteFavoriteRoute(Context c, String id) {
		SQLiteDatabase db = DatabaseAdapter.openDbForWrite(c);
		int ret = db.delete("favorite_routes", "id = ?", new String[]{String.valueOf(id)});
		db.close();
		
		Logger.d("IMHD", "favorite route delete with id = "+id+" returned: "+ret);
		
		return ret;
	}
	
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	public static long insertFavoriteRoute(Context c, String id) {
		SQLiteDatabase db = DatabaseAdapter.openDbForWrite(c);
		ContentValues cont = new ContentValues();
		cont.put("id", id);
		long ret = db.insert("favorite_routes", null, cont);
		db.close();
		
		Logger.d("IMHD", "favorite route insert with id = "+id+" returned: "+ret);
		
		return ret;
	}

	
	/**
	 * Reads the current flag through isFavorite and then writes the opposite value on a separate
	 * write connection. For an id with no row, isFavorite gives false, so 1 is written, but the
	 * update matches no rows.
	 */
	public static void toggleFavorite(Context c, String tableName, String id) {
		boolean isFavorite = isFavorite(c, tableName, id);
		int toggle = isFavorite ? 0 : 1;
		SQLiteDatabase db = DatabaseAdapter.openDbForWrite(c);
		ContentValues args = new ContentValues();
		args.put("favorite", toggle);
		db.update(tableName, args, "id = ?", new String[]{id});
		db.close();
		Logger.d("IMHD", tableName+"["+id+"].favorites set to "+toggle);
	}


	/**
	 * Returns display attributes for the line with this code. When no line matches, the result
	 * keeps all fields as newly constructed.
	 */
	public static LineDirectionResult getLineByCode(Context c, String code) {
		SQLiteDatabase db = DatabaseAdapter.openDb(c);
		Cursor cur = db.rawQuery("select code, color, background, border, border_type from lines where code = ?", new String[]{String.valueOf(code)});
		
		LineDirectionResult result = new LineDirectionResult();
		if (cur.moveToNext()) {
			result.code = cur.getString(0);
			result.color = cur.getString(1);
			result.background = cur.getString(2);
			result.border = cur.getString(3);
			result.borderType = cur.getString(4);
		}
		cur.close();
		db.close();
		
		return result;
	}
	
	
	/**
	 * Returns the id of the line owning the selected direction, or "" when none matches.
	 */
	public static String getLineIdByCachedLineDirectionId(Context c) {
		SQLiteDatabase db = DatabaseAdapter.openDb(c);
		Cursor cur = db.rawQuery("select l.id from lines as l " +
								  "join line_direction as ld on l.id = ld.id_line " +
								  "where ld.id = '"+ViewStateHandler.lastState().lineDirectionId+"'", null);
		
		String ret = "";
		if (cur.moveToNext()) {
			ret = cur.getString(0);
		}
		
		cur.close();
		db.close();
		
		return ret;
	}
	
	
	/**
	 * Returns the name of the selected stop, or "" when no stop has that id.
	 */
	public static String getStopsNameByCachedId(Context c) {
		SQLiteDatabase db = DatabaseAdapter.openDb(c);
		Cursor cur = db.rawQuery("select name from stops where id = '"+ViewStateHandler.lastState().stopId+"'", null);
		
		String ret = "";
		if (cur.moveToNext()) {
			ret = cur.getString(0);
		}
		
		cur.close();
		db.close();
		
		Logger.d("IMHD", "getStopsNameByCachedId="+ret);
		
		return ret;
	}
	
	/**
	 * Returns the name and coordinates of the selected stop. If either coordinate is missing or
	 * unparsable, the exception is swallowed, and coordinates not yet parsed stay as StopResult
	 * initialized them.
	 */
	public static StopResult getStopsDetailsByCachedId(Context c) {
		SQLiteDatabase db = DatabaseAdapter.openDb(c);
		Cursor cur = db.rawQuery("select name, latitude, longitude from stops where id = '"+ViewStateHandler.lastState().stopId+"'", null);
		
		StopResult ret = new StopResult();
		if (cur.moveToNext()) {
			ret.name = cur.getString(0);
			try {
				ret.latitude = Float.parseFloat(cur.getString(1).replace(",","."));
				ret.longitude = Float.parseFloat(cur.getString(2).replace(",","."));
			} catch(Exception e) {
				
			}
		}
		
		cur.close();
		db.close();
				
		return ret;
	}
	
	
	/**
	 * Returns the code of the line owning the selected direction, or "" when none matches.
	 */
	public static String getLineCodeByCachedLineDirectionId(Context c) {
		SQLiteDatabase db = DatabaseAdapter.openDb(c);
		Cursor cur = db.rawQuery("select l.code from lines as l " +
				  "join line_direction as ld on l.id = ld.id_line " +
				  "where ld.id = '"+ViewStateHandler.lastState().lineDirectionId+"'", null);

		String ret = "";
		if (cur.moveToNext()) {
			ret = cur.getString(0);
		}
		
		cur.close();
		db.close();
		
		Logger.d("IMHD", "getLineCodeByCachedLineDirectionId="+ret);
		
		return ret;
	}
	

	/**
	 * Returns the whole terminuses text of the selected direction, not split at semicolons, or ""
	 * when none matches.
	 */
	public static String getLineTerminusByCachedLineDirectionId(Context c) {
		SQLiteDatabase db = DatabaseAdapter.openDb(c);
		Cursor cur = db.rawQuery("select ld.terminuses from lines as l " +
				  "join line_direction as ld on l.id = ld.id_line " +
				  "where ld.id = '"+ViewStateHandler.lastState().lineDirectionId+"'", null);

		String ret = "";
		if (cur.moveToNext()) {
			ret = cur.getString(0);
		}
		
		cur.close();
		db.close();
		
		Logger.d("IMHD", "getLineTerminusByCachedLineDirectionId="+ret);
		
		return ret;
	}
	
	
	/**
	 * Turns a calendar pattern ("default code|line|line ...") into an SQL condition
	 * on t.id_calendar and l.code.
	 */
	private static String calendarPatternToCondition(String pattern) {
		// The first whitespace-separated token is the default calendar id. Each later token is
		// "calendarId|code|code...", which routes those line codes to that calendar. Pattern "c
		// x|5|7" gives ((t.id_calendar = 'x' and l.code in ('5','7')) or (t.id_calendar = 'c' and
		// l.code not in ('5','7'))). A bare "c" gives ((t.id_calendar = 'c')).
		String condition = "(";
		String[] split = pattern.split("\\s+");
		
		HashMap<String, List<String>> codes = new HashMap<String, List<String>>();
		List<String> allLineCodes = new ArrayList<String>();
		for (int i = 1; i < split.length; i++) {
			String[] splitElems = split[i].split("\\|");
			List<String> l = new ArrayList<String>();
			for (int y = 1; y < splitElems.length; y++) {
				l.add(splitElems[y]);
			}
			// A repeated calendar id replaces the earlier codes in the map, but allLineCodes still
			// keeps the codes from both tokens.
			codes.put(splitElems[0], l);
			allLineCodes.addAll(l);
		}

		// Entries come in HashMap order. That does not change the result, because they are joined
		// with or.
		for (Map.Entry<String, List<String>> entry : codes.entrySet()) {
			condition += 	"(t.id_calendar = '"+entry.getKey()+"' "+
							"and l.code in "+getInCondition(entry.getValue())+") or ";
		}
		
		condition += 	"(t.id_calendar = '"+split[0]+"'";
		if (!allLineCodes.isEmpty()) {
			condition += " and l.code not in "+getInCondition(allLineCodes);
		}
		condition += 	"))";
		
		return condition;
	}
	
	
	/**
	 * Quotes each string and joins them with commas in parentheses, so ["5","7"] gives ('5','7').
	 * A null or empty collection gives "".
	 */
	private static String getInCondition(Collection<String> strings) {
		if (strings == null || strings.isEmpty()) return "";
		String str = "";
		for (String s: strings) {
			str += ",'"+s+"'";
		}
		return "("+str.substring(1)+")";
	}
	
	
	/**
	 * Normalizes a planner URL before storing it as a favorite route. A source value starting with
	 * "g" becomes CURRENTLOCATION, and the date value always becomes CURRENTTIME. The URL must
	 * contain "&str" before "&dst" and "&date" before "&sign", otherwise substring throws.
	 */
	public static String modifyFavoriteRoutesURLForPersisting(Context c, String url) {		
		int strIdx = url.indexOf("&str");
		int dstIdx = url.indexOf("&dst");
		// The source value starts 5 characters after "&str", past "&str=". For example,
		// "&str=gABC&dst=s9" has source "gABC", so it is replaced.
		if (url.substring(strIdx+5, dstIdx).startsWith("g")) {
			url = url.substring(0, strIdx) + "&str=CURRENTLOCATION" + url.substring(dstIdx);	
		}
		int dateIdx = url.indexOf("&date");
		int signIdx = url.indexOf("&sign");
		// Everything from "&date" up to "&sign" is replaced, so any date value is dropped
		// regardless of format.
		url = url.substring(0, dateIdx) + "&date=CURRENTTIME" + url.substring(signIdx);
		
		Logger.d("IMHD", "url after modification: "+url);
		
		return url;
	}
	
	
	/**
	 * Returns the text between "&str=" and "&dst", for example "s12" from "&str=s12&dst=s9".
	 */
	public static String getSrcFromFavRoutesURL(String url) {
		int strIdx = url.indexOf("&str");
		int dstIdx = url.indexOf("&dst");
		return url.substring(strIdx+5, dstIdx);
	}
	

	/**
	 * Returns the text between "&dst=" and "&date". The URL must have "&dst" before "&date".
	 */
	public static String getDestFromFavRoutesURL(String url) {
		int strIdx = url.indexOf("&dst");
		int dstIdx = url.indexOf("&date");
		return url.substring(strIdx+5, dstIdx);
	}
	
	
	/**
	 * Takes the midpoint of the bounding box of all stop coordinates. REPLACE changes comma
	 * decimals to dots so the values read as floats. The list holds longitude first, then
	 * latitude.
	 */
	public static List<Float> getCityCenter(Context c) {
		SQLiteDatabase db = DatabaseAdapter.openDb(c);
		Cursor cur = db.rawQuery("select " +
				"REPLACE(MAX(latitude), ',', '.') as max_lat , " +
				"REPLACE(MIN(latitude), ',', '.') as min_lat, " +
				"REPLACE(MAX(longitude), ',', '.') as max_long, " +
				"REPLACE(MIN(longitude), ',', '.') as min_long " +
				"from stops;", null);
		
		List<Float> ret = new ArrayList<Float>();
		if (cur.moveToNext()) {
			ret.add((cur.getFloat(cur.getColumnIndex("max_long")) + cur.getFloat(cur.getColumnIndex("min_long"))) / 2);
			ret.add((cur.getFloat(cur.getColumnIndex("max_lat")) + cur.getFloat(cur.getColumnIndex("min_lat"))) / 2);
		}
		
		cur.close();
		db.close();
		
		return ret;
	}

	
	/**
	 * Reads SMS ticket options for the current region's numeric code and the device language, such
	 * as "en". Only the send-to number and description are filled.
	 */
	public static List<SmsTicket> getSmsTicketsForRegion(Context context){
		SQLiteDatabase db =  DatabaseAdapter.openDb(context);
		String currentLanguage = Locale.getDefault().getLanguage();
		int regionCode = Region.getNumberCodeForRegion(context, Core.regionCode);
		Cursor cur = db.rawQuery("select send_to, type_message from sms where region_code = "+regionCode+" and language_code = '"+currentLanguage+"'", null);
		
		List<SmsTicket> result = new ArrayList<SmsTicket>();
		
		while (cur.moveToNext()) {
			int send_to = cur.getInt(cur.getColumnIndex("send_to"));
			String type = cur.getString(cur.getColumnIndex("type_message"));
			
			SmsTicket sms = new SmsTicket();
			sms.setSendTo(send_to);
			sms.setDescription(type);
			
			result.add(sms);
		}
		
		cur.close();
		db.close();
		
		return result;
	}
	
	
	/**
	 * Deletes every row in the sms table regardless of region or language.
	 */
	public static void removeAllSmsTickets(Context context) {
		SQLiteDatabase db =  DatabaseAdapter.openDbForWrite(context);
		db.delete("sms",null,null);
		db.close();
	}
	
	
	/**
	 * Inserts one row per ticket on a single write connection, passing each value as a bound
	 * string parameter. Both region_name and region_code receive getCityCode().
	 */
	public static void addSmsTicket(Context context, List<SmsTicket> sms) {
		SQLiteDatabase db =  DatabaseAdapter.openDbForWrite(context);
		for(SmsTicket _sms : sms) {
			String query = "INSERT INTO 'sms' ('region_name','region_code','type_message','send_to','price','language_code','sms_text') VALUES " +
					"(?, ?, ?, ?, ?, ?, ?)";
			db.execSQL(query, new Object[]{
					String.valueOf(_sms.getCityCode()),
					String.valueOf(_sms.getCityCode()),
					String.valueOf(_sms.getDescription()),
					String.valueOf(_sms.getSendTo()),
					String.valueOf(_sms.getPrice()),
					String.valueOf(_sms.getLanguage()),
					String.valueOf(_sms.getMessageText())});
		}
		db.close();
	}

	/**
	 * Returns the id of the last stop whose name matches exactly, or 0 when none matches.
	 */
	public static int getStopId(Context context, String stopName) {
		SQLiteDatabase db =  DatabaseAdapter.openDb(context);
		int result = 0;
		Cursor cur = db.rawQuery("SELECT id FROM stops WHERE name = ?", new String[]{String.valueOf(stopName)});
		
		while (cur.moveToNext()) {
			
			result = cur.getInt(cur.getColumnIndex("id"));
		}
		
		cur.close();
		db.close();
		return result;
	}
}
