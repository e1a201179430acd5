/*
 * Supplies the 4x1 home-screen widget. On each update it stores the context in ThisApp and
 * rebuilds every listed widget from the widget_4x1 layout through Util, keyed by
 * Const.WIDGET_4x1_BG. Deleting widgets drops their stored preference under that same key.
 */
package com.selbenix.thedailytext;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

public class Widget_4x1 extends AppWidgetProvider{

	private static String[] sdata;

	@Override
	public void onUpdate(Context context, 
						AppWidgetManager appWidgetManager, 
						int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		ThisApp.getInstance().setContext(context);
		sdata = Util.getDataForWidget(context);
		
		for (int widgetid : appWidgetIds) {
			updateWidget(context, appWidgetManager, widgetid);
		}
	}
	

	/**
	 * Static so it can run without a provider instance. It reads the widget data itself, so it
	 * does not depend on onUpdate having filled sdata first.
	 */
	public static void updateWidget(Context context,
			AppWidgetManager appWidgetManager, int widgetid) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget_4x1);

		sdata = Util.getDataForWidget(context);
		Util.updateWidget(context, appWidgetManager, widgetid, views, sdata, Const.WIDGET_4x1_BG);
	}


	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		
		for(int widgetid : appWidgetIds) {
			// Each removed widget id loses only its own entry under the 4x1 key.
			Util.removeWidgetPref(context, Const.WIDGET_4x1_BG, widgetid);
		}
	}

}
