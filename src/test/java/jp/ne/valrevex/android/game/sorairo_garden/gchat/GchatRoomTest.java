/*
 * Drives the chat area end to end under Robolectric: each test starts a local server, adds
 * scripted Peer players to chat groups, logs a user in through the real screens, then taps, types
 * and waits on the room's private widgets while checking what the peers receive over the socket.
 * In every test the peers are made before open(), open() sets host and room, and enter() needs
 * room before it can hand back the panel. The app and the peers share one server, so close() shuts
 * every peer, disconnects the room's client and closes the host after each test.
 */
package jp.ne.valrevex.android.game.sorairo_garden.gchat;

import static jp.ne.valrevex.android.game.sorairo_garden.Host.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.DropdownSpinner;
import app.game.view.SoundPlayer;
import app.game.view.SyncList;
import app.game.view.Widget;
import jp.ne.valrevex.android.game.sorairo_garden.Host;
import jp.ne.valrevex.android.game.sorairo_garden.Peer;
import jp.ne.valrevex.android.game.sorairo_garden.area.AreaSelectScene;
import jp.ne.valrevex.android.game.sorairo_garden.event.ColorSettingsScreen;
import jp.ne.valrevex.android.game.sorairo_garden.event.ShutOutDialog;
import jp.ne.valrevex.android.game.sorairo_garden.event.scene.LoginScene;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ChatClient;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ChatLogView;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ChatPanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ToggleButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;

/** The chat area's jobs, run as a member does from the start, with scripted second players. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class GchatRoomTest
{
    private Host host;
    /**
     * Set only by open(); stays null when a test fails before the room shows, so close() then
     * skips the disconnect.
     */
    private GchatRoom room;
    /**
     * Every Peer made through peer() is kept here so close() can shut it even when an assertion
     * fails mid-test.
     */
    private final List<Peer> peers = new ArrayList<>();

    @Before
    public void server() throws Exception
    {
        // Runs before every test, so each one may assume the local server is up before it makes
        // peers.
        Host.ensureServer(Host.LOCAL);
    }

    @After
    public void close()
    {
        // Peers are closed first, before the app's client disconnects and the host closes.
        for (Peer p : peers)
            p.close();
        if (room != null) // the app's socket outlives the activity: leave the stand-in's groups for the next test
            ((ChatClient)field(room, "roomManager")).disconnect();
        if (host != null)
            host.close();
    }

    @Test
    public void roomListShowsCountsAndFullRoomCannotBeEntered() throws Exception
    {
        // Bob is alone in group 1121, so slot 0 must read "1 / 10"; the ten "___full" peers fill
        // group 1128, which slot 7 shows as "10 / 10".
        peer("bob", "bob-pass", "Bob", "1121");
        for (int i = 0; i < 10; i++)
            peer("___full" + i, null, "G" + i, "1128");
        open("alice", "alice-pass", "Alice");
        // The counts arrive after the room list, so this waits up to 8 s for both before reading
        // slot 1, which nobody has entered.
        assertTrue(host.await(() -> count(7).equals("10 / 10") && count(0).equals("1 / 10"), 8000));
        assertEquals("0 / 10", count(1));
        // Connecting to the full room must open no panel: after half a second roomPanel is still
        // null.
        host.tap(slot(7).getConnectButton());
        host.pump(500);
        assertNull(field(room, "roomPanel"));
        host.tap(slot(0).getMemberListButton());
        // The member list button of slot 0 lists the room's name and then Bob.
        assertTrue(host.await(() -> Host.html(field(room, "memberList")).matches(".*Garden 1.*Bob.*"), 5000));
        host.tap(slot(1).getConnectButton());
        assertTrue(host.await(() -> field(room, "roomPanel") != null, 3000));
        // Slot 1 is the room one past slot 0, so its panel carries group 1122.
        assertEquals("1122", ((ChatPanel)field(room, "roomPanel")).getGroupId());
    }

    @Test
    public void enteringLoadsTheLogAndOthersSeeTheEntryWithTheBell() throws Exception
    {
        Peer bob = peer("bob", "bob-pass", "Bob", "1121");
        // Sent before alice logs in, so it can only reach her log through what the room loads on
        // entry.
        chat(bob, "1121", "-", "said before");
        open("alice", "alice-pass", "Alice");
        ChatPanel panel = enter(0);
        assertTrue(host.await(() -> log(panel).contains("said before"), 5000));
        // Bob must see alice's enter command for group 1121 and then a system line holding
        // $user_coming under her name.
        bob.await(m -> "enter".equals(m.optString("command")) && "alice".equals(m.optString("user_id"))
                && "1121".equals(m.optString("group_id")), 5000);
        bob.await(m -> m.optString("message").contains("$user_coming") && "Alice".equals(m.optString("message_name")), 5000);

        List<String> played = new CopyOnWriteArrayList<>();
        // Swaps in a player that only records sound names, so the bell can be checked without
        // audio.
        AppRegistry.setSoundPlayer(new SoundPlayer(host.activity)
        {
            @Override
            public void playSound(String name)
            {
                played.add(name);
            }
        });
        peer("___carol", null, "Carol", "1121");
        // With the bell on, Carol's entry plays "coming".
        assertTrue(host.await(() -> played.contains("coming"), 5000));
        assertTrue(host.await(() -> Host.html(field(room, "memberList")).contains("Carol"), 5000));
        host.tap(583, 484); // the bar's bell toggle
        // The tap turns the bell off at once, so Dave's entry below must add no "coming" even
        // after the member list has shown him.
        assertFalse(UserSession.isBellEnabled());
        played.clear();
        peer("___dave", null, "Dave", "1121");
        assertTrue(host.await(() -> Host.html(field(room, "memberList")).contains("Dave"), 5000));
        assertFalse(played.contains("coming"));
    }

    @Test
    public void messagesReachTheOthersAndPrivateOnesOnlyTheirMember() throws Exception
    {
        Peer bob = peer("bob", "bob-pass", "Bob", "1121");
        open("alice", "alice-pass", "Alice");
        ChatPanel panel = enter(0);
        long before = System.currentTimeMillis();
        // An empty line must send nothing: fromAlice() takes the first chat from alice, so if this
        // were sent the next check would find "" instead of "hello bob".
        say(panel, "");
        say(panel, "hello bob");
        JSONObject m = bob.await(fromAlice(), 5000);
        assertEquals("hello bob", m.getString("message"));
        assertEquals("Alice", m.getString("message_name"));
        // "-" as to_user_id means the line goes to the whole group.
        assertEquals("-", m.getString("to_user_id"));
        assertEquals(100, m.getInt("font_size"));
        assertEquals(panel.getSelectedColor().getRgb(), m.getInt("color"));
        // The date is allowed to be up to a second earlier than the clock read before sending, to
        // absorb clock slack.
        assertTrue(m.getLong("date") >= before - 1000);

        host.tap(field(panel, "inputField"));
        host.type("with the keyboard");
        ((EditText)field(field(panel, "inputField"), "editText")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("with the keyboard", bob.await(fromAlice(), 5000).getString("message"));

        // Picking entry 3 of the stock phrases sends it at once, with no tap on send.
        select(panel, "simpleMessageList", 3);
        assertEquals("I'm back!", bob.await(fromAlice(), 5000).getString("message"));

        // The user list fills after entry; selection waits until it has its three entries.
        assertTrue(host.await(() -> spinner(panel, "userList").getCount() == 3, 5000));
        // Entry 1 is bob, as the to_user_id check below proves; the name then shows sender and
        // receiver joined by an arrow.
        select(panel, "userList", 1);
        say(panel, "just you");
        m = bob.await(fromAlice(), 5000);
        assertEquals("bob", m.getString("to_user_id"));
        assertEquals("Alice \u2192 Bob", m.getString("message_name"));
        assertTrue(host.await(() -> log(panel).contains("just you"), 5000));

        // A raw chat with colour 0xff0000 and size 125, so the log must show the name in #ff0000
        // at 105% followed by a [hh:mm] time stamp.
        bob.send("command", "chat", "group_id", "1121", "user_id", "bob", "to_user_id", "-", "color", 0xff0000,
                "font_size", 125, "ip", "", "date", System.currentTimeMillis(), "message_name", "Bob", "message", "big red");
        assertTrue(host.await(() -> log(panel).matches(".*font-size: 105%; color: #ff0000;'>Bob<.*big red .*\\[\\d\\d:\\d\\d\\].*"), 5000));
        // A private line for another member must never reach alice's log, while one for her does
        // and is set in italic.
        chat(bob, "1121", "carol", "for carol");
        chat(bob, "1121", "alice", "for alice");
        assertTrue(host.await(() -> log(panel).contains("for alice"), 5000));
        assertFalse(log(panel).contains("for carol"));
        assertTrue(log(panel).contains("italic"));
    }

    @Test
    public void othersMarkupIsShownAsTextAndALogMadeOffTheUiThreadKeepsItsText() throws Exception
    {
        Peer bob = peer("bob", "bob-pass", "<b>Bob</b>", "1121");
        open("alice", "alice-pass", "Alice");
        ChatPanel panel = enter(0);
        chat(bob, "1121", "-", "<i>hi</i> & bye");
        // Another member's markup is escaped, in the log and in the member list, so it shows as
        // text.
        assertTrue(host.await(() -> log(panel).contains("&lt;i&gt;hi&lt;/i&gt; &amp; bye"), 5000));
        assertTrue(host.await(() -> Host.html(field(room, "memberList")).contains("&lt;b&gt;Bob&lt;/b&gt;"), 5000));

        ChatLogView[] made = new ChatLogView[1];
        // The log view is built and filled on a plain thread, not the UI thread; after the join
        // and a pump its HTML must still be the text that was set.
        Thread game = new Thread(() -> {
            made[0] = new ChatLogView(100, 100, ArgbColor.white);
            made[0].setHtml("<p>kept</p>");
        });
        game.start();
        game.join();
        host.pump(200);
        assertEquals("<p>kept</p>", made[0].getHtml());
    }

    @Test
    public void fontSizeAndColourChangeWhatIsSent() throws Exception
    {
        Peer bob = peer("bob", "bob-pass", "Bob", "1121");
        open("alice", "alice-pass", "Alice");
        ChatPanel panel = enter(0);
        // Entry 4 of the font size list sets 125.
        select(panel, "fontSizeList", 4);
        assertTrue(host.await(() -> panel.getFontSize() == 125, 3000));

        host.tap(field(panel, "colorButton"));
        assertTrue(host.await(() -> host.top() instanceof ColorSettingsScreen, 3000));
        ColorSettingsScreen colours = (ColorSettingsScreen)host.top();
        // Picks white from the swatches, so red is already 255: pressing red up must leave it at
        // 255, while green down drops to 254.
        host.tap(((Widget[])field(colours, "presetSwatches"))[1]); // white
        host.tap(field(colours, "redUpButton"));
        assertEquals(255, (int)field(colours, "red"));
        host.tap(field(colours, "greenDownButton"));
        assertEquals(254, (int)field(colours, "green"));
        // Held for 1.5 s, the down button repeats, so blue must end below 250 but not below 0.
        hold(field(colours, "blueDownButton"), 1500);
        int blue = (Integer)field(colours, "blue");
        assertTrue("blue " + blue, blue < 250 && blue >= 0);
        host.tap(field(colours, "applyButton"));
        assertTrue(host.await(() -> host.top() == room, 3000));
        // Builds the expected ARGB with full alpha; for example blue 240 gives 0xfffffef0.
        int rgb = 0xff000000 | 255 << 16 | 254 << 8 | blue;
        assertEquals(rgb, panel.getSelectedColor().getRgb());
        // Applying a colour tells the group through a member_info command carrying that colour.
        bob.await(m -> "member_info".equals(m.optString("command")) && m.optInt("color") == rgb, 5000);

        say(panel, "in colour");
        JSONObject m = bob.await(fromAlice(), 5000);
        assertEquals(rgb, m.getInt("color"));
        assertEquals(125, m.getInt("font_size"));

        host.tap(field(panel, "colorButton"));
        assertTrue(host.await(() -> host.top() instanceof ColorSettingsScreen, 3000));
        colours = (ColorSettingsScreen)host.top();
        // Black is picked and then cancelled, so the panel's colour must stay the applied one.
        host.tap(((Widget[])field(colours, "presetSwatches"))[2]); // black
        host.tap(field(colours, "cancelButton"));
        assertTrue(host.await(() -> host.top() == room, 3000));
        assertEquals(rgb, panel.getSelectedColor().getRgb());
    }

    @Test
    public void shutOutMembersAreNoLongerShown() throws Exception
    {
        Peer bob = peer("bob", "bob-pass", "Bob", "1121");
        Peer carol = peer("___carol", null, "Carol", "1121");
        open("alice", "alice-pass", "Alice");
        ChatPanel panel = enter(0);
        chat(bob, "1121", "-", "bob one");
        chat(carol, "1121", "-", "carol one");
        assertTrue(host.await(() -> log(panel).contains("carol one") && log(panel).contains("bob one"), 5000));

        host.tap(field(panel, "shutButton"));
        assertTrue(host.await(() -> host.top() instanceof ShutOutDialog, 3000));
        Object[] items = (Object[])field(host.top(), "items");
        assertEquals(2, items.length);
        // The dialog's order is not fixed; each entry's hint text is a user id, so bob's is found
        // by it.
        ToggleButton bobItem = (ToggleButton)(((ToggleButton)items[0]).getHintText().equals("bob") ? items[0] : items[1]);
        host.tap(bobItem);
        assertTrue(bobItem.isChecked());
        host.tap(field(host.top(), "applyButton"));
        assertTrue(host.await(() -> host.top() == room, 3000));
        assertTrue(panel.getFilter().contains("bob"));
        // Applying the filter drops bob's earlier lines from the log and keeps out his later ones,
        // while the member list strikes his name through.
        assertFalse(log(panel).contains("bob one"));
        chat(bob, "1121", "-", "bob two");
        chat(carol, "1121", "-", "carol two");
        assertTrue(host.await(() -> log(panel).contains("carol two"), 5000));
        assertFalse(log(panel).contains("bob two"));
        assertTrue(host.await(() -> Host.html(field(room, "memberList")).contains("line-through;'>Bob"), 3000));

        host.tap(field(panel, "shutButton")); // untick bob again
        assertTrue(host.await(() -> host.top() instanceof ShutOutDialog, 3000));
        items = (Object[])field(host.top(), "items");
        bobItem = (ToggleButton)(((ToggleButton)items[0]).getHintText().equals("bob") ? items[0] : items[1]);
        assertTrue(bobItem.isChecked());
        host.tap(bobItem);
        host.tap(field(host.top(), "applyButton"));
        // Unticking bob brings back "bob two", so filtered lines are kept and shown again once the
        // filter is lifted.
        assertTrue(host.await(() -> log(panel).contains("bob two"), 3000));
        assertEquals(0, panel.getFilter().size());
    }

    @Test
    public void clearListMembersAndLeave() throws Exception
    {
        Peer bob = peer("bob", "bob-pass", "Bob", "1121");
        open("alice", "alice-pass", "Alice");
        ChatPanel panel = enter(0);
        chat(bob, "1121", "-", "some words");
        assertTrue(host.await(() -> log(panel).contains("some words"), 5000));
        host.tap(field(panel, "clearButton"));
        // Clearing is checked at once, without a wait, and leaves the member list as it was.
        assertEquals("", log(panel));
        String members = Host.html(field(room, "memberList"));
        assertTrue(members, members.contains("Bob") && members.contains("Alice") && members.contains("Garden 1"));

        host.tap(field(room, "leaveButton"));
        bob.await(m -> "out".equals(m.optString("command")) && "alice".equals(m.optString("user_id")), 5000);
        // Leaving sends out for alice and returns to the eight-slot list, where slot 0 again
        // counts only bob.
        assertTrue(host.await(() -> slots().size() == 8, 3000));
        assertTrue(host.await(() -> count(0).equals("1 / 10"), 5000));
    }

    @Test
    public void moderatorCommandsReachTheServerAndTheMembers() throws Exception
    {
        Peer bob = peer("bob", "bob-pass", "Bob", "1121");
        Peer carol = peer("___carol", null, "Carol", "1121");
        // Logged in as maker, whose lines starting with $word$, $out$ or $remove$ go out as
        // commands of those names.
        open("maker", "maker-pass", "Maker");
        ChatPanel panel = enter(0);
        chat(bob, "1121", "-", "a rude word");
        chat(bob, "1121", "-", "bob last");
        chat(carol, "1121", "-", "carol says");
        assertTrue(host.await(() -> log(panel).contains("carol says"), 5000));

        say(panel, "$word$ rude");
        // $word$ rude reaches carol as a word command and wipes from the log every line holding
        // that word.
        carol.await(m -> "$word$".equals(m.optString("command")) && "rude".equals(m.optString("word")), 5000);
        assertTrue(host.await(() -> !log(panel).contains("rude"), 3000));

        say(panel, "$out$ bob");
        // $out$ bob sends bob an out command and the others remove_one; bob's lines and his member
        // entry go, while carol's line stays.
        bob.await(m -> "out".equals(m.optString("command")) && "bob".equals(m.optString("user_id")), 5000);
        carol.await(m -> "remove_one".equals(m.optString("command")), 5000);
        assertTrue(host.await(() -> !log(panel).contains("bob last") && !Host.html(field(room, "memberList")).contains("Bob"), 3000));
        assertTrue(log(panel).contains("carol says"));

        say(panel, "$remove$");
        carol.await(m -> "$remove$".equals(m.optString("command")), 5000);
        // $remove$ empties the whole log.
        assertTrue(host.await(() -> log(panel).isEmpty(), 3000));
    }

    // --- helpers

    /** A second player in the chat area, entered in its lobby and in group. */
    private Peer peer(String id, String password, String name, String group) throws Exception
    {
        // Each peer logs in and enters the lobby group 0001 before its own group, the same order
        // for every peer.
        Peer p = new Peer(id).login(password, 11);
        peers.add(p);
        for (String g : new String[] {"0001", group})
            p.send("command", "enter", "group_id", g, "user_id", id, "name", name, "color", 0, "ip", "");
        return p;
    }

    private static void chat(Peer p, String group, String to, String text) throws Exception
    {
        // Every helper chat is plain: colour 0, size 100, and the sender's user id as its display
        // name.
        p.send("command", "chat", "group_id", group, "user_id", p.userId, "to_user_id", to, "color", 0,
                "font_size", 100, "ip", "", "date", System.currentTimeMillis(), "message_name", p.userId, "message", text);
    }

    private static java.util.function.Predicate<JSONObject> fromAlice()
    {
        // Matches only chat commands from alice, so enter, member_info and other traffic she
        // causes is skipped.
        return m -> "chat".equals(m.optString("command")) && "alice".equals(m.optString("user_id"));
    }

    /** Logs in from the start screen, taps the chat area and waits for the room list. */
    private void open(String user, String password, String name) throws Exception
    {
        host = new Host(Host.LOCAL);
        // The login screen may take up to 8 s, and reaching the area select after login up to 40
        // s.
        assertTrue(host.await(() -> host.top() instanceof LoginScene, 8000));
        host.logIn(user, password);
        assertTrue(host.await(() -> host.top() instanceof AreaSelectScene, 40000));
        // The tap is repeated inside the wait until the chat room is on top, since one tap may
        // land before the scene takes input.
        assertTrue(host.await(() -> {
            host.tap(195, 234);
            return host.top() instanceof GchatRoom;
        }, 5000));
        room = (GchatRoom)host.top();
        // The room is ready only when all eight slots exist and the member list already shows the
        // user's own name.
        assertTrue(host.await(() -> slots().size() == 8 && Host.html(field(room, "memberList")).contains(name), 10000));
    }

    private ChatPanel enter(int slot) throws Exception
    {
        // Waits first for the panel and then for the user's own entry line, so later log checks
        // start from a loaded log.
        host.tap(slot(slot).getConnectButton());
        assertTrue(host.await(() -> field(room, "roomPanel") != null, 3000));
        ChatPanel panel = (ChatPanel)field(room, "roomPanel");
        assertTrue(host.await(() -> log(panel).contains("\u2605"), 5000)); // own entry notice
        return panel;
    }

    private void say(ChatPanel panel, String text) throws Exception
    {
        // Taps the field before typing so the text goes into it, then sends with the button.
        host.tap(field(panel, "inputField"));
        host.type(text);
        host.tap(field(panel, "sendButton"));
    }

    private android.widget.Spinner spinner(ChatPanel panel, String name)
    {
        return ((DropdownSpinner)field(panel, name)).getSpinner();
    }

    private void select(ChatPanel panel, String name, int index)
    {
        // The pump lets the spinner's selection listener run before the caller checks its effect.
        spinner(panel, name).setSelection(index);
        host.pump(200);
    }

    private SyncList<?> slots()
    {
        return (SyncList<?>)field(room, "slots");
    }

    private MemberSlot slot(int i)
    {
        return (MemberSlot)slots().get(i);
    }

    private String count(int i)
    {
        // The slot's count as shown, such as "1 / 10".
        return (String)field(slot(i), "numberText");
    }

    private static String log(ChatPanel panel)
    {
        return ((ChatLogView)panel.getLogView()).getHtml();
    }

    /** Presses the widget for ms milliseconds. */
    private void hold(Widget w, long ms)
    {
        // Turns the widget's centre from game units to screen pixels: margin plus centre times
        // scale, so a margin of 0, left 100, width 40 and scale 2 give x = 240.
        float x = host.game.getViewMarginX() + (w.getLeft() + w.getWidth() / 2f) * host.game.getViewScale();
        float y = host.game.getViewMarginY() + (w.getTop() + w.getHeight() / 2f) * host.game.getViewScale();
        long t = SystemClock.uptimeMillis();
        // Down and up carry the same point and the up's time is ms later, with ms of pumping
        // between, so a repeating button fires for the whole hold.
        host.activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        host.pump(ms);
        host.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0));
        host.pump(100);
    }

}
