/*
 * Wraps a Boolean so bus subscribers can tell this event apart from other posted results.
 */
package com.selbenix.thedailytext.asynctasks;

public class AsyncTaskBooleanResult {
	private Boolean result;
	
	public AsyncTaskBooleanResult(Boolean b) {
		this.result = b;
	}
	
	public Boolean getResult() {
		return this.result;
	}
}
