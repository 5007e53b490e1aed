/*
 * Runs a two-player room: it builds its string table and messenger, lays out the chat and member
 * panels when connected, paints a tiled background and turns server JSON commands into calls on
 * the Table scene for the named group. onReset creates and connects a GameMessenger. onConnected
 * then calls startGame, which sets groupKey, before any message that uses it is sent. Each handle
 * method looks up the scene by group id and does nothing when that group has no scene.
 */
package jp.ne.valrevex.android.game.sorairo_garden.cards;

import app.game.view.ArgbColor;
import app.game.view.AppRegistry;
import app.game.view.CanvasPainter;
import app.game.view.Sprite;
import app.game.view.StringResolver;
import app.game.view.SyncMap;

import jp.ne.valrevex.android.game.sorairo_garden.R;
import jp.ne.valrevex.android.game.sorairo_garden.chat.ErrorCodes;
import jp.ne.valrevex.android.game.sorairo_garden.chat.StringTable;
import jp.ne.valrevex.android.game.sorairo_garden.ui.Callback;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ChatPanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.DifficultySetting;
import jp.ne.valrevex.android.game.sorairo_garden.ui.HtmlPanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;
import jp.ne.valrevex.android.game.sorairo_garden.event.BattleScene;
import jp.ne.valrevex.android.game.sorairo_garden.event.TwoPlayerLobby;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwoPlayerGame extends TwoPlayerLobby {
  private static final ArgbColor colorStyle = ArgbColor.white;
  private String gameName;
  private String groupKey;

  public TwoPlayerGame() {
    // groupIndex is assigned first because buildCodeArray, StringTable and getBaseCode below all
    // read it.
    groupIndex = 91;
    roomName = "two_daihinmin";
    // Codes and labels are both built with the same count of 20.
    String[] array = ErrorCodes.buildCodeArray(groupIndex, 20);
    stringTable = new StringTable(groupIndex, array, buildLabels(null, 20));
    gameName = ErrorCodes.getBaseCode(groupIndex);
    reset();
  }

  /**
   * 画面を準備する
   */
  private final void startGame() {
    // Read again here rather than reused from the constructor, and must be set before
    // registerPanel, clearLog and the later sendEnter calls that use it.
    groupKey = ErrorCodes.getBaseCode(groupIndex);
    //コマンド画面を表示
    chatPanel = new ChatPanel(this, gameName, roomManager, colorStyle, drawWidth - 8, 130);
    // roomManager can be null here, so registering the panel and clearing the log are skipped in that case.
    if (roomManager != null) {
      roomManager.registerPanel(groupKey, chatPanel);
      //管理部屋のログをクリアする
      roomManager.clearLog(groupKey);
    }
    // The member panel is created whether or not roomManager exists, so the layout always has both
    // panels.
    memberPanel = new HtmlPanel("access_members");
    memberPanel.setSize(200, 200);
    addComponent(memberPanel);
    relayout();
  }

  /**
   * 上がれない/負け確定
   *
   * @param groupId グループID
   * @param userId  プレイヤー
   */
  private final void handleCannotWinLose(String groupId, String userId) {
    // Notices about the local user are dropped, so only an opponent's cannot-win state reaches the
    // table.
    if (userId.equals(UserSession.getUserId())) {
      return;
    }
    // The cast holds because createScene and createComputerScene in this class only ever build
    // Table instances.
    Table scene = (Table) getScene(groupId);
    if (scene == null) {
      return;
    }
    scene.handleCannotWin(userId);
  }

  /**
   * カードを配る
   *
   * @param groupId グループID
   * @param userId  プレイヤー
   * @param cards   カード
   */
  private final void handleDeal(String groupId, String userId, Card[] cards) {
    // Unlike the other handlers, deals are not filtered by user, so cards dealt to the local user
    // are applied too.
    Table scene = (Table) getScene(groupId);
    if (scene == null) {
      return;
    }
    scene.handleDealt(userId, cards);
  }

  /**
   * 札を出す
   *
   * @param groupId グループID
   * @param userId  プレイヤー
   * @param cards   カード
   */
  private final void handleDiscard(String groupId, String userId, Card[] cards) {
    Table scene = (Table) getScene(groupId);
    if (scene == null) {
      return;
    }
    // Opponent discards are queued on the scene rather than applied at once.
    scene.queueOpponentPlay(userId, cards);
  }

  /**
   * 流れ/負け確定
   *
   * @param groupId グループID
   * @param userId  プレイヤー
   */
  private final void handleNoDiscardLose(String groupId, String userId) {
    // Same local-user filter as handleCannotWinLose.
    if (userId.equals(UserSession.getUserId())) {
      return;
    }
    Table scene = (Table) getScene(groupId);
    if (scene == null) {
      return;
    }
    scene.handleCannotDiscard(userId);
  }

  /**
   * パスする
   *
   * @param groupId グループID
   * @param userId  プレイヤー
   */
  private final void handlePass(String groupId, String userId) {
    Table scene = (Table) getScene(groupId);
    if (scene == null) {
      return;
    }
    // A pass is forwarded to queueDeal with only the passing user's id and no cards.
    scene.queueDeal(userId);
  }

  @Override
  public String getAppName() {
    return AppRegistry.getPrimaryStrings().getStringByName("two_app_name");
  }

  /**
   * 背景（カード模様のタイル）
   *
   * @param g     CanvasPainter
   * @param startX 開始X座標
   * @param startY 開始Y座標
   * @param width  幅
   * @param height 高さ
   */
  @Override
  public void drawGradientLines(CanvasPainter g, int startX, int startY, int width, int height) {
    g.setColor(new ArgbColor(220, 250, 220));
    g.fillRect(startX, startY, width, height);
    Sprite sp = new Sprite(R.raw.two_2_sp);
    Sprite di = new Sprite(R.raw.two_3_di);
    Sprite tr = new Sprite(R.raw.two_tr_r2);
    sp.setAlpha(10);
    di.setAlpha(10);
    tr.setAlpha(10);
    // The grid step comes from sp alone, and di and tr are placed on that same grid.
    int w = sp.getWidth();
    int h = sp.getHeight();
    // The extra row and column cover a partial tile at the edge: width 100 and w 30 give 4 columns
    // spanning 120.
    int xMax = width / w + 1;
    int yMax = height / h + 1;
    for (int x = 0; x < xMax; x++) {
      for (int y = 0; y < yMax; y++) {
        // Cells where x and y differ in parity get tr. The others alternate by column pair: (0,0)
        // gets di, (2,0) gets sp and (4,0) gets di again.
        if ((x & 1) != (y & 1)) {
          g.drawImage(tr, startX + w * x, startY + h * y);
        } else if (((x / 2) & 1) == 0) {
          g.drawImage(di, startX + w * x, startY + h * y);
        } else {
          g.drawImage(sp, startX + w * x, startY + h * y);
        }
      }
    }
  }

  /**
   * イベントを処理する
   *
   * @param event イベント
   * @return true：このクラスで処理できた
   */
  @Override
  protected boolean processEvent(JSONObject event) {
    // The parent class gets first chance, and only events it leaves unhandled reach these
    // commands.
    if (super.processEvent(event)) {
      return true;
    }
    String command = null;
    try {
      command = event.getString("command");
      if (command.equals("Deal")) {//親がカードを配る
        Card[] cards;
        String group_id = event.getString("group_id");
        String user_id = event.getString("user_id");
        // Deal entries are plain card strings and, unlike Discard, are not split for a kicker.
        JSONArray jsonArray = (JSONArray) event.get("cards");
        int length = jsonArray.length();
        cards = new Card[length];
        for (int i = 0; i < length; i++) {
          cards[i] = new Card(jsonArray.getString(i));
        }
        handleDeal(group_id, user_id, cards);
      } else if (command.equals("Discard")) {//カードを出す
        String user_id = event.getString("user_id");
        if (user_id.equals(UserSession.getUserId())) {//自分自身の場合は無視
          return true;
        }
        JSONArray jsonArray = (JSONArray) event.get("cards");
        int length = jsonArray.length();
        Card[] cards = new Card[length];
        for (int i = 0; i < length; i++) {
          String entry = jsonArray.getString(i);
          // An entry "a:b" gives card a with kicker b. An entry with three or more parts still
          // uses the first part but attaches no kicker.
          String[] parts = entry.split(":");
          cards[i] = new Card(parts[0]);
          if (parts.length == 2) {
            cards[i].kicker = new Card(parts[1]);
          }
        }
        // group_id is read only after the cards are parsed, so a missing key throws into the catch
        // after that work.
        String group_id = event.getString("group_id");
        handleDiscard(group_id, user_id, cards);
      } else if (command.equals("Pass")) {//パス
        String user_id = event.getString("user_id");
        if (user_id.equals(UserSession.getUserId())) {//自分自身の場合は無視
          return true;
        }
        String group_id = event.getString("group_id");
        handlePass(group_id, user_id);
      } else if (command.equals("NoDiscardLose")) {//流れ/負け
        String group_id = event.getString("group_id");
        String user_id = event.getString("user_id");
        handleNoDiscardLose(group_id, user_id);
      } else if (command.equals("CannotWinLose")) {//上がれない/負け
        String group_id = event.getString("group_id");
        String user_id = event.getString("user_id");
        handleCannotWinLose(group_id, user_id);
      }
      // Commands not listed above also return true and are treated as handled.
      return true;
    } catch (Exception e) {
      System.out.println("Error at TwoPlayerGameEvent.received(): " + command + " ");
      e.printStackTrace();
      return false;
    }
  }

  @Override
  protected BattleScene createScene(String groupId, Callback callback, String userId, boolean isPlayer) {
    return new Table(this, gameServer, levelSetting, groupId, userId, isPlayer);
  }

  /**
   * 受信したデータで画面を準備する
   *
   * @param data サーバーに接続後に受け取るdata
   */
  @Override
  public void onConnected(JSONObject data) {
    // startGame sets groupKey, which the sendEnter, sendMemberInfo and sendChatLog calls below
    // rely on.
    startGame();
    super.onConnected(data);
    roomManager.sendEnter(groupKey);
    roomManager.sendMemberInfo(groupKey);//メンバー情報を送信
    roomManager.sendChatLog(groupKey);//ログ情報を送信
    gameServer.requestWaitList();
  }

  @Override
  protected BattleScene createComputerScene() {
    return new Table(this, levelSetting);
  }

  @Override
  protected void onReset() {
    super.onReset();
    StringResolver si = AppRegistry.getPrimaryStrings();
    // A fresh map is built on every reset, so labels are reread from the string resources each
    // time.
    levelLabels = new SyncMap<>();
    levelLabels.put(DifficultySetting.Difficulty.EASY, si.getStringByName("easy_level"));
    levelLabels.put(DifficultySetting.Difficulty.NORMAL, si.getStringByName("normal_level"));
    levelLabels.put(DifficultySetting.Difficulty.HARD, si.getStringByName("hard_level"));
    // A new messenger is created and connected on every reset, and groupIndex selects both its
    // group and its port.
    roomManager = new GameMessenger(groupIndex, game.getMember());
    roomManager.connect(game.getServer(), UserSession.getPort(groupIndex), this);
  }

  /**
   * Keys are derived from roomName, giving "two_daihinmin_auto_pass" and
   * "two_daihinmin_rapid_mode".
   */
  public String getAutoPassKey() {
    return roomName + "_auto_pass";
  }

  public String getRapidModeKey() {
    return roomName + "_rapid_mode";
  }
}
