/*
 * Moves image and text data between content URIs, app directories and the public gallery. Reads go
 * through readBytes and copy, which load a whole file into memory and close every stream they are
 * given. copyUriToLocalFile and saveImageToGallery wrap them, log any I/O or permission failure
 * and return null instead of throwing. Before an image is saved to the gallery, JPEG data gets its
 * print resolution written into the JFIF header in place.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.melvivo.cn.zhengjianzhao.MainApplication;
import com.melvivo.cn.zhengjianzhao.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    public static final String TAG = "FileUtils";

    public static final String FILE_PROVIDER_AUTHORITY = "com.melvivo.cn.zhengjianzhao.fileProvider";

    /**
     * Images with more pixels than this are redrawn lazily.
     */
    public static final long LARGE_IMAGE_PIXELS = 2048L * 2048L;

    public static Uri getFileUri(Context context, File file) {
        // FileProvider throws IllegalArgumentException for a file outside the paths its provider
        // is set up to share.
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }

    /**
     * The app's own directory for sub, created when missing; the path ends with a separator.
     */
    public static String getStorageDirPath(String sub) {
        Context context = MainApplication.getContext();
        // null when shared storage is unavailable; the internal files directory is used instead.
        File dir = context.getExternalFilesDir(sub);
        if (dir == null) {
            dir = new File(context.getFilesDir(), sub);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Copies the content behind uri into the cache directory and returns the copy's path, or null
     * when it cannot be read.
     */
    public static String copyUriToLocalFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file: URIs are not copied; their path is returned directly.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = queryDisplayName(context, uri);
        if (CommonUtils.isBlank(name)) {
            // Without a display name, the copy is named from the clock and the MIME type's
            // extension, e.g. "<millis>.png", or gets ".jpg" when the type is unknown.
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            name = System.currentTimeMillis() + (ext == null ? ".jpg" : "." + ext);
        }
        File dir = new File(context.getCacheDir(), "shared");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // An existing copy with the same name is overwritten.
        File target = new File(dir, name);
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // copy closes both streams, so closing in again in finally is harmless.
            copy(in, new FileOutputStream(target));
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            AppLog.error(TAG, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static String queryDisplayName(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                // Keeps only the last path segment, so a name such as "../x.jpg" still lands
                // inside cache/shared as "x.jpg".
                return name == null ? null : new File(name).getName();
            }
        } catch (Exception e) {
            AppLog.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Writes the print resolution into the JFIF header of jpeg (density unit dots per inch). Data
     * without a JFIF header is left as it is.
     */
    public static void writeJfifDensity(byte[] jpeg, int dpi) {
        // Bytes 13 to 17 must exist before they are written.
        if (jpeg == null || jpeg.length < 18) {
            return;
        }
        // Expects the JPEG start marker, then an APP0 marker, then the identifier "JFIF" with its
        // terminating zero at bytes 6 to 10.
        boolean jfif = (jpeg[0] & 0xFF) == 0xFF && (jpeg[1] & 0xFF) == 0xD8
                && (jpeg[2] & 0xFF) == 0xFF && (jpeg[3] & 0xFF) == 0xE0
                && jpeg[6] == 'J' && jpeg[7] == 'F' && jpeg[8] == 'I' && jpeg[9] == 'F' && jpeg[10] == 0;
        if (!jfif) {
            return;
        }
        // Unit 1 means dots per inch; bytes 14-15 and 16-17 hold the X and Y density big-endian,
        // so 300 dpi is written as 0x01 0x2C twice.
        jpeg[13] = 1;
        jpeg[14] = (byte) (dpi >> 8);
        jpeg[15] = (byte) dpi;
        jpeg[16] = (byte) (dpi >> 8);
        jpeg[17] = (byte) dpi;
    }

    /**
     * Copies the image into the public Pictures/&lt;app name&gt; folder, tagged with dpi, and
     * returns the gallery file's path (null on failure).
     */
    public static String saveImageToGallery(Context context, String path, int dpi) {
        File source = new File(path);
        String folder = context.getString(R.string.app_name);
        File galleryDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        File target = new File(galleryDir, source.getName());
        byte[] data;
        try {
            // The whole source is read into memory so the header can be patched before writing.
            data = readBytes(source);
        } catch (IOException e) {
            AppLog.error(TAG, e);
            return null;
        }
        // PNG data has no JFIF header and passes through unchanged.
        writeJfifDensity(data, dpi);
        // Only the extension decides the type; anything not ending in .png is labelled JPEG.
        String mimeType = path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        OutputStream out = null;
        try {
            // From API 29 the image goes through a MediaStore entry under Pictures/<app name>;
            // earlier releases write the file directly and ask the media scanner to index it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, source.getName());
                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folder);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return null;
                }
                out = context.getContentResolver().openOutputStream(uri);
                if (out == null) {
                    return null;
                }
                out.write(data);
            } else {
                if (!galleryDir.exists()) {
                    galleryDir.mkdirs();
                }
                out = new FileOutputStream(target);
                out.write(data);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
            }
        } catch (IOException | SecurityException e) {
            AppLog.error(TAG, e);
            return null;
        } finally {
            closeQuietly(out);
        }
        return target.getAbsolutePath();
    }

    public static boolean isLargeImage(int width, int height) {
        // Multiplies in long so sides such as 50000 × 50000 cannot overflow int; exactly 2048 ×
        // 2048 counts as not large, since the test is strictly greater.
        return (long) width * height > LARGE_IMAGE_PIXELS;
    }

    /**
     * Returns the file's text, or null when it cannot be read.
     */
    public static String readTextFileUtf8(File file) {
        try {
            return new String(readBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            AppLog.error(TAG, e);
            return null;
        }
    }

    private static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /**
     * Both streams are closed even when a read or write fails, so callers must not reuse them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Errors while closing are swallowed, and null is ignored.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
