package jp.ne.valrevex.android.game.sorairo_garden.party;

import static jp.ne.valrevex.android.game.sorairo_garden.party.VoltageBattleTest.field;
import static jp.ne.valrevex.android.game.sorairo_garden.party.VoltageBattleTest.place;
import static org.junit.Assert.assertEquals;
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
import jp.ne.valrevex.android.game.sorairo_garden.ui.Widget;

/** The party editor, and saving and loading parties through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // taps at the widgets as laid out with real text sizes
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class PartyEditorTest
{
    /** The message of the alert shown (closing it). */
    static String alert(Host host)
    {
        assertTrue(host.await(() -> Host.openDialog() != null, 5000));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.dismiss();
        host.pump(100);
        return "" + shadowOf(d).getMessage();
    }

    static void tapW(Host host, Object widget)
    {
        TextLabel w = (TextLabel)widget;
        host.tap(w.getLeft() + w.getWidth() / 2f, w.getTop() + w.getHeight() / 2f);
    }

    /** Taps slot i of the 50-slot list. */
    static void tapSlot(Host host, int i) throws Exception
    {
        Widget slot = (Widget)((SyncList<?>)field(host.top(), "slotViews")).get(i);
        host.tap(100, slot.getY() + slot.getHeight() / 2f);
    }

    @Test
    public void makeSaveAndLoadAParty() throws Exception
    {
        Host.ensureServer(Host.LOCAL);
        Host host = new Host(Host.LOCAL);
        VoltageGameScene lobby = VoltageBattleTest.enterLobby(host);
        host.tap(680, 406); // make party
        PartyScreen editor = (PartyScreen)host.top();
        // validation refuses an empty party, one without a leader, and one where nobody can act
        host.tap(789, 15); // save
        assertEquals(AppRegistry.getPrimaryNav().getStringByName("vol_ERROR_NO_MEMBER"), alert(host));
        place(host, CharacterType.HEALER_M, 1, 0);
        host.tap(789, 15);
        assertEquals(AppRegistry.getPrimaryNav().getStringByName("vol_ERROR_LEADER_NOT_EXIST"), alert(host));
        host.tap(560, 198); // the healer leads
        host.tap(789, 15);
        assertEquals(AppRegistry.getPrimaryNav().getStringByName("vol_ERROR_NO_ATTACKERS"), alert(host));

        // a fighter in front, named, with one skill
        place(host, CharacterType.FIGHTER_F, 0, 0);
        host.tap(675, 165);
        host.type("Rosalind the Bold Knight");
        host.tap(200, 14);
        host.type("first: party");
        tapW(host, field(field(editor, "infoPanel"), "skillSetting"));
        SkillListPanel skills = (SkillListPanel)host.top();
        Object[] buttons = (Object[])field(skills, "skillButtons");
        tapW(host, buttons[SkillType.COUNTER.ordinal()]);
        tapW(host, buttons[SkillType.SEARCH.ordinal()]); // pushes COUNTER out: one skill off the lead
        tapW(host, field(skills, "finishButton"));
        assertTrue(host.await(() -> host.top() == editor, 2000));
        String text = "FIGHTER_F,Rosalind the Bol,false,SEARCH,,,0,0:HEALER_M,,true,,,,1,0";
        assertEquals(text, editor.getParty().encodeMembers());

        // save into slot 2 (the server keeps it), then close the slot list
        host.tap(789, 15);
        tapSlot(host, 2);
        tapW(host, field(host.top(), "closeButton"));

        // Init empties the grid; Load brings slot 2 back
        host.tap(641, 15);
        assertEquals(0, editor.getParty().getMembers().length);
        host.tap(727, 15);
        tapSlot(host, 2);
        assertTrue(host.await(() -> host.top() == editor, 2000));
        assertEquals(text, editor.getParty().encodeMembers());

        // a new visit to the lobby loads (from the server, with memo and date) the member's parties from the server
        host.tap(853, 15); // done
        host.game.setEvent(new VoltageGameScene());
        VoltageGameScene again = (VoltageGameScene)host.top();
        assertTrue(host.await(() -> again.getPartyData().getSlot(2) != null, 5000));
        assertEquals(text, again.getPartyData().getSlot(2).encodeMembers());
        assertEquals("first party", again.getPartyData().getSlot(2).getMemo());
        assertTrue(again.getPartyData().getSlot(2).getSaveDate().length() > 0);
        host.close();
    }
}
