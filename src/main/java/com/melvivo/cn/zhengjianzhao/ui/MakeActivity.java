/*
 * Turns a chosen or shared photo into a sized ID-style picture on a coloured background and
 * exports it. After the first window focus, and when storage access is granted, FaceDetectTask
 * builds the analyzers and reads the intent off the UI thread. The UI thread then sizes the frame,
 * writes a rotated copy at most 1000 px, finds 131-point face contours for the GL filter view and
 * captures the filtered frame. Each capture finds the largest face and cuts out the person. The
 * cutout is placed by a matrix over the selected background colours. Every beauty change
 * recaptures and reruns both steps, sharing faceRect, headWidth and the once-measured bodyWidth.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.prirelia.filterlibrary.widget.GLImageSurfaceView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzer;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzerSetting;
import com.huawei.hms.mlsdk.face.MLFaceShape;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.lzy.imagepicker.bean.ImageItem;
import com.melvivo.cn.zhengjianzhao.BaseActivity;
import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.MakeBeautyInfo;
import com.melvivo.cn.zhengjianzhao.domain.MakeBgColorInfo;
import com.melvivo.cn.zhengjianzhao.domain.MakeSizeInfo;
import com.melvivo.cn.zhengjianzhao.domain.RecognizeDefaultInfo;
import com.melvivo.cn.zhengjianzhao.domain.RecognizeInfo;
import com.melvivo.cn.zhengjianzhao.domain.UserInfo;
import com.melvivo.cn.zhengjianzhao.service.BaseService;
import com.melvivo.cn.zhengjianzhao.widget.NiceImageView;
import com.melvivo.cn.zhengjianzhao.widget.PrinterRelativeLayout;
import com.melvivo.cn.zhengjianzhao.widget.VerticalTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

import unnamed.AppLog;
import unnamed.BeautyParams;
import unnamed.BgColorDialog;
import unnamed.BitmapTransform;
import unnamed.CommonUtils;
import unnamed.DialogUtils;
import unnamed.FaceContour;
import unnamed.FaceReshapeManager;
import unnamed.FileUtils;
import unnamed.ImageUtils;
import unnamed.MakeBgColorEvent;
import unnamed.MakeItemAdapter;
import unnamed.OnItemClickListener;
import unnamed.OnSegmentChangeListener;
import unnamed.PrefsHelper;
import unnamed.RequestSigner;
import unnamed.SegmentItem;

/**
 * Serves as the single click listener for the tab labels, the print-size button, the storage
 * button and every entry of both popups, all of which are dispatched in onClick.
 */
public class MakeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MakeActivity.class.getSimpleName();
    /**
     * Matched in onRequestPermissionsResult to recognise the storage request made by
     * requestStoragePermission.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1;

    /**
     * Routes network replies posted for postRequest back to the activity by their "method" key. It
     * holds the activity weakly, so a reply that arrives after the activity is gone is dropped
     * rather than keeping it alive.
     */
    public static class MessageHandler extends Handler {
        private final WeakReference<MakeActivity> activityRef;

        public MessageHandler(MakeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            MakeActivity activity = this.activityRef.get();
            if (activity != null) {
                if (msg.what == 1) {
                    // The empty default keeps the equals calls below from running on null when a
                    // message carries no method.
                    String method = msg.getData().getString("method", "");
                    String data = msg.getData().getString("data");
                    if (method.equals("api/recognize/recognize")) {
                        activity.handleRecognizeResult(data);
                    } else if (method.equals("api/recognize/recognizeInfo")) {
                        activity.handleRecognizeInfoResult(data);
                    }
                }
            }
        }
    }

    private RelativeLayout rootLayout;
    private ImageItem imageItem;
    private MakeSizeInfo makeSizeInfo;
    /**
     * The frame read back from the GL view with the beauty filter applied. It is shown as is when
     * the original-background entry, index 0, is selected, and both face detection and
     * segmentation run on it.
     */
    private Bitmap originBitmap;
    /**
     * The person cut out of originBitmap by segmentation; its empty pixels let the colours set on
     * makerImageView show through. Transparent exports write this bitmap directly as PNG.
     */
    private Bitmap foregroundBitmap;
    private NiceImageView makerImageView;
    private PrinterRelativeLayout printerLayout;
    private TextView sizeNameView;
    private VerticalTextView sizeTextView;
    /**
     * 1 shows background colours in the shared adapter and 2 shows beauty items; other values are
     * never set.
     */
    private int currentTab = 1;
    private TextView bgColorTabView;
    private TextView beautyTabView;
    private View bgColorTabLine;
    private View beautyTabLine;
    private RecyclerView itemRecyclerView;
    private MakeItemAdapter itemAdapter;
    /**
     * Built by loadBgColorList in this order: the original-photo entry (cid 1000) at index 0, the
     * five presets, an optional stored custom colour, and last the picker entry with cid 0.
     */
    private ArrayList<MakeBgColorInfo> bgColorList;
    private ArrayList<MakeBeautyInfo> beautyList;
    private MakeBgColorInfo customBgColorInfo;
    private MakeBgColorInfo selectedBgColorInfo;
    /**
     * Index into bgColorList of the entry drawn as selected; index 0 makes the frame show
     * originBitmap instead of the cutout.
     */
    private int selectedBgIndex;
    private Button printSizeButton;
    private View exportActionView;

    private PopupWindow popupWindow;

    private FaceDetectTask detectTask;
    private MLFaceAnalyzer faceAnalyzer;
    private MLImageSegmentationAnalyzer segmentationAnalyzer;
    /**
     * Largest face border found in originBitmap, in its pixel coordinates; its top and horizontal
     * centre anchor the cutout's placement in segmentForeground.
     */
    private Rect faceRect;
    /**
     * Makes detection start on the first window focus only; later focus changes are ignored.
     */
    private boolean focusHandled = false;
    /**
     * Set to 1.4 times the detected face width; together with headHeight, computed from the frame
     * size, it gives the base scale of the cutout.
     */
    private int headWidth = 0;
    private int headHeight = 0;
    private final MessageHandler messageHandler = new MessageHandler(this);

    private GLImageSurfaceView glImageView;
    /**
     * Filter values, each 0 to 1 with one decimal, set from the seek bar and handed to the GL view
     * before every capture.
     */
    private BeautyParams beautyEffectParams;

    private RelativeLayout noStorageLayout;

    private RelativeLayout beautyLayout;
    private TextView beautyValueView;
    private SeekBar beautySeekBar;
    /**
     * 0 is the reset entry; 1 to 4 pick which field of beautyEffectParams the seek bar edits, in
     * the same order as the switch below.
     */
    private int selectedBeautyItem = 0;
    /**
     * Runs on the decoded image to get contour points for reshaping, while faceAnalyzer runs on
     * each captured frame to get face borders.
     */
    private MLFaceAnalyzer faceShapeAnalyzer;
    /**
     * Widest foreground row in pixels; 0 means not measured yet, and onNewIntent resets it so a
     * new image is measured afresh.
     */
    private int bodyWidth = 0;
    /**
     * bodyWidth scaled by the base head ratio, compared with the frame width to choose between the
     * two scale modes.
     */
    private int foregroundScaledWidth = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // The popup is closed before the repeat-click check, so even a dropped click still
        // dismisses it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.no_storage_bt:
                requestStoragePermission();
                break;
            case R.id.iv_beauty_back:
                itemRecyclerView.setVisibility(View.VISIBLE);
                beautyValueView.setText("");
                beautyLayout.setVisibility(View.GONE);
                break;
            case R.id.bt_print_size:
                // Tab code 2 selects the print-size layout; showMorePopup sizes it as 20dp plus
                // three rows of 36dp.
                showMorePopup(printSizeButton, CommonUtils.dpToPx(this, 170f), 2, false);
                break;
            case R.id.tv_print_size_6:
                // The chosen print size is also read back in saveImage, where 6 selects a 1800 by
                // 1200 output and any other value 1500 by 1051.
                printSizeButton.setText(R.string.make_print_6_size);
                printerLayout.setPrintSize(6);
                break;
            case R.id.tv_print_size_5:
                printSizeButton.setText(R.string.make_print_5_size);
                printerLayout.setPrintSize(5);
                break;
            case R.id.iv_item_1: {
                if (currentTab != 1) {
                    currentTab = 1;
                    refreshTabs();
                }
                break;
            }
            case R.id.iv_item_2: {
                if (currentTab != 2) {
                    currentTab = 2;
                    refreshTabs();
                }
                break;
            }
            // Arguments are printer layout, transparent PNG, dpi and share; this entry saves the
            // sized photo at 300 dpi.
            case R.id.tv_save_300: {
                saveImage(false, false, 300, false);
                break;
            }
            case R.id.tv_save_72: {
                saveImage(false, false, 72, false);
                break;
            }
            // 600 marks the HD save: saveImage keeps the view snapshot at its own size instead of
            // resizing it, and records 300 dpi.
            case R.id.tv_save_hd: {
                saveImage(false, false, 600, false);
                break;
            }
            // Transparent save writes foregroundBitmap as PNG, so no background colour and no
            // sizing are applied.
            case R.id.tv_save_trans: {
                saveImage(false, true, 300, false);
                break;
            }
            case R.id.tv_save_print: {
                saveImage(true, false, 300, false);
                break;
            }
            case R.id.tv_share_300: {
                saveImage(false, false, 300, true);
                break;
            }
            case R.id.tv_share_print: {
                saveImage(true, false, 300, true);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseService.addOrReplaceActivity(this, TAG);
        setContentView(R.layout.activity_make);

        beautyEffectParams = new BeautyParams();
        glImageView = findViewById(R.id.glImageView);
        // captureCallback receives the pixels requested by getCaptureFrame, and surfaceCallback
        // resizes the view when the surface aspect differs from the image.
        glImageView.setCaptureCallback(captureCallback);
        glImageView.setGLSurfaceCallback(surfaceCallback);
        rootLayout = findViewById(R.id.rl_root);
        makerImageView = findViewById(R.id.iv_maker);
        sizeNameView = findViewById(R.id.iv_size_name);
        sizeTextView = findViewById(R.id.iv_size_size);
        bgColorTabView = findViewById(R.id.iv_item_1);
        beautyTabView = findViewById(R.id.iv_item_2);
        bgColorTabLine = findViewById(R.id.iv_item_1_line);
        beautyTabLine = findViewById(R.id.iv_item_2_line);
        beautyLayout = findViewById(R.id.rl_beauty_main);
        beautyValueView = findViewById(R.id.iv_beauty_value);
        beautySeekBar = findViewById(R.id.iv_beauty_seek);
        printerLayout = findViewById(R.id.rl_print_main);
        printSizeButton = findViewById(R.id.bt_print_size);
        noStorageLayout = findViewById(R.id.no_storage_ll);
        findViewById(R.id.no_storage_bt).setOnClickListener(this);
        findViewById(R.id.iv_beauty_back).setOnClickListener(this);

        bgColorTabView.setOnClickListener(this);
        beautyTabView.setOnClickListener(this);
        printSizeButton.setOnClickListener(this);

        itemRecyclerView = findViewById(R.id.recycler);
        // Starts without data; refreshTabs fills it with whichever list matches currentTab.
        itemAdapter = new MakeItemAdapter(this, null);
        itemAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                if (currentTab == 1) {
                    // Tapping the already selected entry does something only for the picker entry
                    // (cid 0), which reopens the colour dialog.
                    if (position == selectedBgIndex) {
                        if (bgColorList.get(position).getCid() == 0) {
                            showBgColorDialog();
                        }
                    } else {
                        // The old entry is unmarked first, and the new one is marked, stored as
                        // the default and applied only when it is a real colour. The picker entry
                        // instead opens the dialog, whose choice arrives through onMessageEvent.
                        bgColorList.get(selectedBgIndex).setSelected(false);
                        if (bgColorList.get(position).getCid() != 0) {
                            selectedBgColorInfo = bgColorList.get(position);
                            bgColorList.get(position).setSelected(true);
                            PrefsHelper.put("default_make_bg_color", Integer.valueOf(bgColorList.get(position).getCid()));
                            applyBgColor();
                        } else {
                            showBgColorDialog();
                        }
                        // The original-photo entry shows the whole captured frame; every other
                        // entry shows the cutout over its colours.
                        if (position == 0) {
                            makerImageView.setImageBitmap(originBitmap);
                        } else {
                            makerImageView.setImageBitmap(foregroundBitmap);
                        }
                        selectedBgIndex = position;
                        // Hands the same list back so the adapter redraws the changed selected
                        // flags.
                        itemAdapter.setBgColors(bgColorList);
                    }
                } else {
                    selectedBeautyItem = position;
                    // The reset entry clears every beauty value and recaptures, which reruns face
                    // detection and segmentation on the unfiltered frame.
                    if (position == 0) {
                        beautyEffectParams.reset();
                        beautyValueView.setText("");
                        startCapture();
                    } else {
                        // The other entries swap the list for the seek bar panel; the bar shows
                        // the current value times 100, for example thinFace 0.3 as 30, and the
                        // label is filled only for a value above zero.
                        itemRecyclerView.setVisibility(View.INVISIBLE);
                        beautyLayout.setVisibility(View.VISIBLE);
                        switch (position) {
                            case 1:
                                beautySeekBar.setProgress(Math.round(beautyEffectParams.thinFace * 100));
                                if (beautyEffectParams.thinFace > 0) {
                                    beautyValueView.setText(String.format(getString(R.string.make_face_thin_v), beautyEffectParams.thinFace));
                                }
                                break;
                            case 2:
                                beautySeekBar.setProgress(Math.round(beautyEffectParams.whitening * 100));
                                if (beautyEffectParams.whitening > 0) {
                                    beautyValueView.setText(String.format(getString(R.string.make_face_white_v), beautyEffectParams.whitening));
                                }
                                break;
                            case 3:
                                beautySeekBar.setProgress(Math.round(beautyEffectParams.bigEye * 100));
                                if (beautyEffectParams.bigEye > 0) {
                                    beautyValueView.setText(String.format(getString(R.string.make_face_eye_v), beautyEffectParams.bigEye));
                                }
                                break;
                            case 4:
                                beautySeekBar.setProgress(Math.round(beautyEffectParams.buffing * 100));
                                if (beautyEffectParams.buffing > 0) {
                                    beautyValueView.setText(String.format(getString(R.string.make_face_buffing_v), beautyEffectParams.buffing));
                                }
                                break;
                        }
                    }
                }
            }
        });
        itemRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        itemRecyclerView.setAdapter(itemAdapter);

        beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is taken when dragging stops, not while it moves. Progress is divided
                // by 100 and rounded half-up to one decimal: 47 gives 0.47, stored as 0.5, while
                // 44 gives 0.4.
                int progress = seekBar.getProgress();
                AppLog.d(TAG, "progress : " + progress);
                BigDecimal decimal = new BigDecimal(progress / 100f);
                decimal = decimal.setScale(1, BigDecimal.ROUND_HALF_UP);
                float value = decimal.floatValue();
                switch (selectedBeautyItem) {
                    case 1:
                        // Both thin-face fields of the params take the same value.
                        beautyEffectParams.thinFace = value;
                        beautyEffectParams.thinFaceSecond = value;
                        beautyValueView.setText(String.format(getString(R.string.make_face_thin_v), value));
                        break;
                    case 2:
                        beautyEffectParams.whitening = value;
                        beautyValueView.setText(String.format(getString(R.string.make_face_white_v), value));
                        break;
                    case 3:
                        beautyEffectParams.bigEye = value;
                        beautyValueView.setText(String.format(getString(R.string.make_face_eye_v), value));
                        break;
                    case 4:
                        beautyEffectParams.buffing = value;
                        beautyValueView.setText(String.format(getString(R.string.make_face_buffing_v), value));
                        break;
                }
                // Each change recaptures, so the filter is reapplied and the face border,
                // segmentation and placement are all computed again from the new frame.
                startCapture();
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fills the adapter with the background list on start; loadBgColorList also
                // restores the stored default and applies its colours.
                refreshTabs();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.export_menu, menu);
        // Kept as the anchor for the export popup; when the item has no action view,
        // onOptionsItemSelected looks the view up by id instead.
        exportActionView = menu.findItem(R.id.action_export).getActionView();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a detection still in flight; the task's weak reference separately guards against
        // a collected activity.
        if (detectTask != null && !detectTask.isCancelled()) {
            detectTask.cancel(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open popup and consumes the key; only without a popup does it
            // leave the screen.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            } else {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MakeBgColorEvent event) {
        AppLog.i(TAG, "onMessageEvent MakeBgColorEvent... ..." + event.getInfo().toString());
        // A custom colour from the dialog is stored as JSON with default cid 999. Clearing the
        // list makes refreshTabs rebuild it through loadBgColorList, which adds the stored entry
        // and selects it when its cid matches.
        Type type = new TypeToken<MakeBgColorInfo>() {
        }.getType();
        Gson gson = new Gson();
        PrefsHelper.putString("default_make_bg_color_custom", gson.toJson(event.getInfo(), type));
        PrefsHelper.put("default_make_bg_color", Integer.valueOf(999));
        bgColorList = null;
        refreshTabs();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The new intent replaces the old one before detection reruns, so handleIntent reads it.
        // The new image's body is measured afresh.
        bodyWidth = 0;
        // Detection for the new image runs only with storage access; otherwise the permission
        // panel is shown, and its button requests access again.
        if (hasPermission(getStoragePermission())) {
            detectTask = new FaceDetectTask(this);
            detectTask.execute();
        } else {
            noStorageLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a popup is showing, any menu selection only closes it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        } else {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                super.onBackPressed();
                return true;
            }
            if (id == R.id.action_export) {
                if (exportActionView == null) {
                    exportActionView = findViewById(R.id.action_export);
                }
                // Tab code 7 selects the export layout; its height works out to 20dp plus 36dp
                // times 8, which is 308dp.
                showMorePopup(exportActionView, CommonUtils.dpToPx(this, 160f), 7, false);
                return true;
            }

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (glImageView != null) {
            // The GL surface is paused and resumed together with the activity.
            glImageView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionGranted;
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Only the permission returned by getStoragePermission decides; other permissions in
            // the request may be refused without effect. An empty result, as from a cancelled
            // request, counts as refused.
            permissionGranted = true;
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                AppLog.d(TAG, "permission: " + permission + ", grantResults: " + grantResults[i]);
                if (permission.equals(getStoragePermission()) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
            }
            if (grantResults.length > 0 && permissionGranted) {
                noStorageLayout.setVisibility(View.GONE);
                detectTask = new FaceDetectTask(this);
                detectTask.execute();
            } else {
                // On refusal a preference flag is stored and the permission panel stays visible
                // with a toast.
                PrefsHelper.put("com.melvivo.zhengjianzhao.app_storage_aggree", Boolean.valueOf(true));
                noStorageLayout.setVisibility(View.VISIBLE);
                showToastRes(R.string.no_storage_permission_toast);
            }
        }
    }

    /**
     * The analyzers that onStop stopped are made again, so a return to the screen can detect.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // faceAnalyzer is set only once detection has run, so this rebuilds the analyzers only
        // after a detection.
        if (faceAnalyzer != null) {
            initFaceAnalyzers();
            initSegmentationAnalyzer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (glImageView != null) {
            glImageView.onResume();
        }
    }

    /**
     * Stops all three analyzers, and onRestart makes them again. An IOException from stop is
     * ignored.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopSegmentationAnalyzer();
        stopFaceAnalyzers();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus, by which point the layout is measured, so refreshSizeInfo
        // can read view sizes.
        if (hasFocus && !focusHandled) {
            AppLog.i(TAG, "onWindowFocusChanged.......");
            focusHandled = true;
            if (hasPermission(getStoragePermission())) {
                detectTask = new FaceDetectTask(this);
                detectTask.execute();
            } else {
                noStorageLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshTabs() {
        // Loads the active list lazily, then recolours the two tab labels and their underlines so
        // the active tab is white with the accent line.
        itemAdapter.setType(currentTab);
        if (currentTab == 1) {
            // Leaving the beauty tab closes the seek bar panel and restores the list.
            if (beautyLayout.getVisibility() == View.VISIBLE) {
                itemRecyclerView.setVisibility(View.VISIBLE);
                beautyValueView.setText("");
                beautyLayout.setVisibility(View.GONE);
            }
            bgColorTabView.setTextColor(getResources().getColor(android.R.color.white));
            beautyTabView.setTextColor(getResources().getColor(R.color.text_gray_b8_2));
            bgColorTabLine.setBackgroundResource(R.color.colorAccent);
            beautyTabLine.setBackgroundResource(R.color.color_gray_main_f2);
            if (bgColorList == null || bgColorList.size() == 0) {
                loadBgColorList();
            }
            itemAdapter.setBgColors(bgColorList);
        } else {
            bgColorTabView.setTextColor(getResources().getColor(R.color.text_gray_b8_2));
            beautyTabView.setTextColor(getResources().getColor(android.R.color.white));
            bgColorTabLine.setBackgroundResource(R.color.color_gray_main_f2);
            beautyTabLine.setBackgroundResource(R.color.colorAccent);
            if (beautyList == null || beautyList.size() == 0) {
                loadBeautyList();
            }
            itemAdapter.setBeautyItems(beautyList);
        }
        if (currentTab == 1) {
            // Scrolls the selected colour into view; the beauty list always returns to its start.
            itemRecyclerView.smoothScrollToPosition(selectedBgIndex);
        } else {
            itemRecyclerView.smoothScrollToPosition(0);
        }
    }

    private void startCapture() {
        // Loading stays on until segmentForeground finishes or a failure path hides it.
        showLoading();
        glImageView.setFilterParams(beautyEffectParams);
        // The captured pixels arrive in captureCallback, which starts face detection and then
        // segmentation.
        glImageView.getCaptureFrame();
    }

    private final GLImageSurfaceView.CaptureCallback captureCallback = new GLImageSurfaceView.CaptureCallback() {
        @Override
        public void onCaptured(ByteBuffer out, final int width, final int height) {
            // The bitmap work and the analyzer calls are posted to the UI thread, where the views
            // and fields they touch are used.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLog.d(TAG, "onCapture: " + width + "," + height);
                    // The buffer is copied into an ARGB_8888 bitmap of the size the view reports.
                    originBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    originBitmap.copyPixelsFromBuffer(out);

                    // Rotating by 180 and then flipping brings the read-back frame to the
                    // orientation used by the analyzers and the frame view.
                    originBitmap = BitmapTransform.rotate(originBitmap, 180, true);
                    originBitmap = BitmapTransform.flip(originBitmap, true);

                    AppLog.d(TAG, "onCapture: " + width + "," + height + ", bitmap :" + originBitmap.getWidth() + "," + originBitmap.getHeight());

                    MLFrame frame = MLFrame.fromBitmap(originBitmap);
                    Task<List<MLFace>> task = faceAnalyzer.asyncAnalyseFrame(frame);
                    task.addOnSuccessListener(new OnSuccessListener<List<MLFace>>() {
                        @Override
                        public void onSuccess(List<MLFace> faces) {
                            AppLog.d(TAG, "onSuccess faces : " + faces.size());

                            // Keeps the border with the largest area; for example a 200 by 250
                            // face wins over a 120 by 150 one, and null borders are skipped.
                            Rect faceRect = null;
                            for (MLFace face : faces) {
                                Rect bounds = face.getBorder();
                                if (bounds != null && (faceRect == null || (bounds.width() * bounds.height()) > (faceRect.width() * faceRect.height()))) {
                                    faceRect = bounds;
                                }
                            }

                            // Without a usable face the dialog is shown, and its button finishes
                            // the activity.
                            if (faceRect == null || faceRect.width() <= 0) {
                                AppLog.d(TAG, "onFailure------------ onCapture headWidth: " + headWidth);
                                showNoFaceDialog();
                            } else {
                                MakeActivity.this.faceRect = faceRect;
                                // For example, a face 300 px wide gives a headWidth of 420.
                                headWidth = Math.round(faceRect.width() * 1.4f);
                                // Segmentation gets the same frame, so its foreground shares
                                // faceRect's coordinates.
                                segmentForeground(frame);
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Detection failure.
                            AppLog.e(TAG, "Face bounds detection failed", e);
                            hideLoading();
                            showNoFaceDialog();
                        }
                    });
                }
            });
        }
    };

    private final GLImageSurfaceView.SurfaceSizeCallback surfaceCallback = new GLImageSurfaceView.SurfaceSizeCallback() {
        @Override
        public boolean onSizeChanged(int width, int height) {
            // The surface is accepted when its aspect is within 0.01 of the image's. For example,
            // an image of 750 by 1000 (0.75) on a 1080 by 1500 surface (0.72) is not, so the view
            // is resized. The method returns true in every case.
            final boolean canSetup = Math.abs(width * 1.0f / height - imageItem.croppedWidth * 1.0f / imageItem.croppedHeight) < 0.01;
            AppLog.d(TAG, "onSurfaceChanged: " + width + "," + height + " canSetup : " + canSetup);
            if (!canSetup) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setPreviewSize(width, height);
                    }
                });
            }
            return true;
        }
    };

    private void prepareCroppedImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });

        // Runs only while no cropped copy exists. It decodes the original or the picked file,
        // applies EXIF rotation, scales through rotateAndScale with a limit of 1000, writes a JPEG
        // and then starts contour detection.
        if (CommonUtils.isBlank(imageItem.croppedPath)) {
            String dirPath = FileUtils.getStorageDirPath("recognize");
            // The file is named from the current time inside the "recognize" storage folder.
            String croppedPath = dirPath + CommonUtils.nextImageFileName(System.currentTimeMillis()) + ".jpg";
            String sourcePath = CommonUtils.isBlank(imageItem.originPath) ? imageItem.path : imageItem.originPath;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            BitmapFactory.decodeFile(sourcePath, options);
            Bitmap bitmap;
            // Decodes from a stream; if the file cannot be opened, decoding by path is tried
            // instead.
            try (FileInputStream in = new FileInputStream(new File(sourcePath))) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                bitmap = BitmapFactory.decodeFile(sourcePath, options);
            }

            // An undecodable image ends the screen with an error toast.
            if (bitmap == null) {
                hideLoading();
                showToastRes(R.string.intent_image_error);
                this.finish();
                return;
            }

            int degree = ImageUtils.getExifRotation(sourcePath);
            // Normalises the EXIF angle, for example 450 to 90.
            degree %= 360;
            AppLog.i(TAG, "image.ret : " + degree);

            bitmap = DialogUtils.rotateAndScale(bitmap, 1000, degree);
            // These sizes are taken after rotation; the surface callback and setPreviewSize fit
            // the GL view to their aspect.
            imageItem.croppedWidth = bitmap.getWidth();
            imageItem.croppedHeight = bitmap.getHeight();

            try {
                FileOutputStream fos = new FileOutputStream(croppedPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // The bitmap is recycled once written; detectFaceContours decodes the written file
                // afresh.
                bitmap.recycle();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                hideLoading();
                showToastRes(R.string.intent_image_error);
                this.finish();
                return;
            }

            imageItem.croppedPath = croppedPath;

            AppLog.d(TAG, "imageItemIntent : " + imageItem.toString());
            // Reads croppedPath, which was just set, so the contours come from the rotated and
            // scaled copy.
            detectFaceContours();
        }
    }

    private void requestStoragePermission() {
        // Android 13 and above add media-image access to the legacy pair; Android 10 to 12 add
        // all-files access; older versions ask only for read and write.
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= Build.VERSION_CODES.Q) {
            if (apiLevel >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                }, REQUEST_STORAGE_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                }, REQUEST_STORAGE_PERMISSION);
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            }, REQUEST_STORAGE_PERMISSION);
        }
    }

    /**
     * The default custom entry is a copy of the one just before the trailing picker entry. cid 999
     * matches the default stored in onMessageEvent.
     */
    private void showBgColorDialog() {
        if (customBgColorInfo == null) {
            MakeBgColorInfo last = bgColorList.get(bgColorList.size() - 2);
            customBgColorInfo = new MakeBgColorInfo(999, last.getCname(), last.getColors(), false);
        }
        // Any earlier colour dialog is removed in the same transaction, so only one is on screen.
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        Fragment previous = this.getSupportFragmentManager().findFragmentByTag("DialogBgColorFragment");
        if (previous != null) {
            transaction.remove(previous);
        }
        transaction.addToBackStack(null);
        BgColorDialog.newInstance(customBgColorInfo).show(transaction, "DialogBgColorFragment");
    }

    private void showNoBodyDialog() {
        // The handler finishes the activity on whatever message the dialog sends, so confirming
        // ends the screen.
        DialogUtils.showDialog(
                this,
                this.getResources().getString(R.string.dialog_tip_warning),
                this.getResources().getString(R.string.no_body_checked),
                null,
                1,
                this.getResources().getString(R.string.knew),
                null,
                new Handler() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        finish();
                    }
                });
    }

    private void showNoFaceDialog() {
        // Same dialog for a missing face; confirming also finishes the activity.
        DialogUtils.showDialog(
                this,
                this.getResources().getString(R.string.dialog_tip_warning),
                this.getResources().getString(R.string.no_face_checked),
                null,
                1,
                this.getResources().getString(R.string.knew),
                null,
                new Handler() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        finish();
                    }
                });
    }

    private void recognizeImage() {
        // Builds the body fields without braces and signs them through RequestSigner; the reply
        // comes back through MessageHandler to handleRecognizeResult.
        String str1 = "\"userId\":\"" + app.getCurrentUserId() + "\", \"recognizeType\":\"normal\"";
        String str2 = RequestSigner.sign(this, str1);
        postRequest(messageHandler, "api/recognize/recognize", str2);
    }

    private void refreshSizeInfo() {
        if (makeSizeInfo != null) {
            sizeNameView.setText(makeSizeInfo.getName());
            // rl_maker must already be measured; the frame may use its height less 80dp above and
            // below.
            View parent = findViewById(R.id.rl_maker);
            int maxH = parent.getHeight() - CommonUtils.dpToPx(this, 80f) * 2;
            AppLog.d(TAG, "makerParentHeight : " + maxH);

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) makerImageView.getLayoutParams();

            // The width starts at the screen width less 80dp on each side, and the height follows
            // the photo's mm aspect, or its pixel aspect when no mm size is set.
            int w = CommonUtils.getScreenWidth(this) - CommonUtils.dpToPx(this, 80f) * 2;
            int h;
            if (makeSizeInfo.getWmm() > 0) {
                h = Math.round(makeSizeInfo.getHmm() * w * 1.0f / makeSizeInfo.getWmm());
                sizeTextView.setTextString(String.format(getResources().getString(R.string.size_mm_tip2), makeSizeInfo.getWmm(), makeSizeInfo.getHmm()));
            } else {
                h = Math.round(makeSizeInfo.getHpx() * w * 1.0f / makeSizeInfo.getWpx());
                sizeTextView.setTextString(String.format(getResources().getString(R.string.size_px_tip2), makeSizeInfo.getWpx(), makeSizeInfo.getHpx()));
            }

            // A too-tall frame is shrunk keeping its aspect; for example 25 by 35 mm at w 920
            // gives h 1288, and with maxH 1000 this becomes 714 by 1000.
            if (h > maxH) {
                w = Math.round(w * (maxH) * 1.0f / h);
                h = maxH;
            }

            param.width = w;
            param.height = h;

            makerImageView.setLayoutParams(param);
        }
    }

    /**
     * The one permission whose grant gates detection here and in onRequestPermissionsResult.
     */
    public String getStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return Manifest.permission.READ_MEDIA_IMAGES;
            } else {
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            }
        } else {
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
    }

    private void loadBeautyList() {
        String json = "[{\"fid\":\"1\",\"fname\":\"瘦脸\",\"fvalue\":0},{\"fid\":\"2\",\"fname\":\"美白\",\"fvalue\":0},{\"fid\":\"3\",\"fname\":\"大眼\",\"fvalue\":0},{\"fid\":\"4\",\"fname\":\"磨皮\",\"fvalue\":0}]";
        Type listType = new TypeToken<ArrayList<MakeBeautyInfo>>() {
        }.getType();
        Gson gson = new Gson();
        // Four beauty items are parsed from JSON, and the reset entry is put in front so adapter
        // positions match selectedBeautyItem's cases.
        beautyList = gson.fromJson(json, listType);
        MakeBeautyInfo info = new MakeBeautyInfo(0, getString(R.string.make_no_face_beauty_tip), 0, false);
        beautyList.add(0, info);
    }

    private void loadBgColorList() {
        // The stored default cid is read here, and 0 (nothing stored) falls back to the first
        // preset, cid 1.
        int defaultColor = PrefsHelper.getInt("default_make_bg_color", 0);
        if (defaultColor == 0) {
            defaultColor = 1;
        }
        String json = "[{\"cid\":\"1\",\"cname\":\"渐变蓝1\",\"colors\":\"6dadec,94c3f0,d0e4f6\"},{\"cid\":\"2\",\"cname\":\"普通蓝1\",\"colors\":\"568cd5,568cd5,568cd5\"},{\"cid\":\"3\",\"cname\":\"普通红1\",\"colors\":\"e93323,e93323,e93323\"},{\"cid\":\"4\",\"cname\":\"普通白1\",\"colors\":\"fafafa,fafafa,fafafa\"},{\"cid\":\"5\",\"cname\":\"渐变绿1\",\"colors\":\"8ed79f,a3d5af,bad4c0\"}]";
        Type listType = new TypeToken<ArrayList<MakeBgColorInfo>>() {
        }.getType();
        Gson gson = new Gson();
        bgColorList = gson.fromJson(json, listType);

        MakeBgColorInfo info = new MakeBgColorInfo(1000, getString(R.string.make_bg_color_origin), "", false);
        // The original-photo entry, cid 1000 with no colours, always sits at index 0.
        bgColorList.add(0, info);

        String customColor = PrefsHelper.getString("default_make_bg_color_custom", null);
        if (!CommonUtils.isBlank(customColor)) {
            listType = new TypeToken<MakeBgColorInfo>() {
            }.getType();
            customBgColorInfo = gson.fromJson(customColor, listType);
            bgColorList.add(customBgColorInfo);
        }

        // The entry whose cid matches the default becomes the selection. For example, default 3
        // with no custom entry gives index 3, after the original and presets 1 and 2.
        for (int i = 0; i < bgColorList.size(); i++) {
            if (bgColorList.get(i).getCid() == defaultColor) {
                bgColorList.get(i).setSelected(true);
                selectedBgColorInfo = bgColorList.get(i);
                selectedBgIndex = i;
            }
        }
        info = new MakeBgColorInfo(0, "自定义", "", false);
        // The picker entry is added after the selection loop, always last, so showBgColorDialog's
        // size minus 2 finds the entry just before it.
        bgColorList.add(info);
        // Pushes the restored colours to the frame view and refreshes the printer image.
        applyBgColor();
    }

    private void initFaceAnalyzers() {
        // Analyzers of an earlier run are stopped before they are replaced.
        stopFaceAnalyzers();
        // Create a face analyzer.
        MLFaceAnalyzerSetting shapeSetting =
                new MLFaceAnalyzerSetting.Factory()
                        .setKeyPointType(1)
                        .setShapeType(2)
                        .setTracingAllowed(false, 1)
                        .setPerformanceType(1)
                        .setMinFaceProportion(0.03f)
                        .setPoseDisabled(true)
                        .create();
        // The two analyzers use different settings. faceShapeAnalyzer supplies contour points to
        // detectFaceContours, and faceAnalyzer supplies borders to captureCallback.
        faceShapeAnalyzer = MLAnalyzerFactory.getInstance().getFaceAnalyzer(shapeSetting);
        MLFaceAnalyzerSetting setting =
                new MLFaceAnalyzerSetting.Factory()
                        .setKeyPointType(0)
                        .setShapeType(3)
                        .setFeatureType(2)
                        .setTracingAllowed(false)
                        .setPerformanceType(1)
                        .setMinFaceProportion(0.03f)
                        .setMaxSizeFaceOnly(true)
                        .setPoseDisabled(true)
                        .create();
        faceAnalyzer = MLAnalyzerFactory.getInstance().getFaceAnalyzer(setting);
    }

    private void stopFaceAnalyzers() {
        // Each analyzer is stopped only if present, and an IOException is ignored. The fields keep
        // their objects, so onRestart's null check still sees faceAnalyzer.
        if (faceShapeAnalyzer != null) {
            try {
                faceShapeAnalyzer.stop();
            } catch (IOException e) {
            }
        }
        if (faceAnalyzer != null) {
            try {
                faceAnalyzer.stop();
            } catch (IOException e) {
            }
        }
    }

    private void stopSegmentationAnalyzer() {
        if (segmentationAnalyzer != null) {
            // Stop the analyzer, release the resources of the analyzer.
            try {
                segmentationAnalyzer.stop();
            } catch (IOException e) {
            }
        }
    }

    private void initSegmentationAnalyzer() {
        // Any previous segmentation analyzer is stopped before a new one replaces it.
        stopSegmentationAnalyzer();
        MLImageSegmentationSetting setting =
                new MLImageSegmentationSetting.Factory()
                        .setExact(true)
                        .setAnalyzerType(0)
                        .setScene(2)
                        .create();
        segmentationAnalyzer =
                MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);
    }

    private void applyBgColor() {
        if (selectedBgColorInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(selectedBgColorInfo.getColors())) {
            // Colours are comma-separated hex without '#'. One value fills all three slots, two
            // values repeat the second in the third slot, so "568cd5" alone gives three equal
            // colours.
            String[] colors = selectedBgColorInfo.getColors().split(",");
            if (colors.length >= 1) {
                int color1 = Color.parseColor("#" + colors[0]);
                int color2 = color1;
                int color3 = color1;
                if (colors.length > 1) {
                    color2 = Color.parseColor("#" + colors[1]);
                    color3 = color2;
                }
                if (colors.length > 2) {
                    color3 = Color.parseColor("#" + colors[2]);
                }
                makerImageView.setColors(color1, color2, color3);
            }
        } else {
            // Entries with no colours, the original photo and the picker, clear all three slots to
            // 0.
            makerImageView.setColors(0, 0, 0);
        }
        // The printer layout is refreshed after every colour change so it shows the new
        // background.
        updatePrinterBitmap();
    }

    private void updatePrinterBitmap() {
        // The frame view is snapshotted through its drawing cache and handed to the printer layout
        // with the size info, then the cache is turned off again.
        makerImageView.setDrawingCacheEnabled(true);
        Bitmap drawingCache = makerImageView.getDrawingCache(false);
        printerLayout.setBitmap(drawingCache, makeSizeInfo);
        makerImageView.setDrawingCacheEnabled(false);
    }

    private void detectFaceContours() {
        Bitmap bitmap = null;
        // Uses the cropped copy when one exists, otherwise the picked file.
        String path = CommonUtils.isBlank(imageItem.croppedPath) ? imageItem.path : imageItem.croppedPath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        BitmapFactory.decodeFile(path, options);
        try (FileInputStream in = new FileInputStream(new File(path))) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        if (bitmap == null) {
            hideLoading();
            showToastRes(R.string.intent_image_error);
            this.finish();
            return;
        }

        AppLog.d(TAG, "internalTrackFace bitmap : " + bitmap.getWidth() + ", " + bitmap.getHeight());

        glImageView.setVisibility(View.VISIBLE);
        // The GL view gets the full image; reshaping and the filter are applied when it renders.
        glImageView.setBitmap(bitmap);

        final int widthPixels = bitmap.getWidth();
        final int heightPixels = bitmap.getHeight();
        // Reshaping is set to mode 0 and disabled while the new contour data is loaded.
        FaceReshapeManager.getInstance().setMode(0);
        FaceReshapeManager.getInstance().setEnabled(false);

        MLFrame frame = MLFrame.fromBitmap(bitmap);
        Task<List<MLFace>> task = faceShapeAnalyzer.asyncAnalyseFrame(frame);
        task.addOnSuccessListener(new OnSuccessListener<List<MLFace>>() {
            @Override
            public void onSuccess(List<MLFace> faces) {
                int counter = 0;
                for (int i = 0; i < faces.size(); i++) {
                    MLFace face = faces.get(i);
                    final MLFaceShape faceShape = face.getFaceShape(0);
                    // Only faces with exactly 131 contour points are used; others are skipped and
                    // take no slot, so counter counts just the faces kept.
                    if (faceShape == null || faceShape.getPoints() == null || faceShape.getPoints().size() != 131) {
                        continue;
                    }
                    FaceContour faceData = FaceReshapeManager.getInstance().getFaceData(counter);
                    // The point array is reused when it already holds 262 values, two per point.
                    if (faceData.points == null || faceData.points.length != faceShape.getPoints().size() * 2) {
                        faceData.points = new float[faceShape.getPoints().size() * 2];
                    }

                    for (int j = 0; j < faceShape.getPoints().size(); j++) {
                        float[] xy = new float[2];
                        // Pixel positions become GL coordinates from -1 to 1 with y flipped: in a
                        // 1000 by 1000 image, x 250 becomes -0.5 and y 250 becomes 0.5.
                        xy[0] = faceShape.getPoints().get(j).getX() / widthPixels * 2 - 1f;
                        xy[1] = -(faceShape.getPoints().get(j).getY() / heightPixels * 2 - 1f);
                        faceData.points[j * 2] = xy[0];
                        faceData.points[j * 2 + 1] = xy[1];
                    }
                    FaceReshapeManager.getInstance().setFaceData(counter, faceData);
                    counter++;
                }
                // The stored count tells the reshape manager how many slots hold valid faces
                // before the render request.
                FaceReshapeManager.getInstance().setFaceCount(counter);
                glImageView.requestRender();

                // The frame is read 200 ms after the render request, not straight away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startCapture();
                    }
                }, 200);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                AppLog.e(TAG, "Face contour detection failed; continue without face reshape", e);
                // With no contours, the reshape data is cleared and capture still goes ahead, so
                // the photo is processed without reshaping.
                FaceReshapeManager.getInstance().reset();
                startCapture();
            }
        });
    }

    @Override
    public void initActionBar() {
        super.initActionBar();

        findActionBar().setDisplayShowTitleEnabled(false);
        findActionBar().setDisplayHomeAsUpEnabled(true);
        findActionBar().setDisplayShowCustomEnabled(true);
        // A segmented control replaces the title and switches between the frame pane and the
        // printer pane.
        ViewGroup container = findViewById(R.id.container);
        ActionBar.LayoutParams actionBarLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View customView = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_make, container, false);
        findActionBar().setCustomView(customView, actionBarLayoutParams);

        SegmentedControl segmentedControl = customView.findViewById(R.id.actionbar_segmented_control);
        segmentedControl.setSelectedSegment(0);
        segmentedControl.addOnSegmentSelectListener(new OnSegmentChangeListener() {
            @Override
            public void onSegmentChanged(SegmentItem segmentItem, boolean selected, boolean isUserAction) {
                if (selected) {
                    if (segmentItem.getIndex() == 0) {
                        findViewById(R.id.rl_maker).setVisibility(View.VISIBLE);
                        findViewById(R.id.rl_printer).setVisibility(View.INVISIBLE);
                    } else {
                        findViewById(R.id.rl_maker).setVisibility(View.INVISIBLE);
                        findViewById(R.id.rl_printer).setVisibility(View.VISIBLE);
                        // The printer pane snapshots the frame again each time it is shown, so it
                        // reflects the latest edits.
                        updatePrinterBitmap();
                    }
                }
            }
        });
    }

    @Override
    public void onUserInfoUpdated() {
        super.onUserInfoUpdated();
    }

    private void handleRecognizeResult(String paramString) {
        AppLog.d(TAG, "recognize : " + paramString);
        // A blank reply is ignored, and so is one whose code is above zero; otherwise its value
        // replaces the user's recognize record, which saveImage reads.
        if (CommonUtils.isBlank(paramString)) return;
        Type listType = new TypeToken<RecognizeInfo>() {
        }.getType();
        Gson gson = new Gson();
        RecognizeInfo info = gson.fromJson(paramString, listType);
        if (info.getCode() > 0) return;

        UserInfo info1 = this.app.getUserInfo();
        info1.setRecognize(info.getValue());
        this.app.saveUserInfo(info1);
    }

    private void handleRecognizeInfoResult(String response) {

        AppLog.d(TAG, "recognizeInfo : " + response);
        if (CommonUtils.isBlank(response)) return;
        Type type = new TypeToken<RecognizeDefaultInfo>() {
        }.getType();
        Gson gson = new Gson();
        RecognizeDefaultInfo info = gson.fromJson(response, type);
        // The reply is stored only when it parses and its code is zero or less.
        if (!(!(info != null) || info.getCode() > 0)) {
            DialogUtils.putString(this, "data_recognize_info_default", response);
        }
    }

    private boolean handleIntent(Intent intent) {
        // Runs on FaceDetectTask's background thread; returning false makes onPostExecute show an
        // error and finish. When no user is loaded, a launch broadcast is sent first.
        if (this.app.getUserInfo() == null) {
            Intent launchIntent = new Intent();
            launchIntent.setAction("com.melvivo.cn.zhengjianzhao.app_launch");
            this.sendBroadcast(launchIntent);
        }
        String action = intent.getAction();
        String type = intent.getType();
        // Images shared by another app arrive in EXTRA_STREAM, and opened images arrive as the
        // intent data. Both are copied to a local file before use.
        if ("android.intent.action.SEND".equals(action) && type != null) {
            if (type.startsWith("image/")) {
                Uri uri = intent.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
                if (uri == null) {
                    return false;
                }
                String localPath = FileUtils.copyUriToLocalFile(this, uri);
                if (!CommonUtils.isBlank(localPath)) {
                    File file = new File(localPath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the dimensions are read here; no pixels are decoded.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;
                    this.imageItem = new ImageItem();
                    this.imageItem.size = file.length();
                    this.imageItem.width = imageWidth;
                    this.imageItem.height = imageHeight;
                    this.imageItem.name = CommonUtils.getFileName(localPath);
                    this.imageItem.path = localPath;
                    this.imageItem.mimeType = CommonUtils.getFileExtension(localPath);
                    this.imageItem.addTime = System.currentTimeMillis() / 1000L;
                    this.imageItem.originPath = null;
                    this.imageItem.originName = null;
                    this.imageItem.originSize = 0L;
                    this.imageItem.originWidth = 0;
                    this.imageItem.originHeight = 0;
                    // Leaving croppedPath empty makes prepareCroppedImage build the rotated and
                    // scaled copy.
                    this.imageItem.croppedPath = null;
                    this.imageItem.croppedName = null;
                    this.imageItem.croppedSize = 0L;
                    this.imageItem.croppedWidth = 0;
                    this.imageItem.croppedHeight = 0;
                    // Another app sends no size, so the photo takes the first preset, one inch.
                    makeSizeInfo = new MakeSizeInfo("一寸", 295, 413, 25, 35, 1001, true);
                    // The view work is posted to the UI thread because this method runs in the
                    // background. Sizing comes first, so refreshSizeInfo sets the frame before the
                    // image is processed.
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshSizeInfo();
                            prepareCroppedImage();
                            applyBgColor();
                        }
                    });
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } else if ("android.intent.action.VIEW".equals(action) && type != null) {
            if (type.startsWith("image/")) {
                Uri uri = intent.getData();
                if (uri == null) {
                    return false;
                }
                String localPath = FileUtils.copyUriToLocalFile(this, uri);
                if (!CommonUtils.isBlank(localPath)) {
                    File file = new File(localPath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;
                    this.imageItem = new ImageItem();
                    this.imageItem.size = file.length();
                    this.imageItem.width = imageWidth;
                    this.imageItem.height = imageHeight;
                    this.imageItem.name = CommonUtils.getFileName(localPath);
                    this.imageItem.path = localPath;
                    this.imageItem.mimeType = CommonUtils.getFileExtension(localPath);
                    this.imageItem.addTime = System.currentTimeMillis() / 1000L;
                    this.imageItem.originPath = null;
                    this.imageItem.originName = null;
                    this.imageItem.originSize = 0L;
                    this.imageItem.originWidth = 0;
                    this.imageItem.originHeight = 0;
                    this.imageItem.croppedPath = null;
                    this.imageItem.croppedName = null;
                    this.imageItem.croppedSize = 0L;
                    this.imageItem.croppedWidth = 0;
                    this.imageItem.croppedHeight = 0;
                    // Another app sends no size, so the photo takes the first preset, one inch.
                    makeSizeInfo = new MakeSizeInfo("一寸", 295, 413, 25, 35, 1001, true);
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshSizeInfo();
                            prepareCroppedImage();
                            applyBgColor();
                        }
                    });
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } else {
            // In-app launches pass the size and image as serializable extras; success depends only
            // on the image being present.
            makeSizeInfo = (MakeSizeInfo) intent.getSerializableExtra("makeSizeInfo");
            imageItem = (ImageItem) intent.getSerializableExtra("imageItem");
            if (imageItem != null) {
                AppLog.d(TAG, makeSizeInfo.toString());
                AppLog.d(TAG, imageItem.toString());
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSizeInfo();
                        prepareCroppedImage();
                        applyBgColor();
                    }
                });
                return true;
            } else {
                return false;
            }
        }
    }

    private void segmentForeground(MLFrame imageFrame) {
        Task<MLImageSegmentation> task =
                segmentationAnalyzer.asyncAnalyseFrame(imageFrame);
        task.addOnSuccessListener(new OnSuccessListener<MLImageSegmentation>() {
            @Override
            public void onSuccess(MLImageSegmentation mlImageSegmentation) {
                // In a frame at least as wide as tall, the target head height is a fraction of the
                // width: 0.39, or 0.45 when width over height exceeds 6/7. A taller frame uses
                // 0.6, so a 714 by 1000 frame gives 428.
                if (makerImageView.getWidth() >= makerImageView.getHeight()) {
                    headHeight = Math.round(makerImageView.getWidth() * 0.39f);
                    if (makerImageView.getWidth() * 1.0f / makerImageView.getHeight() > 6 * 1.0f / 7) {
                        headHeight = Math.round(makerImageView.getWidth() * 0.45f);
                    }
                } else {
                    headHeight = Math.round(makerImageView.getWidth() * 0.6f);
                }
                // The face top is aimed at 26 percent of the frame height, for example 260 in a
                // 1000 px frame.
                int y0 = Math.round(makerImageView.getHeight() * 0.26f);
                AppLog.d(TAG, "headWidth : " + headWidth + " , " + headHeight + " , " + faceRect.top + " , " + y0);
                foregroundBitmap = mlImageSegmentation.foreground;

                // A segmentation without a foreground ends the screen through the no-body dialog.
                if (foregroundBitmap == null) {
                    showNoBodyDialog();
                    return;
                }
                int w0 = foregroundBitmap.getWidth();
                int h0 = foregroundBitmap.getHeight();

                // Base scale that maps headWidth onto headHeight, for example 428 over 420, about
                // 1.02.
                float rate0 = headHeight * 1.0f / headWidth;

                // bodyWidth is measured once per image and then reused on later re-captures, so a
                // beauty change does not rescan the mask. Zero means it has not been measured yet.
                if (bodyWidth == 0) {
                    AppLog.d(TAG, "bodyWidth1 : " + bodyWidth);
                    // Scans every tenth row from the middle down and counts non-empty pixels in
                    // each. The widest such row is taken as the body width.
                    for (int y = h0 / 2; y < h0; y += 10) {
                        int rowWidth = 0;
                        for (int x = 0; x < w0; x++) {
                            int pixel = foregroundBitmap.getPixel(x, y);
                            if (pixel != 0) {
                                rowWidth++;
                            }
                        }
                        bodyWidth = Math.max(bodyWidth, rowWidth);
                    }
                    foregroundScaledWidth = Math.round(bodyWidth * rate0);
                    AppLog.d(TAG, "bodyWidth2 : " + bodyWidth);
                }
                int w0Scaled = Math.round(w0 * rate0);

                AppLog.d(TAG, "foregroundBitmap : " + w0Scaled + " , " + w0 + " , " + foregroundScaledWidth + " , " + bodyWidth + " , " + rate0);

                float rate;
                boolean fillWidth = false;
                // When the scaled body would be narrower than a portrait frame, the scale is
                // chosen instead so the widest body row fills the frame width. For example, a 500
                // px body in a 714 px frame gives 1.428, with x anchored at 0.
                if (foregroundScaledWidth < makerImageView.getWidth() && makerImageView.getWidth() < makerImageView.getHeight()) {
                    rate = makerImageView.getWidth() * 1.0f / bodyWidth;
                    fillWidth = true;
                } else {
                    rate = rate0;
                }
                AppLog.d(TAG, "ratio : " + rate);

                int scaledW = Math.round(w0 * rate);
                int scaledH = Math.round(h0 * rate);
                // Places the face top at y0. For example, with top 200 and scale 1.02, y1 is 260
                // minus 204, which is 56.
                int y1 = y0 - Math.round(faceRect.top * rate);
                // If the scaled image would end above the view's bottom edge, it is pushed down so
                // it overhangs by 5 px and leaves no gap. With a height of 800, scaledH 700 and y1 50,
                // the bottom would be 750, so y1 becomes 105 and the bottom lands at 805.
                if (y1 + scaledH < makerImageView.getHeight()) {
                    y1 = makerImageView.getHeight() - scaledH + 5;
                }
                AppLog.d(TAG, "foregroundBitmap : " + scaledW + " , " + scaledH + " , " + y1 + " , " + makerImageView.getWidth() + " , " + makerImageView.getHeight());
                Matrix matrix = new Matrix();
                matrix.setScale(rate, rate);
                if (fillWidth) {
                    matrix.postTranslate(0, y1);
                } else {
                    // Otherwise the face centre is moved to the frame centre. For example, a face
                    // centred at x 400 at scale 1.02 in a 714 px frame shifts by 357 minus 408,
                    // which is -51.
                    matrix.postTranslate(makerImageView.getWidth() / 2.0f - (faceRect.left + faceRect.width() / 2.0f) * rate, y1);
                }
                makerImageView.setImageMatrix(matrix);

                AppLog.d(TAG, "defaultPosition : " + "------------- " + selectedBgIndex);
                // The same matrix serves both bitmaps, since they share coordinates, so switching
                // colours needs no new placement.
                makerImageView.setImageBitmap(selectedBgIndex == 0 ? originBitmap : foregroundBitmap);
                if (makerImageView.getVisibility() != View.VISIBLE) {
                    makerImageView.setVisibility(View.VISIBLE);
                }
                hideLoading();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // 处理无法进行图像分割的情况。
                AppLog.d(TAG, "processSegmentation----------- onFailure");
                hideLoading();
                showNoBodyDialog();
            }
        });
    }

    /**
     * Runs analyzer setup and intent handling off the UI thread. It holds the activity weakly, so
     * a finished activity is not kept alive and its steps are skipped.
     */
    private static class FaceDetectTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<MakeActivity> activityRef;

        public FaceDetectTask(MakeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            final MakeActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showLoading();
                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            final MakeActivity activity = this.activityRef.get();
            if (activity == null) {
                return false;
            }
            activity.initFaceAnalyzers();
            activity.initSegmentationAnalyzer();
            // The result decides in onPostExecute whether the screen stays open.
            return activity.handleIntent(activity.getIntent());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            AppLog.i(TAG, "onPostExecute");
            final MakeActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            // Runs on the UI thread; a failed intent ends the screen with an error toast.
            if (!result) {
                activity.showToastRes(R.string.intent_image_error);
                activity.finish();
            }
        }
    }

    private void setPreviewSize(int width, int height) {
        int w1, h1;
        int w2, h2;
        // A landscape image fills the surface width. A portrait image fills the width when it is
        // relatively wider than the surface, and the height otherwise.
        if (imageItem.croppedWidth > imageItem.croppedHeight) { // 横屏
            w2 = width;
            h2 = (int) (imageItem.croppedHeight * w2 * 1.0f / imageItem.croppedWidth);
        } else {
            if ((imageItem.croppedWidth * 1.0f / imageItem.croppedHeight) > ((width * 1.0f / height))) { // 更宽，以宽度为最大值
                w1 = width;
                h1 = (int) (imageItem.croppedHeight * w1 * 1.0f / imageItem.croppedWidth);
            } else { // 更高，以高度为最大值
                h1 = height;
                w1 = (int) (imageItem.croppedWidth * h1 * 1.0f / imageItem.croppedHeight);
            }
            w2 = w1;
            h2 = h1;
        }

        AppLog.d(TAG, "w1 : " + w2 + " , h : " + h2);

        // The shorter side is then capped at 1000, keeping the aspect. For example, 750 by 1000 on
        // 1080 by 1500 fits as 1080 by 1440 and ends as 1000 by 1333.
        int w, h;
        if (w2 > h2) {
            h = Math.min(1000, h2);
            w = Math.round(w2 * h * 1.0f / h2);
        } else {
            w = Math.min(1000, w2);
            h = Math.round(h2 * w * 1.0f / w2);
        }

        AppLog.d(TAG, "w : " + w + " , h : " + h);

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        // Called from the surface callback through the UI thread, and the layout change is again
        // posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (glImageView != null) {
                    glImageView.setLayoutParams(params);
                }
            }
        });
    }

    private void showMorePopup(View parent, int width, int tab, final boolean showAtDown) {
        View popupView;
        if (tab == 2) {
            popupView = getLayoutInflater().inflate(R.layout.ui_make_print_size_pop, this.rootLayout, false);
            popupView.findViewById(R.id.tv_print_size_6).setOnClickListener(this);
            popupView.findViewById(R.id.tv_print_size_5).setOnClickListener(this);
        } else {
            popupView = getLayoutInflater().inflate(R.layout.ui_make_more_pop, this.rootLayout, false);
            popupView.findViewById(R.id.tv_save_72).setOnClickListener(this);
            popupView.findViewById(R.id.tv_save_300).setOnClickListener(this);
            popupView.findViewById(R.id.tv_save_trans).setOnClickListener(this);
            popupView.findViewById(R.id.tv_save_print).setOnClickListener(this);
            popupView.findViewById(R.id.tv_share_300).setOnClickListener(this);
            popupView.findViewById(R.id.tv_share_print).setOnClickListener(this);
            popupView.findViewById(R.id.tv_save_hd).setOnClickListener(this);
        }

        // The height is 20dp plus 30dp for tab 1, or 36dp times tab plus one otherwise: 128dp for
        // the print-size list and 308dp for the export list.
        int popupHeight = CommonUtils.dpToPx(this, 20f);
        if (tab == 1) {
            popupHeight += CommonUtils.dpToPx(MakeActivity.this, 30f);
        } else {
            popupHeight += CommonUtils.dpToPx(MakeActivity.this, 36f) * (tab + 1);
        }

        this.popupWindow = new PopupWindow(popupView, width, popupHeight);

        // Centres the popup under its anchor; the offset is negative when the popup is wider than
        // the anchor.
        int xOffset = (parent.getWidth() - width) / 2;
        if (tab == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                popupWindow.showAsDropDown(parent, xOffset, -CommonUtils.dpToPx(this, 4f));
                return;
            }
            popupWindow.showAsDropDown(parent, xOffset, CommonUtils.dpToPx(this, 4f));
            return;
        }
        if (showAtDown) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                popupWindow.showAsDropDown(parent, xOffset, CommonUtils.dpToPx(this, 17f));
                return;
            }
            popupWindow.showAsDropDown(parent, xOffset, -CommonUtils.dpToPx(this, 20));
            return;
        }
        popupWindow.showAsDropDown(parent, xOffset, 0);
    }

    private void saveImage(boolean printer, boolean trans, int dpi, boolean share) {
        // Saving proceeds only for a loaded user whose remaining count is -100 or above zero;
        // anyone else gets the broadcast in the else branch.
        if (this.app.getUserInfo() != null &&
                (this.app.getUserInfo().getRecognize().getRemainNormal() == -100 ||
                this.app.getUserInfo().getRecognize().getRemainNormal() > 0)) {
            if (imageItem == null) {
                return;
            }
            showLoading();
            String dirPath = FileUtils.getStorageDirPath("recognize");
            // The output path is kept on the image and reused, switched to a new .png name for
            // transparent saves and a new .jpg name otherwise, so the file extension matches the
            // format written.
            if (CommonUtils.isBlank(imageItem.colorFilterBasePath)) {
                imageItem.colorFilterBasePath = dirPath + CommonUtils.nextImageFileName(System.currentTimeMillis()) + ".jpg";
            }
            if (trans) {
                if ((CommonUtils.getFileExtension(imageItem.colorFilterBasePath).equals("jpg"))) {
                    imageItem.colorFilterBasePath = dirPath + CommonUtils.nextImageFileName(System.currentTimeMillis()) + ".png";
                }
            } else {
                if ((CommonUtils.getFileExtension(imageItem.colorFilterBasePath).equals("png"))) {
                    imageItem.colorFilterBasePath = dirPath + CommonUtils.nextImageFileName(System.currentTimeMillis()) + ".jpg";
                }
            }
            OutputStream os = null;
            boolean ret = false;
            Bitmap bitmap = null;
            if (printer) {
                updatePrinterBitmap();
                printerLayout.setDrawingCacheEnabled(true);
                bitmap = printerLayout.getDrawingCache(false);
                // The printer snapshot is resized to 1800 by 1200 for size 6, or 1500 by 1051
                // otherwise.
                bitmap = DialogUtils.resizeBitmap(bitmap, printerLayout.getPrintSize() == 6 ? 1800 : 1500, printerLayout.getPrintSize() == 6 ? 1200 : 1051);
                try {
                    os = new FileOutputStream(imageItem.colorFilterBasePath);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] bytes = stream.toByteArray();
                    // FileUtils.writeJfifDensity is applied to the JPEG bytes with the requested
                    // dpi before they are written.
                    FileUtils.writeJfifDensity(bytes, dpi);
                    os.write(bytes);
                    os.close();
                    ret = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = false;
                }
                printerLayout.setDrawingCacheEnabled(false);
            } else {
                if (!trans) {
                    int w = makeSizeInfo.getWpx();
                    int h = makeSizeInfo.getHpx();
                    if (w == 0) {
                        // Without a pixel size, millimetres are converted at 11.811 px per mm (300
                        // dpi): 25 by 35 mm gives 295 by 413.
                        w = Math.round(makeSizeInfo.getWmm() * 11.811f);
                        h = Math.round(makeSizeInfo.getHmm() * 11.811f);
                    }
                    makerImageView.setDrawingCacheEnabled(true);
                    bitmap = makerImageView.getDrawingCache(false);
                    if (dpi != 600) {
                        bitmap = DialogUtils.resizeBitmap(bitmap, w, h);
                    } else {
                        dpi = 300;
                    }
                    try {
                        os = new FileOutputStream(imageItem.colorFilterBasePath);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] bytes = stream.toByteArray();
                        FileUtils.writeJfifDensity(bytes, dpi);
                        os.write(bytes);
                        os.close();
                        ret = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        ret = false;
                    }

                    makerImageView.setDrawingCacheEnabled(false);
                } else {
                    try {
                        os = new FileOutputStream(imageItem.colorFilterBasePath);
                        foregroundBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.close();
                        ret = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        ret = false;
                    }
                }
            }
            // Steps run only if the file was written. EXIF resolution is set for JPEGs, the image
            // is copied to the gallery, then either a toast names the folder without its storage
            // prefix or a share is started.
            if (new File(imageItem.colorFilterBasePath).exists()) {
                if (!trans) {
                    try {
                        ExifInterface exifInterface = new ExifInterface(imageItem.colorFilterBasePath);
                        exifInterface.setAttribute(ExifInterface.TAG_X_RESOLUTION, dpi + "/1");
                        exifInterface.setAttribute(ExifInterface.TAG_Y_RESOLUTION, dpi + "/1");
                        exifInterface.saveAttributes();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                String path = FileUtils.saveImageToGallery(this, imageItem.colorFilterBasePath, dpi);
                if (!share) {
                    path = CommonUtils.getParentPath(path);
                    path = path.replace("/storage/emulated/0/", "");
                    showToast(String.format(getResources().getString(R.string.tip_image_save), path));
                } else {
                    String title = getResources().getString(R.string.action_share_to);
                    String desc = getResources().getString(R.string.action_share);
                    shareFile(title, desc, imageItem.colorFilterBasePath);
                }
            }
            // A successful write reports the use through recognizeImage, whose reply updates the
            // user record this gate reads.
            if (ret) {
                recognizeImage();
            }
            hideLoading();
        } else {
            // Users without a loaded record or remaining count get a broadcast carrying type
            // 110001 instead of a save.
            Intent localIntent = new Intent();
            localIntent.setAction("com.melvivo.cn.zhengjianzhao.logindialog.vip");
            localIntent.putExtra("type", 110001);
            MakeActivity.this.sendBroadcast(localIntent);
        }
    }
}
