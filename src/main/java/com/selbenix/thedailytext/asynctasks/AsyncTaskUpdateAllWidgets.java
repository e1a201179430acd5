/*
 * Refreshes every home-screen widget off the main thread via Util.updateAllWidgets.
 * Var.AsynctaskUpdateAllWidgetsIsRunning stays set until onPostExecute clears it on the main
 * thread.
 */
package com.selbenix.thedailytext.asynctasks;

import android.os.AsyncTask;

import com.selbenix.thedailytext.ThisApp;
import com.selbenix.thedailytext.Util;
import com.selbenix.thedailytext.Var;

public class AsyncTaskUpdateAllWidgets extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		Var.getInstance().AsynctaskUpdateAllWidgetsIsRunning = true;
		Util.updateAllWidgets(ThisApp.getInstance().getContext());
		return null;
	}

	@Override
	protected void onPostExecute(Void data) {
		Var.getInstance().AsynctaskUpdateAllWidgetsIsRunning = false;
	}
}
