/*
 * Adapts Glide to the image picker's ImageLoader interface, loading local files by path into
 * ImageViews. Both display methods turn the path into a file Uri and tie the request to the
 * activity's lifecycle. The thumbnail path resizes and shows a placeholder; the preview path does
 * neither.
 */
package com.melvivo.cn.zhengjianzhao.imageLoader;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.melvivo.cn.zhengjianzhao.R;

import java.io.File;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class Glide4ImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // override(width, height) decodes to the requested size rather than the view's size, and
        // lock() freezes the options so any later change to them throws.
        Glide.with(activity)                           //配置上下文
                .asDrawable()
                .load(Uri.fromFile(new File(path)))      //设置图片路径
                .apply(new RequestOptions()
                        .override(width, height)                   //用户获取到图片之后重置大小
                        .placeholder(R.drawable.ic_default_image)    //设置默认图
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC) //策略
                        .lock()
                ).into(imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        // With no override, Glide sizes the image to the ImageView, and with no placeholder the
        // view shows nothing while loading.
        Glide.with(activity)                           //配置上下文
                .load(Uri.fromFile(new File(path)))      //设置图片路径
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC) //策略
                        .lock()
                ).into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        //这里是清除缓存的方法,根据需要自己实现
    }
}
