/*
 * Stand-in for nl.matshofman.saxrssreader, which no registry serves: the items of an RSS 2.0 feed
 * in document order.
 */
package nl.matshofman.saxrssreader;

import java.util.ArrayList;

public class RssFeed {
	final ArrayList<RssItem> items = new ArrayList<RssItem>();

	public ArrayList<RssItem> getRssItems() {
		return items;
	}
}
