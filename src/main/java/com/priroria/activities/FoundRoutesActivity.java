/*
 * Shows a FoundRoutesView built from a ViewData that carries only the found-routes title;
 * getViewData sets no list field here.
 */
package com.priroria.activities;

import android.os.Bundle;

import com.priroria.R;
import com.priroria.ViewData;
import com.priroria.views.FoundRoutesView;

/**
 * Activity that shows results of user requested search.
 */
public class FoundRoutesActivity extends GenericActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FoundRoutesView foundRoutesView = new FoundRoutesView(this, getViewData());
        setContentView(foundRoutesView);
    }
    
    /**
     * Unlike the favorites screens, resuming here leaves Core's loading dialog alone.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    private ViewData getViewData() {
        final ViewData VIEW_DATA = new ViewData();
        VIEW_DATA.title = getString(R.string.title_found_routes);
        return VIEW_DATA;
    }
}
