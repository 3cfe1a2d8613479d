package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void valuesGoThroughTheContentProvider() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("fallback", AppPreferences.getDataVersion(context, "fallback"));
        AppPreferences.setDataVersion(context, "v7");
        AppPreferences.setLastAppStart(context, 1234L);
        assertEquals("v7", AppPreferences.getDataVersion(context, "fallback"));
        assertEquals(1234L, AppPreferences.getLastAppStart(context, 0L));
    }
}
