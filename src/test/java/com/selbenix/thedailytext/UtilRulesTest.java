/*
 * Calls the Util helpers directly, without any screen. Text sizes come from the smallest screen
 * width and an optional stored size, given as -1 when none is stored. EPUB pages are read by day
 * number, and the links in a day's page are resolved to a title and a text. In-page anchors are
 * rewritten, accents are removed when the preference asks for it, and a file is checked for being
 * a readable ZIP in a known language. The EPUB tests first write the sample into the empty app
 * folder.
 */
package com.selbenix.thedailytext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the jobs: text sizes, reading pages, link lookups and rewriting, accents, the file check. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest extends AppHost {

    /**
     * Reads the Bundle keys that getTextSizes fills in and compares each with its expected value.
     */
    private static void assertSizes(Bundle b, int fontSize, boolean save, int margin, int marginTop, int dialog) {
        assertEquals(fontSize, b.getInt("FontSize"));
        assertEquals(save, b.getBoolean("SaveFontSizeToPreferences"));
        assertEquals(margin, b.getInt("Margin"));
        assertEquals(marginTop, b.getInt("MarginTop"));
        assertEquals(dialog, b.getInt("DialogResId"));
    }

    @Test
    public void textSizesFollowTheSmallestWidthAndKeepAStoredSize() {
        // The width boundary lies above 600: 601 gets the large style and margins, while 600
        // already drops to the medium style.
        assertSizes(Util.getTextSizes(601, -1), 22, true, 40, 20, R.style.DialogWindowLarge);
        assertSizes(Util.getTextSizes(600, -1), 20, true, 20, 10, R.style.DialogWindowMedium);
        assertSizes(Util.getTextSizes(320, -1), 12, true, 20, 10, R.style.DialogWindowSmall);
        // A stored size of 18 replaces the width's default and is not saved again; with -1 the
        // default is saved.
        assertSizes(Util.getTextSizes(601, 18), 18, false, 40, 20, R.style.DialogWindowLarge);
    }

    @Test
    public void pagesAreReadByTheirOwnNames() throws Exception {
        sample("en", "en");
        // The page is found by its full name, so day 2 does not pick up day 22's page. Index 0
        // holds the day's page and index 1 the quoted texts.
        assertTrue(Util.readEPUBES(2)[0].contains("Theme scripture of day 2."));    // not day 22's
        // Day 32 is February 1, the first day after January's 31.
        assertTrue(Util.readEPUBES(32)[1].contains("Quoted text of day 32."));     // a month's first day
        String[] year = Util.readEPUBES(Const.YEARTEXT);
        assertTrue(year[0].contains("<h2>Year text 2023</h2>"));
        assertTrue(year[1].contains("Quoted text of the year."));
    }

    @Test
    public void linksFindFootnotesAsidesCitationsAndScriptures() throws Exception {
        sample("en", "en");
        String[] day = Util.readEPUBES(1);
        // In-page anchors go through dummy.html, while quoted texts live under the extracted page
        // name.
        String page = Const.BASE_URL + "dummy.html#", extracted = Const.BASE_URL + "1102023201-extracted.xhtml#";
        assertArrayEquals(new String[] { "Сноска", "Footnote of day 1." },
                Util.getTitleAndTextFromURLLoading(page + "footnote1", day[0], day[1]));
        assertArrayEquals(new String[] { "Ps 1:1", "(Ps 1:1) Psalm of day 1." },
                Util.getTitleAndTextFromURLLoading(page + "citation1", day[0], day[1]));
        assertArrayEquals(new String[] { "Publication of day 1", "Publication of day 1\n\nPublication of day 1 Quoted text of day 1." },
                Util.getTitleAndTextFromURLLoading(extracted + "pcitation1", day[0], day[1]));
        assertArrayEquals(new String[] { "John 1:1", "John 1:1 Cited scripture of day 1." },
                Util.getTitleAndTextFromURLLoading(extracted + "citation2", day[0], day[1]));
        // An anchor that matches nothing gives two empty strings rather than an exception.
        assertArrayEquals(new String[] { "", "" }, Util.getTitleAndTextFromURLLoading(page + "citation9", day[0], day[1]));

        // The page-finished lookup takes only the day's page, and it resolves footnotes and
        // citations the same way as the lookup above.
        assertArrayEquals(new String[] { "Сноска", "Footnote of day 1." },
                Util.getTitleAndTextFromPageFinished(page + "footnote1", day[0]));
        assertArrayEquals(new String[] { "Ps 1:1", "(Ps 1:1) Psalm of day 1." },
                Util.getTitleAndTextFromPageFinished(page + "citation1", day[0]));
    }

    @Test
    public void onlyInPageLinksArePointedAtTheDummyPage() {
        // Only hrefs that start with # are pointed at dummy.html; links that name a file keep
        // their target.
        String html = Util.fixKitKatLinks("<a href=\"#p5\">a</a><a href=\"x.xhtml#p5\">b</a>");
        assertTrue(html.contains("href=\"dummy.html#p5\""));
        assertTrue(html.contains("href=\"x.xhtml#p5\""));
    }

    @Test
    public void accentsGoOnlyWhenThePreferenceIsOn() {
        // By default the accent preference is off, so the combining mark stays.
        assertEquals("cve\u0301t", Util.removeAccentsIfNeeded("cve\u0301t", prefs()));
        prefs().edit().putBoolean(Const.PREFS_KEY_ACCENT, true).commit();
        assertEquals("cvet", Util.removeAccentsIfNeeded("cve\u0301t", prefs()));
    }

    @Test
    public void aFileIsCorrectOnlyAsAZipWithAKnownLanguage() throws Exception {
        // The "UK" language passes the check, while "xx" fails.
        assertTrue(Util.FileIsCorrect(sample("uk", "UK").getPath()));
        assertFalse(Util.FileIsCorrect(sample("xx", "xx").getPath()));
        File text = new File(Const.APPDIR, "text.epub");
        // An empty file is not a ZIP, and a missing file is also refused.
        new FileOutputStream(text).close();
        assertFalse(Util.FileIsCorrect(text.getPath()));
        assertFalse(Util.FileIsCorrect(new File(Const.APPDIR, "missing.epub").getPath()));
    }
}
