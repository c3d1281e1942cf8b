/*
 * Lets the user apply face beautification to one photo passed in the launch intent and save the
 * rendered result. A LoadImageTask first builds the face analyzer and reads the ImageItem off the
 * UI thread, then posts to the UI thread to fill the effect list and load the image. The loader
 * prepares a rotated, resized JPEG when needed, hands it to the GL surface view and runs face
 * detection, whose normalized contour points go to FaceReshapeManager before a redraw. List taps
 * and seek bar releases edit one shared BeautyParams object that is pushed to the surface view on
 * every change. Saving asks the surface view for a frame, and the captured pixels are written to a
 * new file.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.prirelia.filterlibrary.widget.GLImageSurfaceView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzer;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzerSetting;
import com.lzy.imagepicker.bean.ImageItem;
import com.melvivo.cn.zhengjianzhao.BaseActivity;
import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.MakeBeautyInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.BeautyParams;
import unnamed.CommonUtils;
import unnamed.DialogUtils;
import unnamed.FaceContour;
import unnamed.FaceReshapeManager;
import unnamed.FileUtils;
import unnamed.ImageSaver;
import unnamed.ImageUtils;
import unnamed.MakeItemAdapter;
import unnamed.OnItemClickListener;

public class BeautyActivity extends BaseActivity implements View.OnClickListener {

    public static String TAG = BeautyActivity.class.getSimpleName();

    /**
     * Holds the activity through a WeakReference so the background work does not keep a finished
     * activity alive; if it has been collected, doInBackground returns false and onPostExecute
     * does nothing.
     */
    public static class LoadImageTask extends AsyncTask<Void, Void, Boolean> {
        public final WeakReference<BeautyActivity> activityRef;

        public LoadImageTask(BeautyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // Runs on the background thread, so only analyzer creation and intent parsing happen
            // here; readImageItem posts all view work to the UI thread.
            BeautyActivity activity = activityRef.get();
            if (activity == null) {
                return false;
            }
            activity.initFaceAnalyzer();
            activity.readImageItem(activity.getIntent());
            return true;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            AppLog.i(TAG, "onPostExecute");
            BeautyActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // With the activity present, doInBackground only ever returns true, so this branch is
            // reached only when the activity was gone during doInBackground.
            if (!success) {
                activity.showToastRes(R.string.intent_image_error);
                activity.finish();
            }
        }
    }
    /**
     * Position of the tapped effect list item: 0 is the "no beauty" entry added by
     * loadBeautyInfos, and 1 to 4 follow the JSON order there (fid 1 to 4). The seek bar listener
     * uses it to pick which parameter to change.
     */
    public int beautyType = 0;
    /**
     * Bound to the main looper so capture results can be handled on the UI thread.
     */
    public Handler handler;
    /**
     * One shared set of effect strengths; every change edits this object and passes it again to
     * the surface view.
     */
    public BeautyParams beautyParams;
    /**
     * Null until LoadImageTask runs initFaceAnalyzer, which is why onPause checks it.
     */
    public MLFaceAnalyzer faceAnalyzer;

    public RelativeLayout mainLayout;
    public TextView valueText;
    public SeekBar seekBar;

    public GLImageSurfaceView imageSurfaceView;
    public RecyclerView recyclerView;
    public MakeItemAdapter beautyAdapter;

    public ImageItem imageItem;
    public ArrayList<MakeBeautyInfo> beautyInfos;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty);

        handler = new Handler(Looper.getMainLooper());
        beautyParams = new BeautyParams();

        mainLayout = findViewById(R.id.rl_beauty_main);
        valueText = findViewById(R.id.iv_beauty_value);
        seekBar = findViewById(R.id.iv_beauty_seek);

        //返回
        findViewById(R.id.iv_beauty_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        imageSurfaceView = findViewById(R.id.glImageView);
        imageSurfaceView.setCaptureCallback(captureCallback);
        imageSurfaceView.setGLSurfaceCallback(surfaceCallback);

        recyclerView = findViewById(R.id.recycler);

        // Starts without items; showBeautyItems fills it once the image task has run.
        beautyAdapter = new MakeItemAdapter(this, null);
        beautyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                beautyType = position;

                // Position 0 clears every strength and applies the reset at once, without opening
                // the editor panel.
                if (position == 0) {
                    beautyParams.reset();
                    valueText.setText("");
                    imageSurfaceView.setFilterParams(beautyParams);
                } else {
                    //隐藏列表，显示底部编辑
                    recyclerView.setVisibility(View.INVISIBLE);
                    mainLayout.setVisibility(View.VISIBLE);
                    //配置回显
                    switch (position) {
                        //瘦脸
                        case 1:
                            // Shows the stored value again: strengths live in 0 to 1 and the bar
                            // in 0 to 100, so 0.4 becomes progress 40. The label is set only for a
                            // value above 0, so an unused effect keeps the empty text left by the
                            // back button.
                            seekBar.setProgress(Math.round(beautyParams.thinFace * 100));
                            if (beautyParams.thinFace > 0) {
                                valueText.setText(String.format(getString(R.string.make_face_thin_v), beautyParams.thinFace));
                            }
                            break;
                        //美白
                        case 2:
                            seekBar.setProgress(Math.round(beautyParams.whitening * 100));
                            if (beautyParams.whitening > 0) {
                                valueText.setText(String.format(getString(R.string.make_face_white_v), beautyParams.whitening));
                            }
                            break;
                        case 4:
                            //磨皮
                            seekBar.setProgress(Math.round(beautyParams.buffing * 100));
                            if (beautyParams.buffing > 0) {
                                valueText.setText(String.format(getString(R.string.make_face_buffing_v), beautyParams.buffing));
                            }
                            break;
                        case 3:
                            //大眼
                            seekBar.setProgress(Math.round(beautyParams.bigEye * 100));
                            if (beautyParams.bigEye > 0) {
                                valueText.setText(String.format(getString(R.string.make_face_eye_v), beautyParams.bigEye));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(BeautyActivity.this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(beautyAdapter);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Values are applied only when the drag ends, not on each progress change.
                int progress = seekBar.getProgress();

                AppLog.d(TAG, "progress : " + progress);
                //四舍五入
                float value = new BigDecimal(progress / 100.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                switch (beautyType) {
                    case 1://瘦脸
                        // Both thin-face fields always get the same value from the bar.
                        beautyParams.thinFace = value;
                        beautyParams.thinFaceSecond = value;
                        valueText.setText(String.format(getString(R.string.make_face_thin_v), value));
                        break;
                    case 2://美白
                        beautyParams.whitening = value;
                        valueText.setText(String.format(getString(R.string.make_face_white_v), value));
                        break;
                    case 4://磨皮
                        beautyParams.buffing = value;
                        valueText.setText(String.format(getString(R.string.make_face_buffing_v), value));
                        break;
                    case 3://大眼
                        beautyParams.bigEye = value;
                        valueText.setText(String.format(getString(R.string.make_face_eye_v), value));
                        break;
                    default:
                        break;
                }
                // Runs for every type, so even an unmatched beautyType sends the current params
                // again.
                imageSurfaceView.setFilterParams(beautyParams);
            }
        });

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.i(TAG, "onNewIntent.......");
        // Replaces the stored intent so readImageItem, which reads getIntent(), picks up the new
        // image.
        this.setIntent(intent);
        // load the image
        new LoadImageTask(this).execute();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes sure the first focus gain starts image loading only once; later focus changes are
     * ignored, and new images arrive through onNewIntent.
     */
    public boolean focused = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loading waits for window focus, not onCreate, so the views exist and the surface size is
        // known by then.
        if (hasFocus && !focused) {
            AppLog.i(TAG, "onWindowFocusChanged.......");
            focused = true;
            // load the image
            new LoadImageTask(BeautyActivity.this).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imageSurfaceView != null) {
            imageSurfaceView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (imageSurfaceView != null) {
            imageSurfaceView.onPause();
        }
        // The analyzer is stopped on every pause and is only rebuilt when another LoadImageTask
        // runs; an IOException from stop is ignored.
        if (faceAnalyzer != null) {
            try {
                faceAnalyzer.stop();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Sets the face detector to skip tracing and pose and to ignore faces smaller than 0.03 of the
     * frame; trackFace needs its face shape output of 131 points.
     */
    private void initFaceAnalyzer() {
        // Create the configuration for the face detector.
        MLFaceAnalyzerSetting setting = new MLFaceAnalyzerSetting.Factory().
                setKeyPointType(1).
                setShapeType(2).
                setTracingAllowed(false, 1).
                setPerformanceType(1).
                setMinFaceProportion(0.03f).
                setPoseDisabled(true).
                create();
        faceAnalyzer = MLAnalyzerFactory.getInstance().getFaceAnalyzer(setting);
    }

    @Override
    public void onClick(final View v) {
        // Drops quick repeated taps, so one fast double tap on save asks for a single capture.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_save:
                if (imageSurfaceView != null) {
                    // The surface view gives the rendered frame back through captureCallback,
                    // where the file is written.
                    imageSurfaceView.getCaptureFrame();
                }
                break;
            case R.id.iv_beauty_back:
                // Closes the editor panel and shows the effect list again; the stored strengths
                // stay as they are.
                recyclerView.setVisibility(View.VISIBLE);
                valueText.setText("");
                mainLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private boolean readImageItem(Intent intent) {
        // Reads the item as Serializable under the "imageItem" key; this method always returns
        // true.
        imageItem = (ImageItem) intent.getSerializableExtra("imageItem");
        AppLog.d(TAG, "imageItemIntent : " + imageItem.toString());
        // Called from doInBackground, so list setup and image loading are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBeautyItems();
                loadImage();
            }
        });
        return true;
    }

    private void trackFace(final Bitmap bitmap) {
        AppLog.d(TAG, "internalTrackFace bitmap : " + bitmap.getWidth() + ", " + bitmap.getHeight());
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        // Faces are reset and detection is disabled before the frame is analysed. On failure the
        // error is logged and the photo renders without face reshaping.
        FaceReshapeManager.getInstance().setMode(0);
        FaceReshapeManager.getInstance().setEnabled(false);
        MLFrame frame = MLFrame.fromBitmap(bitmap);
        faceAnalyzer.asyncAnalyseFrame(frame).addOnSuccessListener(new OnSuccessListener<List<MLFace>>() {
            @Override
            public void onSuccess(List<MLFace> faces) {
                // Next free slot in FaceReshapeManager; it advances only for accepted faces, so
                // slots stay packed from 0 even when some detected faces are skipped.
                int face = 0;
                for (int i = 0; i < faces.size(); i++) {
                    if (faces.get(i).getFaceShape(0) == null) {
                        continue;
                    }
                    if (faces.get(i).getFaceShape(0).getPoints() == null) {
                        continue;
                    }
                    // Only faces whose first shape has exactly 131 points are kept, so each stored
                    // array holds 262 floats.
                    if (faces.get(i).getFaceShape(0).getPoints().size() != 131) {
                        continue;
                    }

                    FaceContour data = FaceReshapeManager.getInstance().getFaceData(face);
                    // The float array of a slot is reused when its length already fits and is
                    // allocated only otherwise.
                    if (data.points == null || data.points.length != faces.get(i).getFaceShape(0).getPoints().size() * 2) {
                        data.points = new float[faces.get(i).getFaceShape(0).getPoints().size() * 2];
                    }
                    for (int j = 0; j < faces.get(i).getFaceShape(0).getPoints().size(); j++) {
                        //noinspection UnnecessaryLocalVariable
                        final float[] normalized = new float[]{
                                ((faces.get(i).getFaceShape(0).getPoints().get(j).getX() / w) * 2 - 1),
                                -((faces.get(i).getFaceShape(0).getPoints().get(j).getY() / h) * 2 - 1)
                        };
                        data.points[j * 2] = normalized[0];
                        data.points[j * 2 + 1] = normalized[1];
                    }

                    FaceReshapeManager.getInstance().setFaceData(face, data);
                    face++;
                }
                // Sets the count even when it is zero, so nothing stale stays in use after an
                // image with no matching faces.
                FaceReshapeManager.getInstance().setFaceCount(face);
                imageSurfaceView.requestRender();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                AppLog.e(TAG, "Face detection failed; continue without face reshape", e);
                // Redraws anyway so the picture is shown, just without face reshaping.
                imageSurfaceView.requestRender();
            }
        });
    }

    private void showBeautyItems() {
        beautyAdapter.setType(MakeItemAdapter.TYPE_BEAUTY);
        // The list is built only once and cached in beautyInfos for later calls.
        if (beautyInfos == null || beautyInfos.size() == 0) {
            loadBeautyInfos();
        }
        beautyAdapter.setBeautyItems(beautyInfos);
        recyclerView.smoothScrollToPosition(0);
    }

    private void loadBeautyInfos() {
        Gson gson = new Gson();
        // Fixed list of four effects with strength 0; its order sets the list positions 1 to 4
        // used by the click and seek bar switches.
        beautyInfos = gson.fromJson("[{\"fid\":\"1\",\"fname\":\"瘦脸\",\"fvalue\":0},{\"fid\":\"2\",\"fname\":\"美白\",\"fvalue\":0},{\"fid\":\"3\",\"fname\":\"大眼\",\"fvalue\":0},{\"fid\":\"4\",\"fname\":\"磨皮\",\"fvalue\":0}]",
                new TypeToken<ArrayList<MakeBeautyInfo>>() {
                }.getType());
        MakeBeautyInfo makeBeautyInfo = new MakeBeautyInfo(0, getString(R.string.make_no_face_beauty_tip), 0, false);
        // Added at index 0 so the "no beauty" entry is position 0, the reset case in onItemClick.
        beautyInfos.add(0, makeBeautyInfo);
    }

    private void loadImage() {
        showLoading();
        // A blank croppedPath means no prepared copy exists yet: the source, originPath when set
        // and path otherwise, is decoded, turned by its EXIF angle, resized through rotateAndScale
        // with 1000 and written as a JPEG under the "recognize" folder.
        if (CommonUtils.isBlank(imageItem.croppedPath)) {
            String savePath = FileUtils.getStorageDirPath("recognize") + CommonUtils.nextImageFileName(System.currentTimeMillis()) + ".jpg";
            String path = CommonUtils.isBlank(imageItem.originPath) ? imageItem.path : imageItem.originPath;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = false;
            BitmapFactory.decodeFile(path, bounds);
            Bitmap croppedBmp;
            try (FileInputStream in = new FileInputStream(new File(path))) {
                croppedBmp = BitmapFactory.decodeStream(in, null, bounds);
            } catch (IOException e) {
                // A failure on the stream falls back to decoding by path; a null bitmap from
                // either way ends the screen with an error message.
                croppedBmp = BitmapFactory.decodeFile(path, bounds);
            }
            if (croppedBmp == null) {
                hideLoading();
                showToastRes(R.string.intent_image_error);
                finish();
                return;
            }
            int degree = ImageUtils.getExifRotation(path);
            // Keeps the angle within one turn, for example 360 becomes 0.
            degree = degree % 360;
            AppLog.i(TAG, "image.ret : " + degree);
            croppedBmp = DialogUtils.rotateAndScale(croppedBmp, 1000, degree);
            // These sizes are used later by surfaceCallback and resizePreview to match the preview
            // shape to the image.
            imageItem.croppedWidth = croppedBmp.getWidth();
            imageItem.croppedHeight = croppedBmp.getHeight();
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(savePath);
                croppedBmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                // The bitmap is recycled right after compressing; the view gets a fresh bitmap
                // decoded from the saved file below.
                croppedBmp.recycle();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                hideLoading();
                showToastRes(R.string.intent_image_error);
                finish();
                return;
            }
            // Set only after a successful write, so a failed write leaves croppedPath blank and
            // this step runs again next time.
            imageItem.croppedPath = savePath;
            AppLog.d(TAG, "imageItemIntent : " + imageItem.toString());
        }

        // The prepared file is decoded again, which makes this the one bitmap used for both
        // display and face detection.
        String path = CommonUtils.isBlank(imageItem.croppedPath) ? imageItem.path : imageItem.croppedPath;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = false;
        BitmapFactory.decodeFile(path, bounds);
        Bitmap croppedBmp;
        try (FileInputStream in = new FileInputStream(new File(path))) {
            croppedBmp = BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException e) {
            croppedBmp = BitmapFactory.decodeFile(path, bounds);
        }
        if (croppedBmp == null) {
            hideLoading();
            showToastRes(R.string.intent_image_error);
            finish();
            return;
        }
        imageSurfaceView.setVisibility(View.VISIBLE);
        imageSurfaceView.setBitmap(croppedBmp);

        // Loading is hidden before detection finishes; trackFace requests another render when it
        // completes.
        hideLoading();

        // track face
        trackFace(croppedBmp);
    }

    /**
     * 缩放预览大小
     */
    private void resizePreview(int winW, int winH) {
        // Fits the image shape into the window, then limits the shorter side to 1000. A 800x1000
        // image in a 1080x1920 window: ratio 0.8 is above 0.5625, so h = 1350 with w = 1080, then
        // previewW = 1000 and previewH = round(1350 * 1000 / 1080) = 1250.
        int bmpW = imageItem.croppedWidth;
        int bmpH = imageItem.croppedHeight;
        int w = winW, h = winH;
        // Landscape images always fit by width: a 1000x750 image in the same window gives
        // 1080x810, and the shorter side 810 stays under 1000.
        if (bmpW > bmpH) {
            h = (int) (bmpH * w * 1.0f / bmpW);
        } else {
            float bS = (1.0f * bmpW / bmpH);
            float wS = (1.0f * winW / winH);
            if (bS > wS) {
                h = (int) (bmpH * w * 1.0f / bmpW);
            } else {
                w = (int) (bmpW * h * 1.0f / bmpH);
            }
        }
        AppLog.d(TAG, "w1 : " + w + " , h : " + h);
        int previewW;
        int previewH;
        if (w > h) {
            previewH = Math.min(1000, h);
            previewW = Math.round(w * previewH * 1.0f / h);
        } else {
            previewW = Math.min(1000, w);
            previewH = Math.round(h * previewW * 1.0f / w);
        }
        AppLog.d(TAG, "w : " + previewW + " , h : " + previewH);
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(previewW, previewH);
        // The layout change is posted to the UI thread; a new surface size then triggers
        // onSizeChanged again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imageSurfaceView != null) {
                    imageSurfaceView.setLayoutParams(lp);
                }
            }
        });
    }

    public final GLImageSurfaceView.CaptureCallback captureCallback = new GLImageSurfaceView.CaptureCallback() {
        @Override
        public void onCaptured(final ByteBuffer buffer, final int width, final int height) {
            // Writing the file is moved onto the main looper's handler rather than done where the
            // buffer was delivered.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each capture gets a new timestamped name, so saves do not overwrite one
                    // another.
                    String savePath = createSavePath(BeautyActivity.this);
                    ImageSaver.save(savePath, buffer, width, height);
                    AppLog.d(TAG, "onCapture: " + width + "," + height);
                }
            });
        }
    };

    public final GLImageSurfaceView.SurfaceSizeCallback surfaceCallback = new GLImageSurfaceView.SurfaceSizeCallback() {
        @Override
        public boolean onSizeChanged(final int width, final int height) {
            // Compares the surface ratio with the prepared image's ratio within 0.01; for
            // 1000x1250 against 800x1000, both are 0.8, so no resize is made.
            boolean match = Math.abs(width * 1.0f / height - imageItem.croppedWidth * 1.0f / imageItem.croppedHeight) < 0.01;
            AppLog.d(TAG, "onSurfaceChanged: " + width + "," + height);
            // A resize is posted only when the shapes differ; a matching size stops the resize
            // loop. The callback always returns false.
            if (!match) {
                // 锁定大小
                BeautyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resizePreview(width, height);
                    }
                });
            }
            return false;
        }
    };

    /**
     * Files go to DCIM/Pictures/Beauty_<millis>.jpeg when external storage is mounted, otherwise
     * to the same sub-path under the app cache folder; the parent folder is created when missing.
     */
    public static String createSavePath(Context context) {
        String savePath;
        // 判断是否挂载了SD卡
        String baseDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        } else {
            baseDir = context.getCacheDir().getAbsolutePath();
        }
        savePath = baseDir + File.separator + Environment.DIRECTORY_PICTURES +
                File.separator + "Beauty_" + System.currentTimeMillis() + ".jpeg";
        File file = new File(savePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return savePath;
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        findActionBar().setDisplayShowTitleEnabled(true);
        // The up arrow arrives as android.R.id.home, which onOptionsItemSelected treats as a back
        // press.
        findActionBar().setDisplayHomeAsUpEnabled(true);
        findActionBar().setDisplayShowCustomEnabled(false);
        findActionBar().setTitle(R.string.activity_beauty);
    }

}
