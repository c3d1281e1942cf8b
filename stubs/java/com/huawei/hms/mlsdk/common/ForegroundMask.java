// Part of the stand-in for HMS ML Kit (Huawei's on-device ML kit, not served by any registry here):
// the plain analysis that the face and segmentation stand-ins share in place of the kit's models.
package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;

/**
 * Splits a photo into background and foreground: the background colour is the most common colour
 * on the photo's border, and every pixel that differs from it by more than THRESHOLD (sum of the
 * channel differences) is foreground.
 */
public class ForegroundMask {

    public static final int THRESHOLD = 60;

    public final int width;
    public final int height;
    public final int[] pixels;
    public final boolean[] foreground;
    public final int backgroundColor;

    public ForegroundMask(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        backgroundColor = borderColor();
        foreground = new boolean[width * height];
        int br = (backgroundColor >> 16) & 0xff, bg = (backgroundColor >> 8) & 0xff, bb = backgroundColor & 0xff;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int d = Math.abs(((p >> 16) & 0xff) - br) + Math.abs(((p >> 8) & 0xff) - bg) + Math.abs((p & 0xff) - bb);
            foreground[i] = d > THRESHOLD;
        }
    }

    /**
     * Border pixels are grouped by their top 4 bits per channel; the average of the largest group
     * is the background colour, so a figure touching the border does not tint it.
     */
    private int borderColor() {
        int[] count = new int[4096];
        long[] sumR = new long[4096], sumG = new long[4096], sumB = new long[4096];
        for (int x = 0; x < width; x++) {
            addBorder(pixels[x], count, sumR, sumG, sumB);
            addBorder(pixels[(height - 1) * width + x], count, sumR, sumG, sumB);
        }
        for (int y = 1; y < height - 1; y++) {
            addBorder(pixels[y * width], count, sumR, sumG, sumB);
            addBorder(pixels[y * width + width - 1], count, sumR, sumG, sumB);
        }
        int best = 0;
        for (int i = 1; i < count.length; i++) {
            if (count[i] > count[best]) {
                best = i;
            }
        }
        if (count[best] == 0) {
            return 0xff000000;
        }
        return 0xff000000 | (int) (sumR[best] / count[best]) << 16 | (int) (sumG[best] / count[best]) << 8 | (int) (sumB[best] / count[best]);
    }

    private static void addBorder(int p, int[] count, long[] sumR, long[] sumG, long[] sumB) {
        int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
        int key = (r >> 4) << 8 | (g >> 4) << 4 | (b >> 4);
        count[key]++;
        sumR[key] += r;
        sumG[key] += g;
        sumB[key] += b;
    }

    public boolean isForeground(int x, int y) {
        return foreground[y * width + x];
    }
}
