/*
 * Adds setCustomTypeface to a plain AppCompatTextView. The constructors only pass through, so the
 * asset font is applied from code after the view is built, not from XML attributes.
 */
package com.raldanix.android.raldanix.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.raldanix.android.raldanix.utils.CommonUtilities;

/**
 * A TextView that takes one of the app's asset fonts.
 */
public class CustomTextviews extends AppCompatTextView {
    public CustomTextviews(Context context) {
        super(context);
    }

    public CustomTextviews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextviews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCustomTypeface(CommonUtilities.TYPE_FACE face, int style) {
        // The style is given to setTypeface(Typeface, int), which fakes bold or italic when the
        // chosen font lacks that style.
        setTypeface(CommonUtilities.getTypeface(getContext(), face), style);
    }
}
