// Stand-in for the image picker fork's ImageFolderAbandon (com.lzy.widget:imagepicker fork, served by no
// registry): the folders left out of a listing.
package com.lzy.imagepicker.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageFolderAbandon implements Serializable {

    public List<ImageFolder> imageFolders = new ArrayList<>();

    public List<ImageFolder> getImageFolders() {
        return imageFolders;
    }
}
