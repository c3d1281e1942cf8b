// Stand-in for HMS ML Kit MLFaceAnalyzer (Huawei's on-device ML kit, not served by any registry here).
package com.huawei.hms.mlsdk.face;

import android.graphics.Rect;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.mlsdk.common.ForegroundMask;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the head of the figure that stands out from the photo's border colour: the foreground rows
 * from the top down to the shoulders, where a row gets half as wide again as the widest row above
 * it. A figure without shoulders is all head.
 */
public class MLFaceAnalyzer {

    private volatile boolean stopped;

    private final MLFaceAnalyzerSetting setting;

    public MLFaceAnalyzer(MLFaceAnalyzerSetting setting) {
        this.setting = setting;
    }

    public Task<List<MLFace>> asyncAnalyseFrame(MLFrame frame) {
        if (stopped) {
            return Tasks.fromException(new IllegalStateException("analyzer stopped"));
        }
        if (frame == null || frame.getPreviewBitmap() == null) {
            return Tasks.fromException(new IllegalArgumentException("empty frame"));
        }
        ForegroundMask mask = new ForegroundMask(frame.getPreviewBitmap());
        List<MLFace> faces = new ArrayList<>();
        Rect border = findHead(mask);
        if (border != null && border.width() >= setting.getMinFaceProportion() * mask.width) {
            MLFaceShape shape = setting.getShapeType() == MLFaceAnalyzerSetting.TYPE_SHAPES
                    ? MLFaceShape.fit(border.left, border.top, border.width(), border.height()) : null;
            faces.add(new MLFace(border, shape));
        }
        return Tasks.fromResult(faces);
    }

    private static Rect findHead(ForegroundMask mask) {
        int minRow = Math.max(2, mask.width / 100);
        int top = -1;
        int maxWidth = 0;
        int left = mask.width, right = -1, bottom = -1;
        for (int y = 0; y < mask.height; y++) {
            int count = 0, x0 = -1, x1 = -1;
            for (int x = 0; x < mask.width; x++) {
                if (mask.isForeground(x, y)) {
                    count++;
                    if (x0 < 0) x0 = x;
                    x1 = x;
                }
            }
            if (count < minRow) {
                if (top >= 0) break;
                continue;
            }
            int w = x1 - x0 + 1;
            if (top < 0) {
                top = y;
            } else if (w > maxWidth * 3 / 2 && (y - top) > maxWidth / 2) {
                break;
            }
            maxWidth = Math.max(maxWidth, w);
            left = Math.min(left, x0);
            right = Math.max(right, x1);
            bottom = y;
        }
        if (top < 0) {
            return null;
        }
        return new Rect(left, top, right + 1, bottom + 1);
    }

    /** Releases the analyzer; as on a device, a stopped analyzer fails every later frame. */
    public void stop() throws IOException {
        stopped = true;
    }
}
