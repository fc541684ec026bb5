/*
 * Sets up the test screen once per creation. The drawer starts locked shut, and a copy of the
 * launch extras gets test_mode 0 and becomes the test fragment's arguments. Both fragments are
 * added in one transaction only when there is no saved state, so after a rotation the restored
 * fragments are found again by their tags. The back key first closes an open pad and otherwise
 * hands over to the test fragment, which decides whether to ask before leaving.
 */
package com.raldanix.android.raldanix.testplatform;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.TCYClassrooms;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

/**
 * The test screen: hosts TestViewFragmentNew for a new or resumed attempt (the extras of
 * TestInfo, or of a list's Resume button) and the scribble pad in a drawer on the right.
 */
public class TestPlatform extends AppCompatActivity {
    private static final String TEST_TAG = "test_view";
    private static final String PAD_TAG = "scribble_pad";
    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_platform);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        drawer = findViewById(R.id.test_drawer);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The extras are copied so that putting test_mode below does not change the Intent's own
        // extras. With no extras, an empty Bundle keeps the later reads working.
        Bundle extras = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        // Only a non-empty category is stored, so the fragment can fall back to the stored value
        // when a later launch leaves it out.
        if (!TextUtils.isEmpty(extras.getString("main_cat_id"))) {
            SharedPrefManager.setPrefVal(this, "main_cat_id", extras.getString("main_cat_id"));
        }
        // This is skipped on re-creation, because the fragment manager restores both fragments
        // itself and adding them again would stack a second test view and pad.
        if (savedInstanceState == null) {
            extras.putInt("test_mode", 0);
            TestViewFragmentNew testView = new TestViewFragmentNew();
            testView.setArguments(extras);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.test_container, testView, TEST_TAG)
                    .add(R.id.scribble_container, new ScribblePad(), PAD_TAG)
                    .commit();
        }
        if (TCYClassrooms.getmInstance() != null) {
            TCYClassrooms.getmInstance().trackScreenView("Test Platform");
        }
    }

    /** Opens or closes the scribble pad; while open, the drawer stays put so strokes do not drag it. */
    public void toggleScribblePad() {
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
            // The drawer is locked closed again so that an edge swipe cannot reopen it.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            drawer.openDrawer(GravityCompat.END);
            Fragment pad = getSupportFragmentManager().findFragmentByTag(PAD_TAG);
            // getInFocus is called only once the pad's view exists, since the pad may not have
            // been laid out yet.
            if (pad instanceof ScribblePad && pad.getView() != null) {
                ((ScribblePad) pad).getInFocus();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            toggleScribblePad();
            return;
        }
        // The lookup uses the tag given in onCreate, which still matches after the activity is
        // re-created.
        Fragment testView = getSupportFragmentManager().findFragmentByTag(TEST_TAG);
        if (testView instanceof TestViewFragmentNew) {
            ((TestViewFragmentNew) testView).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
