/*
 * Adapts the image picker's loader interface to Glide, decoding local file paths into image views.
 * The thumbnail call resizes to the requested dimensions, while the preview call lets Glide size
 * the image to the target view.
 */
package cc.prirelia.camera.imageLoader;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class Glide4ImageLoader implements ImageLoader {

  @Override
  public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
    // override(width, height) decodes at the given pixel size instead of the full image, and
    // lock() freezes the options so they cannot change after being applied.
    Glide.with(activity)
        .asDrawable()
        .load(Uri.fromFile(new File(path)))
        .apply(new RequestOptions()
            .override(width, height)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .lock())
        .into(imageView);
  }

  @Override
  public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
    Glide.with(activity)
        .load(Uri.fromFile(new File(path)))
        .apply(new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .lock())
        .into(imageView);
  }

  @Override
  public void clearMemoryCache() {
  }
}
