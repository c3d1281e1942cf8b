// Stand-in for HMS ML Kit MLPosition (Huawei's on-device ML kit, not served by any registry here).
package com.huawei.hms.mlsdk.common;

public class MLPosition {

    private final Float x;
    private final Float y;

    public MLPosition(Float x, Float y) {
        this.x = x;
        this.y = y;
    }

    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }
}
