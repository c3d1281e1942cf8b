/*
 * Robolectric test that picks Japanese and then Chinese on the language screen and checks each
 * choice through the main screen it restarts. choose asserts that the sent intent targets
 * MainActivity with both the new-task and clear-task flags, builds that activity from it and
 * returns the name in the first row of its list. After each choice the row just chosen must have a
 * drawable at compound index 2.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvivo.cn.zhengjianzhao.MainActivity;
import com.melvivo.cn.zhengjianzhao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingLanguageActivityTest {

    /** Taps a language and returns the first preset of the MainActivity that the switch starts. */
    private static String choose(SettingLanguageActivity activity, int id) {
        CommonUtils.lastClickTime = 0;
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Masking with the two flags ignores any other flags on the intent, so only these two must
        // be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // A fresh MainActivity built from the sent intent shows the language now in effect, so its
        // first row name must change with each choice.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView recycler = main.findViewById(R.id.recycler);
        return ((TextView) recycler.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.size_name)).getText().toString();
    }

    @Test
    public void switchesMainScreenToJapaneseAndBackToChinese() {
        SettingLanguageActivity activity = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();

        assertEquals("履歴書など", choose(activity, R.id.recognize_header_language_jp_tv));
        // Index 2 of getCompoundDrawables is the right drawable, which must be set on the row just
        // chosen.
        assertNotNull(activity.jaLanguageView.getCompoundDrawables()[2]);
        assertEquals("一寸", choose(activity, R.id.recognize_header_language_cn_en_tv));
        assertNotNull(activity.cnEnLanguageView.getCompoundDrawables()[2]);
    }
}
