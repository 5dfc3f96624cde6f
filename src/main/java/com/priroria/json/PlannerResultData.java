/*
 * Status of a planner response; getResultData fills only result and errors.
 */
package com.priroria.json;

public class PlannerResultData
{
	public String version;
	public String subversion;
	public String update;
	public int result;
	public String copyright;
	public String[] errors;
}
