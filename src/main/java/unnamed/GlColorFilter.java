/*
 * Pairs a fragment shader with per-frame uniforms: onInit looks up the four uniform locations in
 * the built program, setFilterParams keeps the latest BeautyParams, and onDrawBefore converts them
 * into uniform values before each draw. With no params both strengths are 0, and the shader leaves
 * the colour untouched.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES30;

/**
 * Skin smoothing (buffing) and whitening. Smoothing averages each pixel with the pixels on two
 * rings around it, weighting each by how close its colour is, so edges stay sharp; it is applied
 * only as far as the pixel looks like skin. Whitening lifts the tones along a log curve, which
 * brightens dark and middle tones most and keeps white white.
 */
public class GlColorFilter extends GlFilter implements GlParamFilter {

    /**
     * Sixteen directions 0.39269908 rad apart make a full circle, and each is sampled at half and
     * at full blurRadius, giving 32 neighbours plus the centre with weight 1. A neighbour
     * differing by 0.1 in each channel gets weight exp(-0.9) ≈ 0.41. Whitening at strength 1 uses
     * beta 5, mapping 0.5 to log 3 / log 5 ≈ 0.68 while 0 and 1 stay put. skinWeight is 1 for Cb
     * between 0.31 and 0.49 and Cr between 0.53 and 0.68, and falls to 0 within 0.03 outside those
     * bands.
     */
    public static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform float blurRadius;\n"
            + "uniform float buffing;\n"
            + "uniform float whitening;\n"
            + "\n"
            + "float skinWeight(vec3 c) {\n"
            + "    float cb = 0.5 - 0.168736 * c.r - 0.331264 * c.g + 0.5 * c.b;\n"
            + "    float cr = 0.5 + 0.5 * c.r - 0.418688 * c.g - 0.081312 * c.b;\n"
            + "    float inCb = smoothstep(0.28, 0.31, cb) * (1.0 - smoothstep(0.49, 0.52, cb));\n"
            + "    float inCr = smoothstep(0.50, 0.53, cr) * (1.0 - smoothstep(0.68, 0.71, cr));\n"
            + "    return inCb * inCr;\n"
            + "}\n"
            + "\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputTexture, textureCoordinate);\n"
            + "    vec3 result = color.rgb;\n"
            + "    if (buffing > 0.0) {\n"
            + "        vec3 sum = color.rgb;\n"
            + "        float weightSum = 1.0;\n"
            + "        for (int i = 0; i < 16; i++) {\n"
            + "            float angle = float(i) * 0.39269908;\n"
            + "            vec2 direction = vec2(cos(angle), sin(angle)) * texelSize * blurRadius;\n"
            + "            for (int ring = 1; ring <= 2; ring++) {\n"
            + "                vec3 neighbour = texture2D(inputTexture, textureCoordinate + direction * float(ring) * 0.5).rgb;\n"
            + "                vec3 diff = neighbour - color.rgb;\n"
            + "                float weight = exp(-dot(diff, diff) * 30.0);\n"
            + "                sum += neighbour * weight;\n"
            + "                weightSum += weight;\n"
            + "            }\n"
            + "        }\n"
            + "        result = mix(result, sum / weightSum, buffing * skinWeight(color.rgb));\n"
            + "    }\n"
            + "    if (whitening > 0.0) {\n"
            + "        float beta = 1.0 + whitening * 4.0;\n"
            + "        result = log(result * (beta - 1.0) + 1.0) / log(beta);\n"
            + "    }\n"
            + "    gl_FragColor = vec4(result, color.a);\n"
            + "}\n";

    public int texelSizeHandle;
    public int blurRadiusHandle;
    public int buffingHandle;
    public int whiteningHandle;
    public BeautyParams params;

    public GlColorFilter(Context context) {
        super(context, VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        texelSizeHandle = GLES30.glGetUniformLocation(program, "texelSize");
        blurRadiusHandle = GLES30.glGetUniformLocation(program, "blurRadius");
        buffingHandle = GLES30.glGetUniformLocation(program, "buffing");
        whiteningHandle = GLES30.glGetUniformLocation(program, "whitening");
    }

    @Override
    public void setFilterParams(FilterParams params) {
        // Other FilterParams types are ignored, and the previous BeautyParams stay in use.
        if (params instanceof BeautyParams) {
            this.params = (BeautyParams) params;
        }
    }

    @Override
    public void onDrawBefore() {
        float buffing = params != null ? params.buffing : 0f;
        float whitening = params != null ? params.whitening : 0f;
        // Clamped to 1 so the texel size stays finite when imageWidth or imageHeight is 0.
        float width = Math.max(1, imageWidth);
        float height = Math.max(1, imageHeight);
        // Texel size turns pixel offsets into texture units; e.g. for 2000×1500 at buffing 0.5 the
        // radius below is 10 texels, and strengths that would give less than 1 are raised to 1.
        GLES30.glUniform2f(texelSizeHandle, 1f / width, 1f / height);
        // The blur reaches 1% of the image's longer side at full strength, so the smoothing looks
        // the same at any resolution.
        GLES30.glUniform1f(blurRadiusHandle, Math.max(1f, Math.max(width, height) * 0.01f * buffing));
        GLES30.glUniform1f(buffingHandle, buffing);
        GLES30.glUniform1f(whiteningHandle, whitening);
    }
}
