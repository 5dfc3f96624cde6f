/*
 * Stand-in for nl.matshofman.saxrssreader, which no registry serves: one item of an RSS 2.0 feed.
 */
package nl.matshofman.saxrssreader;

public class RssItem {
	String title;
	String description;
	String link;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}
}
