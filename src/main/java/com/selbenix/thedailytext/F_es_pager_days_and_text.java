/*
 * Shows the days of the month in Var.DrawerMonth as tabbed pages, with one F_es_text_for_day per
 * day. onCreate works out the length of that month in THIS_ES_YEAR. onCreateView sizes the adapter
 * from it, reopens the page stored in Var.DrawerDay and keeps DrawerDay updated as the user
 * swipes. Var therefore carries both the month and the chosen day between this fragment and the
 * pages it creates.
 */
package com.selbenix.thedailytext;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

public class F_es_pager_days_and_text extends Fragment {
    
    private static final String tag = "F_es_pager_days_and_text";
    private PagerAdapter adapter;
    private ViewPager pager;
    private TabLayout tabs;
    private int     iNumberOfDaysInMonth;
    
    public static F_es_pager_days_and_text newInstance() {
        F_es_pager_days_and_text f = new F_es_pager_days_and_text();
        return f;
    }
    
    /**
     * Create a fragment that shows the texts of every day of a month,
     * one page per day of the month.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the month screen as current in Var.
        Var.getInstance().CurrentFragment = Const.INT_MONTH_FRAGMENT;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, Const.THIS_ES_YEAR);
        c.set(Calendar.MONTH, Var.getInstance().DrawerMonth);
        // Day 1 is set before taking the maximum. Without it, today's day of 31 combined with
        // month 1 (February, since Calendar months start at 0) would resolve into March and give
        // 31 instead of 28.
        c.set(Calendar.DAY_OF_MONTH, 1);
        iNumberOfDaysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
  
        Log.e(tag,String.valueOf(Const.THIS_ES_YEAR));
        Log.e(tag, String.valueOf(Var.getInstance().DrawerMonth));
        Log.e(tag, String.valueOf(iNumberOfDaysInMonth));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_es_pager_days_and_text, container, false);
        tabs = (TabLayout)view.findViewById(R.id.tabs);
        pager = (ViewPager)view.findViewById(R.id.pager);
        adapter = new PagerAdapter(getChildFragmentManager(), iNumberOfDaysInMonth);
        pager.setAdapter(adapter);
        // -1 means no saved page, so the pager stays on its first page. Otherwise DrawerDay is a
        // 0-based index: 4 opens day 5.
        if(Var.getInstance().DrawerDay != -1) {
            pager.setCurrentItem(Var.getInstance().DrawerDay);
        }
        // Linked after the adapter is set, so the tabs take their labels from getPageTitle.
        tabs.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageSelected(int position) { Var.getInstance().DrawerDay = position; }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        return view;
    }
    
    public class PagerAdapter extends FragmentStatePagerAdapter {
        
        private String[] saTitles;
        
        public PagerAdapter(FragmentManager fm, int NumberOfDaysInMonth) {
            super(fm);
            // The array only supplies the page count; its entries stay null, and getPageTitle
            // builds the labels.
            saTitles = new String[NumberOfDaysInMonth];
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return String.valueOf(position + 1);
        }
        
        @Override
        public int getCount() {
            return saTitles.length;
        }
        
        @Override
        public Fragment getItem(int position) {
            // The page works out its date from Var.DrawerMonth itself, so it follows whatever
            // month Var holds when the page is created.
            return F_es_text_for_day.newInstance(position + 1);
        }
    }
}
