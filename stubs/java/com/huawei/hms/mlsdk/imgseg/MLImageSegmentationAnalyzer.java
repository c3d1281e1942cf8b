// Stand-in for HMS ML Kit MLImageSegmentationAnalyzer (Huawei's on-device ML kit, not served by any registry here).
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.mlsdk.common.ForegroundMask;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;

/**
 * Keeps the pixels that differ from the photo's border colour. A body reaches the bottom edge of a
 * portrait; a foreground that does not is no body, and the foreground is then null.
 */
public class MLImageSegmentationAnalyzer {

    private volatile boolean stopped;

    public MLImageSegmentationAnalyzer(MLImageSegmentationSetting setting) {
    }

    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        if (stopped) {
            return Tasks.fromException(new IllegalStateException("analyzer stopped"));
        }
        if (frame == null || frame.getPreviewBitmap() == null) {
            return Tasks.fromException(new IllegalArgumentException("empty frame"));
        }
        ForegroundMask mask = new ForegroundMask(frame.getPreviewBitmap());
        MLImageSegmentation segmentation = new MLImageSegmentation();
        boolean body = false;
        for (int x = 0; x < mask.width && !body; x++) {
            body = mask.isForeground(x, mask.height - 1);
        }
        if (body) {
            int[] out = new int[mask.pixels.length];
            for (int i = 0; i < out.length; i++) {
                out[i] = mask.foreground[i] ? mask.pixels[i] : 0;
            }
            segmentation.foreground = Bitmap.createBitmap(out, mask.width, mask.height, Bitmap.Config.ARGB_8888);
        }
        return Tasks.fromResult(segmentation);
    }

    /** Releases the analyzer; as on a device, a stopped analyzer fails every later frame. */
    public void stop() throws IOException {
        stopped = true;
    }
}
