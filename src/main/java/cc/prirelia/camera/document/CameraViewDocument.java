/*
 * Owns one android.hardware.Camera and its link to this TextureView's surface. Opening and
 * configuring happen in startPreview, which subclasses reach through startCameraView. The texture
 * callbacks attach an already opened camera when the surface appears and tear everything down when
 * the surface is destroyed. camera and previewing are the shared state: camera is non-null only
 * while the device is open, previewing tracks whether frames flow to the texture, and release
 * resets both so the next startPreview reopens from scratch.
 */
package cc.prirelia.camera.document;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import cc.prirelia.camera.R;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Camera preview on a TextureView. The camera is opened by {@link #startPreview} and the preview
 * runs once the texture exists; subclasses choose the preview and picture sizes and the view's
 * aspect ratio. The screen is used in portrait only.
 */
public abstract class CameraViewDocument extends TextureView implements TextureView.SurfaceTextureListener
{
    public static final String TAG = CameraViewDocument.class.getSimpleName();

    public Camera camera;
    /**
     * Index into the device's cameras, passed to Camera.open and Camera.getCameraInfo;
     * switchCamera cycles it.
     */
    public int cameraId = 0;
    /**
     * Prevents attaching the texture twice; a capture and release both clear it.
     */
    public boolean previewing = false;


    public CameraViewDocument(Context context)
    {
        super(context);
    }


    public CameraViewDocument(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public CameraViewDocument(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    @TargetApi(21)
    public CameraViewDocument(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
    }


    /**
     * Reads the camera to open from the layout (attribute docCameraId, default 0).
     */
    public void initAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CameraViewDocument, defStyleAttr, defStyleRes);
        // A missing attribute gives camera 0.
        cameraId = a.getInt(R.styleable.CameraViewDocument_docCameraId, 0);
        a.recycle();
    }


    public abstract Camera.Size determineBestSize(List<Camera.Size> sizes);

    public abstract Camera.Size getBestPreviewSize(Camera.Parameters p);

    public abstract Camera.Size getBestPictureSize(Camera.Parameters p);

    /**
     * switchCamera calls this after release to open the next camera.
     */
    public abstract void startCameraView();


    public int getCameraId()
    {
        return cameraId;
    }


    /**
     * Takes effect the next time the camera is opened.
     */
    public void setCameraId(int cameraId)
    {
        this.cameraId = cameraId;
    }


    /**
     * Opens the camera when it is not open yet and starts the preview when the texture exists.
     * A null texture only opens the camera; the preview starts from onSurfaceTextureAvailable.
     *
     * @throws RuntimeException when the camera cannot be opened
     */
    public void startPreview(SurfaceTexture surfaceTexture, int width, int height)
    {
        // An already open camera is reused, so a repeated call only attaches a texture if none was
        // attached yet.
        if (camera == null)
        {
            camera = Camera.open(cameraId);
            Camera.Parameters p = camera.getParameters();
            // The preview size is chosen and written into p before the picture size is chosen, so
            // getBestPictureSize already sees the new preview size in p.
            Camera.Size previewSize = getBestPreviewSize(p);
            p.setPreviewSize(previewSize.width, previewSize.height);
            Camera.Size pictureSize = getBestPictureSize(p);
            p.setPictureSize(pictureSize.width, pictureSize.height);
            p.setPictureFormat(ImageFormat.JPEG);
            List<String> focusModes = p.getSupportedFocusModes();
            // Continuous picture focus is used only when the device lists it; otherwise the camera
            // keeps its default mode.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            p.setRotation(getCameraOrientation());
            camera.setParameters(p);
            camera.setDisplayOrientation(getDisplayOrientation());
        }
        // An IOException from attaching the texture is only logged, and previewing stays false.
        if (surfaceTexture != null && !previewing)
        {
            try
            {
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
                previewing = true;
            }
            catch (IOException e)
            {
                Log.e(TAG, "startPreview", e);
            }
        }
    }


    /**
     * The sensor's orientation; with the screen in portrait this is also the rotation that the
     * JPEG's EXIF records.
     */
    public int getCameraOrientation()
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }


    public int getDisplayOrientation()
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            // The front camera's preview is mirrored, so its display rotation counts the other
            // way: a front sensor at 270 gives (360 - 270) % 360 = 90, and one at 0 gives 0 rather
            // than 360.
            return (360 - info.orientation) % 360;
        }
        return info.orientation;
    }


    /**
     * Takes one JPEG picture. Returns false when the camera is not open.
     */
    public boolean takePicture(Camera.PictureCallback jpegCallback)
    {
        if (camera == null)
        {
            return false;
        }
        // Only the JPEG callback is passed. The preview stops for the capture, so previewing is
        // cleared and a later startPreview with a texture can attach it again.
        camera.takePicture(null, null, jpegCallback);
        previewing = false;
        return true;
    }


    /**
     * Moves to the next camera of the device and restarts the preview on it.
     */
    public void switchCamera()
    {
        int count = Camera.getNumberOfCameras();
        // With one camera nothing happens, and the open camera stays as it was.
        if (count < 2)
        {
            return;
        }
        release();
        // Ids wrap around: with three cameras, camera 2 moves to 0.
        cameraId = (cameraId + 1) % count;
        startCameraView();
    }


    /**
     * Focuses on a point of the preview given relative to the view (0..1 on both axes).
     */
    public void focusAt(float relX, float relY)
    {
        if (camera == null)
        {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        if (p.getMaxNumFocusAreas() <= 0)
        {
            return;
        }
        float x = relX, y = relY;
        // The tap is in view coordinates but focus areas are in sensor coordinates, so the tap is
        // turned back by the display rotation. With 90, a tap at relX 0.25 and relY 0.5 becomes x
        // 0.5 and y 0.75, which gives cx 0 and cy 500 below.
        switch (getDisplayOrientation())
        {
            case 90:
                x = relY;
                y = 1f - relX;
                break;
            case 180:
                x = 1f - relX;
                y = 1f - relY;
                break;
            case 270:
                x = 1f - relY;
                y = relX;
                break;
        }
        // Camera areas run from -1000 to 1000 on both axes of the sensor.
        int cx = Math.round(x * 2000f - 1000f);
        int cy = Math.round(y * 2000f - 1000f);
        // The area is a 200-unit square around the point, clamped to the sensor range, so it
        // shrinks at the edges: cx 1000 gives left 900 and right 1000.
        Rect area = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100),
                Math.min(1000, cx + 100), Math.min(1000, cy + 100));
        // Any focus already running is stopped before the new area and auto mode take effect.
        camera.cancelAutoFocus();
        p.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        // Auto mode replaces continuous picture focus until the camera is next opened by
        // startPreview.
        p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(p);
        // The focus outcome is not used.
        camera.autoFocus(new Camera.AutoFocusCallback()
        {
            @Override
            public void onAutoFocus(boolean success, Camera c)
            {
            }
        });
    }


    public void release()
    {
        if (camera != null)
        {
            // The preview is stopped before the camera is released, and camera is set to null so
            // that startPreview reopens it next time.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // previewing is cleared even when no camera was open.
        previewing = false;
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        // This only attaches a camera that is already open; when none is open yet, opening is left
        // to startPreview's callers.
        if (camera != null)
        {
            startPreview(surface, width, height);
        }
    }


    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
    }


    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        // Returning true lets TextureView free the surface; the camera is released first so it
        // stops drawing into it.
        release();
        return true;
    }


    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
    }
}
