/*
 * Holds an application Context in a static field and answers whether Wi-Fi or mobile data is
 * connected. getInstance lazily constructs its own ThisApp, and because mContext is static,
 * setContext must be called before isOnline or getContext is useful.
 */
package com.selbenix.thedailytext;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ThisApp extends Application {

    private static volatile ThisApp instance;
    private static Context mContext;

    public static synchronized ThisApp getInstance() {
        if (instance == null) {
            // Built with new rather than taken from the system, so it has no context of its own
            // beyond the shared mContext.
            instance = new ThisApp();
        }
        return instance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public boolean isOnline() {
        boolean isOnline = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWIFI = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo m3G = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Online when either network type reports connected; a missing network info counts as
            // offline.
            isOnline = ((mWIFI != null) && mWIFI.isConnected()) || (m3G != null && m3G.isConnected());
        } catch (Exception e) {
            // Any failure, including an unset mContext, is reported as offline.
            isOnline = false;
        }

        return isOnline;
    }

    public Context getContext() {
        return mContext;
    }
}
