/*
 * Drives a single-shot capture. onCreate first checks that the device has a camera and clamps the
 * requested index, then wires the gestures and buttons and asks for the camera permission; only a
 * grant sets cameraGranted and starts the preview. The camera is tied to the screen's visibility:
 * onPause releases it through cameraView, and onResume reopens it once permission is held. The
 * shutter goes through takePicture, which uses takingPicture to block a second shot. The JPEG
 * callback saves the bytes with saveJpeg and then either finishes with RESULT_OK or resets the
 * state and restarts the preview so the user can retry.
 */
package cc.prirelia.camera.document;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cc.prirelia.camera.R;
import cc.prirelia.camera.domain.CameraImage;
import cc.prirelia.camera.widget.DocumentScanLoading;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Camera screen. It shows the preview of the camera given by the extra "mCameraId" under the
 * extra "title", takes one JPEG picture and returns it as the first entry of the
 * ArrayList&lt;CameraImage&gt; extra "mCameraImages", together with the camera used ("mCameraId").
 * A tap on the preview focuses there, a swipe or the switch button changes the camera.
 */
public class CameraActivityDocument extends AppCompatActivity implements View.OnClickListener,
        FocusMarkerDocLayout.FocusAreaTapListener, FocusMarkerDocLayout.SwipeGestureListener
{
    /**
     * Log tag for the failures caught while opening, switching or saving.
     */
    public static final String TAG = CameraActivityDocument.class.getSimpleName();

    public CameraViewDocument cameraView;
    public DocumentScanLoading scanLoading;
    public final RuntimePermissions runtimePermissions = new RuntimePermissions();
    /**
     * Set only from the permission callback; onResume and switchCamera check it so nothing opens
     * the camera before the grant arrives.
     */
    public boolean cameraGranted = false;
    /**
     * True from a shutter press the view accepted until the JPEG fails to save; while it is set,
     * further shutter presses, camera switches and focus taps are ignored. On success the activity
     * finishes without clearing it.
     */
    public boolean takingPicture = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_camera_document);

        // With no camera at all there is nothing to preview, so the screen closes before any view
        // is wired; the early return also leaves cameraView null, which onPause checks.
        if (Camera.getNumberOfCameras() == 0)
        {
            Toast.makeText(this, R.string.camera_open_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ((TextView) findViewById(R.id.camera_title)).setText(getIntent().getStringExtra("title"));
        cameraView = findViewById(R.id.camera_view);
        int cameraId = getIntent().getIntExtra("mCameraId", 0);
        // An index past the device's last camera falls back to 0; for example, an extra of 2 on a
        // phone with cameras 0 and 1 opens camera 0.
        cameraView.setCameraId(cameraId < Camera.getNumberOfCameras() ? cameraId : 0);
        scanLoading = findViewById(R.id.camera_scan_loading);

        FocusMarkerDocLayout focusMarker = findViewById(R.id.camera_focus_marker);
        focusMarker.setFocusAreaTapListener(this);
        focusMarker.setOnSwipeGestureListener(this);
        findViewById(R.id.camera_back).setOnClickListener(this);
        findViewById(R.id.camera_shutter).setOnClickListener(this);
        View switchView = findViewById(R.id.camera_switch);
        switchView.setOnClickListener(this);
        // INVISIBLE, unlike GONE, keeps the button's space in the layout on single-camera devices.
        switchView.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.INVISIBLE);

        // onRequestPermissionsResult forwards the system's answer to runtimePermissions, the same
        // helper that is given this callback.
        runtimePermissions.requestPermission(this, Manifest.permission.CAMERA,
                getString(R.string.camera_permission_rationale), new RuntimePermissions.PermissionCallback()
                {
                    @Override
                    public void onPermissionResult(String permission, boolean isGranted)
                    {
                        if (isGranted)
                        {
                            cameraGranted = true;
                            startCamera();
                        }
                        else
                        {
                            Toast.makeText(CameraActivityDocument.this, R.string.camera_permission_denied, Toast.LENGTH_SHORT).show();
                            // Denial cancels the screen, so the caller receives RESULT_CANCELED
                            // and no images.
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        runtimePermissions.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Before the grant the camera stays closed; the first start comes from the permission
        // callback instead.
        if (cameraGranted)
        {
            startCamera();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // cameraView is null when onCreate returned early for lack of a camera.
        if (cameraView != null)
        {
            cameraView.release();
        }
    }

    /**
     * Starts the preview after the view has been laid out, because the size choice reads the
     * view's size.
     */
    public void startCamera()
    {
        cameraView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A posted run can arrive after the activity began finishing, or after another
                // start already opened the camera (the grant in onCreate and onResume can both
                // post one), so a second open is skipped.
                if (isFinishing() || cameraView.camera != null)
                {
                    return;
                }
                try
                {
                    // A RuntimeException from opening the camera, such as when it is held
                    // elsewhere, closes the screen with a message.
                    cameraView.startCameraView();
                }
                catch (RuntimeException e)
                {
                    Log.e(TAG, "startCamera", e);
                    Toast.makeText(CameraActivityDocument.this, R.string.camera_open_error, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.camera_back)
        {
            setResult(RESULT_CANCELED);
            finish();
        }
        else if (id == R.id.camera_switch)
        {
            switchCamera();
        }
        else if (id == R.id.camera_shutter)
        {
            takePicture();
        }
    }

    public void takePicture()
    {
        if (takingPicture)
        {
            return;
        }
        // takePicture returns false when the camera is not open, which leaves the flag clear so a
        // later press can try again; the loading overlay appears only for an accepted shot.
        takingPicture = cameraView.takePicture(new Camera.PictureCallback()
        {
            @Override
            public void onPictureTaken(byte[] data, Camera camera)
            {
                onJpegTaken(data);
            }
        });
        if (takingPicture)
        {
            scanLoading.setVisibility(View.VISIBLE);
        }
    }

    public void onJpegTaken(byte[] data)
    {
        File file = null;
        // Null or empty data is handled the same as a failed write.
        if (data != null && data.length > 0)
        {
            file = saveJpeg(data);
        }
        // On failure the flag and overlay are reset, and the camera is released and reopened,
        // because the preview stopped for the capture.
        if (file == null)
        {
            takingPicture = false;
            scanLoading.setVisibility(View.GONE);
            Toast.makeText(this, R.string.camera_take_error, Toast.LENGTH_SHORT).show();
            cameraView.release();
            startCamera();
            return;
        }
        CameraImage cameraImage = new CameraImage();
        cameraImage.setOriginalPath(file.getAbsolutePath());
        ArrayList<CameraImage> cameraImages = new ArrayList<>();
        cameraImages.add(cameraImage);
        Intent result = new Intent();
        result.putExtra("mCameraImages", cameraImages);
        // getCameraId reflects any switch made on this screen, not only the id that was passed in.
        result.putExtra("mCameraId", cameraView.getCameraId());
        setResult(RESULT_OK, result);
        finish();
    }

    public File saveJpeg(byte[] data)
    {
        // This is the app-specific external pictures folder; when external storage is unavailable,
        // getExternalFilesDir returns null and a Pictures subfolder of the internal files folder
        // is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null)
        {
            dir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        // A folder that neither exists nor can be created makes the save return null, which
        // onJpegTaken treats as a failed shot.
        if (!dir.exists() && !dir.mkdirs())
        {
            return null;
        }
        // File names carry the current time in milliseconds.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(data);
            return file;
        }
        catch (IOException e)
        {
            Log.e(TAG, "saveJpeg", e);
            return null;
        }
    }

    public void switchCamera()
    {
        // Switching is refused before the permission is granted and during a capture, while the
        // camera is busy with the shot.
        if (!cameraGranted || takingPicture)
        {
            return;
        }
        try
        {
            // A failure to open the next camera only shows a message; the screen stays open.
            cameraView.switchCamera();
        }
        catch (RuntimeException e)
        {
            Log.e(TAG, "switchCamera", e);
            Toast.makeText(this, R.string.camera_open_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFocusAreaTap(float relX, float relY)
    {
        // Taps during a capture are ignored, so focusing does not touch a camera that is taking
        // the picture.
        if (!takingPicture)
        {
            cameraView.focusAt(relX, relY);
        }
    }

    @Override
    public void onSwipeLeft()
    {
        // Both swipe directions move to the next camera in index order; the earlier camera is
        // reached only by cycling round.
        switchCamera();
    }

    @Override
    public void onSwipeRight()
    {
        switchCamera();
    }
}
