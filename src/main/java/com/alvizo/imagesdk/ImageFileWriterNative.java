/*
 * Writes the collected images to one file through native code. writeFile() rejects any type but
 * JPEG or PNG, passes the native handle held by the ImageWriterNative base to nativeWriteFile, and
 * turns a null or empty result path into an ImageWriterException.
 */
package com.alvizo.imagesdk;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 *
 * Обеспечивает запись изображений в файл встроенными средствами SDK.
 */
public class ImageFileWriterNative extends ImageWriterNative implements ImageFileWriter{
    public ImageFileWriterNative(final ApplicationLicense license, @ImageSdkLibrary.ImageWriterType final int type) {
        super(license, type);
    }
    @Override
    public String writeFile(@NonNull final String fileName, @ImageType int imageType, int param) throws ImageWriterException   {
        // Only JPEG and PNG reach native code; IMAGE_TYPE_UNKNOWN or any other value fails here.
        if (imageType != ImageFileWriter.IMAGE_TYPE_JPEG && imageType != ImageFileWriter.IMAGE_TYPE_PNG){
            throw new ImageWriterException("Image type " + imageType + " is not supported");
        }
        String path = nativeWriteFile(native_instance.get(), fileName, imageType, param);
        // TextUtils.isEmpty treats both null and an empty string as a failed write.
        if (TextUtils.isEmpty(path)){
            throw new ImageWriterException("Cannot write image " + fileName + " to file " + mFileName);
        }
        return path;
    }

    //Native
    public static native String nativeWriteFile(final long instance, final String fileName, @ImageType final int imageType, final int param);
}
