package com.raldanix.android.raldanix.new_category_design;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.new_category_design.fragments.CategoryPdfFragment;
import com.raldanix.android.raldanix.new_category_design.fragments.CategoryTestFragment;
import com.raldanix.android.raldanix.new_category_design.fragments.CategoryVideoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The tests, PDF notes and videos of one topic, one tab each, opened from CategoryDetailModel.
 * Every fragment gets the topic's ids (category_id, category_name, exam_level_id, sub_cat_id,
 * topic_id) as arguments and loads its list the first time its tab is shown. A tab is shown when
 * its count extra is above 0 or when it is the kind asked for by the "type" extra (1 tests, 2
 * PDFs, 3 videos), which is selected first.
 */
public class CategoryTestTab extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    private static final int TYPE_TEST = 1;
    private static final int TYPE_PDF = 2;
    private static final int TYPE_VIDEO = 3;

    private TabLayout tabLayout;
    /**
     * Tab position to fragment, to its kind and to whether its list was requested yet.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();
    private final List<Boolean> loaded = new ArrayList<>();
    private int selectedPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_test_tab);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle(getIntent().getStringExtra("topic_name"));

        tabLayout = findViewById(R.id.tab_layout);

        Bundle args = new Bundle();
        args.putString("category_id", getIntent().getStringExtra("category_id"));
        args.putString("category_name", getIntent().getStringExtra("category_name"));
        args.putInt("exam_level_id", getIntent().getIntExtra("exam_level_id", 0));
        args.putString("sub_cat_id", getIntent().getStringExtra("sub_cat_id"));
        args.putInt("topic_id", getIntent().getIntExtra("topic_id", 0));

        int type = getIntent().getIntExtra("type", TYPE_TEST);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        addTab(fragmentManager, transaction, args, TYPE_TEST, "Tests", getIntent().getIntExtra("total_test", 0), type);
        addTab(fragmentManager, transaction, args, TYPE_PDF, "Pdf", getIntent().getIntExtra("total_pdf", 0), type);
        addTab(fragmentManager, transaction, args, TYPE_VIDEO, "Videos", getIntent().getIntExtra("total_video", 0), type);

        for (int i = 0; i < types.size(); i++) {
            if (types.get(i) == type) {
                selectedPos = i;
            }
        }
        showSelected(transaction);

        TabLayout.Tab selectedTab = tabLayout.getTabAt(selectedPos);
        if (selectedTab != null) {
            selectedTab.select();
        }
        tabLayout.addOnTabSelectedListener(this);
    }

    /**
     * Adds the tab and its fragment (reusing the one restored by the fragment manager) when the
     * kind has items or is the one asked for.
     */
    private void addTab(FragmentManager fragmentManager, FragmentTransaction transaction, Bundle args,
                        int tabType, String name, int count, int requestedType) {
        if (count <= 0 && tabType != requestedType) {
            return;
        }
        String tag = "category_tab_" + tabType;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            if (tabType == TYPE_PDF) {
                fragment = new CategoryPdfFragment();
            } else if (tabType == TYPE_VIDEO) {
                fragment = new CategoryVideoFragment();
            } else {
                fragment = new CategoryTestFragment();
            }
            fragment.setArguments(new Bundle(args));
            transaction.add(R.id.container, fragment, tag);
        }
        fragments.add(fragment);
        types.add(tabType);
        loaded.add(false);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.string_space_bracket_int_bracket, name, count)), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragments' views exist from onStart on, so the first list can be requested here.
        loadTab(selectedPos);
    }

    /**
     * Requests the list of the tab's fragment once; later reloads come from the fragments
     * themselves (Retry, or the reload flag set after a test).
     */
    private void loadTab(int position) {
        if (position < 0 || position >= fragments.size() || loaded.get(position)) {
            return;
        }
        Fragment fragment = fragments.get(position);
        if (fragment.getView() == null) {
            return;
        }
        loaded.set(position, true);
        if (fragment instanceof CategoryTestFragment) {
            ((CategoryTestFragment) fragment).getTestList();
        } else if (fragment instanceof CategoryPdfFragment) {
            ((CategoryPdfFragment) fragment).getPdfList();
        } else if (fragment instanceof CategoryVideoFragment) {
            ((CategoryVideoFragment) fragment).getVideoList();
        }
    }

    /** Shows the selected tab's fragment, hides the others, and commits. */
    private void showSelected(FragmentTransaction transaction) {
        for (int i = 0; i < fragments.size(); i++) {
            if (i == selectedPos) {
                transaction.show(fragments.get(i));
            } else {
                transaction.hide(fragments.get(i));
            }
        }
        transaction.commit();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectedPos = tab.getPosition();
        showSelected(getSupportFragmentManager().beginTransaction());
        loadTab(selectedPos);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
