package com.selbenix.thedailytext;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part under Robolectric: starts the app, plays the DownloadManager and reads what the
 * screen shows.
 */
public class AppHost {

    /** The app's folder outlives a test here (Const.APPDIR is fixed once): each test starts without files. */
    @Before
    public void emptyAppFolder() {
        ThisApp.getInstance().setContext(RuntimeEnvironment.getApplication());
        File[] files = new File(Const.APPDIR).listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            files[i].delete();
    }

    /** Writes the sample EPUB where the app looks for the file of language code. */
    public static File sample(String code, String lang) throws Exception {
        ThisApp.getInstance().setContext(RuntimeEnvironment.getApplication());
        return SampleEpub.write(new File(Const.APPDIR, code + "_es2023.epub"), lang);
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The day of the year of today's month and day in 2023. */
    public static int today() {
        Calendar now = Calendar.getInstance();
        return new GregorianCalendar(2023, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).get(Calendar.DAY_OF_YEAR);
    }

    /** Starts ACA_main as the launcher does; AsyncTasks run at once. */
    public static ACA_main start() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ACA_main activity = Robolectric.setupActivity(ACA_main.class);
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last download request that the app handed to the DownloadManager. */
    public static DownloadManager.Request lastRequest(Context context) {
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE))
                .getRequest(Var.getInstance().DownloadID);
    }

    /** Puts the sample EPUB (or nothing when file is null), sets the status and says it is done. */
    public static void finishDownload(Context context, File file, String lang, int status) throws Exception {
        if (file != null)
            SampleEpub.write(file, lang);
        shadowOf(lastRequest(context)).setStatus(status);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
    }

    /** The texts that the visible TextViews and Buttons show, a line each. */
    public static String screenText(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        String text = "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text += screenText(((ViewGroup) view).getChildAt(i));
        return text;
    }

    /** The fragment that the activity's container shows. */
    public static Fragment shown(ACA_main activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static WebView webView(Fragment text) {
        return text.getView().findViewById(R.id.wvestext);
    }

    /** The page that a text fragment's WebView shows. */
    public static String shownPage(Fragment text) {
        return shadowOf(webView(text)).getLastLoadDataWithBaseURL().data;
    }

    /** The text fragment of the pager's current page. */
    public static Fragment currentPage(Fragment pagerFragment) {
        ViewPager pager = pagerFragment.getView().findViewById(R.id.pager);
        return (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
    }
}
