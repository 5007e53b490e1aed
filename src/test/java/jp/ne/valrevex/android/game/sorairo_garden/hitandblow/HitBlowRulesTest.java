/*
 * Checks the number game's rules without any screen: how a guess is judged into hits and blows,
 * that the candidate set starts as every four-digit number with distinct digits, how full and
 * capped pruning shrink it, and how far each CPU level prunes. The helpers read the candidates
 * held inside a CandidateSet, or inside a CPU's solver, copying them into a plain list for
 * counting. The last test plays the hard CPU against a fixed secret and checks that each guess
 * agrees with all answers given before it.
 */
package jp.ne.valrevex.android.game.sorairo_garden.hitandblow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import app.game.view.SyncList;

/** The number game's rules: judging a guess, the candidate set and how far each CPU level prunes it. */
public class HitBlowRulesTest
{
    static int[] digits(String s)
    {
        // Each character minus '0' gives its digit, so "1053" becomes {1, 0, 5, 3}; no check is
        // made that the characters are digits.
        int[] d = new int[s.length()];
        for (int i = 0; i < d.length; i++)
            d[i] = s.charAt(i) - '0';
        return d;
    }

    static String text(int[] d)
    {
        StringBuilder sb = new StringBuilder();
        for (int x : d)
            sb.append(x);
        return sb.toString();
    }

    private static HitBlowResult judge(int[] secret, int[] guess)
    {
        return new HitBlowJudge().countHitsAndBlows(secret, guess);
    }

    @SuppressWarnings("unchecked")
    private static List<int[]> candidates(Object owner) throws Exception
    {
        // A CPU is first swapped for its solver, so both a set and a CPU can be passed.
        Object set = owner;
        if (owner instanceof HitAndBlowCpu)
        {
            Field f = HitAndBlowCpu.class.getDeclaredField("solver");
            f.setAccessible(true);
            set = f.get(owner);
        }
        Field f = CandidateSet.class.getDeclaredField("candidates");
        f.setAccessible(true);
        SyncList<int[]> list = (SyncList<int[]>)f.get(set);
        // Copied out one by one into a plain list so callers can iterate and count it.
        List<int[]> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++)
            out.add(list.get(i));
        return out;
    }

    @Test
    public void judgeCountsHitsInPlaceAndBlowsElsewhere()
    {
        // 1 and 2 sit in place, 3 and 4 are swapped: 2H2B.
        assertEquals("2H2B", judge(digits("1234"), digits("1243")).toString());
        assertEquals("0H0B", judge(digits("1234"), digits("5678")).toString());
        // Only 3 shares its place; 2 appears elsewhere: 1H1B.
        assertEquals("1H1B", judge(digits("1234"), digits("2638")).toString());
        assertEquals("0H4B", judge(digits("1234"), digits("4321")).toString());
        HitBlowResult r = judge(digits("1234"), digits("1053"));
        assertEquals(1, r.getHits());
        assertEquals(1, r.getBlows());
        assertFalse(r.isWin());
        assertTrue(judge(digits("5709"), digits("5709")).isWin());
    }

    @Test
    public void candidateSetHoldsThe5040NumbersOfFourDistinctDigits() throws Exception
    {
        List<int[]> all = candidates(new CandidateSet());
        // Ten choices for the first digit, then 9, 8 and 7 give 5040, and the set check proves
        // there are no repeats.
        assertEquals(5040, all.size());
        Set<String> seen = new HashSet<>();
        for (int[] c : all)
        {
            String s = text(c);
            assertEquals(s, 4, s.chars().distinct().count());
            seen.add(s);
        }
        assertEquals(5040, seen.size());
    }

    @Test
    public void pruneKeepsOnlyConsistentCandidatesAndTheLimitedPruneRemovesAtMostItsCap() throws Exception
    {
        int[] guess = digits("1234");
        int consistent = 0;
        // The consistent count is found by brute force, judging each candidate against the guess
        // and keeping those with answer 0H1B.
        for (int[] c : candidates(new CandidateSet()))
            if (judge(c, guess).toString().equals("0H1B"))
                consistent++;
        CandidateSet set = new CandidateSet();
        set.prune(guess, 0, 1);
        assertEquals(consistent, set.size());
        for (int[] c : candidates(set))
            assertEquals(text(c), "0H1B", judge(c, guess).toString());
        // with more inconsistent candidates than the cap, exactly the cap is removed
        CandidateSet limited = new CandidateSet();
        // More than 400 candidates disagree with 0H1B, so the cap removes exactly 400.
        limited.pruneLimited(guess, 0, 1, 400);
        assertEquals(5040 - 400, limited.size());
        // under the cap every inconsistent one goes
        limited = new CandidateSet();
        limited.pruneLimited(guess, 0, 1, 5040);
        assertEquals(consistent, limited.size());
    }

    /** Level 0 removes at most 400 candidates an answer, level 1 at most 800, level 2 every inconsistent one. */
    @Test
    public void cpuLevelsPruneUpTo400Or800OrAll() throws Exception
    {
        int[] guess = digits("5678");
        HitBlowResult r = judge(digits("1234"), guess); // 0H0B: 360 numbers (of 0-4 and 9) stay consistent
        int[] caps = { 400, 800 };
        for (int level = 0; level < 2; level++)
        {
            // Each capped level starts from a fresh CPU and learns the same 0H0B answer once.
            HitAndBlowCpu cpu = new HitAndBlowCpu(level);
            cpu.learnFromFeedback(guess, r);
            int size = candidates(cpu).size();
            // the guess itself is dropped too, whether or not it was put back
            assertTrue("level " + level + ": " + size, 5040 - caps[level] - 1 <= size && size <= 5040 - caps[level]);
        }
        HitAndBlowCpu hard = new HitAndBlowCpu(2);
        hard.learnFromFeedback(guess, r);
        assertEquals(360, candidates(hard).size());
    }

    /** The hard CPU guesses only numbers consistent with every answer it has had, until four hits. */
    @Test
    public void hardCpuGuessesOnlyConsistentNumbersUntilItWins()
    {
        HitAndBlowCpu cpu = new HitAndBlowCpu(2);
        assertEquals(4, text(cpu.getAnswer()).chars().distinct().count());
        int[] secret = digits("7031");
        List<int[]> guesses = new ArrayList<>();
        List<String> answers = new ArrayList<>();
        for (int turn = 0; turn < 12; turn++)
        {
            int[] g = cpu.pickGuess();
            for (int k = 0; k < guesses.size(); k++)
                assertEquals(text(g) + " after " + text(guesses.get(k)), answers.get(k), judge(g, guesses.get(k)).toString());
            HitBlowResult r = judge(secret, g);
            if (r.isWin())
                return;
            cpu.learnFromFeedback(g, r);
            guesses.add(g);
            answers.add(r.toString());
        }
        // The loop returns on four hits, so reaching this line means twelve guesses were not
        // enough.
        fail("no four hits in 12 guesses: " + answers);
    }
}
