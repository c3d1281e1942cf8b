/*
 * Carries the result of an image load: onFailure has no details, while onSuccess gives the path
 * and the bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public interface ImageLoadCallback {

    void onFailure();

    void onSuccess(String path, Bitmap bitmap);
}
