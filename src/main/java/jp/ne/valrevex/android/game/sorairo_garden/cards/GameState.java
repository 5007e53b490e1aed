package jp.ne.valrevex.android.game.sorairo_garden.cards;

public final class GameState {

  public enum Direction {
    NORMAL,
    REVERSE,
  }

  public GameState() {
  }

  /**
   * Copy constructor; the arrays are cloned so the copy does not share them with the original, but
   * the Card objects inside are shared.
   */
  public GameState(GameState org) {
    round = org.round;
    turn = org.turn;
    direction = org.direction;
    passDirection = org.passDirection;
    phase = org.phase;
    bound = org.bound;
    downBound = org.downBound;
    eightCut = org.eightCut;
    spadeThreeCut = org.spadeThreeCut;
    elevenBack = org.elevenBack;
    boundSuits = org.boundSuits == null ? null : org.boundSuits.clone();
    cards = org.cards == null ? null : org.cards.clone();
  }

  private int round;
  private int turn;
  private Direction direction;
  private Direction passDirection;
  private PlayType phase;
  private boolean bound;
  private boolean downBound;
  private boolean eightCut;
  private boolean spadeThreeCut;
  private boolean elevenBack;
  private int[] boundSuits;
  private Card[] cards;

  private void reset() {
    downBound = false;
    bound = false;
    boundSuits = null;
  }

  /**
   * Changing the direction also resets the pass direction to match it.
   */
  private void setDirection(Direction direction) {
    this.direction = direction;
    setPassDirection(direction);
  }

  /**
   * A new round clears the table cards and starts at turn 0, which also runs the turn-0 reset.
   */
  public void setRound(int round) {
    this.round = round;
    cards = null;
    setTurn(0);
  }

  public void setPassDirection(Direction direction) {
    this.passDirection = direction;
  }

  /**
   * Every turn clears eightCut, spadeThreeCut and elevenBack. Only turn 0 also clears downBound,
   * bound and boundSuits, sets the phase to FREE and realigns the pass direction.
   */
  public void setTurn(int turn) {
    this.turn = turn;
    setEightCut(false);
    setSpadeThreeCut(false);
    setElevenBack(false);
    if (turn == 0) {
      reset();
      setPhase(PlayType.FREE);
      setPassDirection(getDirection());
      //ピラーを未設定にリセット
      setCards(null);
    }
  }

  public void nextRound() {
    setRound(round + 1);
  }

  public void nextTurn() {
    setTurn(turn + 1);
  }

  /**
   * Getters return clones so callers cannot change the stored arrays; setters clone their input
   * for the same reason.
   */
  public int[] getBoundSuits() {
    return boundSuits == null ? null : boundSuits.clone();
  }

  public PlayType getPhase() {
    return phase;
  }

  public Card[] getCards() {
    return cards == null ? null : cards.clone();
  }

  public Direction getDirection() {
    return direction;
  }

  public int getRound() {
    return round;
  }

  public Direction getPassDirection() {
    return passDirection;
  }

  public int getTurn() {
    return turn;
  }

  /**
   * ゲームを開始する
   */
  public void startNewGame() {
    // setRound must run first; setTurn(0) copies the direction into passDirection, and
    // setDirection then sets both to NORMAL.
    setRound(0);
    setDirection(Direction.NORMAL);
  }

  public boolean isBound() {
    return bound;
  }

  /**
   * Whether this turn's play was an eight cut (cleared every turn).
   *
   * @return true: eight cut
   */
  public boolean isEightCut() {
    return eightCut;
  }

  /**
   * 流れかどうか(ターンでリセット)
   *
   * @return true:流れ
   */
  public boolean isSpadeThreeCut() {
    return spadeThreeCut;
  }

  /**
   * Whether a down bind is in force (cleared on turn 0).
   *
   * @return true: down bind
   */
  public boolean isDownBound() {
    return downBound;
  }

  /**
   * Whether this turn's play was an eleven back (cleared every turn).
   *
   * @return true: eleven back
   */
  public boolean isElevenBack() {
    return elevenBack;
  }

  public void toggleDirection() {
    if (direction == Direction.NORMAL) {
      direction = Direction.REVERSE;
    } else {
      direction = Direction.NORMAL;
    }
    setPassDirection(direction);
  }

  /**
   * Flips only the pass direction; the play direction stays the same.
   */
  public void togglePassDirection() {
    if (passDirection == Direction.NORMAL) {
      passDirection = Direction.REVERSE;
    } else {
      passDirection = Direction.NORMAL;
    }
  }

  public void setBound(boolean bound, int[] boundSuits) {
    this.bound = bound;
    this.boundSuits = boundSuits == null ? null : boundSuits.clone();
  }

  public void setEightCut(boolean eightCut) {
    this.eightCut = eightCut;
  }

  public void setSpadeThreeCut(boolean spadeThreeCut) {
    this.spadeThreeCut = spadeThreeCut;
  }

  public void setPhase(PlayType phase) {
    this.phase = phase;
  }

  /**
   * Both setDownBound and setBound replace boundSuits, so whichever is called last decides its
   * value.
   */
  public void setDownBound(boolean downBound, int[] boundSuits) {
    this.downBound = downBound;
    this.boundSuits = boundSuits == null ? null : boundSuits.clone();
  }

  public void setElevenBack(boolean elevenBack) {
    this.elevenBack = elevenBack;
  }

  public void setCards(Card[] cards) {
    if (cards == null) {
      this.cards = null;
    } else {
      this.cards = cards == null ? null : cards.clone();
    }
  }
}
