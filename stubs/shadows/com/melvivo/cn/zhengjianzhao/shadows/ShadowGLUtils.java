// Stand-in for the GPU under Robolectric (which has none): GLUtils uploads a bitmap into the
// software texture bound in SoftGl, its first row at texture t = 0 as on a device.
package com.melvivo.cn.zhengjianzhao.shadows;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Ignores target, level and border, and fills the active unit's bound texture.
 */
@Implements(GLUtils.class)
public class ShadowGLUtils {

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        SoftGl.Texture t = SoftGl.textures.get(SoftGl.boundTextures[SoftGl.activeUnit]);
        if (t == null || bitmap == null) {
            return;
        }
        t.allocate(bitmap.getWidth(), bitmap.getHeight());
        bitmap.getPixels(t.argb, 0, t.width, 0, 0, t.width, t.height);
    }
}
