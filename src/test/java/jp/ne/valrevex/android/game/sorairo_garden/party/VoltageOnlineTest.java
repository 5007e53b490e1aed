package jp.ne.valrevex.android.game.sorairo_garden.party;

import static jp.ne.valrevex.android.game.sorairo_garden.party.VoltageBattleTest.field;
import static jp.ne.valrevex.android.game.sorairo_garden.party.VoltageBattleTest.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.game.view.RandomHelper;
import app.game.view.Truncator;
import jp.ne.valrevex.android.game.sorairo_garden.Host;
import jp.ne.valrevex.android.game.sorairo_garden.Peer;
import jp.ne.valrevex.android.game.sorairo_garden.battle.panel.PartyScreen;
import jp.ne.valrevex.android.game.sorairo_garden.ui.OpponentPanel;

/** A voltage battle against a second client: parties, seed and commands pass through the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // taps at the widgets as laid out with real text sizes
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class VoltageOnlineTest
{
    @Test
    public void battleAgainstASecondClient() throws Exception
    {
        Host.ensureServer(Host.LOCAL);
        Host host = new Host(Host.LOCAL);
        VoltageGameScene lobby = VoltageBattleTest.enterLobby(host);
        Peer bob = new Peer("bob").login("bob-pass", 111);
        OpponentPanel room = ((OpponentPanel[])field(lobby, "rooms"))[0];
        String group = room.getId();
        bob.send("command", "enter", "group_id", field(lobby, "stateKey"), "user_id", "bob", "name", "Bob", "color", 0, "ip", "");
        bob.send("command", "wait", "group_id", group);
        host.pump(1000);
        PartyEditorTest.tapW(host, field(room, "actionButton")); // challenge bob
        bob.await(m -> "req_fight".equals(m.optString("command")), 5000);
        bob.send("command", "answer_to_req_fight", "group_id", group, "user_id", "bob", "oppo_uid", "alice", "yes_no", 1);
        assertTrue(host.await(() -> host.top() instanceof PartyScreen, 5000));
        BattleScene b = (BattleScene)lobby.getScene(group);
        host.await(() -> Host.openDialog() != null, 2000);
        if (ShadowAlertDialog.getLatestAlertDialog() != null)
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        host.pump(200);

        place(host, CharacterType.ARCHER_M, 0, 0);
        host.tap(560, 198); // leader
        host.tap(550, 15); // battle!
        JSONObject mine = bob.await(m -> "my_party".equals(m.optString("command")), 5000);
        assertEquals("ARCHER_M,,true,,,,0,0", mine.getString("party"));
        assertEquals(group, mine.getString("group_id"));
        // bob (who accepted) sends the seed and his party
        bob.send("command", "seed", "group_id", group, "user_id", "bob", "oppo_uid", "alice", "seed", 12345);
        bob.send("command", "my_party", "group_id", group, "user_id", "bob", "oppo_uid", "alice",
                "party", "KNIGHT_M,,true,,,,0,0", "face_color", 0xffff0000, "body_color", 0xff00ff00, "eye_color", 0xff000000);
        TurnManager battle = b.getTurnManager();
        assertTrue(host.await(() -> battle.getPhase() == 512 && battle.getActiveUnit() != null, 5000));
        assertEquals("KNIGHT_M,,true,,,,0,0", battle.getSecondSide().encodeMembers());
        assertTrue(host.await(() -> VoltageBattleTest.commandsOpen(b) || !battle.getActiveUnit().isPlayerSide()
                && !((d.a.a.b.c.screen.widget.ScreenStack)field(b, "eventStack")).hasScreens(), 15000));
        Combatant archer = battle.getFirstSide().getMember(0), knight = battle.getSecondSide().getMember(0);
        // the first hit draws the first number of the shared seed: power spread by up to 10%
        RandomHelper shared = new RandomHelper(12345);
        if (battle.getActiveUnit().isPlayerSide())
        {
            int power = archer.computeMaxMp(), hp = knight.getHp();
            VoltageBattleTest.attack(host, b, knight);
            JSONObject command = bob.await(m -> "fight_command".equals(m.optString("command")), 5000);
            assertEquals("bow", command.getString("fight_command"));
            assertEquals("0", command.getString("target_ids"));
            assertTrue(host.await(() -> knight.getHp() != hp, 15000));
            assertEquals(power + Truncator.truncate(shared.nextRange(-100, 100) / 1000.0 * power), hp - knight.getHp());
        }
        else
        {
            int power = knight.computeMaxMp(), hp = archer.getHp();
            bob.send("command", "fight_command", "group_id", group, "user_id", "bob", "oppo_uid", "alice",
                    "fighter_id", 0, "fight_command", "sword", "target_ids", "0");
            assertTrue(host.await(() -> archer.getHp() != hp, 15000));
            assertEquals(power + Truncator.truncate(shared.nextRange(-100, 100) / 1000.0 * power), hp - archer.getHp());
        }
        bob.close();
        host.close();
    }
}
