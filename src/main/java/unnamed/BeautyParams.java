/*
 * Holds the five beauty strengths that the filters read; reset turns every effect off by setting
 * each one back to 0.
 */
package unnamed;

/**
 * Beauty levels from 0 (off) to 1 (strongest). thinFace narrows the cheeks and thinFaceSecond the
 * jaw; GlEffectFilter reshapes with them and bigEye, GlColorFilter applies whitening and buffing
 * (skin smoothing).
 */
public class BeautyParams extends FilterParams {

    public float thinFace;
    public float thinFaceSecond;
    public float whitening;
    public float bigEye;
    public float buffing;

    public void reset() {
        thinFace = 0;
        thinFaceSecond = 0;
        whitening = 0;
        bigEye = 0;
        buffing = 0;
    }
}
