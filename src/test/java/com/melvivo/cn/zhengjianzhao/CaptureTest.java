/*
 * Robolectric tests follow an image from MainActivity's camera and gallery buttons through the
 * screen each one starts and back. They then check what MainActivity starts with the returned
 * image. Each test begins with a new MainActivity and the static MakeSizeStore instance dropped,
 * and the camera frame property is cleared afterwards so one frame file does not reach other
 * tests. Results are carried by hand: the test builds the started screen from the request intent,
 * reads the result it set, and delivers that result to MainActivity with receiveResult.
 */
package com.melvivo.cn.zhengjianzhao;

import static com.melvivo.cn.zhengjianzhao.MainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.melvivo.cn.zhengjianzhao.device.DeviceMediaStore;
import com.melvivo.cn.zhengjianzhao.device.ShadowFileCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import cc.prirelia.camera.document.CameraActivityDocument;
import cc.prirelia.camera.domain.CameraImage;
import unnamed.MakeSizeStore;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    private MainActivity main;

    @Before
    public void startMain() {
        // The store is a static singleton; clearing it keeps sizes saved by an earlier test out of
        // this activity.
        MakeSizeStore.instance = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void clearFrame() {
        System.clearProperty(ShadowFileCamera.FRAME_PROPERTY);
    }

    /**
     * Writes a black JPEG of the given size with ImageIO, creating the parent folders first, and
     * returns the same file.
     */
    private static File jpeg(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Hands a result for the request to MainActivity and returns the activity it starts then. */
    private Intent deliver(Intent request, int resultCode, Intent data) {
        // Clearing first ensures that any intent returned was started by this result and not left
        // over from the button click; null means the result started nothing.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(request, resultCode, data);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Passes on exactly the code and intent that the finished screen set.
     */
    private Intent returnResult(Intent request, Activity finished) {
        return deliver(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void cameraReturnsJpegAndMakeActivityStartsWithIt() throws IOException {
        File frame = jpeg(new File(main.getCacheDir(), "frame.jpg"), 300, 400);
        // FRAME_PROPERTY names the file that the shadow camera serves as the captured picture.
        System.setProperty(ShadowFileCamera.FRAME_PROPERTY, frame.getPath());
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Registers camera 0 as a back camera with orientation 90, and grants CAMERA so no
        // permission prompt interrupts the flow.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        click(main.findViewById(R.id.from_camera));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        CameraActivityDocument camera = Robolectric.buildActivity(CameraActivityDocument.class, request).setup().get();
        // Idling runs work posted during setup before the shutter is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(cc.prirelia.camera.R.id.camera_shutter).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        ImageItem item = (ImageItem) returnResult(request, camera).getSerializableExtra("imageItem");
        // The returned item keeps the frame's 300 by 400 size, and the file at originPath has the
        // frame's exact byte length.
        assertEquals(300, item.width);
        assertEquals(400, item.height);
        assertEquals(frame.length(), new File(item.originPath).length());
    }

    @Test
    public void dismissingCameraRationaleStillAsksForPermission() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Forcing the rationale makes the camera screen show its explanation dialog before any
        // request.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        CameraActivityDocument camera = Robolectric.buildActivity(CameraActivityDocument.class).setup().get();
        // Cancelling the dialog, rather than pressing a button, must still lead to the permission
        // request.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(camera).getLastRequestedPermission());
    }

    @Test
    public void cameraImageWithPointsSerializes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Round-trips a CameraImage through Java serialization. android.graphics.Point implements
        // Parcelable, not Serializable, so this checks that the points come back intact.
        new ObjectOutputStream(bytes).writeObject(new CameraImage("o", "c", "p", new Point[]{new Point(1, 2)}));
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(new Point(1, 2), ((CameraImage) copy).points[0]);
    }

    @Test
    public void galleryListsDeviceImagesAndMakeActivityStartsWithPicked() throws IOException {
        // Registers DeviceMediaStore under the media authority, so the picker's queries list real
        // files from DCIM.
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The older file's modified time is set to 1,000,000 ms after the epoch, so newest.jpg
        // sorts first and position 0 must pick it, 60 pixels wide.
        jpeg(new File(dcim, "older.jpg"), 40, 30).setLastModified(1_000_000L);
        File newest = jpeg(new File(dcim, "newest.jpg"), 60, 80);
        shadowOf(main.getApplication()).grantPermissions(main.getStoragePermission());

        click(main.findViewById(R.id.from_photo));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, request).setup().get();
        GridView gridView = grid.findViewById(com.lzy.imagepicker.R.id.ip_gridview);
        // Two cells, one for each JPEG written.
        assertEquals(2, gridView.getAdapter().getCount());
        gridView.performItemClick(null, 0, 0);

        ImageItem item = (ImageItem) returnResult(request, grid).getSerializableExtra("imageItem");
        assertEquals(newest.getAbsolutePath(), item.path);
        assertEquals(60, item.width);
    }

    @Test
    public void pickingNothingReturnsQuietly() {
        shadowOf(main.getApplication()).grantPermissions(main.getStoragePermission());
        click(main.findViewById(R.id.from_photo));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, request).setup().get();
        grid.findViewById(com.lzy.imagepicker.R.id.ip_btn_back).performClick();

        // The back press returns nothing to start, and result code 1004 with an empty
        // extra_result_items list starts nothing either; neither one shows a toast.
        assertNull(returnResult(request, grid));
        assertNull(deliver(request, 1004, new Intent().putExtra("extra_result_items", new ArrayList<ImageItem>())));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void nullPickedListShowsImageError() {
        shadowOf(main.getApplication()).grantPermissions(main.getStoragePermission());
        click(main.findViewById(R.id.from_photo));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;

        // The same code with no extra_result_items list at all is treated as an error: nothing
        // starts and intent_image_error is toasted.
        assertNull(deliver(request, 1004, new Intent()));
        assertEquals(main.getString(R.string.intent_image_error), ShadowToast.getTextOfLatestToast());
    }
}
