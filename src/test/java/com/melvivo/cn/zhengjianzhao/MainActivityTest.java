/*
 * Robolectric tests cover MainActivity's size list, the remembered and custom sizes, and the
 * storage panel shown before the gallery opens. Each test drops the static MakeSizeStore so that
 * custom sizes from earlier tests do not appear. Helpers read list cells from the RecyclerView and
 * the selected-size label, and click is also used by CaptureTest.
 */
package com.melvivo.cn.zhengjianzhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import unnamed.CommonUtils;
import unnamed.DialogUtils;
import unnamed.MakeSizeStore;
import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshStore() {
        MakeSizeStore.instance = null;
    }

    static void click(View view) {
        // lastClickTime is reset to 0 before every click so that no earlier click time affects
        // this one; idling then runs anything the click posted.
        CommonUtils.lastClickTime = 0;
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View cell(MainActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // tests only ask for cells shown after setup.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String cellName(MainActivity activity, int position) {
        return ((TextView) cell(activity, position).findViewById(R.id.size_name)).getText().toString();
    }

    private static String selectedText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.select_mode)).getText().toString();
    }

    @Test
    public void listsChinesePresetsThenTheCustomEntry() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // By default six presets fill positions 0 to 5, position 6 is the custom-size entry, and
        // the first preset is selected at start.
        assertEquals("一寸", cellName(activity, 0));
        assertEquals("五寸", cellName(activity, 5));
        assertEquals(activity.getString(R.string.size_auto_tip), cellName(activity, 6));
        assertEquals(activity.getString(R.string.selected, "一寸"), selectedText(activity));
    }

    @Test
    public void listsJapanesePresetsForJapanese() {
        // The language setting is written before the activity is built, so the activity picks the
        // Japanese list of seven items.
        DialogUtils.putString(RuntimeEnvironment.getApplication(), "data_setting_language", "ja");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("履歴書など", cellName(activity, 0));
        assertEquals("50 × 50", cellName(activity, 5));
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void tappedPresetIsSavedAndSurvivesRecreate() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        cell(controller.get(), 2).performClick();
        // Tapping position 2 stores 1003 under default_make_size; after recreate, that value
        // restores position 2 as the selected cell.
        assertEquals(1003, PrefsHelper.getInt("default_make_size", 0));

        MainActivity recreated = controller.recreate().get();
        // Idling lets the recreated activity finish its posted work before its label and cell
        // state are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(recreated.getString(R.string.selected, "小一寸"), selectedText(recreated));
        assertTrue(cell(recreated, 2).isSelected());
    }

    @Test
    public void customSizeFromDialogIsStoredAndShown() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        cell(activity, 6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The custom-size dialog is found by its fragment tag once the click's posted transaction
        // has run.
        View dialog = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DialogSizeAutoFragment")).requireView();

        ((EditText) dialog.findViewById(R.id.size_auto_width)).setText("600");
        ((EditText) dialog.findViewById(R.id.size_auto_height)).setText("800");
        dialog.findViewById(R.id.size_auto_ok).performClick();

        // Entering 600 by 800 makes it the first stored custom size, and the label ends with
        // 600x800px.
        assertEquals(600, MakeSizeStore.getInstance(activity).getAll().get(0).getWpx());
        assertTrue(selectedText(activity).endsWith("600x800px"));
    }

    @Test
    public void storagePanelShowsUntilPermissionIsGranted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View panel = activity.findViewById(R.id.no_storage_ll);
        // Without storage permission, the gallery button shows the panel instead of opening the
        // picker.
        click(activity.findViewById(R.id.from_photo));
        assertEquals(View.VISIBLE, panel.getVisibility());

        click(activity.findViewById(R.id.no_storage_bt));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so this reports every
        // requested permission as granted.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        // Once access is granted, the panel hides and the gallery picker starts for a result.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(ImageGridActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void refusedStorageKeepsPanelAndToasts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity.findViewById(R.id.from_photo));
        click(activity.findViewById(R.id.no_storage_bt));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] refused = new int[request.requestedPermissions.length];
        // PERMISSION_DENIED is -1, and with every permission denied the panel stays visible and a
        // toast explains why.
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_storage_ll).getVisibility());
        assertEquals(activity.getString(R.string.no_storage_permission_toast), ShadowToast.getTextOfLatestToast());
    }
}
