/*
 * Runs the party battle screen on top of the shared event battle scene. It draws both teams, the
 * active-unit and target frames, the info panels and the result text, and it turns touches into
 * commands. A command button either sends its command at once through sendCommand, which pushes a
 * SkillAction onto the event stack and tells the opponent controller, or it stores candidate
 * targets so that a second touch in the battle area picks one. Commands queued for the opponent
 * wait in battlePending until the event stack is empty. The turn manager holds both parties, the
 * seed and the phase. handleTurnStart begins the fight only when phase is 256 and both sides and a
 * seed are present, and restart returns all of this to phase 256.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ChatPanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.DifficultySetting;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ServerApi;
import jp.ne.valrevex.android.game.sorairo_garden.ui.Snowflake;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;
import jp.ne.valrevex.android.game.sorairo_garden.battle.motion.BattleResultAction;
import jp.ne.valrevex.android.game.sorairo_garden.battle.motion.PhaseScene;
import jp.ne.valrevex.android.game.sorairo_garden.battle.motion.SkillAction;
import jp.ne.valrevex.android.game.sorairo_garden.battle.panel.PartyScreen;
import app.game.view.AppRegistry;
import app.game.view.ArcText;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.GradientShader;
import app.game.view.MathUtils;
import app.game.view.RandomHelper;
import app.game.view.Position;
import app.game.view.Sprite;
import app.game.view.Stopwatch;
import app.game.view.StringResolver;
import app.game.view.SyncList;
import app.game.view.SyncMap;
import app.game.view.TextLabel;
import app.game.view.Truncator;
import d.a.a.b.c.screen.widget.ScreenStack;

/**
 * The superclass has the same simple name and lives in the event package, so it is written fully
 * qualified here. The player's party comes in as a PartySelectListener through onSlotSelected.
 */
public class BattleScene extends jp.ne.valrevex.android.game.sorairo_garden.event.BattleScene implements PartySelectListener {
	
	static {
		// Builds a 14-point FontStyle once when the class loads; the object is not stored
		// anywhere.
		new FontStyle(14);
	}
	
	/** ターンの進行管理 */
	private TurnManager turnManager;
	
	/** 演出スタック */
	private ScreenStack eventStack;
	
	/** 対戦相手側のコントローラー */
	private TurnEventHandler controller;
	
	/**
	 * Created each time row 1 opens the party screen; close and restart close it when it exists.
	 */
	private PartyScreen partyScreen;
	
	/**
	 * Only created for online play (vsComputer false), and every use below sits behind the same
	 * check.
	 */
	private ChatPanel chatPanel;
	
	/**
	 * Four buttons in a 2x2 grid: index 0 is the weapon action, 1 is guard, and 2 and 3 hold up to
	 * two abilities. Each button's hint text is the command name that onTouchDown sends.
	 */
	private LocalizedButton[] commandButtons;
	
	/**
	 * Enabled only while a target choice is pending; touching it drops targetIndices.
	 */
	private LocalizedButton cancelButton;
	
	/**
	 * True when the pending targets belong to the first side, as decided by
	 * TurnManager.isAllyCommand; it picks which party targetIndices index into.
	 */
	private boolean targetPlayerSide;
	
	/**
	 * Set online when the opponent's party arrives before the player has chosen one; it drives the
	 * blinking notice and handleTurnStart clears it.
	 */
	private boolean opponentDecided;
	
	/**
	 * Set to 2 after DEPUTY is sent on a touched target. Each call of updateCommandButtons(true)
	 * that reaches the DEPUTY button keeps that button disabled and counts this down by one.
	 */
	private int pendingDeputy;
	
	/**
	 * When null, handleTurnStart picks one of the four vol_fight tracks at random.
	 */
	private String bgmName;
	/**
	 * Last non-null party given to onSlotSelected; openPartyScreen feeds it back into a new party
	 * screen.
	 */
	private Party playerParty;
	
	/**
	 * Picked at random by loadBackground; when null, drawCached tiles battleBgImage instead.
	 */
	private Sprite backgroundImage;
	
	private Sprite battleBgImage;
	
	/**
	 * Result flags tested through TurnManager helpers; onUpdate reads them again when it asks for
	 * a replay.
	 */
	private int battleResult;
	
	/**
	 * Member indices of units that may be touched as the target of selectedCommand; null means no
	 * target choice is in progress.
	 */
	private int[] targetIndices;
	
	private String selectedCommand;
	
	/**
	 * Unit whose info panel is drawn; touches and turn changes reset it to null.
	 */
	private Combatant selectedUnit;
	
	private ArcText[] resultTexts;
	
	/**
	 * Empty until a win or loss, so the update and draw loops do nothing before a result.
	 */
	private Snowflake[] snowflakes;
	
	private Sprite tileImage;
	
	private ArgbColor backgroundTopColor;
	
	private ArgbColor backgroundBottomColor;
	
	/**
	 * Passed to PartyScreen as null while empty.
	 */
	private SyncList<CharacterType> characterTypes;
	
	private SyncList<SkillType> skillTypes;
	
	private GameServerRequest partyServer;
	
	private PartySaveManager roster;
	
	/**
	 * Opponent commands added by queueCommand and replayed one at a time from onUpdate.
	 */
	private SyncList<PendingCommand> battlePending;
	
	/**
	 * Source of randomness handed to Snowflake.createAll.
	 */
	private RandomHelper random;
	/**
	 * Uses no group or opponent id and sets isPractice to true.
	 */
	public BattleScene(VoltageGameScene aGame, ServerApi aServer,
			DifficultySetting aSettings) {
		this(aGame, aServer, aSettings, null, null, true);
	}
	
	public BattleScene(VoltageGameScene game, ServerApi server, DifficultySetting src,
			String groupId, String opponentId, boolean isPractice) {
		super(game, server, src, groupId, opponentId, isPractice);
		setTimes(7L, 2L);
		// The server must be a GameServerRequest; any other ServerApi fails here with a
		// ClassCastException.
		partyServer = (GameServerRequest) server;
		turnManager = new TurnManager();
		eventStack = new ScreenStack();
		// Against the computer the opponent is a CPU setup named from the "computer" string.
		// Online it is a logging handler for the group, named by looking up opponentId among the
		// server's members.
		if (vsComputer) {
			controller = new CpuPlayerSetup(this,
					AppRegistry.getPrimaryStrings().getStringByName("computer"), src);
		} else {
			controller = new LoggingTurnEventHandler(partyServer, groupId, opponentId,
					server.getMembers().findNameByUserId(opponentId));
		}
		setOpponent(controller);
		// An empty array rather than null, so onUpdate and drawOverlay can loop over it safely.
		snowflakes = new Snowflake[0];
		random = AppRegistry.getConfig();
		refreshResultText(vsComputer);
		characterTypes = new SyncList<CharacterType>();
		skillTypes = new SyncList<SkillType>();
		battlePending = new SyncList<PendingCommand>();
		roster = game.getPartyData();
		reset();
	}
	
	@Override
	protected void drawOverlay(CanvasPainter g) {
		// Row 0 is drawn entirely by the superclass.
		if (row == 0) {
			super.drawOverlay(g);
			return;
		}
		// While an animation screen is on the stack, only its top screen is drawn. Otherwise both
		// teams are drawn unless phase is 256, and frames go on after all characters so they are
		// not covered.
		if (eventStack.hasScreens()) {
			eventStack.drawTop(g);
		} else {
			if (turnManager.getPhase() != 256) {
				drawTeamUnits(g, turnManager, turnManager.getFirstSide().getMembers());
				drawTeamUnits(g, turnManager, turnManager.getSecondSide().getMembers());
				drawTeamSelection(g, turnManager, turnManager.getFirstSide().getMembers());
				drawTeamSelection(g, turnManager, turnManager.getSecondSide().getMembers());
			}
		}
		for (int i = 0; i < snowflakes.length; i++) {
			if (snowflakes[i] != null) {
				snowflakes[i].draw(g);
			}
		}
		// コマンドボタン表示中は先頭のボタンを枠で囲む
		if (commandButtons[0].isVisible()) {
			g.setColor(ArgbColor.white);
			g.pushStrokeWidth();
			g.setStrokeWidth(2f);
			TextLabel b = commandButtons[0];
			// Button 0 sits top-left in the grid. Columns are w+10 apart and rows h+10 apart, so a
			// box 2w+20 by 2h+20 that starts 5 px up and left encloses all four buttons with a 5
			// px margin.
			g.strokeRoundRect(b.getLeft() - 5, b.getTop() - 5, b.getWidth() * 2 + 20,
					b.getHeight() * 2 + 20, 6, 6);
			g.popStrokeWidth();
		}
		if (opponentDecided) {
			StringResolver nav = AppRegistry.getPrimaryStrings();
			FontStyle decideFont = new FontStyle(FontStyle.BOLD_STYLE, 24);
			g.applyFontSpec(decideFont);
			// |sin| has a period of 120 frames and is scaled by 500, then capped at 255. At frame
			// 30, 0.707*500=353 caps to 255; at frame 6, 0.156*500 gives 78. The text stays opaque
			// most of the cycle and fades only near multiples of 120.
			int decideAlpha = Truncator
					.truncate(MathUtils.absDouble(Math.sin(frameCount * Math.PI / 120.0)) * 500.0);
			if (255 < decideAlpha) {
				decideAlpha = 255;
			}
			g.setColor(new ArgbColor(230, 100, 50, decideAlpha));
			g.drawText(nav.getStringByName("vol_opponent_decide_party"), 5, 30);
		}
		// Once a result exists, the replay wait message replaces the animated result lines.
		if (getLastResult() != null) {
			if (isReplayWaiting()) {
				FontStyle font = new FontStyle(FontStyle.BOLD_STYLE, 26);
				g.applyFontSpec(font);
				g.drawOutlinedText(
						AppRegistry.getPrimaryStrings().getStringByName("wait_replay_response"),
						drawWidth / 2, 350, VoltageColors.blueColor, ArgbColor.white);
			} else {
				if (resultTexts != null) {
					for (int i = 0; i < resultTexts.length; i++) {
						resultTexts[i].draw(g);
					}
				}
			}
		} else if (!eventStack.hasScreens()) {
			// My Turn または Opponent Turn
			String aMessage = null;
			StringResolver nav = AppRegistry.getPrimaryStrings();
			// Online, no turn message is shown until the second side is known; before that the
			// party-wait text appears.
			if (vsComputer || turnManager.hasSecondSide()) {
				if (turnManager.getPhase() == 512) {
					if (isTurnStarted()) {
						aMessage = "your_turn";
					} else {
						aMessage = "opponents_turn";
					}
				}
			} else {
				// 相手のパーティ選択待ち
				aMessage = "vol_opponent_thinking_party";
			}
			if (aMessage != null) {
				String aContent = nav.getStringByName(aMessage);
				int centerX = drawWidth / 2;
				int y = 352;
				FontStyle font = new FontStyle(FontStyle.BOLD_STYLE, 24);
				g.applyFontSpec(font);
				// The pill is 12 px wider than half the text on each side and 6 px taller than
				// half the text height.
				int halfW = g.measureTextWidth(aContent) / 2 + 12;
				int halfH = g.getTextHeight() / 2 + 6;
				g.setColor(new ArgbColor(255, 255, 255, 180));
				g.fillRoundRect(centerX - halfW, y - halfH, halfW * 2, halfH * 2,
						18, 18);
				g.setColor(ArgbColor.blue);
				g.drawTextCentered(aContent, centerX, y);
			}
		}
		if (selectedUnit != null) {
			drawInfoPanels(g);
		}
	}

	/**
	 * The selected unit's panel starts at x 5. During the player's turn the active unit's panel
	 * follows 10 px past the returned width; for a width of 200 it starts at x 210, which leaves 5
	 * px after the first panel's right edge at 205.
	 */
	private final void drawInfoPanels(CanvasPainter g) {
		int xOffset = drawInfoPanel(g, buildUnitInfo(selectedUnit), 5);
		if (isTurnStarted()) {
			TextData remoteInfo = buildUnitInfo(turnManager.getActiveUnit());
			xOffset += 10;
			drawInfoPanel(g, remoteInfo, Truncator.truncate(xOffset));
		}
	}

	/**
	 * Returns the panel width: widest label, 20 px gap, widest value, widened to the heading if
	 * that is wider, plus 12 px padding on each side. For labels of 60 and values of 80 that gives
	 * 160, then 184. The height is fixed at 180.
	 */
	private final int drawInfoPanel(CanvasPainter g, TextData info, int x) {
		int y = 0;
		int width = 0;
		StringResolver nav = AppRegistry.getPrimaryStrings();
		String[] rowTitles = {
				nav.getStringByName("vol_hp"),
				nav.getStringByName("vol_power"),
				nav.getStringByName("vol_speed"),
				nav.getStringByName("vol_skill")
		};
		g.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE, 18));
		int labelWidth = g.measureTextWidth(rowTitles[0]);
		for (int i = 1; i < rowTitles.length; i++) {
			width = g.measureTextWidth(rowTitles[i]);
			if (labelWidth < width) {
				labelWidth = width;
			}
		}
		// The value column is sized from the HP text plus the later rows; the loop skips index 0
		// because valueWidth already starts from the HP text.
		int valueWidth = g.measureTextWidth(info.hpText);
		SyncList<String> values = new SyncList<String>();
		values.add(info.hpText);
		values.add(info.powerText);
		values.add(info.speedText);
		for (int i = 0; i < info.skillNames.length; i++) {
			if (info.skillNames[i] != null) {
				values.add(info.skillNames[i]);
			}
		}
		for (int i = values.size() - 1; 0 < i; i--) {
			width = g.measureTextWidth(values.get(i));
			if (valueWidth < width) {
				valueWidth = width;
			}
		}
		width = labelWidth + 10 + 10 + valueWidth;
		// y is reused here to hold the heading width before it becomes the panel top.
		y = g.measureTextWidth(info.heading);
		if (width < y) {
			width = y;
		}
		width = width + 12 + 12;
		y = 5;
		int height = 180;
		g.setColor(new ArgbColor(255, 255, 255, 220));
		g.fillRect(x, y, width, height);
		g.setColor(ArgbColor.gray);
		g.strokeRect(x, y, width, height);
		g.setColor(ArgbColor.black);
		g.drawText(info.heading, x + 12, 38);
		for (int i = rowTitles.length - 1; i >= 0; i--) {
			// Titles sit in rows 1 to 4 at 26 px steps below the heading baseline of 38, starting
			// at 64.
			g.drawText(rowTitles[i], x + 12, (i + 1) * 26 + 38);
		}
		g.applyFontSpec(new FontStyle(18));
		for (int i = values.size() - 1; i >= 0; i--) {
			// Values share those rows, so a second skill name lands one row below the skill title.
			g.drawText(values.get(i), x + 12 + labelWidth + 20, (i + 1) * 26 + 38);
		}
		return width;
	}
	
	/**
	 * Draws each living member, pulses a white frame around the active unit until a result exists,
	 * and puts a yellow frame on each candidate target. The array index i is what targetIndices is
	 * compared with, and only on the side targetPlayerSide names.
	 */
	private final void drawTeamUnits(CanvasPainter g, TurnManager battle, Combatant[] units) {
		int i;
		Combatant[] active = units;
		Combatant currentUnit = battle.getActiveUnit();
		for (i = active.length - 1; i >= 0; i--) {
			if (!active[i].isDead()) {
				Position pos = CharacterPosition.getPositionOf(active[i]);
				boolean isActive = currentUnit != null && currentUnit.equals(active[i]);
				CharacterHelper.drawCharacter(g, active[i], battle, isActive ? 1 : 0, 255,
						Truncator.truncate(pos.getX()), Truncator.truncate(pos.getY()));
				if (isActive && getLastResult() == null) {
					// frameCount*6 is in degrees, so the cosine fade completes one cycle every 60
					// ticks, with alpha going from 0 to 255.
					double angle = frameCount * 6;
					int alpha = Truncator
							.truncate((Math.cos(angle * Math.PI / 180.0) + 1.0) * 255.0 / 2.0);
					// A 74 px frame centred on the unit's position.
					int aSize = 74;
					drawRoundFrame(g,
							Truncator.truncate(pos.getX() - aSize / 2.0),
							Truncator.truncate(pos.getY() - aSize / 2.0), aSize,
							new ArgbColor(255, 255, 255, alpha));
				}
				if (targetIndices != null && active[i].isPlayerSide() == targetPlayerSide) {
					for (int j = 0; j < targetIndices.length; j++) {
						if (targetIndices[j] == i) {
							// A 62 px frame, which matches the 31 px half-box that onTouchDown
							// uses for hit tests.
							drawRoundFrame(g,
									Truncator.truncate(pos.getX() - 31.0),
									Truncator.truncate(pos.getY() - 31.0), 62,
									new ArgbColor(255, 255, 100));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Draws four corner brackets, each made of two bars and a quarter arc of radius 5. aLen is a
	 * quarter of the size, so 74 gives 18 and each bar is 18-5+2=15 long. The far corners begin at
	 * aLen*3=54.
	 */
	private final void drawRoundFrame(CanvasPainter g, int x, int y, int aSize,
			ArgbColor color) {
		int aLen = Truncator.truncate(aSize / 4);
		int aThickness = 5;
		g.setColor(color);
		
		g.fillRect(x, y + aThickness, aThickness, (aLen - aThickness + 2));
		g.fillRect(x + aThickness, y, (aLen - aThickness + 2), aThickness);
		g.fillArc(x, y, aThickness * 2, aThickness * 2, 90, 90);
		
		g.fillRect(x, y + (aLen * 3), aThickness, (aLen - aThickness + 2));
		g.fillRect(x + aThickness, y + aSize - aThickness, (aLen - aThickness + 2),
				aThickness);
		g.fillArc(x, y + aSize - aThickness * 2, aThickness * 2, aThickness * 2, 180, 90);
		
		g.fillRect(x + aSize - aThickness, y + aThickness, aThickness,
				(aLen - aThickness + 2));
		g.fillRect(x + (aLen * 3), y, (aLen - aThickness + 2), aThickness);
		g.fillArc(x + aSize - aThickness * 2, y, aThickness * 2, aThickness * 2, 0, 90);
		
		g.fillRect(x + aSize - aThickness, y + (aLen * 3), aThickness,
				(aLen - aThickness + 2));
		g.fillRect(x + (aLen * 3), y + aSize - aThickness, (aLen - aThickness + 2),
				aThickness);
		g.fillArc(x + aSize - aThickness * 2, y + aSize - aThickness * 2, aThickness * 2,
				aThickness * 2, 270, 90);
	}
	
	/**
	 * Repeats the active-unit pulse and target frames without drawing characters. drawOverlay
	 * calls it after both teams are drawn, so the frames appear over any neighbouring character.
	 */
	private final void drawTeamSelection(CanvasPainter g, TurnManager battle, Combatant[] units) {
		int i;
		Combatant[] active = units;
		Combatant currentUnit = battle.getActiveUnit();
		for (i = active.length - 1; i >= 0; i--) {
			if (!active[i].isDead()) {
				Position pos = CharacterPosition.getPositionOf(active[i]);
				if (currentUnit != null && currentUnit.equals(active[i])
						&& getLastResult() == null) {
					double angle = frameCount * 6;
					int alpha = Truncator
							.truncate((Math.cos(angle * Math.PI / 180.0) + 1.0) * 255.0 / 2.0);
					int aSize = 74;
					drawRoundFrame(g,
							Truncator.truncate(pos.getX() - aSize / 2.0),
							Truncator.truncate(pos.getY() - aSize / 2.0), aSize,
							new ArgbColor(255, 255, 255, alpha));
				}
				if (targetIndices != null && active[i].isPlayerSide() == targetPlayerSide) {
					for (int j = 0; j < targetIndices.length; j++) {
						if (targetIndices[j] == i) {
							drawRoundFrame(g,
									Truncator.truncate(pos.getX() - 31.0),
									Truncator.truncate(pos.getY() - 31.0), 62,
									new ArgbColor(255, 255, 100));
						}
					}
				}
			}
		}
	}

	/**
	 * 行動選択ボタンを隠す
	 */
	private final void hideCommandButtons() {
		for (int i = 0; i < commandButtons.length; i++) {
			commandButtons[i].setVisible(false);
		}
		cancelButton.setVisible(false);
	}
	
	/**
	 * 行動選択ボタンを表示する
	 */
	private final void showCommandButtons() {
		int maxWidth;
		Combatant currentUnit = turnManager.getActiveUnit();
		// The painter gets the buttons' font before their texts are set.
		AppRegistry.getPainter().applyFontSpec(commandButtons[0].getFont());
		SkillType[] abilities = currentUnit.getAbilityList();
		// The weapon type forms both the label key and the hint. onTouchDown matches the hint
		// against magic, sword, bow, heal and cheer.
		String weaponKey = "vol_command_" + currentUnit.getWeaponType();
		StringResolver nav = AppRegistry.getPrimaryStrings();
		commandButtons[0].setText(nav.getStringByName(weaponKey));
		commandButtons[0].setVisible(true);
		commandButtons[0].setHintText(currentUnit.getWeaponType());
		commandButtons[1].setText(nav.getStringByName("vol_command_guard"));
		commandButtons[1].setVisible(true);
		commandButtons[1].setHintText("guard");
		// At most two abilities are shown, in buttons 2 and 3.
		for (int i = 0; i < abilities.length && i < 2; i++) {
			commandButtons[2 + i].setText(nav.getStringByName(abilities[i].getResourceKey()));
			commandButtons[2 + i].setVisible(true);
			commandButtons[2 + i].setHintText(abilities[i].toString());
		}
		// Hides the unused ability buttons: from 2 with no abilities, or just 3 with one.
		for (int i = 2 + abilities.length; i < commandButtons.length; i++) {
			commandButtons[i].setVisible(false);
		}
		// Every button is widened to the widest inner width, never below 90, so the grid columns
		// line up.
		maxWidth = 90;
		int i = 0;
		while (i < commandButtons.length) {
			int aLength = commandButtons[i].getInnerWidth();
			if (maxWidth < aLength) {
				maxWidth = aLength;
			}
			i++;
		}
		i = 0;
		while (i < commandButtons.length) {
			commandButtons[i].setWidth(maxWidth);
			i++;
		}
		// Odd indices sit at the right edge, and even ones one column further left. With drawWidth
		// 800 and width 90, odd buttons go at x 700 and even ones at x 600.
		for (i = 0; i < abilities.length + 2 && i < commandButtons.length; i++) {
			int x = drawWidth - commandButtons[i].getWidth() - 10;
			if (i % 2 == 0) {
				x -= commandButtons[i].getWidth() + 10;
			}
			commandButtons[i].setLeft(x);
		}
		cancelButton.setVisible(true);
		cancelButton.setEnabled(false);
		cancelButton.setPosition(giveUpButton.getLeft() - 10 - cancelButton.getWidth(), giveUpButton.getTop());
		// Enables the buttons but lets the DEPUTY countdown and the skill checks disable some of
		// them again.
		updateCommandButtons(true);
	}
	
	/**
	 * Called every update while phase is 256, and it returns until both sides and a seed are
	 * present. It then tints sprites with the second side's colours, plays the phase animation,
	 * resets the battle and starts music.
	 */
	private final void handleTurnStart() {
		Party aParty;
		if (!(turnManager.getPhase() == 256 && turnManager.hasSecondSide() && turnManager.hasFirstSide()
				&& turnManager.hasSeed())) {
			return;
		}
		aParty = turnManager.getSecondSide();
		CharacterSprites.tintSprites(aParty.getFaceColor(), aParty.getBodyColor(),
				aParty.getEyeColor(), false);
		eventStack.pushScreen(new PhaseScene(this));
		turnManager.resetBattle();
		opponentDecided = false;
		frameCount = 0;
		AppRegistry.getBgmPlayer().stop();
		if (bgmName == null) {
			// nextInt(4)+1 gives tracks vol_fight1 to vol_fight4.
			int bgmNumber = AppRegistry.getConfig().nextInt(4) + 1;
			AppRegistry.getBgmPlayer().play("vol_fight" + bgmNumber, true);
		} else {
			AppRegistry.getBgmPlayer().play(bgmName, true);
		}
	}
	
	/**
	 * Plays the action animation, reports it to the opponent controller, and ends any target
	 * choice.
	 */
	public void sendCommand(int who, boolean side, String aType, int[] targets) {
		eventStack
				.pushScreen(new SkillAction(this, side, who, aType, targets));
		controller.onAction(who, aType, targets);
		targetIndices = null;
	}
	
	public TurnManager getTurnManager() {
		return turnManager;
	}
	
	/**
	 * Does nothing before onReset has built the buttons.
	 */
	private final void updateCommandButtons(final boolean enabled) {
		if (commandButtons == null) {
			return;
		}
		for (int i = 0; i < commandButtons.length; i++) {
			commandButtons[i].setEnabled(enabled);
			// DEPUTY使用後は一定回数選択できない
			if (enabled && SkillType.DEPUTY.toString().equals(commandButtons[i].getHintText())
					&& pendingDeputy != 0) {
				commandButtons[i].setEnabled(false);
				// The count drops on every enabling call that meets the DEPUTY button, so with a
				// count of 2 the button stays disabled for two such calls.
				pendingDeputy--;
			}
			// Buttons 2 and 3 hold SkillType names. Reaction skills are never enabled here, and
			// other skills follow the active unit's availability. A hint that is not a SkillType
			// name makes valueOf throw, which is ignored, so the button keeps the state set above.
			if (2 <= i) {
				try {
					SkillType skill = SkillType
							.valueOf(commandButtons[i].getHintText());
					if (skill != null) {
						if (skill.isReactionSkill()) {
							commandButtons[i].setEnabled(false);
						}
						else {
							if (!turnManager.getActiveUnit().isAbilityAvailable(skill)) {
								commandButtons[i].setEnabled(false);
							}
						}
					}
				}
				catch (final Exception ex) {
				}
			}
		}
	}
	
	/**
	 * Stats are shown for player-side units, or for any unit when the turn manager is searchable;
	 * otherwise every field becomes the question-mark string. Unavailable skills are stored as
	 * null, and drawInfoPanel skips them.
	 */
	private final TextData buildUnitInfo(Combatant unit) {
		TextData aInfo;
		String unitLabel = unit == turnManager.getActiveUnit() ? "vol_ones_turn"
				: unit.isPlayerSide() ? "vol_my_team" : "vol_opponent_team";
		String aQuestion = AppRegistry.getPrimaryStrings().getStringByName("vol_question");
		aInfo = new TextData();
		aInfo.heading = unit.isPlayerSide() || turnManager.getSearchable() ? unit.getStats().getName()
						: "???";
		// An empty name gets no spacing before the bracketed team label.
		if (aInfo.heading.length() != 0) {
			aInfo.heading += "    ";
		}
		aInfo.heading += AppRegistry.getPrimaryStrings().getStringByName("opening_parenthesis");
		aInfo.heading += AppRegistry.getPrimaryStrings().getStringByName(unitLabel);
		aInfo.heading += AppRegistry.getPrimaryStrings().getStringByName("closing_parenthesis");
		if (unit.isPlayerSide() || turnManager.getSearchable()) {
			aInfo.hpText = unit.getHp() + " / " + unit.computeMaxHp();
			aInfo.powerText = "" + unit.getPower();
			aInfo.speedText = "" + unit.getSpeed();
			SkillType[] abilities = unit.getAbilityList();
			aInfo.skillNames = new String[abilities.length];
			for (int aLen = 0; aLen < abilities.length; aLen++) {
				if (unit.isAbilityAvailable(abilities[aLen])) {
					aInfo.skillNames[aLen] = AppRegistry.getPrimaryStrings()
							.getStringByName(abilities[aLen].getResourceKey());
				} else {
					aInfo.skillNames[aLen] = null;
				}
			}
		} else {
			aInfo.hpText = aQuestion;
			aInfo.powerText = aQuestion;
			aInfo.speedText = aQuestion;
			aInfo.skillNames = new String[1];
			aInfo.skillNames[0] = aQuestion;
		}
		return aInfo;
	}
	
	public static int getBattleAreaBottom() {
		return 376;
	}
	
	public static int getBattleAreaLeft() {
		// The battle area is an 800 px wide band centred on the screen; with drawWidth 1000 it
		// runs from 100 to 900 and from y 0 to 376.
		return (AppRegistry.getAppHost().getDrawWidth() - 800) / 2;
	}
	
	public static int getBattleAreaRight() {
		return (AppRegistry.getAppHost().getDrawWidth() + 800) / 2;
	}
	
	public static int getBattleAreaTop() {
		return 0;
	}
	
	/** @return 戦闘画面の幅 (半分が中央の x) */
	public static int getBattleX() {
		return AppRegistry.getAppHost().getDrawWidth();
	}
	
	/**
	 * The three arrays are indexed in parallel by one random pick, so they must keep the same
	 * length and order.
	 */
	private final void loadBackground() {
		/** 背景画像 */
		String[] BACKGROUND_FILES = { "vol_bg1.png", "vol_bg3.png", "vol_bg7.png",
				"vol_bg9.png", "vol_bg13.png" };
		/** 背景色（上） */
		ArgbColor[] BACKGROUND_TOP_COLORS = { ArgbColor.black,
				ArgbColor.white, new ArgbColor(0, 25, 0),
				ArgbColor.white, new ArgbColor(90, 115, 90) };
		/** 背景色（下） */
		ArgbColor[] BACKGROUND_BOTTOM_COLORS = { ArgbColor.black,
				new ArgbColor(130, 180, 255), new ArgbColor(55, 120, 55),
				new ArgbColor(130, 180, 255), new ArgbColor(105, 115, 88) };
		int bgIndex = AppRegistry.getConfig()
				.nextInt(BACKGROUND_FILES.length);
		backgroundImage = new Sprite(BACKGROUND_FILES[bgIndex]);
		backgroundTopColor = BACKGROUND_TOP_COLORS[bgIndex];
		backgroundBottomColor = BACKGROUND_BOTTOM_COLORS[bgIndex];
	}
	
	/**
	 * Fills the background with the tile image when both colours are null, with a flat colour, or
	 * with a vertical gradient. It then draws the battle strip or the scaled background image.
	 */
	@Override
	public void drawCached(CanvasPainter painter, int aLeft, int aTop,
			int right, int bottom) {
		if (backgroundTopColor == null && backgroundBottomColor == null) {
			int imgWidth = tileImage.getWidth();
			int imgHeight = tileImage.getHeight();
			for (int x = aLeft; x < right; x += imgWidth) {
				for (int y = aTop; y < bottom; y += imgHeight) {
					painter.drawImage(tileImage, x, y);
				}
			}
		} else {
			ArgbColor firstColor = backgroundTopColor != null ? backgroundTopColor : backgroundBottomColor;
			ArgbColor secondColor = backgroundBottomColor != null ? backgroundBottomColor : firstColor;
			// This is a reference comparison, so a flat fill happens when both colours are the
			// same object. vol_bg1 uses ArgbColor.black for both and gets a flat fill.
			if (firstColor == secondColor) {
				painter.setColor(firstColor);
				painter.fillRect(aLeft, aTop, right, bottom);
			} else {
				painter.setShader(new GradientShader(aLeft, aTop, firstColor, aLeft,
						aTop + bottom, secondColor));
				painter.fillRect(aLeft, aTop, right, bottom);
				painter.setShader(null);
			}
		}
		if (backgroundImage == null) {
			double aScale = game.getViewScale();
			battleBgImage.setSize(Truncator.truncate(battleBgImage.getWidth() * aScale),
					Truncator.truncate(battleBgImage.getHeight() * aScale));
			int imgWidth = battleBgImage.getWidth();
			for (int x = aLeft; x < right; x += imgWidth) {
				painter.drawImage(battleBgImage, x, aTop);
			}
		} else {
			// The image is drawn at twice the view scale and centred horizontally. With right 800,
			// width 300 and scale 1, it is scaled by 2 and placed at aLeft + (800-600)/2 = aLeft +
			// 100.
			double aScale = game.getViewScale() * 2.0F;
			painter.pushMatrix();
			double x = aLeft + (right - backgroundImage.getWidth() * aScale) / 2.0;
			painter.translate(x, aTop);
			painter.scaleUniform(aScale);
			painter.drawImage(backgroundImage, 0, 0);
			painter.popMatrix();
		}
	}
	
	@Override
	protected void onLayout() {
		super.onLayout();
		// The give-up button sits 10 px above the bottom, and the button grid is stacked above it
		// in two rows. With give-up top 430 and height 40, aTop starts at 426, buttons 3 and 2 go
		// to 376, and 1 and 0 go to 326.
		giveUpButton.setTop(drawHeight - giveUpButton.getHeight() - 10);
		int aTop = giveUpButton.getTop() - 4;
		for (int i = commandButtons.length - 1; i >= 0; i--) {
			if (i % 2 == 1) {
				aTop -= commandButtons[i].getHeight() + 10;
			}
			commandButtons[i].setTop(aTop);
		}
		cancelButton.setPosition(giveUpButton.getLeft() - 10 - cancelButton.getWidth(),
				giveUpButton.getTop());
		if (!vsComputer) {
			// The chat panel sits just below the battle area, at y 378.
			chatPanel.layout(5, getBattleAreaBottom() + 2);
		}
	}
	
	@Override
	protected void onUpdate() {
		super.onUpdate();
		if (eventStack.hasScreens()) {
			eventStack.update();
			if (eventStack.hasClosedScreen()) {
				eventStack.removeClosedScreens();
			}
			frameCount--;
		}
		// Queued opponent commands start only when no animation is open, so their actions play one
		// after another, always for the non-player side.
		if (!eventStack.hasScreens() && battlePending.size() != 0) {
			PendingCommand p1 = battlePending.removeAt(0);
			eventStack.pushScreen(new SkillAction(this, false, p1.actorIndex, p1.commandName, p1.targets));
		}
		for (int i = 0; i < snowflakes.length; i++) {
			snowflakes[i].update();
		}
		if (turnManager.getPhase() == 256) {
			handleTurnStart();
		}
		// Running out of turn time ends the game as a surrender.
		if (isTurnTimeUp()) {
			surrender();
		}
		if (resultTexts != null && resultTexts[0] != null) {
			for (int i = resultTexts.length - 1; i >= 0; i--) {
				resultTexts[i].update();
			}
		}
		// In phase 2 the replay prompt fires when frameCount reaches 1. The result key is chosen the
		// same way as in showBattleResult and must stay in step with it.
		if (row == 2 && frameCount == 1) {
			String reason;
			if (TurnManager.hasSecondSideFinished(battleResult)) {
				reason = TurnManager.hasBit(battleResult, 2) ? "vol_you_win_no_attackers"
						: "you_win";
			} else {
				if (TurnManager.hasFirstSideFinished(battleResult)) {
					reason = TurnManager.hasBit(battleResult, 2) ? "vol_you_lose_no_attackers"
							: "you_lose";
				} else {
					if (TurnManager.hasBit(battleResult, 1)) {
						reason = "vol_draw_command_max";
					} else {
						if (TurnManager.hasBit(battleResult, 2)) {
							reason = "vol_draw_no_attackers";
						} else {
							reason = "draw";
						}
					}
				}
			}
			askReplay(AppRegistry.getPrimaryStrings().getStringByName(reason));
		}
	}
	
	@Override
	protected void onRowChanged(int row) {
		super.onRowChanged(row);
		// Rows 0 and 2 hide the command controls and drop the selected unit; row 1 applies the
		// turn order and opens the party screen.
		if (row == 0 || row == 2) {
			for (int i = 0; i < commandButtons.length; i++) {
				commandButtons[i].setVisible(false);
			}
			cancelButton.setVisible(false);
			selectedUnit = null;
		} else {
			if (row == 1) {
				startBattle();
				openPartyScreen();
			}
		}
	}

	/**
	 * Chooses the message and colour from the result flags. Second side finished gives a win in
	 * orange, first side finished gives a loss in blue, and anything else is a purple draw. Flag 2
	 * selects the no-attacker variants, and flag 1 selects the command-limit draw.
	 */
	public void showBattleResult(int aResult) {
		battleResult = aResult;
		String aKey;
		FontStyle fontStyle;
		int angleOffset;
		ArgbColor secondColor;
		if (TurnManager.hasSecondSideFinished(aResult)) {
			secondColor = VoltageColors.orangeColor;
			aKey = TurnManager.hasBit(battleResult, 2) ? "vol_you_win_no_attackers"
					: "you_win";
		} else {
			if (TurnManager.hasFirstSideFinished(battleResult)) {
				secondColor = VoltageColors.blueColor;
				aKey = TurnManager.hasBit(battleResult, 2) ? "vol_you_lose_no_attackers"
						: "you_lose";
			} else {
				secondColor = VoltageColors.purpleColor;
				if (TurnManager.hasBit(battleResult, 1)) {
					aKey = "vol_draw_command_max";
				} else {
					if (TurnManager.hasBit(battleResult, 2)) {
						aKey = "vol_draw_no_attackers";
					} else {
						aKey = "draw";
					}
				}
			}
		}
		String aMessage = AppRegistry.getPrimaryStrings().getStringByName(aKey);
		String[] aLines;
		int aParenthesis = aMessage.indexOf("(");
		aLines = new String[] { aMessage };
		if (aParenthesis == -1) {
			// Falls back to the full-width bracket when there is no ASCII one.
			aParenthesis = aMessage.indexOf("（");
		}
		if (aParenthesis != -1) {
			// Splits the message at the bracket into two lines and drops the one character just
			// before the bracket.
			aLines = new String[] { aMessage.substring(0, aParenthesis - 1),
					aMessage.substring(aParenthesis)
			};
		}
		fontStyle = new FontStyle(FontStyle.BOLD_STYLE, 26);
		resultTexts = new ArcText[aLines.length];
		for (int line = resultTexts.length - 1; line >= 0; line--) {
			// A single line is drawn at y 350; two lines are drawn at 290 and 340.
			resultTexts[line] = new ArcText(fontStyle, aLines[line], drawWidth / 2,
					350 - (resultTexts.length - 1) * 60 + line * 50, 0, 0);
			resultTexts[line].setUseHighlight(true);
			resultTexts[line].setColorStep(20, 20, 20, 0);
			resultTexts[line].setCycleLength(220);
			resultTexts[line].setSpeed(15);
			resultTexts[line].setColors(secondColor.getRed(), secondColor.getGreen(),
					secondColor.getBlue(), 255, 255, 255, 255, 255);
			resultTexts[line].setOutline(true);
			resultTexts[line].setOutlineColor(ArgbColor.white);
		}
		// A draw records a placeholder user, a loss records the opponent controller, and a win
		// records this client; online, a win is also reported to the game server.
		if (!TurnManager.hasSecondSideFinished(aResult)) {
			if (!TurnManager.hasFirstSideFinished(aResult)) {
				recordResult(new UserInfo("-", " - "));
			} else {
				recordResult(controller);
			}
		} else {
			recordResult(getClient());
			if (!vsComputer) {
				gameServer.sendWinner(UserSession.getUserId(), controller.getUserId(),
						false);
			}
		}
		// Snow falls unless both sides finished. It covers a 320 px band on the right when the
		// second side finished, and on the left otherwise. With drawWidth 1000 that gives 500 to
		// 820, or 180 to 500.
		if (!TurnManager.hasBothSidesFinished(aResult)) {
			if (TurnManager.hasSecondSideFinished(aResult)) {
				angleOffset = getBattleAreaRight() - 80 - 320;
			} else {
				angleOffset = getBattleAreaLeft() + 80;
			}
			// Snowflakes start from the bottom of whichever background is in use: the battle strip
			// height, or the doubled image height minus 2.
			int baseHeight = backgroundImage == null ? getBattleAreaBottom() : backgroundImage.getHeight() * 2 - 2;
			snowflakes = Snowflake.createAll(angleOffset, angleOffset + 320, 100, random, baseHeight);
		}
		eventStack.pushScreen(new BattleResultAction(this, aResult));
	}
	
	/**
	 * 対戦を開始する: コンピューター戦では選ばれた先手・後手を反映する
	 */
	private final void startBattle() {
		if (vsComputer) {
			// The computer game takes the first-move choice from the settings.
			turnManager.setSideFirst(settings.isEnabled());
		}
	}

	protected void openPartyScreen() {
		partyScreen = new PartyScreen(this, partyServer, roster, this,
				characterTypes.size() == 0 ? null : characterTypes, skillTypes
						.size() == 0 ? null : skillTypes);
		if (playerParty != null) {
			// Reselects the previous party so the party screen opens with it chosen.
			partyScreen.onSlotSelected(playerParty, -1);
		}
		game.setEvent(partyScreen);
	}
	
	@Override
	public void close() {
		if (partyScreen != null) {
			partyScreen.close();
		}
		super.close();
	}

	void queueCommand(int actorIndex, String commandName, int[] targets) {
		battlePending.add(new PendingCommand(actorIndex, commandName, targets));
	}

	void setOpponentParty(Party party) {
		turnManager.setSecondSide(party);
		// The notice is shown only online, when the opponent has chosen and the player has not.
		if (!vsComputer && turnManager.hasSecondSide()
				&& !turnManager.hasFirstSide()) {
			opponentDecided = true;
		}
	}

	@Override
	public boolean isMyTurn() {
		return turnManager.getPhase() == 512;
	}

	@Override
	public void endByGiveUp(boolean aWinning) {
		// The two branches pass fixed flag values to showBattleResult, and isGaveUp is set only
		// when this side loses.
		int aResult;
		if (aWinning) {
			aResult = 2048;
		} else {
			isGaveUp = true;
			aResult = 1024;
		}
		showBattleResult(aResult);
	}

	@Override
	public boolean onTouchDown(double x, double y, int action) {
		// Touches go in order to the superclass, the chat panel, the cancel button, the battle
		// area and then the command buttons; the first one that handles a touch stops the rest.
		if (super.onTouchDown(x, y, action)) {
			return true;
		}
		if (!vsComputer) {
			if (chatPanel.handleInputButton(x, y, action)) {
				return true;
			}
		}
		if (cancelButton.isHitAt(x, y)) {
			targetIndices = null;
			cancelButton.setEnabled(false);
			return true;
		}
		if (getBattleAreaLeft() < x && x < getBattleAreaRight()
				&& getBattleAreaTop() < y
				&& y < getBattleAreaBottom()) {
			if (turnManager.getPhase() == 512) {
				// The right half holds the first side and the left half the second side, matching
				// the hit test below.
				Party touchedSide = ((drawWidth / 2 < x)
						? turnManager.getFirstSide()
						: turnManager.getSecondSide());
				Combatant[] members = touchedSide.getLivingMembers();
				Combatant previous = selectedUnit;
				selectedUnit = null;
				for (int i = 0; i < members.length; i++) {
					Position pos = CharacterPosition
							.getPositionOf(members[i]);
					if ((pos.getX() - (31)) < x
							&& x < (pos.getX() + (31))
							&& (pos.getY() - (31)) < y
							&& y < (pos.getY() + (31))) {
						selectedUnit = members[i];
						break;
					}
				}
				// Consumed only when the selection moves from one unit to another; otherwise the
				// touch may still pick a target.
				if (previous != null && selectedUnit != null) {
					return true;
				}
			}
			if (targetIndices == null) {
				return false;
			}
			// With targets pending, any touch inside the battle area is consumed, even one that
			// hits nothing.
			Party targetSide = targetPlayerSide
					? turnManager.getFirstSide()
					: turnManager.getSecondSide();
			Combatant[] targets = new Combatant[targetIndices.length];
			for (int i = 0; i < targetIndices.length; i++) {
				targets[i] = targetSide.getMember(targetIndices[i]);
			}
			for (int i = 0; i < targets.length; i++) {
				Position pos = CharacterPosition.getPositionOf(targets[i]);
				if ((pos.getX() - (31)) < x
						&& x < (pos.getX() + (31))
						&& (pos.getY() - (31)) < y
						&& y < (pos.getY() + (31))) {
					int[] targetIndex = new int[1];
					targetIndex[0] = turnManager.getUnitIndex(targets[i], targetPlayerSide);
					sendCommand(turnManager.getUnitIndex(turnManager
							.getActiveUnit(), true), true, selectedCommand, targetIndex);
					selectedUnit = null;
					if (selectedCommand.equals(SkillType.DEPUTY.toString())) {
						// Blocks DEPUTY for the next two enabling passes of updateCommandButtons.
						pendingDeputy = 2;
					}
					updateCommandButtons(false);
					cancelButton.setEnabled(false);
					break;
				}
			}
			return true;
		}
		for (int i = commandButtons.length - 1; 0 <= i; i--) {
			if (commandButtons[i].isHitAt(x, y)) {
				selectedUnit = null;
				String command = commandButtons[i].getHintText();
				if (command != null) {
					int[] targets = null;
					Combatant actor = turnManager.getActiveUnit();
					// Magic hits every living member of the second side. Guard and CHARGE target
					// the actor itself. SWITCH targets living opponents whose level is not 1.
					// Other commands leave targets null and start a target choice instead.
					if (command.equals("magic")) {
						targets = turnManager.getSecondSide().getLivingIndices();
					} else {
						if (command.equals("guard")) {
							targets = new int[1];
							targets[0] = turnManager.getUnitIndex(actor, true);
						} else {
							if (!command.equals("sword")
									&& !command.equals("bow")
									&& !command.equals("heal")
									&& !command.equals("cheer")) {
								try {
									SkillType s1 = SkillType.valueOf(command);
									switch (s1) {
										case CHARGE :
											targets = new int[1];
											targets[0] = turnManager.getUnitIndex(actor, true);
											break;
										case SWITCH : {
											targets = turnManager.getSecondSide().getLivingIndices();
											SyncList<Integer> switchable = new SyncList<Integer>();
											for (int j = 0; j < targets.length; j++) {
												if (turnManager.getSecondSide().getMember(targets[j]).getLevel() != 1) {
													switchable.add(targets[j]);
												}
											}
											targets = new int[switchable.size()];
											for (int j = 0; j < switchable.size(); j++) {
												targets[j] = switchable.get(j);
											}
											break;
										}
										default :
											break;
									}
								} catch (Exception ex) {
									ex.printStackTrace();
									return false;
								}
							}
						}
					}
					if (targets != null) {
						sendCommand(turnManager.getUnitIndex(actor, true), true,
								command, targets);
						updateCommandButtons(false);
					} else {
						selectedCommand = command;
						targetIndices = turnManager.getTargetIndices(command, actor);
						targetPlayerSide = TurnManager.isAllyCommand(command);
						// Restarts frameCount so the frame animations begin from zero.
						frameCount = 0;
						cancelButton.setEnabled(true);
					}
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onReset() {
		// Buttons start with a single-space label and are hidden until showCommandButtons fills
		// them.
		commandButtons = new LocalizedButton[4];
		for (int i = 0; i < commandButtons.length; i++) {
			commandButtons[i] = new LocalizedButton(" ");
			commandButtons[i].setWidth(90);
			commandButtons[i].setVisible(false);
			addComponent(commandButtons[i]);
		}
		cancelButton = new LocalizedButton(AppRegistry.getPrimaryStrings()
				.getStringByName("vol_command_cancel"));
		cancelButton.setVisible(false);
		addComponent(cancelButton);
		if (!vsComputer) {
			chatPanel = new ChatPanel(this, getGroupId(), partyServer,
					ArgbColor.white, 480, 50);
			chatPanel.setCompact(true);
			chatPanel.setUserListVisible(false);
			partyServer.registerPanel(getGroupId(), chatPanel);
			// Online play registers the chat panel for this group and then clears its log.
			partyServer.clearLog(getGroupId());
		}
		tileImage = new Sprite("vol_ichou.png");
		battleBgImage = new Sprite("vol_battle_bg.png");
		loadBackground();
		// The superclass reset runs after the buttons, chat panel and images exist.
		super.onReset();
	}

	@Override
	public void restart() {
		// Disables the buttons, clears the seed and both sides, resets the controller and the
		// phase, and empties the animation and command queues before the superclass restarts.
		updateCommandButtons(false);
		turnManager.clearSeed();
		onSlotSelected(null, -1);
		setOpponentParty(null);
		controller.onReset();
		turnManager.setPhase(256);
		turnManager.setSideFirst(isPractice());
		eventStack.closeAll();
		battlePending.clear();
		pendingDeputy = 0;
		battleResult = 256;
		targetIndices = null;
		selectedUnit = null;
		resultTexts = null;
		snowflakes = new Snowflake[0];
		if (partyScreen != null) {
			partyScreen.close();
		}
		if (vsComputer) {
			StringResolver nav = AppRegistry.getPrimaryStrings();
			SyncMap aNames = owner.getLevels();
			// The computer's name gains the bracketed label for the current difficulty.
			controller.setName(nav.getStringByName("computer")
					+ nav.getStringByName("opening_parenthesis")
					+ aNames.get(settings.getDifficulty())
					+ nav.getStringByName("closing_parenthesis"));
		}
		loadBackground();
		super.restart();
	}

	@Override
	public void startTurn(boolean first) {
		// Button visibility changes on the Android UI thread; the rest of the turn start runs on
		// the calling thread.
		AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (first) {
					showCommandButtons();
				} else {
					hideCommandButtons();
				}
			}
		});
		super.startTurn(first);
		// On the opponent's turn the controller is told to act.
		if (!isTurnStarted()) {
			controller.onStart();
		}
		selectedUnit = null;
	}

	@Override
	public void onSeed(int seed) {
		turnManager.setSeed(seed);
	}

	@Override
	public void onSlotSelected(Party party, int slot) {
		// A null party clears the first side without touching colours or the seed.
		if (party == null) {
			turnManager.setFirstSide(party);
			return;
		}
		party.setFaceColor(new ArgbColor(game
				.getIntSetting("vol_face_color",
						VoltageColors.yellowColor.getRgb())));
		party.setBodyColor(new ArgbColor(game.getIntSetting(
				"vol_body_color", VoltageColors.defaultColor.getRgb())));
		party.setEyeColor(new ArgbColor(game
				.getIntSetting("vol_eye_color",
						VoltageColors.nearBlack.getRgb())));
		if (isPractice()) {
			// A practice seed from the clock lies between 0 and 99999 and is given to both the
			// turn manager and the controller, so both sides use the same seed.
			int aSeed = ((int) (Stopwatch.now() % 100000L));
			turnManager.setSeed(aSeed);
			controller.onSeed(aSeed);
		}
		playerParty = party;
		turnManager.setFirstSide(playerParty);
		controller.onSideUpdate(party);
	}
}
