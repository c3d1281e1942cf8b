/*
 * Main screen where the user picks a photo size from a two-column grid and then supplies a
 * picture, either from the camera screen or from the image grid picker. Both paths end in
 * startMakeActivity, which hands the image and the selected size to MakeActivity. onCreate builds
 * the size list from a built-in JSON table chosen by language, followed by entries from
 * MakeSizeStore. markIndex tracks the selected entry across grid clicks, adapter clicks, dialog
 * events and the persisted "default_make_size" pid. Each resume posts a recognizeInfo request,
 * whose reply returns through MainActivityHandler and is cached with DialogUtils.
 */
package com.melvivo.cn.zhengjianzhao;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cc.prirelia.camera.document.CameraActivityDocument;
import cc.prirelia.camera.domain.CameraImage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.melvivo.cn.zhengjianzhao.domain.MakeSizeInfo;
import com.melvivo.cn.zhengjianzhao.domain.RecognizeDefaultInfo;
import com.melvivo.cn.zhengjianzhao.imageLoader.Glide4ImageLoader;
import com.melvivo.cn.zhengjianzhao.service.BaseService;
import com.melvivo.cn.zhengjianzhao.ui.MakeActivity;
import com.melvivo.cn.zhengjianzhao.ui.SettingActivity;
import com.melvivo.cn.zhengjianzhao.ui.WebViewActivity;
import com.melvivo.cn.zhengjianzhao.widget.FullyGridLayoutManager;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.MakeSizeAdapter;
import unnamed.GridSpacingItemDecoration;
import unnamed.OnItemClickListener;
import unnamed.PrefsHelper;
import unnamed.MakeSizeStore;
import unnamed.LocaleHelper;
import unnamed.RequestSigner;
import unnamed.MakeSizeAutoEvent;
import unnamed.DialogUtils;
import unnamed.DialogSizeAutoFragment;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    public static String TAG = MainActivity.class.getSimpleName();
    /**
     * SELECT_FROM_PICKER tags the storage permission request, not an activity result.
     * SELECT_FROM_CAMERA tags the camera screen's result in onActivityResult, and SELECT_FROM_CROP
     * tags the image grid's result; openImagePicker turns cropping off.
     */
    public static final int SELECT_FROM_PICKER = 101;
    public static final int SELECT_FROM_CAMERA = 102;
    public static final int SELECT_FROM_CROP = 103;

    /**
     * Created with null data in onCreate and filled once mMakeSizeList is built; every selection
     * change pushes the whole list back through setData.
     */
    public MakeSizeAdapter mSizeIdListAdapter;
    public ImagePicker imagePicker;
    public TextView mSelectTv;
    /**
     * Holds the six built-in sizes first, then the entries from MakeSizeStore, so list indexes
     * equal grid positions and the stored entries always sit at the end.
     */
    public ArrayList<MakeSizeInfo> mMakeSizeList;
    /**
     * Set in onActivityResult just before startMakeActivity reads it; it holds only the most
     * recent picture.
     */
    public ImageItem mImageItem;
    //默认尺寸标记索引
    public int markIndex;
    public LinearLayout linearLayout;
    /**
     * Panel shown when storage permission is missing; it holds the no_storage_bt button that asks
     * again, and is hidden once permission is granted.
     */
    public RelativeLayout noStorageLl;

    /**
     * The handler keeps only a weak reference, so a reply arriving after the activity has gone
     * does not keep it in memory.
     */
    public final MainActivityHandler mHandler = new MainActivityHandler(this);

    //处理消息
    public static class MainActivityHandler extends Handler {
        public final WeakReference<MainActivity> mActivity;

        public MainActivityHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped without touching
            // any view.
            MainActivity activity = mActivity.get();
            if (activity != null) {
                // The loading indicator is hidden for every message, before what or method are
                // checked, so a failed reply also clears it.
                activity.hideLoading();
                if (msg.what == 1) {
                    Bundle b = msg.getData();
                    // Defaults to an empty string so that equals cannot throw when the reply
                    // bundle has no method key.
                    String method = b.getString("method", "");
                    String result = b.getString("data");
                    if (method.equals("api/recognize/recognizeInfo")) {
                        activity.updateRecognizeInfo(result);
                    }
                }
            }
        }
    }

    /**
     * 更新识别提示信息
     */
    private void updateRecognizeInfo(String result) {
        AppLog.debug(TAG, "recognizeInfo : " + result);
        // An empty reply leaves the earlier cached info untouched.
        if (CommonUtils.isEmpty(result)) return;
        Gson gson = new Gson();
        RecognizeDefaultInfo info = gson.fromJson(result, new TypeToken<RecognizeDefaultInfo>() {
        }.getType());
        if (info != null) {
            // Only replies with a code of zero or less are kept; the raw JSON string, not the
            // parsed object, is stored under "data_recognize_info_default" before
            // loadRecognizeDefaultInfo is called.
            if (info.getCode() <= 0) {
                DialogUtils.putString(this, "data_recognize_info_default", result);
                loadRecognizeDefaultInfo();
            }
        }
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        // The title is hidden and a centred custom view is shown instead. The home-as-up button is
        // enabled, but onOptionsItemSelected uses it to open settings, as its content description
        // says.
        findActionBar().setDisplayShowTitleEnabled(false);
        findActionBar().setDisplayHomeAsUpEnabled(true);
        findActionBar().setDisplayShowCustomEnabled(true);
        ViewGroup container = findViewById(R.id.container);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Inflated against the container only for layout params; attach is false because
        // setCustomView attaches the view itself.
        View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_main, container, false);
        findActionBar().setCustomView(customNav, lp);
        findActionBar().setHomeActionContentDescription(getString(R.string.action_main_setting));
    }

    @Override
    public void onUserInfoUpdated() {
        super.onUserInfoUpdated();
        // Sends signed empty parameters; the reply comes back to mHandler, which matches it by the
        // same method string. onResume also calls this, so the request goes out on every resume.
        postRequest(mHandler, "api/recognize/recognizeInfo", RequestSigner.sign(this, ""));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_FROM_CAMERA) {
            if (resultCode == RESULT_OK) {
                // The camera screen returns a serializable list; a null or empty list shows the
                // same error toast and stops.
                ArrayList<CameraImage> cameraImages = (ArrayList<CameraImage>) data.getSerializableExtra("mCameraImages");
                if (cameraImages == null) {
                    showToastRes(R.string.intent_image_error);
                    return;
                }
                if (cameraImages.size() == 0) {
                    showToastRes(R.string.intent_image_error);
                    return;
                }
                // The camera the user last used is saved, and onClick passes it back when the
                // camera screen opens next time.
                int defaultCameraId = data.getIntExtra("mCameraId", 0);
                PrefsHelper.put("default_camera_id", defaultCameraId);
                CameraImage cameraImage = cameraImages.get(0);
                File file = new File(cameraImage.getOriginalPath());

                // inJustDecodeBounds reads only the width and height without allocating pixels; if
                // decoding fails, BitmapFactory leaves outWidth and outHeight at -1.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                int w = options.outWidth;
                int h = options.outHeight;

                // Builds the same ImageItem shape the picker returns, so MakeActivity receives one
                // type from either path.
                mImageItem = new ImageItem();
                mImageItem.originPath = cameraImage.getOriginalPath();
                mImageItem.path = cameraImage.getOriginalPath();
                mImageItem.name = file.getName();
                mImageItem.size = file.length();
                mImageItem.width = w;
                mImageItem.height = h;
                mImageItem.mimeType = CommonUtils.getMimeType(file.getName());
                // addTime is kept in seconds, not milliseconds.
                mImageItem.addTime = System.currentTimeMillis() / 1000;
                startMakeActivity();
            }
        } else if (requestCode == SELECT_FROM_CROP) {
            // The image grid reports picked items with RESULT_CODE_ITEMS rather than RESULT_OK.
            if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                //添加图片返回
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images == null) {
                    showToastRes(R.string.intent_image_error);
                    return;
                }
                // An empty list returns silently, unlike a null list, which shows a toast.
                if (images.size() == 0) return;

                // The picker is in single mode with a limit of one, so only the first item
                // matters.
                mImageItem = images.get(0);
                startMakeActivity();
            }
        }
    }

    private void startMakeActivity() {
        Intent intent = new Intent(this, MakeActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("imageItem", mImageItem);
        // Passes the entry at markIndex, so the current grid selection decides the size
        // MakeActivity receives.
        extras.putSerializable("makeSizeInfo", mMakeSizeList.get(markIndex));
        intent.putExtras(extras);
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        // ImagePicker.getInstance returns a shared instance, so its selection and settings are
        // reset here so they do not carry over.
        if (imagePicker != null) {
            imagePicker.clear();
            imagePicker.setSelectLimit(0);
            imagePicker.setInitialPosition(0);
            imagePicker.setCrop(false);
        }

        //关闭所有activity 并关闭后台service服务
        BaseService.finishAllActivities(getApplicationContext());
        Intent serviceIntent = new Intent(this, BaseService.class);
        stopService(serviceIntent);
        super.onBackPressed();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        int action = v.getId();
        // Double clicks are filtered before the switch, so a quick second tap on any button is
        // ignored.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        switch (action) {
            case R.id.from_photo:
                // Without storage permission the panel is shown rather than asking at once; the
                // request is made only when no_storage_bt is tapped.
                if (hasPermission(getStoragePermission())) {
                    openImagePicker();
                } else {
                    noStorageLl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.from_camera:
                // The camera title uses the size name by default. For the pid 100001 entry, pixel
                // size takes priority over millimetres. For example, wpx 0 with wmm 35 and hmm 45
                // formats size_mm_tip with 35 and 45; if both widths are 0, the name is kept.
                MakeSizeInfo markSize = mMakeSizeList.get(markIndex);
                String makeSize = String.format(getString(R.string.take_id_title), markSize.getName());
                if (markSize.getPid() == 100001) {
                    if (markSize.getWpx() > 0) {
                        makeSize = String.format(getString(R.string.take_id_title_custom),
                                String.format(getString(R.string.size_px_tip), markSize.getWpx(), markSize.getHpx()));
                    } else if (markSize.getWmm() > 0) {
                        makeSize = String.format(getString(R.string.take_id_title_custom),
                                String.format(getString(R.string.size_mm_tip), markSize.getWmm(), markSize.getHmm()));
                    }
                }
                Intent intent = new Intent(MainActivity.this, CameraActivityDocument.class);
                intent.putExtra("title", makeSize);
                intent.putExtra("takePictureType", 1);
                int defaultCameraId = PrefsHelper.getInt("default_camera_id", 0);
                intent.putExtra("mCameraId", defaultCameraId);
                startActivityForResult(intent, SELECT_FROM_CAMERA);
                break;
            case R.id.no_storage_bt:
                requestStoragePermissions();
                break;
        }
    }

    private void openImagePicker() {
        // The shared picker gets its image loader only once. Later calls clear it and set the
        // single-selection options again, because onBackPressed changes the limit to 0.
        if (imagePicker == null) {
            imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new Glide4ImageLoader());   //设置图片加载器
            imagePicker.setMultiMode(false);
            imagePicker.setSelectLimit(1);
            imagePicker.setInitialPosition(0);
            imagePicker.setShowCamera(false);
            imagePicker.setCrop(false);
        } else {
            imagePicker.clear();
            imagePicker.setMultiMode(false);
            imagePicker.setSelectLimit(1);
            imagePicker.setInitialPosition(0);
            imagePicker.setShowCamera(false);
            imagePicker.setCrop(false);
        }
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, SELECT_FROM_CROP);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SwipeMenuRecyclerView recyclerView = findViewById(R.id.recycler);
        mSelectTv = findViewById(R.id.select_mode);
        linearLayout = findViewById(R.id.bottom);
        noStorageLl = findViewById(R.id.no_storage_ll);
        findViewById(R.id.from_camera).setOnClickListener(this);
        findViewById(R.id.from_photo).setOnClickListener(this);
        findViewById(R.id.no_storage_bt).setOnClickListener(this);
        mSizeIdListAdapter = new MakeSizeAdapter(this, null);
        // Two columns with 20dp spacing, matching the span count passed to the decoration.
        recyclerView.setLayoutManager(new FullyGridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, CommonUtils.dpToPx(this, 20.0F), true));
        recyclerView.useDefaultLoadMore();
        // Tapping the entry that is already selected does nothing. The pid 100001 entry with no
        // width yet opens the size dialog instead of being selected. Any other entry moves the
        // selection, saves its pid and refreshes the grid.
        recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (position == markIndex) {
                    return;
                }
                MakeSizeInfo markSize = mMakeSizeList.get(position);
                if (markSize.getPid() == 100001
                        && markSize.getWmm() == 0 && markSize.getWpx() == 0) {
                    selectSizeAndShowDialog(position);
                } else {
                    updateSizeText(markSize);
                    mMakeSizeList.get(markIndex).setSelected(false);
                    mMakeSizeList.get(position).setSelected(true);
                    markIndex = position;
                    PrefsHelper.put("default_make_size", markSize.getPid());
                    mSizeIdListAdapter.setData(mMakeSizeList);
                }
            }
        });
        recyclerView.setAdapter(mSizeIdListAdapter);

        // The language starts as "cn", becomes "ja" for the Japanese locale, and a saved language
        // setting overrides both.
        String defaultLang = "cn";
        if (LocaleHelper.getLocale() == Locale.JAPANESE) {
            defaultLang = "ja";
        }
        String language = DialogUtils.getString(this, "data_setting_language");
        if (!CommonUtils.isEmpty(language)) {
            defaultLang = language;
        }
        String sizeJson = null;
        //init select id
        int sizeId = PrefsHelper.getInt("default_make_size", 0);
        if (sizeId == 0) {
            markIndex = 0;
            sizeId = 1001;
        }

        // Both tables use pids 1001 to 1006 in the same order, so a saved pid picks the same slot
        // after the language changes.
        int isJpLanguage = "ja".equals(defaultLang) ? 1 : 0;
        switch (isJpLanguage) {
            case 0:
                sizeJson = "[" +
                        "{\"name\":\"一寸\",\"wpx\":295,\"hpx\":413,\"wmm\":25,\"hmm\":35,\"pid\":\"1001\"}," +
                        "{\"name\":\"二寸\",\"wpx\":413,\"hpx\":579,\"wmm\":35,\"hmm\":49,\"pid\":\"1002\"}," +
                        "{\"name\":\"小一寸\",\"wpx\":260,\"hpx\":378,\"wmm\":22,\"hmm\":32,\"pid\":\"1003\"}," +
                        "{\"name\":\"小二寸\",\"wpx\":413,\"hpx\":531,\"wmm\":35,\"hmm\":45,\"pid\":\"1004\"}," +
                        "{\"name\":\"大一寸\",\"wpx\":390,\"hpx\":567,\"wmm\":33,\"hmm\":48,\"pid\":\"1005\"}," +
                        "{\"name\":\"五寸\",\"wpx\":1050,\"hpx\":1499,\"wmm\":89,\"hmm\":127,\"pid\":\"1006\"}" +
                        "]";
                break;
            case 1:
                sizeJson = "[" +
                        "{\"name\":\"履歴書など\",\"wpx\":354,\"hpx\":472,\"wmm\":30,\"hmm\":40,\"pid\":\"1001\"}," +
                        "{\"name\":\"運転免許など\",\"wpx\":283,\"hpx\":354,\"wmm\":24,\"hmm\":30,\"pid\":\"1002\"}," +
                        "{\"name\":\"マイナンバーカードなど\",\"wpx\":413,\"hpx\":531,\"wmm\":35,\"hmm\":45,\"pid\":\"1003\"}," +
                        "{\"name\":\"医師国家試験など\",\"wpx\":472,\"hpx\":709,\"wmm\":40,\"hmm\":60,\"pid\":\"1004\"}," +
                        "{\"name\":\"40 × 50\",\"wpx\":472,\"hpx\":591,\"wmm\":40,\"hmm\":50,\"pid\":\"1005\"}," +
                        "{\"name\":\"50 × 50\",\"wpx\":591,\"hpx\":591,\"wmm\":50,\"hmm\":50,\"pid\":\"1006\"}" +
                        "]";
                break;
        }

        Gson gson = new Gson();
        mMakeSizeList = gson.fromJson(sizeJson, new TypeToken<ArrayList<MakeSizeInfo>>() {
        }.getType());

        // select auto
        ArrayList<MakeSizeInfo> autoMarkList = MakeSizeStore.getInstance(this).getAll();
        if (autoMarkList.size() == 0) {
            MakeSizeInfo sizeInfo = new MakeSizeInfo();
            sizeInfo.setPid(100001);
            sizeInfo.setName(getResources().getString(R.string.size_auto_tip));
            sizeInfo.setWpx(0);
            sizeInfo.setHpx(0);
            sizeInfo.setWmm(0);
            sizeInfo.setHmm(0);
            sizeInfo.setSelected(false);
            autoMarkList.add(sizeInfo);
        }
        mMakeSizeList.addAll(autoMarkList);

        //select default size id
        for (int i = 0; i < mMakeSizeList.size(); i++) {
            MakeSizeInfo sizeInfo = mMakeSizeList.get(i);
            if (sizeInfo.getPid() == sizeId) {
                mMakeSizeList.get(i).setSelected(true);
                markIndex = i;
                updateSizeText(mMakeSizeList.get(i));
            }
        }
        mSizeIdListAdapter.setData(mMakeSizeList);
        // The adapter's own item click always goes through selectSizeAndShowDialog, which shows
        // the dialog on every call.
        mSizeIdListAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                selectSizeAndShowDialog(position);
            }
        });
    }

    private void requestStoragePermissions() {
        // The list of permissions grows with the API level, and all of them share the
        // SELECT_FROM_PICKER code that onRequestPermissionsResult checks.
        if (Build.VERSION.SDK_INT >= 29) {
            if (Build.VERSION.SDK_INT >= 33) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE}, SELECT_FROM_PICKER);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE}, SELECT_FROM_PICKER);
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, SELECT_FROM_PICKER);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_setting_menu, menu);
        // The first menu item's title is recoloured by a span covering the whole text, from 0 to
        // length.
        MenuItem menuItem = menu.getItem(0);
        SpannableString spanString = new SpannableString(getString(R.string.make_tip));
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.text_gray_70));
        spanString.setSpan(span, 0, spanString.length(), 0);
        menuItem.setTitle(spanString);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the list and views can be changed
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MakeSizeAutoEvent event) {
        AppLog.info(TAG, "onMessageEvent MakeSizeAutoEvent... ..." + event.getInfo().toString());
        mMakeSizeList.get(markIndex).setSelected(false);
        // The last list entry is chosen, which is where onCreate appended the store entries, and
        // it takes the width and height from the event.
        markIndex = mMakeSizeList.size() - 1;
        mMakeSizeList.get(markIndex).setSelected(true);
        mMakeSizeList.get(markIndex).setWpx(event.getInfo().getWpx());
        mMakeSizeList.get(markIndex).setHpx(event.getInfo().getHpx());
        mMakeSizeList.get(markIndex).setWmm(event.getInfo().getWmm());
        mMakeSizeList.get(markIndex).setHmm(event.getInfo().getHmm());
        mMakeSizeList.get(markIndex).setName(getString(R.string.size_auto_tip));
        mSizeIdListAdapter.setData(mMakeSizeList);

        MakeSizeInfo selectInfo = mMakeSizeList.get(markIndex);
        // The updated entry is saved back to MakeSizeStore, so onCreate lists it with its sizes
        // next time.
        MakeSizeStore.getInstance(this).save(selectInfo);
        updateSizeText(selectInfo);
    }

    private void selectSizeAndShowDialog(final int position) {
        MakeSizeInfo sizeInfo = mMakeSizeList.get(position);
        // An entry that already has a size is selected and its pid saved. The pid 100001 entry
        // with width 0 is left unselected, so the dialog must supply its size through
        // MakeSizeAutoEvent.
        if (!(sizeInfo.getPid() == 100001
                && sizeInfo.getWmm() == 0 && sizeInfo.getWpx() == 0)) {
            updateSizeText(sizeInfo);
            if (position != markIndex) {
                mMakeSizeList.get(markIndex).setSelected(false);
                mMakeSizeList.get(position).setSelected(true);
                PrefsHelper.put("default_make_size", sizeInfo.getPid());
                markIndex = position;
                mSizeIdListAdapter.setData(mMakeSizeList);
            }
        }

        // Any earlier dialog with the same tag is removed in the same transaction, so only one
        // instance is shown. addToBackStack lets the back key undo the transaction.
        FragmentTransaction transCompat = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("DialogSizeAutoFragment");
        if (prev != null) {
            transCompat.remove(prev);
        }
        transCompat.addToBackStack(null);
        DialogSizeAutoFragment.newInstance().show(transCompat, "DialogSizeAutoFragment");
    }

    private void updateSizeText(MakeSizeInfo sizeInfo) {
        // Only pid 100001 entries show numbers, with pixels taking priority over millimetres. For
        // example, wpx 354 and hpx 472 append " 354x472px" to the formatted size_auto_tip text;
        // other entries show their name.
        if (sizeInfo.getPid() == 100001) {
            if (sizeInfo.getWpx() > 0) {
                mSelectTv.setText(String.format(getString(R.string.selected), getString(R.string.size_auto_tip)) + " " + sizeInfo.getWpx() + "x" + sizeInfo.getHpx() + "px");
            } else if (sizeInfo.getWmm() > 0) {
                mSelectTv.setText(String.format(getString(R.string.selected), getString(R.string.size_auto_tip)) + " " + sizeInfo.getWmm() + "x" + sizeInfo.getHmm() + "mm");
            } else {
                mSelectTv.setText(String.format(getString(R.string.selected), sizeInfo.getName()));
            }
        } else {
            mSelectTv.setText(String.format(getString(R.string.selected), sizeInfo.getName()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A double tap still returns true, so the menu event is consumed rather than passed to
        // super.
        if (CommonUtils.isDoubleClick()) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.action_tips_menu:
                Intent helpIntent = new Intent(this, WebViewActivity.class);
                helpIntent.putExtra("links", "https://docs.example/help.html");
                helpIntent.putExtra("title", getResources().getString(R.string.setting_about_app));
                startActivity(helpIntent);
                return true;
            // The home button opens SettingActivity instead of navigating up.
            case android.R.id.home:
                Intent settingIntent = new Intent(this, SettingActivity.class);
                startActivity(settingIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //存储权限的返回结果
        if (requestCode == SELECT_FROM_PICKER) {
            //判断权限是否被授予
            boolean isPermissionGranted = true;
            // Only the permission returned by getRequiredStoragePermission decides the outcome;
            // results for the other requested permissions are only logged.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                AppLog.debug(TAG, "permission: " + permission + ", grantResults: " + grantResults[i]);
                if (permission.equals(getRequiredStoragePermission())) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isPermissionGranted = false;
                        break;
                    }
                }
            }
            // An empty grantResults array, which is returned when the request is interrupted,
            // counts as a denial even though the flag is still true.
            if (grantResults.length > 0 && isPermissionGranted) {
                noStorageLl.setVisibility(View.GONE);
                openImagePicker();
            } else {
                PrefsHelper.put("com.melvivo.zhengjianzhao.app_storage_aggree", true);
                noStorageLl.setVisibility(View.VISIBLE);
                showToastRes(R.string.no_storage_permission_toast);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A broadcast with the app_launch action is sent on every resume, before the recognizeInfo
        // request is refreshed.
        Intent intent = new Intent();
        //设置你这个广播的action，只有和这个action一样的接受者才能接受者才能接收广播
        intent.setAction("com.melvivo.cn.zhengjianzhao.app_launch");
        //广播发送
        sendBroadcast(intent);
        onUserInfoUpdated();
    }

    /**
     * Must stay in step with the API thresholds in requestStoragePermissions. From 33 the deciding
     * permission is READ_MEDIA_IMAGES, from 29 to 32 it is READ_EXTERNAL_STORAGE, and below 29 it
     * is WRITE_EXTERNAL_STORAGE.
     */
    private String getRequiredStoragePermission() {
        if (Build.VERSION.SDK_INT >= 29) {
            if (Build.VERSION.SDK_INT >= 33) {
                return Manifest.permission.READ_MEDIA_IMAGES;
            }
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        } else {
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
    }
}
