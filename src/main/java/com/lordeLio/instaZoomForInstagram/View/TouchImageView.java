/*
 * A zoomable image view that drives its own Matrix. A new drawable or size change resets to zoom 1
 * through fitImage, which fits the whole picture centred in the view. Pinch and double tap both go
 * through zoomBy, which clamps mZoom between 1 and 4 and scales about the touch point, and
 * one-finger moves pan while zoomed. After each scale or pan keepInView corrects the translation,
 * and getZoomedRect maps the view back through the inverse matrix to report the visible part.
 */
package com.lordeLio.instaZoomForInstagram.View;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture fits the view at zoom 1 and zooms by pinch or double tap, panning
 * while zoomed.
 */
public class TouchImageView extends ImageView {

    public interface OnTouchImageViewListener {
        void onMove();
    }

    static final float MIN_ZOOM = 1f;
    static final float MAX_ZOOM = 4f;
    static final float DOUBLE_TAP_ZOOM = 2.5f;

    /**
     * The only source of the displayed transform; mZoom is relative to the fitted matrix, not to
     * the picture's pixels.
     */
    private Matrix mMatrix = new Matrix();
    private float mZoom = 1f;
    /**
     * Last touch position, from which each move's pan delta is measured.
     */
    private PointF mLast = new PointF();
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private GestureDetector.OnDoubleTapListener mDoubleTapListener;
    private OnTouchImageViewListener mTouchListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes ImageView draw with whatever matrix setImageMatrix receives.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the previous scale event, so successive calls
                // multiply mZoom step by step.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Without a listener a single tap counts as a click, so a plain OnClickListener
                // still fires.
                return mDoubleTapListener != null ? mDoubleTapListener.onSingleTapConfirmed(e) : performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The listener given hears the tap first; returning true takes the tap from the zoom.
                if (mDoubleTapListener != null && mDoubleTapListener.onDoubleTap(e)) {
                    return true;
                }
                // A toggle: from zoom 1 the factor is 2.5 / 1, giving 2.5; from any other zoom,
                // e.g. 3, the factor 1 / 3 lands on 1, which zoomBy handles by refitting.
                zoomBy((mZoom == MIN_ZOOM ? DOUBLE_TAP_ZOOM : MIN_ZOOM) / mZoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return mDoubleTapListener != null && mDoubleTapListener.onDoubleTapEvent(e);
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mDoubleTapListener = listener;
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        mTouchListener = listener;
    }

    public float getCurrentZoom() {
        return mZoom;
    }

    public boolean isZoomed() {
        return mZoom != MIN_ZOOM;
    }

    /**
     * The visible part of the picture, as fractions of its width and height.
     */
    public RectF getZoomedRect() {
        Drawable d = getDrawable();
        // Starts as the view's rectangle in view pixels.
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            // With no usable drawable the whole picture is reported as visible.
            return new RectF(0, 0, 1, 1);
        }
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        inverse.mapRect(rect);
        // Clipped to the picture so the empty bands beside it are not counted; at zoom 1 the
        // result is 0, 0, 1, 1.
        rect.intersect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return new RectF(rect.left / d.getIntrinsicWidth(), rect.top / d.getIntrinsicHeight(),
                rect.right / d.getIntrinsicWidth(), rect.bottom / d.getIntrinsicHeight());
    }

    /**
     * The centre of the visible part, as fractions of the picture's width and height.
     */
    public PointF getScrollPosition() {
        RectF rect = getZoomedRect();
        return new PointF(rect.centerX(), rect.centerY());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new picture starts fitted at zoom 1.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout, width and height are 0 and fitImage leaves an identity matrix; this call
        // redoes the fit once sizes are known.
        fitImage();
    }

    /**
     * Back to zoom 1: the whole picture centred in the view.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        mZoom = MIN_ZOOM;
        mMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamped: mZoom 3 with factor 2 gives 4, not 6.
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mZoom * factor));
        if (zoom == MIN_ZOOM) {
            fitImage();
        } else {
            // Scales by the ratio of new to old zoom about the focus point, so the spot under the
            // fingers stays put until keepInView adjusts.
            mMatrix.postScale(zoom / mZoom, zoom / mZoom, focusX, focusY);
            mZoom = zoom;
            keepInView();
        }
    }

    /**
     * Centres a side of the picture that is smaller than the view and keeps a larger one from
     * leaving a gap at its edges.
     */
    private void keepInView() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // Where the picture's corners land in view pixels under the current matrix.
            mMatrix.mapRect(rect);
            mMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    private static float shift(float start, float end, float size) {
        // Not larger than the view: shift so both margins are equal; start 100, end 300 in size
        // 600 gives (600 - 100 - 300) / 2 = 100, moving it to 200..400.
        if (end - start <= size) {
            return (size - start - end) / 2;
        }
        // Larger than the view: close a gap at the start first (start 20 gives -20), else at the
        // end (end 500 in size 600 gives 100), otherwise no shift.
        return start > 0 ? -start : end < size ? size - end : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, including those also used for panning.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Pans only with one pointer, leaving pinches to the scale detector, and only when zoomed,
        // so the fitted picture stays still.
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && isZoomed()) {
            mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
            keepInView();
        }
        // After a finger of a pinch is lifted, the pan goes on from the one that stays.
        int pointer = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        // Updated on every event, ACTION_DOWN included, so the first move is measured from where
        // the finger landed.
        mLast.set(event.getX(pointer), event.getY(pointer));
        if (mTouchListener != null) {
            // Called on every touch event, not only on moves that change the matrix.
            mTouchListener.onMove();
        }
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }
}
