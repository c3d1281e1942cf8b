// Stand-in for the GPU under Robolectric (which has none): GLES20 calls, and the GLES30 calls that
// GLES30 inherits from it, run against SoftGl.
package com.melvivo.cn.zhengjianzhao.shadows;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Keeps no GL context: every call reads or writes the static SoftGl state, which persists across
 * tests until the Resetter clears it, and many calls that change rendering on a GPU are accepted
 * and ignored.
 */
@Implements(GLES20.class)
public class ShadowGLES20 {

    @Resetter
    public static void reset() {
        SoftGl.reset();
    }

    @Implementation
    protected static int glGetError() {
        // Always reports no error, even for unknown names or bad arguments that a GPU would flag.
        return GLES20.GL_NO_ERROR;
    }

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_VERSION ? SoftGl.VERSION : "SoftGl";
    }

    /**
     * Blending, depth testing and other capabilities are ignored, so drawing always overwrites the
     * target.
     */
    @Implementation
    protected static void glEnable(int cap) {
    }

    @Implementation
    protected static void glDisable(int cap) {
    }

    @Implementation
    protected static void glClearColor(float red, float green, float blue, float alpha) {
        SoftGl.clearColor = Math.round(alpha * 255) << 24 | Math.round(red * 255) << 16
                | Math.round(green * 255) << 8 | Math.round(blue * 255);
    }

    @Implementation
    protected static void glClear(int mask) {
        if ((mask & GLES20.GL_COLOR_BUFFER_BIT) != 0) {
            SoftGl.clear();
        }
    }

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
        SoftGl.viewport = new int[]{x, y, width, height};
    }

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        if (pname == GLES20.GL_VIEWPORT) {
            System.arraycopy(SoftGl.viewport, 0, params, offset, 4);
        }
    }

    // ---- shaders and programs ----

    @Implementation
    protected static synchronized int glCreateShader(int type) {
        SoftGl.Shader shader = new SoftGl.Shader();
        shader.type = type;
        int id = SoftGl.newId();
        SoftGl.shaders.put(id, shader);
        return id;
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        SoftGl.Shader s = SoftGl.shaders.get(shader);
        if (s != null) {
            s.source = source == null ? "" : source;
        }
    }

    @Implementation
    protected static void glCompileShader(int shader) {
        SoftGl.Shader s = SoftGl.shaders.get(shader);
        if (s != null) {
            s.compiled = SoftGl.checkShader(s);
        }
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        SoftGl.Shader s = SoftGl.shaders.get(shader);
        params[offset] = s != null && pname == GLES20.GL_COMPILE_STATUS && s.compiled ? 1 : 0;
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        SoftGl.Shader s = SoftGl.shaders.get(shader);
        return s == null ? "no such shader" : s.log;
    }

    /**
     * Deleting a shader does nothing, and it stays in SoftGl until reset.
     */
    @Implementation
    protected static void glDeleteShader(int shader) {
    }

    @Implementation
    protected static synchronized int glCreateProgram() {
        int id = SoftGl.newId();
        SoftGl.programs.put(id, new SoftGl.Program());
        return id;
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        SoftGl.Program p = SoftGl.programs.get(program);
        SoftGl.Shader s = SoftGl.shaders.get(shader);
        if (p != null && s != null) {
            p.shaders.add(s);
        }
    }

    @Implementation
    protected static void glLinkProgram(int program) {
        SoftGl.Program p = SoftGl.programs.get(program);
        if (p != null) {
            SoftGl.link(p);
        }
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        SoftGl.Program p = SoftGl.programs.get(program);
        params[offset] = p != null && pname == GLES20.GL_LINK_STATUS && p.linked ? 1 : 0;
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        SoftGl.Program p = SoftGl.programs.get(program);
        return p == null ? "no such program" : p.log;
    }

    @Implementation
    protected static void glDeleteProgram(int program) {
        SoftGl.programs.remove(program);
    }

    @Implementation
    protected static void glUseProgram(int program) {
        SoftGl.currentProgram = program;
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        SoftGl.Program p = SoftGl.programs.get(program);
        return p == null ? -1 : p.attributes.indexOf(name);
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        SoftGl.Program p = SoftGl.programs.get(program);
        Integer location = p == null ? null : p.uniforms.get(name);
        return location == null ? -1 : location;
    }

    @Implementation
    protected static void glUniform1i(int location, int x) {
        SoftGl.setUniform(location, x);
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
        SoftGl.setUniform(location, x);
    }

    @Implementation
    protected static void glUniform2f(int location, float x, float y) {
        SoftGl.setUniform(location, x, y);
    }

    @Implementation
    protected static void glUniform2fv(int location, int count, float[] v, int offset) {
        float[] values = new float[count * 2];
        System.arraycopy(v, offset, values, 0, values.length);
        SoftGl.setUniform(location, values);
    }

    @Implementation
    protected static void glUniform3fv(int location, int count, float[] v, int offset) {
        float[] values = new float[count * 3];
        System.arraycopy(v, offset, values, 0, values.length);
        SoftGl.setUniform(location, values);
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr) {
        if (index >= 0 && ptr instanceof FloatBuffer) {
            SoftGl.attribPointers.put(index, ((FloatBuffer) ptr).duplicate());
            SoftGl.attribSizes.put(index, size);
        }
    }

    @Implementation
    protected static void glEnableVertexAttribArray(int index) {
    }

    @Implementation
    protected static void glDisableVertexAttribArray(int index) {
    }

    // ---- textures and frame buffers ----

    @Implementation
    protected static synchronized void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            int id = SoftGl.newId();
            SoftGl.textures.put(id, new SoftGl.Texture());
            textures[offset + i] = id;
        }
    }

    @Implementation
    protected static synchronized void glGenTextures(int n, IntBuffer textures) {
        for (int i = 0; i < n; i++) {
            int id = SoftGl.newId();
            SoftGl.textures.put(id, new SoftGl.Texture());
            textures.put(textures.position() + i, id);
        }
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            SoftGl.textures.remove(textures[offset + i]);
        }
    }

    @Implementation
    protected static void glDeleteTextures(int n, IntBuffer textures) {
        for (int i = 0; i < n; i++) {
            SoftGl.textures.remove(textures.get(textures.position() + i));
        }
    }

    @Implementation
    protected static void glActiveTexture(int texture) {
        SoftGl.activeUnit = texture - GLES20.GL_TEXTURE0;
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        SoftGl.boundTextures[SoftGl.activeUnit] = texture;
    }

    /**
     * Filtering and wrapping parameters are ignored; sampling always takes the nearest texel, with
     * coordinates clamped to the edge.
     */
    @Implementation
    protected static void glTexParameterf(int target, int pname, float param) {
    }

    @Implementation
    protected static void glTexParameteri(int target, int pname, int param) {
    }

    @Implementation
    protected static void glTexImage2D(int target, int level, int internalformat, int width, int height,
                                       int border, int format, int type, Buffer pixels) {
        // The texture is found by the active unit alone, ignoring target, and the bytes are always
        // read as RGBA whatever format and type say.
        SoftGl.Texture t = SoftGl.textures.get(SoftGl.boundTextures[SoftGl.activeUnit]);
        if (t == null) {
            return;
        }
        t.allocate(width, height);
        if (pixels instanceof ByteBuffer) {
            ByteBuffer b = (ByteBuffer) pixels;
            for (int i = 0; i < width * height && b.remaining() >= (i + 1) * 4; i++) {
                int p = b.position() + i * 4;
                t.argb[i] = (b.get(p + 3) & 0xff) << 24 | (b.get(p) & 0xff) << 16 | (b.get(p + 1) & 0xff) << 8 | (b.get(p + 2) & 0xff);
            }
        }
    }

    @Implementation
    protected static synchronized void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        for (int i = 0; i < n; i++) {
            framebuffers[offset + i] = SoftGl.newId();
        }
    }

    @Implementation
    protected static void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {
        for (int i = 0; i < n; i++) {
            SoftGl.framebufferTextures.remove(framebuffers[offset + i]);
        }
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
        SoftGl.currentFramebuffer = framebuffer;
    }

    @Implementation
    protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        SoftGl.framebufferTextures.put(SoftGl.currentFramebuffer, texture);
    }

    /**
     * Always complete, whatever is attached.
     */
    @Implementation
    protected static int glCheckFramebufferStatus(int target) {
        return GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    // ---- drawing ----

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        // The mode is ignored: whatever the primitive, SoftGl fills the rectangle spanned by the
        // vertices.
        int[] vertices = new int[count];
        for (int i = 0; i < count; i++) {
            vertices[i] = first + i;
        }
        SoftGl.draw(vertices);
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
        int[] vertices = new int[count];
        for (int i = 0; i < count; i++) {
            // Any index buffer that is not a ShortBuffer is read as unsigned bytes, and the type
            // argument is not checked.
            vertices[i] = indices instanceof java.nio.ShortBuffer
                    ? ((java.nio.ShortBuffer) indices).get(indices.position() + i) & 0xffff
                    : ((ByteBuffer) indices).get(indices.position() + i) & 0xff;
        }
        SoftGl.draw(vertices);
    }

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        // Format and type are ignored, and only a ByteBuffer receives pixels.
        if (pixels instanceof ByteBuffer) {
            SoftGl.read(x, y, width, height, (ByteBuffer) pixels);
        }
    }
}
