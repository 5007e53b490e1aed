package jp.ne.valrevex.android.game.sorairo_garden.event;

import static jp.ne.valrevex.android.game.sorairo_garden.Host.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.game.view.AppRegistry;
import app.game.view.HttpRequest;
import app.game.view.SyncList;
import app.game.view.TextInputView;
import app.game.view.TextLabel;
import jp.ne.valrevex.android.game.sorairo_garden.Host;
import jp.ne.valrevex.android.game.sorairo_garden.Peer;
import jp.ne.valrevex.android.game.sorairo_garden.area.AreaSelectScene;
import jp.ne.valrevex.android.game.sorairo_garden.chat.ErrorCodes;
import jp.ne.valrevex.android.game.sorairo_garden.event.scene.LoginScene;
import jp.ne.valrevex.android.game.sorairo_garden.ui.PlayerInfo;

/** The two-player lobby, its matches' shared flows and the score screens, against the local server with bob as a Peer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class TwoPlayerLobbyTest
{
    /**
     * This is the wait limit in ms for each await; the login waits twice as long.
     */
    private static final int T = 45000;
    private Host host;
    private TwoPlayerLobby lobby;
    private Peer bob;

    /** The app's sockets outlive its activity here: closed, so the next test finds the rooms empty. */
    @After
    public void close()
    {
        if (bob != null)
            bob.close();
        if (lobby != null)
            lobby.roomManager.disconnect();
        if (host != null)
            host.close();
    }

    /** alice logs in and taps the area of the game (x of its icon); bob logs in and enters the lobby's chat group. */
    private void open(float areaX, int group) throws Exception
    {
        Host.ensureServer(Host.LOCAL);
        host = new Host(Host.LOCAL);
        assertTrue(host.await(() -> host.top() instanceof LoginScene, T));
        host.logIn("alice", "alice-pass");
        assertTrue(host.await(() -> host.top() instanceof AreaSelectScene, 2 * T));
        // Taps go by screen position, so frames run first to let the area icons settle.
        host.pump(300);
        host.tap(areaX, 234);
        // This waits past the scene appearing, until its gameServer is set.
        assertTrue(host.await(() -> host.top() instanceof TwoPlayerLobby && ((TwoPlayerLobby)host.top()).gameServer != null, T));
        lobby = (TwoPlayerLobby)host.top();
        // alone in the lobby, alice is its one member; bob, who comes in later, is listed beside her
        assertTrue(host.await(() -> shows(lobby, "Alice"), T));
        bob = new Peer("bob").login("bob-pass", group);
        // The chat group id is 100*group+11: 101 gives "10111", and 91 gives "9111".
        bob.send("command", "enter", "group_id", "" + (100 * group + 11), "user_id", "bob", "name", "Bob", "color", 0, "ip", "");
        assertTrue(host.await(() -> shows(lobby, "Alice", "Bob"), T));
        // tapRoom and the button taps read these positions, so layout must be done before any test
        // taps.
        assertTrue(host.await(() -> lobby.rooms[1].getY() > 0 && lobby.vsComputerButton.getTop() > 0, T));
        host.pump(500);
        // dialog() looks at the latest alert, so none may be open when a test starts.
        assertNull(Host.openDialog());
    }

    /** The lobby's count line counts these names (given in sorted order), and its member list lists just them. */
    private static boolean shows(TwoPlayerLobby lobby, String... names)
    {
        List<String> listed = new ArrayList<>();
        // Names are pulled from the member panel's HTML; a missing panel counts as nobody listed.
        for (Matcher m = Pattern.compile("<div style='color: #\\w+;'>([^<]*)</div>").matcher(lobby.memberPanel == null ? "" : Host.html(lobby.memberPanel)); m.find(); )
            listed.add(m.group(1));
        // The list is sorted here, so callers must give the names sorted.
        Collections.sort(listed);
        return listed.equals(Arrays.asList(names))
                && field(lobby.titlePanel, "text").equals(text("unit_and_waiting").replace("$n", "" + names.length));
    }

    private void tapRoom(int i)
    {
        host.tap(530, lobby.rooms[i].getY() + 24);
    }

    private JSONObject waitList(String userId, int state) throws Exception
    {
        // State 1 with a user id means that user waits; state 0 with "-" means the room is free
        // again.
        return bob.await(m -> "wait_list".equals(m.optString("command")) && m.optString("user_id").equals(userId)
                && m.optInt("state") == state, T);
    }

    /** Presses a button of the dialog that shows the text. */
    private void answer(String containing, int button)
    {
        dialog(containing).getButton(button).performClick();
        host.pump(300);
    }

    /** alice waits in room 1, bob challenges, alice accepts; returns the match scene. */
    private BattleScene accepted() throws Exception
    {
        tapRoom(0);
        // Bob challenges only once the server reports her waiting.
        waitList("alice", 1);
        bob.send("command", "req_fight", "oppo_uid", "alice");
        answer(text("challenge_message"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.await(() -> host.top() instanceof BattleScene, T));
        return (BattleScene)host.top();
    }

    /** Both secret numbers chosen (alice by the Random and Decide buttons): it is alice's turn. */
    private void numbersChosen(BattleScene match) throws Exception
    {
        host.pump(300);
        host.tap(823, 147);
        host.tap(742, 147);
        // Bob sends his number only after alice's reaches him.
        bob.await(m -> "my_number".equals(m.optString("command")), T);
        bob.send("command", "my_number", "group_id", match.getGroupId(), "user_id", "bob", "oppo_uid", "alice", "number", "5678");
        assertTrue(host.await(match::isMyTurn, T));
    }

    private static String text(String key)
    {
        return AppRegistry.getPrimaryStrings().getStringByName(key);
    }

    private int wins(String column) throws Exception
    {
        bob.send("command", "record", "user_id", "alice");
        // The record reply carries each count under its own column, such as "win" or
        // "default_win".
        return bob.await(m -> "record".equals(m.optString("command")), T).getInt(column);
    }

    private AlertDialog dialog(String containing)
    {
        // The message is read through the shadow. String.valueOf turns a null message into "null",
        // so the wait fails instead of throwing.
        assertTrue(host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(((ShadowAlertDialog)org.robolectric.shadow.api.Shadow.extract(ShadowAlertDialog.getLatestAlertDialog())).getMessage()).contains(containing), T));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waiting in a room and stopping; a challenge refused, then accepted, on both sides; leaving the match. */
    @Test
    public void roomsChallengesAndLeaving() throws Exception
    {
        open(362, 101);
        String room1 = lobby.rooms[0].getId(), room2 = lobby.rooms[1].getId();
        // alice waits in room 1 and stops again
        tapRoom(0);
        assertEquals(room1, waitList("alice", 1).getString("group_id"));
        tapRoom(2);
        // Tapping another room while waiting brings the -106 alert. She stays waiting, so the next
        // tap on room 1 stops her.
        answer(ErrorCodes.getErrorMessage("-106"), DialogInterface.BUTTON_POSITIVE);
        tapRoom(0);
        assertEquals(room1, waitList("-", 0).getString("group_id"));
        // bob challenges alice while she waits: she gets his record and says no, then yes
        tapRoom(0);
        waitList("alice", 1);
        bob.send("command", "req_fight", "oppo_uid", "alice");
        // The challenge dialog is found by bob's name, as it shows his record.
        answer("Bob", DialogInterface.BUTTON_NEGATIVE);
        // yes_no is 0 for a refusal and 1 for acceptance.
        assertEquals(0, bob.await(m -> "answer_to_req_fight".equals(m.optString("command")), T).getInt("yes_no"));
        bob.send("command", "req_fight", "oppo_uid", "alice");
        answer("Bob", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, bob.await(m -> "answer_to_req_fight".equals(m.optString("command")), T).getInt("yes_no"));
        assertTrue(host.await(() -> host.top() instanceof BattleScene, T));
        BattleScene match = (BattleScene)host.top();
        assertFalse(match.vsComputer);
        // Accepting in her own waiting room gives a practice match; the match bob accepts below is
        // not practice.
        assertTrue(match.isPractice());
        assertEquals(room1, match.getGroupId());
        // alice leaves the match: bob is told, the room is free again
        host.pump(500);
        host.tap(match.giveUpButton);
        bob.await(m -> "finish_fight".equals(m.optString("command")), T);
        assertTrue(host.await(() -> host.top() == lobby, T));
        // bob waits in room 2; alice challenges him, he refuses, then accepts
        bob.send("command", "wait", "group_id", room2);
        waitList("bob", 1);
        host.pump(300);
        tapRoom(1);
        JSONObject req = bob.await(m -> "req_fight".equals(m.optString("command")), T);
        assertEquals("alice", req.getString("user_id"));
        bob.send("command", "answer_to_req_fight", "group_id", room2, "user_id", "bob", "oppo_uid", "alice", "yes_no", 0);
        // The refusal reaches alice as a dialog naming Bob, which is closed before she taps again.
        answer("Bob", DialogInterface.BUTTON_POSITIVE);
        tapRoom(1);
        bob.await(m -> "req_fight".equals(m.optString("command")), T);
        bob.send("command", "answer_to_req_fight", "group_id", room2, "user_id", "bob", "oppo_uid", "alice", "yes_no", 1);
        assertTrue(host.await(() -> host.top() instanceof BattleScene, T));
        match = (BattleScene)host.top();
        assertFalse(match.isPractice());
        assertEquals(room2, match.getGroupId());
        // The lobby finds the match by its room id.
        assertTrue(lobby.getScene(room2) == match);
    }

    /** The lobby's count and member list on the side of one who comes in where bob is already (open: on the side already there). */
    @Test
    public void membersComingIn() throws Exception
    {
        open(362, 101);
        // Leaving and coming back builds a new lobby, which must list bob though he was there
        // before it opened.
        host.tap(lobby.backButton);
        assertTrue(host.await(() -> host.top() instanceof AreaSelectScene, T));
        host.pump(300);
        host.tap(362, 234);
        assertTrue(host.await(() -> host.top() instanceof TwoPlayerLobby && host.top() != lobby, T));
        lobby = (TwoPlayerLobby)host.top();
        assertTrue(host.await(() -> shows(lobby, "Alice", "Bob"), T));
    }

    /** The CPU match opens on its setup page; the turn order and level chosen are saved under the room's keys. */
    @Test
    public void computerMatchKeepsTurnAndLevel() throws Exception
    {
        open(694, 91);
        host.tap(lobby.vsComputerButton);
        assertTrue(host.await(() -> host.top() instanceof BattleScene, T));
        BattleScene match = (BattleScene)host.top();
        assertTrue(match.vsComputer);
        host.pump(500);
        host.tap(match.secondTurnLabel);
        match.levelSelector.setSelection(2);
        host.pump(300);
        host.tap(match.startButton);
        assertTrue(host.await(() -> match.giveUpButton.isVisible(), T));
        assertEquals("HARD", host.game.getStringSetting("two_daihinmin_computer_level", ""));
        // Because the default is true, a false result shows a saved value.
        assertFalse(host.game.getBooleanSetting("two_daihinmin_computer_first_turn", true));
        // giving up a CPU match closes it; the next one starts from the saved choice
        host.tap(match.giveUpButton);
        assertTrue(host.await(() -> host.top() == lobby, T));
        host.tap(lobby.vsComputerButton);
        assertTrue(host.await(() -> host.top() instanceof BattleScene && host.top() != match, T));
        BattleScene next = (BattleScene)host.top();
        assertTrue(next.secondTurnLabel.isChecked());
        assertEquals(2, next.levelSelector.getSelectedIndex());
    }

    /** Giving up on one's turn (confirmed), both sides wanting a replay, the opponent giving up, no replay. */
    @Test
    public void giveUpAndReplay() throws Exception
    {
        open(362, 101);
        // This is read before the match, so the reported win shows as one more.
        int won = wins("win");
        BattleScene match = accepted();
        numbersChosen(match);
        host.tap(match.giveUpButton);
        answer(text("confirm_give_up"), DialogInterface.BUTTON_POSITIVE);
        bob.await(m -> "give_up".equals(m.optString("command")), T);
        // The last result names the winner: bob, once alice gives up.
        assertEquals("bob", match.getLastResult().getUserId());
        answer(text("replay_check"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, bob.await(m -> "replay".equals(m.optString("command")), T).getInt("want_replay"));
        assertTrue(match.isReplayWaiting());
        bob.send("command", "replay", "group_id", match.getGroupId(), "user_id", "bob", "oppo_uid", "alice", "want_replay", 1);
        // A null last result marks the replay as started.
        assertTrue(host.await(() -> !match.isReplayWaiting() && match.getLastResult() == null, T));
        // the second game: bob gives up, alice wins and reports it; then she wants no replay
        numbersChosen(match);
        bob.send("command", "give_up", "group_id", match.getGroupId(), "user_id", "bob");
        assertTrue(host.await(() -> match.getLastResult() == match.getClient(), T));
        answer(text("replay_check"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, bob.await(m -> "replay".equals(m.optString("command")), T).getInt("want_replay"));
        bob.await(m -> "finish_fight".equals(m.optString("command")), T);
        assertTrue(host.await(() -> host.top() == lobby, T));
        // Only the game alice won counts; her give-up adds no win.
        assertEquals(won + 1, wins("win"));
    }

    /** The opponent gone mid-match, alice claims the default win; the score list shows it by id, by name, and an unknown name. */
    @Test
    public void defaultWinAndScoreList() throws Exception
    {
        open(362, 101);
        int defaultWins = wins("default_win");
        BattleScene match = accepted();
        numbersChosen(match);
        // Closing bob's peer leaves him gone mid-match, which brings up the default-win question.
        bob.close();
        answer(text("default_win_check"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.await(() -> host.top() == lobby, T));
        // Back in the lobby, an alert with HttpRequest's message for -82 shows and is closed
        // before going on.
        answer(HttpRequest.errorMessage(-82), DialogInterface.BUTTON_POSITIVE);
        // the score list: by name (an unknown name shows the error), then alice's detail with bob's name fetched by id
        host.pump(500);
        host.tap(lobby.scoreListButton);
        assertTrue(host.await(() -> host.top() instanceof ScoreListScene, T));
        ScoreListScene scores = (ScoreListScene)host.top();
        // The arguments are wins, losses, default wins and default losses. 2 of 3 games won gives
        // 66%, cut down from 66.7 rather than rounded.
        assertEquals("   2" + text("wins") + "   1" + text("loses") + "  " + text("winning_percentage") + "  66%  "
                + text("opening_parenthesis") + text("default_wins") + "1, " + text("default_loses") + "3" + text("closing_parenthesis"),
                scores.buildRecordText(2, 1, 1, 3));
        TextInputView nameField = field(scores, "nameField");
        assertTrue(host.await(() -> nameField.getView().isShown(), T));
        // Tapping inside the field focuses it, so the typing goes there.
        host.tap(nameField.getLeft() + 20, nameField.getTop() + 10);
        host.type("Nobody");
        host.tap((TextLabel)field(scores, "resultButton"));
        // A name not in the database brings this error instead of a result scene.
        answer(text("ERROR_NO_NAME_IN_DB"), DialogInterface.BUTTON_POSITIVE);
        host.tap(nameField.getLeft() + 20, nameField.getTop() + 10);
        host.type("Bob");
        host.tap((TextLabel)field(scores, "resultButton"));
        assertTrue(host.await(() -> host.top() instanceof ResultScene, T));
        assertEquals("Bob", field(host.top(), "playerName"));
        host.tap((TextLabel)field(host.top(), "closeButton"));
        assertTrue(host.await(() -> host.top() == scores, T));
        SyncList<ResultPanel> panels = field(scores, "memberWidgets");
        ResultPanel mine = panels.get(0);
        assertEquals("alice", mine.getUserId());
        host.pump(500);
        host.tap((TextLabel)field(mine, "detailLabel"));
        assertTrue(host.await(() -> host.top() instanceof ResultScene, T));
        PlayerInfo vsBob = null;
        for (PlayerInfo row : (PlayerInfo[])field(host.top(), "members"))
            if (row.userId.equals("bob"))
                vsBob = row;
        // The default win claimed above counts against bob in her detail.
        assertEquals(defaultWins + 1, vsBob.defaultWins);
        // row copies vsBob as effectively final for the lambda. The name is fetched by id after
        // the scene opens, hence the wait.
        PlayerInfo row = vsBob;
        assertTrue(host.await(() -> "Bob".equals(row.name), T));
    }
}
