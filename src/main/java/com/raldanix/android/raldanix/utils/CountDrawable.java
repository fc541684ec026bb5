/*
 * Draws a notification badge: a filled red circle near the top-right of its bounds, with the count
 * centered on it in white text. setCount stores the text, decides whether anything is drawn and
 * calls invalidateSelf so that draw runs again. Text longer than two characters is shown as "99+"
 * on a larger circle.
 */
package com.raldanix.android.raldanix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.raldanix.android.raldanix.R;

public class CountDrawable extends Drawable {

    private Paint mBadgePaint;
    private Paint mTextPaint;
    private Rect mTxtRect = new Rect();

    private String mCount = "";
    /**
     * False until setCount runs, so a new drawable draws nothing.
     */
    private boolean mWillDraw;

    public CountDrawable(Context context) {
        float mTextSize = context.getResources().getDimension(R.dimen.text_14);

        mBadgePaint = new Paint();
        mBadgePaint.setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.red));
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.parseColor("#FFFFFF"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mWillDraw) {
            return;
        }

        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // Position the badge in the top-right quadrant of the icon.

        /*Using Math.max rather than Math.min */
        float radius = ((Math.max(width, height) / 2)) / 2;
        // Example: 48 by 48 bounds give radius 12, centerX 48 - 12 - 1 + 5 = 40 and centerY 7, and
        // the short-count circle below gets radius (int) 18.5 = 18.
        float centerX = (width - radius - 1) + 5;
        float centerY = radius - 5;
        if (mCount.length() <= 2) {
            canvas.drawCircle(centerX, centerY,
                    (int) (radius + 6.5), mBadgePaint);
        } else {
            canvas.drawCircle(centerX, centerY,
                    (int) (radius + 12.5), mBadgePaint);

        }


        // Draw text in the center of the badge


        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
        float textHeight = mTxtRect.bottom - mTxtRect.top;
        // The baseline sits half the measured text height below the badge center, which centers
        // the glyphs vertically.
        float textY = centerY + (textHeight / 2f);
        if (mCount.length() > 2)

            canvas.drawText("99+", centerX, textY, mTextPaint);
        else
            canvas.drawText(mCount, centerX, textY, mTextPaint);
    }

    /*
    Sets the count (i.e notifications) to display.
     */
    public void setCount(String count) {

        // A null count throws at the equalsIgnoreCase call below; any string other than "0", for
        // example "00", shows the badge.
        mCount = count;

       /* Only draw a badge if there are notifications. */
        mWillDraw = !count.equalsIgnoreCase("0");
        invalidateSelf();
    }

    /**
     * Alpha and color filters are ignored; the two paints keep the colors set in the constructor.
     */
    @Override
    public void setAlpha(int alpha) {
        // do nothing
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // do nothing
    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }
}
