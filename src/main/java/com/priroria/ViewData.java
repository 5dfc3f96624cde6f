/*
 * Holds what one screen shows: a timetable result, lists of favourite and regular line directions,
 * favourite stops, favourite routes and stops, and a title. The lists start empty, so readers get
 * no null unless a field is reassigned.
 */
package com.priroria;

import com.priroria.db.results.FavRouteResult;
import com.priroria.db.results.FavStopResult;
import com.priroria.db.results.LineDirectionResult;
import com.priroria.db.results.StopResult;
import com.priroria.db.results.TimetableResult;

import java.util.ArrayList;
import java.util.List;

public class ViewData {
    
    public TimetableResult timetableResult;
    public List<LineDirectionResult> favoriteLinksListData = new ArrayList<LineDirectionResult>();
    public List<LineDirectionResult> linksListData = new ArrayList<LineDirectionResult>();
    public List<FavStopResult> favStopsListData = new ArrayList<FavStopResult>();
    public List<FavRouteResult> favRoutesListData = new ArrayList<FavRouteResult>();
    public List<StopResult> stopsListData = new ArrayList<StopResult>();
    public String title = "<fill title>";
    
}
