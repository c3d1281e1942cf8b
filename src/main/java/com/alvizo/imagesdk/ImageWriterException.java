/*
 * Unchecked exception, so callers need no throws clause; it keeps a message and optionally the
 * underlying cause.
 */
package com.alvizo.imagesdk;

/**
 * Thrown by the image writers when a file cannot be opened, written, configured or closed.
 */
public class ImageWriterException extends RuntimeException {

    public ImageWriterException(String message) {
        super(message);
    }

    public ImageWriterException(String message, Throwable cause) {
        super(message, cause);
    }
}
