/*
 * Covers the area scene, reached by logging in as alice through the login fields. A Peer logged in
 * as bob on group 11 must show up as one member in the gchat count, while voltage stays at zero.
 * Two taps at y = 312 must show each area's explanation text among the Android views. Each lobby
 * icon is then tapped and the matching scene class checked, with the area scene put back by hand
 * each time. A second test uses a separate Peer to certify alice's session while she is logged in
 * and after she logs out.
 */
package jp.ne.valrevex.android.game.sorairo_garden.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.game.view.SyncMap;
import jp.ne.valrevex.android.game.sorairo_garden.Host;
import jp.ne.valrevex.android.game.sorairo_garden.Peer;
import jp.ne.valrevex.android.game.sorairo_garden.cards.TwoPlayerGame;
import jp.ne.valrevex.android.game.sorairo_garden.event.scene.LoginScene;
import jp.ne.valrevex.android.game.sorairo_garden.gchat.GchatRoom;
import jp.ne.valrevex.android.game.sorairo_garden.hitandblow.HitAndBlowGame;
import jp.ne.valrevex.android.game.sorairo_garden.party.VoltageGameScene;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;

/** The area screen, reached by a member's log-in: member counts, explanations, the lobbies, log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the screens lay out their buttons by measured text: taps need real fonts
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class AreaSelectSceneTest
{
    /**
     * The member log-in takes up to 15 s to reach the area scene, longer than the 8 s start.
     */
    private Host logIn() throws Exception
    {
        Host.ensureServer(Host.LOCAL);
        Host host = new Host(Host.LOCAL);
        assertTrue(host.await(() -> host.top() instanceof LoginScene, 8000));
        host.logIn("alice", "alice-pass");
        assertTrue(host.await(() -> host.top() instanceof AreaSelectScene, 15000));
        return host;
    }

    /**
     * Searches depth-first for a TextView whose text equals the given text exactly; only the
     * TextView's own visibility is checked, not its parents'.
     */
    private static boolean shows(View view, String text)
    {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            return text.equals(((TextView)view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
                if (shows(((ViewGroup)view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void countsExplanationsAndLobbies() throws Exception
    {
        // Bob logs in before the app starts, so his presence is already on the server when alice's
        // area scene asks for counts.
        Peer bob = new Peer("bob").login("bob-pass", 11);
        Host host = logIn();
        // The counts are drawn on the canvas; the scene keeps them by area name.
        SyncMap<String, Integer> counts = Host.field(host.top(), "memberCountByName");
        // The counts are filled in asynchronously, so the test waits for gchat to reach 1; voltage
        // is read once after that.
        assertTrue(host.await(() -> Integer.valueOf(1).equals(counts.get("gchat")), 10000));
        assertEquals(Integer.valueOf(0), counts.get("voltage"));
        bob.close();

        host.tap(251, 312);
        assertTrue(host.await(() -> shows(host.layout, "Chat with other players in Garden Chat."), 3000));
        host.tap(583, 312);
        assertTrue(host.await(() -> shows(host.layout, "Build a party and battle in Voltage Party."), 3000));

        // The x positions of the four lobby icons, in the same order as the lobby classes below.
        float[] icons = {195, 361, 527, 694};
        Class<?>[] lobbies = {GchatRoom.class, HitAndBlowGame.class, VoltageGameScene.class, TwoPlayerGame.class};
        for (int i = 0; i < icons.length; i++)
        {
            Class<?> lobby = lobbies[i];
            host.tap(icons[i], 234);
            // The class name in the message tells which icon failed.
            assertTrue(lobby.getName(), host.await(() -> lobby.isInstance(host.top()), 5000));
            host.game.setEvent(new AreaSelectScene()); // back to the areas, as leaving a lobby does
            // Gives the new area scene time to lay out before the next icon is tapped.
            host.pump(300);
        }
        host.close();
    }

    @Test
    public void logOut() throws Exception
    {
        Host host = logIn();
        // Alice's session id and her group 11 port, taken from the app so the Peer can certify
        // with them.
        String session = UserSession.getSessionId();
        int port = UserSession.getPort(11);
        Peer check = new Peer("alice");
        // -99 is the answer Peer.login also takes as success, so the session is live before
        // logging out.
        assertEquals("-99", check.certify(session, port));
        check.close();

        host.pump(1000);
        // The test expects this tap to log out and bring back the login scene.
        host.tap(849, 436);
        assertTrue(host.await(() -> host.top() instanceof LoginScene, 5000));
        String state = null;
        // The session may end a little after the scene changes, so certification is retried every
        // 500 ms for up to 10 s until the area answers -9. Each certify opens a new socket, which
        // is closed at once.
        for (long end = System.currentTimeMillis() + 10000; !"-9".equals(state) && System.currentTimeMillis() < end; host.pump(500))
        {
            state = check.certify(session, port);
            check.close();
        }
        assertEquals("-9", state);
        host.close();
    }
}
