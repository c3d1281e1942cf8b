/*
 * Stand-in for the device's MediaStore under Robolectric, which has none: a provider for the
 * "media" authority that lists the image files in the device's public DCIM and Pictures folders,
 * newest first. Register it with Robolectric.setupContentProvider(DeviceMediaStore.class, "media").
 */
package com.melvivo.cn.zhengjianzhao.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceMediaStore extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> files = new ArrayList<>();
        for (String dir : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES}) {
            File[] list = Environment.getExternalStoragePublicDirectory(dir).listFiles();
            if (list == null) continue;
            for (File f : list) {
                String name = f.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) files.add(f);
            }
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

    private static Object column(String name, File f, BitmapFactory.Options o) {
        switch (name) {
            case MediaStore.Images.Media.DISPLAY_NAME: return f.getName();
            case MediaStore.Images.Media.DATA: return f.getAbsolutePath();
            case MediaStore.Images.Media.SIZE: return f.length();
            case MediaStore.Images.Media.WIDTH: return o.outWidth;
            case MediaStore.Images.Media.HEIGHT: return o.outHeight;
            case MediaStore.Images.Media.MIME_TYPE: return o.outMimeType;
            default: return f.lastModified() / 1000;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
