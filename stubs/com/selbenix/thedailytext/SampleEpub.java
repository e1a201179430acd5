/*
 * Stand-in for the publisher's yearly EPUB download, which can't be had here. It writes a small
 * EPUB laid out as the app reads it: every entry in OEBPS/, a page and an extracted page for each
 * day of 2023 under the month roots 1102023201 .. 1102023212, the year text's two pages, and
 * xml:lang on every page (1102023212.xhtml included). A day's page holds its date (h2), its theme
 * scripture (p.themeScrp), a footnote, an aside, links into its extracted page and a footer
 * (div.groupExt). The start example and the tests use it.
 */
package com.selbenix.thedailytext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SampleEpub {

    public static File write(File file, String lang) throws IOException {
        file.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        put(zip, "mimetype", "application/epub+zip");
        SimpleDateFormat date = new SimpleDateFormat("EEEE, MMMM d", Locale.ENGLISH);
        for (Calendar c = new GregorianCalendar(2023, Calendar.JANUARY, 1); c.get(Calendar.YEAR) == 2023;
                c.add(Calendar.DAY_OF_MONTH, 1)) {
            int d = c.get(Calendar.DAY_OF_MONTH);
            String root = String.valueOf(1102023201 + c.get(Calendar.MONTH));
            String extracted = root + "-extracted" + (d == 1 ? "" : d) + ".xhtml";
            put(zip, "OEBPS/" + root + (d == 1 ? "" : "-split" + d) + ".xhtml",
                    page(lang, date.format(c.getTime()), "day " + c.get(Calendar.DAY_OF_YEAR), extracted));
            put(zip, "OEBPS/" + extracted, extracted(lang, "day " + c.get(Calendar.DAY_OF_YEAR)));
        }
        put(zip, "OEBPS/" + Const.YEARTEXT_FILENAME, page(lang, "Year text 2023", "the year", Const.YEARTEXT_FILENAME_EXTRACTED));
        put(zip, "OEBPS/" + Const.YEARTEXT_FILENAME_EXTRACTED, extracted(lang, "the year"));
        zip.close();
        return file;
    }

    private static String page(String lang, String title, String of, String extracted) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"" + lang + "\"><head><title>" + title
                + "</title><link href=\"css/style.css\" rel=\"stylesheet\" type=\"text/css\"/></head><body>\n"
                + "<h2>" + title + "</h2>\n"
                + "<p class=\"themeScrp\">Theme scripture of " + of + ". <a href=\"#citation1\">(Ps 1:1)</a></p>\n"
                + "<p>Comment on " + of + ", with an accent: cve\u0301t.<a href=\"#footnote1\">*</a>"
                + " <a href=\"" + extracted + "#pcitation1\">w23.1</a> <a href=\"" + extracted + "#citation2\">Joh 1:1</a></p>\n"
                + "<div class=\"groupFootnote\"><div id=\"footnote1\"><a href=\"#footnotesource1\">*</a> Footnote of " + of + ".</div></div>\n"
                + "<aside><div id=\"citation1\"><strong>(Ps 1:1)</strong> <a href=\"#citationsource1\">^</a> Psalm of " + of + ".</div></aside>\n"
                + "<div class=\"groupExt\">Footer of " + of + ".</div>\n</body></html>\n";
    }

    private static String extracted(String lang, String of) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"" + lang + "\"><body>\n"
                + "<div class=\"extPubRef\"><span id=\"pcitation1\"></span><strong>Publication of " + of + "</strong>"
                + "<p>Quoted text of " + of + ". <a href=\"x.xhtml#citationsource1\">^</a></p></div>\n"
                + "<div class=\"extScrpCite\"><span id=\"citation2\"></span><strong>John 1:1</strong>"
                + "<p>Cited scripture of " + of + ".</p></div>\n</body></html>\n";
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }
}
