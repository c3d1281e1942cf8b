/*
 * Applies a rotation or a mirror matrix through one shared helper that creates the new bitmap with
 * filtering.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Rotation and horizontal mirroring. With recycle set, the source bitmap is recycled once a new
 * bitmap has been made from it.
 */
public class BitmapTransform {

    public static Bitmap rotate(Bitmap bitmap, int degrees, boolean recycle) {
        // Multiples of 360, including 0 and -360, return the same bitmap, which is not recycled
        // even when recycle is set.
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return transform(bitmap, matrix, recycle);
    }

    public static Bitmap flip(Bitmap bitmap, boolean recycle) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1.0F, 1.0F);
        return transform(bitmap, matrix, recycle);
    }

    private static Bitmap transform(Bitmap bitmap, Matrix matrix, boolean recycle) {
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may hand back the source itself, so recycling is skipped in that case to
        // avoid destroying the result.
        if (recycle && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
