/*
 * Robolectric tests for the beauty screen, run with native graphics on a fixed 360x780 dp screen
 * so that view sizes and saved pixels are predictable. openWithPhoto starts the screen on a test
 * photo from MakeActivityTest and waits until FaceReshapeManager is enabled. The tests then change
 * a beauty setting or the bitmap, and read the result back from SoftGl uniform values, a saved
 * JPEG, or a captured GL frame.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.shadows.SoftGl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.ByteBuffer;

import cc.prirelia.filterlibrary.widget.GLImageSurfaceView;

import unnamed.FaceReshapeManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class BeautyActivityTest {

    @Test
    public void savesBeautyJpeg() throws Exception {
        BeautyActivity activity = openWithPhoto();

        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // The item at adapter position 3 is chosen, and the check below expects the seek bar to
        // drive the bigEye uniform after that.
        recycler.findViewHolderForAdapterPosition(3).itemView.performClick();
        SeekBar seek = activity.findViewById(R.id.iv_beauty_seek);
        seek.setProgress(40);
        // setProgress alone does not report the end of a drag, so the listener's
        // onStopTrackingTouch is called by hand. A progress of 40 must arrive as 0.4.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        MakeActivityTest.idle(100);
        assertEquals(0.4f, SoftGl.uniformValues.get("bigEye")[0], 0.001f);

        MakeActivityTest.click(activity.findViewById(R.id.btn_save));
        // The JPEG may land in the public DCIM/Pictures folder or in the cache's Pictures folder.
        // The wait accepts either, and the file found is then used.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), Environment.DIRECTORY_PICTURES);
        File cacheDir = new File(activity.getCacheDir(), Environment.DIRECTORY_PICTURES);
        MakeActivityTest.waitFor(() -> saved(dir) != null || saved(cacheDir) != null);

        File file = saved(dir) != null ? saved(dir) : saved(cacheDir);
        assertTrue(file.getName().matches("Beauty_\\d+\\.jpeg"));
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        View view = activity.findViewById(R.id.glImageView);
        // The saved image must be the size of the GL view. Two sample pixels, near the top-left
        // corner and at the bottom middle, must match the expected colours.
        assertEquals(view.getWidth(), bitmap.getWidth());
        assertEquals(view.getHeight(), bitmap.getHeight());
        MakeActivityTest.assertColor(0xFFC8D8C8, bitmap.getPixel(3, 3));
        MakeActivityTest.assertColor(0xFF203050, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() - 3));
    }

    @Test
    public void filtersFollowFittedViewAndNewBitmap() throws Exception {
        BeautyActivity activity = openWithPhoto();
        GLImageSurfaceView view = activity.findViewById(R.id.glImageView);
        // The filters are made and sized on the GL thread; a fault leaves them at another size.
        MakeActivityTest.waitFor(() -> view.filters.get(3) != null
                && view.filters.get(3).viewWidth == view.getWidth() && view.filters.get(3).viewHeight == view.getHeight());

        // A bitmap of the view's current image size is swapped in, so the captured frame must be
        // green. The first pixel's three bytes are packed as RGB and compared with 0x00FF00.
        Bitmap green = Bitmap.createBitmap(view.imageWidth, view.imageHeight, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        view.setBitmap(green);
        ByteBuffer[] frame = new ByteBuffer[1];
        view.setCaptureCallback((buffer, width, height) -> frame[0] = buffer);
        view.getCaptureFrame();
        MakeActivityTest.waitFor(() -> frame[0] != null);
        assertEquals(0x00FF00, (frame[0].get(0) & 0xFF) << 16 | (frame[0].get(1) & 0xFF) << 8 | (frame[0].get(2) & 0xFF));
    }

    /** Opens the beauty screen on a test photo and waits until face reshaping is ready. */
    static BeautyActivity openWithPhoto() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautyActivity.class)
                .putExtra("imageItem", MakeActivityTest.imageItem(MakeActivityTest.photo("p.jpg", true, true)));
        ActivityController<BeautyActivity> controller = Robolectric.buildActivity(BeautyActivity.class, intent).setup();
        // Window focus is reported explicitly after setup, before the wait for face reshaping.
        controller.windowFocusChanged(true);
        MakeActivityTest.waitFor(() -> FaceReshapeManager.getInstance().isEnabled());
        return controller.get();
    }

    /**
     * Returns the first file listed in the folder, or null when the folder is missing or empty.
     * listFiles has no defined order, so this relies on a single saved file.
     */
    static File saved(File dir) {
        File[] files = dir.listFiles();
        return files == null || files.length == 0 ? null : files[0];
    }
}
