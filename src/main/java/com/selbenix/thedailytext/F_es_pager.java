/*
 * Shows one page per day of the year in a ViewPager, and F_es_today_text builds each page from a
 * 1-based day number. onCreate marks the today screen as current in Var. The view opens on the day
 * stored under INT_DAY_OF_YEAR in the default preferences.
 */
package com.selbenix.thedailytext;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class F_es_pager extends Fragment {
    
    static final int iNumberOfPages = Const.NUMBER_OF_DAYS_IN_YEAR;
    private ViewPager mPager;
    private FSPAdapter mAdapter;
    
    public static F_es_pager newInstance() {
        F_es_pager f = new F_es_pager();
        return f;
    }
    
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Var.getInstance().CurrentFragment = Const.INT_TODAY_FRAGMENT;
    }
    
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_es_pager, container, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Uses the child fragment manager, so the day pages are owned by this fragment and go away
        // with it.
        mAdapter = new FSPAdapter(getChildFragmentManager());
        mPager = (ViewPager)view.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // A default of 1 opens the first page; a stored day of 100 selects index 99.
        int CurrentDay = prefs.getInt(Const.INT_DAY_OF_YEAR, 1);
        mPager.setCurrentItem(CurrentDay-1);
        return view;
    }
    
    /**
     * Static, so it holds no reference to the outer fragment. FragmentStatePagerAdapter destroys
     * off-screen pages and keeps only their saved state.
     */
    public static class FSPAdapter extends FragmentStatePagerAdapter {
        
        public FSPAdapter(FragmentManager fm) { super(fm); }
        
        @Override public int getCount() { return iNumberOfPages; }
        
        @Override public Fragment getItem(int position) {
            // Turns the 0-based pager position into a 1-based day: position 0 is day 1.
            return F_es_today_text.newInstance(position+1);
        }

    }
    
}
