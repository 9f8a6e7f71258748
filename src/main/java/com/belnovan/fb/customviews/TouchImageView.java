package com.belnovan.fb.customviews;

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
 * An ImageView that zooms with two fingers (up to four times) and, while zoomed, pans with one.
 * Unzoomed it shows the image as its scale type says; a new image starts unzoomed.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private Matrix zoomMatrix;
    private ScaleGestureDetector scaleDetector;
    private ScaleType unzoomedScaleType;
    private final PointF last = new PointF();
    private float scale = 1f;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        zoomMatrix = new Matrix();
        unzoomedScaleType = getScaleType();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Called by the super constructor too, before init.
        if (zoomMatrix != null) {
            resetZoom();
        }
        super.setImageDrawable(drawable);
    }

    public void resetZoom() {
        scale = 1f;
        zoomMatrix.reset();
        if (getScaleType() == ScaleType.MATRIX) {
            setScaleType(unzoomedScaleType);
        }
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        if (newScale == 1f) {
            resetZoom();
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // Start from the matrix the unzoomed scale type draws with.
            unzoomedScaleType = getScaleType();
            zoomMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        float applied = newScale / scale;
        scale = newScale;
        zoomMatrix.postScale(applied, applied, focusX, focusY);
        keepInView();
        setImageMatrix(zoomMatrix);
    }

    private void panBy(float dx, float dy) {
        zoomMatrix.postTranslate(dx, dy);
        keepInView();
        setImageMatrix(zoomMatrix);
    }

    /** Moves the image so that it leaves no gap at an edge it overflows, and centres it on an axis it does not fill. */
    private void keepInView() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        zoomMatrix.mapRect(rect);
        float width = getWidth(), height = getHeight();
        float dx = rect.width() <= width ? (width - rect.width()) / 2 - rect.left
                : rect.left > 0 ? -rect.left : rect.right < width ? width - rect.right : 0;
        float dy = rect.height() <= height ? (height - rect.height()) / 2 - rect.top
                : rect.top > 0 ? -rect.top : rect.bottom < height ? height - rect.bottom : 0;
        zoomMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (scale > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    panBy(event.getX() - last.x, event.getY() - last.y);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on from the finger that stays.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(stays), event.getY(stays));
                break;
            default:
                break;
        }
        // While zoomed, the pager must not take the drag.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        }
        return true;
    }
}
