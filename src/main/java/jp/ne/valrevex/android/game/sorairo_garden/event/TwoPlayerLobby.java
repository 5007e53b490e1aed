/*
 * Runs an abstract two-player lobby scene. It lists one room panel per string-table key, lets the
 * user wait in a room or challenge someone waiting in one, and routes server JSON commands to the
 * battle scene registered for each group id. onReset builds the index-aligned waitingEntries and
 * rooms arrays, start picks up the server API, and processEvent dispatches incoming commands. The
 * sets requestedUids and fightingUids, the map scenesByGroup and waitingGroupId are shared by the
 * touch handlers and the server callbacks, and they decide which taps and replies take effect.
 * Subclasses supply the actual battle scenes.
 */
package jp.ne.valrevex.android.game.sorairo_garden.event;

import app.game.view.AlertMessage;
import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.ConfirmDialog;
import app.game.view.Listener;
import app.game.view.MathUtils;
import app.game.view.StringResolver;
import app.game.view.SyncList;
import app.game.view.SyncMap;
import app.game.view.TextLabel;

import jp.ne.valrevex.android.game.sorairo_garden.DonationConstants.Phase;
import jp.ne.valrevex.android.game.sorairo_garden.chat.ErrorCodes;
import jp.ne.valrevex.android.game.sorairo_garden.chat.RoomMember;
import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;
import jp.ne.valrevex.android.game.sorairo_garden.ui.Callback;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ChatPanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.DifficultySetting;
import jp.ne.valrevex.android.game.sorairo_garden.ui.HtmlPanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.OpponentPanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.PlayerInfo;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ServerApi;
import jp.ne.valrevex.android.game.sorairo_garden.ui.TitlePanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TwoPlayerLobby extends MultiplayerScene
{
	/**
	 * One panel per string-table key, in the same order as waitingEntries; each panel's id is that
	 * entry's groupId, which is how refreshRoom and onTouchDown match them.
	 */
	protected OpponentPanel[] rooms;
	/**
	 * Per-room state. onWaitList updates these objects in place with copyFrom, so the array and
	 * its order never change after onReset.
	 */
	private RoomMember[] waitingEntries;
	/**
	 * Group this client is waiting in, or null. sendWait sets it, sendStopWait clears it, and
	 * onTouchDown uses it to allow only one wait at a time.
	 */
	private String waitingGroupId;
	protected ChatPanel chatPanel;
	protected TitlePanel titlePanel;
	protected LocalizedButton vsComputerButton;
	protected LocalizedButton scoreListButton;
	protected LocalizedButton backButton;
	/**
	 * Last score list screen opened. Record replies are forwarded to it and dropped while it is
	 * null.
	 */
	private ScoreListScene recordScreen;
	private boolean dragging;
	private double lastTouchY;
	protected HtmlPanel memberPanel;
	/**
	 * Vertical scroll of the room list in pixels, kept within 0 and rooms.length * 48 - 200 by
	 * onTouchMove.
	 */
	private int scrollOffset;
	/**
	 * Stays null unless start finds that roomManager is a ServerApi.
	 */
	protected ServerApi gameServer;
	/**
	 * Users who were sent a fight request that has not been answered yet; while a user is listed
	 * here, further taps on their room send nothing.
	 */
	private SyncList<String> requestedUids = new SyncList ();
	/**
	 * Users with a battle in progress; startFight adds and clearFight removes them, and both fight
	 * paths refuse to start a second battle with a listed user.
	 */
	private SyncList<String> fightingUids = new SyncList ();
	private BattleScene computerScene;
	/**
	 * Battle scenes keyed by group id; group-level server events are delivered only to scenes
	 * registered here.
	 */
	private SyncMap<String,BattleScene> scenesByGroup = new SyncMap ();
	protected SyncMap<DifficultySetting.Difficulty,String> levelLabels;
	protected DifficultySetting levelSetting = new DifficultySetting();

	/**
	 * A user id of "-" is taken as a not-found reply and shows the no-name alert instead of
	 * opening the results.
	 */
	public void onRecordDetail(String userId, PlayerInfo[] records) {
		if (userId.equals("-"))
		{
			this.game.showTitledAlert("ERROR_NO_NAME_IN_DB", "TITLE_ERROR_SCORE", true);
		}
		else if (this.recordScreen != null) {
			this.recordScreen.openResult(userId, records);
		}
	}
	/**
	 * The requester's side of a fight request. The user is removed from requestedUids before
	 * anything else, so a refusal allows a new request. Only answer 1 starts a battle, created
	 * with win false, whereas the accepting side in onChallenge passes true. Any other value shows
	 * the refusal alert. "$s" in both messages is replaced by the opponent's display name.
	 */
	public void onFightAnswer(String groupId, String userId, int answer) {
		this.requestedUids.remove(userId);

		StringResolver sr = AppRegistry.getPrimaryStrings();

		if (this.fightingUids.contains(userId))
		{
			this.game.showTitledAlert("ERROR_ALREADY_FIGHTING", "TITLE_ERROR_ALREADY_FIGHTING", true);
			return;
		}
		if (answer == 1) {
			this.game.playSoundEffect("challenge");
			BattleScene scene = startFight(groupId, userId, false);

			String alertTitle = sr.getStringByName("title_response_ok");
			String alertMessage = sr.getStringByName("response_ok").replace("$s", this.roomManager.getMembers().findNameByUserId(userId));
			new AlertMessage("alert", alertTitle, alertMessage, false).show(true);

			this.game.setEvent(scene);
			scene.restart();
		} else {
			String alertTitle = sr.getStringByName("TITLE_ERROR_FIGHT_REQUEST_REFUSED");
			String alertMessage = sr.getStringByName("ERROR_FIGHT_REQUEST_REFUSED").replace("$s", this.roomManager.getMembers().findNameByUserId(userId));
			new AlertMessage("alert", alertTitle, alertMessage).show(true);
		}
	}

	/**
	 * Marks the user as fighting, enters the group on the server, and registers the new scene so
	 * later seed, replay and finish events for the group reach it. Callers must still make the
	 * scene current and restart it.
	 */
	private final BattleScene startFight(String groupId, String userId, boolean win)
	{
		this.fightingUids.add(userId);
		this.roomManager.sendEnter(groupId);
		BattleScene scene = createScene(groupId, getCallback(), userId, win);
		this.scenesByGroup.put(groupId, scene);
		return scene;
	}

	/**
	 * Shows the incoming challenge as "challenger NAME (record)" followed by the challenge
	 * message. Confirm sends answer 1 and starts the battle, and cancel sends answer 0.
	 */
	public void onChallenge(String groupId, String userId, int win, int lose, int defaultWin, int defaultLose) {
		this.requestedUids.remove(userId);

		StringResolver sr = AppRegistry.getPrimaryStrings();

		String message = sr.getStringByName("challenger") + " " + this.roomManager.getMembers().findNameByUserId(userId) + " " + sr.getStringByName("opening_parenthesis") + buildRecordText(win, lose, defaultWin, defaultLose) + sr.getStringByName("closing_parenthesis") + "\n" + sr.getStringByName("challenge_message");
		this.game.queueSoundEffect("challenge");
		ConfirmDialog dialog = new ConfirmDialog("confirm_fight_or_not", sr.getStringByName("title_challenge"), message);
		dialog.setCallback(new Listener()
		{
			public void onConfirm()
			{
				// fightingUids is checked again here because another battle with this user may
				// have started while the dialog was open.
				if (TwoPlayerLobby.this.fightingUids.contains(userId))
				{
					TwoPlayerLobby.this.game.showTitledAlert("ERROR_ALREADY_FIGHTING", "TITLE_ERROR_ALREADY_FIGHTING", true);
					return;
				}
				TwoPlayerLobby.this.gameServer.answerFightRequest(groupId, userId, 1);
				BattleScene scene = TwoPlayerLobby.this.startFight(groupId, userId, true);
				TwoPlayerLobby.this.game.setEvent(scene);
				scene.restart();
			}
			
			public void onCancel()
			{
				TwoPlayerLobby.this.gameServer.answerFightRequest(groupId, userId, 0);
			}
		});
		dialog.showDialog(true);
	}

	/**
	 * Formats a win/loss record with localized suffixes. For win 3, lose 2, defaultWin 0,
	 * defaultLose 1 it gives "3" + wins + " 2" + loses + "(" + default_loses + "1)". The bracketed
	 * part is left out when both default counts are zero, and ", " appears only when both are
	 * non-zero.
	 */
	private final String buildRecordText(int win, int lose, int defaultWin, int defaultLose) {
		StringBuffer sb = new StringBuffer();
		StringResolver sr = AppRegistry.getPrimaryStrings();
		sb.append(win);
		sb.append(sr.getStringByName("wins"));
		sb.append(" ");
		sb.append(lose);
		sb.append(sr.getStringByName("loses"));
		if (defaultWin != 0 || defaultLose != 0) {
			sb.append(sr.getStringByName("opening_parenthesis"));
			if (defaultWin != 0) {
				sb.append(sr.getStringByName("default_wins"));
				sb.append(defaultWin);
			}
			if (defaultWin != 0 && defaultLose != 0) {
				sb.append(", ");
			}
			if (defaultLose != 0) {
				sb.append(sr.getStringByName("default_loses"));
				sb.append(defaultLose);
			}
			sb.append(sr.getStringByName("closing_parenthesis"));
		}
		return sb.toString();
	}

	/**
	 * Prefixed with roomName so each lobby keeps its own saved setting.
	 */
	public String computerFirstTurnKey()
	{
		return this.roomName + "_computer_first_turn";
	}
	
	public SyncMap<DifficultySetting.Difficulty,String> getLevels()
	{
		return this.levelLabels;
	}

	public String computerLevelKey()
	{
		return this.roomName + "_computer_level";
	}

	public void start()
	{
		if ((this.roomManager instanceof ServerApi)) {
			this.gameServer = ((ServerApi)this.roomManager);
		}
	}

	/**
	 * Each group-level callback here looks up the scene for the group and ignores events for
	 * groups with no registered scene.
	 */
	public void onGiveUp(String groupId)
	{
		BattleScene scene = this.scenesByGroup.get(groupId);
		if (scene == null) {
			return;
		}
		scene.onGiveUp();
	}

	public void onReplay(String groupId, int opt)
	{
		BattleScene scene = this.scenesByGroup.get(groupId);
		if (scene == null) {
			return;
		}
		scene.handleReplayResponse(opt);
	}

	public void onFinishFight(String groupId)
	{
		BattleScene scene = this.scenesByGroup.get(groupId);
		if (scene == null) {
			return;
		}
		scene.checkFinish();
	}

	public void onInterrupt(String groupId, int code) {
		BattleScene scene = this.scenesByGroup.get(groupId);
		if (scene == null) {
			return;
		}
		scene.handleInterrupt(code);
	}

	/**
	 * Undoes startFight's registration, so the user can be challenged again and events for the
	 * group are no longer delivered.
	 */
	public void clearFight(String groupId, String userId)
	{
		this.fightingUids.remove(userId);
		this.scenesByGroup.remove(groupId);
	}

	protected abstract BattleScene createComputerScene();

	protected abstract BattleScene createScene(String groupId, Callback playerCallback, String userId, boolean win);

	public BattleScene getScene(String groupId)
	{
		return this.scenesByGroup.get(groupId);
	}

	@Override
	public void reset()
	{
		super.reset();
		// Calling start after the superclass reset picks up roomManager again as the server API.
		start();
	}

	/**
	 * Rebuilds the level labels and restores the computer-game settings. It then creates one
	 * RoomMember, with groupId set to the key, and one OpponentPanel for each string-table key in
	 * the same order, so index i refers to the same room in both arrays.
	 */
	protected void onReset()
	{
		super.onReset();

		StringResolver sr = AppRegistry.getPrimaryStrings();
		this.levelLabels = new SyncMap();
		this.levelLabels.put(DifficultySetting.Difficulty.EASY, sr.getStringByName("easy_level"));
		this.levelLabels.put(DifficultySetting.Difficulty.NORMAL, sr.getStringByName("normal_level"));
		this.levelLabels.put(DifficultySetting.Difficulty.HARD, sr.getStringByName("hard_level"));

		String levelKey = computerLevelKey();
		DifficultySetting.Difficulty defaultLevel = DifficultySetting.Difficulty.EASY;
		// The saved setting falls back to the current difficulty's name. If valueOf rejects the
		// stored string, the empty catch leaves EASY as the level.
		try {
			defaultLevel = DifficultySetting.Difficulty.valueOf(
					this.game.getStringSetting(levelKey, this.levelSetting.getDifficulty().toString()));
		} catch (Exception e) {
		}
		this.levelSetting.setDifficulty(defaultLevel);
		// Whether the computer plays first defaults to true when nothing is saved.
		this.levelSetting.setEnabled(this.game.getBooleanSetting(computerFirstTurnKey(), true));

		SyncList<String> names = this.stringTable.getKeys(true);

		this.waitingEntries = new RoomMember[names.size()];
		for (int i = 0; i < this.waitingEntries.length; i++) {
			this.waitingEntries[i] = new RoomMember();
			this.waitingEntries[i].groupId = names.get(i);
		}

		this.titlePanel = new TitlePanel("unit_and_waiting");
		this.titlePanel.setSize(this.drawWidth, 24);

		this.rooms = new OpponentPanel[names.size()];
		for (int i = 0; i < this.rooms.length; i++)
		{
			// Room labels are numbered from 1, so index 0 shows room 1 inside the localized
			// brackets.
			String roomName = sr.getStringByName("opening_bracket") + sr.getStringByName("room") + (i + 1) + sr.getStringByName("closing_bracket");
			this.rooms[i] = new OpponentPanel(this.waitingEntries[i].groupId, roomName, this);
			// The width leaves a 200 px column on the right for the member panel and buttons, less
			// an 8 px margin.
			this.rooms[i].setSize(this.drawWidth - 200 - 8, 48);
		}
		this.scoreListButton = new LocalizedButton(sr.getStringByName("score_list"));
		this.vsComputerButton = new LocalizedButton(sr.getStringByName("vs_computer"));
		TextLabel.maxWidth(0, this.backButton = new LocalizedButton(sr.getStringByName("back_to_select")), this.scoreListButton, this.vsComputerButton);

		addComponent(this.scoreListButton);
		addComponent(this.vsComputerButton);
		addComponent(this.backButton);
	}

	/**
	 * Each room is drawn under a clip of the list band from y 24 to 224 (200 px high), so scrolled
	 * panels never paint over the title or chat area. A gray frame is drawn around the band
	 * afterwards.
	 */
	protected void drawOverlay(CanvasPainter g)
	{
		if (this.titlePanel != null) {
			this.titlePanel.draw(g);
		}
		if (this.memberPanel != null) {
			this.memberPanel.render(g);
		}
		for (int i = this.rooms.length - 1; i >= 0; i--) {
			g.saveAndClipRect(0, 24, this.drawWidth - 200, 200);
			this.rooms[i].draw(g);
			g.restore();
		}
		g.setColor(ArgbColor.gray);
		g.strokeRect(4, 24, this.drawWidth - 200 - 8, 200);
	}

	/**
	 * The sender's uid is not used; only the seed goes to the scene.
	 */
	public void onSeed(String groupId, String uid, int seed)
	{
		BattleScene scene = this.scenesByGroup.get(groupId);
		if (scene == null) {
			return;
		}
		scene.onSeed(seed);
	}

	/**
	 * Entries for group ids that match no room are ignored.
	 */
	public void onWaitList(RoomMember entry)
	{
		RoomMember copyTo = findEntry(entry.groupId);
		if (copyTo == null) {
			return;
		}
		copyTo.copyFrom(entry);
		refreshRoom(copyTo);
	}

	public void onRecord(String userId, int win, int lose, int defaultWin, int defaultLose)
	{
		if (this.recordScreen == null) {
			return;
		}
		this.recordScreen.updateRecord(userId, win, lose, defaultWin, defaultLose);
	}

	/**
	 * Linear search of waitingEntries by group id; returns null when none matches.
	 */
	private final RoomMember findEntry(String groupId) {
		for (int i = 0; i < this.waitingEntries.length; i++) {
			if (this.waitingEntries[i].groupId.equals(groupId)) {
				return this.waitingEntries[i];
			}
		}
		return null;
	}

	/**
	 * Finds the panel for the group and shows its state with the two players' names. The close
	 * control is allowed only when this user owns the room. It then recounts WAITING entries
	 * across all rooms for the title text.
	 */
	private final void refreshRoom(RoomMember group) {
		OpponentPanel target = null;
		for (int i = 0; i < this.rooms.length; i++) {
			if (this.rooms[i].getId().equals(group.groupId)) {
				target = this.rooms[i];
				break;
			}
		}

		if (target == null) {
			return;
		}

		String p1 = this.roomManager.getMembers().findNameByUserId(group.userId);
		String p2 = this.roomManager.getMembers().findNameByUserId(group.opponentId);

		String myId = UserSession.getUserId();
		boolean canClose = group.userId != null && myId.equals(group.userId);
		target.setState(group.state, p1, p2, canClose);

		int waitingCount = 0;
		for (int i = 0; i < this.waitingEntries.length; i++) {
			if (this.waitingEntries[i].state == Phase.WAITING) {
				waitingCount++;
			}
		}
		this.titlePanel.setWaitingText(waitingCount);
	}

	/**
	 * The superclass gets the message first. Known commands are handled here and return true.
	 * Unknown commands return false. An exception from a missing field or from a handler is logged
	 * and also returns false.
	 */
	protected boolean processEvent(JSONObject json)
	{
		if (super.processEvent(json)) {
			return true;
		}
		String comm = null;
		try
		{
			comm = json.getString("command");
			if (comm.equals("wait_list"))
			{
				RoomMember entry = new RoomMember(json);

				onWaitList(entry);
			}
			else if (comm.equals("record"))
			{
				String userId = json.getString("user_id");

				int win = json.getInt("win");
				int lose = json.getInt("lose");

				int defaultWin = json.getInt("default_win");
				int defaultLose = json.getInt("default_lose");

				onRecord(userId, win, lose, defaultWin, defaultLose);
			}
			else if (comm.equals("record_detail"))
			{
				JSONArray recordArray = (JSONArray)json.get("records");
				PlayerInfo[] records = new PlayerInfo[recordArray.length()];
				for (int i = 0; i < records.length; i++)
				{
					PlayerInfo ri = new PlayerInfo();
					JSONObject obj = (JSONObject)recordArray.get(i);
					ri.userId = obj.getString("user_id");
					ri.wins = obj.getInt("win");
					ri.losses = obj.getInt("lose");
					ri.defaultWins = obj.getInt("default_win");
					ri.defaultLosses = obj.getInt("default_lose");
					records[i] = ri;
				}
				onRecordDetail(json.getString("user_id"), records);
			}
			else if (comm.equals("record_detail_by_name"))
			{
				String state = json.getString("state");
				// Only state "-8" produces an alert; any other state is consumed without effect.
				if (state.equals("-8"))
				{
					this.game.showTitledAlert("ERROR_NO_NAME_IN_DB", "TITLE_ERROR_SCORE", true);
				}
			}
			else if (comm.equals("req_fight"))
			{
				String groupId = json.getString("group_id");

				String userId = json.getString("user_id");

				int win = json.getInt("win");
				int lose = json.getInt("lose");

				int defaultWin = json.getInt("default_win");
				int defaultLose = json.getInt("default_lose");

				onChallenge(groupId, userId, win, lose, defaultWin, defaultLose);
			}
			else if (comm.equals("answer_to_req_fight"))
			{
				String groupId = json.getString("group_id");

				String userId = json.getString("user_id");

				int yesNo = json.getInt("yes_no");

				onFightAnswer(groupId, userId, yesNo);
			}
			else if (comm.equals("seed"))
			{
				String groupId = json.getString("group_id");

				String userId = json.getString("user_id");
				int seed = json.getInt("seed");

				onSeed(groupId, userId, seed);
			}
			else if (comm.equals("first_attack"))
			{
				String groupId = json.getString("group_id");

				onFirstAttack(groupId);
			}
			else if (comm.equals("replay"))
			{
				String groupId = json.getString("group_id");

				int yesNo = json.getInt("yes_no");

				onReplay(groupId, yesNo);
			}
			else if (comm.equals("finish_fight"))
			{
				onFinishFight(json.getString("group_id"));
			}
			else if (comm.equals("give_up"))
			{
				onGiveUp(json.getString("group_id"));
			}
			else if (comm.equals("interrupt"))
			{
				onInterrupt(json.getString("group_id"), json.getInt("state"));
			}
			else if (comm.equals("-101"))
			{
				// These two commands are passed through as message ids to the game's alert.
				this.game.showMessageAlert("-101", true);
			}
			else if (comm.equals("-102"))
			{
				this.game.showMessageAlert("-102", true);
			}
			else
			{
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
			System.out.println("Error at TwoPlayerGameEvent.received(): " + comm);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The uid is recorded even if sending threw, so taps on that room are ignored until an answer
	 * arrives.
	 */
	private final void sendFightRequest(String uid)
	{
		try
		{
			this.roomManager.send(new JSONObject().put("command", "req_fight").put("oppo_uid", uid));
		}
		catch (Exception e) {}
		this.requestedUids.add(uid);
	}

	/**
	 * waitingGroupId is cleared whatever the send outcome.
	 */
	private final void sendStopWait()
	{
		try
		{
			this.roomManager.send(new JSONObject().put("command", "stop_wait"));
		}
		catch (Exception e) {}
		this.waitingGroupId = null;
	}

	/**
	 * waitingGroupId is set even if the send failed.
	 */
	private final void sendWait(String groupId)
	{
		try
		{
			this.roomManager.send(new JSONObject().put("command", "wait").put("group_id", groupId));
		}
		catch (Exception e) {}
		this.waitingGroupId = groupId;
	}

	/**
	 * Hits are tried in a fixed order: superclass, score list, vs computer, back, chat input, room
	 * panels, then the drag area. Only the first two fall through to the common scene switch at
	 * the end.
	 */
	public boolean onTouchDown(double x, double y, int pointerId)
	{
		if (super.onTouchDown(x, y, pointerId)) {
			return true;
		}
		MultiplayerScene next;
		if (this.scoreListButton.isHitAt(x, y)) {
			next = this.recordScreen = new ScoreListScene(this, this.gameServer);
		} else if (this.vsComputerButton.isHitAt(x, y)) {
			// An open computer battle is resumed instead of creating a new one.
			if ((this.computerScene != null) && (!this.computerScene.isClosed())) {
				this.game.setEvent(this.computerScene);
				return true;
			}
			next = this.computerScene = createComputerScene();
		} else {
			if (this.backButton.isHitAt(x, y)) {
				close();
				return true;
			}
			if ((this.chatPanel != null) && (this.chatPanel.handleInputButton(x, y, pointerId))) {
				return true;
			}
			for (int i = this.rooms.length - 1; i >= 0; i--) {
				// Only panels overlapping the visible band are hit-tested, so scrolled-out rooms
				// cannot be tapped.
				if ((this.rooms[i].overlapsRange(24, 224)) && (this.rooms[i].hitTest(x, y))) {
					String groupId = this.rooms[i].getId();

					// Never null here because panel ids come from the same keys as waitingEntries.
					RoomMember entry = findEntry(groupId);
					Phase state = entry.state;
					// In an empty room a tap starts waiting if the user is not already waiting
					// anywhere. Waiting in another room shows alert -106 instead.
					if (state == Phase.EMPTY) {
						if (this.waitingGroupId == null) {
							sendWait(groupId);
							return true;
						}
						if (!this.waitingGroupId.equals(groupId)) {
							this.game.showMessageAlert("-106", true);
							return true;
						}
						// touching the room we are already waiting in cancels the wait
						sendStopWait();
						return true;
					}
					// Rooms that are neither empty nor waiting ignore taps.
					if (state != Phase.WAITING) {
						return true;
					}

					String targetUserId = entry.userId;

					// Tapping the room in which this user is the waiting player cancels the wait.
					if (targetUserId.equals(UserSession.getUserId())) {
						sendStopWait();
						return true;
					}

					if (this.requestedUids.contains(targetUserId)) {
						return true;
					}
					if (this.fightingUids.contains(targetUserId)) {
						StringResolver sr = AppRegistry.getPrimaryStrings();

						String myMessage = sr.getStringByName("ERROR_ALREADY_FIGHTING");
						String myTitle = sr.getStringByName("TITLE_ERROR_ALREADY_FIGHTING");
						new AlertMessage("error_already_fighting", myTitle, myMessage).show(true);
						return true;
					}

					// Any wait is stopped before challenging, so the user never waits and requests
					// at the same time.
					if (this.waitingGroupId != null) {
						sendStopWait();
					}
					sendFightRequest(targetUserId);
					return true;
				}
			}
			// A drag starts only inside the room list, left of the member panel. Returning false
			// leaves the tap unconsumed.
			if ((x < this.drawWidth - this.memberPanel.getWidth()) && (24.0D < y) && (y < 224.0D)) {
				this.dragging = true;
				this.lastTouchY = y;
			}
			return false;
		}
		this.game.setEvent(next);
		return true;
	}

	public boolean onTouchUp(double x, double y, int pointerId)
	{
		if (super.onTouchUp(x, y, pointerId)) {
			return true;
		}
		this.dragging = false;
		return false;
	}

	/**
	 * Scrolls at twice the finger movement. For lastTouchY 100 and y 90, delta is 10 and the
	 * offset grows by 20. lastTouchY is updated before the 5 px check, so small moves are
	 * discarded rather than added up.
	 */
	public boolean onTouchMove(double x, double y)
	{
		if (this.dragging)
		{
			double delta = this.lastTouchY - y;
			this.lastTouchY = y;
			if (MathUtils.absDouble(delta) < 5.0D) {
				return false;
			}
			this.scrollOffset = ((int)(this.scrollOffset + delta * 2.0D));

			// With 6 rooms the limit is 6 * 48 - 200 = 88. With 4 rooms it is -8, so the next
			// check pulls the offset back to 0 and the list does not scroll.
			int max = this.rooms.length * 48 - 200;
			if (max < this.scrollOffset) {
				this.scrollOffset = max;
			}
			if (this.scrollOffset < 0) {
				this.scrollOffset = 0;
			}
			for (int i = this.rooms.length - 1; i >= 0; i--) {
				this.rooms[i].setScroll(0, this.scrollOffset);
			}
		}
		return false;
	}

	public void setRow(int newRow)
	{
		super.setRow(newRow);
		relayout();
	}

	/**
	 * Rooms are stacked every 48 px from y 24. The three buttons share a right column measured up
	 * from the bottom, using the back button's height and width. With height 40 and drawHeight
	 * 480, back sits at 424, vs computer at 374 and score list at 324.
	 */
	protected void onLayout()
	{
		this.titlePanel.setPosition(0, 0);

		this.memberPanel.setPosition(this.drawWidth - this.memberPanel.getWidth(), 24);
		for (int i = 0; i < this.rooms.length; i++) {
			this.rooms[i].setPosition(4, i * 48 + 24);
		}
		int rowY = this.backButton.getHeight();
		int rightX = this.drawWidth - this.backButton.getWidth() - 8;
		int topY = this.drawHeight - rowY - 16;
		this.scoreListButton.setPosition(rightX, topY - rowY - 10 - (rowY + 10));
		this.vsComputerButton.setPosition(rightX, topY - rowY - 10);
		this.backButton.setPosition(rightX, topY);
		this.chatPanel.layout(4, 224);
	}

	public void onFirstAttack(String groupId)
	{
		BattleScene scene = this.scenesByGroup.get(groupId);
		if (scene == null) {
			return;
		}
		scene.onFirstAttack();
	}

	/**
	 * Closes the computer and score screens, withdraws any wait, and closes every battle scene
	 * before clearing the map. It then removes the room buttons and closes the scene itself.
	 */
	public void close()
	{
		if (this.computerScene != null)
		{
			this.computerScene.close();
			this.computerScene = null;
		}
		if (this.recordScreen != null)
		{
			this.recordScreen.close();
			this.recordScreen = null;
		}
		if (this.waitingGroupId != null)
		{
			sendStopWait();
		}
		Object[] scenes = this.scenesByGroup.values();
		for (int i = 0; i < scenes.length; i++)
		{
			BattleScene scene = (BattleScene)scenes[i];
			if (scene != null) {
				scene.close();
			}
		}
		this.scenesByGroup.clear();
		for (int i = 0; i < this.rooms.length; i++) {
			this.rooms[i].removeButton();
		}
		super.close();
	}

	/**
	 * Ignores updates for any room other than the one derived from the current group index. The
	 * panel and title changes are posted to the activity's UI thread, because Android views must
	 * be changed on that thread.
	 */
	public void onMembersUpdated(final String roomId, final UserInfo[] users)
	{
		if (!roomId.equals(ErrorCodes.getBaseCode(this.roomManager.getGroupIndex()))) {
			return;
		}
		AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				TwoPlayerLobby.this.memberPanel.showMemberList(roomId, users, TwoPlayerLobby.this.stringTable, TwoPlayerLobby.this.chatPanel);
				TwoPlayerLobby.this.titlePanel.setNumber(users.length);
			}
		});
	}
}
