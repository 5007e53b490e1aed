package jp.ne.valrevex.android.game.sorairo_garden.cards;

import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;

public class RemotePlayer extends Player {
  private GameMessenger game;
  private String groupId;
  /**
   * id is the group id that is sent with every message.
   */
  public RemotePlayer(GameMessenger game,String id,String name, String role) {
    super(name, role);
    this.game = game;
    groupId = id;
  }
  @Override
  public void startTurn() {}

  @Override
  public void nextRound(boolean active) {
  }

  @Override
  public void dealCards(String playerName, Card[] cards) {
    // discardCards is sent as a Deal message, carrying the player name given by the caller.
    game.sendDeal(groupId, playerName, cards);
  }

  @Override
  public void discardCards(Card[] cards) {
    // giveCards is sent as a Discard message under the local user's id.
    game.sendDiscard(groupId, UserSession.getUserId(), cards);
  }

  @Override
  public void passTurn() {
    game.sendPass(groupId);
  }

  @Override
  void reset() {
    super.reset();
  }
}
