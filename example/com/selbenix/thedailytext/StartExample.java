/*
 * The start example, not a test: Robolectric is the app's host here, and this does the host's
 * part. It launches ACA_main and prints the download screen; grants the storage permission and
 * taps Download; plays the DownloadManager with the sample EPUB (stubs/SampleEpub); then prints
 * today's date and theme scripture as the screen shows them.
 */
package com.selbenix.thedailytext;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.support.v4.app.Fragment;

import java.io.File;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        ACA_main activity = AppHost.start();
        System.out.println("== The screen:\n" + AppHost.screenText(activity.findViewById(R.id.container)));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.out.println("== Tap Download");
        activity.findViewById(R.id.btndownload).performClick();
        AppHost.idle();
        DownloadManager.Request request = AppHost.lastRequest(activity);
        File destination = new File(shadowOf(request).getDestination().getPath());
        System.out.println("== The DownloadManager fetches " + shadowOf(request).getUri() + " to " + destination);
        AppHost.finishDownload(activity, destination, "en", DownloadManager.STATUS_SUCCESSFUL);

        Fragment today = activity.getSupportFragmentManager().findFragmentByTag(Const.TODAY_FRAGMENT);
        Document page = Jsoup.parse(AppHost.shownPage(AppHost.currentPage(today)));
        System.out.println("== The screen:\n" + page.select("h2").text() + "\n" + page.select("p.themeScrp").text());
    }
}
