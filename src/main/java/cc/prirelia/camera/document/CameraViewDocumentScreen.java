/*
 * Sizes a camera view to a 3:4 portrait frame and picks preview and picture sizes in a 4:3 ratio.
 * onMeasure derives the height from the parent's width. determineBestSize keeps the widest 4:3
 * size whose buffer estimate fits in the heap headroom, or else the first size listed.
 * startCameraView starts the preview at the view's current size.
 */
package cc.prirelia.camera.document;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;

import java.util.List;

public class CameraViewDocumentScreen extends CameraViewDocument
{
    public static final String TAG = CameraViewDocumentScreen.class.getSimpleName();


    public CameraViewDocumentScreen(Context context)
    {
        super(context);
    }


    public CameraViewDocumentScreen(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttributes(attrs, 0, 0);
    }


    public CameraViewDocumentScreen(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle, 0);
    }


    @TargetApi(21)
    public CameraViewDocumentScreen(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
        initAttributes(attrs, defStyle, defStyleRes);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height, width;

        width = getMeasuredWidth();
        // Truncating: a 1080-pixel width gives 1440, and a 1000-pixel width gives 1333.
        height = 4*width/3;

        setMeasuredDimension(width, height);
    }


    @Override
    public Camera.Size determineBestSize(List<Camera.Size> sizes)
    {
        long freeRam = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        // Headroom is maxMemory minus heap in use (total minus free); each size's estimate of 16
        // bytes per pixel must stay below it.
        freeRam = Runtime.getRuntime().maxMemory() - freeRam;

        Camera.Size bestSize = null;

        for (Camera.Size s : sizes)
        {
            long requiredArea = s.width*s.height*4*4;

            // Compares a quarter of the width with a third of the height after integer division.
            // 640x480 gives 160 == 160 and passes, while 1920x1080 gives 480 against 360 and
            // fails. A size a few pixels off 4:3, such as 1282x960, still passes.
            boolean matchWithAspectRatio = ( s.width/4 ) == ( s.height/3 );
            // Only a strictly wider size replaces the pick; an empty list throws at the fallback
            // below.
            boolean betterThanPrevious = (null==bestSize) || ( s.width>bestSize.width );
            boolean fitInMemory = requiredArea<freeRam;

            if (matchWithAspectRatio && betterThanPrevious && fitInMemory)
            {
                bestSize=s;
            }

        }//for
        if (null==bestSize)
        {// fallback, take the first from the list.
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
    public void startCameraView()
    {
        Log.i(TAG, "startCameraView..." + getWidth() +" , "+ getHeight());
        setSurfaceTextureListener(this);
        startPreview(getSurfaceTexture(), getWidth(), getHeight());
    }
}
