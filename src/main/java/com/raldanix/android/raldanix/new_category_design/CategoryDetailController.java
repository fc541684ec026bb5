package com.raldanix.android.raldanix.new_category_design;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the category screen. onCreate shows the layout named by myView(), then lets the
 * subclass find its views (activityCreated), set up its toolbar and start the main request
 * (setToolbar), and set up and request its banners (setCategoryBanner), in that order.
 */
public abstract class CategoryDetailController extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(myView());
        activityCreated(savedInstanceState);
        setToolbar();
        setCategoryBanner();
    }

    /**
     * The layout resource of the screen.
     */
    protected abstract int myView();

    /**
     * Reads the intent and finds the views, after the layout is set.
     */
    protected abstract void activityCreated(Bundle savedInstanceState);

    protected abstract void setToolbar();

    protected abstract void setCategoryBanner();
}
