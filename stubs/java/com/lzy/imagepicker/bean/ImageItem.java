// Stand-in for the lzy image picker's ImageItem (com.lzy.widget:imagepicker, served by no registry),
// with the extra origin/cropped/colour-filter fields this app's fork carries.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;

    public String originPath;
    public String originName;
    public long originSize;
    public int originWidth;
    public int originHeight;

    public String croppedPath;
    public String croppedName;
    public long croppedSize;
    public int croppedWidth;
    public int croppedHeight;

    public String colorFilterBasePath;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageItem)) return false;
        String other = ((ImageItem) o).path;
        return path != null ? path.equals(other) : other == null;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ImageItem{name='" + name + "', path='" + path + "', size=" + size
                + ", width=" + width + ", height=" + height + ", mimeType='" + mimeType
                + "', addTime=" + addTime + ", originPath='" + originPath
                + "', croppedPath='" + croppedPath + "', croppedWidth=" + croppedWidth
                + ", croppedHeight=" + croppedHeight + ", colorFilterBasePath='" + colorFilterBasePath + "'}";
    }
}
