/*
 * Copies the buffer into a byte array and rewrites it with the rows in reverse order. It then
 * fills an ARGB_8888 bitmap with those bytes and compresses it to a quality-100 JPEG at the given
 * path. The method returns whether the compress call succeeded, or false when the file cannot be
 * opened.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Writes a glReadPixels result (RGBA rows, bottom row first) to a JPEG file, upright.
 */
public class ImageSaver {

    public static final String TAG = "ImageSaver";

    public static boolean save(String path, ByteBuffer rgba, int width, int height) {
        // There are 4 bytes per pixel, so width 3 and height 2 give rowBytes 12 and a 24-byte
        // array; the buffer must hold that many bytes from position 0 or get throws.
        int rowBytes = width * 4;
        byte[] rows = new byte[rowBytes * height];
        rgba.rewind();
        rgba.get(rows);
        ByteBuffer flipped = ByteBuffer.allocate(rows.length);
        // The last source row is copied first, so row height-1 becomes the bitmap's top row.
        for (int row = height - 1; row >= 0; row--) {
            flipped.put(rows, row * rowBytes, rowBytes);
        }
        flipped.rewind();
        Bitmap upright = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        upright.copyPixelsFromBuffer(flipped);
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return upright.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            AppLog.error(TAG, e);
            return false;
        } finally {
            // The bitmap is recycled on every path, after compress has returned or failed.
            upright.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
