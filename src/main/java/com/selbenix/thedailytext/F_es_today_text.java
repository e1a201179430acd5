/*
 * Shows one day's text in a WebView. newInstance takes the day's HTML and extracted text from
 * ESCache and stores them as fragment arguments. onCreate parses that HTML with Jsoup, adds the
 * style from Util and strips some elements, and onCreateView loads the result. Link taps and
 * anchor loads are turned into dialogs on the hosting ACA_main, looked up in the original HTML
 * rather than the styled copy. The casts require the host activity to be ACA_main.
 */
package com.selbenix.thedailytext;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Calendar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class F_es_today_text extends Fragment {

    private static final String tag = "F_es_today_text";
    private String sDayText;
    private String sDayTextWithLinks;
    private String sDayTextExtracted;
    private SharedPreferences prefs;
    private int iDialogResId;
    private int iFontSize;
    private GestureDetectorCompat mDetector;

    /**
     * Index 0 of the cached pair is the HTML with links and index 1 the extracted text; as
     * fragment arguments they are handed back when the system re-creates the fragment.
     */
    public static F_es_today_text newInstance(int dayofyear) {
        F_es_today_text f = new F_es_today_text();

        // Supply the day's text as arguments.
        String[] sArray = ESCache.getInstance().getDayText(dayofyear);
        Bundle b = new Bundle();
        b.putString("DayText", sArray[0]);
        b.putString("DayTextExtracted", sArray[1]);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // handle tap AND swipes
        mDetector = new GestureDetectorCompat(getActivity(),
                new VerticalGestureListener((ACA_main) getActivity()));

        // get PreferenceManager handle
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // get style for es
        Bundle bundle = Util.getESStyleAndDialogResId(getActivity(), prefs);
        iDialogResId = bundle.getInt("DialogResId");
        String style = bundle.getString("Style");
        iFontSize = bundle.getInt("FontSize");

        // Kept unmodified: both dialog lookups search this original HTML, not the styled and
        // stripped sDayText.
        sDayTextWithLinks = getArguments().getString("DayText");

        // add style
        Document doc = null;
        try {
            doc = Jsoup.parse(sDayTextWithLinks);
            // The style is appended inside head, and every link element, such as a stylesheet
            // reference, is removed so the injected style governs the page.
            doc.select("head").append(style);
            doc.select("div.groupExt").remove();
            doc.select("link").remove();
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }

        // sDayText is the only string the WebView displays.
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
        // The base URL gives in-page anchors a full address, so following one reaches
        // onPageFinished with a '#' in the url.
        wvestext.loadDataWithBaseURL(Const.BASE_URL, sDayText, "text/html", "UTF-8", null);
        wvestext.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvestext.getSettings().setDefaultFontSize(iFontSize);

        wvestext.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // show the pressed link on a dialog
                String[] sArray = Util.getTitleAndTextFromURLLoading(url, sDayTextWithLinks, sDayTextExtracted);
                ((ACA_main) getActivity()).showAlertDialog(sArray[0], sArray[1], iDialogResId);

                // Returning true stops the WebView from navigating, so the text stays on screen
                // and only the dialog appears.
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

                    // LastDialogMillis lives in the Var singleton and is only stamped here.
                    // Example: a dialog at 10,000 ms blocks an anchor finishing at 10,200 ms but
                    // allows one at 10,301 ms.
                    Var.getInstance().LastDialogMillis = lCurrentMillis;
                }
            }
        });

        // handle tap and swipes
        if (prefs.getBoolean(Const.PREFS_FULLSCREEN_MODE, false))
            wvestext.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // performClick keeps click accessibility events firing, and returning the
                    // detector's result consumes the touches it handles. This listener is only
                    // attached in fullscreen mode.
                    v.performClick();
                    return mDetector.onTouchEvent(event);
                }
            });

        return view;
    }
}
