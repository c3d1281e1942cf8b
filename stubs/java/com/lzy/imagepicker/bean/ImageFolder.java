// Stand-in for the lzy image picker's ImageFolder (com.lzy.widget:imagepicker, served by no registry).
package com.lzy.imagepicker.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageFolder implements Serializable {

    public String name;
    public String path;
    public ImageItem cover;
    public ArrayList<ImageItem> images;

    /** Two folders are the same when they have the same path and name. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageFolder)) return false;
        ImageFolder other = (ImageFolder) o;
        // Compares path and name case-sensitively, where lzy's ImageFolder compares them with
        // equalsIgnoreCase.
        return same(path, other.path) && same(name, other.name);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
