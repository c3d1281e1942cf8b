/*
 * Uses GlFilter's default shaders, so it inherits the plain copy and frame-buffer handling
 * unchanged.
 */
package unnamed;

import android.content.Context;

/**
 * Optional last stage that GLImageSurfaceView draws straight to the screen on devices with
 * OpenGL ES 3; it shows the texture as it is.
 */
public class GlExtraFilter extends GlFilter {

    public GlExtraFilter(Context context) {
        super(context);
    }
}
