package com.aws.me.sprint.tnc;

/**
 * A weather station as StationList reads it; the live conditions are fetched by its id.
 */
public interface Station {

	/**
	 * Empty when the reply's id is missing or not a string, as RecordsTest checks.
	 */
	public String getId();
}
