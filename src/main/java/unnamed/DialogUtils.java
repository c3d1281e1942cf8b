/*
 * Static helpers the UI calls directly: preference access through PrefsHelper, alert dialogs that
 * report the chosen button as a Handler message, HTML messages whose links open WebViewActivity,
 * store and launcher-shortcut lookups, process names, and bitmap scaling and encoding. The only
 * shared state is the showing flag, which is set when any dialog built here is shown and cleared
 * when one is dismissed. Bitmap helpers may recycle their input or hand it back unchanged, so
 * callers must compare identities before recycling anything.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.ui.WebViewActivity;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

public class DialogUtils {

    public static final String TAG = "DialogUtils";

    /**
     * WeChat rejects share thumbnails above 32 KB.
     */
    public static final int THUMB_MAX_BYTES = 32 * 1024;

    /**
     * Matches "<" followed by a letter or "/" up to the next ">", so "<b>" or "</a>" switch a
     * message to HTML while "a < b" stays plain text.
     */
    private static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z/][^>]*>");

    /**
     * One flag for all dialogs: with two open, the first dismiss already clears it.
     */
    private static volatile boolean showing = false;

    // region preferences

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes them to disk in the background.
        PrefsHelper.getPrefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // null when the key was never stored.
        return PrefsHelper.getPrefs(context).getString(key, null);
    }

    // endregion

    // region dialogs

    /**
     * Shows a dialog with one (buttons == 1) or two buttons. The handler receives what 1 for the
     * positive button and what 0 for the negative button, back or cancel.
     */
    public static void showDialog(Context context, String title, String message, View view, int buttons,
                                  String positive, String negative, Handler handler) {
        showDialog(context, title, message, view, buttons, positive, negative, null, handler);
    }

    public static void showDialog(Context context, String title, String message, View view, int buttons,
                                  String positive, String negative,
                                  DialogInterface.OnDismissListener dismissListener, final Handler handler) {
        // A finishing or destroyed activity gets no dialog, and the handler receives no message at
        // all.
        if (context instanceof Activity && !isActivityValid((Activity) context)) {
            return;
        }
        // An array so the listener classes can write it; it keeps cancel from sending a second
        // result once a button has answered.
        final boolean[] answered = new boolean[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        final boolean html = message != null && HTML_TAG.matcher(message).find();
        if (message != null) {
            builder.setMessage(html ? buildClickableText(context, message) : message);
        }
        if (view != null) {
            builder.setView(view);
        }
        // Missing labels fall back to the platform's OK and Cancel strings; with buttons below 2
        // only the positive button exists, so back or an outside touch is the only way to send 0.
        builder.setPositiveButton(positive != null ? positive : context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        sendResult(handler, 1);
                    }
                });
        if (buttons >= 2) {
            builder.setNegativeButton(negative != null ? negative : context.getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            answered[0] = true;
                            sendResult(handler, 0);
                        }
                    });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!answered[0]) {
                    answered[0] = true;
                    sendResult(handler, 0);
                }
            }
        });
        // Runs for every way the dialog closes (button, cancel or a dismiss call), so the flag is
        // cleared each time.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showing = false;
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        showing = true;
        // The message TextView can only be looked up after show(); without LinkMovementMethod the
        // ClickableSpans would not receive taps.
        if (html) {
            TextView messageView = dialog.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    private static void sendResult(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public static boolean isShowing() {
        return showing;
    }

    public static boolean isActivityValid(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists from API 17; older releases are judged by isFinishing alone.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    /**
     * Turns the links of an HTML text into spans that open the page in WebViewActivity, titled
     * with the link text.
     */
    public static CharSequence buildClickableText(final Context context, String text) {
        Spanned spanned = Html.fromHtml(text == null ? "" : text);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        // Each URLSpan is swapped for a ClickableSpan over the same range; the span array is
        // fetched before the loop, so the edits inside it do not disturb the iteration.
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            final String url = span.getURL();
            // Book-title brackets are dropped from the link text, so "《Terms》" titles the page
            // "Terms".
            final String title = builder.subSequence(start, end).toString().replace("《", "").replace("》", "");
            builder.removeSpan(span);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("links", url);
                    intent.putExtra("title", title);
                    // Starting an activity from a non-Activity context requires a new task.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    // endregion

    // region system

    public static void openAppMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles market: links, the failure is only logged.
            AppLog.error(TAG, e);
        }
    }

    /**
     * Looks for a pinned launcher shortcut of this app; on launchers before API 26 the launcher's
     * favorites table is searched for the app name.
     */
    public static boolean hasShortcut(Context context) {
        // From API 26 the pinned shortcuts are asked for directly, and any one owned by this
        // package counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager == null) {
                return false;
            }
            for (ShortcutInfo info : manager.getPinnedShortcuts()) {
                if (context.getPackageName().equals(info.getPackage())) {
                    return true;
                }
            }
            return false;
        }
        String title = context.getString(R.string.app_name);
        // Older launchers are asked for a favorite whose title equals the app name; a missing
        // provider or a refused query yields false, and the cursor is closed in every case.
        Uri uri = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"title"}, "title=?", new String[]{title}, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The running processes are scanned for pid; from API 28 the fallback returns the name of
        // the calling process.
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return android.app.Application.getProcessName();
        }
        return null;
    }

    // endregion

    // region bitmaps

    /**
     * Scales the thumbnail down until its PNG form fits WeChat's 32 KB limit.
     */
    public static Bitmap prepareThumb(Bitmap bitmap) {
        Bitmap result = bitmap;
        // Each round shrinks both sides to 3/4 and re-encodes, e.g. 400×400 → 300×300 → 225×225,
        // until the PNG fits or a side is 8 px or less.
        while (result.getWidth() > 8 && result.getHeight() > 8 && pngSize(result) > THUMB_MAX_BYTES) {
            Bitmap smaller = Bitmap.createScaledBitmap(result, result.getWidth() * 3 / 4, result.getHeight() * 3 / 4, true);
            // Intermediate bitmaps are recycled but the caller's never is; the result is the input
            // itself when it already fits.
            if (result != bitmap) {
                result.recycle();
            }
            result = smaller;
        }
        return result;
    }

    private static int pngSize(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality is ignored for lossless PNG; the whole image is encoded just to measure its
        // size.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.size();
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens only after compress has written every byte.
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // The same object comes back when the size already matches, so only one of the two may be
        // recycled.
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Rotates by degree and scales so that the longer side is at most maxSide.
     */
    public static Bitmap rotateAndScale(Bitmap bitmap, int maxSide, int degree) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // For 4000×3000 with maxSide 2000, scale is 0.5 and the result is 2000×1500, or 1500×2000
        // after a 90° turn; smaller images keep scale 1.
        float scale = Math.max(w, h) > maxSide ? (float) maxSide / Math.max(w, h) : 1.0F;
        // Nothing to do: the input is returned and not recycled.
        if (scale == 1.0F && degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degree);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        // Otherwise the input is recycled, so callers must use only the returned bitmap.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    // endregion
}
