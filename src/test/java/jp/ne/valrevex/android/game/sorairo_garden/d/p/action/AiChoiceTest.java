package jp.ne.valrevex.android.game.sorairo_garden.d.p.action;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.game.view.*;
import jp.ne.valrevex.android.game.sorairo_garden.battle.motion.SkillActionTest.Stage;
import jp.ne.valrevex.android.game.sorairo_garden.party.*;

/** The computer's parties and choices, level 0 SimpleAi, 1 AutoBattleAction, 2 AdvancedAi. */
@RunWith(RobolectricTestRunner.class)
public class AiChoiceTest
{
    private static AbstractAi ai(int level, Party p, BattleScene s, int seed) throws Exception
    {
        // Level indexes this array, so 3 or more throws. Each class needs a public (Party,
        // BattleScene, RandomHelper) constructor.
        return (AbstractAi)new Class<?>[] { SimpleAi.class, AutoBattleAction.class, AdvancedAi.class }[level]
                .getConstructor(Party.class, BattleScene.class, RandomHelper.class).newInstance(p, s, new RandomHelper(seed));
    }

    /** Of n turns of the unit, how many send a command matching pattern; all must match all. */
    private static int count(AbstractAi ai, Stage s, Combatant unit, int n, String all, String pattern)
    {
        int k = 0;
        for (int i = 0; i < n; i++)
        {
            // The turn order is reset to just this unit each time, so every act() moves it
            // whatever the last turn left. The field is read by its name.
            SyncList<Combatant> order = (SyncList<Combatant>)ReflectionHelpers.getField(s.turns, "turnOrder");
            order.clear();
            order.add(unit);
            ai.act();
            // Every command sent must fit all; a mismatch fails with the command as its message.
            assertTrue(s.sent, s.sent.matches(all));
            k += s.sent.matches(pattern) ? 1 : 0;
        }
        return k;
    }

    @Test
    public void partiesCommandsAndTargets() throws Exception
    {
        StringResolver.setPackageName(RuntimeEnvironment.getApplication().getPackageName());
        AppRegistry.setPrimaryStrings(new StringResolver(RuntimeEnvironment.getApplication().getResources()));
        for (int level = 0; level < 3; level++)
        {
            // parties: 3+ members (normal 4+, hard 5 not in row 0), a cell each, one leader; no skills on easy,
            // none twice, unlearnable or deputy, double kill for healers and cheers only
            for (int seed = 1; seed < 40; seed++)
            {
                Set<Object> cells = new HashSet<>(), skills = new HashSet<>();
                // With no party or scene given, the AI builds its own party.
                Combatant[] m = ai(level, null, null, seed * 7919).getMyParty().getMembers();
                // There are at least 3, 4 or 5 members by level, and exactly one leader.
                assertTrue(m.length >= 3 + level && Arrays.stream(m).filter(Combatant::isLeader).count() == 1);
                for (Combatant c : m)
                {
                    // getId()*3+getLevel() keys the cell, one per member while getLevel() stays in
                    // 0..2.
                    assertTrue(cells.add(c.getId() * 3 + c.getLevel()) && (level < 2 || c.getId() > 0));
                    // There are no skills on level 0; the leader gets up to 2, the others 1.
                    assertTrue(c.getAbilityList().length <= (level == 0 ? 0 : c.isLeader() ? 2 : 1));
                    for (SkillType k : c.getAbilityList())
                        assertTrue(skills.add(k) && c.getStats().canLearnSkill(k) && k != SkillType.DEPUTY && (k != SkillType.DOUBLE_KILL || c.getWeaponType().matches("heal|cheer")));
                }
            }
            TurnManager t = new TurnManager();
            t.setFirstSide(new Party(true, null, null, "FIGHTER_M,,true,,,,0,0:SORCERER_F,,false,,,,1,1:HEALER_M,,false,,,,1,2"));
            Stage s = Stage.of(t);
            AbstractAi ai = ai(level, t.getFirstSide(), s, 2026);
            // The AI's side is swapped for these five. c[0] to c[4] below are the cheer, healer,
            // knight, sorcerer and assassin, in this order.
            ai.getMyParty().setMembers(new Party(false, null, null, "CHEER_F,,true,,,,0,0:HEALER_F,,false,,,,1,1"
                    + ":KNIGHT_M,,false,DOUBLE_ATTACK,,,2,0:SORCERER_M,,false,REMOVE_SKILL,,,3,2:ASSASSIN_F,,false,TRUE_CRITICAL,,,4,1")
                    .getMembers());
            t.setSecondSide(ai.getMyParty());
            Combatant[] c = ai.getMyParty().getMembers(), p = t.getFirstSide().getMembers();
            // Indices 0 to 4 are the AI's five and 5 to 7 the opponents' three. All start full, so
            // only the damage below hurts anyone.
            for (int i = 0; i < 8; i++)
                (i < 5 ? c[i] : p[i - 5]).refillHp();
            boolean hard = level == 2;
            // healers heal the hurt member with the least HP, or guard if none is
            count(ai, s, c[1], 1, "guard \\[1]", "");
            // A negative heal deals damage: c[2] loses 100 and c[3] 10, yet [3] is the target as
            // the one with less HP left.
            c[2].heal(-100);
            c[3].heal(-10);
            assertTrue(count(ai, s, c[1], 20, "heal \\[3]|guard \\[1]", "heal.*") > 14);
            // cheers never cheer themselves; on hard only fighters, sorcerers most
            assertTrue(count(ai, s, c[0], 20, hard ? "cheer \\[[234]]" : "cheer \\[[1-4]]|guard \\[0]", ".*3]") > (hard ? 8 : 0));
            // swords reach the first of each row (not the healer behind) and keep to a target (hard: always)
            String sword = (hard ? "DOUBLE_ATTACK" : "sword") + " \\[[01]]|guard \\[2]";
            count(ai, s, c[2], 1, sword, "");
            // The pattern is the first command with its brackets escaped, so this counts turns
            // that repeat the same target; hard must repeat it all 20 times.
            assertTrue(count(ai, s, c[2], 20, sword, s.sent.replace("[", "\\[")) > (hard ? 19 : 14));
            if (hard)
            {
                // hard first lifts the skill of one that reflected a sword; true critical once only
                p[1].setReflectingSword(true);
                count(ai, s, c[3], 1, "REMOVE_SKILL \\[1]", "");
                assertTrue(!p[1].isReflectingSword() && count(ai, s, c[4], 20, ".*", "TRUE_CRITICAL.*") == 1);
            }
        }
    }

    @Test
    public void chooseSkillGivesUpWhenNoSkillInThePoolFits() throws Exception
    {
        StringResolver.setPackageName(RuntimeEnvironment.getApplication().getPackageName());
        AppRegistry.setPrimaryStrings(new StringResolver(RuntimeEnvironment.getApplication().getResources()));
        // draws are counted, so drawing forever fails instead of hanging
        int[] draws = { 0 };
        AbstractAi ai = new SimpleAi(null, null, new RandomHelper(2026)
        {
            public int nextInt(int max)
            {
                assertTrue("still drawing", ++draws[0] < 10000);
                return super.nextInt(max);
            }
        });
        SkillType[][] pools = { { SkillType.ROUND_BOW, SkillType.TRUE_CRITICAL }, { SkillType.DOUBLE_KILL },
                { SkillType.DOUBLE_KILL, SkillType.CHARGE } };
        CharacterType[] jobs = { CharacterType.SORCERER_F, CharacterType.FIGHTER_M, CharacterType.FIGHTER_M };
        for (int i = 0; i < pools.length; i++)
        {
            SyncList<SkillType> pool = new SyncList<>();
            for (SkillType k : pools[i])
                pool.add(k);
            PartyMember m = new PartyMember(jobs[i]);
            draws[0] = 0;
            // none fits the sorcerer, double kill fits no fighter; the fighter takes the charge
            assertEquals(i == 2, ai.chooseSkill(m, pool));
            assertArrayEquals(i == 2 ? new SkillType[] { SkillType.CHARGE } : new SkillType[0], m.getSkills());
            assertEquals(pools[i].length - (i == 2 ? 1 : 0), pool.size());
        }
    }
}
