package jp.ne.valrevex.android.game.sorairo_garden.party;

import static jp.ne.valrevex.android.game.sorairo_garden.Host.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.game.view.AppRegistry;
import app.game.view.Position;
import app.game.view.TextLabel;
import d.a.a.b.c.screen.widget.ScreenStack;
import jp.ne.valrevex.android.game.sorairo_garden.Host;
import jp.ne.valrevex.android.game.sorairo_garden.area.AreaSelectScene;
import jp.ne.valrevex.android.game.sorairo_garden.battle.panel.PartyScreen;
import jp.ne.valrevex.android.game.sorairo_garden.event.scene.LoginScene;

/** The voltage party battle as a member plays it from the log-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // taps at the widgets as laid out with real text sizes
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class VoltageBattleTest
{

    /** Logs in as alice and taps the voltage area icon. */
    static VoltageGameScene enterLobby(Host host)
    {
        return enterLobby(host, "alice", "alice-pass");
    }

    /**
     * Every wait fails the test on timeout. The area icon is tapped at a fixed screen position, so
     * it holds only for the Host.SCREEN qualifiers.
     */
    static VoltageGameScene enterLobby(Host host, String user, String password)
    {
        assertTrue(host.await(() -> host.top() instanceof LoginScene, 8000));
        host.logIn(user, password);
        assertTrue(host.await(() -> host.top() instanceof AreaSelectScene, 20000));
        host.pump(300);
        host.tap(528, 234);
        assertTrue(host.await(() -> host.top() instanceof VoltageGameScene, 5000));
        VoltageGameScene lobby = (VoltageGameScene)host.top();
        // its buttons are laid out once the area server has answered
        assertTrue(host.await(() -> field(lobby, "partyButton") != null, 5000));
        host.pump(300);
        return lobby;
    }

    /**
     * Centre of a grid column. The grid starts at x 170 with cells 100 wide, so column 2 gives 170
     * + 200 + 50 = 420.
     */
    static float cellX(int column)
    {
        return 170 + column * 100 + 50;
    }

    /**
     * Centre of a grid row. Rows start at y 38 and are 80 high, so row 1 gives 38 + 80 + 40 = 158.
     */
    static float cellY(int row)
    {
        return 38 + row * 80 + 40;
    }

    /** Drags a job's icon from the editor's board onto the grid. */
    static void place(Host host, CharacterType job, int row, int column)
    {
        // The board shows icons two per row in enum order, 52 apart from (8, 38), and adding 24
        // reaches an icon's centre. Ordinal 3 lies in column 1, row 1, at (84, 114). Reordering
        // CharacterType moves every drag.
        int i = job.ordinal();
        host.drag(8 + (i % 2) * 52 + 24, 38 + (i / 2) * 52 + 24, cellX(column), cellY(row));
    }

    /** True while the player's command buttons wait for a choice. */
    static boolean commandsOpen(BattleScene b)
    {
        TextLabel weapon = ((TextLabel[])field(b, "commandButtons"))[0];
        // All four must hold. While an event screen is stacked, or once a result exists, a tap
        // would not reach a command.
        return weapon.isVisible() && weapon.isEnabled() && !((ScreenStack)field(b, "eventStack")).hasScreens()
                && b.getLastResult() == null;
    }

    static boolean awaitCommands(Host host, BattleScene b, long ms)
    {
        return host.await(() -> commandsOpen(b), ms);
    }

    /** Taps a command button low on it: the top edge of the upper row lies inside the battle area. */
    static void tapLow(Host host, TextLabel button)
    {
        host.tap(button.getLeft() + button.getWidth() / 2f, button.getTop() + button.getHeight() - 3);
    }

    /** Taps the weapon button and then a target. */
    static void attack(Host host, BattleScene b, Combatant target)
    {
        tapLow(host, ((TextLabel[])field(b, "commandButtons"))[0]);
        Position p = CharacterPosition.getPositionOf(target);
        host.tap((float)p.getX(), (float)p.getY());
    }

    @Test
    public void battleAgainstTheComputer() throws Exception
    {
        Host.ensureServer(Host.LOCAL);
        Host host = new Host(Host.LOCAL);
        enterLobby(host);
        host.tap(810, 406); // play the computer
        BattleScene b = (BattleScene)host.top();
        host.tap(514, 188); // you go second
        host.tap(402, 435); // start (easy)
        assertTrue(host.await(() -> host.top() instanceof PartyScreen, 3000));
        // Choosing to go second is stored as false before the battle starts.
        assertFalse(host.game.getBooleanSetting("voltage_computer_first_turn", true));
        PartyScreen editor = (PartyScreen)host.top();
        place(host, CharacterType.ARCHER_M, 1, 0);
        place(host, CharacterType.ARCHER_F, 2, 1);
        host.tap(560, 198); // leader
        host.tap(550, 15); // battle!
        // The editor closes back onto the same battle scene object.
        assertTrue(host.await(() -> host.top() == b, 3000));
        TurnManager battle = b.getTurnManager();
        // The first side is the player's, made of exactly the two archers placed.
        assertEquals(2, battle.getFirstSide().getMembers().length);
        assertTrue(battle.getFirstSide().getMember(1).isLeader());
        assertTrue(awaitCommands(host, b, 15000));

        // unit info on tap
        Combatant enemy = battle.getSecondSide().getLivingMembers()[0];
        Position p = CharacterPosition.getPositionOf(enemy);
        host.tap((float)p.getX(), (float)p.getY());
        assertSame(enemy, field(b, "selectedUnit"));

        // a bow hit takes the actor's power, spread by up to 10%, halved on a guarding target
        Combatant actor = battle.getActiveUnit();
        int power = actor.getPower(), hp = enemy.getHp();
        // These are read before the attack, since HP and guarding can change once it lands.
        double guard = enemy.isDefending() ? 0.5 : 1;
        attack(host, b, enemy);
        assertTrue(host.await(() -> enemy.getHp() != hp, 15000));
        int lost = hp - enemy.getHp();
        // The ±1 absorbs the int truncation. At power 40 an unguarded target may lose 35 to 45 and
        // a guarding one 17 to 23. A kill passes without the range check.
        assertTrue(lost + " of " + power, enemy.isDead() || (lost >= (int)(0.9 * power * guard) - 1 && lost <= (int)(1.1 * power * guard) + 1));

        // shortcut: every enemy but one is down and that one has 1 HP; the next hit wins
        assertTrue(awaitCommands(host, b, 15000));
        Combatant[] enemies = battle.getSecondSide().getLivingMembers();
        for (int i = 1; i < enemies.length; i++)
            enemies[i].heal(-10000);
        // Heals by 1 - HP, which leaves exactly 1: at 30 HP this is heal(-29).
        enemies[0].heal(1 - enemies[0].getHp());
        attack(host, b, enemies[0]);
        assertTrue(host.await(() -> b.getLastResult() != null, 15000));
        assertEquals(0x400, battle.getPhase());
        // The last result is the player's own client, which the test takes as the player's win.
        assertSame(b.getClient(), b.getLastResult());
        // The tally is built from the string resources, so it follows their text: one win and no
        // loss for this player.
        String tally = " - 1" + AppRegistry.getPrimaryStrings().getStringByName("wins") + " 0"
                + AppRegistry.getPrimaryStrings().getStringByName("loses");
        assertTrue(host.await(() -> b.getAppName().endsWith(tally), 2000));
        host.close();
    }

    @Test
    public void harderLevelsPlayAndGiveUp() throws Exception
    {
        Host.ensureServer(Host.LOCAL);
        Host host = new Host(Host.LOCAL);
        VoltageGameScene lobby = enterLobby(host);
        // Indexed by level - 1: level 1 expects AutoBattleAction and level 2 AdvancedAi.
        Class<?>[] ais = { jp.ne.valrevex.android.game.sorairo_garden.d.p.action.AutoBattleAction.class,
                jp.ne.valrevex.android.game.sorairo_garden.d.p.action.AdvancedAi.class };
        for (int level = 1; level <= 2; level++)
        {
            host.tap(810, 406); // play the computer
            BattleScene b = (BattleScene)host.top();
            ((app.game.view.DropdownSpinner)field(b, "levelSelector")).setSelection(level);
            host.tap(402, 435); // start
            assertTrue(host.await(() -> host.top() instanceof PartyScreen, 3000));
            place(host, CharacterType.SORCERER_F, 2, 2);
            place(host, CharacterType.KNIGHT_M, 1, 2);
            host.tap(560, 198); // leader
            host.tap(550, 15); // battle!
            assertTrue(awaitCommands(host, b, 15000));
            assertTrue(ais[level - 1].isInstance(field(field(b, "controller"), "strategy")));
            // the player guards until the computer has moved
            TextLabel guard = ((TextLabel[])field(b, "commandButtons"))[1];
            app.game.view.SyncList<?> log = (app.game.view.SyncList<?>)field(b.getTurnManager(), "actionLog");
            // Each poll guards while the commands wait, so the player never attacks. The wait ends
            // once the log holds more than one entry and its last one starts with "false,", which
            // the test reads as the computer's move. The message carries the log on failure.
            assertTrue("level " + level + " " + log, host.await(() -> {
                if (commandsOpen(b))
                    tapLow(host, guard);
                return log.size() > 1 && ("" + log.get(log.size() - 1)).startsWith("false,");
            }, 20000));
            // Giving up must close the battle and return to the same lobby object from enterLobby,
            // so the next level starts from that screen.
            host.tap(field(b, "giveUpButton"));
            assertTrue(host.await(() -> b.isClosed() && host.top() == lobby, 3000));
        }
        host.close();
    }
}
