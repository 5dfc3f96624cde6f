/*
 * Base for the app's plain screens: it logs each lifecycle step under the IMHD tag with the
 * concrete class name, prints ViewStateHandler's state on start and resume, removes the window
 * title, and runs the back key through ViewStateHandler before the default handling finishes the
 * activity.
 */
package com.priroria.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.priroria.Logger;
import com.priroria.ViewStateHandler;
import com.priroria.db.DatabaseAdapter;

/**
 * Generic activity providing common general functionality related to 
 * activity lifecycle, activities transitions etc.
 */
public class GenericActivity extends Activity {
    protected DatabaseAdapter db = null;
  
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.d("IMHD", "creating " + getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        // Must run before any setContentView; subclasses keep this order by calling super.onCreate
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onResume() {
        Logger.d("IMHD", "resuming " + getClass().getSimpleName());
        ViewStateHandler.print();
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        Logger.d("IMHD", "starting " + getClass().getSimpleName());
        ViewStateHandler.print();
        super.onStart();
    }

    @Override
    protected void onPause() {
        Logger.d("IMHD", "pausing " + getClass().getSimpleName());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Logger.d("IMHD", "destroying " + getClass().getSimpleName());
        super.onDestroy();
    }
    
    
    @Override
    public void onBackPressed() {
        // When ViewStateHandler allows it, the press is processed there first; the default
        // handling on the next line runs in every case and finishes the activity.
        if (ViewStateHandler.allowBackPress()) ViewStateHandler.handleBackPress(this);
        super.onBackPressed();
        Logger.d("IMHD", "BACK button handled on " + getClass().getSimpleName());
    }
    
    
    
}
