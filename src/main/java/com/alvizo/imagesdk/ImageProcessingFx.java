/*
 * Variant of ImageProcessingGl that swaps in its own native routines for document correction,
 * corner detection, the original image and the unrotated image. It inherits initialisation,
 * destroy(), binarization and the eglOK gate from the base class. Because
 * nativeDetectDocumentCorners and nativeCorrectDocument are overridden, base-class code that calls
 * them also reaches these versions.
 */
package com.alvizo.imagesdk;

import android.graphics.Point;
import android.os.Bundle;

import androidx.annotation.NonNull;

public class ImageProcessingFx extends ImageProcessingGl {

    /**
     * Alloc native application resources.
     * Call ImageProcessing.destroy()
     * @param license Use key from ApplicationLicense
     */
    public ImageProcessingFx(final ApplicationLicense license) {
       super(license);
    }

    /**
     * Returns null without calling native code while validate() is false.
     */
    @Override
    public MetaImage correctDocument(MetaImage image, @NonNull Corners corners){
        if (!validate()) return null;
        return nativeCorrectDocument(image, corners.flatten());
    }

    /**
     * Unlike the other methods, this one is not gated by validate(); a null array from native
     * yields null.
     */
    @Override
    public Corners detectDocumentCorners(@NonNull MetaImage image, @NonNull Bundle options) {
        int[] flat_corners = nativeDetectDocumentCorners(image, options);
        return (flat_corners != null) ? new Corners(flat_corners) : null;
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

    /**
     * nativeSupportImageSize is the base-class native; only the validate() gate is repeated here.
     */
    @Override
    public Point supportImageSize(final Point size) {
        if (!validate()) return null;
        return nativeSupportImageSize(size.x, size.y);
    }

    //Native Methods
    @Override
    public native MetaImage nativeCorrectDocument(MetaImage image, int[] flat_corners);
    @Override
    public native int[] nativeDetectDocumentCorners(MetaImage image, @NonNull Bundle options);
    /**
     * These private natives are separate from the base class's private methods of the same name,
     * so only this class's overrides call them.
     */
    private native MetaImage nativeImageOriginal(final MetaImage image);
    private native MetaImage nativeImageWithoutRotation(final MetaImage image);
}
