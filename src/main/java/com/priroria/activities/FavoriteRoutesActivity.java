/*
 * Shows the favorite routes screen: getViewData fills a ViewData with the favorites title and
 * Queries.getFavoriteRoutes, and the FavoriteRoutesView built from it becomes the content. Unlike
 * the other favorites screens, it extends PlannerTaskActivity.
 */
package com.priroria.activities;

import android.os.Bundle;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.ViewData;
import com.priroria.db.Queries;
import com.priroria.views.FavoriteRoutesView;

public class FavoriteRoutesActivity extends PlannerTaskActivity {

    /**
     * Keeps the content view set in onCreate; it is null before then.
     */
    FavoriteRoutesView favoriteRoutesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favoriteRoutesView = new FavoriteRoutesView(this, getViewData());
        setContentView(favoriteRoutesView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes Core's loading dialog on every return to the foreground.
        Core.dismissLoadingDialog();
    }

    private ViewData getViewData() {
        final ViewData VIEW_DATA = new ViewData();
        VIEW_DATA.title = getString(R.string.favorites);
        VIEW_DATA.favRoutesListData = Queries.getFavoriteRoutes(this);
        return VIEW_DATA;
    }
    @Override
    public void onBackPressed() {
        // Moves the task to the background without finishing and without calling the inherited
        // back handling.
        moveTaskToBack(true);
    }
}
