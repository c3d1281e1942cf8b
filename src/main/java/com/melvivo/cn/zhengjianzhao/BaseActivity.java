/*
 * Base activity that wires login, sharing, version checks and account refreshes into each screen
 * built on it. While resumed it listens for app-private broadcasts through actionReceiver and
 * turns each action into a login step, a share, a data refresh or a purchase entry. Server calls
 * go through postRequest, which starts an HttpTask bound to apiHandler. ApiHandler then routes
 * each reply by endpoint name to a handle method that parses it with Gson, saves the user into the
 * MainApplication and calls the onUserInfoUpdated hook. Share images come back from ShareHelper to
 * shareListener, which opens a ShareDialog, while the share.information broadcast picks the WeChat
 * or Weibo path in initShareByType. EventBus delivery of pay and network events is live only
 * between onStart and onStop.
 */
package com.melvivo.cn.zhengjianzhao;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.melvivo.cn.zhengjianzhao.domain.PostMessage;
import com.melvivo.cn.zhengjianzhao.domain.PromotionInfo;
import com.melvivo.cn.zhengjianzhao.domain.RecognizeDefaultInfo;
import com.melvivo.cn.zhengjianzhao.domain.RecognizeInfo;
import com.melvivo.cn.zhengjianzhao.domain.UpdateInfoMain;
import com.melvivo.cn.zhengjianzhao.domain.UserInfo;
import com.melvivo.cn.zhengjianzhao.domain.UserInfomation;
import com.melvivo.cn.zhengjianzhao.domain.VipLevel;
import com.melvivo.cn.zhengjianzhao.service.BaseService;
import com.melvivo.cn.zhengjianzhao.ui.GiftActivity;
import com.melvivo.cn.zhengjianzhao.ui.LoginActivity;
import com.melvivo.cn.zhengjianzhao.wxapi.WXEntryActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Headers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ShareDialog;
import unnamed.LoadingDialog;
import unnamed.DeviceInfo;
import unnamed.FileUtils;
import unnamed.ShareHelper;
import unnamed.PrefsHelper;
import unnamed.LocaleHelper;
import unnamed.RequestSigner;
import unnamed.HttpTask;
import unnamed.PageTracker;
import unnamed.WeChatPayEvent;
import unnamed.CommonUtils;
import unnamed.NetworkChangeEvent;
import org.greenrobot.eventbus.EventBus;
import unnamed.AppLog;
import unnamed.ImageLoadCallback;
import unnamed.HttpCallback;
import unnamed.ToastUtils;
import unnamed.DialogUtils;
import unnamed.ImageDownloader;
import unnamed.VipLoginFragment;

public class BaseActivity extends AppCompatActivity {

    /**
     * Public and not final. The static handler classes also log under this tag.
     */
    public static String TAG = BaseActivity.class.getSimpleName();

    /**
     * openLoginActivity starts LoginActivity with this code, so any result it returns comes back
     * through onActivityResult.
     */
    public static final int REQUEST_CODE_LOGIN = 8193;
    public static final int REQUEST_CODE_ALT = 8194;
    public static final int REQUEST_CODE_OTHER = 65537;
    /**
     * These are matched against shareType, which comes from the share.information broadcast's
     * "shareType" extra and is -1 when that extra is missing. QQ, system and -1 match no case in
     * initShareByType or ShareHandler, so they send nothing.
     */
    public static final int SHARE_TYPE_WX_FRIEND = 0;
    public static final int SHARE_TYPE_WX_TIMELINE = 1;
    public static final int SHARE_TYPE_WEIBO = 2;
    public static final int SHARE_TYPE_QQ = 3;
    public static final int SHARE_TYPE_SYSTEM = 4;

    public ActionBar actionBar;
    public LoadingDialog loadingDialog = null;
    public HttpTask httpTask;
    public String token;
    /**
     * Set to a fixed 7200 by handleWxLoginInfo rather than taken from the bundle.
     */
    public long tokenExpireSeconds;
    public IWXAPI wxApi;
    public String wxUnionId;
    public String unionId;
    /**
     * Stays "login_self" until handleWxLoginInfo switches it to "wx_login".
     */
    public String loginType = "login_self";

    public String nickName;
    public String imagePath;
    public String webUrl, imageUrl, shareTitle, shareDes;
    /**
     * Filled by loadShareImage with a 150x150 copy of the downloaded share image.
     */
    public Bitmap thumbBitmap;
    public int shareType;
    /**
     * Holds the action of the last share broadcast. initShareByType calls equals on it to choose
     * webpage or image sharing, so a share.information broadcast needs one of the show.share or
     * copy actions to have arrived first in this activity instance.
     */
    public String shareAction;
    public ShareDialog shareDialog;
    public IWBAPI weiboApi;
    public boolean isSharePending = false;
    /**
     * Chooses the WeChat timeline scene over a chat, and in shareWebpageToWx it also makes title
     * and description both take shareDes.
     */
    public boolean isTimelineScene = false;
    public String imageDir;
    public String nickNameCopy;
    public MainApplication app;
    /**
     * Set by checkAppVersion before the request goes out and read by processUpdateInfo when the
     * reply arrives. A silent check shows no dialog unless the server asks for it.
     */
    public boolean isSilentUpdateCheck = false;
    public StringBuilder apkFileName;
    /**
     * Starts at UNKNOWN so the first real state reported by a NetworkChangeEvent always counts as
     * a change.
     */
    public NetworkInfo.State networkState = NetworkInfo.State.UNKNOWN;
    /**
     * When false, reportAdClick records one generic event; when true, it picks the event from
     * adType.
     */
    public boolean isVipAdMode = false;
    public boolean isPaused = false;
    /**
     * Set from the "fromVipLoginType" extra of show.share.app. reportAdClick knows the codes
     * 110001 to 110004.
     */
    public int adType = 0; //广告类型
    /**
     * Parsed from the cached JSON by loadRecognizeDefaultInfo; it stays null until a cached copy
     * exists.
     */
    public RecognizeDefaultInfo recognizeDefaultInfo;
    /**
     * Optional. loadRecognizeDefaultInfo writes the VIP price tip only when a screen has set this
     * view.
     */
    public TextView vipTipView;
    public long lastTimestamp = 0;
    public boolean isVipLoginPending = false;
    // region Broadcast

    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered in onResume and unregistered in onPause, so broadcasts
            // sent while this activity is not in the foreground are not handled here. Each branch
            // compares against a string added to the filter in onResume.
            String action = intent.getAction();

            if(action.equals("com.melvivo.cn.zhengjianzhao.app_launch")) {
                sendAppLaunch();
            }
            else if(action.equals("com.melvivo.cn.zhengjianzhao.logindialog.vip")){
                // Defaults to 110001 when the sender gives no type. It uses the same code space as
                // adType.
                int type=intent.getIntExtra("type",110001);
                showVipLoginFragment(type);
            }
            else if(action.equals("com.melvivo.cn.zhengjianzhao.logindialog")) {
                openLoginActivity();
            }
            else if(action.equals("com.melvivo.cn.zhengjianzhao.login.wx")) {
                startWxLogin();
            }
            else if(action.equals("com.melvivo.cn.zhengjianzhao.login.wx.info")) {
                handleWxLoginInfo(intent.getBundleExtra("data"));
            }
            else if (action.equals("com.melvivo.cn.zhengjianzhao.share.information")) {
                webUrl = intent.getStringExtra("webUrl");
                imageUrl = intent.getStringExtra("imageUrl");
                shareTitle = intent.getStringExtra("shareTitle");
                shareDes = intent.getStringExtra("shareDes");
                // A missing extra gives -1, which matches no share case.
                shareType = intent.getIntExtra("shareType", -1);
                initShareByType();
            }
            else if (action.equals("com.melvivo.cn.zhengjianzhao.refresh_data")) {
                BaseActivity.this.refreshData();
            }
            else if(action.equals("com.melvivo.cn.zhengjianzhao.show.share.promotion") || action.equals(("com.melvivo.cn.zhengjianzhao.copy.promotion"))){
                String promotionChar;
                String shareText;
                String str = intent.getStringExtra("str");
                shareAction = action;
                // The anonymous TypeToken subclass keeps the generic argument so Gson can build
                // PostMessage with a Promotion value.
                Type type = new TypeToken<PostMessage<PromotionInfo.Promotion>>(){}.getType();
                Gson gson = new Gson();
                PostMessage<PromotionInfo.Promotion> message = gson.fromJson(str, type);
                // getValue is used without a check, so the payload must contain a value object.
                promotionChar = message.getValue().getPromotionChar();
                if (action.equals("com.melvivo.cn.zhengjianzhao.copy.promotion")) {
                    copyToClipboard(promotionChar);
                    showToastRes(R.string.action_copy);

                    Intent intentTemp = new Intent(BaseActivity.this, GiftActivity.class);
                    intentTemp.putExtra("promotionChar", promotionChar);
                    startActivity(intentTemp);
                } else {
                    // The string resource has a format placeholder, and the promotion code is
                    // inserted there.
                    shareText = String.format(getResources().getString(R.string.new_year_share_text_promotion), promotionChar);
                    showLoading();
                    // The listener is set before each createShareImage call, so the ready callback
                    // reaches this activity's shareListener.
                    ShareHelper.getInstance(BaseActivity.this).setListener(shareListener);
                    ShareHelper.getInstance(BaseActivity.this).createShareImage(R.drawable.image_new_year_activity, shareText);

                }
            }
            else if(action.equals("com.melvivo.cn.zhengjianzhao.show.share.vip")){
                String shareText;
                shareAction = action;
                String str = intent.getStringExtra("str");
                Type type = new TypeToken<PostMessage<VipLevel>>(){}.getType();
                PostMessage<VipLevel> message = new Gson().fromJson(str, type);
                // The VIP level's name fills the placeholder of the VIP share text.
                shareText = String.format(getResources().getString(R.string.new_year_share_text_vip), message.getValue().getName());
                showLoading();
                ShareHelper.getInstance(BaseActivity.this).setListener(shareListener);
                ShareHelper.getInstance(BaseActivity.this).createShareImage(R.drawable.image_new_year_activity, shareText);
            }
            else if(action.equals("com.melvivo.cn.zhengjianzhao.show.share.app")){
                shareAction = action;
                // The flag goes into preferences because onShareAppSucceed can run later, after
                // the share returns. It uses the flag to decide whether to ask for an extra
                // recognition.
                boolean fromVipLogin = intent.getBooleanExtra("fromVipLogin", false);
                adType = intent.getIntExtra("fromVipLoginType", 0);
                PrefsHelper.put("tool_share_to_add_recognize", Boolean.valueOf(fromVipLogin));
                showLoading();
                ShareHelper.getInstance(BaseActivity.this).setListener(shareListener);
                ShareHelper.getInstance(BaseActivity.this).createShareImage(R.drawable.ic_launcher_squre, null);

            }
            else if (action.equals("com.melvivo.cn.zhengjianzhao.bind.or.pay")){
                // A logged-in user goes straight to GiftActivity. The existing comment below
                // covers the other case.
                if(app.isLoggedIn()){
                    startGiftActivity();
                }
                else{
                    // This flag marks "open advanced features after login". handleWxLoginResult
                    // clears it and calls startGiftActivity once the login succeeds. The
                    // logindialog broadcast below is caught by this same receiver and opens
                    // LoginActivity.
                    app.setGotoPayAfterBindSocial(true);
                    Intent intentTemp = new Intent();
                    intentTemp.setAction("com.melvivo.cn.zhengjianzhao.logindialog");
                    sendBroadcast(intentTemp);
                }
            }
        }
    };
    //endregion

    //region Api
    public void requestLogout() {
        // The reply reaches handleLogoutResult through apiHandler, and that method hides this
        // loading dialog again. fields is a list of JSON pairs without braces. For user id 42 it
        // reads "userId":"42","imei":"…", and the text RequestSigner.sign returns is what gets
        // posted.
        showLoading();
        String fields="\"userId\":\"" + app.getCurrentUserId() + "\",\"imei\":\"" + DeviceInfo.getInstance().getImei(this) + "\"";
        String requestData = RequestSigner.sign(this, fields);
        postRequest(apiHandler, "api/v2.user/logout", requestData);
    }
    //endregion
    private void startWxLogin() {
        // The loading dialog does not wait for a result here. onPause hides it once
        // WXEntryActivity covers this activity.
        showLoading();
        Intent intentWx = new Intent(this, WXEntryActivity.class);
        intentWx.putExtra("login",true);
        startActivity(intentWx);
    }
    /**
     * Called by the refresh_data broadcast. Here it only logs, so any real reload comes from an
     * override.
     */
    public void refreshData() {
        AppLog.info(TAG,"refreshData()");
    }

    private void sendAppLaunch(){
        // With no current user (id 0 or less) only the imei is sent. With id 7 the fields become
        // the imei plus "userId":"7". Either way handleAppLaunchResult saves the returned user.
        String fields="\"imei\":\"" + DeviceInfo.getInstance().getImei(this) + "\"";

        if(app.getCurrentUserId()>0){
            fields="\"imei\":\"" + DeviceInfo.getInstance().getImei(this) + "\",\"userId\":\"" + app.getCurrentUserId() + "\"";

        }
        String requestData = RequestSigner.sign(this, fields);
        postRequest(apiHandler, "api/v2.user/appLaunchWithUser", requestData);
    }

    /**
     * imageUrl is read as a local file path here. When it does not decode, the message goes out
     * without a thumbnail.
     */
    private void shareWebpageToWx() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (isTimelineScene) {
            msg.title = msg.description = shareDes;
        } else {
            msg.title = shareTitle;
            msg.description = shareDes;
        }
        Bitmap bmp = BitmapFactory.decodeFile(imageUrl);
        if (bmp != null) {
            // The thumbnail is scaled to 150x150 and passed through prepareThumb. The full bitmap
            // is recycled right after scaling because only the thumbnail is used.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            bmp.recycle();
            msg.thumbData = DialogUtils.bmpToByteArray(DialogUtils.prepareThumb(thumbBmp), true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the type name followed by the current time in milliseconds, so
        // each request gets a distinct id.
        req.transaction = makeTransactionId("webpage");
        req.message = msg;
        req.scene = isTimelineScene ? SendMessageToWX.Req.WXSceneTimeline :
                SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
        // Loading was shown by the share flow that led here, so it is closed once the request is
        // handed to WeChat.
        hideLoading();

    }

    /**
     * Returns with no feedback when imageUrl does not decode.
     */
    private void shareImageToWx() {
        Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
        if (bitmap == null) {
            return;
        }
        // The image object is built and the thumbnail scaled before the source bitmap is recycled.
        // Recycling earlier would make both steps read a recycled bitmap.
        WXImageObject imageObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();
        Bitmap thumb = DialogUtils.prepareThumb(thumbBmp);
        AppLog.info(TAG,"thumbBmp size :" + thumb.getByteCount());
        msg.thumbData = DialogUtils.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("imgshareappdata");
        req.message = msg;

        req.scene = isTimelineScene ? SendMessageToWX.Req.WXSceneTimeline :
                SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * Builds the Weibo webpage object from the share fields. A random UUID gives each share its
     * own identify value.
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = UUID.randomUUID().toString();
        mediaObject.title = shareTitle;
        mediaObject.description = shareDes;
        Bitmap bmp = BitmapFactory.decodeFile(imageUrl);
        if (bmp != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            bmp.recycle();
            thumbBmp = DialogUtils.prepareThumb(thumbBmp);
            ByteArrayOutputStream output = null;
            try {
                output = new ByteArrayOutputStream();
                // JPEG at quality 85 keeps the thumbnail small. If compressing fails the exception
                // is only printed and thumbData stays unset, and the stream is closed either way.
                thumbBmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
                mediaObject.thumbData = output.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        mediaObject.actionUrl = webUrl;
        mediaObject.defaultText = shareDes;
        return mediaObject;
    }

    private void startGiftActivity() {
        Intent intent = new Intent(this, GiftActivity.class);
        startActivity(intent);
    }

    /**
     * Registers the Weibo SDK with the app key, redirect URL and scope list. Both callbacks are
     * empty, so callers go on using weiboApi as soon as this returns.
     */
    private void initWeiboApi() {
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://redirect.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,"
                        + "statuses_to_me_read,follow_app_official_microblog," + "invitation_write");

        // The API is created with the base context, while registration uses this activity.
        weiboApi = WBAPIFactory.createWBAPI(getBaseContext());
        weiboApi.registerApp(this, authInfo, new SdkListener() {
            @Override
            public void onInitSuccess() {

            }
            @Override
            public void onInitFailure(Exception e) {

            }
        });

    }

    /**
     * Downloads the share image, keeps a 150x150 copy in thumbBitmap and posts a message with arg1
     * 1. ShareHandler then runs the webpage share for the current shareType. A failed download
     * shows a toast and closes the loading dialog.
     */
    private void loadShareImage() {

        showLoading();
        ImageDownloader.getInstance().download(imageUrl, null, new ImageLoadCallback() {
            @Override
            public void onFailure() {
                showToast("获取图片失败，请稍后再试~");
                hideLoading();

            }

            @Override
            public void onSuccess(String path, Bitmap b) {
                hideLoading();
                thumbBitmap = Bitmap.createScaledBitmap(b, 150, 150, true);
                // The share itself runs through shareHandler, which was created while the activity
                // was being built and so runs on the main thread, whatever thread calls this.
                Message message = new Message();
                message.arg1 = 1;
                shareHandler.sendMessage(message);

            }
        });
    }

    /**
     * Downloads the user's face image into the cache directory under the file name taken from
     * imagePath. On success prepareImagePath points imagePath at the image directory under that
     * same file name.
     */
    public void downloadUserFace() {
        showLoading();

        String cachePath = getCacheDir() + "/" + CommonUtils.getFileName(imagePath);
        ImageDownloader.getInstance().download(imagePath, cachePath, new ImageLoadCallback() {
            @Override
            public void onFailure() {
                showToast("获取图片失败，请稍后再试~");
                hideLoading();

            }

            @Override
            public void onSuccess(String path, Bitmap b) {
                hideLoading();
                File photoFile = new File(path);
                prepareImagePath(photoFile);
            }
        });
    }

    /**
     * Sends the imei and the current user id. apiHandler routes the reply to
     * handleAppLaunchResult, which parses it like a launch reply.
     */
    private void requestAddCoin() {
        String fields="\"imei\":\"" + DeviceInfo.getInstance().getImei(this) + "\",\"userId\":\"" + app.getCurrentUserId() + "\"";
        String requestData = RequestSigner.sign(this, fields);
        postRequest(apiHandler, "api/v2.order/addCoinUser", requestData);
    }


    /**
     * WeChat cases create and register the API on every call. The app-share action sends a
     * webpage, and any other action sends the rendered image. The Weibo case has no break and ends
     * in default, which only breaks.
     */
    private void initShareByType() {
        AppLog.info(TAG,"shareInformationInit broadcastReceiverAction : " + this.shareAction);
        switch (this.shareType) {
            case SHARE_TYPE_WX_FRIEND:
                wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                isTimelineScene = false;
                if (this.shareAction.equals("com.melvivo.cn.zhengjianzhao.show.share.app")) {
                    shareWebpageToWx();
                } else {
                    shareImageToWx();
                }
                break;
            case SHARE_TYPE_WX_TIMELINE:
                wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                // The timeline case differs from the friend case only in this flag.
                isTimelineScene = true;
                if (this.shareAction.equals("com.melvivo.cn.zhengjianzhao.show.share.app")) {
                    shareWebpageToWx();
                } else {
                    shareImageToWx();
                }

                break;
            case SHARE_TYPE_WEIBO:
                if (this.shareAction.equals("com.melvivo.cn.zhengjianzhao.show.share.app")) {
                    shareWebpageToWeibo();
                } else {
                    shareImageToWeibo();
                }
            default:
                break;
        }
    }

    /**
     * Weibo is set up on first use. The webpage object takes its title, text, link and thumbnail
     * from the share fields.
     */
    private void shareWebpageToWeibo() {
        if (weiboApi == null) {
            initWeiboApi();
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = getWebpageObj();

        weiboApi.shareMessage(this, weiboMessage, false);
    }

    /**
     * weiboApi is set up before the image is decoded, so it exists even when decoding fails and
     * the method returns early.
     */
    private void shareImageToWeibo() {
        if (weiboApi == null) {
            initWeiboApi();
        }
        ByteArrayOutputStream output = null;
        Bitmap bmp = BitmapFactory.decodeFile(imageUrl);
        if (bmp == null) {
            return;
        }
        // The scaled copy becomes the thumbnail, and the full bitmap is encoded again below as
        // imageData. Both use JPEG quality 85.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        thumbBmp = DialogUtils.prepareThumb(thumbBmp);
        ImageObject imageObject = new ImageObject();
        imageObject.identify = UUID.randomUUID().toString();
        try {
            output = new ByteArrayOutputStream();
            thumbBmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
            imageObject.thumbData = output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The same output variable is reused. Each stream is closed in its own finally block
        // before the next one is made.
        try {
            output = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
            imageObject.imageData = output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        weiboMessage.imageObject = imageObject;
        weiboApi.shareMessage(this, weiboMessage, false);
    }

    /**
     * Every callback is empty, so Weibo share results passed in by onActivityResult have no effect
     * here.
     */
    public final WbShareCallback weiboShareCallback = new WbShareCallback() {
        @Override
        public void onComplete() {
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }
    };

    public boolean hasPermission(@NonNull String permission) {
        // checkCallingOrSelfPermission also counts permissions held by an IPC caller, not only
        // this app.
        if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only passes events on, so any touch handling belongs to overrides.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, including those from REQUEST_CODE_LOGIN, is passed to the Weibo
        // SDK, so it is set up first if needed.
        if (weiboApi == null) {
            initWeiboApi();
        }
        weiboApi.doResultIntent(data, weiboShareCallback);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The mask keeps only the night bits of uiMode. Any configuration change this activity
        // handles itself that reports a defined yes or no value leads to recreate.
        int sysThemeConfig = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        AppLog.info(TAG,"mSysThemeConfig : " + sysThemeConfig);
        switch (sysThemeConfig) {
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_YES: {
                //系统深色模式配置改变时，重新create Activity
                getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                recreate();
                break;
            }
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            default:
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app must be set here because onResume reads its locale and user data.
        app = (MainApplication) getApplication();
        initActionBar();
        // Until this runs, loadingDialog is null, so showLoading and hideLoading do nothing.
        loadingDialog = new LoadingDialog(this, R.style.dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WeChatPayEvent response) {
        AppLog.info(TAG, "onMessageEvent ActionWeChatPay... ...");
        onPayEvent(response);
    }

    /**
     * Empty here. A subclass override receives every WeChat pay event.
     */
    public void onPayEvent(WeChatPayEvent response) {

    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = false;
        if (actionReceiver != null) {
            // This call pairs with the registration in onResume, so each pause undoes exactly one
            // registration.
            unregisterReceiver(actionReceiver);
        }

        // A failure in page tracking is logged and does not stop the rest of onPause.
        try {
            PageTracker.onPagePause(this);
        }
        catch (Exception ex){
            AppLog.error(ex);
        }
        hideLoading();
        hideKeyboard();

        // 未授权隐私政策时，不能接触设备信息
        if(PrefsHelper.getBoolean("com.melvivo.cn.zhengjianzhao.app_privacy_aggree",true)){
            MobclickAgent.onPause(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The app's locale is applied again on every resume, so a change made on another screen
        // takes effect here.
        LocaleHelper.applyLocale(this, app.getLocale());

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melvivo.cn.zhengjianzhao.app_launch");
        intentFilter.addAction("com.melvivo.cn.zhengjianzhao.logindialog.vip");
        intentFilter.addAction("com.melvivo.cn.zhengjianzhao.logindialog");

        // QQ and Weibo login actions are in the filter, but the receiver has no branch for them,
        // so they arrive and are ignored.
        intentFilter.addAction("com.melvivo.cn.zhengjianzhao.login.qq");
        intentFilter.addAction("com.melvivo.cn.zhengjianzhao.login.wx");
        intentFilter.addAction("com.melvivo.cn.zhengjianzhao.login.wx.info");
        intentFilter.addAction("com.melvivo.cn.zhengjianzhao.login.wb");

        intentFilter.addAction("com.melvivo.cn.zhengjianzhao.share.information");
        intentFilter.addAction("com.melvivo.cn.zhengjianzhao.refresh_data");
        intentFilter.addAction("com.melvivo.cn.zhengjianzhao.show.share.promotion");
        intentFilter.addAction("com.melvivo.cn.zhengjianzhao.show.share.vip");
        intentFilter.addAction("com.melvivo.cn.zhengjianzhao.show.share.app");
        intentFilter.addAction("com.melvivo.cn.zhengjianzhao.copy.promotion");
        intentFilter.addAction("com.melvivo.cn.zhengjianzhao.bind.or.pay");

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, actionReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // User info is reloaded on each resume, so login state changed elsewhere shows up here.
        app.loadUserInfo();

        hideKeyboard();

        // 未授权隐私政策时，不能接触设备信息
        if(PrefsHelper.getBoolean("com.melvivo.cn.zhengjianzhao.app_privacy_aggree",true)){
            MobclickAgent.onResume(this);
        }

        PageTracker.onPageResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        //注册
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        //反注册
        EventBus.getDefault().unregister(this);
    }

    public void showLoading()
    {
        // Exceptions are swallowed, so showing the dialog when the window cannot take it does
        // nothing.
        try {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }
        catch (Exception ex){
        }
    }

    public void hideLoading()
    {
        // Same as showLoading: dismiss errors are ignored, and hiding a dialog that is not showing
        // is harmless.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
        catch (Exception ex){
        }
    }

    public ActionBar findActionBar() {
        return actionBar;
    }

    // Login Activities
    public void openLoginActivity() {
        // The result comes back under REQUEST_CODE_LOGIN.
        Intent intentLogin = new Intent(this, LoginActivity.class);
        startActivityForResult(intentLogin, REQUEST_CODE_LOGIN);
    }

    public void initActionBar() {
        actionBar = getSupportActionBar();
        // Themes without a support action bar return here, which also skips the navigation bar
        // color below.
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowTitleEnabled(true);

        // The system-bar background flag is needed for the navigation bar color set next to take
        // effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_gray_main));
    }

    public int getUiMode() {
        // The result is one of UI_MODE_NIGHT_NO, UI_MODE_NIGHT_YES or UI_MODE_NIGHT_UNDEFINED.
        return getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetworkChangeEvent response) {
        AppLog.info(TAG, "onMessageEvent NetworkChangeEvent... ...");
        onNetworkStateChanged(response.getState());
    }

    private void onNetworkStateChanged(NetworkInfo.State newState) {
        AppLog.info(TAG,"checkWifiState......");
        // Repeated events with the same state are ignored. Going from UNKNOWN to CONNECTED with no
        // saved user triggers sendAppLaunch.
        if(networkState==newState) return;

        // This preference defaults to false, the opposite of the analytics check in onPause and
        // onResume. networkState is not stored while it is off, so the next event after consent is
        // still treated as new.
        if(!PrefsHelper.getBoolean("com.melvivo.cn.zhengjianzhao.app_privacy",false)) return;

        networkState=newState;
        if(networkState== NetworkInfo.State.CONNECTED){
            if(app.getUserInfo()==null){
                sendAppLaunch();
            }
        }

    }

    public void showToast(final String text) {
        // runOnUiThread lets download and network callbacks call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(text);
            }
        });
    }

    public void hideKeyboard()
    {
        // The keyboard is hidden using the decor view's window token, so it closes whichever field
        // in this window has focus.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputManager == null) return;
        inputManager.isActive();
        // 隐藏软键盘
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView()
                .getWindowToken(), 0);
    }

    public void showToastRes(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showRes(resId);
            }
        });
    }

    public void copyToClipboard(final String text)
    {
        ClipboardManager clipboard = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is fixed, and only the text is what users paste.
        ClipData clip = ClipData.newPlainText("simple text",text);
        clipboard.setPrimaryClip(clip);
    }

    public void shareText(String title, String subject, final String text) {
        Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent.setType("text/plain");
        txtIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        // The new-task flag is set on the inner intent, and the chooser then launches it.
        txtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(txtIntent, title));
    }

    @SuppressLint("HandlerLeak")
    private void processUpdateInfo(String response) {
        AppLog.debug(TAG,"processingUpdate : " + response);
        Gson gson = new Gson();
        final UpdateInfoMain updateInfo = gson.fromJson(response, UpdateInfoMain.class);
        // The handler reads updateInfo only when a dialog button is pressed. The dialog is shown
        // only after the null checks below, so the handler never sees a null value.
        Handler handlerDialog = new Handler() {
            // Button 1 opens the app market page for this package. Button 0 closes this activity
            // only when the update is forced.
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    // 点击确定
                    case 1:
                        DialogUtils.openAppMarket(BaseActivity.this, "com.melvivo.cn.zhengjianzhao");
                        break;
                    // 点击取消或返回键
                    case 0:
                        if (updateInfo.getValue().isForceUpdate()) {
                            finish();
                            break;
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        if (updateInfo == null || updateInfo.getValue() == null) {
            return;
        }

        String versionCurrent = CommonUtils.getVersionName(getApplicationContext(), "com.melvivo.cn.zhengjianzhao");
        String newVersion = updateInfo.getValue().getNewVersion();
        AppLog.info(TAG, "此版本---" + versionCurrent);
        AppLog.info(TAG, "新版本---" + newVersion);
        // Versions are ordered part by part, numeric parts as numbers, so 1.10 is newer than 1.9.
        // A lower result means the server's version is the newer one, and only then is an update
        // offered.
        if (compareVersions(versionCurrent, newVersion) < 0) {
            // The file name is built from the new version, so "2.3.1" gives "appname_2.3.1.apk".
            apkFileName = new StringBuilder();
            apkFileName.append("appname_");
            apkFileName.append(newVersion);
            apkFileName.append(".apk");
            app.setNeedVersionUp(true);
            StringBuilder updateContent = new StringBuilder();
            updateContent.append("当前版本：" + versionCurrent + "\n");
            updateContent.append("更新版本：" + newVersion + "\n\n");
            updateContent.append("更新内容：\n");

            String content = updateInfo.getValue().getDescription();
            // With no description a fixed message is added. Otherwise the whole text, including
            // the version lines, is URL-decoded, so a "+" in it becomes a space.
            if (content == null) {
                updateContent.append("白描有新版本啦，请升级哟。");
                content = updateContent.toString();
            } else  {
                updateContent.append(content);
                try {
                    content = URLDecoder.decode(updateContent.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            AppLog.info(TAG, "提示内容---" + content);

            // needVersionUp has already been set, so a silent check still records that an update
            // exists even when no dialog is shown.
            if (isSilentUpdateCheck && !updateInfo.getValue().isForcePromptInLaunch())
            {
                return;
            }

            DialogUtils.showDialog(this, "版本更新",
                    content,
                    null, 2, null, null,
                    handlerDialog);
        }
        else {
            app.setNeedVersionUp(false);

            // When no update exists, the "up to date" dialog is shown only for checks the user
            // started.
            if(isSilentUpdateCheck){
                return;
            }

            DialogUtils.showDialog(this, "版本更新",
                    String.format(Locale.CHINA, this.getResources().getString(R.string.text_version_tip),versionCurrent),
                    null, 1, null, null,
                    new Handler() {
                        @Override
                        public void dispatchMessage(Message msg) {
                        }
                    });

        }
    }

    private static int compareVersions(String current, String other) {
        // Parts are paired by position, and a missing part counts as "0", so "2" equals "2.0".
        // Numeric pairs compare as numbers: in "1.9" against "1.10", 9 is less than 10, giving -1.
        // Any other pair compares as strings.
        String[] a = current.split("\\."), b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
            int d = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
            if (d != 0) return d;
        }
        return 0;
    }

    /**
     * The weak reference keeps pending replies from holding a finished activity. If the activity
     * is gone, the message is dropped.
     */
    public static class ApiHandler extends Handler{
        public final WeakReference<BaseActivity> activityRef;

        public ApiHandler(BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.hideLoading();

                // Only what equal to 1 is routed. Other codes just close the loading dialog.
                int resultCode = msg.what;
                if (resultCode == 1) {
                    // The method value is the endpoint string passed to postRequest, and an empty
                    // default leaves an unknown reply unrouted.
                    final String method = msg.getData().getString("method", "");
                    final String response = msg.getData().getString("data");

                    if(method.equals("api/v2.user/bindWeixin")){
                        activity.handleWxLoginResult(response);
                    } else if (method.equals("api/v2.user/loginByWeixin")) {
                        activity.handleWxLoginResult(response);
                    }
                    else if (method.equals("api/v2.user/logout")) {
                        activity.handleLogoutResult(response);
                    }
                    else if (method.equals("api/v2.user/checkAppVersion")) {
                        activity.processUpdateInfo(response);
                    }
                    else if (method.equals("api/recognize/recognizeInfo")) {
                        activity.handleRecognizeInfo(response);
                    }
                    else if (method.equals("api/v2.user/appLaunchWithUser")) {
                        activity.handleAppLaunchResult(response);
                    }
                    else if (method.equals("api/v2.order/addCoinUser")) {
                        // The add-coin reply has the same user shape, so the launch handler saves
                        // it.
                        activity.handleAppLaunchResult(response);
                    }
                    else if (method.equals("api/recognize/recognize")) {
                        activity.handleRecognizeResult(response);
                    }

                }
            }
        }

    }
    public void postRequest(Handler handler, String method, String fields) {
        // Each call starts a new HttpTask. The httpTask field keeps only the most recent one.
        int type = 1;
        httpTask = new HttpTask(handler,method, fields, type);
        httpTask.start();
    }

    public void shareFile(String title, String subject, final String filePath) {
        Uri uri;
        // From Android N, raw file URIs cannot leave the app, so the FileProvider authority is
        // used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File photoFile = new File(filePath);
            uri = FileProvider.getUriForFile(this, "com.melvivo.cn.zhengjianzhao.fileProvider", photoFile);
        } else {
            uri = Uri.fromFile(new File(filePath));
        }

        // The extension is whatever follows the last dot. With no dot, lastIndexOf gives -1 and
        // the whole path is used, and the MIME lookup can return null.
        String fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setType(mime);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, title));
    }

    public void shareImages(String title, String subject, final ArrayList<String> filePaths) {
        // An empty list returns before any chooser opens.
        if (filePaths.size() == 0) {
            return;
        }
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (String file : filePaths) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileUtils.getFileUri(this, new File(file));
            } else {
                uri = Uri.fromFile(new File(file));
            }
            imageUris.add(uri);
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        String mime = "image/*";
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setType(mime);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        startActivity(Intent.createChooser(shareIntent, title));
    }

    // 根据系统版本返回读取图片所需的存储权限
    public String getStoragePermission() {
        int sdkInt = Build.VERSION.SDK_INT;
        // API 33 and up returns READ_MEDIA_IMAGES, 29 to 32 return READ_EXTERNAL_STORAGE, and
        // below 29 it returns WRITE_EXTERNAL_STORAGE.
        if (sdkInt >= 29) {
            if (sdkInt >= 33) {
                return "android.permission.READ_MEDIA_IMAGES";
            }
            return "android.permission.READ_EXTERNAL_STORAGE";
        }
        return "android.permission.WRITE_EXTERNAL_STORAGE";
    }


    public void checkGoogleConnectivity() {

        //需要请求的API
        String url = "https://www.google.com";
        // A reply from the Google site sets the app's test mode to true, and a failure sets it to
        // false. The request is tagged with this activity.
        MainApplication.getInstance().getHttpClient().newRequest().url(url).tag(this).enqueue(new HttpCallback() {
            @Override
            public void onSuccess(Object response, int code, String msg, Headers headers) {
                AppLog.debug(TAG, "google onSuccess");
                MainApplication.getInstance().setTestMode(true);
            }

            @Override
            public void onFailure(int code, String msg) {
                AppLog.debug(TAG, "google onFailure");
                MainApplication.getInstance().setTestMode(false);
            }
        });
    }

    public void openFile(String title, String subject, final String filePath) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File photoFile = new File(filePath);
            uri = FileProvider.getUriForFile(this, "com.melvivo.cn.zhengjianzhao.fileProvider", photoFile);
        } else {
            uri = Uri.fromFile(new File(filePath));
        }

        String fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        try {

            // If no app can open the file type, the error is caught and shown as a toast.
            Intent openFileIntent = new Intent(android.content.Intent.ACTION_VIEW);
            openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            openFileIntent.setDataAndType(uri, mime);
            startActivity(openFileIntent);
        } catch (Exception ex) {
            showToastRes(R.string.tip_file_open_fail);
            AppLog.error(ex);
        }
    }



    public void showVipLoginFragment(int type) {
        // Removing the old fragment first means only one dialog with the tag "vipLoginFragment" is
        // shown. The back-stack entry lets Back close it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("vipLoginFragment");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        // The logged-in flag is true only when user info exists and reports being logged in.
        VipLoginFragment.newInstance(app, app.getUserInfo()!=null && app.getUserInfo().isLogin(),type).show(ft, "vipLoginFragment");
    }

    public void onUserInfoUpdated() {
    }

    private void handleWxLoginInfo(Bundle bundle) {
        // The bundle comes from the login.wx.info broadcast. The union id is kept in both unionId
        // and wxUnionId.
        loginType = "wx_login";
        nickNameCopy = nickName = bundle.getString("nickname");
        unionId = bundle.getString("unionid");
        this.wxUnionId = unionId;

        imagePath = bundle.getString("userFace");
        token = bundle.getString("token");
        tokenExpireSeconds = 7200L;
        AppLog.debug(TAG, "uid:" + this.unionId + ",昵称：" + this.nickNameCopy+ ", user_face : " + this.imagePath);
        // Downloading the face image finally rewrites imagePath to its local location.
        downloadUserFace();
    }

    private void handleWxLoginResult(String response) {


        AppLog.debug(TAG, "wechat : " + response);
        AppLog.debug(TAG, "isGotoPayAfterBindSocial : " + app.isGotoPayAfterBindSocial());
        if (CommonUtils.isEmpty(response)) {
            return;
        }
        Gson gson = new Gson();
        Type type=new TypeToken<UserInfomation>(){}.getType();
        UserInfomation user=gson.fromJson(response,type);
        // A code above 0 is a server error. Its message is shown, and the hook still runs so
        // screens can refresh.
        if (user.getCode() > 0) {
            showToast(user.getMessage());
            onUserInfoUpdated();
            return;
        }
        app.saveUserInfo(user.getValue());

        onUserInfoUpdated();

        // 关闭登录窗口
        if(BaseService.findActivity(LoginActivity.class.getSimpleName())!=null){
            BaseService.findActivity(LoginActivity.class.getSimpleName()).finish();
        }

        // The flag set by the bind.or.pay broadcast is cleared before GiftActivity opens, so it is
        // acted on only once.
        if(app.isGotoPayAfterBindSocial()){
            app.setGotoPayAfterBindSocial(false);
            startGiftActivity();
        }
    }

    private void handleRecognizeResult(String response) {

        AppLog.debug(TAG, "recognize : " + response);
        if (CommonUtils.isEmpty(response)) {
            return;
        }

        Gson gson = new Gson();
        Type type=new TypeToken<RecognizeInfo>(){}.getType();
        RecognizeInfo recognizeInfo = gson.fromJson(response,type);
        if (recognizeInfo.getCode() > 0) {
            return;
        }
        // Only the recognize part of the saved user is replaced, and then the whole user is saved
        // back.
        UserInfo userInfo = app.getUserInfo();
        userInfo.setRecognize(recognizeInfo.getValue());
        app.saveUserInfo(userInfo);
    }

    private void handleAppLaunchResult(String response) {


        AppLog.debug(TAG, "launch base_activity : " + response);
        if (CommonUtils.isEmpty(response)) {
            return;
        }

        Gson gson = new Gson();
        Type type=new TypeToken<UserInfomation>(){}.getType();
        UserInfomation user = gson.fromJson(response,type);
        // As in the other handlers, a code above 0 shows the server message and keeps the stored
        // user.
        if (user.getCode() > 0) {
            showToast(user.getMessage());
            return;
        }

        app.saveUserInfo(user.getValue());

        onUserInfoUpdated();

    }

    private void handleLogoutResult(String response) {

        hideLoading();

        AppLog.debug(TAG, "wechat : " + response);
        if (CommonUtils.isEmpty(response)) {
            return;
        }

        Gson gson = new Gson();
        Type type=new TypeToken<UserInfomation>(){}.getType();
        UserInfomation user=gson.fromJson(response,type);
        if (user.getCode() > 0) {
            showToast(user.getMessage());
            return;
        }
        // The user returned by the logout call replaces the stored one.
        app.saveUserInfo(user.getValue());

        onUserInfoUpdated();
    }

    private void handleRecognizeInfo(String response) {
        AppLog.debug(TAG, "recognizeInfo : " + response);
        if (CommonUtils.isEmpty(response)) {
            return;
        }
        Gson gson = new Gson();
        Type type=new TypeToken<RecognizeDefaultInfo>(){}.getType();
        RecognizeDefaultInfo resultInfo = gson.fromJson(response,type);
        // Only a non-error reply is cached. loadRecognizeDefaultInfo then finds the cache filled
        // and parses it, without posting another request.
        if(resultInfo!=null && resultInfo.getCode()<=0){
            DialogUtils.putString(this,"data_recognize_info_default",response);
            this.loadRecognizeDefaultInfo();
        }
    }

    public void checkAppVersion(boolean silent) {

        // If the directory doesn't exist, create it
        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // mkdir creates only the last directory level, and its result is not checked.
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        // When the app reports ready, the user gets a downloading toast and no version request is
        // sent.
        if(app.isAppReady()){
            showToast("正在下载更新...");
            hideLoading();
        } else {
            // The silent flag is stored before the request so processUpdateInfo can read it when
            // the reply comes.
            isSilentUpdateCheck = silent;
            String fields = "";
            String requestData = RequestSigner.sign(this, fields);
            postRequest(apiHandler, "api/v2.user/checkAppVersion", requestData);
        }
    }

    public void loginWithWeixinCode(String code){

        String contactID=app.getCurrentUserId()+"";
        String fields="\"code\":\"" + code +"\",\"userId\":\""+ contactID + "\",\"type\":\"weixin\"";
        // The log masks the code, so it prints "code":"***" followed by the user id and type.
        AppLog.info(TAG, "fields : " + fields.replace("\"code\":\"" + code + "\"", "\"code\":\"***\""));
        // An empty code posts nothing. A logged-in user binds WeChat to the account, and anyone
        // else logs in with it.
        if (!CommonUtils.isEmpty(code)) {
            String apiUrl="api/v2.user/bindWeixin";
            if(!app.isLoggedIn()){
                apiUrl="api/v2.user/loginByWeixin";
            }

            String requestData = RequestSigner.sign(this, fields);
            postRequest(apiHandler, apiUrl, requestData);
        }
    }

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets the translucent-status bit and AND with its complement clears it, leaving
            // other window flags as they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public void loadRecognizeDefaultInfo() {
        // An empty cache triggers a request whose reply handleRecognizeInfo caches, and that ends
        // in this method again.
        String jsonData= DialogUtils.getString(this,"data_recognize_info_default");
        if(CommonUtils.isEmpty(jsonData)){
            showLoading();
            String requestData = RequestSigner.sign(this,"");
            postRequest(apiHandler,"api/recognize/recognizeInfo",requestData);
        }
        else{
            Type type=new TypeToken<RecognizeDefaultInfo>(){}.getType();
            Gson gson = new Gson();
            recognizeDefaultInfo =gson.fromJson(jsonData,type);
            if(recognizeDefaultInfo!=null && vipTipView!=null){
                ArrayList<VipLevel> vipLevels=recognizeDefaultInfo.getValue().getLevels();
                float shareRMB=6.0F;
                // The loop keeps only the last level's year price. For levels at 30 and 60 the
                // result is 60, and an empty list keeps 6.0.
                for(VipLevel level:vipLevels){
                    shareRMB=(float) level.getYearPrice();
                }

                // The check compares Locale objects by reference, so only the Locale.JAPANESE
                // instance itself triggers multiplying by 20, which turns 60 into 1200.
                if (app.getLocale() == Locale.JAPANESE) {
                    shareRMB = shareRMB * 20.0F;
                }
                vipTipView.setText(String.format(getString(R.string.vip_tip_des), shareRMB));

            }
        }
    }

    private void prepareImagePath(File file) {

        // Only the path changes here. The file stays where it was downloaded.
        imageDir= CommonUtils.getImageDir();
        imagePath =imageDir + CommonUtils.getFileName(file.getAbsolutePath());
    }


    /**
     * Handles the message loadShareImage posts once the share image is ready.
     */
    public static class ShareHandler extends Handler {
        public final WeakReference<BaseActivity> activityRef;

        public ShareHandler(BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                // arg1 1 closes the loading dialog and sends a webpage share. Both WeChat types go
                // to WeChat, and isTimelineScene chooses between them.
                if (msg.arg1 == 1) {
                    activity.hideLoading();
                    switch (activity.shareType) {
                        case SHARE_TYPE_WX_FRIEND:
                        case SHARE_TYPE_WX_TIMELINE:
                            AppLog.info(TAG, "goto shareTOWX");
                            activity.shareWebpageToWx();
                            break;
                        case SHARE_TYPE_WEIBO:
                            AppLog.info(TAG, "goto shareTOWB");
                            activity.shareWebpageToWeibo();
                            break;
                        default:
                            break;
                    }

                }
            }
        }
    }
    /**
     * The confirm button sends bind.or.pay. actionReceiver handles it while this activity is
     * resumed, either opening GiftActivity or asking for login first.
     */
    public void showJoinVipDialog(){
        DialogUtils.showDialog(this, getResources().getString(R.string.dialog_tip_warning),
                getResources().getString(R.string.video_ad_load_fail),
                null, 2, getResources().getString(R.string.join_vip), getResources().getString(R.string.cancel), null,
                new Handler() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        switch (msg.what) {
                            // 点击确定
                            case 1: {
                                Intent intent = new Intent();
                                intent.setAction("com.melvivo.cn.zhengjianzhao.bind.or.pay");
                                sendBroadcast(intent);
                                break;
                            }
                            case 0:
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    // 统计广告点击事件
    private void reportAdClick() {
        // Outside VIP mode one generic event is recorded. In VIP mode 110002 records the batch
        // event, 110003 and 110004 both record the translate event, and unknown codes record
        // nothing.
        if (!isVipAdMode) {
            MobclickAgent.onEvent(this, "feecat_adclicks");
        } else {
            switch (adType) {
                case 110001:
                    MobclickAgent.onEvent(this, "normal_ocr_adclicks");
                    break;
                case 110002:
                    MobclickAgent.onEvent(this, "batch_ocr_adclicks");
                    break;
                case 110003:
                    MobclickAgent.onEvent(this, "translate_adclicks");
                    break;
                case 110004:
                    MobclickAgent.onEvent(this, "translate_adclicks");
                    break;
                default:
                    break;
            }
        }
    }

    public void onShareAppSucceed(){
        // Reads the flag stored by show.share.app. A true flag asks the server for an extra
        // recognition only when the user still has share credits left.
        boolean fromVipLogin=PrefsHelper.getBoolean("tool_share_to_add_recognize",false);
        AppLog.info(TAG,"shareAppSucceed fromVipLogin : " + fromVipLogin);
        if (fromVipLogin) {
            if(app.getUserInfo()!=null && app.getUserInfo().getRecognize().getRemainShare()>0){
                PrefsHelper.put("tool_share_to_add_recognize_add_one", Boolean.valueOf(true));
                String fields="\"userId\":\""+app.getCurrentUserId() +"\", \"recognizeType\":\"share\"";//补发分享识别次数
                String requestData = RequestSigner.sign(this,fields);
                postRequest(apiHandler,"api/recognize/recognize",requestData);
            }

            // The flag is cleared whether or not the request was sent, so one share grants at most
            // one request.
            PrefsHelper.put("tool_share_to_add_recognize", Boolean.valueOf(false));
        }
    }

    public ShareHelper.ShareListener shareListener = new ShareHelper.ShareListener() {
        @Override
        public void onShareImageReady(String path) {
            hideLoading();
            // Any open share dialog is closed before the new one, so only one is on screen.
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
                shareDialog = null;
            }
            // The Weibo SDK readies itself in the background, so it is set up before Weibo can be picked.
            if (weiboApi == null) {
                initWeiboApi();
            }
            shareDialog = new ShareDialog(BaseActivity.this, getString(R.string.app_name), "用拍照完成笔记，你负责好好听讲", "https://share.example/sharetoyou.html", path);
            shareDialog.show();
        }
    };
    /**
     * Both handlers are created with the activity. The no-argument Handler constructor ties them
     * to the constructing thread's looper.
     */
    public final ApiHandler apiHandler = new ApiHandler(this);
    public final ShareHandler shareHandler = new ShareHandler(this);

    //wechat
    private String makeTransactionId(final String type) {
        // A null type gives the milliseconds alone. Otherwise the type is put in front, as in
        // "webpage" followed by the time.
        if(type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }
    }


    //region 透明化状态栏颜色
    public void setTranslucentBars(boolean on) {
        // Sets or clears the translucent status and navigation flags together in a single
        // setAttributes call.
        Window win = this.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }

        bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }

        win.setAttributes(winParams);
    }
    //endregion

}
