/*
 * Shows the favorite lines screen: getViewData fills a ViewData with the favorites title and the
 * lines from Queries.getFavoriteLines, and a FavoriteLinksView built from it becomes the whole
 * content.
 */
package com.priroria.activities;

import android.os.Bundle;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.ViewData;
import com.priroria.db.Queries;
import com.priroria.views.FavoriteLinksView;

public class FavoriteLinksActivity extends GenericActivity {
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FavoriteLinksView(this, getViewData()));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Closes Core's shared loading dialog each time this screen comes back to the foreground.
        Core.dismissLoadingDialog();
    }

    private ViewData getViewData() {
        final ViewData VIEW_DATA = new ViewData();
        VIEW_DATA.title = getString(R.string.favorites);
        VIEW_DATA.favoriteLinksListData = Queries.getFavoriteLines(this);
        return VIEW_DATA;
    }
    
    
    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so GenericActivity's
        // ViewStateHandler back handling is skipped.
        moveTaskToBack(true);
    }
}
