package jp.ne.valrevex.android.game.sorairo_garden.cards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The card game's rules as CardPlayRules and GameState have them (suits: 0 spade, 1 heart, 2 diamond, 3 club). */
public class CardPlayRulesTest
{
    /**
     * JUnit makes a new instance for each test, so every test starts from a fresh game.
     */
    private final GameState state = new GameState();
    private final CardPlayRules rules = new CardPlayRules(state);

    {
        state.startNewGame();
    }

    /** A card by its face: rank 1 = ace ... 13 = king. */
    static Card c(int suit, int face)
    {
        // Card ranks are 0-based: the ace is rank 0 and the king 12.
        return new Card(suit, face - 1);
    }

    static Card joker()
    {
        // Suit 4 is the joker. new Card(4, 1) is the second joker.
        return new Card(4, 0);
    }

    private void play(Card... cards)
    {
        assertTrue(rules.tryPlay(cards, null, true));
    }

    @Test
    public void rankOrderRunsFromThreeUpToTwoThenJoker()
    {
        Card[] sorted = rules.sortCards(new Card[] { joker(), c(0, 2), c(0, 1), c(0, 13), c(0, 3) });
        assertEquals("S3 SK SA S2 J0", labels(sorted));
        // Rank index: 3 is 0, the 2 is 12 and the joker 13, so the order is 3 ... K, A, 2, joker.
        assertEquals(0, rules.rankIndex(c(1, 3)));
        assertEquals(12, rules.rankIndex(c(1, 2)));
        assertEquals(13, rules.rankIndex(joker()));
    }

    @Test
    public void compareCardsJokersSpadeThreeAndReversedDirection()
    {
        // Plain cards compare by rank index difference (K 10 minus Q 9 = 1). Against H2 and H3, a
        // joker scores 13 either way round. The spade three against a joker scores 15.
        assertEquals(13, rules.compareCards(joker(), c(1, 2), true));
        assertEquals(-13, rules.compareCards(c(1, 3), joker(), true));
        assertEquals(15, rules.compareCards(c(0, 3), joker(), true));
        assertEquals(0, rules.compareCards(joker(), joker(), true));
        assertEquals(1, rules.compareCards(c(1, 13), c(2, 12), true));
        // With the last argument true, a toggled pass direction flips plain comparisons; false
        // ignores it. The joker's 13 stays.
        state.togglePassDirection();
        assertEquals(-1, rules.compareCards(c(1, 13), c(2, 12), true));
        assertEquals(1, rules.compareCards(c(1, 13), c(2, 12), false));
        assertEquals(13, rules.compareCards(joker(), c(1, 2), true));
    }

    @Test
    public void sequencesAreOneSuitRunsAJokerFillsAGap()
    {
        assertEquals(1, rules.findSequences(new Card[] { c(2, 4), c(2, 5), c(2, 6) }).length);
        assertEquals(0, rules.findSequences(new Card[] { c(2, 4), c(2, 5), c(1, 6) }).length);
        // K-A-2 is a run, 2-3-4 is not (the two is the top)
        assertEquals(1, rules.findSequences(new Card[] { c(3, 13), c(3, 1), c(3, 2) }).length);
        assertEquals(0, rules.findSequences(new Card[] { c(3, 2), c(3, 3), c(3, 4) }).length);
        // a joker with 4 and 5: 3-4-5 or 4-5-6, the joker standing for the missing card
        Play[] withJoker = rules.findSequences(new Card[] { joker(), c(2, 4), c(2, 5) });
        // The lower run comes first: its joker stands as D3. The higher run's third card stands as
        // D6. kicker holds the card a joker stands for.
        assertEquals(2, withJoker.length);
        assertEquals("D3", withJoker[0].getCards()[0].kicker.label());
        assertEquals("D6", withJoker[1].getCards()[2].kicker.label());
        assertEquals(PlayType.SEQ_TRIPLE, withJoker[0].getType());
        // both choices are offered when they are selected together
        assertEquals(2, rules.findAllCombinations(new Card[] { joker(), c(2, 4), c(2, 5) }).length);
    }

    @Test
    public void tryPlayFixesThePhaseAndOnlyStrongerPlaysOfThatShapeFollow()
    {
        // Unlike cards make no play. The first play fixes the phase; after that only a higher pair
        // follows (9s over 5s, not 4s and not a single).
        assertFalse(rules.tryPlay(new Card[] { c(0, 5), c(1, 9) }, null, false));
        play(c(0, 5), c(1, 5));
        assertEquals(PlayType.PAIR, state.getPhase());
        assertFalse(rules.tryPlay(new Card[] { c(2, 9) }, null, false));
        assertFalse(rules.tryPlay(new Card[] { c(2, 4), c(3, 4) }, null, false));
        assertTrue(rules.tryPlay(new Card[] { c(2, 9), c(3, 9) }, null, false));
        // a played card must be in the hand when a hand is given
        assertFalse(rules.tryPlay(new Card[] { c(2, 9), c(3, 9) }, new Card[] { c(2, 9), c(3, 10) }, false));
    }

    @Test
    public void tryPlayEffects()
    {
        // eight: the field is cut (8-cut)
        play(c(1, 8));
        assertTrue(rules.isEightCut());
        state.nextRound();
        // four of a kind: revolution, the order turns round
        play(c(0, 6), c(1, 6), c(2, 6), c(3, 6));
        assertTrue(rules.isDirectionReversed());
        assertEquals(GameState.Direction.REVERSE, state.getDirection());
        assertFalse(rules.canFinishWith(new Card[] { c(1, 3) }));
        state.nextRound();
        // a jack: eleven back, the pass direction turns until the field is cleared
        play(c(2, 11));
        assertTrue(rules.isElevenBack());
        assertEquals(GameState.Direction.NORMAL, state.getPassDirection());
        state.nextRound();
        assertEquals(GameState.Direction.REVERSE, state.getPassDirection());
        // the spade three beats a single joker and cuts the field
        play(joker());
        // Nothing beats a single joker with a 2, but the spade three does.
        assertTrue(rules.tryPlay(new Card[] { c(1, 2) }, null, false) == false);
        play(c(0, 3));
        assertTrue(rules.isSpadeThreeCut());
    }

    @Test
    public void beatsSingleBindsTheSuit()
    {
        play(c(1, 5));
        play(c(1, 7));
        assertTrue(rules.isBindStarted());
        // Suit 1: hearts are bound.
        assertArrayEquals(new int[] { 1 }, state.getBoundSuits());
        assertFalse(rules.tryPlay(new Card[] { c(2, 9) }, null, false));
        // The joker gets past the bind.
        assertTrue(rules.tryPlay(new Card[] { joker() }, null, false));
        play(c(1, 9));
        // down bind: one step below in the same suit
        state.nextRound();
        play(c(3, 10));
        play(c(3, 9));
        assertTrue(rules.isDownBindStarted());
        assertFalse(rules.tryPlay(new Card[] { c(1, 12) }, null, false));
        assertTrue(rules.tryPlay(new Card[] { c(3, 12) }, null, false));
    }

    @Test
    public void theDoubleJokerPairCannotBeBeaten()
    {
        play(joker(), new Card(4, 1));
        assertEquals(0, rules.findPlayableCombinations(new Card[] { c(0, 2), c(1, 2), c(0, 3) }).length);
        assertFalse(rules.tryPlay(new Card[] { c(0, 2), c(1, 2) }, null, false));
    }

    @Test
    public void endOfGameWinnerRule()
    {
        // a last play may finish unless it holds an 8, a joker or the top card (2; 3 after a revolution)
        assertTrue(rules.canFinishWith(new Card[] { c(2, 5) }));
        assertFalse(rules.canFinishWith(new Card[] { c(2, 8) }));
        assertFalse(rules.canFinishWith(new Card[] { joker() }));
        assertFalse(rules.canFinishWith(new Card[] { c(2, 2) }));
        assertTrue(rules.canFinishWith(new Card[] { c(2, 3) }));
        // The revolution makes the three the top card: it can no longer finish, and the 2 can.
        state.toggleDirection();
        assertFalse(rules.canFinishWith(new Card[] { c(2, 3) }));
        assertTrue(rules.canFinishWith(new Card[] { c(2, 2) }));
        // a hand of only eights and jokers can't finish: it loses
        assertTrue(rules.isAllEights(new Card[] { c(0, 8), joker() }));
        assertFalse(rules.isAllEights(new Card[] { c(0, 8), c(0, 9) }));
    }

    static String labels(Card[] cards)
    {
        // null, an empty field, prints "-". Labels are suit letter plus face, such as "S3"; the
        // joker is "J0".
        if (cards == null)
            return "-";
        StringBuilder b = new StringBuilder();
        for (Card card : cards)
            b.append(b.length() == 0 ? "" : " ").append(card.label());
        return b.toString();
    }
}
