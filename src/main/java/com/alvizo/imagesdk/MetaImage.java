package com.alvizo.imagesdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Defines image and image metadata.
 * In particular general image information such as color mode, platform or Exif data should be reflected.
 *
 */
@Keep
public class MetaImage {

    /**
     * Defines color-mode.
     * Specifies the recommended color mode in which the image may be processed more effectively and with higher quality than had the image been processed in a different mode.
     * Being a hint, application may ignore the recommendation and work with the image in a different mode.
     */
    @IntDef({COLOR_UNDEFINED, COLOR_1BIT, COLOR_MONO, COLOR_RGBA})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ColorHint {}
    public static final int COLOR_UNDEFINED = 0;
    public static final int COLOR_1BIT = 1;
    public static final int COLOR_MONO = 2;
    public static final int COLOR_RGBA = 3;

    /**
     * Contains the pixel data of the image.
     * Bitmap should be mutable, i.e. used for in-place updates.
     */
    @Keep
    public Bitmap bitmap;

    /**
     * Identifies the type of the platform being used to capture and process the image.
     */
    @Keep
    public DevicePlatform devicePlatform = DevicePlatform.DevicePlatformUnknown;

    /**
     * Contains the camera recommended color mode (hint) of the image.
     */
    @Keep
    public int colorHint;

    /**
     * Defines Exif flash mode of the image
     */
    @Keep
    public enum FlashMode {
        FM_Undefined,
        FM_NotFired,
        FM_Fired,
    }
    @Keep
    public FlashMode flashMode = FlashMode.FM_Undefined;

    /**
     * Defines image sensor sensitivity at the time of the capture.
     */
    @Keep
    public int iso;

    /**
     * Exif orientation values.
     */
    public static final int ExifUndefined = 0;
    public static final int ExifNormal = 1;
    public static final int ExifFlipHorizontal = 2;
    public static final int ExifRotate180 = 3;
    public static final int ExifFlipVertical = 4;
    public static final int ExifTranspose = 5; // FlipVertical then Rotate90CW
    public static final int ExifRotate90 = 6;
    public static final int ExifTransverse =  7; // FlipVertical then Rotate270CW
    public static final int ExifRotate270 = 8;


    /**
     * Contains Exif orientation code ranged from 1 to 8.
     */
    @Keep
    public int orientation = ExifNormal;

    /**
     * Flag indicates there are hight difference between object's surface and a sheet or light source was activated from the TOP.
     */
    @Keep
    public boolean strongShadows;

    @Keep
    public enum DevicePlatform
    {
        DevicePlatformUnknown,
        DevicePlatformPhone4,
        DevicePlatformPhone4S,
        DevicePlatformPhone5,
        DevicePlatformPad,
        DevicePlatformAndroid,
    }

    public static int getOrientationAngleFromMediaStore(ContentResolver resolver, Uri uri) {
        // -1 means no row was found; otherwise this is the MediaStore rotation in degrees.
        int orientation = -1;

        final Cursor cursor = resolver.query(uri, new String[]{
                MediaStore.Images.ImageColumns.ORIENTATION
        }, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                orientation = cursor.getInt(0);
            }
            cursor.close();
        }

        return orientation;
    }

    public static String getRealPathFromURI(ContentResolver resolver, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = resolver.query(uri, proj, null, null, null);
            // A null cursor and any failure below, such as a missing DATA column or an empty
            // result, return null after logging.
            if (cursor == null) {
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch(Exception ex) {
            Log.e("ImageSDK", String.format("Cannot retrieve real path for URI %s.", uri.toString()));
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    private void loadMetadataFromPath(String path) {
        // Set before reading Exif, so it holds even when the file cannot be read; the other fields
        // then keep their defaults.
        devicePlatform = DevicePlatform.DevicePlatformAndroid;

        try {
            final ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            iso = exif.getAttributeInt(ExifInterface.TAG_ISO_SPEED_RATINGS, 0);
            // -1 marks an absent flash tag and maps to FM_Undefined.
            flashMode = flashModeFromExif(exif.getAttributeInt(ExifInterface.TAG_FLASH, -1));
        } catch (IOException ex) {
            Log.e("ImageSDK", "Unable to get image exif", ex);
        }
    }

    private FlashMode flashModeFromExif(int flash) {
        // Every "fired" code below has bit 0 set and every "not fired" code has it clear; codes
        // not listed fall through to FM_Undefined.
        switch (flash) {
            case -1: // Undefined
                return FlashMode.FM_Undefined;

            case 0x00: // The flash did not fire.
            case 0x08: // Flash did not fire, compulsory flash mode
            case 0x10: // Flash did not fire, auto mode
            case 0x14: // Flash did not fire, auto mode, Return light not detected
            case 0x18: // Flash did not fire, auto mode, Return light detected
            case 0x20: // No flash function
            case 0x30: // No flash function
            case 0x50: // Flash did not fire, red-eye reduction mode
            case 0x58: // Flash did not fire, auto mode, red-eye reduction mode
                return FlashMode.FM_NotFired;

            case 0x01: // The flash fired.
            case 0x05: // The flash fired, Return light not detected
            case 0x07: // The flash fired, Return light detected
            case 0x09: // Flash fired, compulsory flash mode
            case 0x0d: // Flash fired, compulsory flash mode, Return light not detected
            case 0x0f: // Flash fired, compulsory flash mode, Return light detected
            case 0x19: // Flash fired, auto mode
            case 0x1d: // Flash fired, auto mode, Return light not detected
            case 0x1f: // Flash fired, auto mode, Return light detected
            case 0x41: // Flash fired, red-eye reduction mode
            case 0x45: // Flash fired, red-eye reduction mode, Return light not detected
            case 0x47: // Flash fired, red-eye reduction mode, Return light detected
            case 0x49: // Flash fired, compulsory flash mode, red-eye reduction mode
            case 0x4d: // Flash fired, compulsory flash mode, red-eye reduction mode, Return light not detected
            case 0x4f: // Flash fired, compulsory flash mode, red-eye reduction mode, Return light detected
            case 0x59: // Flash fired, auto mode, red-eye reduction mode
            case 0x5d: // Flash fired, auto mode, return light not detected, red-eye reduction mode
            case 0x5f: // Flash fired, auto mode, return light detected, red-eye reduction mode
                return FlashMode.FM_Fired;

            default:
                String.format("Undefinded Exif flash mode 0x%08x", flash);
                return FlashMode.FM_Undefined;
        }
    }

    private void loadMetadataFromUri(ContentResolver resolver, Uri uri) {
        devicePlatform = DevicePlatform.DevicePlatformAndroid;
        // Normal too
        final int mediaOrientation = getOrientationAngleFromMediaStore(resolver, uri);
        // MediaStore gives degrees, which are mapped to Exif codes; any other value, including -1,
        // leaves orientation at its ExifNormal default.
        switch (mediaOrientation) {
            case 0:
                orientation = ExifNormal;
                break;
            case 90:
                orientation = ExifRotate90;
                break;
            case 180:
                orientation = ExifRotate180;
                break;
            case 270:
                orientation = ExifRotate270;
                break;
        }

        try {
            final String path = getRealPathFromURI(resolver, uri);
            if (path != null) {
                final ExifInterface exif = new ExifInterface(path);
                // The file's Exif orientation is read only when MediaStore had no row; a
                // MediaStore angle takes precedence.
                if (mediaOrientation < 0) {
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }
                iso = exif.getAttributeInt(ExifInterface.TAG_ISO_SPEED_RATINGS, 0);
                flashMode = flashModeFromExif(exif.getAttributeInt(ExifInterface.TAG_FLASH, -1));
            } else {
                Log.e("ImageSDK",String.format("Failed to load metadata for image %s", uri.toString()));
            }
        }
        catch (IOException ex) {
            Log.e("ImageSDK", "Unable to get image exif", ex);
        }
    }

    /**
     * Used by the constructor that native code calls; with no file to read, the fields get fixed
     * defaults.
     */
    private void loadMedataFromDevice() {
        devicePlatform = DevicePlatform.DevicePlatformAndroid;
        orientation = ExifNormal;
        iso = 0;
        flashMode = FlashMode.FM_Undefined;
    }

    /**
     * Creates MetaImage by copying metadata from another MetaImage, i.e. makes a shallow copy.
     * @param source MetaImage to copy from
     */
    public MetaImage(@NonNull MetaImage source) {
        // Only the reference is copied, so both objects share one Bitmap; see safeRecycleBitmap.
        bitmap = source.bitmap;
        devicePlatform = source.devicePlatform;
        colorHint = source.colorHint;
        flashMode = source.flashMode;
        iso = source.iso;
        orientation = source.orientation;
        strongShadows = source.strongShadows;
    }

    /**
     * Creates MetaImage filling metadata the current device.
     * @param image sets image and orientation.
     */
    @Keep // Used in native code
    public MetaImage(Bitmap image) {
        bitmap = image;
        loadMedataFromDevice();
    }

    /**
     * Creates MetaImage filling metadata from the specified file.
     * @param image sets image.
     * @param src path of the image file to load metadata from.
     */
    public MetaImage(Bitmap image, String src) {
        bitmap = image;
        loadMetadataFromPath(src);
    }

    public MetaImage(Bitmap image, ContentResolver resolver, Uri uri) {
        bitmap = image;
        loadMetadataFromUri(resolver, uri);
    }

    /**
     * Recycles old's bitmap unless source holds the same Bitmap, as after a shallow copy, so
     * pixels still in use are kept. A null old does nothing; a null source recycles any bitmap old
     * holds.
     */
    public static void safeRecycleBitmap(@Nullable MetaImage old, @Nullable MetaImage source) {
        if (old != null) {
            final Bitmap srcBitmap = source != null ? source.bitmap:null;
            if (old.bitmap != srcBitmap) {
                old.recycleBitmap();
            }
        }
    }

    public void ensureBitmapMutable() {
        final Bitmap current = bitmap;
        if (current != null && !current.isMutable()) {
            // The copy is taken before the original is recycled; any other holder of the original,
            // such as a shallow copy, is left with a recycled bitmap.
            bitmap = current.copy(current.getConfig(), true);
            current.recycle();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Point getBitmapBounds() {
        return bitmap != null?new Point(bitmap.getWidth(), bitmap.getHeight()):null;
    }

    public int getColorHint() {
        return colorHint;
    }

    public DevicePlatform getDevicePlatform() {
        return devicePlatform;
    }

    public int getExifOrientation() {
        return orientation;
    }

    public FlashMode getFlashMode() {
        return flashMode;
    }

    public int getIso() {
        return iso;
    }

    public boolean getStrongShadows() {
        return strongShadows;
    }

    // Calls directly from native methods
    public void recycleBitmap() { if (bitmap != null) { bitmap.recycle(); bitmap = null; } }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    public void setColorHint(int colorHint) { this.colorHint = colorHint; }
    public void setDevicePlatform(DevicePlatform devicePlatform) { this.devicePlatform = devicePlatform; }
    public void setExifOrientation(int orientation) { this.orientation = orientation; }
    public void setFlashMode(FlashMode flashMode) { this.flashMode = flashMode; }
    public void setIso(int iso) { this.iso = iso; }
    public void setStrongShadows(boolean strongShadows) { this.strongShadows = strongShadows; }

    public void write(@NonNull File file, @NonNull Bitmap.CompressFormat format, int quality, @Nullable Context context) throws IOException, ImageWriterException {
        // An existing file is never overwritten: createNewFile fails and this throws before any
        // bytes are written.
        if (!file.createNewFile()) {
            throw new ImageWriterException("Cannot create file " + file.getAbsolutePath());
        }
        // Save picture
        final FileOutputStream fout = new FileOutputStream(file);
        try {
            bitmap.compress(format, quality, fout);
        } finally {
            fout.close();
        }

        // Only JPEG gets the Exif orientation tag. Pixels are compressed as stored, so the tag is
        // the only record of how the image should be rotated.
        if (Bitmap.CompressFormat.JPEG.equals(format) && orientation != ExifUndefined)  {
            // Save orientation
            try {
                // A failure here is swallowed; the image file stays written without the tag.
                final ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
                exif.saveAttributes();
            } catch (IOException ex) {
                String.format("Cannot write orientation %d to file %s", orientation, file.getAbsolutePath());
            }
        }

        // Without a context the file is saved but not registered with the media scanner.
        if(context != null) {
            // Register with system
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }
    }
}
