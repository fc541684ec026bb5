package com.raldanix.android.raldanix.adapter;

import androidx.fragment.app.FragmentManager;

/**
 * Pager adapter of the remedial tests screen: one page per category (the tab pager of CoursesFragmentAdapter).
 */
public class RemedialTabListAdapter extends CoursesFragmentAdapter {
    public RemedialTabListAdapter(FragmentManager fm) {
        super(fm);
    }
}
