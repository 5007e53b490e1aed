/*
 * Smoke test of start-up: with the local server running, MainActivity must bring the login scene
 * to the top within eight seconds, and the activity is then closed.
 */
package jp.ne.valrevex.android.game.sorairo_garden;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.ne.valrevex.android.game.sorairo_garden.event.scene.LoginScene;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class MainActivityTest
{
    @Test
    public void startShowsLoginScreen() throws Exception
    {
        Host.ensureServer(Host.LOCAL);
        Host host = new Host(Host.LOCAL);
        assertTrue(host.await(() -> host.top() instanceof LoginScene, 8000));
        host.close();
    }
}
