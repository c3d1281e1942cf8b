package unnamed;

import android.app.Application;
import android.graphics.Point;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.alvizo.docimageproc.Corners;
import com.alvizo.docimageproc.Metaimage;
import com.alvizo.imagesdk.ImageProcessing;
import com.alvizo.imagesdk.ImageSdkLibrary;

/**
 *
 * Class ImageProcessor are used to do routine document processing:
 * detection of document corners, perspective correction and
 * transform to gray, color or B&W image.
 *
 * @see DocumentImageProcessor#detectDocumentCorners
 * @see DocumentImageProcessor#correctDocument
 */
@Deprecated
public class DocumentImageProcessor
{
    /**
     * Load needs native libraries
     */
    public static boolean load(final Application app)
    {
        // The null check runs before the native loader, so a missing Application fails here with
        // an IllegalArgumentException.
        if (app==null) {
            throw new IllegalArgumentException("app can't be null");
        }
        return ImageSdkLibrary.load(app);
    }

    /**
     * Native implementation of SDK
     */
    public final ImageProcessing processing;

    /**
     * Create instance of ImageProcessor with default version of Image SDK
     */
    public DocumentImageProcessor()
    {
        // Init native services
        processing = new ImageSdkLibrary().newProcessingInstance();
    }

    /**
     * Create instance of ImageProcessor with SDK version 1
     *
     * @param app target application
     */
    public DocumentImageProcessor(final Application app)
    {
        // Unlike load(), a null app here raises IllegalStateException.
        if (app==null) {
            throw new IllegalStateException("We must specified Application object.May be DocImageSDK.load() was not called.");
        }
        // This pins the SDK to version 1, while the no-argument constructor uses the library
        // default.
        processing = new ImageSdkLibrary(app).usingSdk(1).newProcessingInstance();
    }

    /**
     * Release native code library
     */
    public void release()
    {
        // Every other method delegates to processing, so call this once, after the last use of
        // this instance.
        processing.destroy();
    }

    /** Check validity of current SDK editor */
    public boolean isValid() { return this.processing.validate(); }

    /**
     * Return recommended size of image to detect corners
     * @param presize working size of document image
     * @return recommended image size
     */
    public Point getSupportedImageSize(@NonNull final Point presize)
    {
        return processing.supportImageSize(presize);
    }

    /**
     * Correct all image - crop by document perimeter and transform to ortogonal view
     * @param source image to be corrected
     * @param corners detected corners
     * @return new corrected image
     */
    public Metaimage correctDocument(@NonNull final Metaimage source, @NonNull final Corners corners)
    {
        return Metaimage.a(this.processing.correctDocument(source, corners));
    }

    /**
     * Used to detect corners of document.
     * Detected corners and smart crop mode are stored into cornerDetectParams.
     */
    public boolean detectDocumentCorners(@NonNull final Metaimage source, boolean preview, @NonNull final CornerDetectParams cornerDetectParams)
    {
        // Only preview == false is accepted. Passing true always throws.
        if(preview){
            throw new IllegalArgumentException("preview is not supported yet");
        }
        // The same Bundle goes into the native call and is read back after it, so it carries the
        // thresholds in and the smart crop flag out.
        final Bundle params = new Bundle();
        {
            params.putInt("lowT", cornerDetectParams.lowThreshold);
            params.putInt("hiT", cornerDetectParams.highThreshold);
        }

        final com.alvizo.imagesdk.Corners sdkcorners = this.processing.detectDocumentCorners(source, params);

        {
            // This is set even when no corners are found. Bundle.getBoolean returns false when the
            // key is absent.
            cornerDetectParams.smartCropMode = params.getBoolean("isSmartCropMode");
        }

        // On failure the four corner fields keep whatever values they held before, and only
        // smartCropMode is refreshed.
        if (sdkcorners != null)
        {
            // This expects at least four points. Each is copied into a new Point, so
            // cornerDetectParams does not share objects with sdkcorners.
            cornerDetectParams.firstCorner = new Point(sdkcorners.points[0].x, sdkcorners.points[0].y);
            cornerDetectParams.secondCorner = new Point(sdkcorners.points[1].x, sdkcorners.points[1].y);
            cornerDetectParams.thirdCorner = new Point(sdkcorners.points[2].x, sdkcorners.points[2].y);
            cornerDetectParams.fourthCorner = new Point(sdkcorners.points[3].x, sdkcorners.points[3].y);

            return true;
        }
        else
            return false;
    }

    public boolean validateCorners(@NonNull final Corners corners, @NonNull final Point imageSize)
    {
        return this.processing.validateDocumentCorners(corners, imageSize);
    }
    /**
     * grayscale image transform
     * @param src source image
     * @return new converted image
     */
    public Metaimage grayBinarization(@NonNull final Metaimage src)
    {
        return Metaimage.a(processing.imageGrayBinarization(src));
    }

    /**
     * black and white binarization
     * @param src source image
     * @return new binarized image
     */
    public Metaimage bwBinarization(@NonNull final Metaimage src)
    {
        return Metaimage.a(processing.imageBWBinarization(src));
    }

    /**
     * color image transform
     * @param src source image
     * @return new meta image
     */
    public Metaimage colorBinarization(@NonNull final Metaimage src)
    {
        return Metaimage.a(processing.imageColorBinarization(src));
    }

    /**
     * Source image transform
     * @param src source image
     * @return new meta image
     */
    public Metaimage getOriginal(@NonNull final Metaimage src)
    {
        return Metaimage.a(processing.imageOriginal(src));
    }

    /**
     * Image transform without rotation
     * @param src source image
     * @return new meta image
     */
    public Metaimage withoutRotation(@NonNull final Metaimage src)
    {
        return Metaimage.a(processing.imageWithoutRotation(src));
    }
}
