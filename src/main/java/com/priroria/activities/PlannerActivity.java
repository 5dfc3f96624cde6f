/*
 * Shows the route planner as a PlannerTaskActivity, with a PlannerView built from a ViewData that
 * holds only the planner title.
 */
package com.priroria.activities;

import android.os.Bundle;

import com.priroria.R;
import com.priroria.ViewData;
import com.priroria.views.PlannerView;

public class PlannerActivity extends PlannerTaskActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlannerView plannerView = new PlannerView(this, getViewData());
        setContentView(plannerView);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    private ViewData getViewData() {
        final ViewData VIEW_DATA = new ViewData();
        VIEW_DATA.title = getString(R.string.title_planner);
        return VIEW_DATA;
    }
    
    @Override
    public void onBackPressed() {
        // Back sends the task to the background, without finishing and without the inherited back
        // handling.
        moveTaskToBack(true);
    }
    
}
