/*
 * Holds one Otto Bus that the app's tasks share for posting their results.
 */
package com.selbenix.thedailytext.asynctasks;

import com.squareup.otto.Bus;

public class AsyncTaskBus {
	private static final Bus BUS = new Bus();

	public static Bus getInstance() {
		return BUS;
	}

}
