/*
 * Switches the flashlight by holding an opened camera and setting its flash mode to torch or off.
 * turnOn opens the camera only when none is held, and starts the preview unless the model is
 * listed. turnOff stops that preview and, on Lollipop and later, releases the camera so the next
 * turnOn reopens it. release turns the torch off when it is on, then frees the camera.
 */
package com.syvabex.lockscreen.flash;

import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceView;

class CameraFlashDriver extends FlashDriver {
    // Models on which the camera preview is not started for the torch
    private static final String[] UNSUPPORTED_MODELS = {
        "GT-I9103",
    };
    private Camera camera;
    private final boolean skipPreview;
    private boolean torchOn;

    public CameraFlashDriver() {
        // Decided once per instance from Build.MODEL; a listed model keeps the preview untouched
        // in both turnOn and turnOff.
        skipPreview = isBlacklistedModel();
    }

    @Override
    boolean isSupported() {
        return true;
    }

    @Override
    boolean isOn() {
        return torchOn;
    }

    @Override
    boolean turnOn(SurfaceView preview) {
        // Records whether a failure below concerns a camera held from an earlier call, which
        // decides between retrying and giving up.
        boolean cameraAlreadyOpened = camera != null;
        try {
            if (camera == null) {
                camera = Camera.open();
                if (preview != null) {
                    try {
                        camera.setPreviewDisplay(preview.getHolder());
                    } catch (Exception e) {
                    }
                }
            }
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            if (!skipPreview && camera != null) {
                camera.startPreview();
                camera.lock();
            }
        } catch (Exception e) {
            // A stale camera is released and opened once more
            if (cameraAlreadyOpened) {
                // release nulls the camera field, so the recursive call opens a fresh camera and,
                // if that fails too, takes the other branch; the retry happens at most once.
                release();
                return turnOn(preview);
            } else {
                // The freshly opened camera is not kept, so other apps can use it.
                releaseCamera();
                return false;
            }
        }
        torchOn = true;
        return true;
    }

    @Override
    boolean turnOff() {
        if (camera != null) {
            try {
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                if (!skipPreview) {
                    camera.stopPreview();
                }
            } catch (Exception e) {
                // Nothing to do...
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            releaseCamera();
        }
        torchOn = false;
        return true;
    }

    @Override
    void release() {
        if (isOn()) {
            turnOff();
        }
        releaseCamera();
    }

    private static boolean isBlacklistedModel() {
        String model = Build.MODEL;
        if (model != null) {
            for (String unsupportedModel : UNSUPPORTED_MODELS) {
                if (model.equals(unsupportedModel)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Errors while stopping or releasing are ignored and the field is still cleared, so a later
     * turnOn always opens the camera anew.
     */
    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.unlock();
                camera.release();
            } catch (Exception e) {
                // Nothing to do...
            }
            camera = null;
        }
    }
}
