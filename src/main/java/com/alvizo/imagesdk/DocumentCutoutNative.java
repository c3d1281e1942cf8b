package com.alvizo.imagesdk;

import android.graphics.Point;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Wraps a native handle that is created in the constructor and released in finalize. Methods that
 * take a context receive this handle.
 */
public class DocumentCutoutNative implements DocumentCutout{
    public AtomicLong native_instance;

    public DocumentCutoutNative(){
        native_instance = new AtomicLong(native_create(0));
    }

    @Override
    public boolean validateDocumentCorners(@NonNull Corners corners, @NonNull Point size) {
        // The static native check gets only the flattened corners and the size. It does not use
        // the instance handle.
        return validateDocumentCorners(corners.flatten(), size.x, size.y);
    }

    @Override
    public boolean regulateDocumentCorners(@NonNull Corners corners, @NonNull Point size) {
        // The native call regulates a flattened copy, which is copied back into corners on
        // success. The size is not passed on.
        final int[] flat = corners.flatten();
        final boolean regulated = regulateDocumentCorners(flat);
        if (regulated) corners.setCorners(new Corners(flat));
        return regulated;
    }

    /**
     * Specifies the cropping sensitivity
     * @param fAreaDiffRate Maximum ratio of the correction area to the area of a quadrangle formed by
     *          right-angled projections.
     */
    public void setAreaThreshold(float fAreaDiffRate){
        // Thresholds apply to this instance's handle. They affect the later checkDocumentAreaRate
        // and checkDocumentDistortionRate calls on this instance.
        setAreaThreshold(this.native_instance.get(), fAreaDiffRate);
    }

    @Override
    public boolean checkDocumentAreaRate(@NonNull Corners corners, @NonNull Point size) {
        return checkDocumentAreaRate(this.native_instance.get(), corners.flatten(), size.x, size.y);
    }

    /**
     * Specifies the sensitivity to the image distortion
     * @param fDistortionRate Maximum allowable distortion ratio.
     */
    public void setDistortionThreshold(float fDistortionRate){
        setDistortionThreshold(this.native_instance.get(), fDistortionRate);
    }

    @Override
    public boolean checkDocumentDistortionRate(@NonNull Corners corners) {
        return checkDocumentDistortionRate(this.native_instance.get(), corners.flatten());
    }

    @Override
    public void finalize() throws Throwable {
        try {
            // getAndSet(0) leaves the handle at 0 after release, so a repeated finalize passes 0
            // instead of the released handle.
            finalizer(this.native_instance.getAndSet(0));
        } finally {
            super.finalize();
        }
    }

    //Native Methods
    public static native long native_create(long context);
    public static native void finalizer(long instance);
    public static native boolean validateDocumentCorners(int[] flat_corners, int width, int height);
    public static native boolean regulateDocumentCorners(int[] flat_corners);
    public static native void setAreaThreshold(long context, float fAreaDiffRate);
    public static native boolean checkDocumentAreaRate(long context, int[] flat_corners, int width, int height);
    public static native void setDistortionThreshold(long context, float fDistortionRate);
    public static native boolean checkDocumentDistortionRate(long context, int[] flat_corners);
}
