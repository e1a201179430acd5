/*
 * Robolectric tests for the two home-screen widget sizes. Each test has the shadow
 * AppWidgetManager create a widget, which draws it at once, and then reads back the TextViews of
 * the drawn view. Changes to the file or to preferences only show after the widget is redrawn.
 */
package com.selbenix.thedailytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two home-screen widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);

    /**
     * Finds the view the shadow manager holds for this widget id and returns the text of its child
     * with the given id.
     */
    private String shown(int widget, int id) {
        return ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(id)).getText().toString();
    }

    @Test
    public void widgetShowsTodaysDateAndThemeScriptureAndATapOpensTheApp() throws Exception {
        sample("en", "en");
        int widget = shadowOf(widgets).createWidget(Widget_4x2.class, R.layout.widget_4x2);
        // Month 0 is January and the calendar is lenient, so today() acts as a day of the year: 60
        // gives March 1, 2023.
        GregorianCalendar day = new GregorianCalendar(2023, 0, today());
        assertEquals(new SimpleDateFormat("EEEE, MMMM d", Locale.ENGLISH).format(day.getTime()), shown(widget, R.id.tvDate));
        assertEquals("Theme scripture of day " + today() + ". (Ps 1:1)", shown(widget, R.id.tvText));
        assertEquals(View.GONE, shadowOf(widgets).getViewFor(widget).findViewById(R.id.tvWait).getVisibility());

        shadowOf(widgets).getViewFor(widget).findViewById(R.id.tvText).performClick();
        assertEquals(ACA_main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetSaysWhenTheFileIsMissingOrNotValid() throws Exception {
        // No sample was written first, so this widget reports the file as not found.
        int widget = shadowOf(widgets).createWidget(Widget_4x1.class, R.layout.widget_4x1);
        assertEquals(app.getString(R.string.EPUBFileNotFound), shown(widget, R.id.tvDate));
        sample("en", "xx");
        // Widgets are not redrawn on their own, so the error only shows after this update.
        Util.updateAllWidgets(app);
        assertEquals(app.getString(R.string.EPUBFileError), shown(widget, R.id.tvDate));
        assertEquals("", shown(widget, R.id.tvText));
    }

    @Test
    public void lightLookPreferenceIsReadPerWidgetAndRemovedWithIt() throws Exception {
        sample("en", "en");
        int widget = shadowOf(widgets).createWidget(Widget_4x2.class, R.layout.widget_4x2);
        TextView date = shadowOf(widgets).getViewFor(widget).findViewById(R.id.tvDate);
        assertEquals(Color.WHITE, date.getCurrentTextColor());
        // The key ends in the widget id, so each widget keeps its own setting; 0 turns the text
        // black.
        prefs().edit().putInt(Const.WIDGET_4x2_BG + widget, 0).commit();
        Widget_4x2.updateWidget(app, widgets, widget);
        assertEquals(Color.BLACK, date.getCurrentTextColor());

        // Deleting the widget also removes its key.
        new Widget_4x2().onDeleted(app, new int[] { widget });
        assertFalse(prefs().contains(Const.WIDGET_4x2_BG + widget));
    }
}
