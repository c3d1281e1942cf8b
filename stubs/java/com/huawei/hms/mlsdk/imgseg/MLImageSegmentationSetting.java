// Stand-in for HMS ML Kit MLImageSegmentationSetting (Huawei's on-device ML kit, not served by any registry here).
package com.huawei.hms.mlsdk.imgseg;

/**
 * Exact mode, analyzer type (0 = body) and scene (2 = foreground only) are accepted; the stand-in
 * always cuts out the body and returns only the foreground.
 */
public class MLImageSegmentationSetting {

    private MLImageSegmentationSetting() {
    }

    public static class Factory {
        public Factory setExact(boolean exact) {
            return this;
        }

        public Factory setAnalyzerType(int type) {
            return this;
        }

        public Factory setScene(int scene) {
            return this;
        }

        public MLImageSegmentationSetting create() {
            return new MLImageSegmentationSetting();
        }
    }
}
