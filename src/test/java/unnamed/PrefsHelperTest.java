package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    @Test
    public void valuesKeepTheirTypeAndShareOneStore() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.put("default_make_size", 1002);
        PrefsHelper.put("tool_share_to_add_recognize", Boolean.valueOf(true));
        DialogUtils.putString(context, "data_setting_language", "ja");

        assertEquals(1002, PrefsHelper.getInt("default_make_size", 0));
        assertTrue(PrefsHelper.getBoolean("tool_share_to_add_recognize", false));
        assertEquals("ja", PrefsHelper.getString("data_setting_language", null));
        assertEquals("ja", DialogUtils.getString(context, "data_setting_language"));
    }

    @Test
    public void chosenLocaleIsTheConstantItself() {
        LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), new Locale("ja", "JP"));
        assertSame(Locale.JAPANESE, LocaleHelper.getLocale());
    }
}
