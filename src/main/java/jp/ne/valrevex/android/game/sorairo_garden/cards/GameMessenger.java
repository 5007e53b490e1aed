package jp.ne.valrevex.android.game.sorairo_garden.cards;

import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ServerApi;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON message builder for the multiplayer card game.
 *
 * <p>Extends {@link ServerApi} with typed send* methods for the
 * Deal, Discard, NoDiscardLose and Pass commands.</p>
 */
public class GameMessenger extends ServerApi {

  /**
   * Creates a GameMessenger.
   *
   * @param gameTypeValue value passed to {@link ServerApi}
   * @param user          the local player's information
   */
  public GameMessenger(int gameTypeValue, UserInfo user) {
    super(gameTypeValue, user);
  }

  /**
   * Sends a Deal message with the given cards.
   *
   * @param groupId  the player group identifier
   * @param playerId the player's ID
   * @param cards    the dealt cards
   */
  void sendDeal(String groupId, String playerId, Card[] cards) {
    final JSONArray cardsArray = new JSONArray();
    for (int i = 0; i < cards.length; i++) {
      // Each card is sent as its suit * 13 + rank string, which Card(String) can parse back.
      cardsArray.put(cards[i].toString());
    }

    try {
      final JSONObject json = new JSONObject()
          .put("command", "Deal")
          .put("group_id", groupId)
          .put("user_id", playerId)
          .put("cards", cardsArray);
      send(json);
    } catch (final Exception e) {
    }
  }

  /**
   * Sends a discard event with the given cards.
   *
   * @param groupId  the player group identifier
   * @param playerId the player's ID
   * @param cards    the cards being discarded
   */
  void sendDiscard(String groupId, String playerId, Card[] cards) {
    final JSONArray cardsArray = new JSONArray();
    for (int i = 0; i < cards.length; i++) {
      String value = cards[i].toString();
      if (cards[i].kicker != null) {
        // A card with a kicker is sent as "code:code", so a receiver must split on ':' before
        // parsing.
        value = value + ":" + cards[i].kicker.toString();
      }
      cardsArray.put(value);
    }

    try {
      final JSONObject json = new JSONObject()
          .put("command", "Discard")
          .put("group_id", groupId)
          .put("user_id", playerId)
          .put("cards", cardsArray);
      send(json);
    } catch (final Exception e) {
    }
  }

  /**
   * Sends a "no-discard loss" notification to the server.
   *
   * @param groupId the player group identifier
   */
  void sendNoDiscardLose(String groupId) {
    try {
      final JSONObject json = new JSONObject()
          .put("command", "NoDiscardLose")
          .put("group_id", groupId)
          .put("user_id", getUser().getUserId());
      send(json);
    } catch (final Exception e) {
    }
  }

  /**
   * Sends a pass notification to the server.
   *
   * @param groupId the player group identifier
   */
  void sendPass(String groupId) {
    try {
      final JSONObject json = new JSONObject()
          .put("command", "Pass")
          .put("group_id", groupId)
          .put("user_id", getUser().getUserId());
      send(json);
    } catch (final Exception e) {
    }
  }
}
