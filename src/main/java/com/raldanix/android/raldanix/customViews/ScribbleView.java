/*
 * Touches build a Path. In pen mode, onDraw draws the live stroke on screen, and the stroke is
 * committed to the off-screen bitmap on finger up. In eraser mode, the path is applied to the
 * bitmap on every move with a CLEAR transfer mode, so the erased area appears as the finger
 * travels. onDraw paints white, then the bitmap, then the live pen path. The bitmap is created in
 * onSizeChanged and keeps its content across resizes; while it is missing, strokes are not
 * committed.
 */
package com.raldanix.android.raldanix.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger drawing surface of the scribble pad: strokes are drawn into an off-screen bitmap.
 * setStroke picks the pen with a width, delete switches to the eraser, clear wipes the pad.
 */
public class ScribbleView extends View {
    /**
     * The eraser width is fixed and does not follow the pen width chosen through setStroke.
     */
    private static final float ERASER_WIDTH = 30f;

    private final Paint penPaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    /**
     * The pen width stays 5 until setStroke is called.
     */
    private float strokeWidth = 5f;
    /**
     * This flag switches the paint and also how onTouchEvent and onDraw treat the path.
     */
    private boolean erasing = false;
    /**
     * The previous touch point, used as the control point of the next curve segment.
     */
    private float lastX, lastY;

    public ScribbleView(Context context) {
        super(context);
        init();
    }

    public ScribbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScribbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        penPaint.setAntiAlias(true);
        penPaint.setDither(true);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        // The pad starts in pen mode.
        setPen();
    }

    /** Pen mode with the given stroke width. */
    public void setStroke(float width) {
        strokeWidth = width;
        erasing = false;
        setPen();
    }

    /** Eraser mode: strokes drawn from now on remove what is under them. */
    public void delete() {
        erasing = true;
        // CLEAR makes the pixels under the stroke transparent in the bitmap, so onDraw's white
        // background shows through them.
        penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        penPaint.setStrokeWidth(ERASER_WIDTH);
    }

    /** Wipes the whole pad; the current tool stays. */
    public void clear() {
        path.reset();
        if (bitmap != null) {
            // The bitmap is erased to transparent, not white; the white comes from onDraw.
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    private void setPen() {
        penPaint.setXfermode(null);
        penPaint.setColor(Color.BLACK);
        penPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // createBitmap rejects a zero or negative size, so the old bitmap is kept until a real
        // size arrives.
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(newBitmap);
        if (bitmap != null) {
            // The old drawing is copied to the top-left corner so strokes survive a resize; when
            // the view shrinks, the part outside the new size is cut off.
            newCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
        bitmap = newBitmap;
        bitmapCanvas = newCanvas;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
        // Eraser strokes are already applied to the bitmap on each move, so only pen strokes need
        // the live preview.
        if (!erasing) {
            canvas.drawPath(path, penPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture partway through a stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each segment ends halfway between the last point and the new one, which smooths
                // the line. With last (10,10) and a touch at (20,30), the curve bends toward
                // (10,10) and ends at (15,20).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                if (erasing && bitmapCanvas != null) {
                    // The whole path is redrawn on each move; clearing pixels that are already
                    // clear changes nothing.
                    bitmapCanvas.drawPath(path, penPaint);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the stroke exactly where the finger lifted, because quadTo stops at
                // midpoints.
                path.lineTo(x, y);
                if (bitmapCanvas != null) {
                    bitmapCanvas.drawPath(path, penPaint);
                }
                // Resetting the path keeps the committed stroke from being drawn a second time as
                // the live preview.
                path.reset();
                break;
            default:
                // Other actions, such as a second finger's pointer events, are not consumed and
                // cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }
}
