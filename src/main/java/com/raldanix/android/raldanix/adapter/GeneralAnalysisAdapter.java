package com.raldanix.android.raldanix.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter of the analysis screens: one page per fragment of the given list, in list order,
 * so the page index is the list index the host uses for its buttons.
 */
public class GeneralAnalysisAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public GeneralAnalysisAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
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
}
