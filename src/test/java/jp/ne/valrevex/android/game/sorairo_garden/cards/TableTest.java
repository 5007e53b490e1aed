package jp.ne.valrevex.android.game.sorairo_garden.cards;

import static jp.ne.valrevex.android.game.sorairo_garden.Host.field;
import static jp.ne.valrevex.android.game.sorairo_garden.cards.CardPlayRulesTest.c;
import static jp.ne.valrevex.android.game.sorairo_garden.cards.CardPlayRulesTest.joker;
import static jp.ne.valrevex.android.game.sorairo_garden.cards.CardPlayRulesTest.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.game.view.AppRegistry;
import app.game.view.SyncList;
import app.game.view.TextLabel;
import jp.ne.valrevex.android.game.sorairo_garden.Host;
import jp.ne.valrevex.android.game.sorairo_garden.Peer;
import jp.ne.valrevex.android.game.sorairo_garden.animation.BannerEffect;
import jp.ne.valrevex.android.game.sorairo_garden.animation.EffectQueue;
import jp.ne.valrevex.android.game.sorairo_garden.animation.ResultMessage;
import jp.ne.valrevex.android.game.sorairo_garden.animation.TurnEffect;
import jp.ne.valrevex.android.game.sorairo_garden.area.AreaSelectScene;
import jp.ne.valrevex.android.game.sorairo_garden.event.scene.LoginScene;
import jp.ne.valrevex.android.game.sorairo_garden.ui.DifficultySetting;
import jp.ne.valrevex.android.game.sorairo_garden.ui.OpponentPanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.DifficultySetting.Difficulty;

/** The card game as a user plays it: from the lobby against the computer, online against a second client. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class TableTest
{
    private Host host;
    private Peer bob;

    /**
     * bob is closed before the host. Either may be null when a test fails before making it.
     */
    @After
    public void close()
    {
        if (bob != null)
            bob.close();
        if (host != null)
            host.close();
    }

    /** Logs alice in and opens the card game's lobby from the area screen. */
    private TwoPlayerGame lobby() throws Exception
    {
        Host.ensureServer(Host.LOCAL);
        host = new Host(Host.LOCAL);
        assertTrue(host.await(() -> host.top() instanceof LoginScene, 8000));
        host.logIn("alice", "alice-pass");
        assertTrue(host.await(() -> host.top() instanceof AreaSelectScene, 15000));
        host.pump(300);
        // areaButtons[3] is the fourth area icon, the card game.
        host.tap((TextLabel)Host.<Object[]>field(host.top(), "areaButtons")[3]);
        assertTrue(host.await(() -> host.top() instanceof TwoPlayerGame, 5000));
        TwoPlayerGame lobby = (TwoPlayerGame)host.top();
        // A top above 0 means the button has been laid out, so a tap aimed at it lands on it.
        assertTrue(host.await(() -> Host.<TextLabel>field(lobby, "vsComputerButton").getTop() > 0, 5000));
        host.pump(300);
        return lobby;
    }

    /** Waits for bob's message while the app's main looper runs (the app sends from it). */
    private JSONObject bobGets(java.util.function.Predicate<JSONObject> match) throws Exception
    {
        // The app sends only while its looper runs, so bob is polled in 50 ms slices with
        // host.pump between them. After 5 s the last AssertionError is thrown.
        for (long end = System.currentTimeMillis() + 5000;; host.pump(50))
            try
            {
                return bob.await(match, 50);
            }
            catch (AssertionError e)
            {
                if (System.currentTimeMillis() > end)
                    throw e;
            }
    }

    private boolean myTurn(Table table)
    {
        // It is alice's turn only with the table on top, its turn started and its effect queue
        // empty.
        return host.top() == table && table.isTurnStarted() && !Host.<EffectQueue>field(table, "effectQueue").hasEffects();
    }

    private void tapCards(Table table, Card... cards)
    {
        // Each card taps the first hand slot holding an equal card that isn't tapped yet, so
        // repeated cards pick different slots. A card missing from the hand is skipped without
        // error.
        Card[] hand = table.getHand();
        boolean[] done = new boolean[hand.length];
        for (Card card : cards)
            for (int i = 0; i < hand.length; i++)
                if (!done[i] && hand[i].equals(card))
                {
                    done[i] = true;
                    host.tap(table.getHandCardX(hand.length, i) + 39, table.getHandY() + 54);
                    break;
                }
    }

    @Test
    public void playsTheComputerFromTheLobby() throws Exception
    {
        TwoPlayerGame lobby = lobby();
        host.tap(field(lobby, "vsComputerButton"));
        assertTrue(host.await(() -> host.top() instanceof Table, 10000));
        Table table = (Table)host.top();
        // Index 1 is the level saved as "NORMAL", as asserted below.
        Host.<app.game.view.DropdownSpinner>field(table, "levelSelector").setSelection(1);
        host.pump(100);
        host.tap(field(table, "startButton"));
        assertEquals("NORMAL", host.game.getStringSetting(lobby.computerLevelKey(), ""));
        assertTrue(host.await(() -> myTurn(table), 10000));
        assertEquals(5, table.countHandCards());
        assertEquals(22, table.getDeckCount());
        assertFalse("no pass at turn 0", Host.<TextLabel>field(table, "passButton").isEnabled());

        // auto pass and rapid mode toggles are saved
        host.tap(field(table, "autoPassLabel"));
        assertTrue(host.game.getBooleanSetting(lobby.getAutoPassKey(), false));
        host.tap(field(table, "autoPassLabel"));
        assertFalse(host.game.getBooleanSetting(lobby.getAutoPassKey(), true));
        host.tap(field(table, "rapidModeLabel"));
        assertTrue(host.game.getBooleanSetting(lobby.getRapidModeKey(), false));

        // a joker with D4 and D5 makes two runs: the choice screen offers both, cancel returns
        table.removeFromHand(new boolean[] { true, true, true, false, false });
        table.addToHand(new Card[] { joker(), c(2, 4), c(2, 5) });
        tapCards(table, joker(), c(2, 4), c(2, 5));
        host.tap(field(table, "discardButton"));
        assertTrue(host.await(() -> host.top() instanceof ComboChoiceScreen, 3000));
        assertEquals(2, Host.<Object[]>field(host.top(), "buttons").length);
        host.tap(field(host.top(), "cancelButton"));
        assertTrue(host.await(() -> host.top() == table, 3000));
        host.tap(field(table, "discardButton"));
        assertTrue(host.await(() -> host.top() instanceof ComboChoiceScreen, 3000));
        host.tap((TextLabel)Host.<Object[]>field(host.top(), "buttons")[0]);
        // played, the hand is refilled from the deck and the computer answers
        assertTrue(host.await(() -> myTurn(table), 15000));
        assertEquals(5, table.countHandCards());
        // Playing three cards refills the hand from the deck: 22 - 3 = 19.
        assertEquals(19, table.getDeckCount());
    }

    /** The online match: bob (a second client) waits, alice challenges, bob accepts and deals. */
    @Test
    public void playsOnlineThroughTheServer() throws Exception
    {
        TwoPlayerGame lobby = lobby();
        bob = new Peer("bob").login("bob-pass", 91);
        // like any client in the lobby, bob enters its chat group, so alice knows his name
        bob.send("command", "enter", "group_id", field(lobby, "groupKey"), "user_id", "bob", "name", "Bob", "color", 0, "ip", "");
        OpponentPanel room = Host.<OpponentPanel[]>field(lobby, "rooms")[1];
        String group = room.getId();
        bob.send("command", "wait", "group_id", group);
        Object entry = Host.<Object[]>field(lobby, "waitingEntries")[1];
        // alice can challenge only once bob shows as waiting in her lobby.
        assertTrue(host.await(() -> "WAITING".equals(String.valueOf(Host.<Object>field(entry, "state"))), 5000));
        host.pump(300);
        host.tap(field(room, "actionButton"));
        bobGets(m -> "req_fight".equals(m.optString("command")));
        bob.send("command", "answer_to_req_fight", "group_id", group, "user_id", "bob", "oppo_uid", "alice", "yes_no", 1);
        assertTrue(host.await(() -> host.top() instanceof Table, 5000));
        Table table = (Table)host.top();
        // alice closes the "accepted" notice
        assertTrue(host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 3000));
        ((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // bob deals: alice's half first, then his own
        Card[] all = Card.createDeck(2, false);
        JSONArray mine = new JSONArray(), his = new JSONArray();
        for (int i = 0; i < 27; i++)
        {
            mine.put(all[i].toString());
            his.put(all[27 + i].toString());
        }
        bob.send("command", "Deal", "group_id", group, "user_id", "alice", "cards", mine);
        bob.send("command", "Deal", "group_id", group, "user_id", "bob", "cards", his);
        assertTrue(host.await(() -> myTurn(table), 10000));
        assertEquals("S3 S4 S5 SA S2", labels(table.getHand()));
        assertEquals(22, table.getDeckCount());

        // alice plays the spade 4; bob sees her Discard
        tapCards(table, c(0, 4));
        host.tap(field(table, "discardButton"));
        JSONObject discard = bobGets(m -> "Discard".equals(m.optString("command")) && "alice".equals(m.optString("user_id")));
        assertEquals("alice", discard.getString("user_id"));
        // On the wire a card is suit * 13 + face - 1, as these values show: S4 is 3, SA is 0, DK
        // is 2 * 13 + 12 = 38, CK is 51.
        assertEquals("3", discard.getJSONArray("cards").getString(0));
        // bob answers with the diamond king: alice's table shows it and it is her turn, pass allowed
        bob.send("command", "Discard", "group_id", group, "user_id", "bob", "cards", new JSONArray().put("38"));
        assertTrue(host.await(() -> myTurn(table) && "DK".equals(labels(table.getPlayedCards())), 10000));
        assertTrue(Host.<TextLabel>field(table, "passButton").isEnabled());
        host.tap(field(table, "passButton"));
        bobGets(m -> "Pass".equals(m.optString("command")) && "alice".equals(m.optString("user_id")));
        // bob leads the club king, alice beats it with her ace, bob passes: the field clears for her
        bob.send("command", "Discard", "group_id", group, "user_id", "bob", "cards", new JSONArray().put("51"));
        assertTrue(host.await(() -> myTurn(table) && "CK".equals(labels(table.getPlayedCards())), 10000));
        tapCards(table, c(0, 1));
        host.tap(field(table, "discardButton"));
        assertEquals("0", bobGets(m -> "Discard".equals(m.optString("command")) && "alice".equals(m.optString("user_id"))).getJSONArray("cards").getString(0));
        bob.send("command", "Pass", "group_id", group, "user_id", "bob");
        // A null played pile means the field has been cleared.
        assertTrue(host.await(() -> myTurn(table) && table.getPlayedCards() == null, 10000));
        // bob can't discard: alice wins, and she tells the server
        bob.send("command", "NoDiscardLose", "group_id", group, "user_id", "bob");
        assertTrue(host.await(() -> table.getLastResult() == table.getClient(), 5000));
        // the server recorded it: bob's record shows the loss
        assertTrue(host.await(() -> {
            try
            {
                bob.send("command", "record", "user_id", "bob");
                return bob.await(m -> "record".equals(m.optString("command")), 1000).getInt("lose") > 0;
            }
            catch (Throwable e)
            {
                return false;
            }
        }, 5000));
    }

    /** A table the game would make for a computer match, outside the screen stack. */
    private Table computerTable(Difficulty level) throws Exception
    {
        // host.top() must still be the card game's lobby, or the cast fails. The table isn't
        // pushed on the screen stack.
        DifficultySetting setting = new DifficultySetting();
        setting.setDifficulty(level);
        Table table = new Table((TwoPlayerGame)host.top(), setting);
        table.initDeck(Card.createDeck(0, false));
        return table;
    }

    private Card[] cpuPlay(Table table)
    {
        SyncList<Object> pending = field(table, "pendingEffects");
        // The computer's play is the first pending effect. The rest are dropped so the next call
        // reads only the next play.
        TurnEffect play = (TurnEffect)pending.removeAt(0);
        pending.clear();
        return play.getCards();
    }

    /** Plays cards from the local hand as the table's TurnEffect does; returns the banners' sounds. */
    private List<String> playMine(Table table, Card... cards)
    {
        table.addToHand(cards);
        Card[] hand = table.getHand();
        // At least 5 slots, the hand's width, with every held card marked used.
        boolean[] used = new boolean[Math.max(5, hand.length)];
        for (int i = 0; i < hand.length; i++)
            used[i] = true;
        new TurnEffect(table, field(table, "rules"), used, table.countHandCards(), cards, field(table, "player"), true).finish();
        List<String> banners = new ArrayList<>();
        for (String name : new String[] { "effectQueue", "bannerQueue" })
        {
            EffectQueue queue = field(table, name);
            SyncList<Object> effects = field(queue, "effects");
            for (int i = 0; i < effects.size(); i++)
                if (effects.get(i) instanceof BannerEffect)
                    banners.add(field(effects.get(i), "text") + "/" + field(effects.get(i), "soundName"));
            // Cleared so each call reports only its own banners.
            queue.clear();
        }
        return banners;
    }

    private static String banner(String key, String sound)
    {
        // Banner text is looked up by the same resource name the table uses.
        return AppRegistry.getPrimaryStrings().getStringByName(key) + "/" + sound;
    }

    @Test
    public void computerChoicesSpecialRulesAndTheEnd() throws Exception
    {
        lobby();
        // each level leads differently from S4 H4 D8 C9 HK: the lowest single, the pair, the eight
        String[] expected = { "S4", "S4 H4", "D8" };
        Difficulty[] levels = { Difficulty.EASY, Difficulty.NORMAL, Difficulty.HARD };
        Table easy = null;
        for (int i = 0; i < 3; i++)
        {
            Table table = computerTable(levels[i]);
            table.addToHand(new Card[] { c(1, 3), c(2, 6), c(3, 10), c(1, 11), c(2, 13) });
            CpuPlayer cpu = field(table, "player");
            Card[] deck = Card.createDeck(0, false);
            // drawCards(5) takes the first five, so the computer holds S4 H4 D8 C9 HK; the three
            // fillers stay in its deck.
            Card[] cpuDeck = { c(0, 4), c(1, 4), c(2, 8), c(3, 9), c(1, 13), deck[30], deck[31], deck[32] };
            cpu.dealCards(cpu.getUserId(), cpuDeck);
            cpu.drawCards(5);
            cpu.startTurn();
            assertEquals(levels[i].toString(), expected[i], labels(cpuPlay(table)));
            easy = i == 0 ? table : easy;
        }
        // the computer sees the table as it is: after its S4 the player's HQ, which only HK beats
        CpuPlayer cpu = field(easy, "player");
        cpu.startTurn();
        Card[] s4 = cpuPlay(easy);
        // Only the first of the five slots is played: the S4.
        new TurnEffect(easy, field(easy, "rules"), new boolean[] { true, false, false, false, false }, 5, s4, cpu, false).finish();
        // Finishes the effect the play queued before the player's HQ is discarded.
        Host.<EffectQueue>field(easy, "effectQueue").peek().finish();
        cpu.discardCards(new Card[] { c(1, 12) });
        cpu.startTurn();
        assertEquals("HK", labels(cpuPlay(easy)));

        // special rules, each with its banner and sound
        Table table = computerTable(Difficulty.EASY);
        CardPlayRules rules = field(table, "rules");
        assertEquals("[" + banner("two_8cut", "two_cut") + "]", playMine(table, c(1, 8)).toString());
        table.nextRound();
        assertEquals("[" + banner("two_revolution", "two_revolution") + "]", playMine(table, c(0, 6), c(1, 6), c(2, 6), c(3, 6)).toString());
        table.nextRound();
        assertEquals("[" + banner("two_eleven_back", "two_eleven_back") + "]", playMine(table, c(2, 11)).toString());
        table.nextRound();
        // (reversed order since the revolution) a stronger heart on a heart binds the suit; a club one step weaker on a club, down bind
        rules.tryPlay(new Card[] { c(1, 5) }, null, true);
        assertEquals("[" + banner("two_bind", "two_bind") + "]", playMine(table, c(1, 4)).toString());
        table.nextRound();
        rules.tryPlay(new Card[] { c(3, 5) }, null, true);
        assertEquals("[" + banner("two_down_bind", "two_bind") + "]", playMine(table, c(3, 6)).toString());
        table.nextRound();
        rules.tryPlay(new Card[] { joker() }, null, true);
        assertEquals("[" + banner("two_s3cut", "two_cut") + "]", playMine(table, c(0, 3)).toString());

        // the end: the last card finishes only if it may (a 2 may not); a hand of eights loses
        Table win = computerTable(Difficulty.EASY), lose = computerTable(Difficulty.EASY), eights = computerTable(Difficulty.EASY);
        for (Table t : new Table[] { win, lose, eights })
            t.initDeck(new Card[0]);
        playMine(win, c(2, 5));
        assertTrue(win.getLastResult() == win.getClient());
        assertEquals(1, Host.<Integer>field(win, "win").intValue());
        assertTrue(Host.<SyncList<Object>>field(win, "pendingEffects").get(0) instanceof ResultMessage);
        playMine(lose, c(2, 2));
        assertTrue(lose.getLastResult() == field(lose, "player"));
        eights.addToHand(new Card[] { c(0, 8), joker() });
        // The table is marked dealt before handleTurn checks the hand of eights.
        eights.markDealt();
        eights.handleTurn(true, false);
        assertTrue(eights.getLastResult() == field(eights, "player"));

        // with the deck empty a played card leaves a hole in the hand: a tap on it selects nothing
        Table holes = computerTable(Difficulty.EASY);
        holes.initDeck(new Card[0]);
        holes.addToHand(new Card[] { c(1, 5), c(2, 9) });
        // The H5 leaves slot 0 empty. Slot positions are taken for a hand of two.
        holes.removeFromHand(new boolean[] { true, false, false, false, false });
        holes.startTurn(true);
        holes.onTouchDown(holes.getHandCardX(2, 0) + 39, holes.getHandY() + 54, 0);
        assertFalse(Host.<boolean[]>field(holes, "selected")[0]);
        holes.onTouchDown(holes.getHandCardX(2, 1) + 39, holes.getHandY() + 54, 0);
        assertTrue(Host.<boolean[]>field(holes, "selected")[1]);
    }
}
