package jp.ne.valrevex.android.game.sorairo_garden.cards;

import app.game.view.RandomHelper;
import app.game.view.SyncList;
import jp.ne.valrevex.android.game.sorairo_garden.animation.ResultMessage;
import jp.ne.valrevex.android.game.sorairo_garden.ui.DifficultySetting;

/**
 * Player controlled by the computer.
 *
 * <p>The play is chosen according to the difficulty setting: EASY uses
 * {@link #pickEasy}, NORMAL uses {@link #pickPlay}, and any other
 * setting uses {@link #pickHard}, which may hold back the 3 of spades
 * or a single joker at random.</p>
 */
public class CpuPlayer extends Player {

  /**
   * Constructs a CPU player with the given table and name.
   *
   * @param tbl       the game table
   * @param cpuName   the CPU player's display name
   * @param diff      the difficulty setting
   */
  public CpuPlayer(Table tbl, String cpuName, DifficultySetting diff) {
    // Passes null as the first argument to Player, then runs reset, which needs playedCards and
    // memory already built.
    super(null, cpuName);
    this.table = tbl;
    this.settings = diff;
    this.playedCards = new SyncList<Card>();
    this.memory = new GameState();
    this.strategy = new CardPlayRules(this.memory);
    // The hand starts empty. Cards arrive through drawCards, which needs deck to have been set
    // by dealCards first.
    this.hand = new Card[0];
    this.random = new RandomHelper();
    reset();
  }

  /**
   * Picks a play from the candidates. When leading, prefers sequences
   * and plays without jokers; depending on the direction and the
   * endgame state, scans from the end for a play not led by a joker.
   *
   * @param options available play candidates
   * @return the chosen play, or null if there are none
   */
  private final Play pickPlay(Play[] options) {
    if (options.length == 0) {
      return null;
    }
    Play bestPlay = options[0];
    // When the table is free, this walks the candidates for a sequence that has the most cards and
    // avoids jokers.
    if (this.memory.getPhase() == PlayType.FREE) {
      if (bestPlay.getType() != PlayType.SINGLE) {
        for (int i = 1; i < options.length; i++) {
          // The list is read as if sequence candidates were ordered by length. The first candidate
          // that is not a sequence, or is shorter, ends the search.
          if (PlayType.isSequence(bestPlay.getType())) {
            if (!PlayType.isSequence(options[i].getType())
                || options[i].getCards().length < bestPlay.getCards().length) {
              return bestPlay;
            } else if (Card.containsJoker(bestPlay.getCards())
                && !Card.containsJoker(options[i].getCards())) {
              return options[i];
            }
          } else if (PlayType.isGroup(bestPlay.getType())) {
            if (PlayType.isSequence(options[i].getType())) {
              bestPlay = options[i];
            } else {
              if (!Card.containsJoker(bestPlay.getCards())) {
                return bestPlay;
              }
              if (!Card.containsJoker(options[i].getCards())) {
                return options[i];
              }
            }
          } else {
            return bestPlay;
          }
        }
      } else {
        // Scans from the end when the direction is REVERSE outside the endgame, or NORMAL inside
        // it. The last play whose first card is not a joker wins.
        if ((!this.isEndgame()
              && this.memory.getDirection() == GameState.Direction.REVERSE)
            || (this.isEndgame()
              && this.memory.getDirection() == GameState.Direction.NORMAL)) {
          for (int i = options.length - 1; i >= 0; i--) {
            bestPlay = options[i];
            // If every candidate leads with a joker, the loop ends on options[0], which is
            // returned below.
            if (!options[i].getCards()[0].isJoker()) {
              return bestPlay;
            }
          }
        }
      }
    } else {
      if ((!this.isEndgame()
            && this.memory.getDirection() == GameState.Direction.REVERSE)
          || (this.isEndgame()
            && this.memory.getDirection() == GameState.Direction.NORMAL)) {
        for (int i = options.length - 1; i >= 0; i--) {
          bestPlay = options[i];
          if (!options[i].getCards()[0].isJoker()) {
            return bestPlay;
          }
        }
      }
    }
    return bestPlay;
  }

  /** Submits a pass on the table and updates game state. */
  private final void pass() {
    this.table.queueDeal(this.getUserId());
    this.memory.nextRound();
  }

  /**
   * Removes played cards from the internal hand tracking array.
   *
   * @param toRemove cards that were just played
   */
  private final void removePlayed(Card[] toRemove) {
    for (int j = 0; j < toRemove.length; j++) {
      for (int i = 0; i < this.hand.length; i++) {
        if (this.hand[i] != null && this.hand[i].equals(toRemove[j])) {
          this.hand[i] = null;
          break;
        }
      }
    }
  }

  /**
   * When the deck is empty, returns null if the only play uses the whole
   * hand and fails {@link CardPlayRules#canFinishWith}; otherwise keeps the
   * plays that pass the checks below, or all plays if none pass.
   *
   * @param options all available play candidates
   * @return filtered play list, or null if the CPU should pass
   */
  private final Play[] filterPlays(Play[] options) {
    // These checks only run once the deck is empty.
    if (this.deck.getRemaining() == 0) {
      // A lone candidate that empties the hand but may not finish makes the CPU pass instead of
      // playing it.
      if (options.length == 1
          && options[0].getCards().length == this.getHandCount()
          && !this.strategy.canFinishWith(options[0].getCards())) {
        return null;
      }

      SyncList<Play> temp = new SyncList<Play>();
      SyncList<Play> addList = new SyncList<Play>();
      for (int i = 0; i < options.length; i++) {
        temp.add(options[i]);
      }

      for (int i = 0; i < temp.size(); i++) {
        Card[] altCards = temp.get(i).getCards();
        if (altCards.length == this.getHandCount()) {
          if (!this.strategy.canFinishWith(altCards)) {
            continue;
          }
        } else if (altCards.length == 4 && this.getHandCount() == 5) {
          Card[] remaining = Card.except(this.hand, altCards);
          // Reads remaining[0] without a length check. This relies on hand still holding a card
          // that is not in altCards.
          if ((this.memory.getDirection() == GameState.Direction.NORMAL
                && remaining[0].rank == 2)
              || (this.memory.getDirection() == GameState.Direction.REVERSE
                && remaining[0].rank == 1)
              || this.hasFinishingPlay(remaining)) {
            continue;
          }
        } else {
          if (!this.hasFinishingPlay(Card.except(this.hand, altCards))) {
            continue;
          }
        }
        addList.add(temp.get(i));
      }

      // If no candidate survives the filter, the unfiltered options are returned rather than
      // nothing.
      if (addList.size() != 0) {
        options = CardArrays.toPlayArray(addList);
      }
    }

    return options;
  }

  /**
   * Submits the given cards as a play.
   *
   * @param cards the cards to play
   */
  private final void submit(Card[] cards) {
    this.table.queueOpponentPlay(this.getUserId(), cards);
    // Remembered so that onPlayFinished can remove these cards from hand later.
    this.lastPlayed = cards;
  }

  /**
   * Easy strategy: with the normal pass direction picks the first single;
   * otherwise the last single not being a joker. Falls back to the first play.
   *
   * @param options valid plays
   * @return the easy strategy pick, or null if empty
   */
  private final Play pickEasy(Play[] options) {
    if (options.length == 0) {
      return null;
    }
    Play result = options[0];
    if (this.memory.getPassDirection() == GameState.Direction.NORMAL) {
      for (int i = 0; i < options.length; i++) {
        if (options[i].getType() == PlayType.SINGLE) {
          return options[i];
        }
      }
    } else {
      // Keeps the last single seen while scanning backward. It stops at the first single that is
      // not a joker, so a joker is chosen only when every single is a joker.
      for (int i = options.length - 1; i >= 0; i--) {
        if (options[i].getType() == PlayType.SINGLE) {
          result = options[i];
          if (!options[i].getCards()[0].isJoker()) {
            break;
          }
        }
      }
    }
    return result;
  }

  /**
   * Hard strategy: starts from {@link #pickPlay}, may hold back the 3 of
   * spades or a single joker at random, and leads with a rank-7 card when
   * the table is free.
   *
   * @param options valid plays
   * @return the chosen play, or null if there are none
   */
  private final Play pickHard(Play[] options) {
    // A single forced option on a free table is played as-is, skipping every hold-back rule below.
    if (options.length == 1 && this.memory.getPhase() == PlayType.FREE) {
      return options[0];
    }
    if (options.length == 0) {
      return null;
    }

    Play result = this.pickPlay(options);

    if (this.isEndgame()) {
      return result;
    }

    Card[] cards = result.getCards();
    for (int i = 0; i < cards.length; i++) {
      // A play containing a rank-7 card is never held back.
      if (cards[i].rank == 7) {
        return result;
      }
    }

    // Suit 0, rank 2 is the 3 of spades.
    Card spade3 = new Card(0, 2);
    if (Card.containsCard(cards, spade3) && this.deck.getRemaining() != 0) {
      Card[] tempCards = new Card[this.playedCards.size()];
      for (int i = 0; i < tempCards.length; i++) {
        tempCards[i] = this.playedCards.get(i);
      }

      int jokerCount = Card.filterJokers(this.hand).length;
      jokerCount += Card.filterJokers(tempCards).length;
      // Holds back only while fewer than two jokers have been seen and the round is under 30. The
      // chance is 20% with no jokers seen, or 40% with one.
      if (jokerCount < 2 && this.memory.getRound() < 30) {
        int probability = (jokerCount == 0) ? 20 : 40;
        // The chance shrinks as more cards would stay in hand. For example, 40 / (6 - 2 + 1) = 8%.
        probability /= this.getHandCount() - cards.length + 1;
        if (this.random.nextInt(100) < probability) {
          SyncList<Play> temp2 = new SyncList<Play>();
          for (int i = 0; i < options.length; i++) {
            temp2.add(options[i]);
          }
          for (int i = temp2.size() - 1; i >= 0; i--) {
            if (Card.containsCard(temp2.get(i).getCards(), spade3)) {
              temp2.removeAt(i);
            }
          }
          // Recurses without the 3-of-spades plays. If that list is empty, the recursion returns
          // null and the CPU passes.
          return this.pickHard(CardArrays.toPlayArray(temp2));
        }
      }
    }

    if (result.getType() == PlayType.SINGLE
        && cards[0].isJoker() && this.deck.getRemaining() != 0) {
      boolean canUseSpade3 = Card.containsCard(this.hand, spade3);
      if (!canUseSpade3) {
        for (int i = 0; i < this.playedCards.size(); i++) {
          if (this.playedCards.get(i).equals(spade3)) {
            canUseSpade3 = true;
            break;
          }
        }
      }
      // A lone joker is held back 80% of the time before round 30 when the 3 of spades is in hand
      // or already played, and before round 20 otherwise.
      if ((canUseSpade3 && this.memory.getRound() < 30)
          || (!canUseSpade3 && this.memory.getRound() < 20)) {
        if (this.random.nextInt(100) < 80) {
          SyncList<Play> temp2 = new SyncList<Play>();
          for (int i = 0; i < options.length; i++) {
            temp2.add(options[i]);
          }
          // Only this one play is removed. Other joker singles can still be chosen by the
          // recursive call.
          temp2.remove(result);
          return pickHard(CardArrays.toPlayArray(temp2));
        }
      }
    }

    if (this.memory.getPhase() == PlayType.FREE) {
      boolean has7 = false;
      for (int i = 0; i < this.hand.length; i++) {
        if (this.hand[i] != null && this.hand[i].rank == 7) {
          has7 = true;
          break;
        }
      }
      // On a free table, any held rank-7 card is led as a single while the deck has cards,
      // overriding the chosen play.
      if (has7 && this.deck.getRemaining() != 0) {
        for (int i = 0; i < this.hand.length; i++) {
          if (this.hand[i] != null && this.hand[i].rank == 7) {
            Card[] temp2 = new Card[] { this.hand[i] };
            return new Play(temp2, PlayType.SINGLE);
          }
        }
      }
    }
    return result;
  }

  /**
   * Checks whether the cards contain a play that passes
   * {@link CardPlayRules#canFinishWith} but not
   * {@link CardPlayRules#cannotFinishWithAny}.
   *
   * @param cards cards to check
   * @return true if such a play exists
   */
  private final boolean hasFinishingPlay(Card[] cards) {
    Play[] plays = this.strategy.findPlayableCombinations(cards);
    for (int i = 0; i < plays.length; i++) {
      if (this.strategy.canFinishWith(plays[i].getCards())
          && !this.strategy.cannotFinishWithAny(plays[i].getCards())) {
        return true;
      }
    }
    return false;
  }

  /** Returns true near the end of the game, judged from the table's counts. */
  private final boolean isEndgame() {
    // The endgame is the opponent holding two or fewer cards, or up to four cards with an empty
    // deck while this player's deck still has cards.
    return this.table.countHandCards() <= 2
        || (this.table.getDeckCount() == 0
          && this.table.countHandCards() <= 4
          && this.deck.getRemaining() != 0);
  }

  /**
   * Executes the AI turn: finds playable combinations, filters them,
   * selects by difficulty, and submits the play (or pass).
   */
  @Override
  public void startTurn() {
    int i = 0;
    // With an empty deck, if no single card in hand passes canFinishWith, the CPU shows a
    // cannot-discard result and neither plays nor passes.
    if (this.deck.getRemaining() == 0) {
      for (i = 0; i < this.hand.length; i++) {
        if (this.hand[i] != null
            && strategy.canFinishWith(new Card[] { this.hand[i] })) {
          break;
        }
      }
      if (i == this.hand.length) {
        this.table.endGame(this.table.getClient(),
            ResultMessage.ResultType.CANNOT_DISCARD);
        return;
      }
    }

    Play[] foundPlayable = this.strategy.findPlayableCombinations(this.hand);

    if (foundPlayable.length == 0) {
      this.pass();
      return;
    }

    Play[] filtered = filterPlays(foundPlayable);
    if (filtered == null) {
      this.pass();
      return;
    }

    Play result;
    switch (this.settings.getDifficulty()) {
      case EASY:
        result = this.pickEasy(filtered);
        break;
      case NORMAL:
        result = this.pickPlay(filtered);
        break;
      // Every difficulty other than EASY and NORMAL uses the hard strategy.
      default:
        result = this.pickHard(filtered);
        break;
    }
    if (result != null) {
      this.submit(result.getCards());
    } else {
      this.pass();
    }
  }

  @Override
  public void nextTurn() {
    this.memory.nextTurn();
  }

  /**
   * Draws the given number of cards from the deck into the hand and
   * sorts the hand via CardPlayRules.
   *
   * @param count number of cards to draw from the deck
   */
  @Override
  public void drawCards(int count) {
    // Earlier null (played) slots are compacted away here, so the rebuilt hand holds only live
    // cards.
    Card[] newCards = this.deck.drawCards(count);
    SyncList<Card> temp = new SyncList<Card>();
    for (int i = 0; i < this.hand.length; i++) {
      if (this.hand[i] != null) {
        temp.add(this.hand[i]);
      }
    }
    for (int i = 0; i < newCards.length; i++) {
      temp.add(newCards[i]);
    }
    Card[] cards = new Card[temp.size()];
    for (int i = 0; i < cards.length; i++) {
      cards[i] = temp.get(i);
    }
    this.hand = this.strategy.sortCards(cards);
  }

  /**
   * Returns the number of non-null cards in the hand (cards already
   * discarded are marked null).
   *
   * @return number of unplayed cards
   */
  @Override
  public int getHandCount() {
    int result = 0;
    for (int i = 0; i < this.hand.length; i++) {
      if (this.hand[i] != null) {
        result++;
      }
    }
    return result;
  }

  /**
   * Returns the number of cards remaining in the deck.
   *
   * @return remaining card count, or 0 if the deck is not yet initialised
   */
  @Override
  public int getDeckCount() {
    if (this.deck == null) {
      return 0;
    }
    return this.deck.getRemaining();
  }

  /**
   * Advances the memory round counter; the flag is not used.
   *
   * @param active unused
   */
  @Override
  public void nextRound(boolean active) {
    // Only advances the round. The active flag has no effect.
    this.memory.nextRound();
  }

  /**
   * Creates the local {@link CardDeck} from the given cards when
   * {@code userId} is null or matches this player.
   *
   * @param userId ID of the player the cards are for, or null for any
   * @param cards  the deck cards
   */
  @Override
  public void dealCards(String userId, Card[] cards) {
    // A null userId means the cards apply to every player. Each matching call replaces the whole
    // deck.
    if (userId == null || userId.equals(this.getUserId())) {
      this.deck = new CardDeck(cards);
    }
  }

  /**
   * Records cards played on the table and passes them to the rules
   * together with the table's cards.
   *
   * @param cards the played cards
   */
  @Override
  public void discardCards(Card[] cards) {
    for (int i = 0; i < cards.length; i++) {
      this.playedCards.add(cards[i]);
    }
    // Played cards are applied without a hand check so the shared rules state stays in step
    // with what was seen.
    this.strategy.tryPlay(cards, null, true);
  }

  /**
   * Advances memory and immediately starts the next AI turn.
   */
  @Override
  public void passTurn() {
    this.memory.nextRound();
    // The next turn starts synchronously inside passTurn, so this call does not return until the
    // CPU has acted.
    this.startTurn();
  }

  /**
   * Applies the last submitted cards to the hand and removes them from it.
   */
  @Override
  public void onPlayFinished() {
    if (this.lastPlayed != null) {
      // The rules are updated against the hand before the cards are removed. Reversing the order
      // would check against a hand that no longer holds them.
      this.strategy.tryPlay(this.lastPlayed, this.hand, true);
      this.removePlayed(this.lastPlayed);
    }
  }

  /**
   * Full reset of hand, memory, and tracking state.
   */
  @Override
  public void reset() {
    // Clears the shared lists, so the constructor must have created them before calling reset.
    super.reset();
    this.hand = new Card[0];
    this.playedCards.clear();
    this.memory.startNewGame();
    this.lastPlayed = null;
  }

  public void onTick(int count) {
  }

  /** Deck the cards are drawn from. */
  private CardDeck deck;
  /** Tracking array: non-null entries are cards in hand, nulls are discarded. */
  private Card[] hand;
  /** Cards submitted last, or null. */
  private Card[] lastPlayed;
  /** Difficulty setting. */
  private DifficultySetting settings;
  /** Game state tracker. */
  private GameState memory;
  /** Cards seen played on the table. */
  private SyncList<Card> playedCards;
  /** Game table. */
  private Table table;
  /** Rules used to find and check plays. */
  private CardPlayRules strategy;
  /** RNG for probabilistic decisions. */
  private RandomHelper random;
}
