/*
 * Stand-in for nl.matshofman.saxrssreader, which no registry serves: reads an RSS 2.0 document from
 * a URL with the JDK's SAX parser and keeps each item's title, description and link.
 */
package nl.matshofman.saxrssreader;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RssReader {

	public static RssFeed read(URL url) throws Exception {
		final RssFeed feed = new RssFeed();
		InputStream in = url.openStream();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
				private RssItem item;
				private final StringBuilder text = new StringBuilder();

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					text.setLength(0);
					if ("item".equals(qName)) {
						item = new RssItem();
					}
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					text.append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					// Text outside an item, such as the channel's title and link, is dropped here;
					// the library's reader also keeps the channel's title, link and description.
					if (item == null) {
						return;
					}
					String value = text.toString().trim();
					if ("title".equals(qName)) {
						item.title = value;
					} else if ("description".equals(qName)) {
						item.description = value;
					} else if ("link".equals(qName)) {
						item.link = value;
					} else if ("item".equals(qName)) {
						feed.items.add(item);
						item = null;
					}
				}
			});
		} finally {
			in.close();
		}
		return feed;
	}
}
