/*
 * Holds the application and license data each writer copies from the license at construction, and
 * builds the per-page file names the writers use.
 */
package com.alvizo.imagesdk;

import android.app.Application;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.File;

public abstract class ImageWriterHelper implements ImageWriter {
    @Keep // Used from native code
    public final Application application;

    @Keep // Used from native code
    public final String licenseKey;

    @Keep // Used from native code
    public final int licenseMode;

    public ImageWriterHelper(@NonNull ApplicationLicense lic) {
        application = lic.getApplication();
        licenseKey = lic.getLicenseKey();
        licenseMode = lic.getLicenseMode();
    }

    public String buildFileName (String fileName, int pageNo) {
        String ext = "";
        // Find extension
        int dotPos = fileName.lastIndexOf('.');
        // A dot counts only after the last separator, so dotted directory names are not taken as
        // extensions; with no dot, -1 never exceeds the separator index.
        if (dotPos > fileName.lastIndexOf(File.separator)) {
            ext = fileName.substring(dotPos);
            fileName = fileName.substring(0, dotPos);
        }
        // Example: /a/scan.jpg with page 12 gives /a/scan0012.jpg; pages above 9999 get more
        // digits.
        return fileName + String.format("%04d", pageNo) + ext;
    }
}
