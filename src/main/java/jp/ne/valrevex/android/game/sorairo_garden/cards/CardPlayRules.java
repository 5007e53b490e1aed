/*
 * Decides whether a set of cards may be played onto the cards held in a shared GameState, and
 * lists the plays a hand can make. tryPlay is the entry point. It validates the cards, dispatches
 * on the state's phase to beatsSingle, beatsSameCount or beatsSequence, and, only when apply is
 * true, snapshots the state into savedState before updating phase, directions, bind flags and the
 * cards in play. The is...Started and isDirectionReversed queries compare the live state with that
 * snapshot, so they describe the last applied play. Strength comes from rankIndex and
 * compareCards, runs are matched against rank tables built in the constructor, and jokers are
 * resolved by kickers that isSameGroup and matchesSuits write onto the cards they receive.
 */
package jp.ne.valrevex.android.game.sorairo_garden.cards;

import app.game.view.ItemPool;
import app.game.view.SyncList;

/**
 * Card game rules and sequence detection.
 */
public final class CardPlayRules {
	final private int[] rankOrder;
	final private int[][] quadRuns;
	final private int[][] quintRuns;
	final private int[][] tripleRuns;
	/**
	 * Live game state: every check reads it; it is written only by tryPlay with apply set and by
	 * the beats methods when their check flag is set.
	 */
	private GameState state;
	/**
	 * Snapshot taken at the start of each applied tryPlay; the constructor points it at the same
	 * object as state, so the ...Started and isDirectionReversed queries give false until the
	 * first applied play.
	 */
	private GameState savedState;

	public CardPlayRules(GameState state) {
		this.savedState = state;
		this.state = state;
		this.rankOrder = new int[13];
		for (int i = 0; i < rankOrder.length; i++) {
			rankOrder[i] = i;
		}
		// Rank runs by length; -1 marks an end that only a joker can take.
		tripleRuns = new int[13][3];
		// Row r for r from 1 to 11 holds the ranks from r+1, wrapping past 12 to 0, e.g. row 1 is
		// 2,3,4 and row 11 is 12,0,1; since rankIndex puts rank 2 lowest and rank 1 highest, rows
		// go from weakest to strongest run.
		for (int r = 1; r < tripleRuns.length - 1; r++) {
			for (int i = 0; i < tripleRuns[r].length; i++) {
				tripleRuns[r][i] = (r + 1 + i) % 13;
			}
		}
		// Row 0 is the run below rank 2 and the last row the run above rank 1; findSequences
		// leaves the joker in their -1 slot without a kicker.
		tripleRuns[0] = new int[] { -1, 2, 3 };
		tripleRuns[tripleRuns.length - 1] = new int[] { 0, 1, -1 };
		// Four-card runs need one row fewer: rows 1 to 10 go from 2,3,4,5 up to 11,12,0,1.
		quadRuns = new int[12][4];
		for (int r = 1; r < quadRuns.length - 1; r++) {
			for (int i = 0; i < quadRuns[r].length; i++) {
				quadRuns[r][i] = (r + 1 + i) % 13;
			}
		}
		quadRuns[0] = new int[] { -1, 2, 3, 4 };
		quadRuns[quadRuns.length - 1] = new int[] { 12, 0, 1, -1 };
		// Five-card runs: rows 1 to 9 go from 2..6 up to 10,11,12,0,1, with joker-ended rows at 0
		// and 10.
		quintRuns = new int[11][5];
		for (int r = 1; r < quintRuns.length - 1; r++) {
			for (int i = 0; i < quintRuns[r].length; i++) {
				quintRuns[r][i] = (r + 1 + i) % 13;
			}
		}
		quintRuns[0] = new int[] { -1, 2, 3, 4, 5 };
		quintRuns[quintRuns.length - 1] = new int[] { 11, 12, 0, 1, -1 };
	}

	/**
	 * Compares every non-joker suit with the first one and ignores jokers; at least one non-joker
	 * is required, since the first is read unconditionally.
	 */
	private boolean isSameSuit(Card[] cards) {
		Card[] cardSet = Card.filterNonJokers(cards);
		int suit = cardSet[0].suit;
		for (int i = 1; i < cardSet.length; i++) {
			if (cardSet[i].suit != suit) {
				return false;
			}
		}
		return true;
	}

	// True when the cards can take these suits; jokers are given the missing ones.
	private boolean matchesSuits(Card[] cards, int[] suits) {
		if (suits.length != cards.length) {
			return false;
		}
		int jokerLength = Card.filterJokers(cards).length;
		Card[] others = Card.filterNonJokers(cards);
		int[] result = new int[suits.length];
		// Each wanted suit is met by any non-joker of that suit, else it uses up one joker; e.g.
		// suits {0,2} with a suit-0 card and one joker match, the joker covering suit 2.
		for (int i = 0; i < suits.length; i++) {
			int j = 0;
			while (j < others.length) {
				if (suits[i] == others[j].suit) {
					break;
				}
				j++;
			}
			if (j == others.length) {
				if (jokerLength > 0) {
					jokerLength--;
				} else {
					return false;
				}
			} else {
				result[i] = 1;
			}
		}
		// Second pass gives jokers, in array order, kickers for the uncovered suits with the rank
		// of the first non-joker; this writes into the caller's joker cards and needs at least one
		// non-joker.
		int jokerIndex = 0;
		for (int i = 0; i < suits.length; i++) {
			if (result[i] == 0) {
				// Assign the missing card represented by this ranked joker.
				for (int j = jokerIndex; j < cards.length; j++) {
					if (cards[j].isJoker()) {
						cards[j].kicker = new Card(suits[i], others[0].rank);
						jokerIndex = j + 1;
						break;
					}
				}
			}
		}
		return true;
	}

	// True when a card, or a joker standing in a run, has this rank.
	private boolean canMakeValue(int targetRank, Card[] cards) {
		// Direct check: a non-joker of the rank, or a joker whose kicker already has it.
		for (int i = 0; i < cards.length; i++) {
			if (cards[i].isJoker()) {
				if (cards[i].kicker != null && cards[i].kicker.rank == targetRank) {
					return true;
				}
			} else if (cards[i].rank == targetRank) {
				return true;
			}
		}
		// Beyond this, jokers are read as positions in a run, which needs at least three cards.
		if (cards.length < 3) {
			return false;
		}
		int firstV = 0;
		while (firstV < cards.length) {
			if (cards[firstV].isJoker()) {
				firstV++;
			} else {
				break;
			}
		}
		if (firstV == cards.length) {
			return false;
		}
		// Ranks are counted from the first non-joker by plain offset with no wrap: in [5, joker,
		// 7] a target of 6 is found at the joker one slot after rank 5. A joker counts only if it
		// has no kicker or its kicker agrees.
		int firstValue = cards[firstV].rank;
		for (int i = firstV + 1; i < cards.length; i++) {
			if (cards[i].isJoker() && ((i - firstV) + firstValue == targetRank)
					&& (cards[i].kicker == null || cards[i].kicker.rank == targetRank)) {
				return true;
			}
		}
		// Jokers before the first non-joker stand for lower ranks, e.g. [joker, 4, 5] gives 3 at
		// index 0.
		for (int i = firstV - 1; i >= 0; i--) {
			if (cards[i].isJoker() && (firstValue - (firstV - i)) == targetRank
					&& (cards[i].kicker == null || cards[i].kicker.rank == targetRank)) {
				return true;
			}
		}
		return false;
	}

	// True when the cards form a same-rank group; jokers are fixed to that rank.
	private boolean isSameGroup(Card[] cards) {
		// A group needs at least two cards.
		if (cards.length < 2) {
			return false;
		}
		Card[] cardSet = Card.filterNonJokers(cards);
		// All jokers form a group of any rank; their kickers are left as they are.
		if (cardSet.length == 0) {
			return true;
		}
		int rank = cardSet[0].rank;
		for (int i = 1; i < cardSet.length; i++) {
			if (cardSet[i].rank != rank) {
				return false;
			}
		}
		// A joker already fixed to another rank by its kicker breaks the group.
		Card[] jokers = Card.filterJokers(cards);
		for (int i = 0; i < jokers.length; i++) {
			if (jokers[i].kicker != null && jokers[i].kicker.rank != rank) {
				return false;
			}
		}
		// Fixes every joker to the group rank by a kicker with suit value 5, mutating the passed
		// cards even when the caller only checks.
		Card card = new Card(5, cardSet[0].rank);
		for (int i = 0; i < cards.length; i++) {
			if (cards[i].isJoker()) {
				cards[i].kicker = card;
			}
		}
		return true;
	}

	// Playable when every submitted card is above the cards in play.
	private boolean beatsSameCount(Card[] cards, boolean isCheck) {
		if (!isSameGroup(cards)) {
			return false;
		}
		boolean isReplacePossible = true;
		// Two leading jokers are accepted outright, skipping suit and bind rules.
		if (cards[0].isJoker() && cards[1].isJoker()) {
			return true;
		}
		// Starting a new bind is barred while a bind of either kind holds, or when jokers appear
		// on either side.
		if (state.isBound() || state.isDownBound()) {
			isReplacePossible = false;
		}
		Card[] before = state.getCards();
		if (Card.filterJokers(before).length != 0 || Card.filterJokers(cards).length != 0) {
			isReplacePossible = false;
		}
		// Collects the distinct suits in play in ascending order; when their count differs from
		// the group size the list is emptied, so only a stored bind can supply suits.
		int[] searchSuits = { 0, 1, 2, 3 };
		SyncList<Integer> suits = new SyncList<Integer>();
		for (int searchSuit : searchSuits) {
			for (int j = 0; j < before.length; j++) {
				if (before[j].suit == searchSuit) {
					suits.add(new Integer(searchSuit));
					break;
				}
			}
		}
		if (suits.size() != cards.length) {
			suits.clear();
		}
		int[] suitArray = new int[suits.size()];
		for (int i = 0; i < suitArray.length; i++) {
			suitArray[i] = suits.get(i);
		}
		int i = 0;
		while (i < before.length) {
			if (!before[i].isJoker()) {
				break;
			}
			i++;
		}
		Card beforeCard = i < before.length ? before[i] : null;
		// Nothing but jokers in play: no group can beat them.
		if (beforeCard == null) {
			return false;
		}
		i = 0;
		while (i < cards.length) {
			if (!cards[i].isJoker()) {
				break;
			}
			i++;
		}
		Card playedCard = i < cards.length ? cards[i] : null;
		// compareCards gives the rank-index gap, flipped under a reverse pass direction: exactly
		// -1 means one step below the cards in play (in play index 5, played index 4), positive
		// means stronger, and 0 or gaps of -2 or less are refused.
		int result = compareCards(playedCard, beforeCard, true);
		if (result == -1) {
			// A one-step-lower play matching the suits in play starts a down-bind on those suits,
			// recorded only when isCheck is set.
			if (isReplacePossible && matchesSuits(cards, suitArray)) {
				if (isCheck) {
					state.setDownBound(true, suitArray);
				}
				return true;
			}
			// Otherwise a stored bind's suits govern; with none stored the suits in play are used,
			// and an emptied list refuses the play.
			int[] memory = state.getBoundSuits();
			if (memory == null) {
				if (suits.size() == 0) {
					return false;
				}
			} else {
				suitArray = memory;
			}
			return matchesSuits(cards, suitArray);
		} else if (result > 0) {
			// A stronger play matching the suits in play starts a bind on them.
			if (isReplacePossible && matchesSuits(cards, suitArray)) {
				if (isCheck) {
					state.setBound(true, suitArray);
				}
				return true;
			}
			// With no bind stored a stronger group passes regardless of suit; with one, its suits
			// must be met.
			suitArray = state.getBoundSuits();
			if (suitArray == null) {
				return true;
			} else {
				return matchesSuits(cards, suitArray);
			}
		} else {
			return false;
		}
	}

	// True when the card set is any valid three-plus-card sequence.
	private boolean hasSequence(Card[] cards) {
		return findSequences(cards).length != 0;
	}

	// Playable when the submitted run is above the run in play.
	private boolean beatsSequence(Card[] cards, boolean isCheck) {
		if (!hasSequence(cards)) {
			return false;
		}
		// Bind changes are barred while any bind holds or when the leading non-jokers of the two
		// runs differ in suit.
		boolean isReplacePossible = true;
		Card[] before = state.getCards();
		if (state.isBound() || state.isDownBound()) {
			isReplacePossible = false;
		}
		int i = 0;
		while (i < cards.length) {
			if (!cards[i].isJoker()) {
				break;
			}
			i++;
		}
		Card playedCard = i < cards.length ? cards[i] : null;
		i = 0;
		while (i < before.length) {
			if (!before[i].isJoker()) {
				break;
			}
			i++;
		}
		Card beforeCard = i < before.length ? before[i] : null;
		if (playedCard.suit != beforeCard.suit) {
			isReplacePossible = false;
		}
		// Number of table rows for this length, or -1 for other lengths, which leaves highestIndex
		// at -1 and so refuses the play.
		int length = cards.length == 3 ? tripleRuns.length
				: (cards.length == 4 ? quadRuns.length : (cards.length == 5 ? quintRuns.length : -1));
		int highestIndex = -1;
		int currentIndex = -1;
		if (length != -1) {
			// highestIndex becomes the lowest row where every non-joker sits at its own position,
			// so cards must be in run order; e.g. [joker, 3, 4] matches row 1 (2,3,4) before row
			// 2.
			loopOut: for (int j = 0; j < length; j++) {
				for (int k = 0; k < cards.length; k++) {
					if (cards[k].isJoker()) {
						continue;
					}
					int[][] arr = cards.length == 3 ? tripleRuns
							: (cards.length == 4 ? quadRuns : (cards.length == 5 ? quintRuns : null));
					if (cards[k].rank != arr[j][k]) {
						continue loopOut;
					}
				}
				highestIndex = j;
				break;
			}
		}
		if (highestIndex == -1) {
			return false;
		}
		// Same search for the run in play, using the table chosen by the submitted length.
		loopOut: for (int j = 0; j < length; j++) {
			for (int k = 0; k < before.length; k++) {
				if (before[k].isJoker()) {
					continue;
				}
				int[][] arr = cards.length == 3 ? tripleRuns
						: (cards.length == 4 ? quadRuns : (cards.length == 5 ? quintRuns : null));
				if (before[k].rank != arr[j][k]) {
					continue loopOut;
				}
			}
			currentIndex = j;
			break;
		}
		if (currentIndex == -1) {
			return false;
		}
		// A gap of exactly the run length toward weaker rows is the run directly below with no
		// overlap: a triple in play at row 5 (6,7,8) and a played row 2 (3,4,5) give 2 - 5 = -3.
		// Under a reverse pass direction the sign flips. This case needs matching suits and may
		// start a down-bind.
		if ((state.getPassDirection() == GameState.Direction.NORMAL
				&& (highestIndex - currentIndex == -cards.length))
				|| (state.getPassDirection() == GameState.Direction.REVERSE
						&& (highestIndex - currentIndex == cards.length))) {
			if (playedCard.suit == beforeCard.suit) {
				if (isReplacePossible && isCheck) {
					state.setDownBound(true, new int[] { playedCard.suit });
				}
				return true;
			} else {
				return false;
			}
		} else if (((state.getPassDirection() == GameState.Direction.NORMAL && currentIndex < highestIndex)
				|| (state.getPassDirection() == GameState.Direction.REVERSE && highestIndex < currentIndex))) {
			if (isReplacePossible && isCheck) {
				state.setBound(true, new int[] { playedCard.suit });
			}
			int[] arr = state.getBoundSuits();
			if (arr == null) {
				return true;
			}
			// Only the first stored bound suit is compared with the run's leading non-joker.
			return playedCard.suit == arr[0];
		} else {
			return false;
		}
	}

	// Playable when the submitted card is above the card in play.
	private boolean beatsSingle(Card[] cards, boolean isCheck) {
		boolean isReplacePossible = true;
		Card[] arr = state.getCards();
		// A joker in play is beaten by isSpecialCard, which passes here before any bind rule.
		if (arr[0].isJoker() && isSpecialCard(cards[0])) {
			return true;
		}
		if (state.isBound() || state.isDownBound()) {
			isReplacePossible = false;
		}
		// A bind can start only between two non-jokers of the same suit, with no bind already
		// held.
		if (cards[0].isJoker() || arr[0].isJoker() || cards[0].suit != arr[0].suit) {
			isReplacePossible = false;
		}
		int result = compareCards(cards[0], arr[0], true);
		if (result == 0) {
			return false;
		}
		// Allow replacing the card with the same mark.
		if (result == -1 && cards[0].suit == arr[0].suit) {
			if (isReplacePossible && isCheck) {
				state.setDownBound(true, new int[] { cards[0].suit });
			}
			return true;
		}
		// If there is no memory, anything can be put.
		if (result > 0) {
			if (isReplacePossible && isCheck) {
				state.setBound(true, new int[] { cards[0].suit });
			}
			int[] ids = state.getBoundSuits();
			// A joker played onto a bound card passes whatever the bound suit.
			return ids == null || cards[0].isJoker() || (ids[0] == cards[0].suit);
		}
		// Reached for gaps of -2 or less, including -13 when a non-special card meets a joker.
		return false;
	}

	/**
	 * True when every non-joker has rank 7; jokers count as matching, so an empty or all-joker
	 * array is true.
	 */
	public boolean isAllEights(Card[] cards) {
		for (int i = 0; i < cards.length; i++) {
			if (!cards[i].isJoker() && cards[i].rank != 7) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns false as soon as any single card passes canFinishWith.
	 */
	public boolean cannotFinishWithAny(Card[] cards) {
		// Tests each card alone; an empty array gives true.
		for (int i = 0; i < cards.length; i++) {
			if (canFinishWith(new Card[] { cards[i] })) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Strength position: rank 2 is 0, rank 0 is 11, rank 1 is 12, and a joker is 13, above all;
	 * ranks outside 0 to 12 give -1.
	 */
	public int rankIndex(Card card) {
		if (card.isJoker()) {
			return 13;
		}
		int[] sortOrder = { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0, 1 };
		for (int i = 0; i < 13; i++) {
			if (sortOrder[i] == card.rank) {
				return i;
			}
		}
		return -1;
	}

	public Play[] findSequences(Card[] cards) {
		if (cards == null) {
			return new Play[0];
		}
		if (cards.length < 3) {
			return new Play[0];
		}
		if (!isSameSuit(cards)) {
			return new Play[0];
		}
		SyncList<Play> list = new SyncList<Play>();
		Card[] jokers = Card.filterJokers(cards);
		Card[] nonJokers = Card.filterNonJokers(cards);
		int[][] arr = null;
		PlayType type = null;
		if (cards.length == 3) {
			arr = tripleRuns;
			type = PlayType.SEQ_TRIPLE;
		} else if (cards.length == 4) {
			arr = quadRuns;
			type = PlayType.SEQ_FOUR;
		} else if (cards.length == 5) {
			arr = quintRuns;
			type = PlayType.SEQ_FIVE;
		} else {
			return new Play[0];
		}
		// The suit of the first non-joker is given to every card built below, so at least one
		// non-joker is needed.
		int suit = nonJokers[0].suit;
		// Each table row is tried as a placement: it fits when every non-joker rank finds a slot
		// and the empty slots equal the joker count. Ranks 4 and 6 with one joker fit row 3
		// (4,5,6) but not row 2 (3,4,5); two non-jokers of one rank fill a single slot and fail
		// the count.
		for (int i = 0; i < arr.length; i++) {
			boolean[] addable = new boolean[arr[i].length];
			int addableNumber = 0;
			for (int j = 0; j < arr[i].length; j++) {
				for (int k = 0; k < nonJokers.length; k++) {
					if (arr[i][j] == nonJokers[k].rank) {
						addable[j] = true;
						addableNumber++;
						break;
					}
				}
			}
			if (addableNumber != nonJokers.length) {
				continue;
			}
			if (cards.length - addableNumber != jokers.length) {
				continue;
			}
			// Builds fresh cards in run order; jokers become new cards of suit value 4 numbered
			// from 0, with a kicker for the rank they fill, except in -1 end slots.
			Card[] playCandidate = new Card[cards.length];
			int jokerNumber = 0;
			for (int j = 0; j < addable.length; j++) {
				if (addable[j]) {
					playCandidate[j] = new Card(suit, arr[i][j]);
				} else {
					playCandidate[j] = new Card(4, jokerNumber++);
					if (arr[i][j] != -1) {
						playCandidate[j].kicker = new Card(suit, arr[i][j]);
					}
				}
			}
			list.add(new Play(playCandidate, type));
		}
		return CardArrays.toPlayArray(list);
	}

	/**
	 * Up to two cards give one sorted play labelled SINGLE or PAIR, or nothing if tryPlay refuses
	 * it.
	 */
	public Play[] findAllCombinations(Card[] cards) {
		if (cards.length <= 2) {
			Card[] sortedCards = sortCards(cards);
			if (!tryPlay(sortedCards, null, false)) {
				return new Play[0];
			}
			return new Play[] { new Play(sortCards(cards), cards.length == 1 ? PlayType.SINGLE : PlayType.PAIR) };
		}
		Card[] jokers = Card.filterJokers(cards);
		for (int i = 0; i < jokers.length; i++) {
			jokers[i] = new Card(jokers[i]);
		}
		// Without jokers there is one reading: the sorted cards, checked by tryPlay and typed as a
		// run if one exists, else as a group by count.
		if (jokers.length == 0) {
			Card[] sorted = sortCards(cards);
			if (!tryPlay(sorted, null, false)) {
				return new Play[0];
			}
			PlayType type = PlayType.TRIPLE;
			if (hasSequence(sorted)) {
				if (cards.length == 3) {
					type = PlayType.SEQ_TRIPLE;
				} else if (cards.length == 4) {
					type = PlayType.SEQ_FOUR;
				} else if (cards.length == 5) {
					type = PlayType.SEQ_FIVE;
				}
			} else if (cards.length == 4) {
				type = PlayType.FOUR_CARD;
			} else if (cards.length == 5) {
				type = PlayType.FIVE_CARD;
			}
			return new Play[] { new Play(sorted, type) };
		}
		Card[] cardSet = Card.filterNonJokers(cards);
		Card[] cardsSorted = sortCards(cardSet);
		SyncList<Play> list = new SyncList<Play>();
		// Three cards with two jokers are kept as a triple with the jokers unfixed.
		if (cards.length == 3) {
			if (jokers.length == 2) {
				list.add(new Play(sortCards(cards), PlayType.TRIPLE));
			}
		}
		// Jokers join a group when all other cards share one rank.
		if (2 <= cardsSorted.length) {
			int rank = cardsSorted[0].rank;
			boolean sameRank = true;
			for (int i = 1; i < cardsSorted.length; i++) {
				if (cardsSorted[i].rank != rank) {
					sameRank = false;
					break;
				}
			}
			if (sameRank) {
				// sortCards returns copies, so the kicker goes onto copied jokers, and the second
				// sort then orders those jokers by their kicker.
				Card kicker = new Card(5, rank);
				Card[] cardSample = sortCards(cards);
				for (int j = 0; j < cardSample.length; j++) {
					if (cardSample[j].isJoker()) {
						cardSample[j].kicker = kicker;
					}
				}
				cardSample = sortCards(cardSample);
				if (cards.length == 3) {
					list.add(new Play(cardSample, PlayType.TRIPLE));
				} else if (cards.length == 4) {
					list.add(new Play(cardSample, PlayType.FOUR_CARD));
				} else if (cards.length == 5) {
					list.add(new Play(cardSample, PlayType.FIVE_CARD));
				}
			}
		}
		// Runs are sought only when all non-jokers share a suit; findSequences gets the original
		// cards and builds its own.
		int suit = cardsSorted[0].suit;
		boolean allSame = true;
		for (int i = 1; i < cardsSorted.length; i++) {
			if (cardsSorted[i].suit != suit) {
				allSame = false;
				break;
			}
		}
		if (allSame) {
			CardArrays.addPlays(findSequences(cards), list);
		}
		// Drops candidates the current state would refuse, walking backwards so removals do not
		// skip entries.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (!tryPlay(list.get(i).getCards(), null, false)) {
				list.removeAt(i);
			}
		}
		return CardArrays.toPlayArray(list);
	}

	// Return every combination of the cards that can be played now.
	public Play[] findPlayableCombinations(Card[] cards) {
		Card[] arr = state.getCards();
		// Two jokers in play cannot be beaten, so nothing is offered.
		if (arr != null && arr.length == 2 && arr[0].isJoker() && arr[1].isJoker()) {
			return new Play[0];
		}
		SyncList<Play> result = new SyncList<Play>();
		SyncList<Play> singles = new SyncList<Play>();
		SyncList<Play> pairs = new SyncList<Play>();
		SyncList<Play> triples = new SyncList<Play>();
		SyncList<Play> four = new SyncList<Play>();
		SyncList<Play> five = new SyncList<Play>();
		SyncList<Play> seqTriples = new SyncList<Play>();
		SyncList<Play> seqFours = new SyncList<Play>();
		SyncList<Play> seqFives = new SyncList<Play>();
		for (int i = 0; i < cards.length; i++) {
			singles.add(new Play(new Card[] { cards[i] }, PlayType.SINGLE));
		}
		Card[] cardSet = null;
		// Each pick is rebuilt with new joker cards numbered from 1, so kickers set by isSameGroup
		// land on these objects and not on the hand's jokers.
		ItemPool<Card> pairList = new ItemPool<Card>(cards, 2);
		while (pairList.isComplete()) {
			Object[] obj = pairList.collect();
			cardSet = new Card[2];
			for (int i = 0, j = 0; i < 2; i++) {
				cardSet[i] = (Card) obj[i];
				if (cardSet[i].isJoker()) {
					cardSet[i] = new Card(4, ++j);
				}
			}
			if (isSameGroup(cardSet)) {
				pairs.add(new Play(sortCards(cardSet), PlayType.PAIR));
			}
		}
		cardSet = null;
		ItemPool<Card> list = new ItemPool<Card>(cards, 3);
		while (list.isComplete()) {
			Object[] obj = list.collect();
			cardSet = new Card[3];
			for (int i = 0, j = 0; i < 3; i++) {
				cardSet[i] = (Card) obj[i];
				if (cardSet[i].isJoker()) {
					cardSet[i] = new Card(4, ++j);
				}
			}
			// A same-rank pick is kept only as a group and never also tried as a run.
			if (isSameGroup(cardSet)) {
				triples.add(new Play(sortCards(cardSet), PlayType.TRIPLE));
			} else if (hasSequence(cardSet)) {
				Play[] _result = findSequences(cardSet);
				for (int i = 0; i < _result.length; i++) {
					seqTriples.add(_result[i]);
				}
			}
		}
		cardSet = null;
		ItemPool<Card> list2 = new ItemPool<Card>(cards, 4);
		while (list2.isComplete()) {
			Object[] obj = list2.collect();
			cardSet = new Card[4];
			for (int i = 0, j = 0; i < 4; i++) {
				cardSet[i] = (Card) obj[i];
				if (cardSet[i].isJoker()) {
					cardSet[i] = new Card(4, ++j);
				}
			}
			if (isSameGroup(cardSet)) {
				four.add(new Play(sortCards(cardSet), PlayType.FOUR_CARD));
			} else if (hasSequence(cardSet)) {
				Play[] _result = findSequences(cardSet);
				for (int i = 0; i < _result.length; i++) {
					seqFours.add(_result[i]);
				}
			}
		}
		cardSet = null;
		ItemPool<Card> list3 = new ItemPool<Card>(cards, 5);
		while (list3.isComplete()) {
			Object[] obj = list3.collect();
			cardSet = new Card[5];
			for (int i = 0, j = 0; i < 5; i++) {
				cardSet[i] = (Card) obj[i];
				if (cardSet[i].isJoker()) {
					cardSet[i] = new Card(4, ++j);
				}
			}
			if (isSameGroup(cardSet)) {
				five.add(new Play(sortCards(cardSet), PlayType.FIVE_CARD));
			} else if (hasSequence(cardSet)) {
				Play[] _result = findSequences(cardSet);
				for (int i = 0; i < _result.length; i++) {
					seqFives.add(_result[i]);
				}
			}
		}
		SyncList<Play> checkList = null;
		// In a free phase every candidate is returned without a tryPlay check: runs and groups of
		// five first, singles last.
		if (state.getPhase() == PlayType.FREE) {
			CardArrays.appendAll(seqFives, result);
			CardArrays.appendAll(five, result);
			CardArrays.appendAll(seqFours, result);
			CardArrays.appendAll(four, result);
			CardArrays.appendAll(seqTriples, result);
			CardArrays.appendAll(triples, result);
			CardArrays.appendAll(pairs, result);
			CardArrays.appendAll(singles, result);
		} else {
			switch (state.getPhase()) {
			case SINGLE:
				checkList = singles;
				break;
			case PAIR:
				checkList = pairs;
				break;
			case TRIPLE:
				checkList = triples;
				break;
			case FOUR_CARD:
				checkList = four;
				break;
			case FIVE_CARD:
				checkList = five;
				break;
			case SEQ_TRIPLE:
				checkList = seqTriples;
				break;
			case SEQ_FOUR:
				checkList = seqFours;
				break;
			case SEQ_FIVE:
				checkList = seqFives;
				break;
			}
			// Otherwise only the list for the current phase is checked against the cards in play.
			for (int i = 0; i < checkList.size(); i++) {
				if (tryPlay(checkList.get(i).getCards(), null, false)) {
					result.add(checkList.get(i));
				}
			}
		}
		return CardArrays.toPlayArray(result);
	}

	public boolean isBindStarted() {
		// True only after the applied play that turned the bind on, since savedState is the
		// snapshot from just before it.
		return savedState != null && state.isBound() && !savedState.isBound();
	}

	public boolean isEightCut() {
		return state.isEightCut();
	}

	public boolean isSpadeThreeCut() {
		return state.isSpadeThreeCut();
	}

	public boolean isDownBindStarted() {
		return savedState != null && state.isDownBound() && !savedState.isDownBound();
	}

	public boolean isElevenBack() {
		return state.isElevenBack();
	}

	// True when the cards hold no eight, no joker and no special rank for the current direction.
	public boolean canFinishWith(Card[] cards) {
		// Rank 7 is checked with canMakeValue, so a joker standing for it counts too, though any
		// joker already refuses.
		if (canMakeValue(7, cards) || Card.filterJokers(cards).length != 0) {
			return false;
		}
		// Uses getDirection, which tryPlay toggles for plays of four or more cards, not the pass
		// direction used by compareCards; NORMAL refuses rank 1, the top of rankIndex, and REVERSE
		// refuses rank 2, its bottom.
		GameState.Direction direction = state.getDirection();
		if (direction == GameState.Direction.NORMAL && canMakeValue(1, cards)
				|| direction == GameState.Direction.REVERSE && canMakeValue(2, cards)) {
			return false;
		}
		return true;
	}

	public boolean isDirectionReversed() {
		// Without a snapshot this reports a REVERSE direction; with one, it reports that the last
		// applied play changed the direction, e.g. by playing four or more cards.
		return savedState == null && state.getDirection() == GameState.Direction.REVERSE
				|| savedState != null && state.getDirection() != savedState.getDirection();
	}

	// True for the one card that beats a single joker.
	public boolean isSpecialCard(Card card) {
		// compareCards scores this card 15 against a joker, which tryPlay turns into the
		// spade-three-cut flag.
		return card.suit == 0 && card.rank == 2;
	}

	// Validate play and mutate the state when apply is true.
	public boolean tryPlay(Card[] cards, Card[] holdCards, boolean apply) {
		if (cards == null) {
			return false;
		}
		if (cards.length == 0) {
			return false;
		}
		for (Card card : cards) {
			if (card == null) {
				return false;
			}
		}
		// Each played card must equal some card in holdCards by equals.
		if (holdCards != null) {
			for (Card card : holdCards) {
				if (card == null) {
					return false;
				}
			}
			for (int counter = 0; counter < cards.length; counter++) {
				int i = 0;
				while (i < holdCards.length) {
					if (cards[counter].equals(holdCards[i])) {
						break;
					}
					i++;
				}
				if (i == holdCards.length) {
					return false;
				}
			}
		}
		// The copy is taken before any mutation, so isBindStarted, isDownBindStarted and
		// isDirectionReversed compare this play against the state just before it.
		if (apply) {
			savedState = new GameState(state);
		}
		// From a free phase any single, same-rank group or run opens play; the phase is set only
		// when applying.
		if (state.getPhase() == PlayType.FREE) {
			if (cards.length == 1) {
				if (apply) {
					state.setPhase(PlayType.SINGLE);
				}
			} else if (isSameGroup(cards)) {
				if (apply) {
					if (cards.length == 2) {
						state.setPhase(PlayType.PAIR);
					} else if (cards.length == 3) {
						state.setPhase(PlayType.TRIPLE);
					} else if (cards.length == 4) {
						state.setPhase(PlayType.FOUR_CARD);
					} else if (cards.length == 5) {
						state.setPhase(PlayType.FIVE_CARD);
					}
				}
			} else if (hasSequence(cards)) {
				if (apply) {
					if (cards.length == 3) {
						state.setPhase(PlayType.SEQ_TRIPLE);
					} else if (cards.length == 4) {
						state.setPhase(PlayType.SEQ_FOUR);
					} else if (cards.length == 5) {
						state.setPhase(PlayType.SEQ_FIVE);
					}
				}
			} else {
				return false;
			}
		} else {
			// Otherwise the count must match the phase and the cards must beat those in play; the
			// beats methods get apply as isCheck, so binds are recorded only on applied plays.
			switch (state.getPhase()) {
			case SINGLE:
				if (cards.length != 1 || !beatsSingle(cards, apply)) {
					return false;
				}
				break;
			case PAIR:
				if (cards.length != 2 || !beatsSameCount(cards, apply)) {
					return false;
				}
				break;
			case TRIPLE:
				if (cards.length != 3 || !beatsSameCount(cards, apply)) {
					return false;
				}
				break;
			case FOUR_CARD:
				if (cards.length != 4 || !beatsSameCount(cards, apply)) {
					return false;
				}
				break;
			case FIVE_CARD:
				if (cards.length != 5 || !beatsSameCount(cards, apply)) {
					return false;
				}
				break;
			case SEQ_TRIPLE:
				if (cards.length != 3 || !beatsSequence(cards, apply)) {
					return false;
				}
				break;
			case SEQ_FOUR:
				if (cards.length != 4 || !beatsSequence(cards, apply)) {
					return false;
				}
				break;
			case SEQ_FIVE:
				if (cards.length != 5 || !beatsSequence(cards, apply)) {
					return false;
				}
				break;
			default:
				break;
			}
		}
		if (apply) {
			// Plays of four or more cards toggle the direction.
			if (4 <= cards.length) {
				state.toggleDirection();
			}
			// 99 marks that no single was compared; only one card played onto stored cards is
			// compared, before setCards replaces them.
			int result = 99;
			if (cards.length == 1 && state.getCards() != null) {
				result = compareCards(cards[0], state.getCards()[0], true);
			}
			// An eight takes priority: the eleven-back and spade-three-cut effects below are skipped for
			// that play.
			if (canMakeValue(7, cards)) {
				state.setEightCut(true);
			} else if (result != 15 && result != -15) {
				// Rank 10 reverses the pass direction, which then flips compareCards results for
				// later plays.
				if (canMakeValue(10, cards)) {
					state.togglePassDirection();
					state.setElevenBack(true);
				}
			} else {
				// Reached when result is 15 or -15; compareCards returns 15 only for isSpecialCard
				// played onto a joker.
				state.setSpadeThreeCut(true);
			}
			// The cards are stored last so every comparison above saw the previous play.
			state.setCards(cards);
		}
		return true;
	}

	/**
	 * Sort copies of the cards from the weakest to the strongest.
	 * @param cards Target cards
	 * @return Sorted cards
	 */
	public Card[] sortCards(Card[] cards) {
		// Works on new Card objects, so callers may set kickers on the result without touching
		// their own cards.
		Card[] result = new Card[cards.length];
		for (int j = 0; j < result.length; j++) {
			if (cards[j] != null) {
				result[j] = new Card(cards[j]);
			}
		}
		boolean swapped = true;
		// Bubble sort that stops once a pass makes no swap.
		for (int i = result.length - 1; i > 0 && swapped; i--) {
			swapped = false;
			for (int j = 0; j < i; j++) {
				// A joker with a kicker sorts as its kicker; one without is always moved right and
				// never passed, so it ends last.
				Card card1 = result[j];
				if (card1 != null && card1.isJoker()) {
					if (card1.kicker != null) {
						card1 = card1.kicker;
					}
				}
				Card card2 = result[j + 1];
				if (card2 != null && card2.isJoker()) {
					if (card2.kicker != null) {
						card2 = card2.kicker;
					}
				}
				if (card2 == null) {
					continue;
				}
				if (card2.isJoker()) {
					continue;
				}
				if (card1 == null) {
					swapped = true;
					continue;
				}
				// Direction is ignored here: a stronger left card moves right and equal ranks
				// order by ascending suit value; e.g. rank 1 before rank 2 gives 12 - 0 = 12 and
				// swaps.
				int ret = compareCards(card1, card2, false);
				if (card1.isJoker() || ret > 0 || (ret == 0 && card2.suit < card1.suit)) {
					Card tmp = result[j];
					result[j] = result[j + 1];
					result[j + 1] = tmp;
					swapped = true;
				}
			}
		}
		return result;
	}

	/**
	 * Compare two user cards.
	 * @param card1 First card
	 * @param card2 Second card
	 * @param ownerSensitiveOption True to flip the result while the pass direction is reversed
	 * @return positive when card1 is stronger, negative when card2 is stronger, 0 = draw
	 */
	public int compareCards(Card card1, Card card2, boolean ownerSensitiveOption) {
		// Two jokers draw, a joker first scores 13, and a joker second scores -13, or 15 when
		// card1 passes isSpecialCard; these values are never flipped by direction.
		if (card1.isJoker()) {
			if (card2.isJoker()) {
				return 0;
			} else {
				return 13;
			}
		}
		if (card2.isJoker()) {
			if (isSpecialCard(card1)) {
				return 15;
			} else {
				return -13;
			}
		}
		// Otherwise the rankIndex gap, e.g. rank 3 against rank 5 gives 1 - 3 = -2, negated when
		// asked for under a REVERSE pass direction.
		int rankIndex1 = rankIndex(card1);
		int rankIndex2 = rankIndex(card2);
		int result = rankIndex1 - rankIndex2;
		if (ownerSensitiveOption && state.getPassDirection() == GameState.Direction.REVERSE) {
			result *= -1;
		}
		return result;
	}
}
