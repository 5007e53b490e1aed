package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.game.view.*;
import jp.ne.valrevex.android.game.sorairo_garden.Host;
import jp.ne.valrevex.android.game.sorairo_garden.party.*;

/** SkillAction's rules: what commands do, and how targets' skills answer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class SkillActionTest
{
    /** The battle scene's hooks, made without its constructor. */
    public static class Stage extends BattleScene
    {
        public TurnManager turns;
        public String sent;

        Stage()
        {
            // Never runs: of() builds instances without any constructor. It is here only so the
            // subclass compiles.
            super(null, null, null);
        }

        /**
         * allocateInstance makes the object without running BattleScene's constructor, so every
         * field starts null, 0 or false. turns is the only field set.
         */
        public static Stage of(TurnManager turns) throws Exception
        {
            Class<?> u = Class.forName("sun.misc.Unsafe");
            Stage s = (Stage)u.getMethod("allocateInstance", Class.class).invoke(ReflectionHelpers.getStaticField(u, "theUnsafe"), Stage.class);
            s.turns = turns;
            return s;
        }

        public TurnManager getTurnManager()
        {
            return turns;
        }

        /**
         * Left empty, so finishing an action starts no further turn.
         */
        public void startTurn(boolean first)
        {
        }

        /**
         * Records the command instead of sending it; only the last one is kept.
         */
        public void sendCommand(int who, boolean side, String command, int[] targets)
        {
            sent = command + " " + java.util.Arrays.toString(targets);
        }
    }

    private TurnManager t = new TurnManager();
    private RandomHelper r;

    /** Plays a command; r then draws as the battle did (seed 2026 draws 10 of 100 first). */
    private void run(boolean first, int who, String command, int... targets) throws Exception
    {
        // The manager and r get the same seed, so r repeats the action's draws in the same order.
        // For that, hit() must be called only after run().
        t.setSeed(2026);
        r = new RandomHelper(2026);
        new SkillAction(Stage.of(t), first, who, command, targets).finish();
    }

    /** A hit of this power, spread by up to 10%, after a draw below percent (0: none). */
    private int hit(int percent, int power)
    {
        // With percent 0 no draw is taken. Otherwise the chance draw comes first, as in the
        // battle.
        assertTrue(percent == 0 || r.nextInt(100) < percent);
        // The spread is drawn in tenths of a percent. Example: power 50 and a draw of -100 give 50
        // + (int)(-0.1 * 50) = 45.
        return power + (int)(r.nextRange(-100, 100) / 1000.0 * power);
    }

    @Test
    public void commands() throws Exception
    {
        Host host = new Host(Host.LOCAL);
        host.game.stopGameThread(); // effects queue sounds in this thread
        t.setFirstSide(new Party(true, null, null, "FIGHTER_M,,false,,,,0,0:SORCERER_F,,false,,,,1,1:FIGHTER_F,,false,,,,2,1"
                + ":ARCHER_F,,false,,,,3,2:CHEER_M,,true,,,,4,2"));
        t.setSecondSide(new Party(false, null, null, "KNIGHT_F,,true,REFLECTION_SWORD,DOUBLE_KILL_AVOIDANCE,,0,0:FIGHTER_F,,false,"
                + "COUNTER,,,1,0:SORCERER_M,,false,REFLECTION_MAGIC,,,2,1:HEALER_F,,false,,,,3,1:ASSASSIN_M,,false,REBIRTH,,,4,2"));
        t.setPhase(512);
        Combatant[] f = t.getFirstSide().getMembers(), e = t.getSecondSide().getMembers();
        // Everyone starts at full HP, so the HP sums below start from computeMaxHp.
        for (int i = 0; i < 10; i++)
            (i < 5 ? f[i] : e[i - 5]).refillHp();
        ((SyncList<Combatant>)ReflectionHelpers.getField(t, "turnOrder")).add(e[3]); // next turn

        // a countering member takes the hit, the attacker half of it
        int p = f[0].getPower(), hp = f[0].getHp(), x = e[1].getHp(), d;
        run(true, 0, "sword", 1);
        d = hit(90, p);
        assertTrue(f[0].getHp() == hp - d / 2 && e[1].getHp() == x - d);
        // a reflecting leader sends it back, half as much again (double attack: twice), and is marked as reflecting a sword
        hp = f[0].getHp();
        run(true, 0, "DOUBLE_ATTACK", 0);
        // Integer division rounds each half down. Example: a hit of 45 costs 3 * 45 / 2 = 67,
        // twice, so 134.
        assertTrue(f[0].getHp() == hp - 3 * hit(90, p) / 2 * 2 && e[0].isReflectingSword());
        // reflected magic: the caster takes the hit (focused: twice), the reflector is marked as reflecting magic
        p = f[1].getPower();
        hp = f[1].getHp();
        run(true, 1, "MAGIC_FOCUS", 2);
        assertTrue(f[1].getHp() == hp - 2 * hit(90, p) && e[2].isReflectingMagic() && e[2].getHp() == e[2].computeMaxHp());
        // guarding halves a hit (an assassin's sword, doubled 20 times in 100)
        run(true, 0, "guard", 0);
        hp = f[0].getHp();
        run(false, 4, "sword", 0);
        assertEquals(hp - hit(20, 2 * e[4].getPower()) / 2, f[0].getHp());
        // heal: the healer's power
        hp = e[1].getHp();
        run(false, 3, "heal", 1);
        assertEquals(hp + hit(0, e[3].getPower()), e[1].getHp());
        // remove skill costs a third of max HP (rounded up) and uses up the target's first skill
        x = f[2].computeMaxHp();
        run(true, 2, "REMOVE_SKILL", 0);
        // (x + 2) / 3 rounds the third up: a max HP of 100 costs 34.
        assertTrue(f[2].getHp() == x - (x + 2) / 3 && !e[0].isAbilityAvailable(SkillType.REFLECTION_SWORD));
        // double kill: both fall unless the target avoids it; rebirth revives with a quarter of max HP
        run(true, 4, "DOUBLE_KILL", 0);
        assertTrue(f[4].isDead() && e[0].getHp() == e[0].computeMaxHp());
        run(true, 1, "DOUBLE_KILL", 4);
        assertTrue(f[1].isDead() && e[4].isActed() && e[4].getHp() == e[4].computeMaxHp() / 4);
        host.close();
    }

    @Test
    public void magicRevivesEveryFallenTargetWithRebirth() throws Exception
    {
        Host host = new Host(Host.LOCAL);
        host.game.stopGameThread();
        t.setFirstSide(new Party(true, null, null, "SORCERER_F,,true,,,,0,0"));
        t.setSecondSide(new Party(false, null, null, "KNIGHT_F,,true,,,,0,0:ASSASSIN_M,,false,REBIRTH,,,1,0:ASSASSIN_F,,false,REBIRTH,,,2,0"));
        t.setPhase(512);
        Combatant[] e = t.getSecondSide().getMembers();
        t.getFirstSide().getMembers()[0].refillHp();
        e[0].refillHp();
        ((SyncList<Combatant>)ReflectionHelpers.getField(t, "turnOrder")).add(e[0]);
        // two targets left at 1 HP fall to the magic, and both come back with a quarter of max HP
        for (int i = 1; i < 3; i++)
            e[i].heal(1);
        run(true, 0, "magic", 1, 2);
        for (int i = 1; i < 3; i++)
            assertTrue(e[i].isActed() && e[i].getHp() == e[i].computeMaxHp() / 4);
        host.close();
    }
}
