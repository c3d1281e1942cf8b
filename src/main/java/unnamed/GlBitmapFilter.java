/*
 * Renders the incoming texture through its parent GlFilter with the caller's vertexBuffer
 * unchanged, but swaps in its own texture coordinates in place of the caller's textureBuffer.
 */
package unnamed;

import android.content.Context;

import java.nio.FloatBuffer;

/**
 * First stage: takes the uploaded bitmap, whose first row lies at texture t = 0, and renders it
 * upside down into its frame buffer, so the image's top is at the top of GL space, where the
 * following filters and the face points expect it.
 */
public class GlBitmapFilter extends GlFilter {

    private static final float[] FLIPPED_TEXTURE_COORDS = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private FloatBuffer flippedTextureBuffer;

    public GlBitmapFilter(Context context) {
        super(context);
    }

    @Override
    public int drawToTexture(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Built on the first draw and reused for every later frame.
        if (flippedTextureBuffer == null) {
            flippedTextureBuffer = BufferUtils.createFloatBuffer(FLIPPED_TEXTURE_COORDS);
        }
        return super.drawToTexture(texture, vertexBuffer, flippedTextureBuffer);
    }
}
