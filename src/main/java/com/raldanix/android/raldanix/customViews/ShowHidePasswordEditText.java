/*
 * init sizes a strip at the right edge from the wider of the two labels plus an 8dp gap on each
 * side, and widens the right padding to at least that width so typed text never runs under the
 * label. onDraw paints the current label in the hint colour inside the strip. onTouchEvent treats
 * any touch in the strip as the toggle and flips visibility on finger up. applyVisibility swaps
 * the transformation method while keeping the cursor where it was.
 */
package com.raldanix.android.raldanix.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Password field with a "SHOW" / "HIDE" label at its end: tapping the label shows the typed
 * password in clear text or masks it again. Starts masked.
 */
public class ShowHidePasswordEditText extends AppCompatEditText {
    private static final String SHOW = "SHOW";
    private static final String HIDE = "HIDE";

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean passwordVisible = false;
    private int labelGap;
    private int toggleWidth;

    public ShowHidePasswordEditText(Context context) {
        super(context);
        init();
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        labelPaint.setFakeBoldText(true);
        labelGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        // For example, if "SHOW" is the wider label at 30px and the gap is 8px, the strip is 30 +
        // 16 = 46px wide.
        toggleWidth = (int) Math.max(labelPaint.measureText(SHOW), labelPaint.measureText(HIDE)) + 2 * labelGap;
        // Padding is only ever widened; a larger right padding set in the layout is left as it is.
        if (getPaddingRight() < toggleWidth) {
            setPadding(getPaddingLeft(), getPaddingTop(), toggleWidth, getPaddingBottom());
        }
        applyVisibility();
    }

    private void applyVisibility() {
        // The cursor is read before the swap because changing the transformation method can move
        // it. A negative value (no selection) puts the cursor at the end, and a value past the
        // text is clamped to its length.
        int selection = getSelectionEnd();
        setTransformationMethod(passwordVisible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        if (getText() != null) {
            setSelection(selection < 0 ? getText().length() : Math.min(selection, getText().length()));
        }
        invalidate();
    }

    private boolean onToggle(float x) {
        // x is in view coordinates, so the strip is the rightmost toggleWidth pixels, which lie
        // inside the right padding.
        return x >= getWidth() - toggleWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String label = passwordVisible ? HIDE : SHOW;
        labelPaint.setColor(getCurrentHintTextColor());
        // Adding the scroll offset keeps the label in place while the text scrolls, because the
        // canvas is translated by that scroll.
        float x = getScrollX() + getWidth() - toggleWidth + labelGap;
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        // Subtracting half of ascent plus descent from the midline centres the label vertically.
        float y = getScrollY() + getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(label, x, y, labelPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && onToggle(event.getX())) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                passwordVisible = !passwordVisible;
                applyVisibility();
                performClick();
            }
            // Every event in the strip is consumed, DOWN included, so the gesture stays with this
            // view and the base class never moves the cursor or selects text there.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
