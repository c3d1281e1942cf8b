/*
 * Robolectric tests that drive MakeActivity, the photo editor, from launch through the automatic
 * cut-out, the background and beauty choices and every export and share entry, checking the files,
 * pixels, EXIF data, dialogs and stored preferences it leaves behind. The helpers draw a synthetic
 * JPEG, wrap it as the ImageItem extra, seed credits through saveUserInfo and start the screen,
 * keeping its controller in a static field. Time moves in two ways: idle advances the paused main
 * looper, and waitFor mixes that with real sleeps so work off the main thread can post back. A
 * test must seed credits before it exports and wait for the cut-out before it expects real output,
 * and it takes the files() snapshot before exporting so exported can single out the new file.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.GridView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.melvivo.cn.zhengjianzhao.MainActivity;
import com.melvivo.cn.zhengjianzhao.MainApplication;
import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.MakeSizeInfo;
import com.melvivo.cn.zhengjianzhao.domain.RecognizeInfo;
import com.melvivo.cn.zhengjianzhao.domain.UserInfo;
import com.melvivo.cn.zhengjianzhao.device.DeviceMediaStore;
import com.melvivo.cn.zhengjianzhao.shadows.SoftGl;
import com.melvivo.cn.zhengjianzhao.widget.NiceImageView;
import com.melvivo.cn.zhengjianzhao.widget.VerticalTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;
import standin.ApiServer;
import unnamed.FileUtils;
import unnamed.PrefsHelper;

/**
 * Native graphics mode makes Bitmap drawing, compression and decoding produce real pixels, which
 * every size, colour and alpha assertion here depends on; the qualifiers fix the screen at 360x780
 * dp, so the on-screen size of iv_maker that the HD export is measured against stays the same from
 * run to run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class MakeActivityTest {

    /**
     * The colour the saved photo's background must have after background position 3 is picked;
     * assertColor and contains compare against it channel by channel, with a tolerance of 15.
     */
    static final int RED = 0xFFE93323;

    /** A 600x800 photo on a plain background: a head, and below it neck and shoulders reaching the bottom and side edges. */
    static File photo(String name, boolean head, boolean body) throws IOException {
        // The size must match the 600x800 that imageItem reports, because imageItem states it
        // rather than reading it from the file. The head circle spans y 160 to 360, the neck
        // rectangle spans y 350 to 470 and so overlaps both the head and the shoulders, which
        // start at 460, and the shoulders run from x 0 to 600 and down to y 800.
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFC8D8C8);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (head) {
            paint.setColor(0xFFE0A070);
            canvas.drawCircle(300, 260, 100, paint);
        }
        if (body) {
            paint.setColor(0xFF203050);
            canvas.drawRect(270, 350, 330, 470, paint);
            canvas.drawRect(0, 460, 600, 800, paint);
        }
        // Files land in the app's files directory under the given name, so a second call with the
        // same name overwrites the first.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Path and originPath both point at the same file, and the width and height are fixed, so this
     * is correct only for files made by photo.
     */
    static ImageItem imageItem(File file) {
        ImageItem item = new ImageItem();
        item.originPath = file.getPath();
        item.path = file.getPath();
        item.name = file.getName();
        item.size = file.length();
        item.width = 600;
        item.height = 800;
        item.mimeType = "image/jpeg";
        return item;
    }

    /**
     * Only the RecognizeInfo.Recognize part of the user record matters to these tests: its first
     * argument is the count of normal credits left, and 0 is used to make an export fall through
     * to the VIP login dialog.
     */
    static void giveCredits(int remainNormal) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.saveUserInfo(new UserInfo(1, true, "tester", "", 0, "", "", "", "", false, false, null,
                new RecognizeInfo.Recognize(remainNormal, 0)));
    }

    /** Starts the editor as MainActivity does: extras imageItem and makeSizeInfo (one inch). */
    static MakeActivity launch(File file, boolean focus) {
        // The permission is granted before the activity is built, so any check made during setup
        // already sees it.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Intent intent = new Intent(app, MakeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("imageItem", imageItem(file));
        // The size info asks for 295x413 pixels and 25x35 mm; the exports are later asserted to be
        // 295x413, and the size label is asserted to read "25 × 35 mm".
        bundle.putSerializable("makeSizeInfo", new MakeSizeInfo("一寸", 295, 413, 25, 35, 1, true));
        intent.putExtras(bundle);
        return start(intent, focus);
    }

    /**
     * Holds the controller of whichever activity start last built, so it changes with every
     * launch; beautyChangeRecaptures uses it to move the screen through the lifecycle.
     */
    static ActivityController<MakeActivity> controller;

    static MakeActivity start(Intent intent, boolean focus) {
        // setup runs create, start, resume and makes the window visible; window focus is then
        // delivered only when asked for, and the tests that pass false never wait for a cut-out.
        controller = Robolectric.buildActivity(MakeActivity.class, intent).setup();
        idle(100);
        if (focus) {
            controller.windowFocusChanged(true);
        }
        return controller.get();
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due in that span,
     * including delayed posts.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The 30 second limit is real time, not looper time. Each round gives the looper 50 ms and
     * then sleeps 5 ms for real, so work on other threads can finish and post its result before
     * the condition is checked again.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            Thread.sleep(5);
        }
    }

    /**
     * The cut-out counts as done once iv_maker is visible and has a drawable; the extra 200 ms
     * lets any follow-up posts run before the test goes on.
     */
    static void waitForCutOut(MakeActivity activity) throws InterruptedException {
        NiceImageView maker = activity.findViewById(R.id.iv_maker);
        waitFor(() -> maker.getVisibility() == View.VISIBLE && maker.getDrawable() != null);
        idle(200);
    }

    /** Clicks a view after the app's 500 ms double-click guard has passed. */
    static void click(View view) throws InterruptedException {
        // The wait is a real sleep rather than looper idling, so the 550 ms clears the 500 ms
        // guard with 50 ms to spare.
        Thread.sleep(550);
        view.performClick();
        idle(100);
    }

    /**
     * The menu click comes under the same guard, so it waits as well. The export menu opens a
     * popup, and the entry id is looked up in the content view of the latest popup window.
     */
    static void export(MakeActivity activity, int entry) throws InterruptedException {
        Thread.sleep(550);
        shadowOf(activity).clickMenuItem(R.id.action_export);
        idle(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(entry));
    }

    /**
     * A snapshot of the recognize storage directory; because File compares by path, a set taken
     * before an export can tell which files are new.
     */
    static Set<File> files() {
        return new HashSet<>(Arrays.asList(new File(FileUtils.getStorageDirPath("recognize")).listFiles()));
    }

    /** The file the last export wrote: the newest one not there before the first. */
    static File exported(Set<File> before) {
        // Only files missing from the snapshot are candidates, and ">=" lets a later file in the
        // loop win a tie on modification time. The first test takes its snapshot once and then
        // exports three times, so after the 300 dpi export both the 72 and the 300 dpi files are
        // new, and the newer one is returned.
        File newest = null;
        for (File f : files()) {
            if (!before.contains(f) && (newest == null || f.lastModified() >= newest.lastModified())) {
                newest = f;
            }
        }
        assertNotNull("no export written", newest);
        return newest;
    }

    static void assertColor(int expected, int actual) {
        // Alpha is ignored, and each of red, green and blue may differ by at most 15; on failure
        // the message shows the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    static String dialogMessage() {
        // Reads the message view of the latest dialog, so it only works for a dialog that shows a
        // plain message, such as an AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void pickBackground(MakeActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // positions visible on screen can be picked this way.
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
    }

    @Test
    public void savesPhotoAtChosenSizeWithChosenBackground() throws Exception {
        // Five credits are enough for the three exports below.
        giveCredits(5);
        MakeActivity activity = launch(photo("p.jpg", true, true), true);
        waitForCutOut(activity);
        assertEquals("一寸", ((TextView) activity.findViewById(R.id.iv_size_name)).getText().toString());
        // VerticalTextView exposes its text as a field rather than through a getter.
        assertEquals("25 × 35 mm", ((VerticalTextView) activity.findViewById(R.id.iv_size_size)).text);
        // Background position 3 gives RED; it is picked before the snapshot, so nothing it writes
        // counts as an export.
        pickBackground(activity, 3);
        Set<File> before = files();

        // The 72 and 300 dpi saves produce the same 295x413 pixels and differ only in the EXIF X
        // resolution, "72/1" or "300/1". Pixel (10,10) lies in the corner, outside the shoulders,
        // so it shows the new background.
        for (int entry : new int[]{R.id.tv_save_72, R.id.tv_save_300}) {
            export(activity, entry);
            File file = exported(before);
            Bitmap saved = BitmapFactory.decodeFile(file.getPath());
            assertEquals(295, saved.getWidth());
            assertEquals(413, saved.getHeight());
            assertColor(RED, saved.getPixel(10, 10));
            String dpi = entry == R.id.tv_save_72 ? "72" : "300";
            assertEquals(dpi + "/1", new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_X_RESOLUTION));
        }

        // The HD export is sized to iv_maker as laid out on screen, not to the 295x413 of the size
        // info.
        export(activity, R.id.tv_save_hd);
        View maker = activity.findViewById(R.id.iv_maker);
        Bitmap hd = BitmapFactory.decodeFile(exported(before).getPath());
        assertEquals(maker.getWidth(), hd.getWidth());
        assertEquals(maker.getHeight(), hd.getHeight());
        assertColor(RED, hd.getPixel(10, 10));
    }

    @Test
    public void savesPhotoPickedFromTheGalleryIntoThePicturesFolder() throws Exception {
        // This test gets its credits from an account signed in on the API server rather than from
        // giveCredits, and the server is stopped in finally even if an assertion fails.
        ApiServer server = AccountTests.startServer();
        try {
            AccountTests.signedIn(server, "mobile", "13500135000");
            // The provider is registered under the "media" authority, the one MediaStore uses, so
            // media queries made during the test reach DeviceMediaStore.
            Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            pictures.mkdirs();
            // Moving the photo into the public Pictures folder makes it show up in the image
            // picker's grid, where position 0 is then clicked.
            assertTrue(photo("p.jpg", true, true).renameTo(new File(pictures, "picked.jpg")));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(main.getApplication()).grantPermissions(main.getStoragePermission());
            click(main.findViewById(R.id.from_photo));
            // The picker that from_photo starts for a result is built from its own intent; its
            // result is fed back to MainActivity, which then starts MakeActivity with the picked
            // item.
            Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
            ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, request).setup().get();
            ((GridView) grid.findViewById(com.lzy.imagepicker.R.id.ip_gridview)).performItemClick(null, 0, 0);
            shadowOf(main).receiveResult(request, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
            MakeActivity activity = start(shadowOf(main).getNextStartedActivity(), true);
            waitForCutOut(activity);

            export(activity, R.id.tv_save_300);

            // Gallery saves go into a folder named after the app inside Pictures; the folder must
            // hold exactly one file, and the toast names the folder's path.
            File folder = new File(pictures, activity.getString(R.string.app_name));
            File[] saved = folder.listFiles();
            assertEquals(1, saved.length);
            Bitmap bitmap = BitmapFactory.decodeFile(saved[0].getPath());
            assertEquals(295, bitmap.getWidth());
            assertEquals(413, bitmap.getHeight());
            assertEquals(activity.getString(R.string.tip_image_save, folder.getPath()), ShadowToast.getTextOfLatestToast());
            // The export also changes the stored account, so the test polls until the app reports
            // 2 normal credits left.
            waitFor(() -> AccountTests.app().getUserInfo().getRecognize().getRemainNormal() == 2);
        } finally {
            AccountTests.stopServer(server);
        }
    }

    @Test
    public void savesTransparentCutOut() throws Exception {
        giveCredits(5);
        MakeActivity activity = launch(photo("p.jpg", true, true), true);
        waitForCutOut(activity);
        Set<File> before = files();

        // The transparent export is a PNG, not a JPEG like the others.
        export(activity, R.id.tv_save_trans);

        File file = exported(before);
        assertTrue(file.getName().endsWith(".png"));
        Bitmap cutOut = BitmapFactory.decodeFile(file.getPath());
        // Pixel (2,2) is plain background, so it must be fully transparent, while the
        // bottom-centre pixel lies inside the shoulders and must stay opaque.
        assertEquals(0, Color.alpha(cutOut.getPixel(2, 2)));
        assertEquals(255, Color.alpha(cutOut.getPixel(cutOut.getWidth() / 2, cutOut.getHeight() - 2)));
    }

    @Test
    public void savesSixAndFiveInchPrintSheets() throws Exception {
        giveCredits(5);
        MakeActivity activity = launch(photo("p.jpg", true, true), true);
        waitForCutOut(activity);
        pickBackground(activity, 3);
        // The second segment of the action bar's segmented control switches to print mode, which
        // shows rl_printer and the print save entry.
        SegmentedControl segments = (SegmentedControl) activity.findActionBar().getCustomView();
        segments.getChildAt(1).performClick();
        idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_printer).getVisibility());
        Set<File> before = files();

        // The snapshot is not taken again between the two sheets; exported returns the newest new
        // file, which is the five-inch sheet the second time.
        export(activity, R.id.tv_save_print);
        Bitmap six = BitmapFactory.decodeFile(exported(before).getPath());
        // A six-inch sheet is 1800x1200 and a five-inch sheet is 1500x1051; finding RED on either
        // proves the photo with its background was placed on it.
        assertEquals(1800, six.getWidth());
        assertEquals(1200, six.getHeight());
        assertTrue(contains(six, RED));

        // The print size button opens a popup, and its five-inch entry switches the sheet size for
        // the next export.
        click(activity.findViewById(R.id.bt_print_size));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.tv_print_size_5));
        export(activity, R.id.tv_save_print);
        Bitmap five = BitmapFactory.decodeFile(exported(before).getPath());
        assertEquals(1500, five.getWidth());
        assertEquals(1051, five.getHeight());
        assertTrue(contains(five, RED));
    }

    static boolean contains(Bitmap bitmap, int color) {
        // Samples every seventh pixel in each direction, so a patch of the colour narrower than 7
        // pixels can be missed; on an 1800x1200 sheet that is 258 × 172 = 44,376 samples. The
        // tolerance is the same 15 per channel as in assertColor.
        for (int y = 0; y < bitmap.getHeight(); y += 7) {
            for (int x = 0; x < bitmap.getWidth(); x += 7) {
                int c = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(c) - Color.red(color)) < 16 && Math.abs(Color.green(c) - Color.green(color)) < 16
                        && Math.abs(Color.blue(c) - Color.blue(color)) < 16) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void sharesPhotoThroughChooser() throws Exception {
        giveCredits(5);
        MakeActivity activity = launch(photo("p.jpg", true, true), true);
        waitForCutOut(activity);

        export(activity, R.id.tv_share_300);

        // The share entry starts a chooser rather than writing to the recognize folder; the
        // wrapped ACTION_SEND intent must carry the image as EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void customColourDialogSetsAndStoresColour() throws Exception {
        // Focus is not given and the cut-out is not awaited, because only the colour dialog and
        // the stored settings are checked.
        MakeActivity activity = launch(photo("p.jpg", true, true), false);
        RecyclerView recycler = activity.findViewById(R.id.recycler);

        // The last background item opens the custom colour dialog fragment instead of applying a
        // colour.
        pickBackground(activity, recycler.getAdapter().getItemCount() - 1);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogBgColorFragment");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ((SeekBar) dialog.findViewById(R.id.bg_color_red)).setProgress(0x12);
        ((SeekBar) dialog.findViewById(R.id.bg_color_green)).setProgress(0x34);
        ((SeekBar) dialog.findViewById(R.id.bg_color_blue)).setProgress(0x56);
        // Red 0x12, green 0x34 and blue 0x56 combine into the opaque 0xFF123456; the positive
        // button applies it to iv_maker's colours and stores it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);

        // 999 in default_make_bg_color marks the custom choice, and the colour itself is kept in a
        // separate string preference that holds its hex digits.
        assertEquals(999, PrefsHelper.getInt("default_make_bg_color", 0));
        assertTrue(PrefsHelper.getString("default_make_bg_color_custom", "").contains("123456"));
        NiceImageView maker = activity.findViewById(R.id.iv_maker);
        assertEquals(0xFF123456, maker.colors[0]);
    }

    @Test
    public void beautyChangeRecaptures() throws Exception {
        giveCredits(5);
        MakeActivity activity = launch(photo("p.jpg", true, true), true);
        waitForCutOut(activity);
        NiceImageView maker = activity.findViewById(R.id.iv_maker);
        Object firstCapture = ((BitmapDrawable) maker.getDrawable()).getBitmap();
        // SoftGl counts pixel read-backs, so the count taken here lets the test prove that exactly
        // one more capture happens.
        int reads = SoftGl.readCount;
        // The user leaves the screen (to share, say) and comes back before the change.
        controller.pause().stop().restart().resume();

        // The second item switches the panel, and the recycler's position 1 is then picked from
        // the list that panel shows.
        click(activity.findViewById(R.id.iv_item_2));
        pickBackground(activity, 1);
        SeekBar seek = activity.findViewById(R.id.iv_beauty_seek);
        seek.setProgress(50);
        // setProgress called from code never triggers onStopTrackingTouch, so the listener is
        // called directly, as a finished drag would call it.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        waitFor(() -> ((BitmapDrawable) maker.getDrawable()).getBitmap() != firstCapture);

        assertEquals(reads + 1, SoftGl.readCount);
        // Progress 50 reaches the shader as thinFace 0.5, so progress is divided by 100, and
        // exactly one face is passed in faceCount.
        assertEquals(0.5f, SoftGl.uniformValues.get("thinFace")[0], 0.001f);
        assertEquals(1f, SoftGl.uniformValues.get("faceCount")[0], 0f);
        assertEquals(String.format(activity.getString(R.string.make_face_thin_v), 0.5f),
                ((TextView) activity.findViewById(R.id.iv_beauty_value)).getText().toString());
        assertNotSame(firstCapture, ((BitmapDrawable) maker.getDrawable()).getBitmap());
    }

    @Test
    public void photoWithoutBodyShowsNoBodyDialog() throws Exception {
        // This photo has a head but no neck or shoulders.
        MakeActivity activity = launch(photo("head.jpg", true, false), true);
        // The loading dialog shows while detection runs, so this waits for the alert itself.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        // The no-body alert appears, and its positive button finishes the activity.
        assertEquals(activity.getString(R.string.no_body_checked), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoWithoutFaceShowsNoFaceDialog() throws Exception {
        // This photo is plain background with neither head nor body, which gives the no-face
        // message instead.
        MakeActivity activity = launch(photo("plain.jpg", false, false), true);
        // The loading dialog shows while detection runs, so this waits for the alert itself.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        assertEquals(activity.getString(R.string.no_face_checked), dialogMessage());
    }

    @Test
    public void exportWithoutCreditsOpensVipLoginDialog() throws Exception {
        // With no credits the export is refused: the VIP login dialog fragment opens, and the
        // recognize folder must be unchanged.
        giveCredits(0);
        MakeActivity activity = launch(photo("p.jpg", true, true), false);
        Set<File> before = files();

        export(activity, R.id.tv_save_300);

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("vipLoginFragment"));
        assertEquals(before, files());
    }

    @Test
    public void imageSharedFromAnotherAppOpensEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        // The manifest must list MakeActivity as a handler of an image/jpeg ACTION_SEND, so other
        // apps can share an image into it.
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(send, 0);
        assertTrue(handlers.stream().anyMatch(r -> r.activityInfo.name.equals(MakeActivity.class.getName())));

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The intent is then made explicit, carrying a file Uri as the shared stream.
        send.setClass(app, MakeActivity.class);
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo("shared.jpg", true, true)));
        MakeActivity activity = start(send, true);

        waitForCutOut(activity);
        // Credits are given only after the cut-out, which shows they are checked when exporting,
        // not when the screen starts.
        giveCredits(5);
        Set<File> before = files();
        export(activity, R.id.tv_save_300);
        Bitmap saved = BitmapFactory.decodeFile(exported(before).getPath());
        assertEquals(295, saved.getWidth());
        assertEquals(413, saved.getHeight());
    }
}
