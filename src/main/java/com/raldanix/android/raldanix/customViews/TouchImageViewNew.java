/*
 * baseMatrix holds the fitted, centred placement. drawMatrix starts as a copy of it and collects
 * pinch scales and drags, while scale tracks the zoom relative to the fit. Every zoom or pan goes
 * through applyMatrix, which shifts the picture back to close gaps at the edges. fitImage runs on
 * each setImageDrawable and each size change, and it discards any zoom.
 */
package com.raldanix.android.raldanix.customViews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose picture can be zoomed with two fingers (1x to 4x) and dragged while zoomed.
 * The picture is fitted and centred whenever a new drawable arrives (also from Glide) or the view
 * changes size.
 */
public class TouchImageViewNew extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * 1 means fitted; the value stays between MIN_SCALE and MAX_SCALE.
     */
    private float scale = 1f;
    private final PointF last = new PointF();
    private boolean dragging;
    private ScaleGestureDetector scaleDetector;

    public TouchImageViewNew(Context context) {
        super(context);
        init(context);
    }

    public TouchImageViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The factor is clamped through the total zoom. With scale 3.5 and a pinch factor
                // of 1.5, the total would be 5.25, which is clamped to 4. The applied factor
                // becomes 4 / 3.5 ≈ 1.14, so the matrix lands on exactly 4x.
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                factor = newScale / scale;
                scale = newScale;
                drawMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Always drawn through the zoom matrix; the fitting is done in fitImage.
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Fits the whole picture into the view, centred, and resets the zoom.
     */
    private void fitImage() {
        // fitImage can be reached from the superclass constructor, for a drawable set in XML,
        // before init runs. The null detector marks that case, and the later onSizeChanged does
        // the fit.
        if (scaleDetector == null)
            return;
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        // With no drawable, an unlaid-out view or no intrinsic size (a colour drawable reports
        // -1), the identity matrix is used.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // CENTER scales uniformly so the whole picture fits. A 1000x500 picture in a 500x500
            // area becomes 500x250 and is placed 125px down.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + vw, getPaddingTop() + vh),
                    Matrix.ScaleToFit.CENTER);
        }
        drawMatrix.set(baseMatrix);
        scale = 1f;
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current when the move is
        // handled.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends the drag until the next DOWN, so lifting one finger after a
                // pinch does not start panning.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is allowed only when zoomed in; at the fitted size the picture cannot be
                // dragged.
                if (dragging && !scaleDetector.isInProgress() && scale > MIN_SCALE) {
                    drawMatrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    applyMatrix();
                }
                // The last point is updated even when not panning, so a pan that starts later does
                // not jump.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Any UP at the fitted zoom counts as a click, whether or not the finger moved.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && scale <= MIN_SCALE)
                    performClick();
                break;
        }
        // Every event is consumed so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Keeps the zoomed picture covering the view (or centred where it is smaller) and draws it.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float vw = getWidth(), vh = getHeight();
            float dx = 0, dy = 0;
            // On each axis, a picture narrower than the view is centred; otherwise any gap at an
            // edge is closed. With a 500px view, an 800px picture whose left edge is at 50 moves
            // by -50. A 400px picture at left 20 moves by 50 - 20 = 30.
            if (rect.width() <= vw)
                dx = (vw - rect.width()) / 2 - rect.left;
            else if (rect.left > 0)
                dx = -rect.left;
            else if (rect.right < vw)
                dx = vw - rect.right;
            if (rect.height() <= vh)
                dy = (vh - rect.height()) / 2 - rect.top;
            else if (rect.top > 0)
                dy = -rect.top;
            else if (rect.bottom < vh)
                dy = vh - rect.bottom;
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }
}
