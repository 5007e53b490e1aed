/*
 * Checks two engine services on the Robolectric application: settings committed by one
 * PreferenceStore are read by a new store of the same name, and StringResolver finds a string
 * resource by its name.
 */
package app.game.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsReadBack() {
        PreferenceStore store = new PreferenceStore(context, "test");
        store.load();
        store.putInt("run_count", 3);
        store.putString("lang", "ja");
        store.commit();
        PreferenceStore again = new PreferenceStore(context, "test");
        // A second instance with the same name reads back what the first one committed.
        assertEquals(3, again.getInt("run_count", 0));
        assertEquals("ja", again.getAnyValue("lang"));
    }

    @Test
    public void stringByName() {
        // The package name is set before any lookup by name.
        StringResolver.setPackageName(context.getPackageName());
        assertEquals("Sorairo Garden", new StringResolver(context.getResources()).getStringByName("app_name"));
    }
}
