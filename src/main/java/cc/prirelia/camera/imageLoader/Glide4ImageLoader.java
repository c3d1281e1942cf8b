package cc.prirelia.camera.imageLoader;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

import unnamed.cz;
import unnamed.f70;
import unnamed.w00;

public class Glide4ImageLoader implements ImageLoader {

  @Override
  public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
    // path must be a file-system path, because it is wrapped with Uri.fromFile. The width and
    // height reach the request only here.
    cz.a(activity)
        .a()
        .a(Uri.fromFile(new File(path)))
        .a(new f70()
            .a(width, height)
            .a(w00.a)
            .b())
        .a(imageView);
  }

  @Override
  public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
    // Unlike displayImage, no width or height is passed for the preview.
    cz.a(activity)
        .b(Uri.fromFile(new File(path)))
        .a(new f70()
            .a(w00.a)
            .b())
        .a(imageView);
  }

  @Override
  public void clearMemoryCache() {
  }
}
