/*
 * Robolectric test for the app's provider, which answers reads through getType: the first path
 * segment picks the operation and the second names the key. Values are written with insert and
 * removed with delete, and the clean path is queried before anything is written.
 */
package com.melvivo.cn.zhengjianzhao.contentProvider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyContentProviderTest {

    private static Uri uri(String path) {
        return Uri.parse("content://com.melvivo.cn.zhengjianzhao.provider/" + path);
    }

    @Test
    public void answersReadsThroughGetType() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.getType(uri("clean"));
        ContentValues values = new ContentValues();
        values.put("value", "Mei");

        resolver.insert(uri("string/nickname"), values);
        assertEquals("Mei", resolver.getType(uri("string/nickname")));
        // contain answers the strings true or false, and an int read of a missing key answers 0.
        assertEquals("true", resolver.getType(uri("contain/nickname")));
        assertEquals("0", resolver.getType(uri("int/missing")));

        resolver.delete(uri("string/nickname"), null, null);
        assertEquals("false", resolver.getType(uri("contain/nickname")));
    }
}
