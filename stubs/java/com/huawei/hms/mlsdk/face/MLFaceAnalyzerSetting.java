// Stand-in for HMS ML Kit MLFaceAnalyzerSetting (Huawei's on-device ML kit, not served by any registry here).
package com.huawei.hms.mlsdk.face;

public class MLFaceAnalyzerSetting {

    public static final int TYPE_SHAPES = 2;

    private final int shapeType;
    private final float minFaceProportion;

    private MLFaceAnalyzerSetting(int shapeType, float minFaceProportion) {
        this.shapeType = shapeType;
        this.minFaceProportion = minFaceProportion;
    }

    public int getShapeType() {
        return shapeType;
    }

    public float getMinFaceProportion() {
        return minFaceProportion;
    }

    /**
     * Key points, features, tracing, performance, pose and the largest-face option are accepted
     * and have no effect: the stand-in finds at most one face and never reports key points.
     */
    public static class Factory {
        private int shapeType = 3;
        private float minFaceProportion = 0.1f;

        public Factory setKeyPointType(int type) {
            return this;
        }

        public Factory setShapeType(int type) {
            shapeType = type;
            return this;
        }

        public Factory setFeatureType(int type) {
            return this;
        }

        public Factory setTracingAllowed(boolean allowed) {
            return this;
        }

        public Factory setTracingAllowed(boolean allowed, int mode) {
            return this;
        }

        public Factory setPerformanceType(int type) {
            return this;
        }

        public Factory setMinFaceProportion(float proportion) {
            minFaceProportion = proportion;
            return this;
        }

        public Factory setPoseDisabled(boolean disabled) {
            return this;
        }

        public Factory setMaxSizeFaceOnly(boolean maxSizeFaceOnly) {
            return this;
        }

        public MLFaceAnalyzerSetting create() {
            return new MLFaceAnalyzerSetting(shapeType, minFaceProportion);
        }
    }
}
