/*
 * Shows a bitmap through a chain of GL filters and redraws only when asked. The view is its own
 * renderer. setBitmap, setFilterParams and getCaptureFrame run on the caller's thread, store state
 * and call requestRender. The GL thread then builds filters in onSurfaceCreated, uploads the
 * texture and sizes the filters in onSurfaceChanged, and runs the chain in onDrawFrame. A pending
 * capture is read back after the frame is drawn and passed to a CaptureCallback. onPause drops the
 * texture id, filters and sizes so that the next surface rebuilds all three.
 */
package cc.prirelia.filterlibrary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.Toast;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.BufferUtils;
import unnamed.DeviceSupport;
import unnamed.FilterCallback;
import unnamed.FilterParams;
import unnamed.GlBitmapFilter;
import unnamed.GlColorFilter;
import unnamed.GlConstants;
import unnamed.GlEffectFilter;
import unnamed.GlExtraFilter;
import unnamed.GlFilter;
import unnamed.GlParamFilter;

public class GLImageSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Filters are keyed 0 to 4. Keys 0 to 2 render offscreen and feed one another, 3 draws the
     * result to the screen, and 4 is drawn only through drawWithTexture. The array is emptied in
     * onPause, and an empty array makes onSurfaceChanged rebuild it.
     */
    public SparseArray<GlFilter> filters = new SparseArray<>();
    public FilterParams filterParams;
    public FloatBuffer vertexBuffer, textureBuffer;
    /**
     * GL texture name of the uploaded bitmap. -1 means nothing has been uploaded to the current
     * context: onSurfaceChanged then uploads, and setBitmap skips its queued re-upload.
     */
    public int bitmapTexture = -1;
    public Bitmap bitmap;
    public FilterCallback extraFilter;

    public int imageWidth;
    public int imageHeight;
    /**
     * These hold the last surface size seen by onSurfaceChanged. They are 0 before the first call
     * and after onPause, and fitToBitmapRatio then falls back to getWidth/getHeight.
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * Set by getCaptureFrame on the caller's thread and cleared by onDrawFrame on the GL thread
     * once the pixels are read.
     */
    public boolean capturePending;
    public CaptureCallback captureCallback;
    public SurfaceSizeCallback surfaceCallback;

    /**
     * Carries work from the GL thread to the main thread, where layout changes must happen.
     */
    public Handler mainHandler;

    public GLImageSurfaceView(Context context) {
        this(context, null);
    }

    public GLImageSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GLSurfaceView needs the client version set before setRenderer, so these two calls cannot
        // swap.
        setEGLContextClientVersion(3);
        setRenderer(this);
        // 手动设置渲染模式
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mainHandler = new Handler(Looper.getMainLooper());

        // Every filter draw in this class uses these two buffers.
        vertexBuffer = BufferUtils.createFloatBuffer(GlConstants.VERTEX_COORDS);
        textureBuffer = BufferUtils.createFloatBuffer(GlConstants.TEXTURE_COORDS);
    }

    /**
     * Issues GL calls, so it must run on the GL thread, into whatever framebuffer is bound. It
     * does nothing when filter 4 is absent (before the first surface or after onPause) or the
     * device check fails.
     */
    public void drawWithTexture(int textureId) {
        if (filters.get(4) != null && DeviceSupport.getInstance().isSupported()) {
            filters.get(4).draw(textureId, vertexBuffer, textureBuffer);
        }
    }

    /**
     * Records the image size for aspect fitting and asks for one frame. The texture itself is
     * uploaded on the GL thread in onSurfaceChanged, or, once a texture exists, by a queued event
     * that also resizes the filters, while the view is fitted to the new bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageWidth = bitmap.getWidth();
        imageHeight = this.bitmap.getHeight();
        if (bitmapTexture != -1) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    bitmapTexture = BufferUtils.loadTexture(GLImageSurfaceView.this.bitmap, bitmapTexture);
                    updateFilterSizes();
                }
            });
            fitToBitmapRatio();
        }
        requestRender();
    }

    public void setFilterParams(FilterParams filterParams) {
        this.filterParams = filterParams;
        requestRender();
    }

    public void setCaptureCallback(CaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
    }

    public void setGLSurfaceCallback(SurfaceSizeCallback callback) {
        surfaceCallback = callback;
    }

    /**
     * Static entry point for the runnable that createFilters posts to the main thread.
     */
    public static void fitViewOnMain(GLImageSurfaceView surfaceView) {
        surfaceView.fitToBitmapRatio();
    }

    /**
     * Shrinks one side of the view to match the bitmap's aspect ratio. For example, a 1000x500
     * image in a 1080x1920 view has ratio 2.0, which is not below 0.5625, so the height becomes
     * 1080 / 2 = 540 and the view is 1080x540. Returns early on a zero image size to avoid
     * dividing by zero. Changes layout params, so it must run on the main thread. viewWidth and
     * viewHeight are left to onSurfaceChanged, which then sees the new size.
     */
    private void fitToBitmapRatio() {
        if (imageWidth == 0 || imageHeight == 0) {
            return;
        }

        int width = viewWidth;
        int height = viewHeight;
        if (width == 0 || height == 0) {
            width = getWidth();
            height = getHeight();
        }

        float bitmapRatio = (float) imageWidth / imageHeight;
        if (bitmapRatio < (double) width / height) {
            width = (int) (height * bitmapRatio);
        } else {
            height = (int) (width / bitmapRatio);
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    /**
     * Runs on the GL thread. For each key 0 to 4 it either calls init() on the existing filter for
     * the new context or constructs a new one. It does not size the filters; onSurfaceChanged does
     * that when the size differs.
     */
    private void createFilters() {
        if (filters.get(0) != null) {
            filters.get(0).init();
        } else {
            filters.put(0, new GlBitmapFilter(getContext()));
        }
        if (filters.get(1) != null) {
            filters.get(1).init();
        } else {
            filters.put(1, new GlColorFilter(getContext()));
        }
        if (filters.get(2) != null) {
            filters.get(2).init();
        } else {
            filters.put(2, new GlEffectFilter(getContext()));
        }
        if (filters.get(3) != null) {
            filters.get(3).init();
        } else {
            filters.put(3, new GlFilter(getContext()));
        }
        if (filters.get(4) != null) {
            filters.get(4).init();
        } else {
            filters.put(4, new GlExtraFilter(getContext()));
        }

        // Fitting changes layout params, which must happen on the main thread. It is therefore
        // posted, not called from the GL thread.
        if (bitmap != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    fitViewOnMain(GLImageSurfaceView.this);
                }
            });
        }
    }

    /**
     * Must run on the GL thread after viewWidth/viewHeight are set. Filters 0, 1, 2 and 4 get a
     * framebuffer at image size, e.g. 1000x500 for a 1000x500 bitmap, whatever the view size.
     * Filter 3 gets none because it draws straight to the screen.
     */
    private void updateFilterSizes() {
        if (filters.get(0) != null) {
            filters.get(0).setImageSize(imageWidth, imageHeight);
            filters.get(0).createFrameBuffer(imageWidth, imageHeight);
            filters.get(0).setViewSize(viewWidth, viewHeight);
        }
        if (filters.get(1) != null) {
            filters.get(1).setImageSize(imageWidth, imageHeight);
            filters.get(1).createFrameBuffer(imageWidth, imageHeight);
            filters.get(1).setViewSize(viewWidth, viewHeight);
        }
        if (filters.get(2) != null) {
            filters.get(2).setImageSize(imageWidth, imageHeight);
            filters.get(2).createFrameBuffer(imageWidth, imageHeight);
            filters.get(2).setViewSize(viewWidth, viewHeight);
        }
        if (filters.get(3) != null) {
            filters.get(3).setImageSize(imageWidth, imageHeight);
            filters.get(3).setViewSize(viewWidth, viewHeight);
        }
        if (filters.get(4) != null) {
            filters.get(4).setImageSize(imageWidth, imageHeight);
            filters.get(4).createFrameBuffer(imageWidth, imageHeight);
            filters.get(4).setViewSize(viewWidth, viewHeight);
        }
    }

    private void releaseFilters() {
        // Uses the same keys 0 to 4 as createFilters. The clear leaves size 0, which triggers a
        // rebuild in onSurfaceChanged.
        for (int i = 0; i < 5; i++) {
            if (filters.get(i) != null) {
                filters.get(i).release();
            }
        }
        filters.clear();
    }

    @Override
    public void finalize() throws Throwable {
        if (captureCallback != null) captureCallback = null;
        if (surfaceCallback != null) surfaceCallback = null;
        super.finalize();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // 禁用抖动
        GLES30.glDisable(GLES30.GL_DITHER);
        // 设置背景色
        GLES30.glClearColor(0, 0, 0, 0.0f);
        // 启用面剔除
        GLES30.glEnable(GLES30.GL_CULL_FACE);
        // 启用深度测试
        GLES30.glEnable(GLES30.GL_DEPTH_TEST);
        // Filters are (re)initialised for every new EGL context.
        createFilters();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES30.glViewport(0, 0, width, height);
        // Uploads only when no texture exists. After onPause the -1 forces a re-upload into the
        // new context.
        if (bitmapTexture == -1) {
            bitmapTexture = BufferUtils.loadTexture(bitmap, bitmapTexture);
        }
        // 滤镜在onPause中被释放后需要重新创建
        if (filters.size() == 0) createFilters();
        // 尺寸未变化时无需回调和更新滤镜尺寸
        if (viewWidth == width && viewHeight == height) return;
        // The callback sees the new size before the fields and filter sizes change. Its boolean
        // result is ignored.
        if (surfaceCallback != null) {
            surfaceCallback.onSizeChanged(width, height);
        }
        viewWidth = width;
        viewHeight = height;
        updateFilterSizes();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // 设置清屏颜色
        GLES30.glClearColor(0, 0, 0, 0);

        // 清除指定的缓冲区
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);

        // Without the screen filter there is nothing to draw, e.g. before the first surface or
        // after onPause.
        if (filters.get(3) == null) return;

        // 纹理依次经过各个filter处理,最后绘制到屏幕

        int texture = bitmapTexture;
        if (filters.get(0) != null) {
            texture = filters.get(0).drawToTexture(texture, vertexBuffer, textureBuffer);
        }

        if (filters.get(1) != null) {
            // The cast requires the filters at keys 1 and 2 to be GlParamFilter. Parameters are
            // pushed every frame, so the latest setFilterParams value is used.
            if (filterParams != null)
                ((GlParamFilter) filters.get(1)).setFilterParams(filterParams);
            texture = filters.get(1).drawToTexture(texture, vertexBuffer, textureBuffer);
        }

        if (filters.get(2) != null) {
            if (filterParams != null)
                ((GlParamFilter) filters.get(2)).setFilterParams(filterParams);
            texture = filters.get(2).drawToTexture(texture, vertexBuffer, textureBuffer);
        }

        filters.get(3).draw(texture, vertexBuffer, textureBuffer);

        // Reads back after the screen filter has drawn, so the capture includes the whole chain.
        // It uses the view size, not the image size: a 1080x540 view gives 1080*540*4 = 2,332,800
        // RGBA bytes. Rows arrive bottom-up because glReadPixels starts at the lower-left corner.
        if (capturePending) {
            int width = getWidth();
            int height = getHeight();
            ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            GLES30.glReadPixels(0, 0, width, height,
                    GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buffer);
            BufferUtils.checkGlError("glReadPixels");
            // rewind(),position归零
            ((Buffer) buffer).rewind();
            capturePending = false;
            // The callback runs on the GL thread.
            if (captureCallback != null)
                captureCallback.onCaptured(buffer, width, height);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The -1, the cleared filters and the zero sizes make the next onSurfaceChanged re-upload,
        // rebuild and re-size, because its size check can no longer match.
        bitmapTexture = -1;
        releaseFilters();

        viewHeight = 0;
        viewWidth = 0;
    }

    public interface SurfaceSizeCallback {
        /**
         * This class ignores the returned value.
         */
        boolean onSizeChanged(int width, int height);
    }
    public interface CaptureCallback {
        /**
         * The buffer holds width*height*4 RGBA bytes, with position 0.
         */
        void onCaptured(ByteBuffer buffer, int width, int height);
    }

    /**
     * A second call while a capture is pending only shows a toast and queues nothing more. Toast
     * needs a looper thread, so call this from the main thread.
     */
    public synchronized void getCaptureFrame() {
        if (capturePending) {
            Toast.makeText(getContext(), "正在保存图片", Toast.LENGTH_SHORT).show();
            return;
        }
        capturePending = true;
        requestRender();
    }
}
