/*
 * Plain mutable holder of three public strings with no behaviour.
 */
package com.priroria.db.results;

public class FavRouteResult
{
	public String srcStopName;
	public String destStopName;
	public String url;
}
