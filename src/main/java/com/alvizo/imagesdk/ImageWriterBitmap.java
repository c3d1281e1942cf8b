/*
 * Writes each image passed to write as its own file in the chosen Bitmap compression format. open
 * sets the base name and resets the page count. The first write uses that name unchanged, and
 * later writes insert a four-digit page number before the extension. configure sets the quality
 * passed to compress, and close or destroy clears the name.
 */
package com.alvizo.imagesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;

public class ImageWriterBitmap extends ImageWriterHelper {
	public final Context mContext;
	public final Bitmap.CompressFormat mFormat;
	public String mFileName;
	public int mPageNumber;
	public int mCompression = 100;

	public ImageWriterBitmap(@NonNull ApplicationLicense lic, int format) {
		super(lic);
		mContext = application;
		// The format argument is an index into CompressFormat.values(); an index outside that
		// array throws ArrayIndexOutOfBoundsException.
		mFormat = Bitmap.CompressFormat.values()[format];
	}

	@Override
	public void open(@NonNull String fileName) {
		mPageNumber = 0;
		mFileName = fileName;
	}

	@Override
	public String write(@NonNull MetaImage metaImage) throws ImageWriterException {
		// Example: base scan.jpg gives scan.jpg for page 0 and scan0001.jpg for page 1.
		final String pageName = mPageNumber == 0 ? mFileName:buildFileName(mFileName, mPageNumber);
        try {
            metaImage.write(new File(pageName), mFormat, mCompression, mContext);
        }catch (IOException ex) {
            throw new ImageWriterException("Cannot write image " + pageName, ex);
        }
		// The next write goes to the next page; a failed write keeps its number.
		mPageNumber++;
		return pageName;
	}

	@Override
	public void close() {
		mFileName = null;
		mPageNumber = 0;
	}

	@Override
	public void configure(@NonNull Bundle config) throws ImageWriterException {
		// A bundle without the key yields the current value, which passes the check; 0, negatives
		// or values above 100 throw and keep the old setting.
		final int compression = config.getInt(CONFIG_COMPRESSION, mCompression);
		if (compression > 0 && compression <= 100) {
			mCompression  = compression;
		} else {
			throw new ImageWriterException("Invalid JPEG compression value " + compression);
		}
	}

	@Override
	@Deprecated
	public void destroy() throws ImageWriterException {
		close();
	}
}
