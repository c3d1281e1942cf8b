/*
 * Shows a full-width sheet anchored at the bottom, using the dialog style. Each share button
 * builds one broadcast intent holding the URL, image path, title and description passed to the
 * constructor, plus the chosen type. Every button, including cancel, then closes the sheet.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melvivo.cn.zhengjianzhao.R;

/**
 * Lets the user pick where to share. The choice goes out as the app's share.information
 * broadcast, which BaseActivity turns into the WeChat or Weibo share.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Receivers must register for exactly this action string.
     */
    public static final String ACTION_SHARE = "com.melvivo.cn.zhengjianzhao.share.information";

    /**
     * These values are sent as the shareType int extra, so the receiver reads 0, 1 or 2.
     */
    public static final int SHARE_TYPE_WX_FRIEND = 0;
    public static final int SHARE_TYPE_WX_TIMELINE = 1;
    public static final int SHARE_TYPE_WEIBO = 2;

    public final Activity activity;
    public final String title;
    public final String desc;
    public final String url;
    public final String imagePath;

    public ShareDialog(Activity activity, String title, String desc, String url, String imagePath) {
        super(activity, R.style.dialog);
        this.activity = activity;
        this.title = title;
        this.desc = desc;
        this.url = url;
        this.imagePath = imagePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shared_share_dialog);
        Window window = getWindow();
        if (window != null) {
            // Gravity and layout are set on the window so the sheet spans the screen width at the
            // bottom.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Unlike LoadingDialog, a tap outside closes this dialog.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.shared_share_wx_friend).setOnClickListener(this);
        findViewById(R.id.shared_share_wx_timeline).setOnClickListener(this);
        findViewById(R.id.shared_share_weibo).setOnClickListener(this);
        findViewById(R.id.shared_share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.shared_share_wx_friend) {
            sendShare(SHARE_TYPE_WX_FRIEND);
        } else if (id == R.id.shared_share_wx_timeline) {
            sendShare(SHARE_TYPE_WX_TIMELINE);
        } else if (id == R.id.shared_share_weibo) {
            sendShare(SHARE_TYPE_WEIBO);
        }
        // dismiss runs after every click, so cancel needs no branch of its own.
        dismiss();
    }

    public void sendShare(int shareType) {
        Intent intent = new Intent(ACTION_SHARE);
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("webUrl", url);
        // The image goes out as a local path under the imageUrl key, and the receiver must read
        // these exact extra names.
        intent.putExtra("imageUrl", imagePath);
        intent.putExtra("shareTitle", title);
        intent.putExtra("shareDes", desc);
        intent.putExtra("shareType", shareType);
        activity.sendBroadcast(intent);
    }
}
