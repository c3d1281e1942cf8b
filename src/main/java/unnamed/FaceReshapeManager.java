/*
 * Keeps one shared list of FaceContour slots plus a count and an enabled flag, all guarded by the
 * instance lock so the UI and GL threads see consistent values. Slots grow on demand and are never
 * removed; faceCount alone decides how many of them are in use, and isEnabled is true only when
 * the flag is set and at least one face is counted.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Face contours found on the current image, which GlEffectFilter reshapes with. The UI thread
 * writes them and the GL thread reads them. While disabled the filter leaves the faces alone;
 * setFaceCount publishes the faces written before it.
 */
public class FaceReshapeManager {

    private static final FaceReshapeManager INSTANCE = new FaceReshapeManager();

    private final ArrayList<FaceContour> faces = new ArrayList<>();
    private int faceCount;
    private boolean enabled;

    public static FaceReshapeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a new round of detection with faceCount faces held (0 drops them all).
     */
    public synchronized void setMode(int faceCount) {
        // Capped at the slots that exist, so setMode(3) with one slot stored yields 1.
        this.faceCount = Math.min(faceCount, faces.size());
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized boolean isEnabled() {
        return enabled && faceCount > 0;
    }

    /**
     * The slot for face index, made on first use; its points array is reused between rounds.
     */
    public synchronized FaceContour getFaceData(int index) {
        while (faces.size() <= index) {
            faces.add(new FaceContour());
        }
        return faces.get(index);
    }

    public synchronized void setFaceData(int index, FaceContour contour) {
        // Grows the list first so set() never indexes past its end.
        getFaceData(index);
        faces.set(index, contour);
    }

    public synchronized int getFaceCount() {
        return faceCount;
    }

    /**
     * Makes the first count faces the current ones and turns reshaping on when there are any.
     */
    public synchronized void setFaceCount(int count) {
        // E.g. count 2 with 5 slots gives 2 and turns reshaping on; 0 turns it off.
        faceCount = Math.min(count, faces.size());
        enabled = faceCount > 0;
    }

    public synchronized void reset() {
        faceCount = 0;
        enabled = false;
    }
}
