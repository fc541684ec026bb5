package com.raldanix.android.raldanix.vocket;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment pager adapter of VocketDetailPager: one page per word, holding the fragment given to
 * addFragment together with the word it shows.
 * getItem hands back the fragment the pager actually shows for a page, so the host can call it directly.
 */
public class TabListAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<PageData> data = new ArrayList<>();

    public TabListAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, int index, AlphabetHandler handler) {
        fragments.add(fragment);
        data.add(new PageData(handler));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public int getDataSize() {
        return data.size();
    }

    public PageData getData(int position) {
        return data.get(position);
    }

    /**
     * The word of one page.
     */
    public static class PageData {
        private final AlphabetHandler handler;

        PageData(AlphabetHandler handler) {
            this.handler = handler;
        }

        public AlphabetHandler getHandler() {
            return handler;
        }
    }
}
