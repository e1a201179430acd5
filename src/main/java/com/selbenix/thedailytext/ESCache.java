/*
 * Keeps one process-wide cache of day texts for the current language, with a source copy and an
 * extracted copy for each day of the year. getDayText reads the language preference on every call
 * and drops the cache when it differs from the cached one. A miss is served by reading the epub
 * directly through Util, and it starts AsyncTaskESCache unless Var reports that task already
 * running. The arrays are public and getDayText never writes the text it reads into them.
 */
package com.selbenix.thedailytext;

import android.preference.PreferenceManager;

import com.selbenix.thedailytext.asynctasks.AsyncTaskESCache;

public class ESCache {
    
    /**
     * -1 matches no LANG_* index, so the first call always starts from fresh arrays.
     */
    public int cachedLanguage = -1;

    public String[] cacheDayText = new String[Const.NUMBER_OF_DAYS_IN_YEAR],
                    cacheDayTextExtracted = new String[Const.NUMBER_OF_DAYS_IN_YEAR];
    
    private static ESCache mInstance = null;
    
    protected ESCache() {}
    
    /**
     * synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ESCache getInstance() {
        if (null == mInstance) {
            mInstance = new ESCache();
        }
        return mInstance;
    }

    // returns an array with 2 strings: the day text and the extracted day text
    public String[] getDayText(int dayofyear) {
        int currentlang = PreferenceManager.getDefaultSharedPreferences(ThisApp.getInstance().getContext()).getInt(Const.PREFS_LANGUAGE, Const.LANG_ENGLISH);
        // Only cacheDayText is nulled here. The null check below then replaces both arrays
        // together, so the source and extracted copies stay in step.
        if(cachedLanguage != currentlang) {
            // full reset of es cache when we change the language
            cacheDayText = null;
            cachedLanguage = currentlang;
        }
        if(cacheDayText == null) {
            cacheDayText = new String[Const.NUMBER_OF_DAYS_IN_YEAR];
            cacheDayTextExtracted = new String[Const.NUMBER_OF_DAYS_IN_YEAR];
        }
        String daytext[] = new String[2];
        // dayofyear is 1-based: day 1 uses slot 0 and day 365 uses slot 364. 0 or 366 throws
        // ArrayIndexOutOfBoundsException.
        if(cacheDayText[dayofyear-1] == null) {
            daytext = Util.readEPUBES(dayofyear);
            if(!Var.getInstance().AsynctaskESCacheIsRunning) {
                new AsyncTaskESCache().execute();
            }
        }
        else {
            daytext[0] = cacheDayText[dayofyear-1];
            daytext[1] = cacheDayTextExtracted[dayofyear-1];
        }
        return daytext;
    }

}
