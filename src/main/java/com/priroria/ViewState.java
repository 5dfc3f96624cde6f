/*
 * Holds the navigation state of one screen: the activity class to show, menu and submenu indices,
 * the selected stop and line direction, the planner's form values and found routes, map
 * coordinates and ticket type. ViewStateHandler keeps a stack of these objects. Each navigation
 * copies the top entry with getCopy and changes only some fields of the copy, so every field it
 * leaves alone carries forward to the next screen.
 */
package com.priroria;

import com.priroria.activities.FavoriteLinksActivity;
import com.priroria.json.PlannerRoute;

import java.util.ArrayList;
import java.util.List;

public class ViewState {

	/**
	 * The activity ViewStateHandler starts while this entry is on top of its stack; the
	 * constructor sets FavoriteLinksActivity.
	 */
	public Class<?> activityClass;
	public int menuIndex;

	public int subMenuIndex;
	public String stopId;
	public String lineDirectionId;
	/**
	 * In ViewStateHandler.startPlanner, 0 sends a chosen stop to the from fields and any other
	 * value sends it to the to fields.
	 */
	public int plannerClickedItem;
	public String plannerFromLocationId, plannerToLocationId;
	public String plannerFromLocationName, plannerToLocationName;
	/**
	 * The constructor gives these positions the defaults 0, 1, 1, 2, 5, 1 and 0.
	 */
	public int plannerSpinner1, plannerSpinner2, plannerSpinner3, plannerSpinner4, plannerSpinner5, plannerSpinner6, plannerSpinner7;
	public int plannerHour, plannerMinute;
	public int plannerYear, plannerMonth, plannerDay;
	public int plannerRoutePos;
	/**
	 * Replaced as a whole by ViewStateHandler.startFoundRoutes with the parsed routes.
	 */
	public List<PlannerRoute> plannerRoutes;
	public boolean chooseStopForPlannerRequested;
	public String routeURL;
	/**
	 * ViewStateHandler.startImhdMap fills these from the chosen stop result and the entry's
	 * stopId.
	 */
	public String ttStopName, ttStopId;
	public float latitude, longitude;
	public int ticketType;
	public String pickupPointId;

	/**
	 * Fields not assigned here (ttStopName, ttStopId, latitude, longitude, ticketType,
	 * pickupPointId) keep the Java defaults: null, 0 or 0f.
	 */
	public ViewState() {
		activityClass = FavoriteLinksActivity.class;
		menuIndex = 0;

		subMenuIndex = 0;
		stopId = null;
		lineDirectionId = null;
		plannerClickedItem = 0;
		plannerFromLocationId = null;
		plannerFromLocationName = null;
		plannerToLocationId = null;
		plannerToLocationName = null;
		plannerSpinner1 = 0;
		plannerSpinner2 = 1;
		plannerSpinner3 = 1;
		plannerSpinner4 = 2;
		plannerSpinner5 = 5;
		plannerSpinner6 = 1;
		plannerSpinner7 = 0;
		plannerHour = 0;
		plannerMinute = 0;
		plannerYear = 0;
		plannerMonth = 0;
		plannerDay = 0;
		plannerRoutePos = 0;
		plannerRoutes = new ArrayList<PlannerRoute>();
		chooseStopForPlannerRequested = false;
		routeURL = null;
	}

	/**
	 * Every field is copied. Strings and the class reference are shared, which is harmless because
	 * they cannot change. The route list is copied into a new list, so the two entries can grow or
	 * shrink their lists independently, but they still hold the same PlannerRoute objects.
	 */
	public ViewState getCopy() {
		ViewState vs = new ViewState();

		vs.activityClass = activityClass;
		vs.menuIndex = menuIndex;

		vs.subMenuIndex = subMenuIndex;
		vs.stopId = stopId;
		vs.lineDirectionId = lineDirectionId;
		vs.plannerClickedItem = plannerClickedItem;
		vs.plannerFromLocationId = plannerFromLocationId;
		vs.plannerFromLocationName = plannerFromLocationName;
		vs.plannerToLocationId = plannerToLocationId;
		vs.plannerToLocationName = plannerToLocationName;
		vs.plannerSpinner1 = plannerSpinner1;
		vs.plannerSpinner2 = plannerSpinner2;
		vs.plannerSpinner3 = plannerSpinner3;
		vs.plannerSpinner4 = plannerSpinner4;
		vs.plannerSpinner5 = plannerSpinner5;
		vs.plannerSpinner6 = plannerSpinner6;
		vs.plannerSpinner7 = plannerSpinner7;
		vs.plannerHour = plannerHour;
		vs.plannerMinute = plannerMinute;
		vs.plannerYear = plannerYear;
		vs.plannerMonth = plannerMonth;
		vs.plannerDay = plannerDay;
		vs.plannerRoutePos = plannerRoutePos;
		// addAll fills the empty list that the constructor created for vs, rather than sharing
		// this entry's list.
		vs.plannerRoutes.addAll(plannerRoutes);
		vs.chooseStopForPlannerRequested = chooseStopForPlannerRequested;
		vs.routeURL = routeURL;
		vs.ttStopName = ttStopName;
		vs.ttStopId = ttStopId;
		vs.latitude = latitude;
		vs.longitude = longitude;
		vs.ticketType = ticketType;
		vs.pickupPointId = pickupPointId;

		return vs;
	}

	/**
	 * ViewStateHandler.print logs each stack entry with this. Only part of the fields is listed:
	 * plannerSpinner7, the route list, and the map, ticket and URL fields are left out.
	 */
	@Override
	public String toString() {
		return "ViewState [activityClass=" + activityClass + ", menuIndex="
				+ menuIndex + ", subMenuIndex=" + subMenuIndex
				+ ", pickupPointId=" + stopId + ", lineId=" + lineDirectionId
				+ ", plannerClickedItem=" + plannerClickedItem
				+ ", plannerFromLocationId=" + plannerFromLocationId
				+ ", plannerFromLocationName=" + plannerFromLocationName
				+ ", plannerToLocationId=" + plannerToLocationId
				+ ", plannerToLocationName=" + plannerToLocationName
				+ ", plannerSpinner1=" + plannerSpinner1 + ", plannerSpinner2="
				+ plannerSpinner2 + ", plannerSpinner3=" + plannerSpinner3
				+ ", plannerSpinner4=" + plannerSpinner4 + ", plannerSpinner5="
				+ plannerSpinner5 + ", plannerSpinner6=" + plannerSpinner6
				+ ", plannerHour=" + plannerHour + ", plannerMinute="
				+ plannerMinute + ", plannerYear=" + plannerYear
				+ ", plannerMonth=" + plannerMonth + ", plannerDay="
				+ plannerDay + ", chooseStopForPlannerRequested="
				+ chooseStopForPlannerRequested + "]";
	}
}
