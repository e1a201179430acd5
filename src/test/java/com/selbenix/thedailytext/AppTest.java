/*
 * Drives the whole app through its screens under Robolectric. Because the class extends AppHost,
 * JUnit runs AppHost's @Before before each test, so every test starts with an empty app folder.
 * Each test writes the sample file when it needs one, starts ACA_main with AppHost.start, and acts
 * through menu clicks, touches or direct listener calls. Results are read back from the shown
 * fragment's tag, the stored preferences, or the HTML last loaded into a WebView, which is parsed
 * with Jsoup. idle is called after each action so that queued fragment transactions actually run.
 */
package com.selbenix.thedailytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.time.Duration;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Start, today and the year, references, a month, the year text, the language and the settings. */
@RunWith(RobolectricTestRunner.class)
public class AppTest extends AppHost {

    /** Starts with the sample file and picks an item of the options menu. */
    private static ACA_main startWithFileAndPick(int menuItem) throws Exception {
        // The sample must exist before start, because runApp checks for the file only when the
        // activity is created.
        AppHost.sample("en", "en");
        ACA_main activity = AppHost.start();
        shadowOf(activity).clickMenuItem(menuItem);
        AppHost.idle();
        return activity;
    }

    @Test
    public void startWithoutFileShowsDownloadScreen() {
        ACA_main activity = AppHost.start();
        assertEquals(Const.DOWNLOAD_ES_FRAGMENT, shown(activity).getTag());
        assertTrue(AppHost.screenText(activity.findViewById(R.id.container)).contains(activity.getString(R.string.Download)));
    }

    @Test
    public void startWithFileShowsTodaysPageStyledWithoutFooterAndAccents() throws Exception {
        AppHost.sample("en", "en");
        AppHost.prefs().edit().putBoolean(Const.PREFS_KEY_ACCENT, true).putInt(Const.PREFS_TEXT_FONT_SIZE, 24).commit();
        ACA_main activity = AppHost.start();
        Fragment pager = shown(activity);
        assertEquals(Const.TODAY_FRAGMENT, pager.getTag());
        assertEquals(AppHost.today(), AppHost.prefs().getInt(Const.INT_DAY_OF_YEAR, -1));
        ViewPager viewPager = pager.getView().findViewById(R.id.pager);
        // The adapter holds one page per day of the file's year.
        assertEquals(365, viewPager.getAdapter().getCount());
        Fragment page = AppHost.currentPage(pager);
        Document doc = Jsoup.parse(AppHost.shownPage(page));
        assertEquals("Theme scripture of day " + AppHost.today() + ". (Ps 1:1)", doc.select("p.themeScrp").text());
        assertTrue(doc.select("head style").html().contains("p.themeScrp"));
        // The page carries its own style for p.themeScrp, and the sample's groupExt footer is
        // removed from what is shown.
        assertTrue(doc.select("div.groupExt").isEmpty());
        // The sample's accented word appears without its combining mark because the accent
        // preference is on.
        assertTrue(doc.text().contains("cvet."));
        assertEquals(24, webView(page).getSettings().getDefaultFontSize());
    }

    @Test
    public void linkInTextOpensDialogWithWhatItPointsTo() throws Exception {
        AppHost.sample("en", "en");
        Fragment page = AppHost.currentPage(shown(AppHost.start()));
        // Takes the first link whose href contains pcitation and hands BASE_URL + href to the
        // WebViewClient, as a tap on it would. The dialog opened as a result begins with the
        // publication's title on a line of its own.
        String href = Jsoup.parse(AppHost.shownPage(page)).select("a[href*=pcitation]").attr("href");
        shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), Const.BASE_URL + href);
        String dialog = AppHost.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.startsWith("Publication of day " + AppHost.today() + "\n"));
        assertTrue(dialog, dialog.contains("Quoted text of day " + AppHost.today() + "."));
    }

    @Test
    public void monthHasATabAndTextPerDayAndKeepsTheSelectedDay() throws Exception {
        // MENU_MONTH + 1 picks February, which has one tab per day; tab labels count from 1, so
        // index 27 reads 28.
        ACA_main activity = startWithFileAndPick(ACA_main.MENU_MONTH + 1);
        TabLayout tabs = shown(activity).getView().findViewById(R.id.tabs);
        assertEquals(28, tabs.getTabCount());
        assertEquals("28", tabs.getTabAt(27).getText());
        ((ViewPager) shown(activity).getView().findViewById(R.id.pager)).setCurrentItem(9);
        // Turning the pager to index 9, the 10th, stores 9 in DrawerDay.
        assertEquals(9, Var.getInstance().DrawerDay);

        shadowOf(activity).clickMenuItem(ACA_main.MENU_MONTH + 1);
        AppHost.idle();
        Fragment page = AppHost.currentPage(shown(activity));
        // Picking February again reopens the month on the stored day. January's 31 days plus 10
        // give day 41.
        assertTrue(AppHost.shownPage(page).contains("Theme scripture of day 41."));
    }

    @Test
    public void yearTextShowsTheYearTextsPage() throws Exception {
        ACA_main activity = startWithFileAndPick(ACA_main.MENU_YEARTEXT);
        assertEquals(Const.YEARTEXT_FRAGMENT, shown(activity).getTag());
        // The year text fragment's own view holds the WebView, so shownPage can read it without a
        // pager.
        Document doc = Jsoup.parse(AppHost.shownPage(shown(activity)));
        assertEquals("Year text 2023", doc.select("h2").text());
        assertTrue(doc.select("div.groupFootnote").isEmpty());
    }

    @Test
    public void languageChoicePicksFileAndDownloadLinkAndDropsCachedTexts() throws Exception {
        AppHost.sample("en", "en");
        ACA_main activity = AppHost.start();
        shadowOf(activity).clickMenuItem(ACA_main.MENU_LANGUAGE);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position and id are both LANG_GERMAN, because a row's index in Const.LANGUAGES is the
        // language constant.
        list.performItemClick(list.getAdapter().getView(Const.LANG_GERMAN, null, list), Const.LANG_GERMAN, Const.LANG_GERMAN);
        AppHost.idle();
        assertEquals(Const.LANG_GERMAN, AppHost.prefs().getInt(Const.PREFS_LANGUAGE, -1));
        assertNull(ESCache.getInstance().cacheDayText);
        // No German file was written, so runApp falls back to the download screen.
        assertEquals(Const.DOWNLOAD_ES_FRAGMENT, shown(activity).getTag());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btndownload).performClick();
        AppHost.idle();
        assertEquals(Const.DOWNLOAD_LINKS[Const.LANG_GERMAN], shadowOf(AppHost.lastRequest(activity)).getUri().toString());
        // The destination file name is built from the new language's code.
        assertTrue(shadowOf(AppHost.lastRequest(activity)).getDestination().getPath().endsWith("/TheDailyText/de_es2023.epub"));
    }

    @Test
    public void fontSizeDialogSetsTheSizeThatTextPagesUse() throws Exception {
        ACA_main activity = startWithFileAndPick(ACA_main.MENU_SETTINGS);
        F_preferences settings = (F_preferences) shown(activity);
        Preference fontSize = settings.getPreferenceManager().findPreference(Const.PREFS_KEY_FONTSIZE);
        // Calls the click listener directly instead of tapping the preference row. The dialog it
        // opens lives in the settings fragment's child fragment manager.
        fontSize.getOnPreferenceClickListener().onPreferenceClick(fontSize);
        AppHost.idle();
        DialogFragment dialog = (DialogFragment) settings.getChildFragmentManager().findFragmentByTag(Const.FONT_SIZE_DIALOG_FRAGMENT);
        SeekBar seekBar = dialog.getView().findViewById(R.id.sbFontSize);
        assertEquals(Const.SEEKBAR_MAX_VALUE, seekBar.getMax());
        // Progress 9 stores MAX_TEXT_FONT_SIZE and 0 stores MIN_TEXT_FONT_SIZE, each written as
        // soon as the progress changes.
        seekBar.setProgress(9);
        assertEquals(Const.MAX_TEXT_FONT_SIZE, AppHost.prefs().getInt(Const.PREFS_TEXT_FONT_SIZE, -1));
        seekBar.setProgress(0);
        assertEquals(Const.MIN_TEXT_FONT_SIZE, AppHost.prefs().getInt(Const.PREFS_TEXT_FONT_SIZE, -1));

        dialog.dismiss();
        // Today rebuilds the pager, and the new page takes the size stored by the seek bar.
        shadowOf(activity).clickMenuItem(ACA_main.MENU_TODAY);
        AppHost.idle();
        assertEquals(Const.MIN_TEXT_FONT_SIZE, webView(AppHost.currentPage(shown(activity))).getSettings().getDefaultFontSize());
    }

    /**
     * Sends a down event, a move to the midpoint and an up event, 10 ms apart. It then advances
     * the main looper by one second so that anything posted, such as hiding or showing the action
     * bar, runs.
     */
    private static void fling(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void verticalFlingOnTextHidesAndShowsActionBarOnlyInFullscreenMode() throws Exception {
        AppHost.sample("en", "en");
        ACA_main activity = AppHost.start();
        // Without fullscreen mode, an upward fling leaves the action bar shown.
        fling(webView(AppHost.currentPage(shown(activity))), 100, 500, 100, 100);
        assertTrue(activity.getSupportActionBar().isShowing());

        AppHost.prefs().edit().putBoolean(Const.PREFS_FULLSCREEN_MODE, true).commit();
        // A second start reads the fullscreen preference afresh.
        activity = AppHost.start();
        WebView text = webView(AppHost.currentPage(shown(activity)));
        fling(text, 100, 500, 500, 100); // more than 250 px sideways: ignored
        assertTrue(activity.getSupportActionBar().isShowing());
        // An upward fling, y 500 to 100, hides the bar; the downward one after it shows the bar
        // again.
        fling(text, 100, 500, 100, 100);
        assertFalse(activity.getSupportActionBar().isShowing());
        fling(text, 100, 100, 100, 500);
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
