package jp.ne.valrevex.android.game.sorairo_garden.cards;

import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;

public class RemotePlayer extends Player {
  private GameMessenger messenger;
  private String groupId;
  /**
   * groupId is the group id that is sent with every message.
   */
  public RemotePlayer(GameMessenger messenger,String groupId,String name, String text) {
    super(name, text);
    this.messenger = messenger;
    this.groupId = groupId;
  }
  @Override
  public void startTurn() {}

  @Override
  public void nextRound(boolean active) {
  }

  @Override
  public void dealCards(String userId, Card[] cards) {
    // dealCards is sent as a Deal message, carrying the user id given by the caller.
    messenger.sendDeal(groupId, userId, cards);
  }

  @Override
  public void discardCards(Card[] cards) {
    // discardCards is sent as a Discard message under the local user's id.
    messenger.sendDiscard(groupId, UserSession.getUserId(), cards);
  }

  @Override
  public void passTurn() {
    messenger.sendPass(groupId);
  }

  @Override
  void reset() {
    super.reset();
  }
}
