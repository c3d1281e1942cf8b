/*
 * Umeng matches onPageStart and onPageEnd by the activity's simple class name, so the two calls
 * must be paired, and two activities sharing a simple name count as one page.
 */
package unnamed;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Umeng page statistics: each activity is counted as a page named after its class.
 */
public class PageTracker {

    public static void onPageResume(Activity activity) {
        MobclickAgent.onPageStart(activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        MobclickAgent.onPageEnd(activity.getClass().getSimpleName());
    }
}
