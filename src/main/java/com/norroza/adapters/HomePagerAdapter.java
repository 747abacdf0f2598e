/*
 * Supplies the dashboard's pager with fragments from one list and titles from a parallel list of
 * PAGE values, matched by position. Only the fragment list sets the page count, so tabs must hold
 * at least as many entries as fragments, or getPageTitle throws for the later positions.
 */
package com.norroza.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norroza.DashboardActivity;

import java.util.List;

/**
 * The dashboard's pages, one fragment each, in the order given.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    private final List<DashboardActivity.PAGE> tabs;
    private final List<Fragment> fragments;

    public HomePagerAdapter(FragmentManager fm, List<DashboardActivity.PAGE> tabs, List<Fragment> fragments) {
        super(fm);
        this.tabs = tabs;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the enum constant's name exactly as declared.
        return tabs.get(position).name();
    }
}
