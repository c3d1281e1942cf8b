/*
 * Stand-in for the device's MediaStore under Robolectric, which has none: a provider for the
 * "media" authority that lists the image files in the device's public DCIM and Pictures folders
 * and their subfolders, newest first, and adds a picture as the phone does: insert with its
 * DISPLAY_NAME and RELATIVE_PATH gives the entry's Uri, and openOutputStream on it writes the file
 * there. Register it with Robolectric.setupContentProvider(DeviceMediaStore.class, "media").
 */
package com.melvivo.cn.zhengjianzhao.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers every query by listing image files on disk, unlike the real MediaStore, which serves
 * rows from its database.
 */
public class DeviceMediaStore extends ContentProvider {

    /** The inserted entries, by the id that ends their Uri. */
    private final Map<Long, File> inserted = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The Uri, selection, its arguments and sortOrder are ignored, so every query returns all
        // images, newest first.
        List<File> files = new ArrayList<>();
        for (String dir : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES}) {
            collect(Environment.getExternalStoragePublicDirectory(dir), files);
        }
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File f : files) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getPath(), o);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = column(projection[i], f, o);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void collect(File dir, List<File> files) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) collect(f, files);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) files.add(f);
        }
    }

    private static Object column(String name, File f, BitmapFactory.Options o) {
        switch (name) {
            case MediaStore.Images.Media.DISPLAY_NAME: return f.getName();
            case MediaStore.Images.Media.DATA: return f.getAbsolutePath();
            case MediaStore.Images.Media.SIZE: return f.length();
            case MediaStore.Images.Media.WIDTH: return o.outWidth;
            case MediaStore.Images.Media.HEIGHT: return o.outHeight;
            case MediaStore.Images.Media.MIME_TYPE: return o.outMimeType;
            // Any other column, including _ID and DATE_TAKEN, gets the modification time in
            // seconds, where the real provider gives a row id and milliseconds.
            default: return f.lastModified() / 1000;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        dir.mkdirs();
        long id = inserted.size() + 1;
        inserted.put(id, new File(dir, values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = inserted.get(ContentUris.parseId(uri));
        if (file == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete and update change nothing and report zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
