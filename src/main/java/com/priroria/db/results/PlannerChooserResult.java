/*
 * Plain mutable holder pairing a string id with a name.
 */
package com.priroria.db.results;

public class PlannerChooserResult
{
	public String id;
	public String name;
}
