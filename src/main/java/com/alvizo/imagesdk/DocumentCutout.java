package com.alvizo.imagesdk;

import android.graphics.Point;

import androidx.annotation.NonNull;

/**
 * Checks and shapes detected corners. In every method, size carries the width in x and the height
 * in y of the image the corners were detected in.
 */
public interface DocumentCutout {
    /**
     * Validate corner Points is correct document boundaries
     * @param corners detected corner Points
     * @param size of Image in detectDocumentCorners of which corners
     * @return true is corners describe valid boundary, false otherwise
     */
    boolean validateDocumentCorners(@NonNull Corners corners, @NonNull Point size);

    /**
     * Regulate of document corners shape if it is invalid.
     * @param corners detected document corners
     * @param size of Image in detectDocumentCorners of which corners
     * @return true if can regulate corners, false otherwise.
     */
    boolean regulateDocumentCorners(@NonNull Corners corners, @NonNull Point size);

    /**
     * Check percentage ratio between image and document area
     * @param corners correction Corners
     * @param size of Image in detectDocumentCorners of which corners
     * @return true if percentage ratio was validate
     */
    boolean checkDocumentAreaRate(@NonNull Corners corners, @NonNull Point size);

    /**
     * Check distortion level of document corners
     * @param corners correction Corners
     * @return true if ratio distortion level was validate
     */
    boolean checkDocumentDistortionRate(@NonNull Corners corners);
}
