/*
 * Turns Java arrays into direct buffers that GL can read, and uploads bitmaps into 2D textures,
 * logging any GL errors the upload leaves.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Native-order buffers for vertex data and the bitmap texture upload. GL calls must run on the GL
 * thread.
 */
public class BufferUtils {

    public static final String TAG = "BufferUtils";

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float; the GL vertex calls need a direct buffer in native byte order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(coords);
        // Rewinds so that GL reads from the first element rather than from the end that put left
        // behind.
        buffer.position(0);
        return buffer;
    }

    public static ShortBuffer createShortBuffer(short[] indices) {
        ShortBuffer buffer = ByteBuffer.allocateDirect(indices.length * 2)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer();
        buffer.put(indices);
        buffer.position(0);
        return buffer;
    }

    /**
     * Uploads the bitmap into oldTex, or into a new texture when oldTex is -1. Returns the texture,
     * or oldTex unchanged when there is no bitmap yet.
     */
    public static int loadTexture(Bitmap bitmap, int oldTex) {
        if (bitmap == null || bitmap.isRecycled()) {
            return oldTex;
        }
        int texture = oldTex;
        // -1 is the sentinel for no texture yet; any other value is reused and its image replaced.
        if (texture == -1) {
            int[] textures = new int[1];
            GLES30.glGenTextures(1, textures, 0);
            texture = textures[0];
        }
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
        // Linear filtering and edge clamping; no mipmaps are generated, and the linear min filter
        // keeps the texture usable without them.
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        // Level 0, using the bitmap's own format and size, with border 0.
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
        // Unbinding leaves no texture bound for the next caller.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        checkGlError("loadTexture");
        return texture;
    }

    /**
     * Logs every pending GL error with the operation that preceded it.
     */
    public static void checkGlError(String op) {
        int error;
        // glGetError returns one recorded error per call, so it is called until it reports none.
        while ((error = GLES30.glGetError()) != GLES30.GL_NO_ERROR) {
            AppLog.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
