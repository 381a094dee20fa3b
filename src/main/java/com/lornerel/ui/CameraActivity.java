/*
 * Runs a full-screen photo capture screen on the legacy Camera API and writes one JPEG to the file
 * path passed in the starting intent. The surface callbacks and onResume open the camera and start
 * the preview once both the surface and the camera permission are available, and onPause stops and
 * releases it. The flip and flash buttons change mCameraID or mFlashMode, then reapply settings or
 * reopen the camera. A capture records the device orientation at shutter time, and onPictureTaken
 * uses it to rotate, downscale and save the image before finishing with RESULT_OK or
 * RESULT_CANCELED.
 */
package com.lornerel.ui;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.lornerel.R;
import com.lornerel.ui.dialog.HBProgressDialogFragment;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.IOUtil;
import com.lornerel.util.ImageUtil;
import com.lornerel.widget.CameraPreview;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 22;

    /**
     * Intent extra key holding the absolute path of the output file; makeIntent writes it and
     * onCreate reads it back.
     */
    private static final String EXTRA_FILE = "file";

    public static final String IMAGE_INFO = "image_info";

    public static final String CAMERA_ID_KEY = "camera_id";

    public static final String CAMERA_FLASH_KEY = "flash_mode";

    @BindView(R.id.flash_btn) ImageView mFlashBtn;

    @BindView(R.id.flip_btn) ImageView mFlipBtn;

    @BindView(R.id.overlay) ImageView mPreviewOverlay;

    @BindView(R.id.container) RelativeLayout mContainer;

    @BindView(R.id.camera_preview_holder) CameraPreview mPreviewView;

    /**
     * Camera to open; starts as the back camera and is toggled by the flip button.
     */
    private int mCameraID;

    private File mFile;

    /**
     * Stays null until surfaceCreated runs, so onResume only starts the preview once a surface
     * exists.
     */
    private SurfaceHolder mSurfaceHolder;

    /**
     * Vignette drawn over the preview; onPause recycles it and sets it to null, which makes
     * surfaceChanged or onResume rebuild it.
     */
    private Bitmap mOverlayBitmap;

    private String mFlashMode;

    /**
     * Null whenever no camera is open; every method that touches the camera checks this first.
     */
    private Camera mCamera;

    private CameraOrientationListener mOrientationListener;

    /**
     * The file travels as its absolute path string, and onCreate rebuilds a File from it.
     */
    @SuppressWarnings("SameParameterValue")
    public static Intent makeIntent(Context packageContext, File photoFile) {
        Intent intent = new Intent(packageContext, CameraActivity.class);
        intent.putExtra(EXTRA_FILE, photoFile.getAbsolutePath());
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);
        ButterKnife.bind(this);

        // The camera is not opened here; surfaceCreated or onResume do that once the surface and
        // the permission are both ready.
        mCameraID = getBackCameraID();

        mPreviewView.getHolder().addCallback(this);
        mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;

        mFile = new File(getIntent().getStringExtra(EXTRA_FILE));

        mOrientationListener = new CameraOrientationListener(this);
    }

    @Override protected void onResume() {
        super.onResume();
        mOrientationListener.enable();

        // After onPause the overlay is null while the surface may still be alive, in which case
        // surfaceChanged will not be called again; so it is called directly with the current frame
        // size, unless the frame is still empty.
        if (mSurfaceHolder != null && mOverlayBitmap == null) {
            Rect frame = mSurfaceHolder.getSurfaceFrame();
            if (!frame.isEmpty()) {
                surfaceChanged(mSurfaceHolder, 0, frame.width(), frame.height());
            }
        }

        if (checkSelfPermission(Manifest.permission.CAMERA) != PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            // With no surface yet, surfaceCreated opens the camera later; the null check on
            // mCamera avoids a second open when surfaceCreated already opened it.
            if (mSurfaceHolder != null) {
                if (mCamera == null) {
                    getCamera(mCameraID);
                }

                startCameraPreview();
            }
        }
    }

    @Override protected void onPause() {
        // The overlay is detached and recycled here, and onResume or surfaceChanged rebuilds it
        // when it finds it null or recycled.
        if (mOverlayBitmap != null) {
            // The ImageView is cleared before recycle so it never draws a recycled bitmap.
            mPreviewOverlay.setImageBitmap(null);
            mOverlayBitmap.recycle();
        }
        mOverlayBitmap = null;
        mOrientationListener.disable();

        // Stopped and released so other apps can use the camera while this screen is paused; the
        // null lets onResume open it again.
        if (mCamera != null) {
            stopCameraPreview();
            mCamera.release();
            mCamera = null;
        }

        super.onPause();
    }

    @Override protected void onDestroy() {
        // Detaches this activity so the surface no longer calls back into a destroyed screen.
        mPreviewView.getHolder().removeCallback(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull
            final int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // Only a single granted result counts; an empty result array, which can come from a
            // cancelled request, takes the denied branch.
            if (grantResults.length == 1 && grantResults[0] == PERMISSION_GRANTED) {
                Snackbar.make(mContainer, R.string.permission_available_camera, Snackbar.LENGTH_SHORT).show();
                getCamera(mCameraID);
                startCameraPreview();
            } else {
                Snackbar.make(mContainer, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @OnClick(R.id.flip_btn) public void onFlipCameraBtnClicked() {
        // If the device has no front camera, getFrontCameraID returns the back camera, so flipping
        // reopens the same camera.
        if (mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mCameraID = getBackCameraID();
        } else {
            mCameraID = getFrontCameraID();
        }

        restartPreview();
    }

    @OnClick(R.id.flash_btn) public void onFlashBtnClicked() {
        // Cycles auto, then on, then off, then back to auto; any other value is left as it is.
        if (mFlashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO)) {
            mFlashMode = Camera.Parameters.FLASH_MODE_ON;
        } else if (mFlashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_ON)) {
            mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
        } else if (mFlashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF)) {
            mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
        }

        // New settings are only pushed to an open camera; otherwise the next startCameraPreview
        // applies mFlashMode.
        if (mCamera != null) {
            setupCamera();
        }
    }

    @OnClick(R.id.take_picture_btn)
    public void onTakenPictureBtnClicked(View btn) {
        if (mCamera == null) {
            return;
        }
        // One capture at a time: the camera throws on a second takePicture before the first ends.
        btn.setEnabled(false);
        // The dialog can't be dismissed and the button stays disabled, because onPictureTaken
        // always ends by finishing the activity.
        new HBProgressDialogFragment.Builder(R.string.processing).isCancelable(false).create()
                .show(getFragmentManager(), HBProgressDialogFragment.TAG);
        takePicture();
    }

    @Override public void onPictureTaken(byte[] imageData, Camera camera) {
        BufferedOutputStream bos = null;

        try {
            // Zero means the sensor image already matches how the device was held, so the JPEG
            // bytes are written out as received.
            int rotation = getPhotoRotation();
            if (rotation != 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass reads only the image dimensions, so the sample size can be chosen
                // before any pixels are allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

                int width = options.outWidth;
                int height = options.outHeight;

                // Target size for a 1080 by 1080 centre crop, worked out once per axis with the
                // source dimensions swapped.
                int reqWidth = ImageUtil.getResizedDimension(1080, 1080, width,
                        height, ImageView.ScaleType.CENTER_CROP);
                int reqHeight = ImageUtil.getResizedDimension(1080, 1080, height,
                        width, ImageView.ScaleType.CENTER_CROP);

                options.inJustDecodeBounds = false;
                // Decodes at a reduced power-of-two scale so the rotation copy below has less
                // memory to fill.
                options.inSampleSize = ImageUtil.findBestSampleSize(width, height, reqWidth, reqHeight);

                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // Rotates through a matrix with filtering on; the unrotated bitmap is recycled at
                // once to free memory before compressing.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();

                bos = new BufferedOutputStream(new FileOutputStream(mFile));
                // Rotated images are re-encoded as JPEG at quality 100.
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                rotatedBitmap.recycle();
            } else {
                bos = new BufferedOutputStream(new FileOutputStream(mFile));
                bos.write(imageData);
            }

            bos.flush();
            setResult(RESULT_OK);
        } catch (OutOfMemoryError e) {
            HBAnalyticsUtil.logException(e);
            setResult(RESULT_CANCELED);
        } catch (Exception e) {
            HBAnalyticsUtil.logException(e);
            setResult(RESULT_CANCELED);
        } finally {
            IOUtil.closeOutputStream(bos);
        }

        // Runs on success and on failure alike, which is why the capture button is never
        // re-enabled.
        finish();
    }

    private void getCamera(int cameraID) {
        try {
            // If opening fails, the error is only logged and mCamera keeps its previous value, so
            // callers must null-check it.
            mCamera = Camera.open(cameraID);
            mPreviewView.setCamera(mCamera);
        } catch (Exception e) {
            HBAnalyticsUtil.logException(e);
        }
    }

    private void restartPreview() {
        // The old camera is stopped and released before the new ID is opened.
        if (mCamera != null) {
            stopCameraPreview();
            mCamera.release();
            mCamera = null;
        }

        getCamera(mCameraID);
        startCameraPreview();
    }

    private void startCameraPreview() {
        if (mCamera == null) {
            return;
        }
        // Orientation and parameters are set before startPreview so the first preview frame
        // already uses them.
        determineDisplayOrientation();
        setupCamera();

        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            HBAnalyticsUtil.logException(e);
        }
    }

    private void stopCameraPreview() {
        // Focus is turned off before the preview stops, and the camera is detached from the view
        // afterwards; callers must make sure mCamera is not null.
        setCameraFocusReady(false);

        mCamera.stopPreview();
        mPreviewView.setCamera(null);
    }

    private void setCameraFocusReady(boolean ready) {
        if (mPreviewView != null) {
            mPreviewView.setIsFocusReady(ready);
        }
    }

    /**
     * Sets the camera display orientation to match the current display rotation.
     */
    private void determineDisplayOrientation() {
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraID, camInfo);

        // Clockwise rotation needed to align the window display to the natural position
        int rotation = getWindowManager().getDefaultDisplay().getRotation();

        int degrees = 0;
        switch (rotation) {
        case Surface.ROTATION_0:
            degrees = 0;
            break;
        case Surface.ROTATION_90:
            degrees = 90;
            break;
        case Surface.ROTATION_180:
            degrees = 180;
            break;
        case Surface.ROTATION_270:
            degrees = 270;
            break;
        }

        int result;

        // Compensate for the mirror of the front camera
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (camInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (camInfo.orientation - degrees + 360) % 360;
        }

        mCamera.setDisplayOrientation(result);
    }

    private int getBackCameraID() {
        // Returns the facing constant, which getCamera then passes to Camera.open as a camera
        // index.
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    private int getFrontCameraID() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            return Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else { // the device does not have a front cam,
            return getBackCameraID(); // so default to back
        }
    }

    private void setupCamera() {
        Camera.Parameters parameters = mCamera.getParameters();

        Camera.Size size = determineBestSize(parameters.getSupportedPreviewSizes(), 0);
        parameters.setPreviewSize(size.width, size.height);

        // The flip icon shows the camera the button would switch to, so a device without a front
        // camera always shows the rear icon.
        if (mCameraID == getFrontCameraID()) {
            mFlipBtn.setImageResource(R.drawable.ic_camera_rear_white_24dp);
        } else {
            mFlipBtn.setImageResource(R.drawable.ic_camera_front_white_24dp);
        }

        // Continuous picture focus is used only where the camera lists it; otherwise the default
        // focus mode stays.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        List<String> flashModes = parameters.getSupportedFlashModes();
        // A null list means the camera has no flash, so the button is hidden; if the list exists
        // but lacks mFlashMode, the button stays visible and neither the icon nor the mode
        // changes.
        if (flashModes != null) {
            if (flashModes.contains(mFlashMode)) {
                switch (mFlashMode) {
                case Camera.Parameters.FLASH_MODE_OFF:
                    mFlashBtn.setImageResource(R.drawable.ic_flash_off_white_24dp);
                    break;
                case Camera.Parameters.FLASH_MODE_AUTO:
                    mFlashBtn.setImageResource(R.drawable.ic_flash_auto_white_24dp);
                    break;
                case Camera.Parameters.FLASH_MODE_ON:
                    mFlashBtn.setImageResource(R.drawable.ic_flash_on_white_24dp);
                    break;
                }

                parameters.setFlashMode(mFlashMode);
            }
            mFlashBtn.setVisibility(View.VISIBLE);
        } else {
            mFlashBtn.setVisibility(View.GONE);
        }

        // All changes are applied in one call at the end, after every check has run.
        mCamera.setParameters(parameters);
    }

    // Picks the widest 4:3 size, falling back to the last listed size
    private Camera.Size determineBestSize(List<Camera.Size> sizes, int width) {
        Camera.Size bestSize = null;
        int sz = sizes.size();

        for (int i = 0; i < sz; i++) {
            Camera.Size s = sizes.get(i);

            // Integer division makes this an approximate 4:3 test: 1280x960 gives 320 == 320 and
            // passes, while 1920x1080 gives 480 against 360 and fails.
            boolean isDesiredRatio = (s.width / 4) == (s.height / 3);
            boolean isBetterSize = (bestSize == null || s.width > bestSize.width);

            if (isDesiredRatio && isBetterSize) {
                bestSize = s;
            }
        }

        if (bestSize == null) {
            return sizes.get(sizes.size() - 1);
        }

        return bestSize;
    }

    private void takePicture() {
        // Stores the orientation at the moment of capture, so turning the phone while the JPEG is
        // being produced does not change the rotation.
        mOrientationListener.rememberOrientation();

        Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
            @Override public void onShutter() {
            }
        };
        // Only the JPEG callback is given (this activity); the raw and postview callbacks are
        // null.
        mCamera.takePicture(shutterCallback, null, null, this);
    }

    @Override public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The holder is stored even without permission, so onResume or the permission result can
        // start the preview later.
        mSurfaceHolder = surfaceHolder;

        if (checkSelfPermission(Manifest.permission.CAMERA) != PERMISSION_GRANTED) {
            return;
        }

        getCamera(mCameraID);
        startCameraPreview();
    }

    @Override public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // The focus area is recalculated on every size change, but the overlay is only rebuilt
        // when it is missing or recycled.
        mPreviewView.setFocusArea(width, height);

        if (mOverlayBitmap == null || mOverlayBitmap.isRecycled()) {

            height += 5;

            // The clear circle spans the surface width, capped at 1080: a 720-wide surface gives
            // radius 360, and a 1440-wide surface gives radius 540.
            int dimen = width < 1080 ? width : 1080;
            int radius = dimen / 2;
            // ALPHA_8 stores only alpha, so the gradient colours serve only as darkness levels
            // over the preview.
            mOverlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);

            Canvas canvas = new Canvas(mOverlayBitmap);

            // Darkened vignette with a clear circle cut out of the middle
            Paint paint = new Paint();
            // Partly transparent at the centre, fully opaque at a radius of half the height, and
            // clamped to opaque beyond it.
            paint.setShader(new RadialGradient(width / 2, height / 2, height / 2, 0x99000000, Color.BLACK, Shader.TileMode.CLAMP));
            canvas.drawPaint(paint);

            Paint transparentPainter = new Paint();
            // DST_OUT removes the alpha wherever the circle is drawn, which makes that region
            // fully see-through.
            transparentPainter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawCircle(width / 2, height / 2, radius, transparentPainter);
        }

        mPreviewOverlay.setImageBitmap(mOverlayBitmap);
    }

    /**
     * Nothing is done here; onPause stops and releases the camera.
     */
    @Override public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * Tracks the device orientation, snapped to the nearest right angle.
     */
    @SuppressWarnings("WeakerAccess")
    private static class CameraOrientationListener extends OrientationEventListener {
        /**
         * Updated from sensor events on the main thread; stays 0 until the first reading arrives.
         */
        private int mCurrentNormalizedOrientation;

        private int mRememberedNormalOrientation;

        public CameraOrientationListener(Context context) {
            super(context, SensorManager.SENSOR_DELAY_NORMAL);
        }

        @Override public void onOrientationChanged(int orientation) {
            // Unknown readings, such as when the phone lies flat, are ignored, so the last known
            // orientation is kept.
            if (orientation != ORIENTATION_UNKNOWN) {
                mCurrentNormalizedOrientation = normalize(orientation);
            }
        }

        private int normalize(int degrees) {
            // Snaps to the nearest multiple of 90: 30 gives 0, 100 gives 90, 200 gives 180, 300
            // gives 270, and 350 wraps to 0.
            if (degrees > 315 || degrees <= 45) {
                return 0;
            }

            if (degrees > 45 && degrees <= 135) {
                return 90;
            }

            if (degrees > 135 && degrees <= 225) {
                return 180;
            }

            if (degrees > 225 && degrees <= 315) {
                return 270;
            }

            throw new RuntimeException("The physics as we know them are no more. Watch out for anomalies.");
        }

        public void rememberOrientation() {
            mRememberedNormalOrientation = mCurrentNormalizedOrientation;
        }

        public int getRememberedNormalOrientation() {
            // Returns the value stored when the shot was requested.
            return mRememberedNormalOrientation;
        }
    }

    /**
     * Photo Taker
     */

    private int getPhotoRotation() {
        // Uses the orientation saved by takePicture, not the live one.
        int orientation = mOrientationListener.getRememberedNormalOrientation();
        int rotation;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraID, info);

        // Calculate desired photo orientation based on natural
        // photo orientation, current camera orientation, and current device orientation
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation - orientation + 360) % 360;
        } else {
            rotation = (info.orientation + orientation) % 360;
        }
        return rotation;
    }

    /*
    * Permissions
    */
    private void requestCameraPermission() {
        // When the user has already declined once, the request only goes out after they tap OK on
        // a snackbar that stays up; the answer arrives in onRequestPermissionsResult with the same
        // request code.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            Snackbar.make(mContainer, R.string.permission_camera_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            ActivityCompat
                                    .requestPermissions(CameraActivity.this, new String[]{Manifest.permission.CAMERA},
                                            CAMERA_PERMISSION_REQUEST_CODE);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }
}
