/*
 * A GlFilter that draws from a short index buffer with glDrawElements. The buffer holds six
 * indices from QuadData.INDICES, set up at construction, and the filter falls back to the base
 * draw once those indices are released. The default shaders pass positions through and sample
 * inputTexture at each texture coordinate.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES30;

import java.nio.ShortBuffer;

/**
 * supports glDrawElement
 */
public class IndexedDrawFilter extends GlFilter {
    public ShortBuffer indexBuffer;
    public int indexCount;

    public IndexedDrawFilter(Context context) {
        this(context,
                "attribute vec4 aPosition;                                  \nattribute vec4 aTextureCoord;                              \nvarying vec2 textureCoordinate;                            \nvoid main() {                                              \n    gl_Position = aPosition;                               \n    textureCoordinate = aTextureCoord.xy;                  \n}                                                          \n",
                "precision mediump float;                                   \nvarying vec2 textureCoordinate;                            \nuniform sampler2D inputTexture;                                \nvoid main() {                                              \n    gl_FragColor = texture2D(inputTexture, textureCoordinate); \n}                                                          \n");
    }

    public IndexedDrawFilter(Context context, String vertexShaderCode, String fragmentShaderCode) {
        super(context, vertexShaderCode, fragmentShaderCode);
        // Indices are set after the base constructor has run, so draw uses them from the first
        // call.
        initIndices();
    }

    @Override
    public void draw() {
        if(indexBuffer != null) {
            // Six indices drawn as GL_TRIANGLES make two triangles, read as unsigned shorts from
            // client memory.
            GLES30.glDrawElements(GLES30.GL_TRIANGLES, indexCount, GLES30.GL_UNSIGNED_SHORT, indexBuffer);
        } else {
            super.draw();
        }
    }

    public void initIndices() {
        // Drops any previous buffer before making a new one, so repeated calls are allowed.
        releaseIndices();
        indexBuffer = BufferUtils.createShortBuffer(QuadData.INDICES);
        indexCount = 6;
    }

    @Override
    public void release() {
        super.release();
        releaseIndices();
    }

    public void releaseIndices() {
        if(indexBuffer != null) {
            indexBuffer.clear();
            indexBuffer = null;
        }
    }
}
