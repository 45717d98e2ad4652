/*
 * Turns pinch gestures into a zoom factor between 1 and MAX_ZOOM and applies it through an image
 * matrix. At factor 1 the layout's own scale type draws the picture. The first zoom above 1 copies
 * the matrix that scale type produced, saves the type in fittedType and switches to MATRIX. zoom
 * always holds the total factor against the fitted picture.
 */
package com.velvatra.controlbyvoice.android.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Full-screen image that zooms with a pinch, between its fitted size and five times that.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 5f;

    private final Matrix matrix = new Matrix();
    private float zoom = 1f;
    private ScaleType fittedType;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The clamp keeps zoom in [1, 5]: at zoom 4 a scale factor of 1.5 gives 6, which
                // is capped to 5.
                float newZoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), MAX_ZOOM));
                if (newZoom == 1f) {
                    // Back at the fitted size: the picture is fitted and centred again.
                    zoom = 1f;
                    if (getScaleType() == ScaleType.MATRIX) {
                        setScaleType(fittedType);
                    }
                    return true;
                }
                if (getScaleType() != ScaleType.MATRIX) {
                    // Starts from the fitted picture that the layout's scale type drew.
                    fittedType = getScaleType();
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // The matrix already carries the old zoom, so it is scaled only by the ratio:
                // going from 2 to 3 scales it by 1.5 about the fingers' focus point, which stays
                // under the fingers.
                float factor = newZoom / zoom;
                zoom = newZoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, so the later move and up events keep reaching
        // the detector.
        return true;
    }
}
