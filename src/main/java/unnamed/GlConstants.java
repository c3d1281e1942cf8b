/*
 * Vertex and texture coordinates of the full-screen quad in matching order, so vertex k samples
 * texture corner k. GlFilter.drawTexture reads both as (x, y) pairs.
 */
package unnamed;

/**
 * A quad that covers the whole viewport, drawn as a triangle strip, and the texture corner each of
 * its vertices samples.
 */
public class GlConstants {

    public static final float[] VERTEX_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] TEXTURE_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
}
