/*
 * Gathers static helpers for camera images: reading EXIF orientation either from raw JPEG bytes or
 * from files through an ExifInterface reached by reflection, writing it back, decoding and
 * downsampling bitmaps, rotating and scaling them, turning camera Image or YUV planes into
 * NV21-style byte arrays and JPEG, and building output file paths. The static initializer resolves
 * the reflected ExifInterface members and creates a main-thread Handler and a single-thread
 * executor, which runOnMainThread and runInBackground share. Orientation is read as degrees 0, 90,
 * 180 or 270 by getOrientation, getExifRotation or readJpegOrientation, then applied through
 * rotateBitmap or a Matrix before re-encoding.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.YuvImage;
import android.media.ExifInterface;
import android.media.Image;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Utility class helping to handle Image operations
 */
public class ImageUtils {
    public static final String TAG = "ImageUtils";

    // ExifInterface is accessed through reflection
    public static final String cameraDir = "camera";
    public static final String recognizeDir = "recognize";
    /**
     * Set to null when the reflective lookup in the static block throws an Exception;
     * saveOrientation checks it before using the other reflected members.
     */
    public static Class<?> exifClass;
    public static Constructor<?> exifConstructor;
    /**
     * Each reflected method stays null if the lookup throws before reaching it; getOrientation
     * then lands in its catch and returns 0.
     */
    public static Method getAttributeIntMethod;
    public static Method setAttributeMethod;
    public static Method saveAttributesMethod;

    /**
     * Copied from ExifInterface by reflection; each keeps the int default 0 if the lookup fails
     * before its own line.
     */
    public static int orientationUndefined;
    public static int orientationNormal;
    public static int orientationRotate90;
    public static int orientationRotate180;
    public static int orientationRotate270;

    /**
     * Both are created once in the static block, even when the EXIF lookup fails, and are shared
     * by runOnMainThread and runInBackground.
     */
    public static Handler mainHandler;
    public static ExecutorService executor;

    static {
        try {
            // Any Exception from here on sets exifClass back to null; an Error is only logged, and
            // members already resolved keep their values.
            exifClass = ClassLoader.getSystemClassLoader().loadClass("android.media.ExifInterface");
            orientationUndefined = exifClass.getField("ORIENTATION_UNDEFINED").getInt(null);
            orientationNormal = exifClass.getField("ORIENTATION_NORMAL").getInt(null);
            orientationRotate90 = exifClass.getField("ORIENTATION_ROTATE_90").getInt(null);
            orientationRotate180 = exifClass.getField("ORIENTATION_ROTATE_180").getInt(null);
            orientationRotate270 = exifClass.getField("ORIENTATION_ROTATE_270").getInt(null);
            exifConstructor = exifClass.getConstructor(String.class);
            getAttributeIntMethod = exifClass.getMethod("getAttributeInt", String.class, int.class);
            setAttributeMethod = exifClass.getMethod("setAttribute", String.class, String.class);
            saveAttributesMethod = exifClass.getMethod("saveAttributes");
        } catch(Exception e) {
            exifClass = null;
            Log.e(TAG, "ImageHelper initialization failed", e);
        } catch(Error e) {
            Log.e(TAG, "ImageHelper initialization failed with error", e);
        }

        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Walks the JPEG segment markers up to an APP1 Exif segment, then reads the TIFF header and
     * the 0th IFD for tag 0x0112. Returns 90, 180 or 270 for the matching rotate values, and 0 for
     * null input, bad lengths, an unknown byte order, a missing tag or any other orientation
     * value.
     */
    public static int readJpegOrientation(byte[] buffer) {
        if(buffer == null) {
            return 0;
        }

        int offset = 0;
        int length = 0;

        // Walk through the JPEG markers
        int marker;
        // Each pass needs a 0xFF byte at offset and at least four bytes from there on; otherwise
        // the walk ends.
        while(offset + 3 < buffer.length && (buffer[offset++] & 0xFF) == 0xFF) {
            marker = buffer[offset] & 0xFF;

            // Check if the marker is a padding.
            if(marker == 0xFF) {
                continue;
            }

            offset++;

            // Check if the marker is SOI or TEM.
            if(marker == 0xD8 || marker == 0x01) {
                continue;
            }

            // Check if the marker is EOI or SOS.
            if(marker == 0xD9 || marker == 0xDA) {
                break;
            }

            // Get the length and check if it is reasonable.
            length = readInt(buffer, offset, 2, false);
            // The segment length is big-endian and counts its own two bytes, so 2 means an empty
            // segment; the whole segment must also fit inside the buffer.
            if(length < 2 || offset + length > buffer.length) {
                Log.e(TAG, "Invalid length");
                return 0;
            }

            // Break if the marker is EXIF in APP1.
            if(marker == 0xE1 && length >= 8
                    && readInt(buffer, offset + 2, 4, false) == 0x45786966 // Exif in integer
                    && readInt(buffer, offset + 6, 2, false) == 0x0000
                    ) {
                // Skips the two length bytes, the four identifier bytes and the two zero bytes,
                // leaving offset on the TIFF header and length as its byte count.
                offset += 8;
                length -= 8;
                break;
            }

            // Skip other markers.
            offset += length;
            // Length is reset after each skipped segment. Only the Exif break leaves a positive
            // length for the TIFF parsing below, so walks that end at SOS, EOI or a non-marker
            // byte return 0.
            length = 0;
        }

        // Parse the Exif (TIFF) data
        if(length > 8) {

            // Identify the byte order.
            marker = readInt(buffer, offset, 4, false);
            // When reverse is true the TIFF data is little-endian, so readInt reads each field
            // from its last byte back to its first.
            boolean reverse;
            if(marker == 0x49492A00) {
                // little-endian
                reverse = true;
            } else if(marker == 0x4D4D002A) {
                // big-endian
                reverse = false;
            } else {
                Log.e(TAG, "Invalid byte order");
                return 0;
            }

            // Check if offset to the 0th IFD is reasonable.
            int offsetToFirstIfd = readInt(buffer, offset + 4, 4, reverse) + 2;
            // The IFD offset counts from the TIFF header, and +2 moves past the IFD's two-byte
            // entry count. A raw offset below 8 would point inside the 8-byte header, hence the
            // minimum of 10, and the result may not pass the TIFF length.
            if(offsetToFirstIfd < 10 || offsetToFirstIfd > length) {
                Log.e(TAG, "Invalid offset");
                return 0;
            }
            offset += offsetToFirstIfd;
            length -= offsetToFirstIfd;

            // Parse the 0th IFD to find the orientation.
            int numberOfTags = readInt(buffer, offset - 2, 2, reverse);
            // Each IFD entry is 12 bytes: tag 2, type 2, count 4 and value 4. A short value sits
            // in the first two bytes of the value field, hence offset + 8. Both the declared entry
            // count and the remaining length bound the loop.
            while(numberOfTags-- > 0 && length >= 12) {

                int tag = readInt(buffer, offset, 2, reverse);

                // We only care about TAG_ORIENTATION
                if(tag == 0x0112) {
                    int orientation = readInt(buffer, offset + 8, 2, reverse);
                    switch(orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            return 270;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            return 180;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            return 90;
                    }
                    // Normal, undefined and any other orientation value give 0.
                    return 0;
                }
                offset += 12;
                length -= 12;
            }
            Log.i(TAG, "Orientation not found");
            return 0;
        }
        Log.i(TAG, "Orientation not found");
        return 0;
    }


    /**
     * Opens the file with the reflected ExifInterface and maps its orientation to degrees. Unknown
     * values give 0, and so does any exception, including the NullPointerException raised when the
     * reflection setup failed.
     */
    public static int getOrientation(String filename) {
        try {
            Object exif = exifConstructor.newInstance(filename);
            int orientation = readOrientation(exif);
            if(orientation == orientationNormal || orientation == orientationUndefined) {
                return 0;
            } else if(orientation == orientationRotate90) {
                return 90;
            } else if(orientation == orientationRotate180) {
                return 180;
            } else if(orientation == orientationRotate270) {
                return 270;
            }
        } catch(Exception e) {
            Log.e(TAG, "Failed to determine image orientation. SDK: " + Build.VERSION.SDK_INT, e);
        }
        return 0;
    }


    /**
     * Returns true without touching the file for 0 and for any degree value other than 90, 180 or
     * 270. Returns false on old SDKs, when reflection setup failed, for names not ending in .jpg
     * or .jpeg, or when writing throws.
     */
    public static boolean saveOrientation(String filename, int degrees) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR || exifClass == null || !isJpeg(filename)) {
            return false;
        }

        final int orientation;
        switch(degrees) {
            case 0:
                return true;

            case 90:
                orientation = orientationRotate90;
                break;

            case 180:
                orientation = orientationRotate180;
                break;

            case 270:
                orientation = orientationRotate270;
                break;

            default:
                return true;
        }


        try {
            // writeOrientation both sets the tag and saves, so the file has been rewritten before
            // this returns true.
            Object exif = exifConstructor.newInstance(filename);
            writeOrientation(exif, orientation);
            return true;
        } catch(Exception e) {
            Log.e(TAG, "Failed to store image orientation to file", e);
            return false;
        }

    }


    /**
     * Reads the Orientation tag, with 0 returned when the tag is absent; exceptions from the
     * reflected call propagate to the caller.
     */
    public static int readOrientation(Object exif)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {

        return (Integer) getAttributeIntMethod.invoke(exif, "Orientation", 0);
    }


    /**
     * setAttribute only changes the attributes held in memory, and saveAttributes writes them to
     * the file, so both calls are needed, in this order.
     */
    public static void writeOrientation(Object exif, int orientation)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {

        setAttributeMethod.invoke(exif, "Orientation", String.valueOf(orientation));
        saveAttributesMethod.invoke(exif);
    }


    /**
     * Judges by file extension only, ignoring case; the file itself is never opened.
     */
    public static boolean isJpeg(String path) {
        if(path == null) {
            return false;
        }
        final String lowerPath = path.toLowerCase();
        return lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg");
    }


    /**
     * Builds a value from length bytes, most significant first. With reverse set it starts at the
     * last byte and walks back, which reads little-endian data. For bytes 01 02, forward gives
     * 0x0102 (258) and reverse gives 0x0201 (513). Four bytes can set the sign bit, and offset +
     * length must stay within the buffer.
     */
    public static int readInt(byte[] buffer, int offset, int length, boolean reverse) {
        if(reverse) {
            offset += length - 1;

        }
        int step;
        if(reverse) {
            step = -1;
        } else {
            step = 1;
        }

        int value = 0;
        while(length-- > 0) {
            // Masking with 0xFF stops a negative byte from sign-extending into the upper bits.
            value = (value << 8) | (buffer[offset] & 0xFF);
            offset += step;
        }
        return value;
    }


    /**
     * Runs the task inline when already on the main looper; otherwise it is queued on the main
     * Handler and runs later.
     */
    public static void runOnMainThread(Runnable runnable) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }


    /* Decoding methods */

    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Doubles the sample size as long as halving both raw dimensions once more would still
        // meet the request. For 4000x3000 with a 1000x1000 request, the halves are 2000x1500 and
        // 1500/2 = 750 falls short, so the result is 2. Images already within the request keep 1.
        int inSampleSize = 1;

        if(height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    /**
     * Decodes a file as RGB_565, using the given sample size only when it is positive, then turns
     * the pixels by the file's EXIF rotation. Returns null when both decode attempts fail.
     */
    public static Bitmap decodeFileScaled(String filePath, int scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        if(scale > 0) {
            options.inSampleSize = scale;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap bm;
        // BitmapFactory does not apply the EXIF orientation, so the rotation is read from the file
        // separately.
        int rotation = getExifRotation(filePath);
        try(FileInputStream in = new FileInputStream(new File(filePath))) {
            bm = BitmapFactory.decodeStream(in, null, options);
        } catch(IOException e) {
            // Second attempt by path when the stream cannot be opened or closed.
            bm = BitmapFactory.decodeFile(filePath, options);
        }

        if(rotation != 0 && bm != null) {
            Matrix m = new Matrix();
            m.postRotate(rotation);
            // Filtering is off, since right-angle turns map pixels one to one.
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
        }

        return bm;
    }


    /**
     * Uses the platform ExifInterface directly. A missing tag counts as normal, and an IOException
     * or any unlisted orientation gives 0.
     */
    public static int getExifRotation(String path) {
        int rotated = 0;

        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation =
                    ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotated = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotated = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotated = 270;
                    break;
            }
        } catch(IOException e) {
            e.printStackTrace();
        }

        return rotated;
    }

    public static void resizeAndSave(
            String inputFilePath, String outputFilePath, int width, int height) {
        // Uses a fixed JPEG quality of 80.
        resizeAndSaveWithQuality(inputFilePath, outputFilePath, width, height, 80);
    }

    /**
     * Reads only the bounds first, then decodes with a power-of-two sample plus density scaling so
     * the width lands on selectedSize, rotates by the EXIF orientation and writes a JPEG. For a
     * 4000x3000 source with 800x600, selectedSize is min(3000, 800) = 800 and scale is 2.
     * inDensity is 4000 and inTargetDensity 1600, so the 2000x1500 sample is scaled by 0.4 to
     * 800x600. IOExceptions are printed, not thrown.
     */
    public static void resizeAndSaveWithQuality(
            String inputFilePath, String outputFilePath, int width, int height, int quality) {
        try {
            //decode the image file
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(inputFilePath, options);
            // get orientation
            Matrix m = new Matrix();
            ExifInterface exif = new ExifInterface(inputFilePath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // A value of 0 skips the rotation; the other unrotated values reach exifToDegrees,
            // which returns 0 for them.
            if(orientation != 0) {
                m.preRotate(exifToDegrees(orientation));
            }

            int selectedSize = Math.max(width, height);

            // Capping at the shorter source side keeps the request from being larger than the
            // image; selectedSize then serves as both request dimensions.
            int shorter = Math.min(options.outWidth, options.outHeight);
            selectedSize = Math.min(shorter, selectedSize);

            BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
            int scale = calculateInSampleSize(options, selectedSize, selectedSize);

            scaleOptions.inSampleSize = scale;

            scaleOptions.inScaled = true;
            scaleOptions.inDensity = options.outWidth;
            // With inScaled set, the sampled size is multiplied by inTargetDensity / inDensity,
            // that is (selectedSize * scale) / outWidth. This brings the sampled width, outWidth /
            // scale, to exactly selectedSize.
            scaleOptions.inTargetDensity = selectedSize * scale;

            Bitmap resized = BitmapFactory.decodeFile(inputFilePath, scaleOptions);

            FileOutputStream fos = new FileOutputStream(outputFilePath);
            try {
                // The re-encoded JPEG carries no orientation tag, so the pixels are turned here.
                resized = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(), resized.getHeight(), m, true);
                resized.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /* Converting methods */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static byte[] imageToJpeg(Image image) {
        // A JPEG image returns the bytes of its single plane. A YUV_420_888 image goes through
        // imageToYuvBytes and nv21ToJpeg at quality 100, and every other format gives null.
        if(image.getFormat() == ImageFormat.JPEG) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            final byte[] buf = new byte[buffer.capacity()];
            // get fills the whole array and moves the buffer's position forward by its length.
            buffer.get(buf);

            return buf;
        }
        if(image.getFormat() == ImageFormat.YUV_420_888) {
            return nv21ToJpeg(imageToYuvBytes(image), image.getWidth(), image.getHeight());
        }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static byte[] imageToYuvBytes(Image image) {
        // Copies each plane's remaining bytes whole, in the order Y, V, U, putting V first as NV21
        // does. The get calls move each buffer's position to its limit.
        final ByteBuffer yBuffer = image.getPlanes()[0].getBuffer();
        final ByteBuffer uBuffer = image.getPlanes()[1].getBuffer();
        final ByteBuffer vBuffer = image.getPlanes()[2].getBuffer();

        int ySize = yBuffer.remaining();
        int uSize = uBuffer.remaining();
        int vSize = vBuffer.remaining();
        int total = ySize + uSize + vSize;
        final byte[] buf = new byte[total];

        // Y plane, then V, then U
        yBuffer.get(buf, 0, ySize);
        vBuffer.get(buf, ySize, vSize);
        uBuffer.get(buf, ySize + vSize, uSize);

        return buf;
    }


    /**
     * Compresses the full width x height rectangle through YuvImage at quality 100.
     */
    public static byte[] nv21ToJpeg(byte[] nv21, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        yuv.compressToJpeg(new android.graphics.Rect(0, 0, width, height), 100, out);

        return out.toByteArray();
    }

    /**
     * Same as nv21ToJpeg, except that the caller picks the quality, which compressToJpeg takes in
     * the range 0 to 100.
     */
    public static byte[] nv21ToJpegWithQuality(byte[] nv21, int width, int height, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        yuv.compressToJpeg(new android.graphics.Rect(0, 0, width, height), quality, out);

        return out.toByteArray();
    }


    /**
     * Concatenates the remaining bytes of the three planes, luma first. isNV21 puts Cr before Cb;
     * otherwise Cb comes first. Each get moves that buffer's position to its limit.
     */
    public static byte[] planesToBytes(ByteBuffer y, ByteBuffer cb, ByteBuffer cr, boolean isNV21) {
        int ySize = y.remaining();
        int cbSize = cb.remaining();
        int crSize = cr.remaining();
        int total = ySize + cbSize + crSize;
        final byte[] buf = new byte[total];

        y.get(buf, 0, ySize);
        if(isNV21) {
            cr.get(buf, ySize, crSize);
            cb.get(buf, ySize + crSize, cbSize);
        } else {
            cb.get(buf, ySize, cbSize);
            cr.get(buf, ySize + cbSize, crSize);
        }

        return buf;
    }

    /**
     * Starts from planesToBytes, then rearranges the bytes after the first width*height. With
     * isNV21, the first ySize/2 of them are split so odd-indexed bytes come first and even-indexed
     * bytes second: with ySize 16 the new order is 17, 19, 21, 23, then 16, 18, 20, 22. Otherwise
     * each adjacent pair after the luma is swapped in place.
     */
    public static byte[] planesToNv21(
            ByteBuffer y, ByteBuffer cb, ByteBuffer cr, int width, int height, boolean isNV21) {

        byte[] buf = planesToBytes(y, cb, cr, isNV21);

        int ySize = width * height;
        if(isNV21) {
            // Only the first ySize/2 bytes of temp are filled, and only those are copied back.
            byte[] temp = new byte[width * 3 * height / 2];
            for(int i = 0; i < ySize / 4; ++i) {
                temp[i] = buf[ySize + 2 * i + 1];
                temp[ySize / 4 + i] = buf[ySize + 2 * i];
            }
            System.arraycopy(temp, 0, buf, ySize, ySize / 2);
        } else {
            byte temp;
            // Steps by two and reads i + 1, so the bytes after ySize must come in pairs.
            for(int i = ySize; i < buf.length; i += 2) {
                temp = buf[i];
                buf[i] = buf[i + 1];
                buf[i + 1] = temp;
            }
        }


        return buf;
    }

    /**
     * Returns a file path, not just a directory. It uses the external files dir for pathSuffix
     * when storage is mounted and that dir is available, and the cache dir otherwise, followed by
     * the current time in milliseconds and .jpg. Calls made in the same millisecond return the
     * same path.
     */
    public static String getImageDirectory(Context context, String pathSuffix) {
        String imagePath;
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            // get from external storage
            File file = context.getExternalFilesDir(pathSuffix);
            if(file != null) {
                imagePath = file.getAbsolutePath() + File.separator;
            } else {
                // If there was a problem getting the external directory
                // then use the internal File storage
                imagePath = context.getCacheDir().getAbsolutePath() + File.separator;
            }
        } else {
            // If there was a problem getting the external directory
            // then use the internal File storage
            imagePath = context.getCacheDir().getAbsolutePath() + File.separator;
        }

        // create dir if necessary
        File outWorkingFilesDir = new File(imagePath);
        if(!outWorkingFilesDir.exists()) {
            // mkdir creates only the last level of the path.
            new File(imagePath).mkdir();
        }

        imagePath += System.currentTimeMillis() + ".jpg";

        return imagePath;
    }

    /**
     * Stretches the bitmap to exactly newWidth x newHeight, so differing ratios distort it:
     * 200x100 to 100x100 uses scales 0.5 and 1. The input bitmap is recycled afterwards, so
     * callers must not use it again; null input gives null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        if(bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap =
                Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        if(!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return resizedBitmap;
    }


    /**
     * Same as decodeThumbnailRotated with angle -1, which means no rotation.
     */
    public static Bitmap decodeThumbnail(byte[] imgBytes, float maxThumbSize) {
        return decodeThumbnailRotated(imgBytes, maxThumbSize, -1);
    }

    /**
     * Reads the bounds first, then compares the shorter side with maxThumbSize. When that side is
     * no larger, the full image is decoded and scaled so its longer side equals maxThumbSize:
     * 800x400 with 500 gives ratio 0.8 and a 500x250 thumbnail. Larger images are decoded with a
     * sample size instead and keep whatever size that gives. A decode failure gives null.
     */
    public static Bitmap decodeThumbnailRotated(
            byte[] imgBytes, float maxThumbSize, int angle) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        options.inPurgeable = true;
        options.inInputShareable = true;

        BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, options);

        // ratio of the shorter side to the requested size
        float ratio = 1f;
        // ratio is the shorter side divided by maxThumbSize.
        if(options.outWidth > options.outHeight) {
            ratio = options.outHeight / maxThumbSize;
        } else {
            ratio = options.outWidth / maxThumbSize;
        }
        if(ratio <= 1) {
            Bitmap img = null;
            int nw = 1;
            int nh = 1;
            if(options.outWidth > options.outHeight) {
                nw = (int) maxThumbSize;
                nh = (options.outHeight * nw) / options.outWidth;
            } else {
                nh = (int) maxThumbSize;
                nw = (options.outWidth * nh) / options.outHeight;
            }
            img = scaleBitmap(
                    BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length), nw, nh);
            if(img == null) {
                Log.e(TAG, "convertToThumb, decode fail:" + img);
                return null;
            }
            if(angle > -1) {
                // rotateBitmap returns null when memory runs out, and that null is passed back
                // unchanged.
                img = rotateBitmap(img, angle);
            }
            return img;
        } else {
            options.inJustDecodeBounds = false;
            // Truncated to int. The decoder uses a power of two at or below it, so 4000x3000 with
            // 500 gives ratio 6, sample 4 and a 1000x750 decode.
            options.inSampleSize = (int) ratio;
            Bitmap img = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, options);
            if(img == null) {
                Log.e(TAG, "convertToThumb, decode fail:" + img);
                return null;
            }
            if(angle > -1) {
                img = rotateBitmap(img, angle);
            }
            return img;
        }

    }

    /**
     * 4000x3000 gives 2 and 5000x3000 gives round(2.5) = 3, while anything up to 2000 on both
     * sides gives 1. Rounding means the result need not be a power of two.
     */
    public static int calculateSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int threshold = 2000;
        int inSampleSize = 1;

        if(height > threshold || width > threshold) {
            // Scale the longer side down to roughly the threshold.
            if(height > width) {
                inSampleSize = Math.round((float) height / (float) threshold);
            } else {
                inSampleSize = Math.round((float) width / (float) threshold);
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes at full size as RGB_565 and rotates only when angle is 0 or more. Returns null when
     * decoding fails or the rotation runs out of memory.
     */
    public static Bitmap decodeBitmapRotated(byte[] imgBytes, int angle) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, options);
        if(bitmap == null) {
            Log.e(TAG, "convertToThumb, decode fail:" + bitmap);
            return null;
        }
        if(angle > -1) {
            bitmap = rotateBitmap(bitmap, angle);
        }
        return bitmap;
    }


    /**
     * Delegates with findRightSize set to true; the result is null when the rotated copy cannot be
     * allocated.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        return rotateBitmapOrNull(bitmap, angle, true);
    }


    /**
     * Catching OutOfMemoryError turns a failed allocation into a null result; the source bitmap is
     * neither recycled nor changed.
     */
    public static Bitmap rotateBitmapOrNull(Bitmap bitmap, int angle, boolean findRightSize) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        try {
            return Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        } catch(OutOfMemoryError e) {
            return null;
        }
    }


    /**
     * Tasks run one at a time on the single shared thread, in the order submitted. submit wraps
     * each task, so an exception it throws is held in the discarded Future instead of being
     * raised.
     */
    public static void runInBackground(Runnable operation) {
        executor.submit(operation);
    }

    /**
     * Normal, undefined and any other value map to 0.
     */
    public static int exifToDegrees(int exifOrientation) {
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }


}
