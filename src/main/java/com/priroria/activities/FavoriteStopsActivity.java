/*
 * Shows the favorite stops screen: getViewData fills a ViewData with the favorites title and
 * Queries.getFavoriteStops, and a FavoriteStopsView built from it becomes the content.
 */
package com.priroria.activities;

import android.os.Bundle;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.ViewData;
import com.priroria.db.Queries;
import com.priroria.views.FavoriteStopsView;

public class FavoriteStopsActivity extends GenericActivity {
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FavoriteStopsView favoriteStopsView = new FavoriteStopsView(this, getViewData());
        setContentView(favoriteStopsView);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Closes Core's loading dialog whenever the screen returns to the foreground.
        Core.dismissLoadingDialog();
    }

    private ViewData getViewData() {
        final ViewData VIEW_DATA = new ViewData();
        VIEW_DATA.title = getString(R.string.favorites);
        VIEW_DATA.favStopsListData = Queries.getFavoriteStops(this);
        return VIEW_DATA;
    }
    
    
    @Override
    public void onBackPressed() {
        // Back sends the task to the background rather than finishing, so GenericActivity's
        // ViewStateHandler handling never runs for this screen.
        moveTaskToBack(true);
    }
    
    
}
