package jp.ne.valrevex.android.game.sorairo_garden.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.game.view.TextLabel;
import jp.ne.valrevex.android.game.sorairo_garden.Host;
import jp.ne.valrevex.android.game.sorairo_garden.Peer;
import jp.ne.valrevex.android.game.sorairo_garden.area.AreaSelectScene;
import jp.ne.valrevex.android.game.sorairo_garden.event.scene.LoginScene;

/** The two-player lobby, its matches' shared flows and the score screens, against the stand-in with bob as a Peer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class TwoPlayerLobbyTest
{
    private static final int T = 20000;
    private Host host;
    private TwoPlayerLobby lobby;

    /** alice logs in and taps the area of the game (x of its icon); bob logs in and enters the lobby's chat group. */
    private Peer open(float areaX, int group) throws Exception
    {
        Host.ensureServer(Host.LOCAL);
        host = new Host(Host.LOCAL);
        assertTrue(host.await(() -> host.top() instanceof LoginScene, T));
        host.tap(450, 195);
        host.type("alice");
        host.tap(450, 225);
        host.type("alice-pass");
        host.tap(655, 222);
        assertTrue(host.await(() -> host.top() instanceof AreaSelectScene, 2 * T));
        host.pump(300);
        host.tap(areaX, 234);
        assertTrue(host.await(() -> host.top() instanceof TwoPlayerLobby && ((TwoPlayerLobby)host.top()).gameServer != null, T));
        lobby = (TwoPlayerLobby)host.top();
        Peer bob = new Peer("bob").login("bob-pass", group);
        bob.send("command", "enter", "group_id", "" + (100 * group + 11), "user_id", "bob", "name", "Bob", "color", 0, "ip", "");
        return bob;
    }

    private void tapRoom(int i)
    {
        host.tap(530, lobby.rooms[i].getY() + 24);
    }

    private void tap(TextLabel button)
    {
        host.tap(button.getLeft() + button.getWidth() / 2f, button.getTop() + button.getHeight() / 2f);
    }

    private static JSONObject waitList(Peer bob, String userId, int state) throws Exception
    {
        return bob.await(m -> "wait_list".equals(m.optString("command")) && m.optString("user_id").equals(userId)
                && m.optInt("state") == state, T);
    }

    private AlertDialog dialog(String containing)
    {
        assertTrue(host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(((ShadowAlertDialog)org.robolectric.shadow.api.Shadow.extract(ShadowAlertDialog.getLatestAlertDialog())).getMessage()).contains(containing), T));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Jobs 1 and 2: waiting in a room and stopping; a challenge refused, then accepted, on both sides; leaving the match. */
    @Test
    public void roomsChallengesAndLeaving() throws Exception
    {
        Peer bob = open(362, 101);
        String room1 = lobby.rooms[0].getId(), room2 = lobby.rooms[1].getId();
        // alice waits in room 1 and stops again
        tapRoom(0);
        assertEquals(room1, waitList(bob, "alice", 1).getString("group_id"));
        tapRoom(0);
        waitList(bob, "-", 0);
        // bob challenges alice while she waits: she gets his record and says no, then yes
        tapRoom(0);
        waitList(bob, "alice", 1);
        bob.send("command", "req_fight", "oppo_uid", "alice");
        dialog("Bob").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(0, bob.await(m -> "answer_to_req_fight".equals(m.optString("command")), T).getInt("yes_no"));
        bob.send("command", "req_fight", "oppo_uid", "alice");
        dialog("Bob").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, bob.await(m -> "answer_to_req_fight".equals(m.optString("command")), T).getInt("yes_no"));
        assertTrue(host.await(() -> host.top() instanceof BattleScene, T));
        BattleScene match = (BattleScene)host.top();
        assertFalse(match.vsComputer);
        assertTrue(match.isPractice());
        assertEquals(room1, match.getName());
        host.shot(new File("/tmp/h10-shots/t-match.png"));
        // alice leaves the match: bob is told, the room is free again
        host.pump(500);
        tap(match.giveUpButton);
        bob.await(m -> "finish_fight".equals(m.optString("command")), T);
        assertTrue(host.await(() -> host.top() == lobby, T));
        // bob waits in room 2; alice challenges him, he refuses, then accepts
        bob.send("command", "wait", "group_id", room2);
        waitList(bob, "bob", 1);
        host.pump(300);
        tapRoom(1);
        JSONObject req = bob.await(m -> "req_fight".equals(m.optString("command")), T);
        assertEquals("alice", req.getString("user_id"));
        bob.send("command", "answer_to_req_fight", "group_id", room2, "user_id", "bob", "oppo_uid", "alice", "yes_no", 0);
        dialog("Bob");
        tapRoom(1);
        bob.await(m -> "req_fight".equals(m.optString("command")), T);
        bob.send("command", "answer_to_req_fight", "group_id", room2, "user_id", "bob", "oppo_uid", "alice", "yes_no", 1);
        assertTrue(host.await(() -> host.top() instanceof BattleScene, T));
        match = (BattleScene)host.top();
        assertFalse(match.isPractice());
        assertEquals(room2, match.getName());
        assertTrue(lobby.getScene(room2) == match);
        bob.close();
        host.close();
    }
}
