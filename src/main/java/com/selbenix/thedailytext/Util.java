/*
 * Helpers for a daily-text reader whose content sits in a zipped EPUB file. They build that file's
 * path from preferences, check that it is valid, pull out each day's pages, build the HTML style
 * and dialog sizes, pull footnote and citation popups out of pages with Jsoup, and refresh
 * home-screen widgets. The shared state is the Var singleton: initLangAndPathVars fills in
 * FileFullPath, and readEPUBES, getDataForWidget and ESFileExists call it before they open the
 * archive. The sizing calls are layered: getESStyleAndDialogResId calls getReadyView, which calls
 * getTextSizes.
 */
package com.selbenix.thedailytext;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Util {

	private static final String tag = "Util";
	
	/**
	 * Creates the app directory and any missing parent directories, and does nothing when it
	 * already exists.
	 */
	public static void createProgramFolder() {
		File ffolder = new File(Const.APPDIR);
		if(!ffolder.exists())
			ffolder.mkdirs();
	}

	/**
	 * Picks the margins, dialog style and a default font size from the smallest screen width in
	 * dp. A font size of -1 means the user has none stored. Example: width 400 and size -1 give
	 * font 20, margin 20, top margin 10 and DialogWindowMedium, with the save flag set. The tests
	 * are strict, so width 600 falls in the medium branch and width 350 in the small one.
	 */
	public static Bundle getTextSizes(int iSmallestWidth, int iFontSize) {
		boolean bSaveFontSizeToPreferences = false;

		// These defaults serve the small branch. The medium branch overrides only the dialog
		// style.
		int iMargin = 20, iMarginTop = 10, iDialogResId = R.style.DialogWindowSmall;

		// For large devices like tablets
		if (iSmallestWidth > 600) {
			if (iFontSize == -1) {
				iFontSize = 22;
				bSaveFontSizeToPreferences = true;
			}
			iMargin = 40;
			iMarginTop = 20;
			iDialogResId = R.style.DialogWindowLarge;
		}
		// For medium size devices (most of high resolution phones)
		else if (iSmallestWidth > 350) {
			if (iFontSize == -1) {
				iFontSize = 20;
				bSaveFontSizeToPreferences = true;
			}
			iDialogResId = R.style.DialogWindowMedium;
		}
		else {
			if (iFontSize == -1) {
				iFontSize = 12;
				bSaveFontSizeToPreferences = true;
			}
		}

		Bundle bundle = new Bundle();
		bundle.putBoolean("SaveFontSizeToPreferences", bSaveFontSizeToPreferences);
		bundle.putInt("Margin", iMargin);
		bundle.putInt("MarginTop", iMarginTop);
		bundle.putInt("DialogResId", iDialogResId);
		bundle.putInt("FontSize", iFontSize);
		return bundle;
	}
	
	/**
	 * Converts the display's pixel size to dp by dividing by density and keeps the smaller side,
	 * so the result does not depend on orientation. Example: 1080x1920 px at density 3.0 gives
	 * 360x640 dp, smallest 360, so the medium sizes apply.
	 */
	public static Bundle getReadyView(Activity activity, SharedPreferences prefs) {
		DisplayMetrics oMetrics = new DisplayMetrics(); 
		activity.getWindowManager().getDefaultDisplay().getMetrics(oMetrics);
		int       iWidthPixels    = oMetrics.widthPixels;
		int       iHeightPixels   = oMetrics.heightPixels;
		float     fScaleFactor    = oMetrics.density;
		// The int cast truncates, so 1079 px at density 3.0 gives 359 dp.
		int iWidthDp = (int)(iWidthPixels / fScaleFactor);
		int iHeightDp = (int)(iHeightPixels / fScaleFactor);
		int iSmallestWidth = Math.min(iWidthDp, iHeightDp);

		int iFontSize = prefs.getInt(Const.PREFS_TEXT_FONT_SIZE, -1);

		Bundle b = getTextSizes(iSmallestWidth, iFontSize);

		boolean bSaveFontSizeToPreferences = b.getBoolean("SaveFontSizeToPreferences");
		int iMargin = b.getInt("Margin");
		int iMarginTop = b.getInt("MarginTop");
		int iDialogResId = b.getInt("DialogResId");
		iFontSize = b.getInt("FontSize");

		// The chosen default is stored synchronously. Later calls then read a real size instead of
		// -1 and leave the user's value alone.
		if (bSaveFontSizeToPreferences) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putInt(Const.PREFS_TEXT_FONT_SIZE, iFontSize);
			prefsEditor.commit();
		}

		Bundle bundle = new Bundle();
		bundle.putInt("Margin", iMargin);
		bundle.putInt("MarginTop", iMarginTop);
		bundle.putInt("DialogResId", iDialogResId);
		bundle.putInt("FontSize", iFontSize);
		return bundle;
	}
	
	
	/**
	 * Wraps the sizes from getReadyView into a CSS style block for the day's HTML, with margins
	 * written in px. The font size and dialog style are returned untouched for the caller to
	 * apply. The call can write the font size preference as a side effect.
	 */
	public static Bundle getESStyleAndDialogResId(Activity activity, SharedPreferences prefs) {
		String sStyle;

		Bundle b = Util.getReadyView(activity, prefs);

		int iMargin = b.getInt("Margin");
		int iMarginTop = b.getInt("MarginTop");
		int iDialogResId = b.getInt("DialogResId");
		int iFontSize = b.getInt("FontSize");

		sStyle = "<style>";
		sStyle += "body { font-family:'serif'; margin:" + iMargin + "px; margin-top:" + iMarginTop + "px; }";
		sStyle += "p { margin-top:0px; margin-bottom:6px; text-indent:25px; line-height:140%; }";
		sStyle += "p:first-child { margin-top:0px; margin-bottom:6px; text-indent:0px; }";
		sStyle += "a[href] { color:#1C92CF; border-radius:100%; width:25px; height:25px; text-decoration:none; }";
		sStyle += "h1 { text-align:center; font-size:200%; line-height:normal; font-size:1.25em; }";
		sStyle += "h2 { text-align:center; font-size:1.25em; -webkit-margin-before:0em; -webkit-margin-after:0em; -webkit-margin-start:0px; -webkit-margin-end:0px; }";
		sStyle += "p.themeScrp { text-align: center; }";
		sStyle += "* { -webkit-tap-highlight-color:transparent; }";
		sStyle += "a:hover { background-color: #1C92CF; border-radius:10px; color:#FFFFFF; }";
		sStyle += "</style>";

		Bundle bundle = new Bundle();
		bundle.putInt("DialogResId", iDialogResId);
		bundle.putInt("FontSize", iFontSize);
		bundle.putString("Style", sStyle);
		return bundle;
	}
	
	/**
	 * Returns [0] the day's main page and [1] its extracted-notes page, or the year text's two
	 * pages for Const.YEARTEXT. Each stays null if no entry matches or an IOException occurs. The
	 * year is fixed at 2023, which is not a leap year, so day 60 is always March 1.
	 */
	public static String[] readEPUBES(int dayofyear) {
		// Must run first so that FileFullPath points at the archive for the current language.
		Util.initLangAndPathVars();
		String [] scontent = new String[2];
		String sFileName1 = "", sFileName2 = "";
		Calendar c = Calendar.getInstance(TimeZone.getDefault());		
		// Setting the year and then the day of year lets Calendar work out the month and the day
		// of the month.
		c.set(Calendar.YEAR, Const.THIS_ES_YEAR);
		c.set(Calendar.DAY_OF_YEAR, dayofyear);
		int idayOfMonth = c.get(Calendar.DAY_OF_MONTH);	
		String sMonthFileName = ThisApp.getInstance().getContext().getResources().getStringArray(R.array.saesfilenames)[c.get(Calendar.MONTH)];	
		// The first day of a month uses the bare month name. Other days add the day number, so for
		// month name M and day 15 the pages are M-split15.xhtml and M-extracted15.xhtml.
		if (idayOfMonth != 1) { 
			sFileName2 = sMonthFileName + "-extracted" + idayOfMonth + ".xhtml";
			sFileName1 = sMonthFileName + "-split" + idayOfMonth + ".xhtml";
		}	
		else { 
			sFileName2 = sMonthFileName + "-extracted.xhtml"; 
			sFileName1 = sMonthFileName + ".xhtml";
		}
		// The year text replaces the computed names after they are built, so the date arithmetic
		// above is unused in this case.
		if (dayofyear == Const.YEARTEXT) {
			sFileName1 = Const.YEARTEXT_FILENAME;
			sFileName2 = Const.YEARTEXT_FILENAME_EXTRACTED;
		}
		
		try (InputStream is = new FileInputStream(Var.getInstance().FileFullPath);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is))) {
		    ZipEntry ze;
		    byte[] buffer = new byte[1024];
		    int count;
		  
		    // Every entry is scanned and matched by substring. A later entry whose name also
		    // contains a target replaces the earlier content.
		    while ((ze = zis.getNextEntry()) != null) {
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		                    
		        String sFileName = ze.getName(); 
		        
		        if (sFileName.contains(sFileName1)) {
			        while ((count = zis.read(buffer)) != -1) {
			        	baos.write(buffer, 0, count);
			        }			        
			        byte[] bytes = baos.toByteArray();
			        scontent[0] = new String(bytes, "UTF-8");
			        // Only the main page gets its in-page anchors rewritten, since the popup
			        // lookups for dummy.html links read from that page.
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			        	scontent[0] = fixKitKatLinks(scontent[0]);
		        }
		        if (sFileName.contains(sFileName2)) {
		        	while ((count = zis.read(buffer)) != -1) {
			        	baos.write(buffer, 0, count);
			        }			        
			        byte[] bytes = baos.toByteArray();
			        scontent[1] = new String(bytes, "UTF-8");			        	
		        }			       
		    }
		} catch (IOException e) { }
		// After an IOException, whichever slots were filled before it are returned, and the rest
		// stay null.
		return scontent;
	}
	
	/**
	 * Resolves a tapped link into [title, text] for a popup. The id after '#' must exist, because
	 * a URL without '#' makes the index below throw. Links rewritten to dummy.html are looked up
	 * in the main page, and all others in the extracted page. Any lookup failure leaves empty
	 * strings.
	 */
	public static String[] getTitleAndTextFromURLLoading(String url, String text, String textextracted) {
		String[] result = new String[2];		
		Document doc = null;
		String stitle = "", stext = "";
		String sid = url.split("#")[1];
		if (url.contains("dummy.html")) {
			try {
				doc = Jsoup.parse(text);
			}
			catch(Exception e) { }
			
			// For footnotes the title is a fixed word and the back-links are removed before
			// reading the text. If no block matches, the null element throws inside the try, after
			// the title has already been set. The result is then that title with empty text.
			if (sid.contains("footnote")) {
				try {
		    		Element el = doc.select("div.groupFootnote:has(div#" + sid + ")").first();
		    		stitle = "Сноска";
		    		el.select("a[href~=#footnotesource]").remove();
		    		stext = el.text();
		    	}
		    	catch(Exception e) { }	
			}
			else {
				try {
		    		Element el = doc.select("aside:has(div#" + sid + ")").first();
		    		stitle = el.select("strong").first().text();	
		    		el.select("a[href~=#citationsource]").remove();
		    		stext = el.text();
		    	}
		    	catch(Exception e) { }
			}
		}
		else {
			try {
				doc = Jsoup.parse(textextracted);
				Element el;
				// Ids containing "pcitation" point to publication references. Any other id is
				// taken as a scripture citation block.
				if (sid.contains("pcitation")) {
					el = doc.select("div.extPubRef:has(span#" + sid + ")").first();
				}
				else {
					el = doc.select("div.extScrpCite:has(span#" + sid + ")").first();
				}
	    		stitle = el.select("strong").first().text();	
	    		el.select("a[href~=citationsource]").remove();
	    		stext = el.text();
	    		// Publication references put their title above the body, separated by a blank
	    		// line.
	    		if (sid.contains("pcitation")) {
	    			stext = stitle + "\n\n" + stext;
	    		}
	    	}
	    	catch(Exception e) { }
		}
		
		// Every parenthesis is stripped from the title, so "(A)" becomes "A".
		result[0] = stitle.replaceAll("[()]", "");
		result[1] = stext;
		
		return result;
	}
	
	/**
	 * Does the same lookup as the dummy.html branch of getTitleAndTextFromURLLoading, but always
	 * searches the page text it is given. If parsing fails, the null document throws inside each
	 * try and both strings stay empty.
	 */
	public static String[] getTitleAndTextFromPageFinished(String url, String text) {
		String[] result = new String[2];		
		Document doc = null;
		String sid = url.split("#")[1];
		String stitle = "", stext = "";
				
		try {
			doc = Jsoup.parse(text);
		}
		catch(Exception e) { }
		
		if (sid.contains("footnote")) {
			try {
	    		Element el = doc.select("div.groupFootnote:has(div#" + sid + ")").first();
	    		stitle = "Сноска";
	    		el.select("a[href~=#footnotesource]").remove();
	    		stext = el.text();
	    	}
	    	catch(Exception e) { }
		}
		else {
			try {
	    		Element el = doc.select("aside:has(div#" + sid + ")").first();
	    		stitle = el.select("strong").first().text();	    			    		
	    		el.select("a[href~=#citationsource]").remove();
	    		stext = el.text();
	    	}
	    	catch(Exception e) { }
		}
		
		result[0] = stitle.replaceAll("[()]", "");
		result[1] = stext;
		
		return result;
	}
	
	/**
	 * Strips every combining acute accent (U+0301) when the accent preference is set. The
	 * preference defaults to false, which returns the text unchanged.
	 */
	public static String removeAccentsIfNeeded(String stext, SharedPreferences prefs) {
		boolean bHideAccent = prefs.getBoolean(Const.PREFS_KEY_ACCENT, false);
		if (bHideAccent) {
			// Удаление ударений
			Pattern p = Pattern.compile("\\u0301");
			Matcher m = p.matcher(stext);
			StringBuffer buf = new StringBuffer(stext.length());
			while (m.find())
				m.appendReplacement(buf, "");
			m.appendTail(buf);
			stext = String.valueOf(buf);			
		}
		return stext;
	}
	
	/**
	 * Fills a widget's views with [date, text] from sdata and makes taps open the main activity.
	 * The background choice is stored under the widget name joined to its id, for example "w" and
	 * 7 give "w7".
	 */
	public static void updateWidget(Context context, AppWidgetManager widgetManager, int widgetid, RemoteViews views, String[] sdata, String widget){		
		int ibg;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		ibg = prefs.getInt(widget + widgetid, -1);		

		Intent intent = new Intent("android.intent.action.MAIN");
		intent.setComponent(new ComponentName("com.selbenix.thedailytext","com.selbenix.thedailytext.ACA_main"));
		// Request code 0 and flags 0 mean that every widget shares one PendingIntent for this
		// intent.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
		
		// The light divider is set first so that the light-background branch below can replace it.
		views.setInt(R.id.ivDivider, "setBackgroundColor", Color.parseColor("#AAFFFFFF"));		
						
		// Only a stored 0 switches to the light background with black text. A missing value (-1)
		// or any other value keeps the layout's default look.
		if (ibg == 0) {
			views.setInt(R.id.mlbackground, "setBackgroundResource", R.drawable.widget_layout_bg);
			views.setTextColor(R.id.tvDate, Color.BLACK);
			views.setTextColor(R.id.tvText, Color.BLACK);
			views.setInt(R.id.ivDivider, "setBackgroundColor", Color.parseColor("#AA000000"));
		}
		
		views.setTextViewText(R.id.tvDate, sdata[0]);
		views.setTextViewText(R.id.tvText, sdata[1]);		
		// Hides the waiting label and shows the content views.
		views.setViewVisibility(R.id.tvWait, View.GONE);
		views.setViewVisibility(R.id.tvDate, View.VISIBLE);
		views.setViewVisibility(R.id.ivDivider, View.VISIBLE);
		views.setViewVisibility(R.id.tvText, View.VISIBLE);
		
		views.setOnClickPendingIntent(R.id.tvDate, pending);
		views.setOnClickPendingIntent(R.id.ivDivider, pending);
		views.setOnClickPendingIntent(R.id.tvText, pending);
		
		widgetManager.updateAppWidget(widgetid, views);
	}
	
	/**
	 * Returns [date, theme text] for today. If the file is missing, fails FileIsCorrect or can't be
	 * read, [0] holds an error string and [1] stays "". If no entry matches, the empty content
	 * parses to "" for both.
	 */
	public static String[] getDataForWidget(Context context) {
		Util.initLangAndPathVars();
		String sfilecontent = "", sdate = "", stext = "";
		String [] data = new String[2];
		
		File fESFile = new File(Var.getInstance().FileFullPath);
		if (fESFile.exists()) {
			// Проверяем, правильный ли файл
			if (Util.FileIsCorrect(Var.getInstance().FileFullPath)) {
				Calendar c = Calendar.getInstance(TimeZone.getDefault());
				int idayOfMonth = c.get(Calendar.DAY_OF_MONTH);
	        	int icurrentYear = Const.THIS_ES_YEAR;
	        	String sfilename = context.getResources().getStringArray(R.array.saesfilenames)[c.get(Calendar.MONTH)];
	        	// Follows the same first-day naming rule as readEPUBES, but uses today's real date
	        	// and reads only the main page.
	        	if (idayOfMonth != 1) 
	        		sfilename = sfilename + "-split" + idayOfMonth + ".xhtml";
	        	else 
	        		sfilename = sfilename + ".xhtml";
				
				try (InputStream is = new FileInputStream(Var.getInstance().FileFullPath);
					ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is))) {
				    ZipEntry ze;
				    byte[] buffer = new byte[1024];
				    int count;
				  
				    while ((ze = zis.getNextEntry()) != null) {
				        ByteArrayOutputStream baos = new ByteArrayOutputStream();		
				        String sFileName = ze.getName(); 
				        if (sFileName.contains(sfilename)) {
					        while ((count = zis.read(buffer)) != -1) {
					        	baos.write(buffer, 0, count);
					        }
					        byte[] bytes = baos.toByteArray();
					        sfilecontent = new String(bytes, "UTF-8");			        	
				        }			       
				    }
				} catch (IOException e) { return new String[] { ThisApp.getInstance().getContext().getResources().getString(R.string.EPUBFileError), "" }; }
				
				try {
					Document doc = Jsoup.parse(sfilecontent);
					// The date heading selector depends on the year constant: h2 when it equals
					// 2023, otherwise h1#p1.
					if (icurrentYear == 2023) sdate = doc.select("h2").text();
					else sdate = doc.select("h1#p1").text();
					stext = doc.select("p.themeScrp").text();
				}
				catch(Exception e) { }

			}
			else sdate = ThisApp.getInstance().getContext().getResources().getString(R.string.EPUBFileError);
		}
		else sdate = ThisApp.getInstance().getContext().getResources().getString(R.string.EPUBFileNotFound); 
		
		data[0] = sdate;
		data[1] = stext;

		return data;
	}
	
	/**
	 * Deletes the per-widget key written by updateWidget, built the same way from the widget name
	 * and id.
	 */
	public static void removeWidgetPref(Context context, String widget, int widgetid) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.remove(widget + widgetid);
		prefsEditor.commit();
	}
	
	/**
	 * Turns in-page anchors such as "#x" into "dummy.html#x". Taps then arrive as URL loads, and
	 * getTitleAndTextFromURLLoading recognises them by "dummy.html". The result is the whole
	 * re-serialized document.
	 */
	public static String fixKitKatLinks(String html) {
		Document doc = null;
		try {
			doc = Jsoup.parse(html);
		}
		catch(Exception e) { }
		Elements elements = doc.select("a[href]");
		for (Element element : elements) {
			if(element.attr("href").startsWith("#")) {
				String attr = element.attr("href");
				element.attr("href", "dummy.html" + attr);
			}
		}
		return doc.html();
	}
	
	/**
	 * Refreshes every placed instance of both widget providers through their own updateWidget. It
	 * does nothing when none are placed.
	 */
	public static void updateAllWidgets(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int widgetids4x1[] = manager.getAppWidgetIds(new ComponentName(context, Widget_4x1.class));
		for (int widgetid : widgetids4x1) {
			Widget_4x1.updateWidget(context, manager, widgetid);
		}
		int widgetids4x2[] = manager.getAppWidgetIds(new ComponentName(context, Widget_4x2.class));
		for (int widgetid : widgetids4x2) {
			Widget_4x2.updateWidget(context, manager, widgetid);
		}	
	}
	
	/**
	 * Wraps HTML-formatted text in a scrolling TextView for a dialog. The font size follows the
	 * dialog styles from getTextSizes: 16 by default, 18 for medium and 22 for large. The padding
	 * is in raw pixels.
	 */
	public static View getViewForDialog(String message, int theme) {
		int fontsize = 16;
		switch(theme) {			
			case R.style.DialogWindowMedium: fontsize = 18; break;
			case R.style.DialogWindowLarge: fontsize = 22; break;
		}
		
		Context context = ThisApp.getInstance().getContext();
		ScrollView sv = new ScrollView(context);
		sv.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
		TextView tvMessage = new TextView(context);
		tvMessage.setText(Html.fromHtml(message));
		tvMessage.setTextSize(fontsize);
		tvMessage.setTypeface(Typeface.SERIF);
		tvMessage.setTextColor(Color.BLACK);
		tvMessage.setPadding(60, 10, 60, 60);//L, T, R, B		
		sv.addView(tvMessage);
		
		return sv;
	}
	
	/**
	 * Maps progress to a tint overlay: positive values add white and others add black, with alpha
	 * equal to |progress|*255/100 and integer division. For example 50 gives alpha 127 and -40
	 * gives 102. A progress of 0 gives alpha 0, which changes nothing.
	 */
	public static PorterDuffColorFilter applyLightness(int progress) {
		PorterDuffColorFilter filter = null;
		if (progress > 0) {
			int value = progress*255/100;
			filter = new PorterDuffColorFilter(Color.argb(value, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
		}
		else {
			int value = progress*(-1)*255/100;		
			filter = new PorterDuffColorFilter(Color.argb(value, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
		}
		return filter;		
	}
	
	/**
	 * Reads the language index and stores 0 the first time none is saved. It then builds the
	 * archive name as LANG_CODES[index], "_", ES_CODE and EPUB_EXTENSION, and places it under
	 * APPDIR. A stored index outside LANG_CODES makes the array access throw.
	 */
	public static void initLangAndPathVars() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ThisApp.getInstance().getContext());
        Var.getInstance().CurrentLanguage = prefs.getInt(Const.PREFS_LANGUAGE, -1);        
        if (Var.getInstance().CurrentLanguage == -1) {
        	SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putInt(Const.PREFS_LANGUAGE, 0);
			prefsEditor.commit();
			Var.getInstance().CurrentLanguage = 0;
        }
 
        int ilang = Var.getInstance().CurrentLanguage;
        
        Var.getInstance().EPUBFileName = Const.LANG_CODES[ilang] + "_" + Const.ES_CODE + Const.EPUB_EXTENSION;
        Var.getInstance().FileFullPath = Const.APPDIR + "/" + Var.getInstance().EPUBFileName;
	}
	
	/**
	 * Checks a file by finding the first entry whose name contains LAST_FILE_NUMBER + ".xhtml" and
	 * testing whether its html xml:lang, lowercased, is any code in LANG_CODES. Scanning stops
	 * after that entry. A missing file, an unreadable archive or no matching entry all return
	 * false.
	 */
	public static boolean FileIsCorrect(String sFilePath) {
		boolean result = false;
		
		try (InputStream is = new FileInputStream(sFilePath);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is))) {
		    ZipEntry ze;
		    byte[] buffer = new byte[1024];
		    int count;
		  
		    while ((ze = zis.getNextEntry()) != null) {		        			                    
		        String sFileName = ze.getName(); 
		        if (sFileName.contains(Const.LAST_FILE_NUMBER + ".xhtml")) {
		        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        	while ((count = zis.read(buffer)) != -1) {
		        		baos.write(buffer, 0, count);
		        	}
		        	byte[] bytes = baos.toByteArray();
		        	String s = new String(bytes, "UTF-8");
		        	try {
			        	Document doc = Jsoup.parse(s);
			        	String code = doc.select("html").attr("xml:lang").toLowerCase(Locale.getDefault());
			        	if (Arrays.asList(Const.LANG_CODES).contains(code)) result = true;
		        	}
		        	catch (Exception e) { }
		        	break;
		        }
		    }		    
		} catch (IOException e) { Log.e(tag, e.toString()); }
		return result;
	}
	
	/**
	 * Refreshes the path first, then requires both that the file exists and that FileIsCorrect
	 * accepts it.
	 */
	public static boolean ESFileExists() {
		Util.initLangAndPathVars();
		boolean result = false;
		
		File fESFile = new File(Var.getInstance().FileFullPath);
		if (fESFile.exists()) {
			Log.w(tag, "=========== Файл на месте!!!!!");
			if (Util.FileIsCorrect(Var.getInstance().FileFullPath)) {
				Log.w(tag, "=========== Файл правильный!!!!!");
				result = true;
			}
		}
		return result;
	}
	
}
