/*
 * Wraps one GL program and an optional frame buffer so filters can be chained. drawToTexture
 * renders an input texture into the filter's own texture, whose id can feed the next filter; draw
 * renders to the current target and viewport. Both go through drawTexture, which binds the quad
 * buffers and input texture, lets subclasses set uniforms in onDrawBefore, then draws four
 * vertices as a triangle strip. program 0 marks a failed build or a released filter, and every
 * draw path then skips drawing or passes the texture through.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES30;

import java.nio.FloatBuffer;

/**
 * Draws a texture through a shader program, either into its own frame buffer (drawToTexture) or
 * into the current surface (draw). The plain filter copies the texture. The program is built in
 * the constructor and again by init, so filters are made on the GL thread.
 */
public class GlFilter {

    public static final String TAG = "GlFilter";

    /**
     * Passes the quad position straight through and hands the texture coordinate to the fragment
     * stage as textureCoordinate, the name subclass fragment shaders read.
     */
    public static final String VERTEX_SHADER = ""
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    textureCoordinate = aTextureCoord.xy;\n"
            + "}\n";

    public static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputTexture, textureCoordinate);\n"
            + "}\n";

    public Context context;
    public String vertexShader;
    public String fragmentShader;

    /**
     * 0 after a failed build or release; both draw paths check it before using any handle.
     */
    public int program;
    public int positionHandle;
    public int textureCoordHandle;
    public int inputTextureHandle;

    /**
     * The base class only stores these; GlEffectFilter reads the image size for its aspect ratio.
     */
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;

    /**
     * Single-element arrays filled by GL. Null means there is no frame buffer, and drawToTexture
     * then returns its input.
     */
    public int[] frameBuffers;
    public int[] frameBufferTextures;
    public int frameWidth;
    public int frameHeight;

    public GlFilter(Context context) {
        this(context, VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * init runs here and calls onInit before any subclass field initializer has run.
     */
    public GlFilter(Context context, String vertexShader, String fragmentShader) {
        this.context = context;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        init();
    }

    /**
     * Builds the program and looks up its inputs. A context lost in onPause takes the program
     * with it, so this runs again when the surface is created anew.
     */
    public void init() {
        program = createProgram(vertexShader, fragmentShader);
        positionHandle = GLES30.glGetAttribLocation(program, "aPosition");
        textureCoordHandle = GLES30.glGetAttribLocation(program, "aTextureCoord");
        inputTextureHandle = GLES30.glGetUniformLocation(program, "inputTexture");
        onInit();
    }

    /**
     * Subclasses look up their own uniforms here.
     */
    public void onInit() {
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Makes the frame buffer drawToTexture renders into, with an RGBA texture of width x height.
     * An existing one of another size is replaced.
     */
    public void createFrameBuffer(int width, int height) {
        // The same size is a no-op, so this can be called every frame; a new size deletes the old
        // buffer first.
        if (frameBuffers != null && frameWidth == width && frameHeight == height) {
            return;
        }
        destroyFrameBuffer();
        // After the destroy, a zero or negative size leaves no frame buffer, so drawToTexture
        // passes its input through.
        if (width <= 0 || height <= 0) {
            return;
        }
        frameBuffers = new int[1];
        frameBufferTextures = new int[1];
        GLES30.glGenTextures(1, frameBufferTextures, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, frameBufferTextures[0]);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        // Null data allocates storage without filling it; the full-viewport quad then covers every
        // pixel.
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, width, height, 0,
                GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null);
        GLES30.glGenFramebuffers(1, frameBuffers, 0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                GLES30.GL_TEXTURE_2D, frameBufferTextures[0], 0);
        // Unbinding both sends later draws back to the default frame buffer, the surface.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        frameWidth = width;
        frameHeight = height;
        BufferUtils.checkGlError("createFrameBuffer");
    }

    public void destroyFrameBuffer() {
        if (frameBufferTextures != null) {
            GLES30.glDeleteTextures(1, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES30.glDeleteFramebuffers(1, frameBuffers, 0);
            frameBuffers = null;
        }
        frameWidth = 0;
        frameHeight = 0;
    }

    /**
     * Renders texture into this filter's frame buffer and returns the frame buffer's texture; the
     * viewport is given back as it was. Without a frame buffer the input texture is passed on
     * untouched.
     */
    public int drawToTexture(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (frameBuffers == null || program == 0) {
            return texture;
        }
        // The caller's viewport is saved because the frame buffer can differ in size from the
        // surface; the restore below returns it.
        int[] viewport = new int[4];
        GLES30.glGetIntegerv(GLES30.GL_VIEWPORT, viewport, 0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES30.glViewport(0, 0, frameWidth, frameHeight);
        drawTexture(texture, vertexBuffer, textureBuffer);
        // Rebinds the default frame buffer, so after this call drawing targets the surface.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLES30.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        return frameBufferTextures[0];
    }

    /**
     * Renders texture into the current surface, over the viewport its owner set for it.
     */
    public void draw(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (program == 0) {
            return;
        }
        drawTexture(texture, vertexBuffer, textureBuffer);
    }

    public void drawTexture(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        GLES30.glUseProgram(program);
        // GL reads client-side attribute data from the buffer's current position, so it is reset
        // to the start.
        vertexBuffer.position(0);
        // Two floats per vertex, tightly packed, as in GlConstants.
        GLES30.glVertexAttribPointer(positionHandle, 2, GLES30.GL_FLOAT, false, 0, vertexBuffer);
        GLES30.glEnableVertexAttribArray(positionHandle);
        textureBuffer.position(0);
        GLES30.glVertexAttribPointer(textureCoordHandle, 2, GLES30.GL_FLOAT, false, 0, textureBuffer);
        GLES30.glEnableVertexAttribArray(textureCoordHandle);
        // The input goes on texture unit 0, and the sampler is set to unit 0 to match.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
        GLES30.glUniform1i(inputTextureHandle, 0);
        // Runs after glUseProgram, because glUniform calls apply to the program in use.
        onDrawBefore();
        draw();
        // Undoing the bindings keeps this filter's state out of the next filter's draw.
        GLES30.glDisableVertexAttribArray(positionHandle);
        GLES30.glDisableVertexAttribArray(textureCoordHandle);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glUseProgram(0);
    }

    /**
     * Subclasses set their uniforms here; the program is in use.
     */
    public void onDrawBefore() {
    }

    public void draw() {
        // Four vertices: the GlConstants quad drawn as two triangles.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        if (program != 0) {
            // Zeroing the id turns later draws into no-ops instead of using a deleted program.
            GLES30.glDeleteProgram(program);
            program = 0;
        }
        destroyFrameBuffer();
    }

    private static int loadShader(int type, String source) {
        int shader = GLES30.glCreateShader(type);
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, compiled, 0);
        // On failure the compiler's log is written out, the shader deleted and 0 returned.
        if (compiled[0] == 0) {
            AppLog.e(TAG, "Could not compile shader " + type + ": " + GLES30.glGetShaderInfoLog(shader));
            GLES30.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Returns 0 when a shader does not compile or the program does not link; the filter then
     * draws nothing.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES30.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES30.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES30.glCreateProgram();
        GLES30.glAttachShader(program, vertexShader);
        GLES30.glAttachShader(program, fragmentShader);
        GLES30.glLinkProgram(program);
        int[] linked = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, linked, 0);
        // Deleting shaders that are attached only flags them; GL frees them with the program, so
        // the linked program keeps working.
        GLES30.glDeleteShader(vertexShader);
        GLES30.glDeleteShader(fragmentShader);
        if (linked[0] != GLES30.GL_TRUE) {
            AppLog.e(TAG, "Could not link program: " + GLES30.glGetProgramInfoLog(program));
            GLES30.glDeleteProgram(program);
            return 0;
        }
        return program;
    }
}
