/*
 * Checks the banned-word filter against the list the local server serves, after waiting for that
 * list to load; each group of assertions pairs a word that matches one rule with near misses that
 * must not match.
 */
package jp.ne.valrevex.android.game.sorairo_garden.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.ne.valrevex.android.game.sorairo_garden.Host;

/** The banned-word list as the game loads it from the (stand-in) server: ^ prefix, $ suffix, * contains, else exact. */
public class BannedWordFilterTest
{
    @Test
    public void matchesPrefixSuffixContainsAndExact() throws Exception
    {
        Host.ensureServer(Host.LOCAL);
        BannedWordFilter filter = new BannedWordFilter(Host.LOCAL, "");
        filter.loadWords();
        // loadWords can return before the list is in, so this polls "idiot" every 50 ms for up to
        // 10 s; on timeout the loop ends and the asserts below fail instead of hanging.
        for (long end = System.currentTimeMillis() + 10000; !filter.isBanned("idiot") && System.currentTimeMillis() < end;)
            Thread.sleep(50);

        assertTrue(filter.isBanned("BadWord"));
        assertFalse(filter.isBanned("badwords"));
        assertFalse(filter.isBanned("a badword"));

        assertTrue(filter.isBanned("Spammer"));
        assertFalse(filter.isBanned("no spam"));

        assertTrue(filter.isBanned("my SCAM"));
        assertFalse(filter.isBanned("scammer"));

        assertTrue(filter.isBanned("you idiots"));
        assertFalse(filter.isBanned("idi ot"));
    }
}
