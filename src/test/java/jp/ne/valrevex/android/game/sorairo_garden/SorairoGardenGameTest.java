/*
 * Checks the bottom bar against the local server. Music, sound and bell are turned off at y = 484,
 * and after a restart the test expects them to stay off even though the bell was set on in
 * UserSession in between. Turning music back on must also reach the stored isBgmEnabled setting.
 * The manual button's URL is checked on the login, area and hit-and-blow scenes.
 */
package jp.ne.valrevex.android.game.sorairo_garden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.ne.valrevex.android.game.sorairo_garden.area.AreaSelectScene;
import jp.ne.valrevex.android.game.sorairo_garden.event.scene.LoginScene;
import jp.ne.valrevex.android.game.sorairo_garden.hitandblow.HitAndBlowGame;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;

/** The bottom bar: the music, sound and bell toggles and the manual button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the screens lay out their buttons by measured text: taps need real fonts
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class SorairoGardenGameTest
{
    /**
     * Each call builds a new activity and waits up to 8 s for the login scene; callers must run
     * Host.ensureServer first.
     */
    private static Host start()
    {
        Host host = new Host(Host.LOCAL);
        assertTrue(host.await(() -> host.top() instanceof LoginScene, 8000));
        return host;
    }

    @Test
    public void togglesTakeEffectAndStaySaved() throws Exception
    {
        Host.ensureServer(Host.LOCAL);
        Host host = start();
        // All three start enabled; the toggles below each flip one of them.
        assertTrue(host.game.getBgmPlayer().isEnabled() && host.game.getSoundPlayer().isEnabled() && UserSession.isBellEnabled());
        host.tap(346, 484);
        host.tap(462, 484);
        host.tap(581, 484);
        assertFalse(host.game.getBgmPlayer().isEnabled());
        assertFalse(host.game.getSoundPlayer().isEnabled());
        assertFalse(UserSession.isBellEnabled());
        host.close();

        // Setting the bell on in memory before the restart shows that start-up reads the saved
        // value: the check below still expects it off.
        UserSession.setBellEnabled(true);
        host = start();
        assertFalse(host.game.getBgmPlayer().isEnabled());
        assertFalse(host.game.getSoundPlayer().isEnabled());
        assertFalse(UserSession.isBellEnabled());
        host.tap(346, 484);
        assertTrue(host.game.getBgmPlayer().isEnabled());
        // Reads the stored setting directly, with false as the default, so a missing key would
        // fail the check.
        assertTrue(host.game.getBooleanSetting("isBgmEnabled", false));
        host.close();
    }

    /**
     * Taps the manual button and returns the URL of the intent it started; if nothing was started,
     * getDataString() is called on null and throws.
     */
    private String manual(Host host)
    {
        host.tap(849, 484);
        return shadowOf(host.activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void manualForTheScreenShown() throws Exception
    {
        Host.ensureServer(Host.LOCAL);
        Host host = start();
        // The manual pages live under this path on the local server, and each carries lang=en.
        String base = "http://127.0.0.1/soft/game/sorairo_garden/";
        assertEquals(base + "mainUnit/first_help.html?lang=en", manual(host));
        host.logIn("alice", "alice-pass");
        assertTrue(host.await(() -> host.top() instanceof AreaSelectScene, 15000));
        assertEquals(base + "mainUnit/select_area_help.html?lang=en", manual(host));
        // The second area icon at y = 234, which the test expects to open the hit-and-blow game.
        host.tap(361, 234);
        assertTrue(host.await(() -> host.top() instanceof HitAndBlowGame, 5000));
        assertEquals(base + "hit_and_blow/manual.html?lang=en", manual(host));
        host.close();
    }
}
