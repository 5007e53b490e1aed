package jp.ne.valrevex.android.game.sorairo_garden.party;

import static jp.ne.valrevex.android.game.sorairo_garden.Host.field;
import static jp.ne.valrevex.android.game.sorairo_garden.party.VoltageBattleTest.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.game.view.AppRegistry;
import app.game.view.SyncList;
import app.game.view.TextLabel;
import jp.ne.valrevex.android.game.sorairo_garden.Host;
import jp.ne.valrevex.android.game.sorairo_garden.battle.panel.PartyScreen;
import jp.ne.valrevex.android.game.sorairo_garden.battle.panel.SkillListPanel;

/** The party editor, and saving and loading parties through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // taps at the widgets as laid out with real text sizes
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class PartyEditorTest
{
    /** The message of the alert shown (closing it). */
    static String alert(Host host)
    {
        // Waits up to 5 s for the dialog, then dismisses it and pumps so the next tap reaches the
        // screen rather than the dialog.
        assertTrue(host.await(() -> Host.openDialog() != null, 5000));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.dismiss();
        host.pump(100);
        // The "" + turns the message into a String even when it is null.
        return "" + shadowOf(d).getMessage();
    }

    /** Taps the save or load button of slot i in the 50-slot list. */
    static void tapSlot(Host host, int i)
    {
        // Taps the partyCursor widget of entry i in the top screen's slotViews list.
        host.tap(field(((SyncList<?>)field(host.top(), "slotViews")).get(i), "partyCursor"));
    }

    @Test
    public void makeSaveAndLoadAParty() throws Exception
    {
        // The server has to be running before the Host connects to it.
        Host.ensureServer(Host.LOCAL);
        Host host = new Host(Host.LOCAL);
        VoltageGameScene lobby = VoltageBattleTest.enterLobby(host);
        // Coordinates are in the game's layout units and depend on the laid-out screen.
        host.tap(680, 406); // make party
        PartyScreen editor = (PartyScreen)host.top();
        // validation refuses an empty party, one without a leader, and one where nobody can act
        host.tap(789, 15); // save
        // Each fix below clears one error and exposes the next: empty party, then no leader, then
        // nobody who can act.
        assertEquals(AppRegistry.getPrimaryStrings().getStringByName("vol_ERROR_NO_MEMBER"), alert(host));
        place(host, CharacterType.HEALER_M, 1, 0);
        host.tap(789, 15);
        assertEquals(AppRegistry.getPrimaryStrings().getStringByName("vol_ERROR_LEADER_NOT_EXIST"), alert(host));
        host.tap(560, 198); // the healer leads
        host.tap(789, 15);
        assertEquals(AppRegistry.getPrimaryStrings().getStringByName("vol_ERROR_NO_ATTACKERS"), alert(host));

        // a fighter in front, named, with one skill
        place(host, CharacterType.FIGHTER_F, 0, 0);
        host.tap(675, 165);
        host.type("Rosalind the Bold Knight");
        host.tap(200, 14);
        // The colon does not come back: the reloaded memo is "first party".
        host.type("first: party");
        host.tap(field(field(editor, "infoPanel"), "skillSetting"));
        SkillListPanel skills = (SkillListPanel)host.top();
        Object[] buttons = (Object[])field(skills, "skillButtons");
        host.tap((TextLabel)buttons[SkillType.COUNTER.ordinal()]);
        host.tap((TextLabel)buttons[SkillType.SEARCH.ordinal()]); // pushes COUNTER out: one skill off the lead
        host.tap(field(skills, "finishButton"));
        assertTrue(host.await(() -> host.top() == editor, 2000));
        // The name is cut to 16 characters ("Rosalind the Bol"); members are separated by ':', and
        // the last two fields of each follow the arguments given to place.
        String text = "FIGHTER_F,Rosalind the Bol,false,SEARCH,,,0,0:HEALER_M,,true,,,,1,0";
        assertEquals(text, editor.getParty().encodeMembers());

        // save into slot 1 (the server keeps it), then close the slot list
        host.tap(789, 15);
        tapSlot(host, 1);
        host.tap(field(host.top(), "closeButton"));

        // Init empties the grid; Load brings slot 1 back
        host.tap(641, 15);
        // Init leaves zero members.
        assertEquals(0, editor.getParty().getMembers().length);
        host.tap(727, 15);
        tapSlot(host, 1);
        assertTrue(host.await(() -> host.top() == editor, 2000));
        assertEquals(text, editor.getParty().encodeMembers());

        // a new visit to the lobby loads (from the server, with memo and date) the member's parties from the server
        host.tap(853, 15); // done
        // A fresh scene has no parties in memory, so slot 1 can only come from the server; the
        // wait covers that request.
        host.game.setEvent(new VoltageGameScene());
        VoltageGameScene again = (VoltageGameScene)host.top();
        assertTrue(host.await(() -> again.getPartyData().getSlot(1) != null, 5000));
        assertEquals(text, again.getPartyData().getSlot(1).encodeMembers());
        assertEquals("first party", again.getPartyData().getSlot(1).getMemo());
        // The save date is set by the save and only checked for being non-empty.
        assertTrue(again.getPartyData().getSlot(1).getSaveDate().length() > 0);
        host.close();
    }

    @Test
    public void tapsReachOnlyWhatTheEditorShows() throws Exception
    {
        Host.ensureServer(Host.LOCAL);
        Host host = new Host(Host.LOCAL);
        VoltageBattleTest.enterLobby(host);
        host.tap(680, 406); // make party
        PartyScreen editor = (PartyScreen)host.top();
        // the lobby's editor shows no start button: a tap where it would sit checks no party
        host.tap(field(editor, "startButton"));
        assertFalse(host.await(() -> Host.openDialog() != null, 1000));
        assertTrue(host.top() == editor);
        // a job picked on the board shows no leader box or skill button: taps where the fighter's were do nothing
        place(host, CharacterType.HEALER_M, 1, 0);
        host.tap(560, 198); // the healer leads
        place(host, CharacterType.FIGHTER_F, 0, 0);
        String text = "FIGHTER_F,,false,,,,0,0:HEALER_M,,true,,,,1,0";
        assertEquals(text, editor.getParty().encodeMembers());
        Object panel = field(editor, "infoPanel");
        TextLabel leader = field(panel, "leaderLabel");
        app.game.view.Widget skills = field(panel, "skillSetting");
        host.tap(84, 218); // the archer on the board
        host.tap(leader);
        host.tap(skills);
        assertTrue(host.top() == editor);
        assertEquals(text, editor.getParty().encodeMembers());
        host.close();
    }

    @Test
    public void pickColours() throws Exception
    {
        Host.ensureServer(Host.LOCAL);
        Host host = new Host(Host.LOCAL);
        VoltageBattleTest.enterLobby(host);
        host.tap(680, 372); // colours
        ColorPickScene pick = (ColorPickScene)host.top();
        Object[] swatches = (Object[])field(pick, "paletteButtons");
        ColorMarker swatch = (ColorMarker)swatches[3];
        // The alpha bits are forced on so the value can be compared with the stored face colour.
        int face = swatch.getColor().getRgb() | 0xff000000;
        host.tap((TextLabel)swatch); // the face takes swatch 3
        host.tap(field(pick, "nextPartButton")); // the body: one red step, then held for repeats
        TextLabel redUp = (TextLabel)field(pick, "redUpButton");
        int red = ((int[])field(pick, "bodyColor"))[0];
        host.tap(redUp);
        assertEquals(red + 1, ((int[])field(pick, "bodyColor"))[0]);
        // Converts layout units to touch pixels: margin + (left + 5) * scale lands 5 units inside
        // the button.
        float x = host.game.getViewMarginX() + (redUp.getLeft() + 5) * host.game.getViewScale();
        float y = host.game.getViewMarginY() + (redUp.getTop() + 5) * host.game.getViewScale();
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up share the same down time t and are 2000 ms apart, so the game sees one held
        // press rather than taps.
        host.activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        host.pump(2000);
        host.activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, x, y, 0));
        host.pump(100);
        int body = ((int[])field(pick, "bodyColor"))[0];
        // A 2 s hold must give at least 7 more red steps, capped at 255, the channel maximum.
        assertTrue(body + " after holding from " + red, body >= Math.min(255, red + 7));
        host.tap(field(pick, "decideButton"));
        assertTrue(host.await(() -> pick.isClosed(), 2000));
        assertEquals(face, host.game.getIntSetting("vol_face_color", 0));
        // The stored body colour keeps red in bits 16 to 23.
        assertEquals(body, (host.game.getIntSetting("vol_body_color", 0) >> 16) & 0xff);
        host.close();
    }
}
