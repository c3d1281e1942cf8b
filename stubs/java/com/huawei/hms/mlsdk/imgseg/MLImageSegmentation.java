// Stand-in for HMS ML Kit MLImageSegmentation (Huawei's on-device ML kit, not served by any registry here).
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

public class MLImageSegmentation {

    /**
     * The body on a transparent background, or null when no body was found.
     */
    public Bitmap foreground;
}
