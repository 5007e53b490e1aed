/*
 * Lobby for hit and blow, built on TwoPlayerLobby. onReset creates and connects a NumberSender as
 * roomManager; when the connection comes up, onConnected builds the chat and member panels, enters
 * the chat room and requests the wait list. Battles are HitAndBlowScreen instances, online or
 * against the computer. processEvent routes the server's my_number and number events to the screen
 * for their group id, and the lobby background is a grid of random digits.
 */
package jp.ne.valrevex.android.game.sorairo_garden.hitandblow;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.StringResolver;
import app.game.view.SyncMap;
import app.game.view.Truncator;

import jp.ne.valrevex.android.game.sorairo_garden.chat.ErrorCodes;
import jp.ne.valrevex.android.game.sorairo_garden.chat.StringTable;
import jp.ne.valrevex.android.game.sorairo_garden.ui.Callback;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ChatPanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.DifficultySetting.Difficulty;
import jp.ne.valrevex.android.game.sorairo_garden.ui.HtmlPanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;
import jp.ne.valrevex.android.game.sorairo_garden.event.BattleScene;
import jp.ne.valrevex.android.game.sorairo_garden.event.TwoPlayerLobby;

import org.json.JSONObject;

public class HitAndBlowGame extends TwoPlayerLobby {
	private static final ArgbColor bgColor = ArgbColor.white;
	/**
	 * Created on the first draw and then kept, so the digit pattern stays the same between frames;
	 * its size is fixed by that first call.
	 */
	private int[][] cells;

	private String chatRoomId;
	private String chatGroupId;

	@Override
	public String getAppName() {
		return AppRegistry.getPrimaryStrings().getStringByName("hab_app_name");
	}

	/**
	 * Each cell is as wide as the mean of a digit's width and the text height. The grid has two
	 * extra columns and rows and starts one cell left of and above the origin, so digits run past
	 * every edge: a width of 800 with w 20 gives 42 columns from x -20 to 800.
	 */
	@Override
	protected void drawGradientLines(CanvasPainter g, int left, int top, int width, int height) {
		ArgbColor color1 = new ArgbColor(0xFF, 0xFF, 0xF0);
		ArgbColor color2 = new ArgbColor(220, 220, 205);

		FontStyle font = new FontStyle(FontStyle.MONOSPACE_ID, FontStyle.BOLD_STYLE, 28);

		g.setColor(color1);
		g.fillRect(left, top, width, height);

		g.applyFontSpec(font);
		int w = (g.measureTextWidth("0") + g.getTextHeight()) / 2;
		int h = g.getTextHeight();
		if (cells == null) {
			initCells(Truncator.truncate(width / w) + 2, Truncator.truncate(height / h) + 2);
		}
		for (int x=0; x<cells.length; x++) {
			for (int y=0; y<cells[x].length; y++) {
				g.drawOutlinedTextAt("" + cells[x][y], (x-1) * w, (y-1) * h, color1, color2, 2);
			}
		}
	}

	/**
	 * Each cell gets Colors.random.nextInt(10), drawn as its digit text.
	 */
	private final void initCells(int width, int height) {
		cells = new int[width][height];
		for (int x=0; x<cells.length; x++) {
			for (int y=0; y<cells[x].length; y++) {
				cells[x][y] = Colors.random.nextInt(10);
			}
		}
	}

	public HitAndBlowGame() {
		// 101 is also the area id the area select scene sends for hit_and_blow.
		groupIndex = 101;
		roomName = "hit_and_blow";
		// The string table covers 20 codes derived from the group index.
		stringTable = new StringTable(groupIndex, ErrorCodes.buildCodeArray(groupIndex, 20), buildLabels(null, 20));
		chatGroupId = ErrorCodes.getBaseCode(groupIndex);
		reset();
	}

	/**
	 * chatRoomId and chatGroupId come from the same base code. The panel is registered and the
	 * room's log cleared before onConnected requests the chat log.
	 */
	private final void initGame() {
		chatRoomId = ErrorCodes.getBaseCode(groupIndex);
		chatPanel = new ChatPanel(this, chatGroupId, roomManager, bgColor, drawWidth - 8, 130);
		roomManager.registerPanel(chatRoomId, chatPanel);
		roomManager.clearLog(chatRoomId);
		memberPanel = new HtmlPanel("access_members");
		memberPanel.setSize(200, 200);
		addComponent(memberPanel);
		relayout();
	}

	/**
	 * Online battle screen, given the game server, the difficulty setting, the group and user ids,
	 * and the win flag.
	 */
	@Override
	protected BattleScene createScene(String groupId, Callback playerCallback, String userId, boolean win) {
		return new HitAndBlowScreen(this, gameServer, levelSetting, groupId, userId, win);
	}

	/**
	 * An offline battle against the computer needs only this lobby and the difficulty setting.
	 */
	@Override
	protected BattleScene createComputerScene() {
		return new HitAndBlowScreen(this, levelSetting);
	}

	@Override
	public void onConnected(JSONObject json) {
		// The panel and room are built once the socket connects, before the base class
		// handles it; the room is then entered and its member list and chat log requested.
		initGame();
		super.onConnected(json);
		roomManager.sendEnter(chatRoomId);
		roomManager.sendMemberInfo(chatRoomId);
		roomManager.sendChatLog(chatRoomId);
		gameServer.requestWaitList();
	}

	/**
	 * The opponent's guess is parsed and judged by the screen for its group; an event for a group
	 * with no screen is ignored.
	 */
	public void receiveOpponentGuess(String groupId, String opponentId, String numberText) {
		HitAndBlowScreen scene = (HitAndBlowScreen)getScene(groupId);
		if (scene == null) {
			return;
		}
		int[] otherGuess = scene.parseNumber(numberText);
		scene.judgeGuess(otherGuess);
	}

	/**
	 * Stores the opponent's secret number in the group's screen, parsed the same way as guesses.
	 */
	public void receiveOpponentNumber(String groupId, String opponentId, String numberText) {
		HitAndBlowScreen scene = (HitAndBlowScreen)getScene(groupId);
		if (scene == null) {
			return;
		}
		int[]opponentNumber = scene.parseNumber(numberText);
		scene.setOpponentNumber(opponentNumber);
	}

	/**
	 * Events the base class handles stop here. Otherwise any event with a command string returns
	 * true, even an unrecognised one, and a missing field is logged and returns false.
	 */
	@Override
	protected boolean processEvent(JSONObject json) {
		if (super.processEvent(json)) {
			return true;
		}
		String command = null;
		try {
			command = json.getString("command");
			if (command.equals("my_number")) {
				receiveOpponentNumber(json.getString("group_id"), json.getString("oppo_uid"), json.getString("number"));
			}
			else if (command.equals("number")) {
				receiveOpponentGuess(json.getString("group_id"), json.getString("oppo_uid"), json.getString("number"));
			}
			return true;
		} catch (Exception e) {
			System.out.println("Error at TwoPlayerGameEvent.received(): " + command);
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		StringResolver strings = AppRegistry.getPrimaryStrings();
		// Hard uses a hit-and-blow specific string, while easy and normal use shared ones.
		levelLabels = new SyncMap<Difficulty, String>();
		levelLabels.put(Difficulty.EASY, strings.getStringByName("easy_level"));
		levelLabels.put(Difficulty.NORMAL, strings.getStringByName("normal_level"));
		levelLabels.put(Difficulty.HARD, strings.getStringByName("hab_hard_level"));
		// Connects on the port for this group index, with this lobby as listener.
		roomManager = new NumberSender(groupIndex, game.getMember());
		roomManager.connect(game.getServer(), UserSession.getPort(groupIndex), this);
	}
}
