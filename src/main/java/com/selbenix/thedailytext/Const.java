/*
 * Collects the app-wide constants: storage paths and file names, fragment tags and their integer
 * ids, preference keys, the language tables, text size limits and swipe thresholds. Every member
 * is public static final, so each value is fixed once the class is loaded. EXTERNAL_STORAGE calls
 * ThisApp.getInstance() during that load, and APPDIR and the arrays are not compile-time
 * constants, so reading one of them requires ThisApp to already provide a context.
 */
package com.selbenix.thedailytext;

import java.io.File;

public class Const {

    /**
     * Resolved once, from the app's private directory on external storage, when the class first
     * initialises; later changes to storage state are not seen.
     */
    public static final File EXTERNAL_STORAGE = ThisApp.getInstance().getContext().getExternalFilesDir(null);

    // translation codes
    public static final String ES_CODE      = "es2023",
                               FILENAME_ROOT = "1102023200";

    /**
     * APPDIR is built by string concatenation at load time: an external files dir of
     * /storage/x/files gives /storage/x/files/TheDailyText.
     */
    public static final String APP_FOLDERNAME   = "TheDailyText",
                               EPUB_EXTENSION   = ".epub",
                               APPDIR           = EXTERNAL_STORAGE + "/" + APP_FOLDERNAME,
                               YEARTEXT_FILENAME = "1102017000" + ".xhtml",
                               YEARTEXT_FILENAME_EXTRACTED = "1102017000-extracted.xhtml";

    /**
     * Tags identify fragments in the fragment manager. INT_DAY_OF_YEAR is also read as a
     * SharedPreferences key, defaulting to 1 in F_es_pager.
     */
    public static final String MONTH_FRAGMENT = "MONTH_FRAGMENT",
                               YEARTEXT_FRAGMENT = "YEARTEXT_FRAGMENT",
                               TODAY_FRAGMENT    = "TODAY_FRAGMENT",
                               DOWNLOAD_ES_FRAGMENT = "DOWNLOAD_ES_FRAGMENT",
                               FONT_SIZE_DIALOG_FRAGMENT = "FONT_SIZE_DIALOG_FRAGMENT",
                               INT_DAY_OF_YEAR   = "INT_DAY_OF_YEAR",
                               WEEK_OF_YEAR      = "WEEK_OF_YEAR";

    /**
     * NUMBER_OF_DAYS_IN_YEAR sizes the ESCache arrays and both pagers, so day-of-year 1..365 maps
     * to slots 0..364. The INT_*_FRAGMENT values are written to Var.CurrentFragment to mark the
     * visible screen. The permission value is the request code passed to requestPermissions.
     */
    public static final int NUMBER_OF_DAYS_IN_YEAR = 365,
                            THIS_ES_YEAR = 2023,
                            INT_MONTH_FRAGMENT = 3,
                            INT_YEARTEXT_FRAGMENT = 2,
                            INT_TODAY_FRAGMENT = 1,
                            INT_DOWNLOAD_ES_FRAGMENT = 4,
                            PERMISSION_REQUEST_ACCESS_EXTERNAL_STORAGE = 0;

    // user prefs
    public static final String PREFS_LANGUAGE           = "PREFS_LANGUAGE",
                               PREFS_I_FROM_RUSSIA      = "PREFS_I_FROM_RUSSIA",
                               PREFS_KEY_ACCENT         = "PREFS_KEY_ACCENT",
                               PREFS_KEY_FONTSIZE       = "PREFS_KEY_FONTSIZE",
                               PREFS_FULLSCREEN_MODE    = "PREFS_FULLSCREEN_MODE";

    public static final String PREFS_TEXT_FONT_SIZE = "PREFS_TEXT_FONT_SIZE";
    /**
     * Passed as the base URL when the day text is loaded into the WebView, so relative links in
     * the text resolve under it and reach shouldOverrideUrlLoading.
     */
    public static final String BASE_URL                   = "app://needed/for/links/";
    public static final String USERAGENT_STRING           = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) AppleWebKit/537.36 " +
                                                            "(KHTML, like Gecko) Chrome/36.0.1944.0 Safari/537.36";
    /**
     * LANGUAGES, LANG_CODES and DOWNLOAD_LINKS are parallel arrays indexed by the LANG_* constants
     * below. Adding or reordering an entry in one means changing all of them.
     */
    public static final String[] LANGUAGES = { "English", "Русский", "Українська", "Deutsch", "Español" };

    /**
     * Indexes into the parallel arrays. ESCache falls back to LANG_ENGLISH when no language is
     * stored.
     */
    public static final int LANG_ENGLISH = 0,
                            LANG_RUSSIAN = 1,
                            LANG_UKRAINIAN = 2,
                            LANG_GERMAN = 3,
                            LANG_SPANISH = 4;

    public static final String[] LANG_CODES= { "en", "ru", "uk", "de", "es" };
    /**
     * DOWNLOAD_LINKS[i] belongs to LANG_CODES[i]: LANG_GERMAN = 3 picks "de" and the fourth link.
     */
    public static final String[] DOWNLOAD_LINKS = {
            "https://download-a.akamaihd.net/files/media_publication/02/es23_E.epub", // en
            "https://download-a.akamaihd.net/files/media_publication/70/es23_U.epub", // ru
            "https://download-a.akamaihd.net/files/media_publication/63/es23_K.epub", // uk
            "https://download-a.akamaihd.net/files/media_publication/8a/es23_X.epub", // de
            "https://download-a.akamaihd.net/files/media_publication/ab/es23_S.epub"  // es
    };

    // the latest file number
    public static final int LAST_FILE_NUMBER = 1102023212;

    // image strings
    public static final String WIDGET_4x1_BG = "WIDGET_4x1_BG",
                               WIDGET_4x2_BG = "WIDGET_4x2_BG";

    // Text
    public static final int MIN_TEXT_FONT_SIZE = 12, MAX_TEXT_FONT_SIZE = 30;
    public static final int YEARTEXT = 999;
    public static final int SWIPE_MIN_DISTANCE = 10, SWIPE_MAX_OFF_PATH = 250;

    public static final String DONATION_DIAMOND = "DONATION_DIAMOND",
                               DONATION_SAPPHIRE = "DONATION_SAPPHIRE",
                               DONATION_RUBY = "DONATION_RUBY",
                               DONATION_EMERALD = "DONATION_EMERALD",
                               DONATION_BLACK_DIAMOND = "DONATION_BLACK_DIAMOND";

    // SeekBar for bottomdialog
    public static final int SEEKBAR_MAX_VALUE = 9;
}
