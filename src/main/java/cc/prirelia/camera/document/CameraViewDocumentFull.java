/*
 * Sizes a camera view to a 16:9 portrait frame and picks preview and picture sizes to match it.
 * onMeasure keeps the parent's width and derives the height from it. determineBestSize keeps the
 * widest supported size whose width-to-height ratio equals the view's height-to-width ratio and
 * whose buffer estimate fits in the heap headroom, or else the first size listed. startCameraView
 * starts the preview at the view's current size.
 */
package cc.prirelia.camera.document;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;

import java.util.List;

public class CameraViewDocumentFull extends CameraViewDocument
{
    public static final String TAG = CameraViewDocumentFull.class.getSimpleName();


    /**
     * Unlike the other constructors, this one does not call initAttributes.
     */
    public CameraViewDocumentFull(Context context)
    {
        super(context);
    }


    public CameraViewDocumentFull(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttributes(attrs, 0, 0);
    }


    public CameraViewDocumentFull(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle, 0);
    }


    @TargetApi(21)
    public CameraViewDocumentFull(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
        initAttributes(attrs, defStyle, defStyleRes);
    }


    @Override
    public Camera.Size determineBestSize(List<Camera.Size> sizes)
    {
        Log.i(TAG, "determineBestSize : " + getWidth() +" , "+ getHeight());
        // Heap in use is total minus free; the next line turns it into headroom, which is how far
        // the heap can still grow before reaching maxMemory.
        long freeRam = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

        freeRam = Runtime.getRuntime().maxMemory() - freeRam;

        Camera.Size bestSize = null;

        for (Camera.Size s : sizes)
        {
            // Estimates 16 bytes per pixel: a 1920x1080 size needs 33,177,600 bytes, which must be
            // below the headroom.
            long requiredArea = s.width*s.height*4*4;

            // Compares the size to the view with its axes swapped: the view height the size's
            // aspect gives, truncated as onMeasure truncates. A 1920x1080 size in a 1000x1777 view
            // gives 1777 == 1777, while a 4:3 size gives 1333. A zero size height throws
            // ArithmeticException.
            boolean matchWithAspectRatio = ( s.width*getWidth()/s.height ) == getHeight();
            // Only a strictly wider size replaces the current pick, so among equal widths the
            // first one listed wins.
            boolean betterThanPrevious = (null==bestSize) || ( s.width>bestSize.width );
            boolean fitInMemory = requiredArea<freeRam;

            if (matchWithAspectRatio && betterThanPrevious && fitInMemory)
            {
                bestSize=s;
            }

        }//for
        if (null==bestSize)
        {// fallback, take the first from the list.
            // Used when no size passes all three tests; an empty list throws
            // IndexOutOfBoundsException here.
            bestSize = sizes.get(0);
        }
        return bestSize;
    }


    @Override
    public Camera.Size getBestPreviewSize(Camera.Parameters p) {
        return determineBestSize(p.getSupportedPreviewSizes());
    }


    @Override
    public Camera.Size getBestPictureSize(Camera.Parameters p)
    {
        return determineBestSize(p.getSupportedPictureSizes());
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height, width;

        width = getMeasuredWidth();
        // Integer division truncates: a width of 720 gives 1280, and 500 gives 888.
        height = 16*width/9;


        setMeasuredDimension(width, height);
    }


    @Override
    public void startCameraView()
    {
        Log.i(TAG, "startCameraView..." + getWidth() +" , "+ getHeight());
        // The listener is set before the preview starts, which uses the texture and size the view
        // has at this moment.
        setSurfaceTextureListener(this);
        startPreview(getSurfaceTexture(), getWidth(), getHeight());
    }
}
