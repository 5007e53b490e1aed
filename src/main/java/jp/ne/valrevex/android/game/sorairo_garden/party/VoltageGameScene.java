/*
 * Runs the lobby for a two-player battle room. The constructor fixes the room identity from
 * groupIndex. onReset loads shared images, creates the GameServerRequest and connects it.
 * onConnected rebuilds the panels and buttons and asks the server for room state. processEvent
 * decodes the server's JSON commands, sending opponent parties and fight commands to the
 * BattleScene for their group and loading saved parties into partyData. Saved colours are applied
 * to the shared sprites lazily, once per scene, before the first battle or party screen.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.Sprite;
import app.game.view.StringResolver;
import app.game.view.SyncMap;
import app.game.view.TextLabel;
import jp.ne.valrevex.android.game.sorairo_garden.R;
import jp.ne.valrevex.android.game.sorairo_garden.chat.ErrorCodes;
import jp.ne.valrevex.android.game.sorairo_garden.chat.StringTable;
import jp.ne.valrevex.android.game.sorairo_garden.ui.Callback;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ChatPanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.DifficultySetting.Difficulty;
import jp.ne.valrevex.android.game.sorairo_garden.ui.HtmlPanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;
import jp.ne.valrevex.android.game.sorairo_garden.battle.panel.PartyScreen;
import jp.ne.valrevex.android.game.sorairo_garden.event.MultiplayerScene;
import jp.ne.valrevex.android.game.sorairo_garden.event.TwoPlayerLobby;
import jp.ne.valrevex.android.game.sorairo_garden.battle.motion.BouncingNumber;

import org.json.JSONObject;

public class VoltageGameScene extends TwoPlayerLobby {
	
	private static final ArgbColor borderColor = ArgbColor.white;

	private PartySaveManager partyData;
	private LocalizedButton partyButton;
	private LocalizedButton colorButton;

	private Sprite backgroundImage;
	private String roomKey;
	private boolean initialized;
	private String stateKey;
	
	public VoltageGameScene() {
		// groupIndex drives the string table codes, both room keys and the port used in onReset.
		groupIndex = 111;
		roomName = "voltage";
		stringTable = new StringTable(groupIndex, ErrorCodes.buildCodeArray(groupIndex, 20), buildLabels(null, 20));
		// roomKey and stateKey come from the same base code; roomKey is handed to ChatPanel, and
		// stateKey is used for roomManager calls.
		roomKey = ErrorCodes.getBaseCode(groupIndex);
		partyData = new PartySaveManager();
		reset();
	}
	
	/**
	 * Called from onConnected, so every connection replaces the chat panel, member panel and buttons.
	 */
	private final void buildLayout() {
		stateKey = ErrorCodes.getBaseCode(groupIndex);
		
		chatPanel = new ChatPanel(this, roomKey, roomManager, borderColor, drawWidth - 8, 130);
		if (roomManager != null) {
			roomManager.registerPanel(stateKey, chatPanel);
			// The panel is registered before its log is cleared, so the log is cleared under the
			// same stateKey the panel uses.
			roomManager.clearLog(stateKey);
		}
		memberPanel = new HtmlPanel("access_members"); 
		memberPanel.setSize(200, 200);
		addComponent(memberPanel);
		
		// それぞれ作成
		StringResolver r = AppRegistry.getPrimaryStrings();
		colorButton = new LocalizedButton(r.getStringByName("vol_color"));
		partyButton = new LocalizedButton(r.getStringByName("vol_make_party")); 
		TextLabel.maxWidth(0, colorButton, partyButton);
		addComponent(colorButton);
		addComponent(partyButton);
		relayout();
	}
	
	@Override
	public String getAppName() {
		StringResolver r = AppRegistry.getPrimaryStrings();
		return r.getStringByName("vol_app_name");
	}

	@Override
	public void drawGradientLines(CanvasPainter p, int x1, int y1, int x2, int y2) {
		// Instead of drawing a gradient, this tiles the background image from (x1, y1) in steps of
		// its size, so the last tile may extend past x2 or y2. For example, w = 64 with x1 = 0 and
		// x2 = 100 draws columns at 0 and 64. backgroundImage must already be set by onReset.
		int w = backgroundImage.getWidth();
		int h = backgroundImage.getHeight();
		for (int x = x1; x < x2; x+= w) {
			for (int y = y1; y < y2; y += h) {
				p.drawImage(backgroundImage, x, y);
			}
		}
	}

	@Override
	protected boolean processEvent(JSONObject jsonObj) {
		// Only commands the parent does not claim reach this point. An unrecognised command still
		// returns true, while any parse failure returns false.
		if (super.processEvent(jsonObj)) { return true; }
		String command = null;
	    try {
	    	
	    	command = jsonObj.getString("command");

	    	if (command.equals("my_party")) {
	        	Party party = new Party(false, null, null, jsonObj.getString("party"));
	        	// The three colours are optional, but once face_color is present body_color and
	        	// eye_color must be too; otherwise getInt throws and the whole message returns
	        	// false.
	        	if (jsonObj.has("face_color")) {
		        	party.setFaceColor(new ArgbColor(jsonObj.getInt("face_color")));
		        	party.setBodyColor(new ArgbColor(jsonObj.getInt("body_color")));
		        	party.setEyeColor(new ArgbColor(jsonObj.getInt("eye_color")));
	        	}
	        	
	        	handleMyParty(
	        			jsonObj.getString("group_id"),
	        			jsonObj.getString("user_id"), 
	        			party);
	    	} else if (command.equals("fight_command")) {
	    		String temp = jsonObj.getString("target_ids");
	    		// target_ids is a comma-separated list of integers, e.g. "3,5" gives {3, 5}; an
	    		// empty string gives no targets; a non-numeric entry throws and the message is rejected.
	    		String[] s = (temp.length() == 0 ? new String[0] : temp.split(","));
	    		int n = s.length;
	    		int[] targetArray = new int[n];
	    		for (int i = 0; i < n; i++) { 
	    			targetArray[i] = Integer.parseInt(s[i]);
	    		}
	    		handleFightCommand(
	    				jsonObj.getString("group_id"),
	    				jsonObj.getString("user_id"), 
	    				jsonObj.getInt("fighter_id"),
	    				jsonObj.getString("fight_command"),
	    				targetArray
	    				);
	    	} else if (command.equals("load")) {
	    		// When state is "-8", the previously loaded party data is left unchanged.
	    		if (!jsonObj.getString("state").equals("-8")) {
	    			partyData.loadFromJson(jsonObj.getJSONArray("party") );
	    		}
	    	}    	
	    } catch (Exception e) {
	      // command is still null here if the message lacked a "command" key.
	      System.out.println("Error at TwoPlayerGameEvent.received(): " + command + " ");
	      e.printStackTrace();
	      return false;
	    }
	    return true;
	}

	@Override
	protected BattleScene createScene(
			String groupId, 
			Callback callback,
			String userId, 
			boolean needCountDown) {
		// The initialized flag makes loadColorSettings run once per scene, whichever comes first:
		// createScene, createComputerScene or the party button.
		if (!initialized) {
			initialized = true;
			loadColorSettings();
		}
		return new BattleScene(this, gameServer, levelSetting, groupId, userId, needCountDown);
	}

	@Override
	public void onConnected(JSONObject jsonObj) {
		buildLayout();

		// The layout is built before the parent's connect handling runs, so chatPanel and the
		// buttons exist by then.
		super.onConnected(jsonObj);
		// These calls use roomManager without a null check, so onReset must have created it before
		// the socket connects.
		roomManager.sendEnter(stateKey);
		roomManager.sendMemberInfo(stateKey);
		roomManager.sendChatLog(stateKey);
		gameServer.requestWaitList();
		// Guests skip loading saved games. The cast depends on onReset having created roomManager
		// as a GameServerRequest.
		if (!UserSession.isGuest()) {
			((GameServerRequest)roomManager).loadGame();
		}
	}

	@Override
	protected BattleScene createComputerScene() {
		if (!initialized) {
			initialized = true;
			loadColorSettings();
		}
		return new BattleScene(this, gameServer, levelSetting); 
	}
	
	@Override
	public boolean onTouchDown(double x, double y, int pID) {
		if (super.onTouchDown(x, y, pID)) {
			return true;
		}
		MultiplayerScene e;
		// Colours are applied before the party screen opens. The colour button opens
		// ColorPickScene without applying them, and a touch on neither button returns false.
		if (partyButton.isHitAt(x, y)) {
			if (!initialized) {
				initialized = true;
				loadColorSettings();
			}
			e = new PartyScreen(this, (GameServerRequest) gameServer, partyData, null);
		} else if (colorButton.isHitAt(x, y)) {
			e = new ColorPickScene(this);
		} else {
			return false;
		}
		game.setEvent(e);
		return true;
	}

	@Override
	protected void onReset() {
		super.onReset();
		StringResolver r = AppRegistry.getPrimaryStrings();
		levelLabels = new SyncMap<Difficulty, String>();
		levelLabels.put(Difficulty.EASY, r.getStringByName("easy_level"));
		levelLabels.put(Difficulty.NORMAL, r.getStringByName("normal_level"));
		levelLabels.put(Difficulty.HARD, r.getStringByName("hard_level"));
		
		// The background and the shared character images are loaded before connecting, since
		// drawing and battles use them.
		backgroundImage = new Sprite(R.raw.vol_app_back_image);

		CharacterSprites.loadSprites();
		CharacterTypeIcons.loadIcons();
		CharacterDrawer.loadImages();
		BouncingNumber.loadDigitImages();

		// Each reset creates a new request object and connects on the port assigned to this
		// groupIndex.
		roomManager = new GameServerRequest(groupIndex, game.getMember());		
		roomManager.connect(
				game.getServer(), 
				UserSession.getPort(groupIndex), 
				this);
	}
	
	@Override
	protected void onLayout() {
		super.onLayout();
		// Each button sits 10 pixels left of its neighbour at the same top, which requires
		// buildLayout to have created both buttons.
		colorButton.setPosition(scoreListButton.getLeft() - colorButton.getWidth() - 10, scoreListButton.getTop());
		partyButton.setPosition(vsComputerButton.getLeft() - partyButton.getWidth() - 10, vsComputerButton.getTop());
	}

	public PartySaveManager getPartyData() {
		return partyData;
	}

	void handleFightCommand(String groupId, String userId, int id, String command, int[] array) {
		// A command for a group with no scene is dropped silently, and so is a party in
		// handleMyParty.
		BattleScene scene = (BattleScene) getScene(groupId);
		if (scene == null) {
			return;
		}
		scene.queueCommand(id, command, array);
	}

	public void handleMyParty(String groupId, String userId, Party party) {
		BattleScene scene = (BattleScene) getScene(groupId);
		if (scene == null) {
			return;
		}
		scene.setOpponentParty(party);
	}

	public void loadColorSettings() {
		// Each colour falls back to its default when unsaved: yellow for the face, ArgbColor.blue
		// for the body and near-black for the eyes. All three are then used to tint the character
		// sprites and the job icons.
		ArgbColor scarfColor = new ArgbColor(game.getIntSetting("vol_face_color", VoltageColors.yellowColor.getRgb()));
		ArgbColor bodyColor = new ArgbColor(game.getIntSetting("vol_body_color", VoltageColors.defaultColor.getRgb()));
		ArgbColor eyeColor = new ArgbColor(game.getIntSetting("vol_eye_color", VoltageColors.nearBlack.getRgb()));
		// 画像をチェンジ
		CharacterSprites.tintSprites(scarfColor, bodyColor, eyeColor, true);
		CharacterTypeIcons.tintIcons(scarfColor, bodyColor, eyeColor);
	}
}
