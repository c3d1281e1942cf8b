/*
 * Feeds face landmarks to a warping fragment shader once per frame. GlFilter.drawTexture calls
 * onDrawBefore with the program in use. onDrawBefore computes the aspect ratio, has loadFaces copy
 * up to MAX_FACES faces from the FaceReshapeManager singleton into facePoints and faceRadius, then
 * uploads those arrays with the strengths of the last BeautyParams. The shader passes each pixel's
 * sample coordinate through every active warp, face by face, so later warps act on coordinates
 * already moved. With no params, all strengths and the face count are 0 and the image is copied
 * unchanged.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES30;

/**
 * Face reshaping from the contours in FaceReshapeManager: thin face pulls both cheeks towards the
 * nose tip, its second level pulls the jaw towards the middle of the lower face, and big eye
 * magnifies the area round each pupil. The pulls are local translation warps that fade to nothing
 * at their radius, the magnification a local scaling that fades the same way.
 */
public class GlEffectFilter extends GlFilter implements GlParamFilter {

    /**
     * Sizes the shader's uniform arrays and both Java arrays; loadFaces drops any faces beyond it.
     */
    public static final int MAX_FACES = 4;

    // Point indices of the 131-point face shape.
    public static final int LEFT_CHEEK = 6;
    public static final int RIGHT_CHEEK = 26;
    public static final int LEFT_JAW = 11;
    public static final int RIGHT_JAW = 21;
    public static final int CHIN = 16;
    public static final int NOSE_TIP = 90;
    public static final int LEFT_EYE_INNER = 53;
    public static final int LEFT_EYE_OUTER = 61;
    public static final int LEFT_PUPIL = 129;
    public static final int RIGHT_PUPIL = 130;

    /**
     * Coordinates go into a space whose y is multiplied by aspectRatio, so a radius covers the
     * same pixel distance both ways; y is divided back out before sampling. stretch moves the
     * sample point by k²·offset. k falls from r²/(r²+|offset|²) at `from` to 0 at the radius, and
     * sampling against the offset moves content towards `to`. With thinFace 1 the offset is 0.15
     * of the cheek-to-target vector. The face loop runs to the constant MAX_FACES and breaks at
     * faceCount, because a loop bound must be a constant in this shader language.
     */
    public static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputTexture;\n"
            + "uniform float aspectRatio;\n"
            + "uniform int faceCount;\n"
            // Per face: left cheek, right cheek, cheek target, left jaw, right jaw, jaw target,
            // left pupil, right pupil; x in texture units, y in texture units times aspectRatio.
            + "uniform vec2 facePoints[" + (MAX_FACES * 8) + "];\n"
            // Per face: cheek, jaw and eye radius in the same units.
            + "uniform vec3 faceRadius[" + MAX_FACES + "];\n"
            + "uniform float thinFace;\n"
            + "uniform float thinFaceSecond;\n"
            + "uniform float bigEye;\n"
            + "\n"
            + "vec2 stretch(vec2 coord, vec2 from, vec2 to, float radius, float strength) {\n"
            + "    vec2 offset = (to - from) * strength;\n"
            + "    float r2 = radius * radius;\n"
            + "    float d2 = dot(coord - from, coord - from);\n"
            + "    if (d2 >= r2) {\n"
            + "        return coord;\n"
            + "    }\n"
            + "    float k = (r2 - d2) / (r2 - d2 + dot(offset, offset));\n"
            + "    return coord - k * k * offset;\n"
            + "}\n"
            + "\n"
            + "vec2 enlarge(vec2 coord, vec2 center, float radius, float strength) {\n"
            + "    float d = distance(coord, center);\n"
            + "    if (d >= radius) {\n"
            + "        return coord;\n"
            + "    }\n"
            + "    float scale = 1.0 - strength * (1.0 - d * d / (radius * radius));\n"
            + "    return center + (coord - center) * scale;\n"
            + "}\n"
            + "\n"
            + "void main() {\n"
            + "    vec2 coord = vec2(textureCoordinate.x, textureCoordinate.y * aspectRatio);\n"
            + "    for (int i = 0; i < " + MAX_FACES + "; i++) {\n"
            + "        if (i >= faceCount) {\n"
            + "            break;\n"
            + "        }\n"
            + "        vec3 radius = faceRadius[i];\n"
            + "        if (thinFace > 0.0) {\n"
            + "            coord = stretch(coord, facePoints[i * 8], facePoints[i * 8 + 2], radius.x, thinFace * 0.15);\n"
            + "            coord = stretch(coord, facePoints[i * 8 + 1], facePoints[i * 8 + 2], radius.x, thinFace * 0.15);\n"
            + "        }\n"
            + "        if (thinFaceSecond > 0.0) {\n"
            + "            coord = stretch(coord, facePoints[i * 8 + 3], facePoints[i * 8 + 5], radius.y, thinFaceSecond * 0.12);\n"
            + "            coord = stretch(coord, facePoints[i * 8 + 4], facePoints[i * 8 + 5], radius.y, thinFaceSecond * 0.12);\n"
            + "        }\n"
            + "        if (bigEye > 0.0) {\n"
            + "            coord = enlarge(coord, facePoints[i * 8 + 6], radius.z, bigEye * 0.3);\n"
            + "            coord = enlarge(coord, facePoints[i * 8 + 7], radius.z, bigEye * 0.3);\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = texture2D(inputTexture, vec2(coord.x, coord.y / aspectRatio));\n"
            + "}\n";

    /**
     * These are set by onInit while the GlFilter constructor runs, and subclass fields are
     * initialized after that. They must keep having no initializer, or the handles would be reset
     * to its value.
     */
    public int aspectRatioHandle;
    public int faceCountHandle;
    public int facePointsHandle;
    public int faceRadiusHandle;
    public int thinFaceHandle;
    public int thinFaceSecondHandle;
    public int bigEyeHandle;
    /**
     * Null until setFilterParams gets a BeautyParams, which keeps every effect off.
     */
    public BeautyParams params;
    /**
     * Eight (x, y) pairs per face, in the order the shader indexes them: cheeks, cheek target,
     * jaws, jaw target, pupils. Entries past the loaded face count are never read.
     */
    public float[] facePoints = new float[MAX_FACES * 8 * 2];
    public float[] faceRadius = new float[MAX_FACES * 3];

    public GlEffectFilter(Context context) {
        super(context, VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        aspectRatioHandle = GLES30.glGetUniformLocation(program, "aspectRatio");
        faceCountHandle = GLES30.glGetUniformLocation(program, "faceCount");
        facePointsHandle = GLES30.glGetUniformLocation(program, "facePoints");
        faceRadiusHandle = GLES30.glGetUniformLocation(program, "faceRadius");
        thinFaceHandle = GLES30.glGetUniformLocation(program, "thinFace");
        thinFaceSecondHandle = GLES30.glGetUniformLocation(program, "thinFaceSecond");
        bigEyeHandle = GLES30.glGetUniformLocation(program, "bigEye");
    }

    @Override
    public void setFilterParams(FilterParams params) {
        // Any other FilterParams is ignored and the previous BeautyParams is kept.
        if (params instanceof BeautyParams) {
            this.params = (BeautyParams) params;
        }
    }

    @Override
    public void onDrawBefore() {
        // Height over width, so 1080 x 1920 gives about 1.778. Before the image size is set, 1
        // treats the image as square.
        float aspect = imageWidth > 0 && imageHeight > 0 ? imageHeight * 1f / imageWidth : 1f;
        // With no params the arrays are left as they are; count 0 keeps the shader from reading
        // them.
        int count = params != null ? loadFaces(aspect) : 0;
        GLES30.glUniform1f(aspectRatioHandle, aspect);
        GLES30.glUniform1i(faceCountHandle, count);
        GLES30.glUniform2fv(facePointsHandle, MAX_FACES * 8, facePoints, 0);
        GLES30.glUniform3fv(faceRadiusHandle, MAX_FACES, faceRadius, 0);
        GLES30.glUniform1f(thinFaceHandle, params != null ? params.thinFace : 0f);
        GLES30.glUniform1f(thinFaceSecondHandle, params != null ? params.thinFaceSecond : 0f);
        GLES30.glUniform1f(bigEyeHandle, params != null ? params.bigEye : 0f);
    }

    /**
     * Copies the control points of the current faces into the uniform arrays and returns how
     * many faces were copied.
     */
    private int loadFaces(float aspect) {
        FaceReshapeManager manager = FaceReshapeManager.getInstance();
        synchronized (manager) {
            // A disabled manager gives 0 faces, so no warp runs even when strengths are set.
            if (!manager.isEnabled()) {
                return 0;
            }
            int count = Math.min(manager.getFaceCount(), MAX_FACES);
            for (int i = 0; i < count; i++) {
                float[] p = manager.getFaceData(i).points;
                // Needs x and y for all 131 points; RIGHT_PUPIL 130 reads floats 260 and 261. A
                // missing or short array stops at this face and returns i, so only the complete
                // faces before it are warped.
                if (p == null || p.length < 131 * 2) {
                    return i;
                }
                // Sixteen floats per face: face 1 starts at float 16, which is vec2 index 8 in the
                // shader.
                int o = i * 16;
                put(p, LEFT_CHEEK, aspect, o);
                put(p, RIGHT_CHEEK, aspect, o + 2);
                put(p, NOSE_TIP, aspect, o + 4);
                put(p, LEFT_JAW, aspect, o + 6);
                put(p, RIGHT_JAW, aspect, o + 8);
                // The jaw is pulled towards the point halfway between nose tip and chin.
                put(p, NOSE_TIP, aspect, o + 10);
                // The average mixes like with like: plain texture x with x, aspect-scaled y with
                // y.
                facePoints[o + 10] = (facePoints[o + 10] + x(p, CHIN)) / 2f;
                facePoints[o + 11] = (facePoints[o + 11] + y(p, CHIN, aspect)) / 2f;
                put(p, LEFT_PUPIL, aspect, o + 12);
                put(p, RIGHT_PUPIL, aspect, o + 14);
                // 0.4 of the cheek-to-cheek distance, so the warp's reach grows with the face.
                faceRadius[i * 3] = distance(p, LEFT_CHEEK, RIGHT_CHEEK, aspect) * 0.4f;
                faceRadius[i * 3 + 1] = distance(p, LEFT_JAW, RIGHT_JAW, aspect) * 0.4f;
                // The left eye's width is the radius for both eyes. In enlarge, scale = 1 -
                // strength·(1 - d²/r²). At the pupil with bigEye 1 the scale is 0.7, so the centre
                // shows about 1.43 times larger; it reaches 1 at the radius, where the image stays
                // in place.
                faceRadius[i * 3 + 2] = distance(p, LEFT_EYE_INNER, LEFT_EYE_OUTER, aspect);
            }
            return count;
        }
    }

    private void put(float[] points, int index, float aspect, int offset) {
        facePoints[offset] = x(points, index);
        facePoints[offset + 1] = y(points, index, aspect);
    }

    /**
     * GL x (-1..1) to texture x (0..1).
     */
    private static float x(float[] points, int index) {
        // GL x -0.5 becomes 0.25.
        return (points[index * 2] + 1f) / 2f;
    }

    /**
     * GL y (-1..1, up) to texture y (0..1, up; the image's top is at 1 after GlBitmapFilter),
     * scaled by the aspect ratio so distances are the same in both directions.
     */
    private static float y(float[] points, int index, float aspect) {
        // GL y 0 with aspect 1.778 becomes 0.5 × 1.778 ≈ 0.889.
        return (points[index * 2 + 1] + 1f) / 2f * aspect;
    }

    /**
     * Measured in the aspect-scaled space, the one in which the shader compares radii.
     */
    private static float distance(float[] points, int a, int b, float aspect) {
        float dx = x(points, a) - x(points, b);
        float dy = y(points, a, aspect) - y(points, b, aspect);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
