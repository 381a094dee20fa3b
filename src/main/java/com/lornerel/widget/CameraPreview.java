package com.lornerel.widget;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.lornerel.util.HBAnalyticsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The surface CameraActivity shows the camera preview on. The activity owns the camera and starts
 * and stops the preview on this view's holder; this view only keeps the camera it is handed, and
 * turns a tap into an auto-focus on the tapped area once the activity reports focus as ready.
 */
public class CameraPreview extends SurfaceView {

    /**
     * Camera focus coordinates run from -1000 to 1000 on both axes, whatever the preview size.
     */
    private static final int FOCUS_MAX_BOUND = 1000;
    private static final int FOCUS_MIN_BOUND = -FOCUS_MAX_BOUND;

    /**
     * Side of the focus square, in camera focus units.
     */
    private static final int FOCUS_AREA_SIZE = 100;

    private Camera mCamera;

    private boolean mIsFocusReady;

    /**
     * Size of the surface, as given by setFocusArea. Taps are mapped to focus units with it.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The camera taps focus; null when the activity has stopped the preview or released it.
     */
    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    /**
     * Taps focus only while this is true.
     */
    public void setIsFocusReady(boolean isFocusReady) {
        mIsFocusReady = isFocusReady;
    }

    /**
     * Sets the surface size that taps are measured against.
     */
    public void setFocusArea(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (mIsFocusReady && mCamera != null && mSurfaceWidth > 0 && mSurfaceHeight > 0) {
                focusOn(event.getX(), event.getY());
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Auto-focuses on a square around the tapped point, if the camera can auto-focus.
     */
    private void focusOn(float x, float y) {
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes == null || !focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)
                    || parameters.getMaxNumFocusAreas() < 1) {
                return;
            }

            // Map the tap from surface pixels to -1000..1000.
            int centerX = (int) (x / mSurfaceWidth * (FOCUS_MAX_BOUND - FOCUS_MIN_BOUND) + FOCUS_MIN_BOUND);
            int centerY = (int) (y / mSurfaceHeight * (FOCUS_MAX_BOUND - FOCUS_MIN_BOUND) + FOCUS_MIN_BOUND);
            int left = clamp(centerX - FOCUS_AREA_SIZE / 2);
            int top = clamp(centerY - FOCUS_AREA_SIZE / 2);
            int right = clamp(left + FOCUS_AREA_SIZE);
            int bottom = clamp(top + FOCUS_AREA_SIZE);

            List<Camera.Area> focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(new Rect(left, top, right, bottom), 1000));

            parameters.setFocusAreas(focusAreas);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.setParameters(parameters);
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                }
            });
        } catch (RuntimeException e) {
            // A camera released between the tap and the call throws; the tap is then ignored.
            HBAnalyticsUtil.logException(e);
        }
    }

    private static int clamp(int value) {
        return Math.max(FOCUS_MIN_BOUND, Math.min(FOCUS_MAX_BOUND, value));
    }
}
