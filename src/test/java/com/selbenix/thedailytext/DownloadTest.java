/*
 * Exercises the download screen through its button, with the DownloadManager played by AppHost.
 * The write permission and the network state are set before start. After the tap, the request's
 * URI and destination are checked, and finishDownload writes the sample file, sets the status and
 * broadcasts the completion. The tests then read which fragment is shown, the back stack, the
 * widget text, the toast and the registered receivers.
 */
package com.selbenix.thedailytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The download screen: permission, offline, and what a finished download does. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppHost {

    private static ACA_main startWithPermission() {
        // Granted before start, so the screen built at creation sees the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start();
    }

    @Test
    public void finishedDownloadRefreshesWidgetsClearsBackStackAndShowsTodaysText() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // A widget exists before the download ends, so the refresh that follows has a view to
        // fill.
        int widget = shadowOf(widgets).createWidget(Widget_4x1.class, R.layout.widget_4x1);
        ACA_main activity = startWithPermission();
        activity.findViewById(R.id.btndownload).performClick();
        idle();
        assertEquals(Const.DOWNLOAD_LINKS[Const.LANG_ENGLISH], shadowOf(lastRequest(activity)).getUri().toString());
        assertTrue(shadowOf(lastRequest(activity)).getDestination().getPath().endsWith("/TheDailyText/en_es2023.epub"));
        // Opening settings puts one entry on the back stack, so the test can show that the
        // finished download clears it.
        shadowOf(activity).clickMenuItem(ACA_main.MENU_SETTINGS);
        idle();

        // The app's own target path is written, which is where its file check looks.
        finishDownload(activity, new File(Var.getInstance().FileFullPath), "en", DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(Const.TODAY_FRAGMENT, shown(activity).getTag());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        TextView text = shadowOf(widgets).getViewFor(widget).findViewById(R.id.tvText);
        assertEquals("Theme scripture of day " + today() + ". (Ps 1:1)", text.getText().toString());
    }

    @Test
    public void withoutPermissionTheButtonGoesAndTheMessageSaysWhy() {
        ACA_main activity = start();
        activity.findViewById(R.id.btndownload).performClick();
        // Without the permission, the click replaces the text with the reason and hides the
        // button, with no idle needed.
        assertEquals(activity.getString(R.string.NoPermission), ((TextView) activity.findViewById(R.id.tvtext2)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btndownload).getVisibility());
    }

    @Test
    public void offlineAToastSaysSoAndTheButtonStays() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are cleared, so the device is seen as offline. The button stays
        // visible, and no request reaches the DownloadManager.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        ACA_main activity = startWithPermission();
        activity.findViewById(R.id.btndownload).performClick();
        idle();
        assertEquals(activity.getString(R.string.NoInternet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btndownload).getVisibility());
        assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void aFailedDownloadOrAnInvalidFileLeavesTheDownloadScreen() throws Exception {
        ACA_main activity = startWithPermission();
        activity.findViewById(R.id.btndownload).performClick();
        idle();
        // A failed status leaves the download screen even though a valid file was written.
        finishDownload(activity, new File(Var.getInstance().FileFullPath), "en", DownloadManager.STATUS_FAILED);
        assertEquals(Const.DOWNLOAD_ES_FRAGMENT, shown(activity).getTag());
        // A successful status with a file of the unknown language "xx" is also refused, as
        // UtilRulesTest shows that FileIsCorrect rejects it.
        finishDownload(activity, new File(Var.getInstance().FileFullPath), "xx", DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(Const.DOWNLOAD_ES_FRAGMENT, shown(activity).getTag());
    }

    @Test
    public void aStopAndStartLeavesOneReceiverForTheFinishedDownload() {
        // After going through pause, stop, restart and resume, exactly one receiver for the
        // completion broadcast must remain, not zero and not two.
        Robolectric.buildActivity(ACA_main.class).setup().pause().stop().restart().resume();
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).size());
    }
}
