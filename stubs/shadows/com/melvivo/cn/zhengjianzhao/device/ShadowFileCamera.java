/*
 * Stand-in for the device camera's sensor under Robolectric. Robolectric's ShadowCamera hands the
 * JPEG callback of takePicture no bytes; this shadow gives it the bytes of the image file named
 * by the system property "camera.frame" (and behaves like ShadowCamera when it is not set).
 * Registered for all tests in robolectric.properties.
 */
package com.melvivo.cn.zhengjianzhao.device;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Runs the shutter and JPEG callbacks synchronously inside takePicture and never calls the raw
 * one, whereas a device camera delivers them later on its event thread.
 */
@Implements(Camera.class)
public class ShadowFileCamera extends ShadowCamera {

    public static final String FRAME_PROPERTY = "camera.frame";

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        String frame = System.getProperty(FRAME_PROPERTY);
        if (frame == null) {
            super.takePicture(shutter, raw, jpeg);
            return;
        }
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(Paths.get(frame));
        } catch (IOException e) {
            throw new IllegalStateException("camera frame " + frame, e);
        }
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(bytes, camera);
        }
    }
}
