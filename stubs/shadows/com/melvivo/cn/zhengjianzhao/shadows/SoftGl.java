// Part of the stand-in for the GPU under Robolectric (which has none): a software GL state shared by
// ShadowGLES20, ShadowGLUtils and ShadowGLSurfaceView.
package com.melvivo.cn.zhengjianzhao.shadows;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shaders are checked for shape (balanced brackets, a main function, the built-in output written)
 * and a program links only when every varying its fragment shader reads is declared by its vertex
 * shader; attribute and uniform locations exist only for names the sources declare. Drawing does
 * not run the shaders: it copies the texture bound to unit 0 into the target through the quad's
 * vertex and texture coordinates, so the picture passes through every stage with its orientation.
 */
public final class SoftGl {

    /**
     * Holds all GL objects in static maps keyed by one shared id counter, so shaders, programs,
     * textures and framebuffers never share an id as they may on a GPU, and everything persists
     * until reset.
     */
    public static final String VERSION = "OpenGL ES 3.0 (software stand-in)";

    static final class Shader {
        int type;
        String source = "";
        boolean compiled;
        String log = "";
    }

    static final class Program {
        final List<Shader> shaders = new ArrayList<>();
        boolean linked;
        String log = "";
        final List<String> attributes = new ArrayList<>();
        final Map<String, Integer> uniforms = new LinkedHashMap<>();
        String positionAttribute;
    }

    static final class Texture {
        int width;
        int height;
        int[] argb = new int[0];

        void allocate(int w, int h) {
            width = w;
            height = h;
            argb = new int[w * h];
        }
    }

    static int nextId = 1;
    static final Map<Integer, Shader> shaders = new HashMap<>();
    static final Map<Integer, Program> programs = new HashMap<>();
    static final Map<Integer, Texture> textures = new HashMap<>();
    static final Map<Integer, Integer> framebufferTextures = new HashMap<>();
    static final Map<Integer, FloatBuffer> attribPointers = new HashMap<>();
    static final Map<Integer, Integer> attribSizes = new HashMap<>();
    static final int[] boundTextures = new int[32];
    static int activeUnit;
    static int currentProgram;
    static int currentFramebuffer;
    static int[] viewport = new int[4];
    static int clearColor;
    static final Texture screen = new Texture();

    /** Last value set for each uniform name, over all programs. */
    public static final Map<String, float[]> uniformValues = new HashMap<>();
    public static int drawCount;
    public static int readCount;

    private SoftGl() {
    }

    public static synchronized void reset() {
        nextId = 1;
        shaders.clear();
        programs.clear();
        textures.clear();
        framebufferTextures.clear();
        attribPointers.clear();
        attribSizes.clear();
        java.util.Arrays.fill(boundTextures, 0);
        activeUnit = 0;
        currentProgram = 0;
        currentFramebuffer = 0;
        viewport = new int[4];
        clearColor = 0;
        screen.allocate(0, 0);
        uniformValues.clear();
        drawCount = 0;
        readCount = 0;
        channelOrder = null;
    }

    static synchronized void setSurfaceSize(int width, int height) {
        if (screen.width != width || screen.height != height) {
            screen.allocate(width, height);
        }
    }

    static int newId() {
        return nextId++;
    }

    // ---- shaders and programs ----

    static boolean checkShader(Shader shader) {
        String src = shader.source;
        StringBuilder log = new StringBuilder();
        if (!balanced(src)) {
            log.append("unbalanced brackets; ");
        }
        // The checks are textual: gl_Position or gl_FragColor need only appear in the source, so a
        // GLSL ES 3.00 fragment shader that writes a declared out variable fails here, though a
        // device compiles it.
        if (!Pattern.compile("void\\s+main\\s*\\(\\s*\\)").matcher(src).find()) {
            log.append("no main(); ");
        }
        String output = shader.type == 0x8B31 ? "gl_Position" : "gl_FragColor";
        if (!src.contains(output)) {
            log.append(output).append(" is never written; ");
        }
        shader.log = log.toString();
        return shader.log.isEmpty();
    }

    private static boolean balanced(String src) {
        ArrayList<Character> stack = new ArrayList<>();
        for (char c : src.toCharArray()) {
            if (c == '(' || c == '{' || c == '[') {
                stack.add(c);
            } else if (c == ')' || c == '}' || c == ']') {
                if (stack.isEmpty()) {
                    return false;
                }
                char open = stack.remove(stack.size() - 1);
                if ((c == ')' && open != '(') || (c == '}' && open != '{') || (c == ']' && open != '[')) {
                    return false;
                }
            }
        }
        return stack.isEmpty();
    }

    private static final Pattern ATTRIBUTE = Pattern.compile("\\battribute\\s+(?:\\w+\\s+)?\\w+\\s+(\\w+)\\s*;");
    private static final Pattern UNIFORM = Pattern.compile("\\buniform\\s+(?:\\w+\\s+)?\\w+\\s+(\\w+)\\s*(?:\\[[^\\]]*\\])?\\s*;");
    private static final Pattern VARYING = Pattern.compile("\\bvarying\\s+(?:\\w+\\s+)?\\w+\\s+(\\w+)\\s*;");
    private static final Pattern POSITION = Pattern.compile("gl_Position\\s*=\\s*[^;]*?\\b(\\w+)\\b");

    static void link(Program program) {
        program.linked = false;
        program.attributes.clear();
        program.uniforms.clear();
        StringBuilder log = new StringBuilder();
        Shader vertex = null, fragment = null;
        for (Shader s : program.shaders) {
            if (s.type == 0x8B31) vertex = s;
            if (s.type == 0x8B30) fragment = s;
        }
        if (vertex == null || fragment == null || !vertex.compiled || !fragment.compiled) {
            program.log = "a compiled vertex and fragment shader are needed";
            return;
        }
        Matcher m = VARYING.matcher(fragment.source);
        while (m.find()) {
            // Only the name is matched, so a varying whose type differs between the two shaders,
            // which a device linker rejects, still links here.
            if (!Pattern.compile("\\bvarying\\s+(?:\\w+\\s+)?\\w+\\s+" + m.group(1) + "\\s*;").matcher(vertex.source).find()) {
                log.append("varying ").append(m.group(1)).append(" is not written by the vertex shader; ");
            }
        }
        m = ATTRIBUTE.matcher(vertex.source);
        while (m.find()) {
            program.attributes.add(m.group(1));
        }
        for (Shader s : new Shader[]{vertex, fragment}) {
            m = UNIFORM.matcher(s.source);
            while (m.find()) {
                if (!program.uniforms.containsKey(m.group(1))) {
                    // Locations are numbered 0, 1, 2 in declaration order, vertex shader first,
                    // not chosen by a driver; an array uniform gets a single location.
                    program.uniforms.put(m.group(1), program.uniforms.size());
                }
            }
        }
        m = POSITION.matcher(vertex.source);
        if (m.find()) {
            for (String a : program.attributes) {
                if (vertex.source.substring(m.start()).split(";", 2)[0].matches("(?s).*\\b" + a + "\\b.*")) {
                    program.positionAttribute = a;
                }
            }
        }
        program.log = log.toString();
        program.linked = program.log.isEmpty();
    }

    static String uniformName(int location) {
        Program p = programs.get(currentProgram);
        if (p == null) {
            return null;
        }
        for (Map.Entry<String, Integer> e : p.uniforms.entrySet()) {
            if (e.getValue() == location) {
                return e.getKey();
            }
        }
        return null;
    }

    static synchronized void setUniform(int location, float... values) {
        String name = uniformName(location);
        if (name != null) {
            uniformValues.put(name, values.clone());
        }
    }

    // ---- drawing ----

    static Texture target() {
        if (currentFramebuffer == 0) {
            return screen;
        }
        Integer tex = framebufferTextures.get(currentFramebuffer);
        return tex == null ? null : textures.get(tex);
    }

    static synchronized void clear() {
        Texture t = target();
        if (t != null) {
            java.util.Arrays.fill(t.argb, clearColor);
        }
    }

    /**
     * Copies the unit-0 texture into the viewport of the current target for the given vertices.
     */
    static synchronized void draw(int[] vertices) {
        Program program = programs.get(currentProgram);
        Texture source = textures.get(boundTextures[0]);
        Texture target = target();
        if (program == null || !program.linked || source == null || target == null || source.width == 0
                || program.positionAttribute == null) {
            return;
        }
        // The last attribute other than the position is taken as the texture coordinate, because
        // the fragment shader's own sampling is never run.
        int positionIndex = program.attributes.indexOf(program.positionAttribute);
        int texIndex = -1;
        for (int i = 0; i < program.attributes.size(); i++) {
            if (i != positionIndex) texIndex = i;
        }
        FloatBuffer pos = attribPointers.get(positionIndex);
        FloatBuffer tex = texIndex >= 0 ? attribPointers.get(texIndex) : null;
        if (pos == null || tex == null) {
            return;
        }
        int ps = attribSizes.get(positionIndex), ts = attribSizes.get(texIndex);
        float[] x = new float[vertices.length], y = new float[vertices.length];
        float[] s = new float[vertices.length], t = new float[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            x[i] = pos.get(vertices[i] * ps);
            y[i] = pos.get(vertices[i] * ps + 1);
            s[i] = tex.get(vertices[i] * ts);
            t[i] = tex.get(vertices[i] * ts + 1);
        }
        // Fits one linear map per axis from the first two vertices with distinct coordinates, so
        // only axis-aligned quads with linear texture coordinates come out right; for example x =
        // -1 with s = 0 and x = 1 with s = 1 gives slope 0.5 and offset 0.5.
        float[] sx = axis(x, s), ty = axis(y, t);
        if (sx == null || ty == null) {
            return;
        }
        float minX = 1, maxX = -1, minY = 1, maxY = -1;
        for (int i = 0; i < vertices.length; i++) {
            minX = Math.min(minX, x[i]);
            maxX = Math.max(maxX, x[i]);
            minY = Math.min(minY, y[i]);
            maxY = Math.max(maxY, y[i]);
        }
        int vx = viewport[0], vy = viewport[1], vw = viewport[2], vh = viewport[3];
        if (vw <= 0 || vh <= 0) {
            return;
        }
        // Pixels whose centres fall inside the vertices' bounding box in normalised coordinates
        // are filled from the nearest texel, with no blending and no scissor.
        for (int py = Math.max(0, vy); py < Math.min(target.height, vy + vh); py++) {
            float ndcY = (py + 0.5f - vy) / vh * 2 - 1;
            if (ndcY < minY || ndcY > maxY) continue;
            float tv = ty[0] + ndcY * ty[1];
            int row = Math.min(source.height - 1, Math.max(0, (int) Math.floor(tv * source.height)));
            for (int px = Math.max(0, vx); px < Math.min(target.width, vx + vw); px++) {
                float ndcX = (px + 0.5f - vx) / vw * 2 - 1;
                if (ndcX < minX || ndcX > maxX) continue;
                float su = sx[0] + ndcX * sx[1];
                int col = Math.min(source.width - 1, Math.max(0, (int) Math.floor(su * source.width)));
                target.argb[py * target.width + px] = source.argb[row * source.width + col];
            }
        }
        drawCount++;
    }

    /**
     * The linear map from a vertex coordinate to a texture coordinate, as {offset, slope}.
     */
    private static float[] axis(float[] coord, float[] texCoord) {
        for (int i = 0; i < coord.length; i++) {
            for (int j = i + 1; j < coord.length; j++) {
                if (coord[i] != coord[j]) {
                    float slope = (texCoord[j] - texCoord[i]) / (coord[j] - coord[i]);
                    return new float[]{texCoord[i] - coord[i] * slope, slope};
                }
            }
        }
        return null;
    }

    /**
     * Byte positions of red, green, blue and alpha in a pixel as Bitmap.copyPixelsFromBuffer on
     * this host reads them. A device reads RGBA; Robolectric's native bitmaps on a little-endian
     * host read BGRA, so the read-back is written in the host's order for the capture to come out
     * as the photo.
     */
    private static int[] channelOrder;

    static int[] channelOrder() {
        if (channelOrder == null) {
            android.graphics.Bitmap probe = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
            probe.setPixel(0, 0, 0xFF102030);
            java.nio.ByteBuffer bytes = java.nio.ByteBuffer.allocate(4);
            probe.copyPixelsToBuffer(bytes);
            int[] order = {0, 1, 2, 3};
            for (int i = 0; i < 4; i++) {
                int b = bytes.get(i) & 0xff;
                if (b == 0x10) order[0] = i;
                else if (b == 0x20) order[1] = i;
                else if (b == 0x30) order[2] = i;
                else if (b == 0xff) order[3] = i;
            }
            channelOrder = order;
        }
        return channelOrder;
    }

    /**
     * The pixels, bottom row first, as glReadPixels returns them.
     */
    static synchronized void read(int x, int y, int w, int h, java.nio.ByteBuffer out) {
        Texture t = target();
        int[] order = channelOrder();
        int start = out.position();
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int px = x + col, py = y + row;
                int c = 0;
                if (t != null && px >= 0 && py >= 0 && px < t.width && py < t.height) {
                    c = t.argb[py * t.width + px];
                }
                int i = start + (row * w + col) * 4;
                out.put(i + order[0], (byte) (c >> 16));
                out.put(i + order[1], (byte) (c >> 8));
                out.put(i + order[2], (byte) c);
                out.put(i + order[3], (byte) (c >>> 24));
            }
        }
        readCount++;
    }
}
