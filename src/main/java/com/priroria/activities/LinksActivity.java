/*
 * Lists transit lines in a LinksView, either the full list or a stop detail titled with the cached
 * stop's name when the view state holds a stop id. The detail flag set while building the data
 * decides what back does: the list sends the task to the background, the detail goes through
 * GenericActivity's handling.
 */
package com.priroria.activities;

import android.os.Bundle;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.ViewData;
import com.priroria.ViewStateHandler;
import com.priroria.db.Queries;
import com.priroria.db.results.LineDirectionResult;
import com.priroria.views.LinksView;

import java.util.Collections;
import java.util.Iterator;

public class LinksActivity extends GenericActivity {
    
    private LinksView linksView;
    /**
     * True only while a stop detail is shown; set in getViewData, read in onBackPressed.
     */
    private boolean detail;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        linksView = new LinksView(this, getViewData());
        setContentView(linksView);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Core.dismissLoadingDialog();
    }

    private ViewData getViewData() {
        final ViewData VIEW_DATA = new ViewData();
        if (ViewStateHandler.lastState().stopId == null) {
            VIEW_DATA.title = getString(R.string.links);
            detail = false;
        } else {
            VIEW_DATA.title = Queries.getStopsNameByCachedId(this);
            detail = true;
        }
        VIEW_DATA.linksListData = Queries.getLines(this);
        
        // Sorted by the natural order of LineDirectionResult.
        Collections.sort(VIEW_DATA.linksListData);
        
        // Removes each direction whose last stop contains the title, ignoring case, through the
        // iterator so the list can shrink while it is walked; in a stop detail this drops
        // directions that end at that stop.
        for (Iterator<LineDirectionResult> i = VIEW_DATA.linksListData.iterator(); i.hasNext(); ) {
            LineDirectionResult s = i.next();
            if (s.lastStop.toLowerCase().contains(VIEW_DATA.title.toLowerCase())) i.remove();
        }
        return VIEW_DATA;
    }
    
    @Override
    public boolean onSearchRequested() {
        // The view opens its own search, and the framework's result is still returned.
        linksView.requestSearch();
        return super.onSearchRequested();
    }
    
    
    @Override
    public void onBackPressed() {
        if (!detail) moveTaskToBack(true);
        else super.onBackPressed();
    }
    
    
}
