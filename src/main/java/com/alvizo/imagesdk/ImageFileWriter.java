package com.alvizo.imagesdk;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Unlike a plain ImageWriter, this writer emits all previously added images into one file in
 * writeFile.
 */
public interface ImageFileWriter extends ImageWriter {
    /**
     * ImageFileWriterNative accepts only JPEG and PNG here. UNKNOWN and any other value are
     * rejected.
     */
    int IMAGE_TYPE_UNKNOWN = -1;
    int IMAGE_TYPE_JPEG = 0;
    int IMAGE_TYPE_PNG = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({IMAGE_TYPE_UNKNOWN, IMAGE_TYPE_JPEG, IMAGE_TYPE_PNG})
    @interface ImageType {};

    /**
     * Create image file with all images added before
     * @param fileName target file
     * @param imageType one of IMAGE_TYPE_JPEG or IMAGE_TYPE_PNG
     * @param param command parameter
     * @return absolute image file path
     * @throws ImageWriterException
     */
    String writeFile(@NonNull String fileName, @ImageType int imageType, int param) throws ImageWriterException;
}
