/*
 * Checks the supporter packages that the start-up donation check finds. A listener on AsyncTaskBus
 * catches the boolean result that is posted while ACA_main starts, and the preferences show which
 * supporter flags were stored. One test installs a single package and the other installs none.
 */
package com.selbenix.thedailytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.selbenix.thedailytext.asynctasks.AsyncTaskBooleanResult;
import com.selbenix.thedailytext.asynctasks.AsyncTaskBus;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start checks which supporter packages are installed. */
@RunWith(RobolectricTestRunner.class)
public class DonationTest extends AppHost {

    public static class Listener {
        /**
         * Stays null when nothing is posted, so the assertion can tell no post apart from a posted
         * false.
         */
        Boolean posted;

        @Subscribe
        public void onResult(AsyncTaskBooleanResult result) {
            posted = result.getResult();
        }
    }

    private static Boolean startAndListen() {
        Listener listener = new Listener();
        // Registered before start, because start runs the check at once and posts during the call.
        // The finally block unregisters even if start throws, so no listener carries over into
        // later tests.
        AsyncTaskBus.getInstance().register(listener);
        try {
            start();
        } finally {
            AsyncTaskBus.getInstance().unregister(listener);
        }
        return listener.posted;
    }

    @Test
    public void installedSupporterPackagesAreStoredAndPosted() {
        PackageInfo ruby = new PackageInfo();
        ruby.packageName = "com.selbenix.ruby";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(ruby);
        assertEquals(Boolean.TRUE, startAndListen());
        assertTrue(prefs().getBoolean(Const.DONATION_RUBY, false));
        // A default of true means that assertFalse passes only if false was actually stored.
        assertFalse(prefs().getBoolean(Const.DONATION_EMERALD, true));
        assertFalse(prefs().getBoolean(Const.DONATION_BLACK_DIAMOND, true));
    }

    @Test
    public void noneInstalledPostsFalse() {
        assertEquals(Boolean.FALSE, startAndListen());
    }
}
