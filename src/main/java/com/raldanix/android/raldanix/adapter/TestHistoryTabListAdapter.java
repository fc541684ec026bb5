package com.raldanix.android.raldanix.adapter;

import androidx.fragment.app.FragmentManager;

/**
 * Pager adapter of the test history screen: one page per history tab (the tab pager of CoursesFragmentAdapter).
 */
public class TestHistoryTabListAdapter extends CoursesFragmentAdapter {
    public TestHistoryTabListAdapter(FragmentManager fm) {
        super(fm);
    }
}
