/*
 * Entry point of the SDK: it loads the native library in its static initializer and records a
 * license. It hands out processing objects and image writers bound to that license, plus document
 * cutout objects. The license comes either from a constructor argument or from the process-wide
 * holder filled by load(), and the no-argument constructor requires load() to have been called.
 * Every factory method first checks that the native library loaded. mSdkType is set to 2 by each
 * constructor, can be changed through usingSdk(), and picks the processing class.
 */
package com.alvizo.imagesdk;

import android.app.Application;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ImageSdkLibrary {
    /**
     * JPEG and PNG share the values 0 and 1 with ImageFileWriter.IMAGE_TYPE_JPEG and
     * IMAGE_TYPE_PNG.
     */
    public static final int IMAGE_WRITER_UNKNOWN = -1;
    public static final int IMAGE_WRITER_JPEG = 0;
    public static final int IMAGE_WRITER_PNG = 1;
    public static final int IMAGE_WRITER_WEBM = 2;
    public static final int IMAGE_WRITER_TIFF = 257;
    public static final int IMAGE_WRITER_PDF = 258;
    public static final int IMAGE_WRITER_PNG_EXT = 259;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            IMAGE_WRITER_UNKNOWN,
            IMAGE_WRITER_JPEG,
            IMAGE_WRITER_PNG,
            IMAGE_WRITER_WEBM,
            IMAGE_WRITER_TIFF,
            IMAGE_WRITER_PDF,
            IMAGE_WRITER_PNG_EXT
    }) public @interface ImageWriterType {};

    public static final String SDK_IS_SMART_CROP = "isSmartCropMode";
    public static final String SDK_CHECK_DOCUMENT_AREA = "checkDocumentArea";
    public static final String SDK_DOCUMENT_AREA_ASPECT = "documentAreaAspect";
    public static final String SDK_DOCUMENT_AREA_CHECKED = "documentAreaChecked";
    public static final String SDK_DOCUMENT_AREA_RATE = "documentAreaRate";
    public static final String SDK_CHECK_DOCUMENT_DISTORTION = "checkDocumentDistortion";
    public static final String SDK_DOCUMENT_DISTORTION_CHECKED = "documentDistortionChecked";
    public static final String SDK_DOCUMENT_DISTORTION_RATE = "documentDistortionRate";

    public final ApplicationLicense mLicense;
    public int mSdkType;
    public static boolean libraryLoaded = false;

    static {
        try {
            // On UnsatisfiedLinkError, libraryLoaded stays false and no exception escapes here;
            // each factory method throws IllegalStateException instead.
            System.loadLibrary("imagesdk");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            // Do not fail any
        }
    }

    @Deprecated
    public static boolean load(@NonNull Application application) {
        return load(application, null, 0);
    }

    /**
     * Returns whether the native library loaded; the license is stored only on the first call,
     * because the holder ignores later ones while it holds one.
     */
    public static boolean load(@NonNull Application application, @Nullable String licenseKey, int licenseMode) {
        ApplicationLicenseHolder.INSTANCE.initialize(application, licenseKey, licenseMode);
        return libraryLoaded;
    }

    @Deprecated
    public ImageSdkLibrary(@NonNull Application application) {
        mSdkType = 2;
        mLicense = new ApplicationLicense(application, null, 0);
    }
    public ImageSdkLibrary(@NonNull Application application, @Nullable String licenseKey, int licenseMode) {
        mSdkType = 2;
        mLicense = new ApplicationLicense(application, licenseKey, licenseMode);
    }
    /**
     * Takes the license stored by load(); without that earlier call the holder returns null and
     * construction throws.
     */
    public ImageSdkLibrary() {
        mSdkType = 2;
        mLicense = ApplicationLicenseHolder.INSTANCE.getLicense();
        if(mLicense == null) {
            throw new IllegalStateException("Method ImageSdkLibrary.load() must be called before");
        }
    }

    public DocumentCutout newDocumentCutoutInstance() {
        if (!libraryLoaded){
            throw new IllegalStateException("Native library \"ImageProcessing\" was not loaded");
        }
        return new DocumentCutoutNative();
    }

    /**
     * The library check runs before the type check, so an unloaded library throws
     * IllegalStateException even for an unknown type.
     */
    public ImageWriter newImageWriterInstance(@ImageWriterType final int type) throws ImageWriterException{
        ImageWriter imageWriter;
        if (!libraryLoaded){
            throw new IllegalStateException("Native library \"ImageProcessing\" was not loaded");
        }

        switch (type){
            case IMAGE_WRITER_JPEG:
            case IMAGE_WRITER_PNG:
            case IMAGE_WRITER_WEBM:
                imageWriter = new ImageWriterBitmap(mLicense, type);
                break;

            case IMAGE_WRITER_TIFF:
            case IMAGE_WRITER_PNG_EXT:
                imageWriter = new ImageWriterNative(mLicense, type);
                break;

            // PDF is the case that builds ImageFileWriterNative, which adds writeFile() through
            // ImageFileWriter.
            case IMAGE_WRITER_PDF:
                imageWriter = new ImageFileWriterNative(mLicense, type);
                break;

            // IMAGE_WRITER_UNKNOWN (-1) and any unlisted value end up here.
            default:
                throw new ImageWriterException("Unknown ImageWriter type " + type);
        }
        return imageWriter;
    }

    public ImageProcessing newProcessingInstance(){
        if (!libraryLoaded){
            throw new IllegalStateException("Native library \"ImageProcessing\" was not loaded");
        }
        // Type 1 gives ImageProcessingGl; type 2 (the default) and every other value give
        // ImageProcessingFx.
        switch (mSdkType){
            case 1:
                return new ImageProcessingGl(mLicense);
            case 2:
                return new ImageProcessingFx(mLicense);
            default:
                return new ImageProcessingFx(mLicense);
        }    }

    /**
     * Returns this so calls can chain; for example, new
     * ImageSdkLibrary().usingSdk(1).newProcessingInstance() builds an ImageProcessingGl.
     */
    public ImageSdkLibrary usingSdk(final int sdkType){
        mSdkType = sdkType;
        return this;
    }

    public static final String version = "2.2";
}
