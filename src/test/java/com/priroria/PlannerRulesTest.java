/*
 * Plain JUnit tests, with no Android runner, of the parsing and URL rules the planner screens rely
 * on. The server answers are hand-written JSON with single-quoted numeric keys. WALK and RIDE are
 * route parts, and route() wraps parts into a route object. Queries' URL helpers are checked on
 * sample planner URLs: they turn a route into its saved form and read its ends back.
 */
package com.priroria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.priroria.db.Queries;
import com.priroria.json.PlannerParser;
import com.priroria.json.PlannerRoute;
import com.priroria.json.PlannerRoutePart;

import java.util.List;

import org.junit.Test;

/** The rules that the planner jobs rest on: the server's answer and the saved route's address. */
public class PlannerRulesTest {

	/**
	 * A walking part; once parsed it has pedestrian set, no line name and lowLink false, as the
	 * first test asserts.
	 */
	private static final String WALK = "{'2':'17.12.2026','3':598,'4':'17.12.2026','5':600,'6':'Start','7':'Poštová','12':'','13':'false','14':'true'}";
	/**
	 * A ride on line "4" that carries one inter-stop entry under key '0'. The first test removes
	 * that entry for one route to show inter-stops are optional.
	 */
	private static final String RIDE = "{'0':[{'1':'Most SNP','2':604,'3':'0','4':'100'}],'1':'4','2':'17.12.2026','3':600,'4':'17.12.2026',"
			+ "'5':609,'6':'Poštová','7':'Aupark','8':1,'9':0,'10':'100','11':'101','12':'Aupark','13':'true','14':'false'}";

	/**
	 * Wraps parts into a route. The departure goes under key '3', which the parser returns as
	 * departureTime. The items of arrays '8' and '10' together form usedLines, e.g. "[4, X]".
	 */
	private static String route(String parts, int departure) {
		return "{'0':[" + parts + "],'1':1,'2':'17.12.2026','3':" + departure + ",'4':'17.12.2026','5':609,'6':0,'7':11,"
				+ "'8':['4'],'9':'0,90','10':['X']}";
	}

	@Test
	public void routesComeInKeyOrderWithWalkingPartsAndOptionalInterStops() throws Exception {
		// The routes sit under keys '2' and '1', and the parser orders them by key. The route
		// written second, under '1' with departure 598, comes first.
		List<PlannerRoute> routes = PlannerParser.parsePlanner("{'data':{'result':0},'2':" + route(RIDE, 600) + ",'1':"
				+ route(WALK + "," + RIDE.replace("'0':[{'1':'Most SNP','2':604,'3':'0','4':'100'}],", ""), 598) + "}");
		assertEquals(2, routes.size());
		assertEquals(598, routes.get(0).departureTime);
		assertEquals("[4, X]", routes.get(0).usedLines.toString());
		PlannerRoutePart walk = routes.get(0).routeParts.get(0);
		assertTrue(walk.pedestrian);
		assertNull(walk.lineName);
		assertFalse(walk.lowLink);
		PlannerRoutePart ride = routes.get(0).routeParts.get(1);
		assertEquals("4", ride.lineName);
		assertTrue(ride.interStops.isEmpty());
		assertTrue(ride.departureStopOnSign && !ride.arrivalStopOnSign && ride.lowLink);
		assertEquals("101", ride.arrivalZone);
		assertEquals("Most SNP", routes.get(1).routeParts.get(0).interStops.get(0).name);
		assertEquals(604, routes.get(1).routeParts.get(0).interStops.get(0).departure);
	}

	@Test
	public void theResultCodeIsReadAndErrorsOnlyWithResultTwo() throws Exception {
		// Without a 'data' object the result code reads as 0.
		assertEquals(0, PlannerParser.getResultData("{'1':{}}").result);
		// Errors are read only when the result code is 2; with result 1 they stay null even though
		// the JSON has some.
		assertNull(PlannerParser.getResultData("{'data':{'result':1},'errors':['x']}").errors);
		assertArrayEquals(new String[] {"No connection."}, PlannerParser.getResultData("{'data':{'result':2},'errors':['No connection.']}").errors);
	}

	@Test
	public void aSavedRouteKeepsNeitherTheCurrentPlaceNorTheTime() {
		// The context is passed as null. The coordinates after str= become CURRENTLOCATION, the
		// date becomes CURRENTTIME, and every other parameter is kept.
		String here = Queries.modifyFavoriteRoutesURLForPersisting(null, "http://h/ba/api/sk/cp-mob-app?op=rp&key=k&str=g48.1,17.1&dst=z6&date=1797500000&sign=ab&odpr=0");
		assertEquals("http://h/ba/api/sk/cp-mob-app?op=rp&key=k&str=CURRENTLOCATION&dst=z6&date=CURRENTTIME&sign=ab&odpr=0", here);
		assertEquals("CURRENTLOCATION", Queries.getSrcFromFavRoutesURL(here));
		assertEquals("z6", Queries.getDestFromFavRoutesURL(here));
		// A destination given as coordinates is kept as it is; only the date is replaced, because
		// the start here is a stop.
		String stops = Queries.modifyFavoriteRoutesURLForPersisting(null, "http://h/?op=rp&str=z1&dst=g48.1,17.1&date=1&sign=ab");
		assertEquals("http://h/?op=rp&str=z1&dst=g48.1,17.1&date=CURRENTTIME&sign=ab", stops);
		assertEquals("z1", Queries.getSrcFromFavRoutesURL(stops));
	}
}
