/*
 * Shows the region's RSS news in a NewsListView. The feed is fetched only while the static
 * rssItems is still null and the device is online; otherwise the view appears at once with the
 * cached items, or null if none were loaded, along with the online flag. The fetch runs in
 * RssTask, which posts a progress dialog, reads the feed for Core.regionCode and then posts
 * showView whether reading worked or failed.
 */
package com.priroria.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import com.priroria.Core;
import com.priroria.Logger;
import com.priroria.R;
import com.priroria.ViewData;
import com.priroria.views.NewsListView;

import java.net.URL;
import java.util.List;

import nl.matshofman.saxrssreader.RssFeed;
import nl.matshofman.saxrssreader.RssItem;
import nl.matshofman.saxrssreader.RssReader;

public class NewsListActivity extends GenericActivity {
    private NewsListView newsListView;
    /**
     * Static, so it outlives this activity and is shared by every instance; a successful fetch
     * keeps later instances from fetching again.
     */
    private static List<RssItem> rssItems = null;
    private boolean isOnline = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Read once here; both the fetch decision and the view use this value.
        isOnline = Core.isOnline(this);
        
        if (isOnline &&  rssItems == null) {
            RssTask task = new RssTask();

            task.execute();
        } else {
            showView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    private ViewData getViewData() {
        final ViewData VIEW_DATA = new ViewData();
        VIEW_DATA.title = getString(R.string.title_news);
        return VIEW_DATA;
    }

    private void showView() {
        newsListView = new NewsListView(this, getViewData(), rssItems, isOnline);
        setContentView(newsListView);
    }
    
    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing.
        moveTaskToBack(true);
    }
    
    private class RssTask extends AsyncTask<URL, Integer, Long> {
        
        private ProgressDialog dialog;

        @Override
        protected Long doInBackground(final URL... params) {
            try {
                // The dialog and, later, its dismissal are both posted to the UI thread in that
                // order, so dialog is set before dismiss reads it.
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        dialog = ProgressDialog.show(NewsListActivity.this, "", getResources().getString(R.string.loading_wait), true);
                        dialog.setCancelable(true);
                    }
                });
                // The lowercased region code picks the feed for the current region.
                RssFeed feed = RssReader.read(new URL("http://news.example/" + Core.regionCode.toLowerCase() + "/rss/dokumenty"));
                rssItems = feed.getRssItems();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                        showView();
                    }
                });
           } catch (Exception e) {
                // A failure also closes the dialog and shows the view, with rssItems left as it
                // was.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                        showView();
                    }
                });
                Logger.e("IMHD", "Error in RSS" + e);
            }
            // onPostExecute only passes this value on to super.
            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
        }
    }
    
}
