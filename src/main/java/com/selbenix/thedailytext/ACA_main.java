/*
 * Launcher activity that shows today's text when the chosen language's file is present, and
 * otherwise the download screen. onCreate sets the context, the layout and the program folder,
 * starts the donation check and then calls runApp. runApp records in bFileReady whether the file
 * was found, stores today's day of the year in the default preferences, and swaps the fragment in
 * R.id.container. It then invalidates the menu so onPrepareOptionsMenu can show or hide the text
 * items. Menu picks, and the language dialog, return to runApp or push other fragments onto the
 * back stack.
 */
package com.selbenix.thedailytext;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.selbenix.thedailytext.asynctasks.AsyncTaskCheckDonation;
import com.selbenix.thedailytext.asynctasks.AsyncTaskUpdateAllWidgets;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The launcher activity. It shows today's text, or the download screen while the chosen
 * language's file is missing, and its options menu reaches a month, the year text, the language
 * and the settings.
 */
public class ACA_main extends AppCompatActivity {

    /**
     * Group and item ids are separate namespaces, so GROUP_TEXTS and MENU_TODAY can both be 1.
     * Month items use ids 100 to 111, and onOptionsItemSelected checks id >= MENU_MONTH first, so
     * every other item id must stay below 100.
     */
    static final int GROUP_TEXTS = 1,
                             MENU_TODAY = 1,
                             MENU_YEARTEXT = 2,
                             MENU_LANGUAGE = 3,
                             MENU_SETTINGS = 4,
                             MENU_MONTH = 100; // + the 0-based month

    // whether runApp found a valid file: the text menu items need it
    private boolean bFileReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Const reads ThisApp's context when it first loads, so the context comes first.
        ThisApp.getInstance().setContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aca_main);
        // The folder is made before runApp checks for the file, so a later download has a place to
        // go.
        Util.createProgramFolder();
        // Under the tests' AppHost.start this task runs at once and posts its result on
        // AsyncTaskBus before runApp.
        new AsyncTaskCheckDonation().execute();
        runApp();
    }

    /**
     * Shows today's text when the chosen language's file is there and valid, else the download
     * screen.
     */
    public void runApp() {
        // ESFileExists sets the language and path first
        bFileReady = Util.ESFileExists();
        // Only the month and day of today are kept; the year is forced to the file's year.
        // Calendar is lenient, so on Feb 29 with a 2023 file the date rolls to March 1, which is
        // day 60.
        if (bFileReady) {
            // today's month and day as a day of the year of the file
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, Const.THIS_ES_YEAR);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // commit writes before returning, unlike apply, so anything that reads the day after
            // this line sees the new value.
            prefs.edit().putInt(Const.INT_DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR)).commit();
            // Not added to the back stack, so Back from here leaves the activity rather than
            // returning to an older screen.
            showFragment(F_es_pager.newInstance(), Const.TODAY_FRAGMENT, false);
        }
        else
            showFragment(F_es_download.newInstance(), Const.DOWNLOAD_ES_FRAGMENT, false);
        // Triggers onPrepareOptionsMenu, which hides or shows the text group from the bFileReady
        // value just set.
        supportInvalidateOptionsMenu();
    }

    /**
     * The transaction commits asynchronously and runs later on the main looper; this is why the
     * tests call idle after each pick. A null tag is allowed, as the settings screen uses.
     */
    private void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment, tag);
        if (addToBackStack)
            ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * A null name together with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is also
     * asynchronous, and runApp's non-stacked replace follows it.
     */
    public void clearFragmentBackStack() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Drops the cached day texts, so the next read comes from the file.
     */
    public void resetAppData() {
        ESCache.getInstance().cacheDayText = null;
    }

    public void updateWidgets() {
        // Starts a widget update only while Var's flag says none is running, so repeated calls do
        // not stack tasks.
        if (!Var.getInstance().AsynctaskUpdateAllWidgetsIsRunning)
            new AsyncTaskUpdateAllWidgets().execute();
    }

    public void showAlertDialog(String title, String text, int themeResId) {
        // The one theme id styles both the dialog and its content view. The OK button has no
        // listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this, themeResId)
                .setTitle(title)
                .setView(Util.getViewForDialog(text, themeResId))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Month submenu and its items share GROUP_TEXTS with Today and Year text, so a single
        // setGroupVisible call hides all of them. Language and Settings stay in Menu.NONE and are
        // always shown.
        menu.add(GROUP_TEXTS, MENU_TODAY, 1, R.string.Today);
        SubMenu months = menu.addSubMenu(GROUP_TEXTS, Menu.NONE, 2, R.string.Month);
        String[] names = new DateFormatSymbols().getMonths();
        // getMonths returns 13 entries in the Gregorian calendar, the last one empty, so the loop
        // stops at 12. Month i, counted from 0, gets id 100 + i.
        for (int i = 0; i < 12; i++)
            months.add(GROUP_TEXTS, MENU_MONTH + i, i, names[i]);
        menu.add(GROUP_TEXTS, MENU_YEARTEXT, 3, R.string.YearText);
        menu.add(Menu.NONE, MENU_LANGUAGE, 4, R.string.Language);
        menu.add(Menu.NONE, MENU_SETTINGS, 5, R.string.Settings);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(GROUP_TEXTS, bFileReady);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Example: February has id 101, so DrawerMonth becomes 1. The month screen goes on the
        // back stack so that Back returns to the previous screen.
        if (id >= MENU_MONTH) {
            Var.getInstance().DrawerMonth = id - MENU_MONTH;
            showFragment(F_es_pager_days_and_text.newInstance(), Const.MONTH_FRAGMENT, true);
        }
        else if (id == MENU_TODAY) {
            // The stack is cleared first, so Today always ends with an empty back stack and a
            // fresh pager on today's day.
            clearFragmentBackStack();
            runApp();
        }
        else if (id == MENU_YEARTEXT)
            showFragment(F_es_yeartext_text.newInstance(), Const.YEARTEXT_FRAGMENT, true);
        else if (id == MENU_LANGUAGE)
            chooseLanguage();
        else if (id == MENU_SETTINGS)
            showFragment(new F_preferences(), null, true);
        else
            return super.onOptionsItemSelected(item);
        return true;
    }

    private void chooseLanguage() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.Language)
                .setSingleChoiceItems(Const.LANGUAGES, prefs.getInt(Const.PREFS_LANGUAGE, Const.LANG_ENGLISH),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The order matters. The choice is saved first so that runApp's
                                // file check sees the new language. The cached texts of the old
                                // language are then dropped and the stack is cleared. If the new
                                // language's file is missing, runApp shows the download screen.
                                prefs.edit().putInt(Const.PREFS_LANGUAGE, which).commit();
                                dialog.dismiss();
                                resetAppData();
                                clearFragmentBackStack();
                                runApp();
                            }
                        })
                .show();
    }
}
