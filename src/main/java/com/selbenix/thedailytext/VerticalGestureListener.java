/*
 * Hides the support action bar on an upward fling and shows it on a downward fling. A fling that
 * drifts sideways more than SWIPE_MAX_OFF_PATH is ignored. onFling always returns false, so the
 * event is never consumed.
 */
package com.selbenix.thedailytext;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class VerticalGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final static String tag = "VerticalGestureListener";

	protected AppCompatActivity mContext;
	
	private ActionBar mSupportActionBar;
	
	public VerticalGestureListener(AppCompatActivity context) {
		mContext = context;
		// The action bar is captured once here, so the activity must already have it set when the
		// listener is built.
		mSupportActionBar = mContext.getSupportActionBar();
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			if(Math.abs(e1.getX() - e2.getX()) > Const.SWIPE_MAX_OFF_PATH)
				return false; 
			else if (e1.getY() - e2.getY() > Const.SWIPE_MIN_DISTANCE) {	        
	        	if (mSupportActionBar.isShowing()) mSupportActionBar.hide(); 
	        }else if (e2.getY() - e1.getY() > Const.SWIPE_MIN_DISTANCE) {	        	
	        	if (!mSupportActionBar.isShowing()) mSupportActionBar.show();  	
	        }
		} catch (Exception e) {
			Log.e(tag, "VerticalGestureListener - " + e.toString());
		}
		return false;
	}
	
	
}
