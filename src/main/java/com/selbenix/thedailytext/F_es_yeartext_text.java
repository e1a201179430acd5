/*
 * Shows the year text in a WebView and works like the daily text view. newInstance reads the year
 * text pair from the EPUB through Util.readEPUBES, onCreate records this fragment as current in
 * Var, styles the HTML and strips it, and onCreateView loads it. Link taps and anchor loads open
 * dialogs on ACA_main from the original HTML. Long clicks are blocked on Android O and later, and
 * there is no gesture handling.
 */
package com.selbenix.thedailytext;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Calendar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class F_es_yeartext_text extends Fragment {

    private String sDayText;
    private String sDayTextWithLinks;
    private String sDayTextExtracted;
    private SharedPreferences prefs;

    private int iDialogResId;
    private int iFontSize;

    /**
     * Index 0 of the returned pair is the HTML with links and index 1 the extracted text, both
     * stored as arguments.
     */
    public static F_es_yeartext_text newInstance() {
        F_es_yeartext_text f = new F_es_yeartext_text();

        // Supply the year text as arguments.
        String[] sArray = Util.readEPUBES(Const.YEARTEXT);
        Bundle b = new Bundle();
        b.putString("DayText", sArray[0]);
        b.putString("DayTextExtracted", sArray[1]);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the current fragment
        Var.getInstance().CurrentFragment = Const.INT_YEARTEXT_FRAGMENT;

        // get PreferenceManager handle
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // get style for es
        Bundle bundle = Util.getESStyleAndDialogResId(getActivity(), prefs);
        iDialogResId = bundle.getInt("DialogResId");
        String style = bundle.getString("Style");
        iFontSize = bundle.getInt("FontSize");

        // Left untouched so link and anchor lookups can find elements that the stripping below
        // removes from the display copy.
        sDayTextWithLinks = getArguments().getString("DayText");

        // add style
        Document doc = null;
        try {
            doc = Jsoup.parse(sDayTextWithLinks);
            doc.select("head").append(style);
            doc.select("div.groupExt").remove();
            // Unlike the daily text, footnote groups are also hidden from the displayed page.
            doc.select("div.groupFootnote").remove();
            doc.select("link").remove();
        } catch (Exception e) {
        }

        sDayText = Util.removeAccentsIfNeeded(doc.html(), prefs);

        // get untouched text for ex and hb
        sDayTextExtracted = getArguments().getString("DayTextExtracted");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.f_es_text, container, false);

        // webview
        final WebView wvestext = (WebView) view.findViewById(R.id.wvestext);
        wvestext.loadDataWithBaseURL(Const.BASE_URL, sDayText, "text/html", "UTF-8", null);

        wvestext.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvestext.getSettings().setDefaultFontSize(iFontSize);

        // disable long-clicking on WebView
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            wvestext.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            wvestext.setLongClickable(false);
        }

        wvestext.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String[] sArray = Util.getTitleAndTextFromURLLoading(url, sDayTextWithLinks, sDayTextExtracted);
                ((ACA_main) getActivity()).showAlertDialog(sArray[0], sArray[1], iDialogResId);

                // Returning true keeps the WebView on the current text while the dialog shows the
                // linked content.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // read the anchor (after '#')
                Calendar c = Calendar.getInstance();

                long lCurrentMillis = c.getTimeInMillis();

                // skip anchors reached within 300 ms of the last dialog
                if (url.contains("#") && (lCurrentMillis > (Var.getInstance().LastDialogMillis + 300))) {
                    String[] sArray = Util.getTitleAndTextFromPageFinished(url, sDayTextWithLinks);
                    ((ACA_main) getActivity()).showAlertDialog(sArray[0], sArray[1], iDialogResId);

                    // Stamps the shared time so that a second anchor load within 300 ms does not
                    // open a duplicate dialog.
                    Var.getInstance().LastDialogMillis = lCurrentMillis;
                }
            }
        });

        return view;
    }
}
