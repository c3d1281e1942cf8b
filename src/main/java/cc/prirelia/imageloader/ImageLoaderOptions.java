/*
 * Holds the settings of one image-load request, made through Builder. Callers give the target view
 * and either a url or a drawable tag, chain the setters and call build(). The options constructor
 * copies the builder's values into public fields, which the getters read back. No value is checked
 * or validated, and the fields stay writable after build.
 */
package cc.prirelia.imageloader;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public class ImageLoaderOptions {

    /**
     * Nothing here reads these values; both this class and Builder start at DEFAULT.
     */
    public enum DiskCacheStrategy {
        All,
        NONE,
        SOURCE,
        RESULT,
        DEFAULT,
    }

    /**
     * Through Builder this becomes -1 unless setErrorRes is called, so -1 rather than 0 marks "not
     * set" on built options.
     */
    public int errorRes;

    /**
     * As with errorRes, Builder supplies -1 unless setPlaceholder is called.
     */
    public int placeholder;

    public DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.DEFAULT;

    /**
     * Exactly one of tag and url is set, depending on which Builder constructor was used; the
     * other stays null.
     */
    public Integer tag;
    public String url;
    public View target;
    public boolean crossFade = false;

    public boolean circleCrop = false;

    /**
     * The constructor overwrites this initializer. Builder defaults to false, so built options
     * have it false unless setMemoryCacheEnabled(true) is called.
     */
    public boolean memoryCacheEnabled = true;
    public boolean skipMemoryCache = false;

    /**
     * Null unless setSize was called on the builder.
     */
    public Size size;
    public DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public int getErrorRes() {
        return errorRes;
    }

    public Size getSize() {
        return size;
    }

    public Integer getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public View getTarget() {
        return target;
    }

    public boolean getCrossFade() {
        return crossFade;
    }

    public boolean getCircleCrop() {
        return circleCrop;
    }

    public boolean getMemoryCacheEnabled() {
        return memoryCacheEnabled;
    }

    public boolean getSkipMemoryCache() {
        return skipMemoryCache;
    }

    /**
     * Width and height are taken as given, with no check for zero or negative values.
     */
    public static final class Size {
        public int width = 0;
        public int height = 0;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    /**
     * Copies every Builder field. Size and target are shared references, so changing them later
     * shows through here.
     */
    public ImageLoaderOptions(Builder b) {
        crossFade = Builder.getCrossFade(b);
        placeholder = Builder.getPlaceholder(b);
        errorRes = Builder.getErrorRes(b);
        size = Builder.getSize(b);
        memoryCacheEnabled = Builder.getMemoryCacheEnabled(b);
        skipMemoryCache = Builder.getSkipMemoryCache(b);
        diskCacheStrategy = Builder.getDiskCacheStrategy(b);
        url = Builder.getUrl(b);
        tag = Builder.getTag(b);
        target = Builder.getTarget(b);
        circleCrop = Builder.getCircleCrop(b);
    }

    public static final class Builder {
        public int errorRes = -1;
        public int placeholder = -1;
        public boolean crossFade = false;
        public boolean memoryCacheEnabled = false;
        public boolean skipMemoryCache = false;
        public DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.DEFAULT;
        public Size size;
        public Integer tag;
        public String url;
        public View target;
        public boolean circleCrop = false;
        /**
         * Static readers used only by the options constructor to copy the builder field by field.
         */
        public static boolean getCrossFade(Builder b) { return b.crossFade; }
        public static int getPlaceholder(Builder b) { return b.placeholder; }
        public static boolean getCircleCrop(Builder b) { return b.circleCrop; }
        public static int getErrorRes(Builder b) { return b.errorRes; }
        public static Size getSize(Builder b) { return b.size; }
        public static boolean getMemoryCacheEnabled(Builder b) { return b.memoryCacheEnabled; }
        public static boolean getSkipMemoryCache(Builder b) { return b.skipMemoryCache; }
        public static DiskCacheStrategy getDiskCacheStrategy(Builder b) { return b.diskCacheStrategy; }
        public static String getUrl(Builder b) {
            return b.url;
        }
        public static Integer getTag(Builder b) {
            return b.tag;
        }
        public static View getTarget(Builder b) {
            return b.target;
        }

        /**
         * Leaves tag null.
         */
        public Builder(@NonNull View target, @NonNull String url) {
            this.url = url;
            this.target = target;
        }

        /**
         * Leaves url null.
         */
        public Builder(@NonNull View target, @NonNull Integer tag) {
            this.tag = tag;
            this.target = target;
        }

        /**
         * Each call replaces the Size object, so options built earlier keep the Size they had.
         */
        public Builder setSize(int width, int height) {
            size = new Size(width, height);
            return this;
        }

        public Builder setErrorRes(@DrawableRes int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        public Builder setMemoryCacheEnabled(boolean enable) {
            memoryCacheEnabled = enable;
            return this;
        }

        public Builder setSkipMemoryCache(boolean enable) {
            skipMemoryCache = enable;
            return this;
        }

        public Builder setCrossFade(boolean val) {
            this.crossFade = val;
            return this;
        }

        public Builder setCircleCrop(boolean val) {
            this.circleCrop = val;
            return this;
        }

        public Builder setPlaceholder(@DrawableRes int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public  Builder setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
            this.diskCacheStrategy = diskCacheStrategy;
            return this;
        }

        /**
         * May be called more than once; each call takes the builder's current values.
         */
        public ImageLoaderOptions build() {
            return new ImageLoaderOptions(this);
        }
    }
}
