/*
 * Answers whether the GL context current on the calling thread reports major version 3 or higher,
 * by reading GL_VERSION and keeping the yes or no in supported.
 */
package unnamed;

import android.opengl.GLES30;

/**
 * Whether the current GL context is OpenGL ES 3.0 or newer. Asked on the GL thread; the answer is kept once
 * a context has given one.
 */
public class DeviceSupport {

    private static final DeviceSupport INSTANCE = new DeviceSupport();

    private Boolean supported;

    public static DeviceSupport getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isSupported() {
        if (supported == null) {
            String version = GLES30.glGetString(GLES30.GL_VERSION);
            // A null string is not cached, so a later call asks again.
            if (version == null) {
                return false;
            }
            // The version string reads "OpenGL ES <major>.<minor> <vendor info>".
            supported = version.startsWith("OpenGL ES ") && version.length() > 10
                    && version.charAt(10) >= '3' && version.charAt(10) <= '9';
        }
        return supported;
    }
}
