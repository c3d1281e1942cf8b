/*
 * Draws to a SurfaceView from a background thread started when the surface is created. About every
 * 16 ms the thread locks the canvas, draws, and posts the frame. Drawing goes through the list
 * from createRenderers, or through onRender if that returns null. surfaceDestroyed stops the loop,
 * and the shared lock guarantees no frame is mid-draw when the flag changes.
 */
package com.melvivo.cn.zhengjianzhao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

public abstract class RenderView extends SurfaceView implements SurfaceHolder.Callback {

  public RenderView(Context context) {
    this(context, null);
  }

  public RenderView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RenderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    getHolder().addCallback(this);
  }

  public RenderThread renderThread;
  public List<Renderer> renderers;
  /**
   * Guards the running flag and each frame, so stopping waits for any frame in progress.
   */
  public final Object lock = new Object();

  public void onRender(Canvas canvas, long elapsedTime) {

  }

  /**
   * Subclasses can return renderers. Null means onRender is called instead, while an empty list is
   * refused.
   */
  public List<Renderer> createRenderers() {
    return null;
  }

  private void drawRenderers(Canvas canvas, long elapsedTime) {
    if (renderers != null) {
      final int N = renderers.size();
      for (int i = 0; i < N; i++) {
        renderers.get(i).render(canvas, elapsedTime);
      }
    } else {
      onRender(canvas, elapsedTime);
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder surfaceHolder) {
    renderers = createRenderers();
    // An empty list would draw nothing each frame, so it throws rather than start the thread.
    if (renderers != null && renderers.isEmpty()) {
      throw new IllegalStateException();
    }
    renderThread = new RenderThread(surfaceHolder);
    renderThread.start();
  }

  @Override
  public void surfaceChanged(
    SurfaceHolder surfaceHolder,
    int format,
    int width,
    int height
  ) {

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    // Finish render thread.
    synchronized (lock) {
      // Only clears the flag. The thread returns when it next takes the lock, and any frame it is
      // drawing finishes first.
      renderThread.setRunning(false);
    }
  }

  public class RenderThread extends Thread {
    public static final long FRAME_INTERVAL_MS = 16; // 60fps
    public SurfaceHolder holder;

    public boolean running = true;

    public RenderThread(SurfaceHolder holder) {
      super("RenderThread");
      this.holder = holder;
    }

    public void setRunning(boolean running) {
      this.running = running;
    }

    @Override
    public void run() {
      long startTime = System.currentTimeMillis();
      // The elapsed time passed to renderers is measured from thread start, not from the last
      // frame.
      for (; ; ) {
        synchronized (lock) {

          if (!running) {
            return;
          }

          // lockCanvas can return null, for example while the surface is unavailable; that frame
          // is skipped but the loop keeps running.
          Canvas canvas = holder.lockCanvas();

          if (canvas != null) {

            // Render frame to surface.

            drawRenderers(canvas, System.currentTimeMillis() - startTime);

            holder.unlockCanvasAndPost(canvas);
          }
        }

        // Sleeping outside the lock lets surfaceDestroyed take it between frames.
        try {
          sleep(FRAME_INTERVAL_MS);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public interface Renderer {
    void render(Canvas canvas, long elapsedTime);
  }
}
