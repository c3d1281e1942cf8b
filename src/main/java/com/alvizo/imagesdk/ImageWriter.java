package com.alvizo.imagesdk;

import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.io.Closeable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Call order: open, optionally configure, write each image, then close to finalize the file.
 * Nothing may be called after close.
 */
public interface ImageWriter extends Closeable{

    int Millimeters = 0;
    int Inches = 1;
    float Extensible  = -1f;

    int PAPER_A4 = 1;
    int PAPER_A5 = 2;
    int PAPER_A6 = 3;
    int PAPER_HALF_LETTER = 4;
    int PAPER_LETTER = 5;
    int PAPER_LEGAL = 6;
    int PAPER_JUNIOR_LEGAL = 7;
    int PAPER_LEGER = 8;
    int PAPER_BUSINESS_CARD = 9;
    int PAPER_BUSINESS_CARD2 = 10;
    int PAPER_RECEIPT_MOBILE = 11;
    int PAPER_RECEIPT_STATION = 12;
    int PAPER_RECEIPT_KITCHEN = 13;


    /**
     * Keys for the Bundle passed to configure.
     */
    String CONFIG_PAGE_PAPER = "page-paper";
    String CONFIG_PAGE_UNITS = "page-units";
    String CONFIG_PAGE_WIDTH = "page-width";
    String CONFIG_PAGE_HEIGHT = "page-height";
    String CONFIG_COMPRESSION = "config-compression";

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Millimeters, Inches})
    @interface Units{}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            PAPER_A4,
            PAPER_A5,
            PAPER_A6,
            PAPER_HALF_LETTER,
            PAPER_LETTER,
            PAPER_LEGAL,
            PAPER_JUNIOR_LEGAL,
            PAPER_LEGER,
            PAPER_BUSINESS_CARD,
            PAPER_BUSINESS_CARD2,
            PAPER_RECEIPT_MOBILE,
            PAPER_RECEIPT_STATION,
            PAPER_RECEIPT_KITCHEN})
    @interface Paper{}

    /**
     * Create or open file for writing
     * @param fileName path to file
     * @throws ImageWriterException returned if output file can't created or opened
     */
    public void open(@NonNull String fileName) throws ImageWriterException;

    /**
     * Add image to file open by {@code open()} method.
     * @param image Meta image with buffer compressed by JPEG or packed or planar bitmap
     * @return return unique image ID if write success or null id image cannot be written
     */
    public String write(@NonNull MetaImage image) throws ImageWriterException;

    /**
     * Destroy Image Writer.
     * Finalize all output file and release any resources.
     * At this point all added images wil be concatenated.
     *   No more image mus be written and no more operation with this objet
     *   may be done
     * @throws ImageWriterException if output file cannot be finalized
     */
    @Deprecated
    public void destroy() throws ImageWriterException;



    /**
     * Destroy Image Writer.
     * Finalize all output file and release any resources.
     * At this point all added images wil be concatenated.
     *   No more image mus be written and no more operation with this objet
     *   may be done
     * @throws ImageWriterException if output file cannot be finalized
     */
    @Override
    void close() throws ImageWriterException;


    /**
     * Applies writer settings from a Bundle keyed by the CONFIG_ constants. Throws
     * ImageWriterException if they cannot be applied.
     */
    void configure(@NonNull Bundle options) throws ImageWriterException;

}
