/*
 * Shows the logged-in user's profile (avatar, nickname, gender, birthday) and the mobile, email
 * and weixin bindings, and lets the user edit the first four and bind or unbind the accounts. Each
 * edit sets a changed flag that stops onUserInfoUpdated from overwriting that field with stored
 * values, and shows a save menu item that posts all fields. Every server call goes through
 * postRequest with messageHandler, and UserInfoHandler routes each response by its method name to
 * a handle*Result method. An avatar change runs in a fixed order: pick an image, fetch STS
 * credentials, upload the file to OSS with them, then post the resulting URL. Unbinding mobile or
 * email needs a verification code, and the send button then counts down for 60 seconds.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.melvivo.cn.zhengjianzhao.BaseActivity;
import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.AliyunOssStsInfo;
import com.melvivo.cn.zhengjianzhao.domain.GenderInfo;
import com.melvivo.cn.zhengjianzhao.domain.PostMessage;
import com.melvivo.cn.zhengjianzhao.domain.UserBind;
import com.melvivo.cn.zhengjianzhao.domain.UserInfomation;
import com.melvivo.cn.zhengjianzhao.imageLoader.Glide4ImageLoader;
import com.melvivo.cn.zhengjianzhao.service.BaseService;
import com.melvivo.cn.zhengjianzhao.widget.CircleProgress;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.CountDownHelper;
import unnamed.DialogUtils;
import unnamed.HttpTask;
import com.lzy.imagepicker.ImagePicker;
import unnamed.OnOptionsSelectChangeListener;
import unnamed.OnOptionsSelectListener;
import unnamed.OnTimeSelectChangeListener;
import unnamed.OnTimeSelectListener;
import unnamed.OptionsPickerBuilder;
import unnamed.OptionsPickerView;
import unnamed.PrefsHelper;
import unnamed.PromptDialog;
import unnamed.RequestSigner;
import unnamed.TimePickerBuilder;
import unnamed.TimePickerView;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    public static final String LOG_TAG = UserInfoActivity.class.getSimpleName();
    /**
     * Message code handled by UserInfoHandler, always sent with a 100 ms delay; the two request
     * codes below pick the onActivityResult branch, and REQUEST_STORAGE_PERMISSION picks the
     * onRequestPermissionsResult branch.
     */
    public static final int MSG_HIDE_KEYBOARD = 1001;
    public static final int REQUEST_BIND_ACCOUNT = 1002;
    public static final int REQUEST_PICK_AVATAR = 1003;
    public static final int REQUEST_STORAGE_PERMISSION = 1;

    /**
     * Kept from onCreateOptionsMenu so showHideSaveMenu can reach the save item; while it is still
     * null, showHideSaveMenu does nothing.
     */
    public Menu menu;
    public TextView genderView;
    public TextView birthdayView;
    public TextView mobileView;
    public TextView emailView;
    public TextView weixinView;
    public EditText nicknameEdit;
    /**
     * Replaced every time an unbind dialog is built; unbindMobile, unbindEmail and
     * handleSmsSendResult read whichever dialog was built last.
     */
    public EditText mobileCodeEdit;
    public SimpleDraweeView avatarView;
    public Button sendCodeButton;
    public CircleProgress avatarProgress;
    public RelativeLayout noStorageLayout;

    public TimePickerView birthdayPicker;
    public OptionsPickerView genderPicker;
    /**
     * Null means weixin is not bound; onClick uses this and the mobile and email checks to choose
     * between binding, unbinding and refusing.
     */
    public UserBind weChatBind;
    /**
     * Created only after a code is sent successfully; cancelled by the dialogs' cancel buttons and
     * in onDestroy.
     */
    public CountDownHelper countdownTimer;
    public ImagePicker imagePicker;

    /**
     * Set by handleOssStsResult; createOssClient reads its credentials, so uploadAvatar may run
     * only after this is filled.
     */
    public AliyunOssStsInfo aliyunOssStsInfo;
    public AccessibilityManager accessibilityManager;

    /**
     * Holds the activity only weakly, so a response that arrives after the activity has been
     * collected is dropped.
     */
    public final UserInfoHandler messageHandler = new UserInfoHandler(this);

    public String nickname;
    public String gender;
    public String email;
    public String mobile;
    public String avatarUrl;
    public String ossObjectKey;
    public String avatarFilePath;
    /**
     * Seconds since the epoch, as initBirthdayPicker shows by multiplying it by 1000L to get a
     * Date.
     */
    public int birthday;
    /**
     * Each flag is set only to true in this class, so once a field is edited, every later refresh
     * leaves the screen's value for that field alone.
     */
    public boolean avatarChanged = false;
    public boolean nicknameChanged = false;
    public boolean genderChanged = false;
    public boolean birthdayChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pickers are not built here; onResume builds them, so clicks on gender or birthday
        // depend on onResume having run.
        super.onCreate(savedInstanceState);

        BaseService.addOrReplaceActivity(this, LOG_TAG);
        setContentView(R.layout.activity_user_info);

        avatarView = findViewById(R.id.user_avatar);
        avatarProgress = findViewById(R.id.user_avatar_progress);
        nicknameEdit = findViewById(R.id.nickname_et);
        genderView = findViewById(R.id.gender_tv);
        birthdayView = findViewById(R.id.birthday_tv);
        mobileView = findViewById(R.id.bind_mobile_tv);
        emailView = findViewById(R.id.bind_email_tv);
        weixinView = findViewById(R.id.bind_weixin_tv);
        noStorageLayout = findViewById(R.id.no_storage_ll);
        // The explanation layout's button asks for storage permission again through
        // requestStoragePermission.
        findViewById(R.id.no_storage_bt).setOnClickListener(this); 

        avatarView.setOnClickListener(this);
        genderView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        mobileView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        weixinView.setOnClickListener(this);

        findViewById(R.id.setting_logout_tv).setOnClickListener(this);
        findViewById(R.id.setting_logout_clear_tv).setOnClickListener(this);
         
        // Attached only after the views exist; onUserInfoUpdated detaches it while it loads the
        // stored nickname.
        nicknameEdit.addTextChangedListener(nicknameWatcher);

        accessibilityManager = (AccessibilityManager) this.getSystemService(ACCESSIBILITY_SERVICE); 
    }

    @Override
    public void initActionBar() {
        super.initActionBar();

        // Shows the title and the up arrow; onOptionsItemSelected handles the up arrow as
        // android.R.id.home.
        findActionBar().setDisplayShowTitleEnabled(true);
        findActionBar().setDisplayHomeAsUpEnabled(true);
        findActionBar().setDisplayShowCustomEnabled(false);

        findActionBar().setTitle(R.string.user_info_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.user_info_edit_menu, menu);
        // The save item starts hidden and appears only after an edit calls showHideSaveMenu(true).
        showHideSaveMenu(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An open birthday picker or shared dialog takes the menu tap first, so the first tap only
        // closes the picker and neither save nor back runs.
        if (birthdayPicker != null && birthdayPicker.isShowing()) {
            birthdayPicker.dismiss();

            return true;
        }

        if (DialogUtils.isShowing()) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.user_info_save_menu:
                // Sends the current values; the save item hides again only when the server reports
                // success.
                saveUserInfo();
                return true;
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                break;
        }
        
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen: it refreshes the views from the stored user and
        // builds both pickers again, so the birthday picker opens at the stored birthday.
        super.onResume();

        onUserInfoUpdated();
        initBirthdayPicker();
        initGenderPicker();
    }

    @Override
    public void onUserInfoUpdated() {
        super.onUserInfoUpdated();

        // A logged-out state closes the screen, because every branch below reads
        // app.getUserInfo().
        if (!app.isLoggedIn()) {
            finish();
        } else {
            // Taken from the stored user even when a new avatar was picked; saveUserInfo sends
            // this value, and the upload path overwrites it with the new URL.
            avatarUrl = app.getUserInfo().getLargeAvatar();
            
            if (!avatarChanged) {
                // A blank stored avatar falls back to the launcher icon, and a picked local
                // preview is kept while avatarChanged is true.
                if(CommonUtils.isBlank(app.getUserInfo().getLargeAvatar()))
                    avatarView.setImageResource(R.drawable.ic_launcher_round);
                else
                    avatarView.setImageURI(Uri.parse(avatarUrl));    //设置图片或Url
            }
            
            if (!nicknameChanged) {
                nickname = app.getUserInfo().getNickname();
                // Loading the stored nickname is no edit, so the watcher is kept out of it.
                nicknameEdit.removeTextChangedListener(nicknameWatcher);
                nicknameEdit.setText(nickname);
                nicknameEdit.addTextChangedListener(nicknameWatcher);
                // Screen readers read the field through this description, which the watcher's
                // afterTextChanged keeps in step with later edits.
                nicknameEdit.setContentDescription(String.format(getString(R.string.talkback_user_info_nickname_tip), nickname));
            }
            if (!genderChanged) {
                gender = app.getUserInfo().getGender();
                genderView.setText(CommonUtils.convertGender(gender, true));
                genderView.setContentDescription(String.format(getString(R.string.talkback_user_info_gender_tip), CommonUtils.convertGender(gender, true))); 
            }
             
            if (!birthdayChanged) {
                birthday = app.getUserInfo().getBirthday();
                birthdayView.setText(CommonUtils.formatDayFromSeconds(birthday));
                birthdayView.setContentDescription(String.format(getString(R.string.talkback_user_info_birthday_tip), CommonUtils.formatDayFromSeconds(birthday))); 
            }
            
            mobile = app.getUserInfo().getVerifiedMobile();
            // Only a value that passes isPhone counts as bound; it is shown masked, and any other
            // value shows the not-bound text.
            if (CommonUtils.isPhone(mobile)) {
                mobileView.setText(CommonUtils.maskPhone(mobile));
                mobileView.setContentDescription(String.format(getString(R.string.user_info_bind_ok),  getString(R.string.user_info_bind_mobile_tip) + " " + CommonUtils.maskPhone(mobile))); 
            } else {
                mobileView.setText(R.string.user_info_bind_not);
                mobileView.setContentDescription(String.format(getString(R.string.talkback_user_info_bind_not), getString(R.string.user_info_bind_mobile_tip))); 
            }

            email = app.getUserInfo().getEmail();
            // The email counts as bound only if it passes isValidEmail; onClick applies the same
            // test.
            if (CommonUtils.isValidEmail(email)) {
                emailView.setText(email);
                emailView.setContentDescription(String.format(getString(R.string.user_info_bind_ok),  getString(R.string.user_info_bind_email_tip) + " " + email)); 
            } else {
                emailView.setText(R.string.user_info_bind_not);
                emailView.setContentDescription(String.format(getString(R.string.talkback_user_info_bind_not), getString(R.string.user_info_bind_email_tip))); 
            }

            weChatBind = app.getUserInfo().getWeChatBind();
            // With an account bound, the second setText replaces the first, so the visible text is
            // the bind_ok format filled with the username or an empty string.
            if (weChatBind != null) {
                weixinView.setText(CommonUtils.isBlank(weChatBind.getUsername()) ? getString(R.string.user_info_bind_ok) : weChatBind.getUsername());
                weixinView.setText(String.format(getString(R.string.user_info_bind_ok), CommonUtils.isBlank(weChatBind.getUsername()) ? "" : weChatBind.getUsername()));
                weixinView.setContentDescription(String.format(getString(R.string.user_info_bind_ok), getString(R.string.user_info_bind_wechat_tip) + " " + (!CommonUtils.isBlank(weChatBind.getUsername()) ? weChatBind.getUsername() : ""))); 
            } else {
                weixinView.setText(R.string.user_info_bind_not);
                weixinView.setContentDescription(String.format(getString(R.string.talkback_user_info_bind_not), getString(R.string.user_info_bind_wechat_tip))); 
            }
        }
    }

    private String formatDate(Date date) {

        // Logs the epoch millis of the chosen date, then formats in the device time zone; for
        // example, a Date for 5 March 2000 local time becomes "2000-03-05".
        AppLog.debug("getTime()", "choice date millis: " + date.getTime());

        // Built fresh on each call because SimpleDateFormat holds mutable state and is not
        // thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return dateFormat.format(date);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        // For each account row, a bound account may be unbound only while one of the other two
        // stays bound; otherwise showBindOnlyOneDialog refuses, so the user always keeps at least
        // one login.
        switch (v.getId()) {
            case R.id.bind_email_tv:
                if (CommonUtils.isValidEmail(email)) {
                    if (weChatBind != null || CommonUtils.isPhone(mobile)) {
                        // The codes are 0 for mobile, 1 for weixin and 2 for email, matching the
                        // switch in showUnbindConfirmDialog.
                        showUnbindConfirmDialog(2);
                    } else {
                        showBindOnlyOneDialog();
                    }
                } else {
                    // An unbound email or mobile opens RegisterActivity in bind mode, and its
                    // return refreshes this screen through REQUEST_BIND_ACCOUNT.
                    intent = new Intent(this, RegisterActivity.class);
                    intent.putExtra("mobileMode", RegisterActivity.MobileMode.bind);
                    intent.putExtra("bindType", "email");
                    startActivityForResult(intent, REQUEST_BIND_ACCOUNT);
                }
                break;
            case R.id.bind_mobile_tv:
                if (CommonUtils.isPhone(mobile)) {
                    if (weChatBind != null || CommonUtils.isValidEmail(email)) {
                        showUnbindConfirmDialog(0);
                    } else {
                        showBindOnlyOneDialog();
                    }
                } else {
                    intent = new Intent(this, RegisterActivity.class);
                    intent.putExtra("mobileMode", RegisterActivity.MobileMode.bind);
                    intent.putExtra("bindType", "mobile");
                    startActivityForResult(intent, REQUEST_BIND_ACCOUNT);
                }
                break;
            case R.id.bind_weixin_tv:
                if (weChatBind != null) {
                    if (CommonUtils.isPhone(mobile) || CommonUtils.isValidEmail(email)) {
                        showUnbindConfirmDialog(1);
                    } else {
                        showBindOnlyOneDialog();
                    }
                }
                else {
                    // Binding weixin is started only by this broadcast, and nothing here waits for
                    // a result.
                    intent = new Intent();
                    intent.setAction("com.melvivo.cn.zhengjianzhao.login.wx");
                    sendBroadcast(intent);
                }
                break;
            case R.id.birthday_tv:
                // The picker is built in onResume, so it exists by the time the row can be tapped.
                birthdayPicker.show(v);
                break;
            case R.id.gender_tv:
                genderPicker.show();
                break;
            case R.id.setting_logout_tv:
                DialogUtils.showDialog(this, getResources().getString(R.string.dialog_tip_warning), getResources().getString(R.string.logout_tip_title_text),
                        null, 2, null, null, new Handler() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        // The dialog reports the confirming button as what == 1; any other message
                        // is ignored.
                        if (msg.what == 1) {
                            requestLogout();
                        }
                    }
                });

                break;
            case R.id.setting_logout_clear_tv:
                startActivity(new Intent(this, CleanAccountActivity.class));
                break;
            case R.id.user_avatar:
                // With permission already granted the picker opens at once; otherwise the
                // explanation layout appears and its button asks for permission.
                if (hasPermission(getStoragePermission())) {
                    openImagePicker();
                } else {
                    noStorageLayout.setVisibility(View.VISIBLE);
                } 
                break;
            case R.id.item_mobile_send:
                // The send button inside the unbind dialogs shares this listener, and its tag,
                // "mobile" or "email", picks the kind of code to send.
                if(v.getTag().toString().equals("mobile"))
                    sendSmsCode();
                else
                    sendEmailCode();
                
                break;
            case R.id.no_storage_bt:
                requestStoragePermission();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A bind return refreshes the views whatever the result code, so a cancelled bind just
        // shows the same data again.
        switch (requestCode) {
            case REQUEST_BIND_ACCOUNT:
                onUserInfoUpdated();
                break;
            case REQUEST_PICK_AVATAR:
                // Only the picker's own result code is accepted; data then carries the selected
                // items.
                if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);

                    // With single selection only the first item is used, and an empty list changes
                    // nothing.
                    if (images.size() == 0)
                        return;

                    ImageItem imageItem = images.get(0);

                    AppLog.info(LOG_TAG, "imageItem : " + imageItem.toString());

                    if (CommonUtils.isBlank(imageItem.path)) {
                        showToastRes(R.string.user_info_get_avatar_fail);
                    } else {
                        // Set before the upload starts so that refreshes during and after it keep
                        // the local preview.
                        avatarChanged = true;
                        avatarFilePath = imageItem.path;

                        // First step of the upload chain: the STS response reaches
                        // handleOssStsResult, which starts uploadAvatar.
                        postRequest(messageHandler, "api/oss/getSts", RequestSigner.sign(this, ""));

                        // Shows the chosen file at once, before any upload finishes.
                        Uri uri = Uri.parse("file://" + imageItem.path);
                        avatarView.setImageURI(uri);    //设置图片或Url 
                    }
                }
                break;
            default:
                break;
        }
    }

    private void initBirthdayPicker() {

        Calendar selectedDate = Calendar.getInstance();
        Calendar currentDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        int year = selectedDate.get(Calendar.YEAR);
        
        if(app.isLoggedIn()){
            // The multiplication is done in long so it cannot overflow; for example, 946684800
            // seconds times 1000 is 946684800000, far above the int maximum of 2147483647.
            selectedDate.setTime(new Date(app.getUserInfo().getBirthday() * 1000L));
            selectedDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
        }
        else{
            selectedDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
        }
        // Calendar months start at 0, so this is 1 January 1970.
        startDate.set(1970, 0, 1);
        endDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));

        birthdayPicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The flag is set for any confirmed date, but the save item appears only when the
                // value in seconds differs from the current birthday.
                birthdayChanged = true;
                birthdayView.setText(formatDate(date));
                birthdayView.setContentDescription(String.format(getString(R.string.talkback_user_info_birthday_tip), formatDate(date))); 

                // The same division and int cast turn the Date back into the seconds form used by
                // birthday and sent by saveUserInfo.
                if(birthday != (int)(date.getTime()/1000)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showHideSaveMenu(true);
                        }
                    });
                    
                    birthday = (int)(date.getTime()/1000);
                }
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                AppLog.info("birthdayPicker", "onTimeSelectChanged");
                
                // While the wheel scrolls, the date in view is announced to accessibility
                // services, and only when they are enabled.
                if (accessibilityManager != null && accessibilityManager.isEnabled()) {
                    AccessibilityEvent event = AccessibilityEvent.obtain();
                    event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                    event.setClassName(getClass().getName());
                    event.setPackageName(getPackageName());
                    event.getText().add(formatDate(date));
                    accessibilityManager.sendAccessibilityEvent(event);
                }
            }
        })

                .setType(new boolean[]{true, true, true, false, false, false})
                .setDialogMode(true)
                .setDate(selectedDate)
                .setRangeDate(startDate, endDate)// 起始终止年月日设定
                .build();

        // When shown as a dialog, the picker sits full width at the bottom with a slide animation;
        // the same layout is applied to the gender picker below.
        Dialog dialog = birthdayPicker.getDialog();

        if (dialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;

            birthdayPicker.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }

    }

    private void initGenderPicker() {
        // The three options have ids 0, 1 and 2; the server value is obtained from the option text
        // through convertGender(text, false).
        final ArrayList<GenderInfo> genderList = new ArrayList<GenderInfo>();
        genderList.add(new GenderInfo(0, "男"));
        genderList.add(new GenderInfo(1, "女"));
        genderList.add(new GenderInfo(2, "保密"));
        genderPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the row index into genderList, since only one wheel is filled.
                String genderText = genderList.get(options1).getPickerViewText();
                // The field changes and the save item appears only when the chosen option maps to
                // a value other than the current gender.
                if (!gender.equals(CommonUtils.convertGender(genderText, false))) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showHideSaveMenu(true);
                        }
                    });

                    genderChanged = true;
                    genderView.setText(genderText);
                    genderView.setContentDescription(String.format(getString(R.string.talkback_user_info_gender_tip), genderText)); 
                    gender = CommonUtils.convertGender(genderText, false);
                }
            }

        }).setSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {
                if (accessibilityManager != null && accessibilityManager.isEnabled()) {
                    String genderText = genderList.get(options1).getPickerViewText(); 
                    AccessibilityEvent event = AccessibilityEvent.obtain();
                    event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                    event.setClassName(getClass().getName());
                    event.setPackageName(getPackageName());
                    event.getText().add(String.format(getString(R.string.talkback_user_info_gender_tip), genderText));
                    accessibilityManager.sendAccessibilityEvent(event);
                }
            }

        })

                .build();

        // Fills the only wheel; the second and third option lists are not set.
        genderPicker.setPicker(genderList);

        Dialog dialog = genderPicker.getDialog();

        if (dialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;

            genderPicker.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
    }

    private void showUnbindConfirmDialog(final int bindType) {
        // The message names the account being unbound and falls back to the mobile text for an
        // unknown code.
        String msg = getString(R.string.user_info_bind_mobile_tip);
        switch (bindType) {
            case 0:
                msg = getString(R.string.user_info_bind_mobile_tip);
                break;
            case 1:
                msg = getString(R.string.user_info_bind_wechat_tip);
                break;
            case 2:
                msg = getString(R.string.user_info_bind_email_tip);
                break;
            default:
                break;
        }

        DialogUtils.showDialog(this, getString(R.string.dialog_tip_warning),
                String.format(getString(R.string.user_info_bind_cancel_tip), msg),
                null, 2, null, null, new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                if (msg.what == 1) {
                    // After confirming, mobile and email go on to a code-entry dialog, while
                    // weixin is unbound at once.
                    switch (bindType) {
                        case 0:
                            showUnbindMobileDialog();
                            break;
                        case 1:
                            unbindWeixin();
                            break;
                        case 2:
                            showUnbindEmailDialog();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * A notice with one button whose handler does nothing, shown when the account tapped is the
     * only one bound.
     */
    private void showBindOnlyOneDialog() {
        DialogUtils.showDialog(this, getString(R.string.dialog_tip_warning),
                getString(R.string.user_info_bind_only_one),
                null, 1, null, null, new Handler() {
            @Override
            public void dispatchMessage(Message msg) {

            }
        });
    }

    private void showUnbindMobileDialog() {
        // Builds the code dialog and sets mobileCodeEdit and sendCodeButton, which the send and
        // unbind steps read.
        View dialogView = View.inflate(this, R.layout.ui_mobile_code, null);
        mobileCodeEdit = dialogView.findViewById(R.id.item_mobile_code);
        TextView mobileView = dialogView.findViewById(R.id.item_mobile);
        mobileView.setText(String.format(getString(R.string.user_info_bind_ok), CommonUtils.maskPhone(mobile)));
        sendCodeButton = dialogView.findViewById(R.id.item_mobile_send);
        // The tag sends a button tap to sendSmsCode through onClick.
        sendCodeButton.setTag("mobile");
        sendCodeButton.setText(R.string.mobile_code_send);
        sendCodeButton.setOnClickListener(this);

        PromptDialog dialog = new PromptDialog(this);
        // The dialog cannot be dismissed by back or an outside tap, so it closes through one of
        // its two buttons.
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.user_info_bind_mobile_cancle_dialog_tip));
        dialog.setView(dialogView);
        dialog.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unbindMobile();
            }
        });

        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hides the keyboard at once and again 100 ms later, and stops any running
                // countdown.
                dialog.dismiss();

                hideKeyboard();
                messageHandler.sendEmptyMessageDelayed(MSG_HIDE_KEYBOARD, 100);
                if (countdownTimer != null)
                    countdownTimer.cancel();
            }
        });

        dialog.show();

        // Clearing this flag after show lets the soft keyboard open for the code field inside the
        // dialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void showUnbindEmailDialog() {
        // Reuses the mobile code layout and its ids for email; the "email" tag sends a tap to
        // sendEmailCode.
        View dialogView = View.inflate(this, R.layout.ui_mobile_code, null);
        mobileCodeEdit = dialogView.findViewById(R.id.item_mobile_code);
        TextView emailView = dialogView.findViewById(R.id.item_mobile);
        emailView.setText(String.format(getString(R.string.user_info_bind_ok), email));
        sendCodeButton = dialogView.findViewById(R.id.item_mobile_send);
        sendCodeButton.setTag("email");
        sendCodeButton.setText(R.string.mobile_code_send);
        sendCodeButton.setOnClickListener(this);

        PromptDialog dialog = new PromptDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.user_info_bind_email_cancle_dialog_tip));
        dialog.setView(dialogView);
        dialog.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unbindEmail();
            }
        });

        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                hideKeyboard();
                messageHandler.sendEmptyMessageDelayed(MSG_HIDE_KEYBOARD, 100);
                if (countdownTimer != null)
                    countdownTimer.cancel();
            }
        });

        dialog.show();

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void unbindMobile() {
        String code = mobileCodeEdit.getText().toString();
        // A blank code ends here with a toast and no request.
        if (CommonUtils.isBlank(code)) {
            showToastRes(R.string.mobile_code_error_code);
            return;
        }

        // The keyboard is hidden 100 ms later through MSG_HIDE_KEYBOARD.
        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_KEYBOARD, 100);

        showLoading();

        // the typed code is JSON-escaped
        String params = "\"mobile\":\"" + mobile + "\",\"code\":" + new Gson().toJson(code) + ",\"userId\":\"" + app.getCurrentUserId() + "\"";
        // The response is handled by handleUserInfoUpdateResult, which saves the returned user and
        // refreshes the rows.
        postRequest(messageHandler, "api/v2.user/unBindMobile", RequestSigner.sign(this, params));
    }

    private void unbindEmail() {
        String code = mobileCodeEdit.getText().toString();
        if (CommonUtils.isBlank(code)) {
            showToastRes(R.string.mobile_code_error_code);
            return;
        }

        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_KEYBOARD, 100);

        showLoading();

        // the typed code is JSON-escaped
        String params = "\"email\":\"" + email + "\",\"code\":" + new Gson().toJson(code) + ",\"userId\":\"" + app.getCurrentUserId() + "\"";
        postRequest(messageHandler, "api/v2.user/unBindEmail", RequestSigner.sign(this, params));
    }

    private void unbindWeixin() {
        showLoading();

        String params = "\"userId\":\"" + app.getCurrentUserId() + "\"";
        // Needs no code, only the user id; the response goes through handleUserInfoUpdateResult
        // like the other unbinds.
        postRequest(messageHandler, "api/v2.user/unBindWeixin", RequestSigner.sign(this, params));
    }

    private void sendSmsCode() {
        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_KEYBOARD, 100);

        // The button stays disabled until handleSmsSendResult either turns it back on after a
        // failure or starts the countdown.
        sendCodeButton.setEnabled(false);

        showLoading();

        String params = "\"mobile\":\"" + mobile + "\",\"sms_type\":\"system_remind\"";
        // The response is handled by handleSmsSendResult.
        postRequest(messageHandler, "api/sms/smsSend", RequestSigner.sign(this, params));
    }

    private void sendEmailCode() {
        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_KEYBOARD, 100);

        sendCodeButton.setEnabled(false);

        showLoading();

        String params = "\"email\":\"" + email + "\",\"email_type\":\"system_remind\"";
        // Shares handleSmsSendResult with the SMS path, so the countdown and error handling are
        // the same.
        postRequest(messageHandler, "api/v2.user/sendVerifyEmailCode", RequestSigner.sign(this, params));
    }

    private void saveUserInfo() {
        nickname = nicknameEdit.getText().toString();

        // A blank nickname blocks the save with a toast; nothing else is checked before posting.
        if (CommonUtils.isBlank(nickname)) {
            showToastRes(R.string.user_info_nickname_empty);
            return;
        }

        // the typed nickname is JSON-escaped
        String params = (!CommonUtils.isBlank(avatarUrl) ? "\"avatar\":\"" + avatarUrl + "\"," : "") +
                "\"gender\":\"" + gender + "\",\"birthday\":\"" + birthday + "\",\"nickname\":" + new Gson().toJson(nickname) + ",\"userId\":\"" + app.getCurrentUserId() + "\"";

        postRequest(messageHandler, "api/v2.user/setUserInfo", RequestSigner.sign(this, params));
    }

    private void uploadAvatar() {

        // Object key is the dated folder plus the user's id and the picked file's name, so users
        // who upload files with the same name on the same day do not share a key.
        ossObjectKey = CommonUtils.getDateDirName() + app.getCurrentUserId() + "_" + CommonUtils.getFileName(avatarFilePath);

        AppLog.info(LOG_TAG, "uploadOssPath : " + ossObjectKey);

        OSS oss = createOssClient();
        // The progress ring stays visible until the success or failure callback hides it.
        avatarProgress.setVisibility(View.VISIBLE);

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("example-bucket", ossObjectKey, avatarFilePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                AppLog.debug("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);

                // The SDK callbacks may run off the main thread, so every view change is posted
                // with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        avatarProgress.setMainProgress(currentSize * 100f / totalSize);
                    }
                });
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                AppLog.debug("PutObject", "UploadSuccess");

                AppLog.debug("ETag", result.getETag());

                // The public URL is the fixed base plus ossObjectKey; posting it to setUserAvatar
                // is the last step, handled by handleAvatarResult.
                avatarUrl = "https://example-bucket.example/" + ossObjectKey;

                AppLog.info(LOG_TAG, "uploadOssPath : " + ossObjectKey);
                AppLog.info(LOG_TAG, "avatar : " + avatarUrl);

                String params = "\"avatar\":\"" + avatarUrl + "\",\"userId\":\"" + app.getCurrentUserId() + "\"";
                postRequest(messageHandler, "api/v2.user/setUserAvatar", RequestSigner.sign(UserInfoActivity.this, params));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        avatarProgress.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(final PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // On failure only the progress ring is hidden and errors are logged; the local
                // preview stays and no avatar request is sent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        avatarProgress.setVisibility(View.GONE);
                    }
                });

                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    AppLog.error("ErrorCode", serviceException.getErrorCode());
                    AppLog.error("RequestId", serviceException.getRequestId());
                    AppLog.error("HostId", serviceException.getHostId());
                    AppLog.error("RawMessage", serviceException.getRawMessage());
                }
            }

        });
    }

    private OSS createOssClient() {
        // Throws if aliyunOssStsInfo has not been filled, so this is only reached through
        // handleOssStsResult.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                aliyunOssStsInfo.getValue().getCredentials().getAccessKeyId(),
                aliyunOssStsInfo.getValue().getCredentials().getAccessKeySecret(),
                aliyunOssStsInfo.getValue().getCredentials().getSecurityToken());

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        // The endpoint comes from the oss.endpoint system property when set, otherwise from the
        // string resource.
        return new OSSClient(getApplicationContext(), System.getProperty("oss.endpoint", getString(R.string.oss_endpoint)), credentialProvider);
    }

    /**
     * The countdown is stopped when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        if (countdownTimer != null)
            countdownTimer.cancel();

        super.onDestroy();
    }

    private void showHideSaveMenu(boolean show) {
        // Visibility and enabled state are set together so a hidden save item cannot be triggered.
        AppLog.info(LOG_TAG, "showHideSaveMenu : " + show);

        if (menu != null) {
            // Every item with the save id is changed, not just the first match.
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() == R.id.user_info_save_menu) {
                    menu.getItem(i).setVisible(show);
                    menu.getItem(i).setEnabled(show);
                }
            }
        }
    }

    /**
     * Fires only for user edits, since onUserInfoUpdated removes it while loading stored text.
     */
    public TextWatcher nicknameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit by the user marks the nickname as edited and offers save.
            nicknameChanged = true;

            showHideSaveMenu(true);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after each edit so screen readers hear the current text.
            nicknameEdit.setContentDescription(String.format(getString(R.string.talkback_user_info_nickname_tip), s.toString())); 
        }
    };

    private void handleOssStsResult(String data) {
        // Ends the avatar chain's first step; a blank response stops it quietly and the local
        // preview stays.
        hideLoading();

        // the response carries temporary credentials, so its body is not logged
        AppLog.debug(LOG_TAG, "processingDataSts");

        if (CommonUtils.isBlank(data))
            return;

        Gson gson = new Gson();
        Type type = new TypeToken<AliyunOssStsInfo>() {
        }.getType();

        aliyunOssStsInfo = gson.fromJson(data, type);

        // A code above zero means failure and its message is shown; zero or below starts the
        // upload.
        if (aliyunOssStsInfo.getCode() > 0) {
            showToast(aliyunOssStsInfo.getMessage());
        } else {
            uploadAvatar();
        }
    }

    /**
     * Shared by save and all three unbinds; on success the returned user becomes the stored user,
     * the save item hides and every row refreshes.
     */
    private void handleUserInfoUpdateResult(String data) {
        hideLoading();

        AppLog.debug(LOG_TAG, "processingDataUserInfo : " + data);

        if (CommonUtils.isBlank(data))
            return;

        Gson gson = new Gson();
        Type type = new TypeToken<UserInfomation>() {
        }.getType();

        UserInfomation userInfo = gson.fromJson(data, type);

        // Same convention: a code above zero is an error whose message is toasted, and nothing is
        // saved.
        if (userInfo.getCode() > 0) {
            showToast(userInfo.getMessage());
        } else {
            showToastRes(R.string.user_info_update_successful);
            app.saveUserInfo(userInfo.getValue());

            showHideSaveMenu(false);

            onUserInfoUpdated();
        }
    }

    /**
     * Same steps as handleUserInfoUpdateResult but with the avatar success toast, reached only
     * from the setUserAvatar response.
     */
    private void handleAvatarResult(String data) {
        hideLoading();

        AppLog.debug(LOG_TAG, "processingDataUserAvatar : " + data);

        if (CommonUtils.isBlank(data))
            return;

        Gson gson = new Gson();
        Type type = new TypeToken<UserInfomation>() {
        }.getType();

        UserInfomation userInfo = gson.fromJson(data, type);

        if (userInfo.getCode() > 0) {
            showToast(userInfo.getMessage());
        } else {
            showToastRes(R.string.user_info_avatar_successful);

            app.saveUserInfo(userInfo.getValue());

            showHideSaveMenu(false);

            onUserInfoUpdated();
        }
    }

    /**
     * Shared by the SMS and email code requests; a blank or failed response turns the send button
     * back on so the user can retry.
     */
    public void handleSmsSendResult(String data) {
        hideLoading();

        AppLog.debug(LOG_TAG, "processingDataSmsSend : " + data);

        if (CommonUtils.isBlank(data)) {
            sendCodeButton.setEnabled(true);
            return;
        }

        Gson gson = new Gson();
        Type type = new TypeToken<PostMessage >() {
        }.getType();
        PostMessage message = gson.fromJson(data, type);

        if (message.getCode() > 0) {
            showToast(message.getMessage());

            sendCodeButton.setEnabled(true);
        } else {
            showToastRes(R.string.mobile_code_send_ok);

            // Counts 60000 ms in 1000 ms ticks, showing seconds left; for example, 45000 ms left
            // shows 45, and the button is enabled again when the count ends.
            countdownTimer = new CountDownHelper(60000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished, int percent) {
                    sendCodeButton.setText(getString(R.string.mobile_code_send_again, millisUntilFinished / 1000L));

                }

                @Override
                public void onFinish() {
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(R.string.mobile_code_send);

                }
            };
            countdownTimer.start();

        }
    }

    /**
     * The single permission that decides access to images: READ_MEDIA_IMAGES on API 33 and up,
     * READ_EXTERNAL_STORAGE on API 29 to 32, and WRITE_EXTERNAL_STORAGE below 29.
     */
    private String storagePermissionName(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                return Manifest.permission.READ_MEDIA_IMAGES;
            }
            
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        else{
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
    }

    /**
     * Asks for a wider set than storagePermissionName returns, but onRequestPermissionsResult
     * decides only by that one permission.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE},
                        REQUEST_STORAGE_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE},
                        REQUEST_STORAGE_PERMISSION);
            }
        }
        else{
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
                boolean granted = true;

                // Only the permission named by storagePermissionName can clear granted; results
                // for the others are logged and ignored.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    AppLog.debug(LOG_TAG, "permission: " + permission + ", grantResults: " + grantResults[i]);

                    if (permission.equals(storagePermissionName()) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }

                // An empty result, as when the request is interrupted, counts as denied.
                if (grantResults.length <= 0 || !granted) {
                    // On denial the preference key is set to true, the explanation layout stays
                    // visible and a toast follows.
                    PrefsHelper.put("com.melvivo.zhengjianzhao.app_storage_aggree", true); 
                    noStorageLayout.setVisibility(View.VISIBLE); 
                    showToastRes(R.string.no_storage_permission_toast);
                } else { 
                    noStorageLayout.setVisibility(View.GONE);   
                    // On a grant the explanation layout hides and the picker opens straight away.
                    openImagePicker();
                }

                break;
            default:
                break;
        }
    }

    private void openImagePicker() {
        // The picker is a shared instance; the first call sets its image loader and later calls
        // clear earlier state before the options are set again.
        if (imagePicker == null) {
            imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new Glide4ImageLoader());   //设置图片加载器
        }
        else{
            imagePicker.clear();
        }
        // Single selection with the camera offered and no cropping; the result returns through
        // REQUEST_PICK_AVATAR.
        imagePicker.setMultiMode(false);
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setInitialPosition(0);
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //是否裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setCropStyle(CropImageView.Style.CIRCLE); //设置圆形裁剪窗口
        imagePicker.setOutputWidth(800);//输出宽
        imagePicker.setOutputHeight(800);//输出高
        imagePicker.setFocusWidth(1000);   //裁剪框的宽度，单位像素
        imagePicker.setFocusHeight(1000);  //裁剪框的高度，单位像素
        
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_PICK_AVATAR);
    }

    /**
     * Static, so pending messages hold only the weak reference rather than the activity itself.
     */
    public static class UserInfoHandler extends Handler {
        public final WeakReference<UserInfoActivity> activityReference;

        public UserInfoHandler(UserInfoActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserInfoActivity activity = activityReference.get();
            if (activity == null)
                return;

            switch (msg.what) {
                case 1:
                    // response of a posted request
                    String method = msg.getData().getString("method", "");
                    String data = msg.getData().getString("data");
                    // Each endpoint posted by the activity maps to one handler, and unknown
                    // methods fall through with no effect.
                    if (method.equals("api/v2.user/setUserInfo"))
                        activity.handleUserInfoUpdateResult(data);
                    else if (method.equals("api/v2.user/setUserAvatar"))
                        activity.handleAvatarResult(data);
                    else if (method.equals("api/v2.user/unBindWeixin"))
                        activity.handleUserInfoUpdateResult(data);
                    else if (method.equals("api/v2.user/unBindMobile") || method.equals("api/v2.user/unBindEmail"))
                        activity.handleUserInfoUpdateResult(data);
                    else if (method.equals("api/sms/smsSend") || method.equals("api/v2.user/sendVerifyEmailCode"))
                        activity.handleSmsSendResult(data);
                    else if (method.equals("api/oss/getSts"))
                        activity.handleOssStsResult(data);

                    break;
                // MSG_HIDE_KEYBOARD hides the soft keyboard here. The loading
                // indicator is hidden by 65537.
                case MSG_HIDE_KEYBOARD:
                    activity.hideKeyboard();
                    break;
                // Hides the loading indicator when a request finishes.
                case HttpTask.MSG_FINISHED:
                    activity.hideLoading();
                    break;
                default:
                    break;
            }
        }
    }

}
