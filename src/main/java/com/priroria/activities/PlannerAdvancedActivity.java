/*
 * Shows the advanced planner in a PlannerAdvancedView titled like the plain planner, and lets that
 * view build each dialog the activity is asked to create.
 */
package com.priroria.activities;

import android.app.Dialog;
import android.os.Bundle;

import com.priroria.R;
import com.priroria.ViewData;
import com.priroria.views.PlannerAdvancedView;

public class PlannerAdvancedActivity extends PlannerTaskActivity {

    private PlannerAdvancedView plannerAdvancedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plannerAdvancedView = new PlannerAdvancedView(this, getViewData());
        setContentView(plannerAdvancedView);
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
    protected Dialog onCreateDialog(int id) {
        // plannerAdvancedView is set in onCreate, so dialogs can only be built after it; what each
        // id means is decided by the view.
        return plannerAdvancedView.onCreateDialog(id);
    }
}
