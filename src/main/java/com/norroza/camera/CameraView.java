/*
 * Shows a legacy Camera preview on this surface. openAsync opens the camera on a new thread, then
 * hands it to the main thread, which releases any earlier camera, starts the preview and, unless
 * turned off, follows the device's rotation. The surface callbacks restart the preview when the
 * surface is recreated and stop it when the surface goes. close releases both the camera and the
 * orientation listener. The camera opened by openAsync is installed in mCamera only on the main
 * thread.
 */
package com.norroza.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera preview. openAsync opens a camera off the main thread and starts its preview on
 * this view; close releases it.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraView";
    /**
     * Bound to the main looper, so the opened camera is installed and previewed on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Camera mCamera;
    /**
     * Read when the camera is installed, so it takes effect only if set before openAsync's result
     * arrives.
     */
    private boolean mUseOrientationListener = true;
    private OrientationEventListener mOrientationListener;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * The id of the first camera facing that way, or -1 when there is none.
     */
    public static int findCameraId(int facing) {
        // One CameraInfo is reused across the loop and refilled for each id.
        Camera.CameraInfo info = new Camera.CameraInfo();
        // For example, with a back camera at id 0 and a front camera at id 1, asking for
        // CAMERA_FACING_FRONT returns 1.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    public void setUseOrientationListener(boolean useOrientationListener) {
        mUseOrientationListener = useOrientationListener;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public void openAsync(final int cameraId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opened here, off the main thread. A RuntimeException, as when the camera
                    // cannot be opened, is logged below and no camera is installed.
                    final Camera camera = Camera.open(cameraId);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Releases the camera from any earlier openAsync first, so two quick
                            // calls leave only the later camera held.
                            close();
                            mCamera = camera;
                            // If the surface does not exist yet, surfaceCreated starts the preview
                            // again once it does.
                            startPreview();
                            if (mUseOrientationListener) {
                                listenToOrientation();
                            }
                        }
                    });
                } catch (RuntimeException e) {
                    Log.e(TAG, "Camera " + cameraId + " could not be opened", e);
                }
            }
        }).start();
    }

    public void close() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        if (mCamera != null) {
            // The preview is stopped before release, and both fields are nulled, so a repeated
            // close does nothing.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview() {
        try {
            // A failure, such as an IOException from setPreviewDisplay, is logged and leaves the
            // camera held without a preview.
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "Preview could not start", e);
        }
    }

    /**
     * Turns the preview with the device, in steps of 90 degrees.
     */
    private void listenToOrientation() {
        mOrientationListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (mCamera != null && orientation != ORIENTATION_UNKNOWN) {
                    // Rounds to the nearest multiple of 90. For example, 44 gives 89/90*90 = 0, 46
                    // gives 90, and 320 gives 360 % 360 = 0.
                    mCamera.setDisplayOrientation(((orientation + 45) / 90 * 90) % 360);
                }
            }
        };
        mOrientationListener.enable();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // When a camera is already held, the preview restarts on the recreated surface.
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only stops the preview. The camera stays held until close, so surfaceCreated can restart
        // it.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
