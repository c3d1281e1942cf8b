/*
 * Queries the MediaStore for external images, newest-modified first, and turns the rows into
 * ImageFolder lists that are handed to a LoadCallback. Each constructor sets the mode fields and
 * then calls loadImages on the calling thread, so the fields must be assigned before that call. In
 * folder mode, listFolders builds bare folder entries and onFoldersLoaded fires. Otherwise
 * groupImagesByFolder builds image items, optionally grouped per parent folder, and onImagesLoaded
 * fires. Both builders prepend an "all images" entry, and the result may also be cached in the
 * ImagePicker singleton.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageFolder;
import com.lzy.imagepicker.bean.ImageFolderAbandon;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageDataSource {

    public final FragmentActivity activity;
    public final LoadCallback callback;
    /**
     * Rows per page; for example, page 2 requests offset 600 and reads up to rows 600 to 899.
     */
    public final static int PAGE_SIZE = 300;
    /**
     * The code reads these columns by index, so the order matters: index 1 is the file path, used
     * for the LIKE filter and for File checks, and index 7 is the modification date used as the
     * sort key.
     */
    public final String[] PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED
    };
    public boolean onlyFolder = false;
    public boolean cacheResult = true;
    public boolean groupImages = false;
    public int page = 0;
    /**
     * Folders to skip, matched with the list's contains against an ImageFolder built from each
     * row's parent directory.
     */
    public ImageFolderAbandon excludedFolders = null;

    /**
     * The path filter is a substring match on the file path, so "DCIM" matches
     * "/storage/emulated/0/DCIM/Camera/a.jpg" and any other path containing that text. If the
     * query returns a null cursor, neither callback is invoked.
     */
    private void loadImages(@Nullable final String path) {
        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor = null;

        try {
            Uri contentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            } else {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }

            // On Q and later, paging goes through the Bundle query arguments. Older levels append
            // " limit … offset …" to the sort-order string instead, because that query overload
            // has no paging parameters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Bundle queryArgs = new Bundle();

                if (path != null) {
                    queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, PROJECTION[1] + " LIKE ?");
                    queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, new String[]{"%" + path + "%"});
                }

                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{PROJECTION[7]});
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);

                // Paging applies unless all folders are listed at once
                if (path != null || !onlyFolder) {
                    queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, PAGE_SIZE);
                    queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, page * PAGE_SIZE);
                }

                cursor = resolver.query(contentUri, PROJECTION, queryArgs, null);
            } else {
                String selection = null;
                String[] likeArgs = null;
                if (path != null) {
                    selection = PROJECTION[1] + " like ?";
                    likeArgs = new String[]{"%" + path + "%"};
                }

                String sortOrder = PROJECTION[7] + " DESC";
                // A whole-library folder listing needs every row to find every folder, so no limit
                // is appended here.
                if (path == null && onlyFolder) {

                } else {
                    sortOrder += " limit " + PAGE_SIZE + " offset " + (page * PAGE_SIZE);
                }

                cursor = resolver.query(contentUri, PROJECTION, selection, likeArgs, sortOrder);
            }

            if (cursor != null) {
                List<ImageFolder> result;
                if (onlyFolder) {
                    result = listFolders(cursor);
                } else {
                    result = groupImagesByFolder(cursor);
                }

                // This is on by default, so the third constructor also caches its result.
                if (cacheResult) {
                    ImagePicker.getInstance().setImageFolders(result);
                }

                if (onlyFolder) {
                    callback.onFoldersLoaded(result);
                } else {
                    callback.onImagesLoaded(result);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Skips rows whose path is empty or whose file is missing or empty, then skips rows in
     * excluded folders. Every remaining item goes into allImages. When groupImages is set, each
     * item is also added to its folder's list, and the first item seen in a folder becomes its
     * cover, which is the newest one given the descending sort.
     */
    private ArrayList<ImageFolder> groupImagesByFolder(Cursor cursor) {
        ArrayList<ImageFolder> imageFolders = new ArrayList<>();
        ArrayList<ImageItem> allImages = new ArrayList<>();
        ImageFolder imageFolder;
        while (cursor.moveToNext()) {
            String imageName = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[0]));
            String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1]));

            if (TextUtils.isEmpty(imagePath)) continue;

            File file = new File(imagePath);
            if (!file.exists() || file.length() <= 0) continue;

            long imageSize = cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[2]));
            int imageWidth = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[3]));
            int imageHeight = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[4]));
            String imageMimeType = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[5]));
            long imageAddTime = cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[6]));

            File imageParentFile = file.getParentFile();

            // If the path has no parent, the folder keeps a null name and path, and rows like this
            // are grouped together under that entry.
            imageFolder = new ImageFolder();
            if (imageParentFile != null) {
                imageFolder.name = imageParentFile.getName();
                imageFolder.path = imageParentFile.getAbsolutePath();
            }

            if (excludedFolders != null && excludedFolders.getImageFolders().contains(imageFolder)) {
                continue;
            }

            ImageItem imageItem = new ImageItem();
            imageItem.name = imageName;
            imageItem.path = imagePath;
            imageItem.size = imageSize;
            imageItem.width = imageWidth;
            imageItem.height = imageHeight;
            imageItem.mimeType = imageMimeType;
            imageItem.addTime = imageAddTime;

            allImages.add(imageItem);

            if (!groupImages) continue;

            // Locating an existing folder scans imageFolders linearly for each row and relies on
            // ImageFolder's equality, both here and in indexOf.
            if (!imageFolders.contains(imageFolder)) {
                ArrayList<ImageItem> data = new ArrayList<>();
                data.add(imageItem);
                imageFolder.cover = imageItem;
                imageFolder.images = data;
                imageFolders.add(imageFolder);
            } else {
                imageFolders.get(imageFolders.indexOf(imageFolder)).images.add(imageItem);
            }
        }

        // "All images" entry goes first
        if (cursor.getCount() > 0 && allImages.size() > 0) {
            imageFolder = new ImageFolder();
            imageFolder.name = activity.getResources().getString(R.string.ip_all_images);
            imageFolder.path = "/";
            imageFolder.cover = allImages.get(0);
            imageFolder.images = allImages;
            imageFolders.add(0, imageFolder);
        }
        return imageFolders;
    }

    /**
     * This constructor leaves page at 0, so only the first 300 rows are loaded; they are grouped
     * and cached.
     */
    public ImageDataSource(@NonNull FragmentActivity activity, @Nullable String path, LoadCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.groupImages = true;
        loadImages(path);
    }

    /**
     * This constructor loads one page with grouping off.
     */
    public ImageDataSource(@NonNull FragmentActivity activity, boolean onlyFolder, int page, @Nullable String path, LoadCallback callback, boolean cacheResult) {
        this.activity = activity;
        this.callback = callback;
        this.onlyFolder = onlyFolder;
        this.page = page;
        // Because grouping is off, a non-folder load delivers only the single "all images" entry.
        this.cacheResult = cacheResult;
        this.groupImages = false;
        loadImages(path);
    }

    /**
     * This constructor leaves groupImages false and cacheResult true, and it alone applies
     * excludedFolders.
     */
    public ImageDataSource(FragmentActivity activity, boolean onlyFolder, int page, String path, ImageFolderAbandon excludedFolders, LoadCallback callback) {
        Log.i("ImageDataSource", "onlyFolder: " + onlyFolder + " , page: " + page + ", path: " + path);
        this.activity = activity;
        this.callback = callback;
        this.onlyFolder = onlyFolder;
        this.page = page;
        this.excludedFolders = excludedFolders;
        loadImages(path);
    }

    /**
     * Unlike groupImagesByFolder, this method does not check whether the file exists. It returns
     * one entry per distinct parent directory, in order of first appearance, with no images or
     * cover attached.
     */
    private ArrayList<ImageFolder> listFolders(Cursor cursor) {
        Set<String> seenPaths = new HashSet<>();
        ArrayList<ImageFolder> imageFolders = new ArrayList<>();
        ImageFolder imageFolder;
        while (cursor.moveToNext()) {
            String rowPath = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1]));
            if (TextUtils.isEmpty(rowPath)) continue;

            File imageFile = new File(rowPath);
            File imageParentFile = imageFile.getParentFile();
            if (imageParentFile == null) continue;

            // The seen set is keyed by file path rather than folder path, so two files in the same
            // folder both pass this check; the imageFolders.contains test below removes the
            // duplicate folder.
            if (seenPaths.contains(rowPath)) continue;

            seenPaths.add(rowPath);

            imageFolder = new ImageFolder();
            imageFolder.name = imageParentFile.getName();
            imageFolder.path = imageParentFile.getAbsolutePath();

            if ((excludedFolders != null && excludedFolders.getImageFolders().contains(imageFolder)) ||
                    imageFolders.contains(imageFolder)) {
                continue;
            }

            imageFolders.add(imageFolder);
        }

        // "All images" entry goes first
        if (cursor.getCount() > 0 && seenPaths.size() > 0) {
            imageFolder = new ImageFolder();
            imageFolder.name = activity.getResources().getString(R.string.ip_all_images);
            imageFolder.path = "/";
            imageFolders.add(0, imageFolder);
        }
        return imageFolders;
    }

    /**
     * Each load calls at most one of these methods, chosen by onlyFolder, on the thread that
     * constructed the ImageDataSource.
     */
    public interface LoadCallback {
        void onImagesLoaded(List<ImageFolder> imageFolders);

        void onFoldersLoaded(List<ImageFolder> imageFolders);
    }
}
