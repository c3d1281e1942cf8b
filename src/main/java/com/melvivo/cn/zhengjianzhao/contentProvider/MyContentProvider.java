/*
 * Exposes CacheHelper to other components through URIs shaped /{dbName}/{key}. Insert and update
 * store the ContentValues entry "value" under the key, and delete removes the key. getType serves
 * as the read path: it returns the cached value or a containment flag, or clears the cache. Each
 * handler splits the path itself; the static UriMatcher gets no patterns.
 */
package com.melvivo.cn.zhengjianzhao.contentProvider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import unnamed.CacheHelper;

public class MyContentProvider extends ContentProvider {
    /*
       路径格式为 /{dbName}/{key}，数据存取交给缓存
    */
    public static UriMatcher uriMatcher = new UriMatcher( UriMatcher.NO_MATCH );

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Splitting "/prefs/token" on "/" yields ["", "prefs", "token"], so index 1 is the db name
        // and index 2 the key. A path with one segment throws ArrayIndexOutOfBoundsException.
        String[] segments = uri.getPath().split("/");
        String dbName = segments[ 1 ];
        String key = segments[ 2 ];

        if(CacheHelper.contains( key ))
            CacheHelper.remove( key );

        return 0;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        String[] segments = uri.getPath().split("/");
        String dbName = segments[ 1 ];
        // "/clean" returns before the key is read, so it needs no second segment; "/contain/k"
        // returns "true" or "false".
        if(dbName.equals("clean"))  {
            CacheHelper.clear();
            return "";
        }

        String key = segments[ 2 ];
        if( dbName.equals( "contain" ))
        {
            return "" + CacheHelper.contains( key );
        }
        return "" + CacheHelper.get( key, dbName );

    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] segments = uri.getPath().split("/");
        String dbName = segments[ 1 ];
        String key = segments[ 2 ];
        // A missing or null "value" leaves the cache as it was.
        Object value = values.get( "value" );
        if(value != null)
            CacheHelper.put( key, value );
        return null;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        String[] segments = uri.getPath().split("/");
        String dbName = segments[ 1 ];
        String key = segments[ 2 ];

        return null;

    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // Update overwrites the key exactly as insert does and reports 0 either way.
        insert( uri, values );
        return 0;

    }

    @Override
    public boolean onCreate() {

        return true;
    }

}
