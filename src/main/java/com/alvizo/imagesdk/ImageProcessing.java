package com.alvizo.imagesdk;

import android.graphics.Point;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Document detection, perspective correction and colour conversions. The shown implementations
 * return null instead of throwing when the GL setup reported failure.
 */
public interface ImageProcessing{

    /**
     *  Release native Application resources.
     *  DON'T use this ImageProcessing object after call it.
     */
    void destroy();

    /**
     * Analyze input image to detect document corners.
     *
     * @param image source image for document detection
     * @param options operation options {@link ImageSdkLibrary}
     * @return array of corner Points or null if document was not detected.
     */
    Corners detectDocumentCorners(@NonNull MetaImage image, @NonNull Bundle options);

    /**
     * Check document corners shape.
     * @param corners Document corner Points detected by detectDocumentCorners
     * @param size of image where corners are detected
     * @return true is bundled points describe valid document boundary, false otherwise
     * @deprecated Use {@link DocumentCutoutNative#validateDocumentCorners(Corners, Point)}
     */
    @Deprecated
    boolean validateDocumentCorners(@NonNull Corners corners, @NonNull Point size);

    /**
     * Correct perspective distortion on the image and returns corrected image.
     * This method correct document perspective and returns corrected image. It
     * should first call {@link #detectDocumentCorners(MetaImage, Bundle)},
     * check the validity of the document using {@link #validateDocumentCorners(Corners, Point)} method,
     * than correct the document linked to detectedCorners.
     *
     * @param image Image to analyze
     * @param corners Document corner Points detected by detectDocumentCorners
     * @return corrected image or null if input image or corners were wrong or if document cannot be corrected
     */
    MetaImage correctDocument(@NonNull MetaImage image, @NonNull Corners corners);

    /**
     * Simple binarization image method to monochrome
     *
     * @param image original image
     * @return <em> new MetaImage instance </em> or null if image modification can't applied
     */
    MetaImage imageBWBinarization(@NonNull MetaImage image);

    /**
     * Convert image to grayscale
     *
     * @param image packed color image
     * @return <em> new MetaImage instance </em> or null if image modification can't applied
     */
    MetaImage imageGrayBinarization(@NonNull MetaImage image);

    /**
     * Color binarization of image
     *
     * @param image original image
     * @return <em> new MetaImage instance </em> or null if image modification can't applied
     */
    MetaImage imageColorBinarization(@NonNull MetaImage image);

    /**
     * Returns a new MetaImage from the native side. It has the same nullable result as the other
     * image methods.
     */
    MetaImage imageOriginal(@NonNull MetaImage image);


    /**
     * Rotate image without modification
     *
     * @param image original image
     * @return <em> new MetaImage instance </em> or null if image modification can't applied
     */
    @SuppressWarnings("WeakerAccess") MetaImage imageWithoutRotation(@NonNull MetaImage image);

    /**
     * Maps a requested width and height to the size the implementation can process. Returns null
     * when validate() is false in the shown implementations.
     */
    Point supportImageSize(@NonNull Point size);

    /**
     * Check to true to library loaded and available
     * @return true if library available and can work
     */
    boolean validate();

}
