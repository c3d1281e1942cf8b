// Stand-in for HMS ML Kit MLFace (Huawei's on-device ML kit, not served by any registry here).
package com.huawei.hms.mlsdk.face;

import android.graphics.Rect;

public class MLFace {

    private final Rect border;
    private final MLFaceShape shape;

    MLFace(Rect border, MLFaceShape shape) {
        this.border = border;
        this.shape = shape;
    }

    public Rect getBorder() {
        return border;
    }

    /**
     * Only MLFaceShape.TYPE_ALL is kept, and only when the analyzer was set to TYPE_SHAPES.
     */
    public MLFaceShape getFaceShape(int type) {
        return type == MLFaceShape.TYPE_ALL ? shape : null;
    }
}
