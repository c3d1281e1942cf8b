// Stand-in for the GPU under Robolectric (which has none): in place of GLSurfaceView's GL thread, the
// renderer's callbacks run on the main looper, against SoftGl.
package com.melvivo.cn.zhengjianzhao.shadows;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The surface exists while the view is attached, visible and laid out; it is created anew after
 * onPause/onResume, as a device loses the GL context on pause. A requested frame is drawn once
 * there is a surface: onSurfaceCreated when it is new, onSurfaceChanged when its size is new,
 * then onDrawFrame.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

    /**
     * Draws at most one frame per scheduling call, even in continuous mode, where a device redraws
     * without end, and the renderer's callbacks receive null for their GL10 and EGLConfig
     * arguments.
     */
    @RealObject
    private GLSurfaceView realView;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean paused;
    private boolean surfaceCreated;
    private boolean dirty = true;
    private boolean scheduled;
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            drawFrame();
        }
    };

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        realView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                schedule();
            }
        });
        schedule();
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void requestRender() {
        dirty = true;
        schedule();
    }

    @Implementation
    protected void onPause() {
        paused = true;
        surfaceCreated = false;
    }

    @Implementation
    protected void onResume() {
        paused = false;
        dirty = true;
        schedule();
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        // Runs the event on the main looper, between frames, not on a separate GL thread.
        handler.post(r);
    }

    @Implementation
    protected void surfaceCreated(android.view.SurfaceHolder holder) {
    }

    @Implementation
    protected void surfaceChanged(android.view.SurfaceHolder holder, int format, int w, int h) {
    }

    @Implementation
    protected void surfaceDestroyed(android.view.SurfaceHolder holder) {
    }

    private void schedule() {
        if (!scheduled) {
            scheduled = true;
            handler.post(frame);
        }
    }

    private void drawFrame() {
        int width = realView.getWidth();
        int height = realView.getHeight();
        if (renderer == null || paused || !realView.isAttachedToWindow()
                || realView.getVisibility() != View.VISIBLE || width <= 0 || height <= 0) {
            return;
        }
        if (!surfaceCreated) {
            surfaceCreated = true;
            surfaceWidth = -1;
            surfaceHeight = -1;
            SoftGl.currentFramebuffer = 0;
            renderer.onSurfaceCreated(null, null);
        }
        if (width != surfaceWidth || height != surfaceHeight) {
            surfaceWidth = width;
            surfaceHeight = height;
            SoftGl.setSurfaceSize(width, height);
            renderer.onSurfaceChanged(null, width, height);
            dirty = true;
        }
        if (dirty || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            dirty = false;
            SoftGl.setSurfaceSize(width, height);
            renderer.onDrawFrame(null);
        }
    }
}
