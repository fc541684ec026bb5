package com.raldanix.android.raldanix.adapter;

import androidx.fragment.app.FragmentManager;

/**
 * Pager adapter of the online sessions screen: past and upcoming sessions (the tab pager of CoursesFragmentAdapter).
 */
public class SessionTabListAdapter extends CoursesFragmentAdapter {
    public SessionTabListAdapter(FragmentManager fm) {
        super(fm);
    }
}
