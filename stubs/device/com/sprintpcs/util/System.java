package com.sprintpcs.util;

/**
 * Stand-in for the handset maker's device API, which cannot be had here: it is compiled with the
 * program so the code that asks the handset for its state runs in the emulator. It knows no device
 * state and answers null for every name, as a handset does for a state it does not report.
 */
public class System {

	public static String getSystemState(String name) {
		return null;
	}
}
