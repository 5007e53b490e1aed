package jp.ne.valrevex.android.game.sorairo_garden.hitandblow;

import static jp.ne.valrevex.android.game.sorairo_garden.Host.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.game.view.AppRegistry;
import app.game.view.DropdownSpinner;
import app.game.view.Widget;
import jp.ne.valrevex.android.game.sorairo_garden.Host;
import jp.ne.valrevex.android.game.sorairo_garden.Peer;
import jp.ne.valrevex.android.game.sorairo_garden.R;
import jp.ne.valrevex.android.game.sorairo_garden.area.AreaSelectScene;
import jp.ne.valrevex.android.game.sorairo_garden.DonationConstants.Phase;
import jp.ne.valrevex.android.game.sorairo_garden.chat.RoomMember;
import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;
import jp.ne.valrevex.android.game.sorairo_garden.event.scene.LoginScene;
import jp.ne.valrevex.android.game.sorairo_garden.ui.OpponentPanel;

/** Hit and blow as alice plays it from the log-in through the lobby: against the CPU, and online against bob (a Peer). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class HitAndBlowScreenTest
{
    /**
     * One timeout in milliseconds for every wait in these tests.
     */
    private static final int T = 20000;
    private Host host;
    private HitAndBlowGame lobby;

    private Peer bob;

    /** Leaves the lobby as its back button does (its connection closes), so a later test's alice gets no stale copies. */
    @After
    public void close()
    {
        if (bob != null)
            bob.close();
        if (lobby != null)
            lobby.close();
        if (host != null)
            host.close();
    }

    /** alice logs in and taps the hit-and-blow area icon (group 101). */
    private void openLobby() throws Exception
    {
        // The local server must be up before the Host is made.
        Host.ensureServer(Host.LOCAL);
        host = new Host(Host.LOCAL);
        assertTrue(host.await(() -> host.top() instanceof LoginScene, T));
        host.pump(1000);
        host.logIn("alice", "alice-pass");
        assertTrue(host.await(() -> host.top() instanceof AreaSelectScene, 2 * T));
        host.pump(300);
        host.tap(362, 234);
        assertTrue(host.await(() -> host.top() instanceof HitAndBlowGame, T));
        lobby = (HitAndBlowGame)host.top();
    }

    /** The CPU game, opened by the lobby's vs-computer button. */
    private HitAndBlowScreen vsComputer() throws Exception
    {
        host.pump(300);
        host.tap(field(lobby, "vsComputerButton"));
        assertTrue(host.await(() -> host.top() instanceof HitAndBlowScreen, T));
        host.pump(300);
        return (HitAndBlowScreen)host.top();
    }

    private static int row(HitAndBlowScreen s)
    {
        return Host.<Integer>field(s, "row");
    }

    /** Sets the four digit spinners and presses Decide once it is enabled. */
    private void decide(HitAndBlowScreen s, String number) throws Exception
    {
        DropdownSpinner[] d = field(s, "digitSelectors");
        for (int i = 0; i < 4; i++)
            d[i].setSelection(number.charAt(i) - '0');
        Widget button = field(s, "decideButton");
        assertTrue(host.await(button::isEnabled, T));
        host.pump(300);
        host.tap(button);
    }

    private static String log(HitAndBlowScreen s, String which)
    {
        return String.valueOf(((HitAndBlowLog)field(s, which)).getLogText());
    }

    private static String text(String key)
    {
        return AppRegistry.getPrimaryStrings().getStringByName(key);
    }

    private boolean played(int rawId)
    {
        // Robolectric's SoundPool shadow records which raw resources were played.
        SoundPool pool = field(host.game.getSoundPlayer(), "pool");
        return shadowOf(pool).wasResourcePlayed(rawId);
    }

    /** alice's wins on the server, asked again until it has the expected number (or once for -1). */
    private static int wins(Peer bob, int expected) throws Exception
    {
        // Polls until the expected count appears or T passes, then returns the last count so a
        // failed assertion shows it; -1 takes the first answer.
        long end = System.currentTimeMillis() + T;
        while (true)
        {
            bob.send("command", "record", "user_id", "alice");
            int n = bob.await(m -> "record".equals(m.optString("command")), T).getInt("win");
            if (expected < 0 || n == expected || System.currentTimeMillis() > end)
                return n;
            Thread.sleep(200);
        }
    }

    /** Presses a button of the showing dialog whose message is the text. */
    private void answer(String message, int button)
    {
        // The message is matched so that a stale dialog is never the one pressed.
        assertTrue(message, host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), T));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(button).performClick();
        host.pump(200);
    }

    /** Each level in turn; a repeated digit refused; guesses judged into the logs with sounds; a win shown and counted; replay. */
    @Test
    public void playsTheComputerAtEachLevel() throws Exception
    {
        openLobby();
        HitAndBlowScreen s = vsComputer();
        String[] levels = { "easy_level", "normal_level", "hab_hard_level" };
        for (int level = 0; level < 3; level++)
        {
            ((DropdownSpinner)field(s, "levelSelector")).setSelection(level);
            // At the last level alice takes the second turn, so the CPU guesses first.
            host.tap(field(s, level == 2 ? "secondTurnLabel" : "firstTurnLabel"));
            host.tap(field(s, "startButton"));
            assertTrue(host.await(() -> row(s) == 1, T));
            decide(s, "1123");
            // 1123 repeats a digit, so it is refused and no number is set.
            answer(text("hab_error_number"), DialogInterface.BUTTON_POSITIVE);
            assertNull(field(s, "myNumber"));
            decide(s, "1234");
            assertTrue(host.await(() -> field(s, "cpuPlayer") != null, T));
            assertTrue(host.await(() -> played(R.raw.cursor33), T)); // hab_set_number
            HitAndBlowCpu cpu = field(s, "cpuPlayer");
            // keeps the CPU from guessing 1234 by chance (about once in 300 runs) and ending the game before the player wins
            ((CandidateSet)field(cpu, "solver")).remove(new int[] { 1, 2, 3, 4 });
            assertEquals(level, cpu.getLevel());
            assertEquals(text("computer") + text("opening_parenthesis") + text(levels[level]) + text("closing_parenthesis"),
                    ((UserInfo)field(s, "opponent")).getName());
            if (level == 2)
            {
                // the CPU guesses first; its guess is judged against 1234 into the opponent's log
                assertTrue(host.await(() -> s.isTurnStarted(), T));
                host.pump(100);
                assertTrue(log(s, "opponentLog"), log(s, "opponentLog").matches(" 1  \\d{4}  \\dH\\dB\n"));
                assertTrue(host.await(() -> played(R.raw.swing40_a), T)); // hab_shot
            }
            String answer = HitBlowRulesTest.text(cpu.getAnswer());
            // Swapping the first two distinct digits gives two hits and two blows, e.g. 5678 →
            // 6578.
            String wrong = answer.substring(1, 2) + answer.charAt(0) + answer.substring(2);
            decide(s, wrong);
            // Log rows read " turn  guess  xHyB" with a newline.
            assertTrue(host.await(() -> log(s, "myLog").equals(" 1  " + wrong + "  2H2B\n") && s.isTurnStarted(), T));
            assertTrue(host.await(() -> played(R.raw.bom17_c), T)); // hab_hit
            decide(s, answer);
            // The last result is the client itself when alice has won.
            assertTrue(host.await(() -> s.getLastResult() == s.getClient(), T));
            host.pump(100);
            assertTrue(log(s, "myLog").endsWith(" 2  " + answer + "  4H0B\n"));
            assertArrayEquals(cpu.getAnswer(), (int[])field(s, "opponentNumber"));
            assertTrue(host.await(() -> played(R.raw.bom25) && played(R.raw.fan2), T)); // hab_4_hit, hab_win
            // Wins add up across the levels: level 0 gives 1 win, level 2 gives 3, with 0 losses.
            assertTrue(s.buildResultText(true).endsWith(" - " + (level + 1) + text("wins") + " 0" + text("loses")));
            // the replay question; yes goes back to the setup page with empty logs
            answer(text("replay_check"), DialogInterface.BUTTON_POSITIVE);
            // Row 0 is the setup page.
            assertTrue(host.await(() -> row(s) == 0 && log(s, "myLog").isEmpty(), T));
        }
    }

    /** bob's secret and guesses pass through the server; alice judges his guesses; four hits end it; the winner is reported; the loser starts the next game. */
    @Test
    public void playsAnotherPlayerOnline() throws Exception
    {
        openLobby();
        bob = new Peer("bob").login("bob-pass", 101);
        bob.send("command", "enter", "group_id", "10111", "user_id", "bob", "name", "Bob", "color", 0, "ip", "");
        // Win counts persist on the server between tests, so this count is the baseline.
        int won = wins(bob, -1);
        OpponentPanel room = ((OpponentPanel[])field(lobby, "rooms"))[0];
        String gid = room.getId();
        bob.send("command", "wait", "group_id", gid);
        RoomMember[] rooms = field(lobby, "waitingEntries");
        // alice's lobby must show bob's room as waiting before she can ask for a match.
        assertTrue(host.await(() -> rooms[0].state == Phase.WAITING, T));
        host.tap(field(room, "actionButton"));
        bob.await(m -> "req_fight".equals(m.optString("command")), T);
        bob.send("command", "answer_to_req_fight", "group_id", gid, "user_id", "bob", "oppo_uid", "alice", "yes_no", 1);
        assertTrue(host.await(() -> host.top() instanceof HitAndBlowScreen, T));
        HitAndBlowScreen s = (HitAndBlowScreen)host.top();
        // "$s" in the text is replaced by the opponent's name.
        answer(text("response_ok").replace("$s", "Bob"), DialogInterface.BUTTON_POSITIVE);
        // game 1: alice asked, so she starts once both secrets are in
        decide(s, "1234");
        assertTrue(host.await(() -> field(s, "myNumber") != null, T));
        JSONObject mine = bob.await(m -> "my_number".equals(m.optString("command")), T);
        assertEquals(gid + " alice 1234", mine.getString("group_id") + " " + mine.getString("user_id") + " " + mine.getString("number"));
        bob.send("command", "my_number", "group_id", gid, "user_id", "bob", "oppo_uid", "alice", "number", "5678");
        assertTrue(host.await(() -> s.isTurnStarted(), T));
        decide(s, "5679");
        assertEquals("5679", bob.await(m -> "number".equals(m.optString("command")), T).getString("number"));
        // 5679 against 5678 is 3 hits and 0 blows.
        assertTrue(host.await(() -> log(s, "myLog").equals(" 1  5679  3H0B\n"), T));
        bob.send("command", "number", "group_id", gid, "user_id", "bob", "oppo_uid", "alice", "number", "4321");
        // alice judges bob's guess herself: 4321 against 1234 is 0 hits and 4 blows.
        assertTrue(host.await(() -> log(s, "opponentLog").equals(" 1  4321  0H4B\n") && s.isTurnStarted(), T));
        decide(s, "5678");
        assertTrue(host.await(() -> s.getLastResult() == s.getClient(), T));
        // The win is counted on the server.
        assertEquals(won + 1, wins(bob, won + 1));
        // both want a replay
        answer(text("replay_check"), DialogInterface.BUTTON_POSITIVE);
        // 1 in want_replay means yes; the game resets only once bob also wants one.
        assertEquals(1, bob.await(m -> "replay".equals(m.optString("command")), T).getInt("want_replay"));
        bob.send("command", "replay", "group_id", gid, "user_id", "bob", "oppo_uid", "alice", "want_replay", 1);
        assertTrue(host.await(() -> s.getLastResult() == null && !s.isReplayWaiting() && log(s, "myLog").isEmpty(), T));
        // game 2: bob lost, so he starts; his four hits end it for alice too
        decide(s, "9876");
        assertEquals("9876", bob.await(m -> "my_number".equals(m.optString("command")), T).getString("number"));
        bob.send("command", "my_number", "group_id", gid, "user_id", "bob", "oppo_uid", "alice", "number", "0123");
        assertTrue(host.await(() -> field(s, "opponentNumber") != null, T));
        // Both secrets are in, yet alice does not start, because bob lost the last game.
        host.pump(300);
        assertFalse(s.isTurnStarted());
        bob.send("command", "number", "group_id", gid, "user_id", "bob", "oppo_uid", "alice", "number", "9876");
        // A last result that is not the client means bob's four hits ended the game in his favour.
        assertTrue(host.await(() -> s.getLastResult() != null && s.getLastResult() != s.getClient(), T));
        assertTrue(host.await(() -> played(R.raw.puu79_a), T)); // hab_lose
        // One win from game 1 and one loss from game 2.
        assertTrue(s.buildResultText(false).endsWith(" - 1" + text("wins") + " 1" + text("loses")));
    }

    /** The memo pad keeps notes through a game and the next game starts with it empty; giving up a CPU game leaves it. */
    @Test
    public void memoPadAndGiveUp() throws Exception
    {
        openLobby();
        HitAndBlowScreen s = vsComputer();
        host.tap(field(s, "firstTurnLabel"));
        host.tap(field(s, "startButton"));
        assertTrue(host.await(() -> row(s) == 1, T));
        Widget memo = field(s, "memoPad");
        host.tap(memo.getLeft() + 20, memo.getTop() + 10);
        host.type("12?? 2H");
        EditText text = field(memo, "editText");
        decide(s, "1234");
        assertTrue(host.await(() -> field(s, "cpuPlayer") != null, T));
        decide(s, HitBlowRulesTest.text(((HitAndBlowCpu)field(s, "cpuPlayer")).getAnswer()));
        assertTrue(host.await(() -> s.getLastResult() != null, T));
        // The note is kept through the game just finished.
        assertEquals("12?? 2H", text.getText().toString());
        answer(text("replay_check"), DialogInterface.BUTTON_POSITIVE);
        // Agreeing to a replay starts the next game with the pad empty.
        assertTrue(host.await(() -> text.getText().length() == 0, T));
        // giving up: the CPU game closes and the lobby shows again
        host.tap(field(s, "startButton"));
        assertTrue(host.await(() -> row(s) == 1, T));
        host.tap(field(s, "giveUpButton"));
        assertTrue(host.await(() -> host.top() == lobby && s.isClosed(), T));
    }
}
