/*
 * Checks the party battle's rules straight from code: the bonuses that recalculate adds,
 * PartyMember's skill caps and job limits, the colon-and-comma member text and its save-file line,
 * TurnManager's outcome codes and its turn order. Most tests build parties from member text alone.
 * battle puts both sides at full HP in phase 512, and phaseAfterKilling drives chosen members to
 * zero with heal(-10000) before updatePhase reads the result. The save-file and turn-order tests
 * start a Host first; the turn-order test also loads and tints the sprites before resetBattle.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.StringResolver;
import jp.ne.valrevex.android.game.sorairo_garden.Host;

/** The party battle's rules: bonuses, skill limits, the party text, outcome codes. */
@RunWith(RobolectricTestRunner.class)
public class PartyRulesTest
{
    /**
     * Runs before each test, so the string lookup is ready before any Party parses a member.
     */
    @Before
    public void strings()
    {
        // Member names are looked up among the named characters' strings.
        StringResolver.setPackageName(RuntimeEnvironment.getApplication().getPackageName());
        AppRegistry.setPrimaryStrings(new StringResolver(RuntimeEnvironment.getApplication().getResources()));
    }

    /**
     * Packs the three bonuses as HP, power and speed, the order every assertArrayEquals below
     * uses.
     */
    private static int[] bonuses(Combatant c)
    {
        return new int[] { c.getHpBonus(), c.getPowerBonus(), c.getSpeedBonus() };
    }

    @Test
    public void recalculateAddsLeaderRoleSkillCheerSizeAndGroupBonuses()
    {
        // Fighter leader and fighter at the front (one kind, one column), a cheer one column back
        // with SPEED_TWICE; three members.
        Party p = new Party(true, "d", "m", "FIGHTER_M,,true,,,,0,0:FIGHTER_F,,false,,,,1,0:CHEER_M,,false,SPEED_TWICE,,,2,1");
        Combatant[] m = p.getMembers();
        // leader 40/20/20, no skill 20/10/10, cheer in party +20 speed, leader's kind 20/10/10,
        // two members short 100/50/50, same kind in one column 20/10/10
        assertArrayEquals(new int[] { 200, 100, 120 }, bonuses(m[0]));
        // Worked sum for m[0]: HP 40+20+20+100+20=200, power 20+10+10+50+10=100, speed
        // 20+10+20+10+50+10=120. m[1] lacks only the leader's 40/20/20, which gives 160/80/100.
        assertArrayEquals(new int[] { 160, 80, 100 }, bonuses(m[1]));
        // cheer one back 20/10/10, SPEED_TWICE +95 speed and -195 HP, cheer +20, size 100/50/50
        assertArrayEquals(new int[] { -75, 60, 175 }, bonuses(m[2]));
        // The cheer's HP bonus is 20-195+100=-75, so computeMaxHp drops from 390 to 315.
        assertEquals(390 - 75, m[2].computeMaxHp());
        // recalculating again gives the same, not twice the bonuses
        p.recalculate();
        assertArrayEquals(new int[] { 200, 100, 120 }, bonuses(m[0]));
    }

    @Test
    public void skillLimitsTwoForTheLeaderOneOtherwiseAndJobSkills()
    {
        PartyMember leader = new PartyMember(CharacterType.ARCHER_M);
        leader.setLeader(true);
        assertNull(leader.addSkill(SkillType.COUNTER));
        assertNull(leader.addSkill(SkillType.SEARCH));
        // With two skills held, the leader's third replaces the second one (SEARCH), and addSkill
        // returns it; null means nothing was pushed out.
        assertEquals(SkillType.SEARCH, leader.addSkill(SkillType.MASK));
        assertArrayEquals(new SkillType[] { SkillType.COUNTER, SkillType.MASK }, leader.getSkills());
        // no longer leader: one skill is kept
        assertEquals(SkillType.MASK, leader.setLeader(false));
        assertEquals(SkillType.COUNTER, leader.addSkill(SkillType.SKIP));
        assertArrayEquals(new SkillType[] { SkillType.SKIP }, leader.getSkills());
        // ROUND_BOW is open to an archer and TRUE_CRITICAL is not; DOUBLE_ATTACK is open to a
        // knight but not to a sorcerer.
        assertTrue(leader.canLearnSkill(SkillType.ROUND_BOW));
        assertFalse(leader.canLearnSkill(SkillType.TRUE_CRITICAL));
        assertFalse(new PartyMember(CharacterType.SORCERER_F).canLearnSkill(SkillType.DOUBLE_ATTACK));
        assertTrue(new PartyMember(CharacterType.KNIGHT_F).canLearnSkill(SkillType.DOUBLE_ATTACK));
    }

    @Test
    public void partyTextRoundTrip()
    {
        // Members are colon-separated. Each holds the job, the name, the leader flag, three skill
        // fields, and then the values that getId and getLevel read back (4 and 2 here).
        String text = "KNIGHT_F,Ann,true,COUNTER,HP_TWICE,,4,2:HEALER_M,,false,ANTI_HEALING,,,0,1";
        Party p = new Party(true, "2026/12/12 07:00", "memo", text);
        assertEquals(text, p.encodeMembers());
        assertEquals("Ann", p.getMembers()[0].getStats().getName());
        assertEquals(4, p.getMembers()[0].getId());
        assertEquals(2, p.getMembers()[0].getLevel());
        assertTrue(p.getMembers()[0].isLeader());

        PartySaveManager saves = new PartySaveManager();
        saves.setSlot(7, p);
        PartySaveManager read = new PartySaveManager();
        // serializeAll writes the stored slots. trim drops the trailing line break so parseLine
        // gets a single line, and slot 7 comes back with its memo and date.
        read.parseLine(saves.serializeAll().trim());
        assertEquals(text, read.getSlot(7).encodeMembers());
        assertEquals("memo", read.getSlot(7).getMemo());
        assertEquals("2026/12/12 07:00", read.getSlot(7).getSaveDate());
    }

    @Test
    @Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
    public void loadSkipsABadLineOfTheSaveFile() throws Exception
    {
        Host host = new Host(Host.LOCAL);
        String text = "KNIGHT_F,Ann,true,COUNTER,,,4,2";
        // Each save line is slot+date+memo+members. The first line's slot "x" is not a number, so
        // load skips that line, still returns true, and reads slot 3.
        java.nio.file.Files.write(new java.io.File(host.activity.getFilesDir(), "save.dat").toPath(),
                ("x+2026/12/12 07:00+memo+" + text + "\n3+2026/12/12 07:00+memo+" + text + "\n").getBytes());
        PartySaveManager saves = new PartySaveManager();
        assertTrue(saves.load());
        assertEquals(text, saves.getSlot(3).encodeMembers());
        host.close();
    }

    private static TurnManager battle(String first, String second)
    {
        TurnManager t = new TurnManager();
        t.setFirstSide(new Party(true, null, null, first));
        t.setSecondSide(new Party(false, null, null, second));
        // 512 is the code of a running battle, as the outcome assertions below show.
        t.setPhase(512);
        for (Combatant c : t.getFirstSide().getMembers())
            c.refillHp();
        for (Combatant c : t.getSecondSide().getMembers())
            c.refillHp();
        return t;
    }

    private static int phaseAfterKilling(String first, String second, int firstDead, int secondDead)
    {
        TurnManager t = battle(first, second);
        // heal(-10000) takes any member to zero HP; members die from index 0 upward.
        for (int i = 0; i < firstDead; i++)
            t.getFirstSide().getMembers()[i].heal(-10000);
        for (int i = 0; i < secondDead; i++)
            t.getSecondSide().getMembers()[i].heal(-10000);
        t.updatePhase();
        return t.getPhase();
    }

    @Test
    public void outcomeCodes()
    {
        String two = "FIGHTER_M,,true,,,,0,0:ARCHER_F,,false,,,,1,0";
        // a healer without an attack skill cannot act
        String healer = "HEALER_M,,true,,,,0,0";
        // One death on each side keeps 512. Wiping the second side gives 0x400, the first 0x800,
        // and both 0x1000. A side whose healer has no attack skill gives that side's wiped code
        // plus 2, even with nobody dead.
        assertEquals(512, phaseAfterKilling(two, two, 1, 1));
        assertEquals(0x400, phaseAfterKilling(two, two, 0, 2));
        assertEquals(0x800, phaseAfterKilling(two, two, 2, 0));
        assertEquals(0x1000, phaseAfterKilling(two, two, 2, 2));
        assertEquals(0x402, phaseAfterKilling(two, healer, 0, 0));
        assertEquals(0x802, phaseAfterKilling(healer, two, 0, 0));
        assertEquals(0x1002, phaseAfterKilling(healer, healer, 0, 0));
        // with an attack skill left the healer can act
        assertEquals(512, phaseAfterKilling(two, "HEALER_M,,true,ANTI_HEALING,,,0,0", 0, 0));

        TurnManager t = battle(two, two);
        // 199 updates leave the battle running; the 200th ends it as 0x1001.
        for (int turn = 1; turn < 200; turn++)
            t.updatePhase();
        assertEquals(512, t.getPhase());
        t.updatePhase();
        assertEquals(0x1001, t.getPhase());
        assertTrue(TurnManager.hasBit(0x1001, 1));
        // 0x402, a second side that cannot act, counts as the second side finished and not the
        // first.
        assertTrue(TurnManager.hasSecondSideFinished(0x402) && !TurnManager.hasFirstSideFinished(0x402));
    }

    private static String next(TurnManager t)
    {
        // executeTurns advances until a unit is active; the label gives that unit's side and job.
        t.executeTurns();
        Combatant c = t.getActiveUnit();
        return (c.isPlayerSide() ? "first " : "second ") + c.getJob();
    }

    @Test
    @Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the sprites are tinted pixel by pixel
    public void turnOrderByWaitTimeWithTiesToTheSideChosen()
    {
        Host host = new Host(Host.LOCAL);
        CharacterSprites.loadSprites();
        // The sprites are loaded and tinted with each value of the last flag before any battle
        // here is reset.
        CharacterSprites.tintSprites(ArgbColor.white, ArgbColor.white, ArgbColor.white, true);
        CharacterSprites.tintSprites(ArgbColor.white, ArgbColor.white, ArgbColor.white, false);
        // the same party on both sides: cheers (speed 250) before knights (155), side against side
        String party = "CHEER_M,,true,,,,0,0:KNIGHT_M,,false,,,,1,0";
        for (boolean firstFirst : new boolean[] { false, true })
        {
            TurnManager t = battle(party, party);
            // Speeds tie side against side, so setSideFirst decides which side's unit of each job
            // moves first.
            t.setSideFirst(firstFirst);
            t.resetBattle();
            // Speeds are checked after resetBattle, so the order below rests on 250 against 155.
            assertEquals(250, t.getFirstSide().getMembers()[0].getSpeed());
            assertEquals(155, t.getSecondSide().getMembers()[1].getSpeed());
            String a = firstFirst ? "first " : "second ", b = firstFirst ? "second " : "first ";
            assertEquals(a + "CHEER_M", next(t));
            assertEquals(b + "CHEER_M", next(t));
            assertEquals(a + "KNIGHT_M", next(t));
            assertEquals(b + "KNIGHT_M", next(t));
        }
        host.close();
    }
}
