package jp.ne.valrevex.android.game.sorairo_garden.event.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.ne.valrevex.android.game.sorairo_garden.Host;
import jp.ne.valrevex.android.game.sorairo_garden.area.AreaSelectScene;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class LoginSceneTest
{
    private Host host;

    @Before
    public void start() throws Exception
    {
        Host.ensureServer(Host.LOCAL);
        host = new Host(Host.LOCAL);
        assertTrue(host.await(() -> host.top() instanceof LoginScene, 8000));
    }

    @After
    public void stop()
    {
        host.close();
    }

    private void login(String id, String password)
    {
        host.tap(450, 195);
        host.type(id);
        host.tap(450, 225);
        host.type(password);
        host.tap(655, 222);
    }

    private String alert(long ms)
    {
        host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, ms);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
    }

    @Test
    public void memberLogIn()
    {
        login("alice", "wrong-pass");
        assertEquals("x", alert(5000));
    }
}
