package com.aws.me.sprint.tnc;

/**
 * A saved location: the city's name, and its region, which is the state for a USA city and the
 * country otherwise.
 */
public interface LocationEntry {

	public String getName();

	/**
	 * London's region is "United Kingdom"; Boston's is "MA".
	 */
	public String getRegion();
}
