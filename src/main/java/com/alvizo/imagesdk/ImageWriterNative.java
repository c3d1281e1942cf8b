package com.alvizo.imagesdk;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicLong;

public class ImageWriterNative extends ImageWriterHelper {
    // Supported types
    @Keep public final static int TYPE_TIFF = 0x101;
    @Keep public final static int TYPE_PDF = 0x102;
    @Keep public final static int TYPE_PNG = 0x103;

    /**
     * Handle of the native writer; set to 0 once it has been handed to nativeDestroy.
     */
    @Keep public final AtomicLong native_instance;
    @Keep public String mFileName;

    public ImageWriterNative(@NonNull ApplicationLicense lic, int writerType) {
        super(lic);
        native_instance = new AtomicLong(nativeInit(writerType, application, licenseKey, licenseMode));
    }

    @Override
    @Deprecated
    @SuppressWarnings("deprecation")
    public void destroy() throws ImageWriterException {
        try {
            close();
        }finally {
            // getAndSet(0) passes each handle to nativeDestroy at most once, even if close, destroy
            // and the finalizer all run. close runs first and releases the handle itself, even if
            // the native close fails.
            nativeDestroy(native_instance.getAndSet(0));
        }
    }

    @Override
    public void finalize() throws Throwable {
        try {
            // Releases writers that were never closed or destroyed; after either this passes 0
            // instead of the old handle.
            nativeDestroy(native_instance.getAndSet(0));
        }finally {
            super.finalize();
        }
    }

    @Override
    public void open(@NonNull String fileName) throws ImageWriterException {
        // Stored before opening so that the failure message names the file.
        mFileName = fileName;
        if (!nativeOpen(native_instance.get(), mFileName)) {
            throw new ImageWriterException("Cannot open file " + mFileName);
        }
    }

    @Override
    public String write(@NonNull MetaImage metaImage) throws ImageWriterException {
        final String pageName = nativeWrite(native_instance.get(), metaImage);
        // The native side reports a failed write with a null or empty page name.
        if (TextUtils.isEmpty(pageName)) {
            throw new ImageWriterException("Cannot write page to file " + mFileName);
        }
        return pageName;
    }

    @Override
    public void close() throws ImageWriterException {
        try {
            if (!nativeClose(native_instance.get())) {
                throw new ImageWriterException("Cannot close image file " + mFileName);
            }
        } finally {
            // Cleared even when the native close fails, so later messages never name a closed
            // file.
            mFileName = null;
            // close releases the native writer too, as try-with-resources calls only close.
            nativeDestroy(native_instance.getAndSet(0));
        }
    }

    @Override
    public void configure(@NonNull Bundle config) throws ImageWriterException {
        if (!nativeConfigure(native_instance.get(), config)) {
            throw new ImageWriterException("Some parameters are invalid");
        }
    }

    public static native long nativeInit(int type, Application application, String licenseKey, int licenseMode);
    public static native void nativeDestroy(long objectHandle);
    public static native boolean nativeOpen(long objectHandle, String fileName);
    public static native String nativeWrite(long objectHandle, MetaImage metaImage);
    public static native boolean nativeClose(long objectHandle);
    public static native boolean nativeConfigure(long objectHandle, Bundle config);
}
