/*
 * Renders one day's text in a WebView and turns taps on its links into dialogs. newInstance turns
 * a day of the month into a day of the year, fetches both text versions from ESCache and stores
 * them in the arguments. onCreate adds the user's style, removes some elements and applies accent
 * removal, and onCreateView loads the result. Link handling passes the unmodified source and the
 * extracted text to Util, so dialog contents come from the original markup. In fullscreen mode,
 * touches also go to a vertical gesture detector.
 */
package com.selbenix.thedailytext;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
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

public class F_es_text_for_day extends Fragment {
    
    private String sDayText, sDayTextExtracted, sDayTextWithLinks;
    private SharedPreferences prefs;
    private int iDialogResId, iFontSize;
    private GestureDetectorCompat mDetector; // gestures in fullscreen mode
    
    /**
     * dayofmonth is 1-based. With DrawerMonth 1 and day 3 in 2023, the lookup key is day-of-year
     * 34. The text is fetched now, while the page is being built, rather than when it is shown.
     */
    public static F_es_text_for_day newInstance(int dayofmonth) {
        F_es_text_for_day f = new F_es_text_for_day();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, Const.THIS_ES_YEAR);
        c.set(Calendar.MONTH, Var.getInstance().DrawerMonth);
        c.set(Calendar.DAY_OF_MONTH, dayofmonth);
        String[] text = ESCache.getInstance().getDayText(c.get(Calendar.DAY_OF_YEAR)); // text[0] -> source, text[1] -> extracted
        Bundle b = new Bundle();
        b.putString("DayText", text[0]);
        b.putString("DayTextExtracted", text[1]);
        f.setArguments(b);
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the host to be ACA_main, since the listener takes that type.
        mDetector = new GestureDetectorCompat(getActivity(), new VerticalGestureListener((ACA_main)getActivity()));
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        // set the font size and styling in the dialog
        Bundle bundle = Util.getESStyleAndDialogResId(this.getActivity(), prefs);
        // Util packs the dialog theme id, the style markup and the font size into one Bundle under
        // these keys.
        iDialogResId = bundle.getInt("DialogResId");
        String style = bundle.getString("Style");
        iFontSize = bundle.getInt("FontSize");
        // Kept unmodified, because link lookups need the original markup, including the footer and
        // links removed below.
        sDayTextWithLinks = this.getArguments().getString("DayText");
        Document doc = null;
        try {
            doc = Jsoup.parse(sDayTextWithLinks);
            // Appending the style into head makes it apply to the whole rendered page.
            doc.select("head").append(style);
            // some speed improvement:
            doc.select("div.groupExt").remove(); // footer
            doc.select("link").remove(); // style text
        }
        catch (Exception e) { }
        // Accent removal runs on the serialised HTML after styling, so the WebView only ever sees
        // this final string.
        sDayText = Util.removeAccentsIfNeeded(doc.html(), prefs);
        sDayTextExtracted = this.getArguments().getString("DayTextExtracted");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_es_text, container, false);
        WebView wvestext = ((WebView)view.findViewById(R.id.wvestext));
        wvestext.loadDataWithBaseURL(Const.BASE_URL, sDayText, "text/html", "UTF-8", null);
        // No caching, so each load renders the current string.
        wvestext.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvestext.getSettings().setDefaultFontSize(iFontSize);
    
        // no long click for android O (8.0) and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The long press is consumed and long-click is disabled, so no text-selection action
            // appears.
            wvestext.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            wvestext.setLongClickable(false);
        }
        wvestext.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // resulting return is the title and text for the dialog to show
                String[] data = Util.getTitleAndTextFromURLLoading(url, sDayTextWithLinks, sDayTextExtracted);
                ((ACA_main) getActivity()).showAlertDialog(data[0], data[1], iDialogResId);
                // Returning true stops the WebView from navigating, so the page stays while the
                // dialog shows.
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                Calendar c = Calendar.getInstance();
                // The 300 ms window: with LastDialogMillis at 1000, a finish at 1200 is ignored
                // and one at 1301 opens the dialog.
                long lCurrentMillis = c.getTimeInMillis();
                // minimize double show of reference dialog when resuming
                if ((url.contains("#")) && (lCurrentMillis > (Var.getInstance().LastDialogMillis) + 300)) {
                    // resulting return is the title and text for the dialog to show
                    String[] data = Util.getTitleAndTextFromPageFinished(url, sDayTextWithLinks);
                    ((ACA_main) getActivity()).showAlertDialog(data[0], data[1], iDialogResId);
                    Var.getInstance().LastDialogMillis = lCurrentMillis; // remember to prevent double open pop up dialog
                }
            }
        });
        
        // Read only when the view is created, so changing fullscreen mode takes effect on the next
        // view.
        if (prefs.getBoolean(Const.PREFS_FULLSCREEN_MODE, false)) {
            wvestext.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // performClick keeps click handling and accessibility working. The detector's
                    // result decides whether the touch is consumed.
                    view.performClick();
                    return mDetector.onTouchEvent(motionEvent);
                }
            });
        }
        return view;
    }
    
}
