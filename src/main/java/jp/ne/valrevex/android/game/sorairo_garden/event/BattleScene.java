/*
 * Runs one two-player match screen, either against the computer when no opponent id is given or
 * against an online opponent reached through ServerApi. The row selects the phase: row 0 is the
 * computer-game setup with turn order, level, start and cancel, row 1 is play with the give-up
 * button, and row 2 follows recordResult. Subclasses supply isMyTurn, which drives the give-up
 * label, the time-up check and how give-ups and finishes are settled. Server events arrive through
 * handleInterrupt, onGiveUp, checkFinish and handleReplayResponse. A replay restarts only after
 * both sides agree, while win and lose counts carry across restarts.
 */
package jp.ne.valrevex.android.game.sorairo_garden.event;

import app.game.view.AlertMessage;
import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.ConfirmDialog;
import app.game.view.DropdownSpinner;
import app.game.view.HttpRequest;
import app.game.view.Listener;
import app.game.view.RadioButton;
import app.game.view.RadioGroup;
import app.game.view.Stopwatch;
import app.game.view.StringResolver;
import app.game.view.SyncMap;
import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;
import jp.ne.valrevex.android.game.sorairo_garden.ui.DifficultySetting;
import jp.ne.valrevex.android.game.sorairo_garden.ui.DifficultySetting.Difficulty;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ServerApi;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;

public abstract class BattleScene extends RoomScreen{
	
	/**
	 * A null opponentId selects a computer game: the local player gets the id "-" and the opponent
	 * keeps the null id, which setOpponent reads the same way. Otherwise the client is the
	 * server's user and the opponent's name is looked up among the server's members.
	 */
	public BattleScene(TwoPlayerLobby owner, ServerApi gameServer, DifficultySetting settings,String groupId,String opponentId,boolean isPractice) {
		super(groupId);
		this.owner = owner;
		this.gameServer = gameServer;
		this.settings = settings;
		this.isPractice = isPractice;
		vsComputer = (opponentId == null);
		if(vsComputer) {
			setClient(new UserInfo("-", AppRegistry.getPrimaryStrings().getStringByName("you")));
			this.opponent = new UserInfo(opponentId, AppRegistry.getPrimaryStrings().getStringByName("computer"));
		}else {
			setClient(gameServer.getUser());
			this.opponent = new UserInfo(opponentId,gameServer.getMembers().findNameByUserId(opponentId));
		}

	}

	protected TwoPlayerLobby owner;
	protected DifficultySetting settings;
	protected RadioButton firstTurnLabel;
	protected RadioButton secondTurnLabel;
	protected ServerApi gameServer;
	protected boolean vsComputer;
	protected LocalizedButton giveUpButton;
	/**
	 * True while the give-up button shows the give-up label for the local turn; onUpdate flips it
	 * and the label whenever it disagrees with isMyTurn.
	 */
	private boolean giveUpShown;
	protected boolean isTurnStarted;
	protected boolean isPractice;
	protected UserInfo opponent;
	/**
	 * Whole minutes on the Stopwatch clock when the turn began; zero means no turn time has been
	 * taken, which keeps isTurnTimeUp false.
	 */
	protected long startTime;
	protected long timeLimitMin;
	protected long leftTimeMin;
	protected boolean waitingReplay;
	protected boolean isReplayed;
	protected boolean replayAccepted;
	/**
	 * Running totals kept across restart and shown in the title by buildResultText.
	 */
	protected int win;
	protected int lose;
	protected String resultText;
	/**
	 * Winner of the current game, null while it is still being played; restart moves it to
	 * oldResult.
	 */
	protected UserInfo lastResult;
	protected UserInfo oldResult;
	protected ConfirmDialog confirmDialog;
	protected boolean isGaveUp;
	/**
	 * Set once a default win is claimed, after which askReplay does nothing.
	 */
	protected boolean isFinished;
	
	protected DropdownSpinner levelSelector;
	protected LocalizedButton startButton;
	protected LocalizedButton cancelButton;
	
	@Override
	protected void onReset() {
		StringResolver appNavigation = AppRegistry.getPrimaryStrings();
		if(vsComputer) {
			// The stored enabled flag means the player moves first, and it picks the matching
			// radio button.
			boolean isFirst = settings.isEnabled();
			// Placed at -100,-100 until onLayout centres it.
			firstTurnLabel = new RadioButton(appNavigation.getStringByName("first_turn_player"),-100,-100,false);
			firstTurnLabel.setBordered(true);
			firstTurnLabel.setBorderPad(20, 5);
			firstTurnLabel.setStateColors(ArgbColor.white, ArgbColor.gray);

			secondTurnLabel = new RadioButton(appNavigation.getStringByName("second_turn_player"),-100,-100,false);
			secondTurnLabel.setBordered(true);
			secondTurnLabel.setBorderPad(20, 5);
			secondTurnLabel.setStateColors(ArgbColor.white, ArgbColor.gray);
			
			RadioGroup firstSelector = new RadioGroup();
			firstSelector.add(firstTurnLabel);
			firstSelector.add(secondTurnLabel);
			if(isFirst) {
				firstTurnLabel.setChecked(true);
			}else {
				secondTurnLabel.setChecked(true);
			}
			
			addComponent(firstTurnLabel);
			addComponent(secondTurnLabel);
			// The level list order is EASY, NORMAL, HARD, so indexes 0, 1 and 2; any difficulty
			// other than EASY or HARD selects NORMAL. onTouchDown maps the index back the same
			// way.
			Difficulty d = settings.getDifficulty();
			SyncMap<Difficulty,String> levelMap = owner.getLevels();
			String [] items = new String[3];
			items[0] = levelMap.get(Difficulty.EASY);
			items[1] = levelMap.get(Difficulty.NORMAL);
			items[2] = levelMap.get(Difficulty.HARD);
			levelSelector = new DropdownSpinner(items);
			if(d == Difficulty.EASY) {
				levelSelector.setSelection(0);
			}else if(d == Difficulty.HARD) {
				levelSelector.setSelection(2);
			}else{
				levelSelector.setSelection(1);
			}
			addComponent(levelSelector);
			
			startButton = new LocalizedButton(AppRegistry.getSecondaryStrings().getStringByName("start"));
			cancelButton = new LocalizedButton(AppRegistry.getSecondaryStrings().getStringByName("cancel"));
			addComponent(startButton);
			addComponent(cancelButton);
			
		}
		String giveUpStr = appNavigation.getStringByName("give_up");
		String cancelStr = AppRegistry.getSecondaryStrings().getStringByName("cancel");
		// The button starts with the longer of the give-up and cancel labels; onUpdate later swaps
		// the label to match the turn.
		giveUpButton = new LocalizedButton((giveUpStr.length() < cancelStr.length())?cancelStr:giveUpStr);
		giveUpButton.setVisible(false);
		addComponent(giveUpButton);
		
		relayout();
	}
	
	@Override
	protected void drawOverlay(CanvasPainter b) {
		// During setup the scene is dimmed with a black layer at alpha 200, and a level prompt is
		// drawn at the centre.
		if(row == 0) {
			b.setColor(new ArgbColor(0,0,0,200));
			b.fillRect(0, 0, drawWidth, drawHeight);
			b.setColor(ArgbColor.white);
			b.drawTextCentered(AppRegistry.getPrimaryStrings().getStringByName("please_select_com_level"), drawWidth/2, drawHeight/2);
		}
	}
	@Override
	protected void onUpdate() {
		super.onUpdate();
		// Each update compares the turn with giveUpShown, so the label is set only when the turn
		// changes: give-up on the local turn, cancel otherwise.
		boolean myTurn = isMyTurn();
		if(giveUpShown != myTurn) {
			if(giveUpShown) {
				giveUpButton.setText(AppRegistry.getSecondaryStrings().getStringByName("cancel"));
			}else {
				giveUpButton.setText(AppRegistry.getPrimaryStrings().getStringByName("give_up"));
			}
			giveUpShown = !giveUpShown;
		}
	}

	@Override
	public int getGroupIndex() {
		return owner.getGroupIndex();
	}

	@Override
	public String getRoomName() {
		return owner.getRoomName();
	}
	
	@Override
	protected void onLayout() {
		if(vsComputer) {
			// The two turn buttons are centred as a pair with a 20 px gap, 60 px above the middle.
			int w = firstTurnLabel.getWidth() + 20 + secondTurnLabel.getWidth();
			int x = (drawWidth- w)/2;
			int y = drawHeight/2 - 60;
			firstTurnLabel.setPosition(x, y);
			x += firstTurnLabel.getWidth() + 20;
			secondTurnLabel.setPosition(x, y);
			
			SyncMap<Difficulty,String> levelMap = owner.getLevels();
			String [] items = new String[3];
			items[0] = levelMap.get(Difficulty.EASY);
			items[1] = levelMap.get(Difficulty.NORMAL);
			items[2] = levelMap.get(Difficulty.HARD);
			// The dropdown width comes from the longest level name: a longest name of 4 characters
			// gives 4*40+20 = 180 px, at 26 px high.
			int len = 0;
			for(int i = 0; i<items.length; i++) {
				int l = items[i].length();
				if(len < l) {
					len = l;
				}
			}
			levelSelector.setSize(len*40+ 20, 26);
			
			if(row == 0) {
				levelSelector.centerAt(drawWidth/2, drawHeight/2+ 40);
			}else {
				// Outside setup the dropdown is moved off screen rather than hidden here.
				levelSelector.centerAt(0, -200);
			}
			w = startButton.getWidth() + 20 + cancelButton.getWidth();
			x = (drawWidth- w)/2;
			y = drawHeight - 45;
			startButton.setPosition(x, y);
			x += startButton.getWidth() + 20;
			cancelButton.setPosition(x, y);
		}
		// Bottom-right corner, with a 10 px right margin and a 20 px bottom margin.
		giveUpButton.setPosition(drawWidth -giveUpButton.getWidth() - 10,drawHeight-giveUpButton.getHeight()-20);
	}
	@Override
	public boolean onTouchDown(double x, double y, int pointerId) {
		// Setup touches: cancel leaves the scene, and start saves the chosen level and turn order
		// into settings and moves to row 1. Touches on the turn buttons fall through and return
		// false.
		if(vsComputer && row == 0) {
			if(cancelButton.isHitAt(x, y)) {
				close();
				return true;
			}else if(startButton.isHitAt(x, y)) {
				Difficulty d ;
				int index = levelSelector.getSelectedIndex();
				if(index == 0) {
					d = Difficulty.EASY;
				}else if(index == 2){
					d = Difficulty.HARD;
				}else {
					d = Difficulty.NORMAL;
				}
				settings.setDifficulty(d);
				settings.setEnabled(firstTurnLabel.isChecked());
				
				setRow(1);
				return true;
			}else if(firstTurnLabel.isHitAt(x, y)) {
				;
			}else if(secondTurnLabel.isHitAt(x, y)) {
				;
			}
		}
		if(row == 1 ) {
			// Giving up against the computer just closes. Online, on the local turn a confirmation
			// comes before the server give-up and the recorded loss; off turn the give-up is sent
			// and the scene closes with no dialog.
			if(giveUpButton.isHitAt(x, y)) {
				if(vsComputer) {
					close();
				}else {
					if(isMyTurn()) {
						String titleStr = AppRegistry.getPrimaryStrings().getStringByName("give_up");
						String textStr = AppRegistry.getPrimaryStrings().getStringByName("confirm_give_up");
						ConfirmDialog d = new ConfirmDialog("confirm_give_up", titleStr, textStr);
						
						d.setCallback(new Listener() {
							@Override
							public void onConfirm() {
								gameServer.giveUp(getGroupId());
								endByGiveUp(true);
							}
							@Override
							public void onCancel() {
								//nop
							}
						});
						d.showDialog(true);
					}else {
						gameServer.giveUp(getGroupId());
						close();
					}
				}
				return true;
			}
		}
		return false;
	}
	public abstract boolean isMyTurn();
	
	/**
	 * Records the opponent as winner, then shows an alert built from two server error messages
	 * before closing.
	 */
	private final void notifyDefeat() {
		recordResult(opponent);
		String msg = HttpRequest.errorMessage(-50) + HttpRequest.errorMessage(-81);
		String title = HttpRequest.errorTitle(-50);
		AlertMessage dialog = new AlertMessage("alert",title,msg);
		dialog.show(true);
		close();
	}
	/**
	 * Integer division turns milliseconds into whole minutes, e.g. 125000 ms gives 2.
	 */
	private final void updateStartTime() {
		startTime = Stopwatch.now()/(60*1000);
	}
	
	public boolean isTurnTimeUp() {
		// A turn can time out only in an online game on the local turn, after startTurn(true) and
		// a nonzero start time, and before any result.
		if(!vsComputer && isMyTurn()) {
			if((startTime != 0)
				&& isTurnStarted()
				&& (lastResult == null)){
				// The turn is up once the minutes since it started reach the time limit plus
				// remaining minutes; e.g. 5 + 3 needs 8 elapsed minutes.
				if(timeLimitMin + leftTimeMin <= (Stopwatch.now()/(60*1000))-startTime) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String getAppName() {
		return resultText;
	}

	public boolean isTurnStarted() {
		return isTurnStarted;
	}
	/**
	 * The start time is reset even when started is false.
	 */
	public void startTurn(boolean started) {
		updateStartTime();
		isTurnStarted = started;
	}
	
	@Override
	public void close() {
		// The pending dialog is dismissed first. Online games then tell the server the player left
		// and the fight ended, and clear the owner's fight record, before the base close.
		if(confirmDialog != null) {
			confirmDialog.showDialog(false);
			confirmDialog = null;
		}
		if(!vsComputer) {
			gameServer.sendLeave(getGroupId());
			gameServer.finishFight(getGroupId(),opponent.getUserId());
			owner.clearFight(getGroupId(),opponent.getUserId());
		}
		super.close();
	}
	@Override
	protected void onRowChanged(int newRow) {
		// Setup controls are visible only in row 0. Entering row 1 saves the turn order and level
		// into the game settings under the owner's keys and flushes them.
		if(vsComputer) {
			if(newRow == 0) {
				firstTurnLabel.setVisible(true);
				secondTurnLabel.setVisible(true);
				levelSelector.setVisible(true);
				startButton.setVisible(true);
				cancelButton.setVisible(true);
			}else {
				firstTurnLabel.setVisible(false);
				secondTurnLabel.setVisible(false);
				levelSelector.setVisible(false);
				startButton.setVisible(false);
				cancelButton.setVisible(false);
			}
			if(newRow == 1) {
				game.setBooleanSetting(owner.computerFirstTurnKey(),settings.isEnabled());
				game.setStringSetting(owner.computerLevelKey(),settings.getDifficulty().toString());
				game.flushSettings();
			}
		}
		if(newRow == 1) {
			giveUpButton.setVisible(true);
		}else {
			giveUpButton.setVisible(false);
		}
	}
	/**
	 * Clears per-game state for a new game but keeps win and lose. Online games go straight to
	 * play, while computer games return to the setup row.
	 */
	public void restart() {
		giveUpShown = false;
		isTurnStarted = false;
		startTime = 0;
		oldResult = lastResult;
		lastResult = null;
		
		if(confirmDialog != null) {
			confirmDialog.showDialog(false);
			confirmDialog = null;
		}

		replayAccepted = false;
		isReplayed = false;
		waitingReplay = false;
		
		if(!vsComputer) {
			setRow(1);
		}else {
			setRow(0);
		}
	}
	public void setTimes(long timeLimitMin,long leftTimeMin) {
		this.timeLimitMin = timeLimitMin;
		this.leftTimeMin = leftTimeMin;
	}

	public void setPreviousTurn(int previousTurn) {
		
	}

	/**
	 * Gets the seed the opponent sent; scenes that share random numbers with the opponent use it.
	 */
	public void onSeed(int seed) {
		
	}
	
	/**
	 * Rebuilds the title text and passes it to the game's message.
	 */
	protected void refreshResultText(boolean isPractice) {
		resultText = buildResultText(isPractice);
		game.setMessage(resultText,false);
	}

	public void setOpponent(UserInfo opponent) {
		this.opponent = opponent;
		// A null user id makes this a computer game, matching the constructor's rule.
		vsComputer = opponent.getUserId() == null;
	}
	
	public void onFirstAttack() {
		;
	}
	/**
	 * On the local turn the finish is treated as a default win over the opponent. Otherwise the
	 * player is told the fight ended, with "$s" replaced by the opponent's name, and the scene
	 * closes.
	 */
	public void checkFinish() {
		if(isMyTurn()) {
			claimDefaultWin(opponent.getUserId(), -53);
		}else {
			StringResolver appNavigation = AppRegistry.getPrimaryStrings();
			String msg = appNavigation.getStringByName("fight_finished").replace("$s", opponent.getName());
			String title = appNavigation.getStringByName("title_fight_finished");
			AlertMessage dialog = new AlertMessage("alert",title,msg);
			dialog.show(true);
			close();
		}
	}
	/**
	 * On the local turn the local player is recorded as winner and isGaveUp is set; otherwise
	 * checkFinish settles it.
	 */
	public void onGiveUp() {
		if(isMyTurn()) {
			endByGiveUp(false);
		}else {
			checkFinish();
		}
	}
	
	public void endByGiveUp(boolean youGaveUp) {
		UserInfo winner;
		if(youGaveUp) {
			winner = this.opponent;
		}else {
			isGaveUp = true;
			winner = getClient();
		}
		recordResult(winner);
	}
	/**
	 * The test is by reference, so the winner counts as a win only when it is the same object
	 * getClient returns; any other object, such as opponent, counts as a loss. The scene then
	 * moves to row 2 and refreshes the title, passing vsComputer as the practice flag.
	 */
	public void recordResult(UserInfo winner) {
		lastResult = winner;
		if(getClient() == winner) {
			win++;
		}else {
			lose++;
		}
		setRow(2);
		refreshResultText(vsComputer);
	}
	public String buildResultText(boolean isPractice) {
		StringResolver appNavigation = AppRegistry.getPrimaryStrings();
		// The score suffix is left out until a game ends; after 2 wins and 1 loss it reads " - 2",
		// the wins label, " 1", then the loses label.
		String str = (win == 0 && lose == 0)?"":" - " + win + appNavigation.getStringByName("wins") + " " + lose + appNavigation.getStringByName("loses");
		String appName = owner.getAppName() + " - ";
		if(isPractice) {
			return appName + appNavigation.getStringByName("practice") + " V.S. " + appNavigation.getStringByName("computer") + str;
		}else {
			return appName + getClient().getName() + " (V.S. " + opponent.getName() + ")" + str;
		}
	}
	public String getOpponentId() {
		return opponent.getUserId();
	}

	public UserInfo getOldResult() {
		return oldResult;
	}
	public UserInfo getLastResult() {
		return lastResult;
	}
	/**
	 * Any earlier dialog is replaced. Yes sends acceptance online and restarts at once if the
	 * opponent's acceptance already arrived, otherwise it waits; against the computer it restarts
	 * directly. No sends a refusal online and closes.
	 */
	public void askReplay(String title) {
		if(isFinished) {
			return;
		}
		if(confirmDialog != null) {
			confirmDialog.showDialog(false);
			confirmDialog = null;
		}
		String textStr = AppRegistry.getPrimaryStrings().getStringByName("replay_check");
		confirmDialog = new ConfirmDialog("confirm_replay", title, textStr);
		confirmDialog.setButtonLabels(AppRegistry.getSecondaryStrings().getStringByName("yes"), AppRegistry.getSecondaryStrings().getStringByName("no"));
		confirmDialog.setCallback(new Listener() {
			@Override
			public void onConfirm() {
				replayAccepted = true;
				if(confirmDialog != null) {
					confirmDialog.showDialog(false);
					confirmDialog = null;
				}
				if(!vsComputer) {
					gameServer.requestReplay(getGroupId(), opponent.getUserId(), true);
					if(!isReplayed) {
						waitingReplay = true;
					}else {
						restart();
					}
				}else {
					restart();
				}
			}
			@Override
			public void onCancel() {
				replayAccepted = false;
				if(confirmDialog != null) {
					confirmDialog.showDialog(false);
					confirmDialog = null;
				}
				if(!vsComputer) {
					gameServer.requestReplay(getGroupId(), opponent.getUserId(), false);
				}
				close();
			}
			
		});
		confirmDialog.showDialog(true);
	}
	public boolean isReplayWaiting() {
		return waitingReplay;
	}
	/**
	 * A state of 1 means the opponent agreed. If the local player already said yes the game
	 * restarts; otherwise an alert tells them, and their later yes restarts through isReplayed.
	 * Any other state shows a refusal notice, drops the open dialog and closes.
	 */
	public void handleReplayResponse(int replayState) {
		waitingReplay = false;
		isReplayed = (replayState == 1);
		StringResolver appNavigation = AppRegistry.getPrimaryStrings();
		if(isReplayed) {
			if(replayAccepted) {
				restart();
			}else {
				game.showTitledAlert("opponent_want_replay", "title_opponent_want_replay", false);
			}
		}else{
			AlertMessage dialog = new AlertMessage("alert", "", appNavigation.getStringByName("not_replay"));
			dialog.show(true);
			if(confirmDialog != null) {
				confirmDialog.showDialog(false);
				confirmDialog = null;
			}
			close();
		}
	}
	public boolean isPractice() {
		return isPractice;
	}
	/**
	 * Reports the interruption to the server with -50, records the opponent as winner, shows an
	 * alert and closes.
	 */
	public void surrender() {
		gameServer.interruptFight(getGroupId(),opponent.getUserId(),-50);
		recordResult(opponent);
		String msg = HttpRequest.errorMessage(-50) + HttpRequest.errorMessage(-83);
		String title = HttpRequest.errorTitle(-50);
		AlertMessage dialog = new AlertMessage("alert",title,msg);
		dialog.show(true);
		close();
	}
	public void handleInterrupt(int interruptState) {
		String loserName = null;
		int errCode = 0;
		// States -50 and -52 claim a default win over the opponent with error codes -51 and -53,
		// state -51 leads to notifyDefeat, and other states are ignored. loserName holds a user
		// id.
		switch (interruptState) {
		case -50:
			loserName = opponent.getUserId();
			errCode = -51;
			break;
		case -51:
			notifyDefeat();
			return;//break;
		case -52:
			loserName = opponent.getUserId();
			errCode = -53;
			break;
		default:
			return;
		}
		claimDefaultWin(loserName, errCode);
	}
	/**
	 * Marks the match finished so askReplay is ignored, records the local player as winner, then
	 * asks whether to report the win. Confirming sends the win to the server with the session's
	 * user id and shows the alert for errCode. Declining shows a no-count notice, and both choices
	 * close the scene.
	 */
	private void claimDefaultWin(final String loserName, final int errCode) {
		// The result and dialog below happen only when isTurnTimeUp is false.
		if(isTurnTimeUp()) {
			;
		}else {
			isFinished = true;
			recordResult(getClient());//自分の勝ち
			
			StringResolver appNavigation = AppRegistry.getPrimaryStrings();
			String titleStr = appNavigation.getStringByName("default_win_check_title");
			String textStr = appNavigation.getStringByName("default_win_check");
			ConfirmDialog d = new ConfirmDialog("confirm_default_win", titleStr, textStr);
			d.setButtonLabels(appNavigation.getStringByName("i_am_winner"), appNavigation.getStringByName("no_count"));
			
			d.setCallback(new Listener() {
				@Override
				public void onConfirm() {
					gameServer.sendWinner(UserSession.getUserId(), loserName, true);
					String msg = HttpRequest.errorMessage(errCode) + HttpRequest.errorMessage(-82);
					String title = HttpRequest.errorTitle(errCode);
					AlertMessage dialog = new AlertMessage("alert",title,msg);
					dialog.show(true);
					close();
				}
				@Override
				public void onCancel() {
					game.showTitledAlert("no_count_message", "no_count_title", false);
					close();
				}
			});
			d.showDialog(true);
		}
	}
	@Override
	public void setRow(int newRow) {
		super.setRow(newRow);
		relayout();
	}
}
