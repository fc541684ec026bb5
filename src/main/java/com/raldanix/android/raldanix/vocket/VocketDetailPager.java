/*
 * Shows word entries passed in by intent as swipeable pages, one VocketDetailFragment per
 * non-header entry, opening at the requested index. onCreate reads the extras, init wires the
 * toolbar and hint overlay, and setUpViewPager builds the adapter. Each time a page becomes
 * selected, this activity, acting as the pager listener, tells that page's fragment to run its
 * query. The info menu item shows a hint overlay, and a tap on the overlay hides it again and
 * records a preference flag.
 */
package com.raldanix.android.raldanix.vocket;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.List;

public class VocketDetailPager extends AppCompatActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Holds only the non-header entries, so its page indices can differ from indices into
     * vocketList.
     */
    private TabListAdapter mAdapter;
    private ViewPager vpVocket;
    public View vocketDetailHint;
    public TextView tvSwipeHint;
    private List<AlphabetHandler> vocketList;
    /**
     * Page to open at; it comes from the "position" extra and defaults to 0.
     */
    private int position;
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.evocket_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
        } else if (i == R.id.evocket_info) {
            // The keyboard is hidden first so it does not sit over the overlay being shown.
            CommonUtilities.hideKeyboard(this);
            vocketDetailHint.setVisibility(View.VISIBLE);
        }
        // The super result is returned even for handled items, so the menu event is never reported
        // as consumed here.
        return super.onOptionsItemSelected(item);
    }
    View.OnClickListener hintListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Stores true under "vocket_detail_hint" each time the overlay is tapped away.
            SharedPrefManager.setBooleanPrefVal(VocketDetailPager.this, "vocket_detail_hint", true);
            vocketDetailHint.setVisibility(View.GONE);
        }
    };
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Uses the slide-in-left and slide-out-right animations so leaving looks like a backward
        // move.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vocket_detail_pager);
        position = getIntent().getIntExtra("position", 0);
        vocketList = getIntent().getParcelableArrayListExtra("data");
        CommonUtilities._Log(CommonUtilities.logs.e, "VocketDetailPager", "position=" + position+" vocketList="+ vocketList.size());
        init();
    }
    /**
     * Builds a fresh AlphabetHandler from the four given values and sets nothing else.
     */
    private AlphabetHandler getHandler(int alphabetId, int id, String word, boolean isHeader)
    {
        AlphabetHandler handler = new AlphabetHandler();
        handler.setAlphabetId(alphabetId);
        handler.setId(id);
        handler.setWord(word);
        handler.setHeader(isHeader);
        return handler;
    }
    private void init()
    {
        //Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Show the up arrow on the support ActionBar
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        // SRC_ATOP keeps the arrow's shape but paints its visible pixels white.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // The title is set on both the toolbar and the activity so whichever one the bar shows
        // reads the same.
        toolbar.setTitle("Vocket Detail");
        setTitle("Vocket Detail");
        vpVocket = (ViewPager) findViewById(R.id.vpVocket);
        vocketDetailHint= findViewById(R.id.vocket_detail_hint);
        tvSwipeHint= (TextView) findViewById(R.id.tvSwipeHint);
        vocketDetailHint.setOnClickListener(hintListener);

        CommonUtilities._Log(CommonUtilities.logs.e, "VDP", "vocketList size" + vocketList.size());
        setUpViewPager(vpVocket);
        CommonUtilities.setTypeface(this, tvSwipeHint, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
    }

    private void setUpViewPager(ViewPager viewPager)
    {
        mAdapter = new TabListAdapter(getSupportFragmentManager());
        // Header entries are skipped, so a list of header, word, word gives two pages, and the
        // fragments are passed their original list indices 1 and 2.
        for (int i = 0; i < vocketList.size(); i++)
        {
            CommonUtilities._Log(CommonUtilities.logs.e, "VDP", "isHeader=" + vocketList.get(i).isHeader());
            if (!vocketList.get(i).isHeader())
            {
                mAdapter.addFragment(new VocketDetailFragment(), i, vocketList.get(i));
            }
            else CommonUtilities._Log(CommonUtilities.logs.e, "VDP", "else header" + i);
        }
        CommonUtilities._Log(CommonUtilities.logs.e, "VDP", "vocketList size" + mAdapter.getDataSize());
        viewPager.setAdapter(mAdapter);
        if (mAdapter.getCount() > 0)
        {
            vpVocket.setCurrentItem(position);
            // The first query waits until the pager has attached its fragments, or restored them
            // after a rotation, so it goes to the fragment that is shown; swipes query from then on.
            vpVocket.post(new Runnable() {
                @Override
                public void run() {
                    vpVocket.addOnPageChangeListener(VocketDetailPager.this);
                    onPageSelected(vpVocket.getCurrentItem());
                }
            });
        }
    }
    @Override
    public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels)
    {
        CommonUtilities._Log(CommonUtilities.logs.e, "onPageScrolled", "position=" + i);
    }

    @Override
    public void onPageSelected(int i)
    {
        CommonUtilities._Log(CommonUtilities.logs.e, "onPageSelected", "position=" + i);
        // Pages exist only for non-header entries, so an empty vocketList means there is no
        // fragment to query.
        if (vocketList.size() != 0)
            ((VocketDetailFragment) mAdapter.getItem(i)).executeQuery(this, mAdapter.getData(i).getHandler());
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        CommonUtilities._Log(CommonUtilities.logs.e, "onPageScrollStateChanged", "state=" + i);
    }
}
