package com.selbenix.thedailytext;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** AsyncTaskESCache fills ESCache from the file; ESCache.getDayText serves from it. */
@RunWith(RobolectricTestRunner.class)
public class YearCacheTest extends AppHost {

    private static File fillCache() throws Exception {
        File file = sample("en", "en");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ESCache.getInstance().cacheDayText = null;
        Var.getInstance().AsynctaskESCacheIsRunning = false;
        ESCache.getInstance().getDayText(200); // a day not cached yet starts the cache task
        idle();
        return file;
    }

    @Test
    public void getDayTextServesEveryDayFromTheCacheOnceTheTaskHasRun() throws Exception {
        fillCache().delete(); // from now on only the cache can answer
        assertFalse(Var.getInstance().AsynctaskESCacheIsRunning);
        for (int day : new int[] { 1, 60, 365 }) {
            String[] text = ESCache.getInstance().getDayText(day);
            assertTrue(text[0], text[0].contains("Theme scripture of day " + day + "."));
            assertTrue(text[0], text[0].contains("href=\"dummy.html#footnote1\""));
            assertTrue(text[1], text[1].contains("Quoted text of day " + day + "."));
        }
    }

    @Test
    public void aLanguageChangeDropsTheCachedTexts() throws Exception {
        fillCache();
        prefs().edit().putInt(Const.PREFS_LANGUAGE, Const.LANG_SPANISH).commit();
        assertNull(ESCache.getInstance().getDayText(1)[0]); // no es file: nothing cached is served
    }
}
