/*
 * Checks in the background whether any of five specific packages is installed. It saves one
 * boolean preference per package and returns true if at least one is present. onPostExecute posts
 * the result on AsyncTaskBus as an AsyncTaskBooleanResult.
 */
package com.selbenix.thedailytext.asynctasks;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.selbenix.thedailytext.ThisApp;

public class AsyncTaskCheckDonation extends AsyncTask<Void, Void, Boolean>{

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean donated = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ThisApp.getInstance().getContext());
		SharedPreferences.Editor prefsEditor = prefs.edit();
		PackageManager pm = ThisApp.getInstance().getContext().getPackageManager();
		// getPackageInfo throws NameNotFoundException when the package is absent, so the catch
		// branch writes false. The checks are independent, and a later miss never sets donated
		// back to false.
		try {
			pm.getPackageInfo("com.selbenix.emerald", PackageManager.GET_ACTIVITIES);
			prefsEditor.putBoolean("DONATION_EMERALD", true);
			prefsEditor.commit();
			donated = true;
		} catch (PackageManager.NameNotFoundException e) {
			prefsEditor.putBoolean("DONATION_EMERALD", false);
			prefsEditor.commit();
		} 

		try {
			pm.getPackageInfo("com.selbenix.ruby", PackageManager.GET_ACTIVITIES);
			prefsEditor.putBoolean("DONATION_RUBY", true);
			prefsEditor.commit();
			donated = true;
		} catch (PackageManager.NameNotFoundException e) {
			prefsEditor.putBoolean("DONATION_RUBY", false);
			prefsEditor.commit();
		}

		try {
			pm.getPackageInfo("com.selbenix.sapphire", PackageManager.GET_ACTIVITIES);
			prefsEditor.putBoolean("DONATION_SAPPHIRE", true);
			prefsEditor.commit();
			donated = true;
		} catch (PackageManager.NameNotFoundException e) {
			prefsEditor.putBoolean("DONATION_SAPPHIRE", false);
			prefsEditor.commit();
		}

		try {
			pm.getPackageInfo("com.selbenix.diamond", PackageManager.GET_ACTIVITIES);
			prefsEditor.putBoolean("DONATION_DIAMOND", true);
			prefsEditor.commit();
			donated = true;
		} catch (PackageManager.NameNotFoundException e) {
			prefsEditor.putBoolean("DONATION_DIAMOND", false);
			prefsEditor.commit();
		}

		try {
			pm.getPackageInfo("com.selbenix.blackdiamond", PackageManager.GET_ACTIVITIES);
			prefsEditor.putBoolean("DONATION_BLACK_DIAMOND", true);
			prefsEditor.commit();
			donated = true;
		} catch (PackageManager.NameNotFoundException e) {
			prefsEditor.putBoolean("DONATION_BLACK_DIAMOND", false);
			prefsEditor.commit();
		}

		// Example: if only the third package is installed, four keys are written false, the third
		// is written true, and true is returned.
		return donated;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		// An Otto Bus built with no arguments accepts posts only on the main thread, which is
		// where onPostExecute runs.
		AsyncTaskBus.getInstance().post(new AsyncTaskBooleanResult(result));
	}


}
