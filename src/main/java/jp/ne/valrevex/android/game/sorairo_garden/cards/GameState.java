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
    revealed = org.revealed;
    submitted = org.submitted;
    winLocked = org.winLocked;
    noDiscard = org.noDiscard;
    finished = org.finished;
    cardIds = org.cardIds == null ? null : org.cardIds.clone();
    cards = org.cards == null ? null : org.cards.clone();
  }

  private int round;
  private int turn;
  private Direction direction;
  private Direction passDirection;
  private PlayType phase;
  private boolean revealed;
  private boolean submitted;
  private boolean winLocked;
  private boolean noDiscard;
  private boolean finished;
  private int[] cardIds;
  private Card[] cards;

  private void reset() {
    submitted = false;
    revealed = false;
    cardIds = null;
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
   * Every turn clears winLocked, noDiscard and finished. Only turn 0 also clears submitted,
   * revealed and cardIds, sets the phase to FREE and realigns the pass direction.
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
    return cardIds == null ? null : cardIds.clone();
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
    return revealed;
  }

  /**
   * 上がれない状態かどうか(ターンでリセット)
   *
   * @return true:上がれない, false:上がれる
   */
  public boolean isEightCut() {
    return winLocked;
  }

  /**
   * 流れかどうか(ターンでリセット)
   *
   * @return true:流れ
   */
  public boolean isSpadeThreeCut() {
    return noDiscard;
  }

  /**
   * 出したかどうか(ターン0でリセット)
   *
   * @return true:出した
   */
  public boolean isDownBound() {
    return submitted;
  }

  /**
   * 出し終わったかどうか(ターンでリセット)
   *
   * @return true:出し終わった
   */
  public boolean isElevenBack() {
    return finished;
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

  public void setBound(boolean revealed, int[] cardIds) {
    this.revealed = revealed;
    this.cardIds = cardIds == null ? null : cardIds.clone();
  }

  public void setEightCut(boolean winLocked) {
    this.winLocked = winLocked;
  }

  public void setSpadeThreeCut(boolean noDiscard) {
    this.noDiscard = noDiscard;
  }

  public void setPhase(PlayType phase) {
    this.phase = phase;
  }

  /**
   * Both setSubmitted and setRevealed replace cardIds, so whichever is called last decides its
   * value.
   */
  public void setDownBound(boolean submitted, int[] cardIds) {
    this.submitted = submitted;
    this.cardIds = cardIds == null ? null : cardIds.clone();
  }

  public void setElevenBack(boolean finished) {
    this.finished = finished;
  }

  public void setCards(Card[] cards) {
    if (cards == null) {
      this.cards = null;
    } else {
      this.cards = cards == null ? null : cards.clone();
    }
  }
}
