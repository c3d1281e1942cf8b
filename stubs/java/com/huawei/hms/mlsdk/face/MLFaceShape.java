// Stand-in for HMS ML Kit MLFaceShape (Huawei's on-device ML kit, not served by any registry here).
package com.huawei.hms.mlsdk.face;

import com.huawei.hms.mlsdk.common.MLPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * The 131 points of TYPE_ALL, in this order: 0-32 face contour from the left temple round the chin
 * (16) to the right temple, 33-42 left brow, 43-52 right brow, 53-68 left eye, 69-84 right eye,
 * 85-96 nose (85-90 bridge down to the tip at 90), 97-116 outer lips, 117-128 inner lips, 129 left
 * pupil, 130 right pupil. Left and right are as seen in the photo.
 */
public class MLFaceShape {

    public static final int TYPE_ALL = 0;

    private final List<MLPosition> points;

    MLFaceShape(List<MLPosition> points) {
        this.points = points;
    }

    public List<MLPosition> getPoints() {
        return points;
    }

    /**
     * Lays the standard face proportions over a face box.
     */
    static MLFaceShape fit(float left, float top, float w, float h) {
        List<MLPosition> p = new ArrayList<>(131);
        float cx = left + w / 2f;
        float cy = top + 0.4f * h;
        for (int i = 0; i <= 32; i++) {
            double a = Math.PI * i / 32;
            add(p, cx - w / 2f * (float) Math.cos(a), cy + 0.6f * h * (float) Math.sin(a));
        }
        for (int side = -1; side <= 1; side += 2) {
            for (int i = 0; i < 10; i++) {
                float t = i / 9f;
                float x = cx + side * (0.08f + 0.30f * (side < 0 ? 1 - t : t)) * w;
                add(p, x, top + (0.30f - 0.03f * (float) Math.sin(Math.PI * t)) * h);
            }
        }
        for (int side = -1; side <= 1; side += 2) {
            for (int i = 0; i < 16; i++) {
                double a = 2 * Math.PI * i / 16;
                add(p, cx + side * 0.2f * w + 0.11f * w * (float) Math.cos(a), cy + 0.05f * h * (float) Math.sin(a));
            }
        }
        for (int i = 0; i < 6; i++) {
            add(p, cx, top + (0.40f + 0.044f * i) * h);
        }
        for (int i = 0; i < 6; i++) {
            float t = (i - 2.5f) / 2.5f;
            add(p, cx + 0.09f * w * t, top + (0.60f + 0.02f * (1 - Math.abs(t))) * h);
        }
        for (int i = 0; i < 20; i++) {
            double a = 2 * Math.PI * i / 20;
            add(p, cx + 0.18f * w * (float) Math.cos(a), top + 0.78f * h + 0.06f * h * (float) Math.sin(a));
        }
        for (int i = 0; i < 12; i++) {
            double a = 2 * Math.PI * i / 12;
            add(p, cx + 0.12f * w * (float) Math.cos(a), top + 0.78f * h + 0.025f * h * (float) Math.sin(a));
        }
        add(p, cx - 0.2f * w, cy);
        add(p, cx + 0.2f * w, cy);
        return new MLFaceShape(p);
    }

    private static void add(List<MLPosition> points, float x, float y) {
        points.add(new MLPosition(x, y));
    }
}
