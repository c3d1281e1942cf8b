/*
 * Runs document detection, perspective correction and image filters through native code backed by
 * EGL/OpenGL state. The constructor copies the Application, key and mode out of the license and
 * calls init(). init() creates a GL texture, a SurfaceTexture and a Surface on it, clears the
 * native EGL handles and calls nativeInit(). The @Keep fields are the state shared with native
 * code; eglOK is reset to false before nativeInit() and is what validate() reports, and most image
 * methods return null without calling native code while it is false. destroy() releases native
 * state first, then the Java surface objects.
 */
package com.alvizo.imagesdk;

import android.app.Application;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.Surface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.nio.IntBuffer;

public class ImageProcessingGl implements ImageProcessing{
    //Java EGL structures
    @Keep
    public IntBuffer textures;
    @Keep
    public SurfaceTexture surfaceTexture;
    @Keep
    public Surface surface;
    @Keep
    public Application application;
    @Keep
    public String licenseKey;
    @Keep
    public int licenseMode;

    //Native EGL serves
    @Keep
    public long aWindow;
    @Keep
    public long eglDisplay;
    @Keep
    public long eglContext;
    @Keep
    public long eglSurface;
    /**
     * Only validate() reads this; Java code here only ever sets it to false, in init().
     */
    @Keep
    public boolean eglOK;
    /**
     * Set to false in init() and afterwards changed only through setAcceptMonochrome(); Java code
     * here reads it only in the getter.
     */
    @Keep
    public boolean acceptMonochrome;

    /**
     * Alloc native application resources.
     * Call ImageProcessing.destroy()
     * @param license Use key from ApplicationLicense
     */
    public ImageProcessingGl(final ApplicationLicense license) {
        // A null license is rejected before any GL or native work starts.
        if (license == null){
            throw new IllegalStateException("We must specified Application object." +
                    "May be DocImageSDK.load() was not called.");
        }
        // getApplication() throws if the Application was already collected, so construction fails
        // before init().
        this.application = license.getApplication();
        this.licenseKey = license.getLicenseKey();
        this.licenseMode = license.getLicenseMode();
        init();
    }

    @Override
    public void destroy() {
        // Native state goes first; the Surface is released before the SurfaceTexture it wraps, and
        // the texture name last. The fields are nulled, so a second call skips the Java releases,
        // while nativeDestroy() runs again.
        nativeDestroy();
        if (surface != null){
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null){
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textures != null){
            GLES20.glDeleteTextures(textures.capacity(), textures);
            textures = null;
        }
    }

    public void init(){
        //Prepare surface
        textures = IntBuffer.allocate(1);
        // One texture name backs the SurfaceTexture; textures.get(0) reads the name that
        // glGenTextures wrote.
        GLES20.glGenTextures(textures.capacity(), textures);
        surfaceTexture = new SurfaceTexture(textures.get(0));
        surface = new Surface(surfaceTexture);

        //Initialize call
        aWindow = 0;
        eglDisplay = 0;
        eglContext = 0;
        eglSurface = 0;
        eglOK = false;
        acceptMonochrome = false;
        // Called after every handle is reset, so eglOK stays false unless native initialisation
        // changes it.
        nativeInit();

        String packageID = application.getApplicationContext().getPackageName();
        String msg = "Package ID for ImageProcessing is " + packageID;
    }

    @Override
    public Corners detectDocumentCorners(@NonNull MetaImage image, @NonNull Bundle options) {
        int[] flat_corners = nativeDetectDocumentCorners(image, options);
        return (flat_corners != null) ? new Corners(flat_corners) : null;
    }

    @Override
    @Deprecated
    public boolean validateDocumentCorners(@NonNull Corners corners, @NonNull Point size) {
        // Use {@link DocumentCutout#validateDocumentCorners(Corners, Point)} instead
        return DocumentCutoutNative.validateDocumentCorners(corners.flatten(),size.x, size.y);
    }

    @Override
    public MetaImage correctDocument(@NonNull MetaImage image, @NonNull Corners corners) {
        if (!validate()) return null;
        return nativeCorrectDocument(image, corners.flatten());
    }

    @Override
    public MetaImage imageBWBinarization(final MetaImage image) {
        if (!validate()) return null;
        MetaImage bw_image = nativeImageBWBinarization(image);
        // Each filter tags its non-null result with its own color hint (1 here, 2 for gray, 3 for
        // color); a null from native is returned untouched.
        if (bw_image != null) bw_image.setColorHint(1);
        return bw_image;
    }

    @Override
    public MetaImage imageGrayBinarization(final MetaImage image) {
        if (!validate()) return null;
        MetaImage gray_image = nativeImageGrayBinarization(image);
        if (gray_image != null) gray_image.setColorHint(2);
        return gray_image;
    }

    @Override
    public MetaImage imageColorBinarization(final MetaImage image) {
        if (!validate()) return null;
        MetaImage color_image = nativeImageColorBinarization(image);
        if (color_image != null) color_image.setColorHint(3);
        return color_image;

    }

    @Override
    public MetaImage imageOriginal(final MetaImage image) {
        if (!validate()) return null;
        return nativeImageOriginal(image);
    }

    @Override
    public MetaImage imageWithoutRotation(final MetaImage image) {
        if (!validate()) return null;
        return nativeImageWithoutRotation(image);
    }

    public boolean isAcceptMonochrome() {
        return acceptMonochrome;
    }

    public void setAcceptMonochrome(boolean accept) {
        acceptMonochrome = accept;
    }

    @Override
    public Point supportImageSize(final Point size) {
        if (!validate()) return null;
        return nativeSupportImageSize(size.x, size.y);
    }

    @Override
    public boolean validate() {
        return eglOK;
    }

    //Native Methods
    public native void nativeInit();
    public native void nativeDestroy();
    public native int[] nativeDetectDocumentCorners(MetaImage image, Bundle options);
    public native boolean nativeValidateDocumentCorners(int[] flat_corners, int width, int height);
    public native MetaImage nativeCorrectDocument(MetaImage image, int[] flat_corners);
    private native MetaImage nativeImageBWBinarization(MetaImage image);
    private native MetaImage nativeImageGrayBinarization(MetaImage image);
    private native MetaImage nativeImageColorBinarization(MetaImage image);
    private native MetaImage nativeImageOriginal(final MetaImage image);
    private native MetaImage nativeImageWithoutRotation(final MetaImage image);
    public native Point nativeSupportImageSize(int width, int height);
}
