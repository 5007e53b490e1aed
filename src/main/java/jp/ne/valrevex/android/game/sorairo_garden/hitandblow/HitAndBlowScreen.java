/*
 * Runs a Hit & Blow match, against the CPU or online, on top of BattleScene. Each player sets four
 * distinct digits with the spinners and the decide button: the first decision fixes the secret
 * number, and later ones are guesses. A guess is judged by HitBlowJudge or the CPU and handed to
 * the board to animate. When the animation ends, the board calls applyJudgement, which logs the
 * move and either finishes the game or passes the turn, letting the CPU reply through autoAnswer.
 * In online play, awaitingSubmit holds the first turn until both secret numbers are known.
 */
package jp.ne.valrevex.android.game.sorairo_garden.hitandblow;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.DropdownSpinner;
import app.game.view.EditOverlay;
import app.game.view.FontStyle;
import app.game.view.StringResolver;
import app.game.view.SyncList;
import app.game.view.Truncator;
import app.game.view.Widget;

import jp.ne.valrevex.android.game.sorairo_garden.event.BattleScene;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ChatPanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.DifficultySetting;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ServerApi;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;

/**
 * Hit & Blow 対戦画面。
 */
public class HitAndBlowScreen extends BattleScene
{
	static final FontStyle numberFont = new FontStyle(FontStyle.BOLD_STYLE, 28);
	private static final FontStyle labelFont = new FontStyle(14);
	private static final FontStyle logFont = new FontStyle(
			FontStyle.MONOSPACE_ID, FontStyle.NORMAL_STYLE, 8); //状況ログ

	/** オンライン対戦時に秘密の数・解答を送るための送信口。 */
	private final NumberSender session;

	/**
	 * Null until the player's first decision.
	 */
	private int[] myNumber;        // 自分の秘密の数
	/**
	 * Online, set when the opponent's number arrives. Against the CPU, set only when a guess wins,
	 * from cpuPlayer.getAnswer, so the board can reveal it.
	 */
	private int[] opponentNumber;  // 相手の秘密の数
	/**
	 * Set on each decide press and by startTurn(false); cleared by startTurn(true), restart and
	 * the error paths in onTouchDown.
	 */
	private boolean inputLocked;        // この入力はボタン連打防止用

	/** true の間は盤面のクリップ・拡大を行わずに描画する */
	private boolean drawingOverlay;

	private DropdownSpinner[] digitSelectors;  // 自分の数字入力用の数字セレクタ
	private LocalizedButton decideButton;       // 決定ボタン
	private LocalizedButton randomButton;       // ランダムボタン
	private ChatPanel chatPanel;
	private HitAndBlowBoard board;
	/** 入力した数字と判定の履歴 */
	private HitAndBlowLog myLog;             // 「あなたの情報」欄
	private HitAndBlowLog opponentLog;       // 「相手の情報」欄
	/** メモ帳 */
	private EditOverlay memoPad;

	private HitAndBlowCpu cpuPlayer;   // CPU の相手
	/**
	 * When true, submitAnswer and judgeGuess start the board effect and apply the result when it
	 * ends; otherwise they apply it at once.
	 */
	private boolean boardMode = true;

	/** 両者の数字の決定待ち中 */
	private boolean awaitingSubmit;

	public HitAndBlowScreen(HitAndBlowGame g, DifficultySetting level)
	{
		this(g, null, level, null, null, true);
	}

	public HitAndBlowScreen(HitAndBlowGame g, ServerApi session, DifficultySetting level, String groupId, String opponentId, boolean practice)
	{
		super(g, session, level, groupId, opponentId, practice);
		// The single-argument constructor passes a null session, and casting null succeeds. In
		// local mode this field stays null, so every use of it must sit behind a !vsComputer check.
		this.session = (NumberSender) session;
		setTimes(10L, 2L);
		boardMode = true;
		refreshResultText(vsComputer);
		reset();
		restart();
		// Assigned after restart, so a practice game starts with it false and any other starts
		// with it true.
		awaitingSubmit = !practice;
	}

	/** ログの消去 */
	private final void clearLogs()
	{
		myLog.setLogText("");
		opponentLog.setLogText("");
	}

	/** メモの消去 */
	private final void clearMemo()
	{
		memoPad.setText("");
	}

	private final int getDifficultyLevel()
	{
		// NORMAL maps to 1 and HARD to 2; anything else maps to 0. These are the same levels
		// setCpuPlayer turns back into names.
		switch (settings.getDifficulty())
		{
		case NORMAL:
			return 1;
		case HARD:
			return 2;
		default:
			return 0;
		}
	}

	/** ログの行数（改行数＋1） */
	private final int countLines(HitAndBlowLog log)
	{
		// Each appended entry ends in '\n', so the count is the number of the next entry. An empty
		// log gives 1; "a\nb\n" gives 3.
		String s = log.getLogText();
		int n = 1;
		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) == '\n')
			{
				n++;
			}
		}
		return n;
	}

	/** 4桁の数字が重複していないかを判定する。 */
	private final boolean allDigitsDistinct(int[] n)
	{
		// Compares every pair once. {1,2,3,1} fails at i=0, j=3; an empty or single-digit array
		// passes.
		for (int i = 0; i < n.length; i++)
		{
			for (int j = i + 1; j < n.length; j++)
			{
				if (n[i] == n[j])
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 見出しテキスト付きの外枠線を描画する。右パネルのログ欄・メモ欄用。
	 */
	private final void drawFrame(CanvasPainter painter, String title, int x, int y, int outerWidth, int outerHeight)
	{
		// The frame sits 3 px outside the box, with 8 extra px on top for the title. Example: x
		// 100, y 200, w 150, h 140 give left 97, top 189, right 251, bottom 341, with the title
		// drawn at (107, 195).
		int left = x - 3;
		int borderY = y - 3 - 8;          // 上辺（見出しラベルの縦位置）
		int right = outerWidth + 4 + left;
		int bottom = outerHeight + 4 + 8 + borderY;
		painter.drawText(title, left + 10, borderY + 6);
		int gapStart = left + 4;
		// 上辺は見出しの部分を空けて描く
		painter.drawLine(left, borderY, gapStart, borderY);
		// Leaves a gap from left+4 to the title width plus 8 beyond that, so the top line does not
		// cross the title.
		painter.drawLine(gapStart + painter.measureTextWidth(title) + 8, borderY, right, borderY);
		painter.drawLine(left, borderY, left, bottom);
		painter.drawLine(left, bottom, right, bottom);
		painter.drawLine(right, borderY, right, bottom);
	}

	private final void drawLog(CanvasPainter painter, String title, Widget view)
	{
		int x = view.getLeft();
		int y = view.getTop();
		int w = view.getWidth();
		int h = view.getHeight();
		// Only the logs get a white fill here; the memo pad has its own white background from
		// onReset.
		if (view instanceof HitAndBlowLog)
		{
			painter.setColor(ArgbColor.white);
			painter.fillRect(x, y, w, h);
			painter.setColor(ArgbColor.black);
		}
		drawFrame(painter, title, x, y, w, h);
	}

	/**
	 * 自分の秘密の数を設定し、入力欄をクリアする。
	 * @param n 4桁の数字
	 */
	private final void setMyNumber(int[] n)
	{
		myNumber = n;
		for (int i = 0; i < digitSelectors.length; i++)
		{
			// Resets every spinner to 0 after each decision, so the next guess starts from zeros.
			digitSelectors[i].setSelection(0);
		}
		if (n != null)
		{
			game.queueSoundEffect("hab_set_number");
		}
		// Also runs when n is null from restart; restart's later board.reset clears the flag
		// again.
		board.setNumbersShown(true);
	}

	/** CPU の相手を設定し、相手の名前を難易度付きにする */
	private final void setCpuPlayer(HitAndBlowCpu a)
	{
		cpuPlayer = a;
		if (vsComputer)
		{
			if (a != null)
			{
				String lev = null;
				int n = a.getLevel();
				StringResolver nav = AppRegistry.getPrimaryStrings();
				if (n == 0)
				{
					lev = nav.getStringByName("easy_level");
				}
				else if (n == 1)
				{
					lev = nav.getStringByName("normal_level");
				}
				else if (n == 2)
				{
					lev = nav.getStringByName("hab_hard_level");
				}
				// Builds a name such as the computer label followed by the level name in
				// parentheses, using localized strings for all three parts.
				opponent.setName(nav.getStringByName("computer") + nav.getStringByName("opening_parenthesis") + lev
						+ nav.getStringByName("closing_parenthesis"));
			}
		}
	}

	/**
	 * 自分・相手の双方が決定したらターンを開始する。
	 */
	private final void startIfReady()
	{
		// Online, opponentNumber is filled when the opponent's number arrives. A CPU game's first
		// turn is started directly in onTouchDown instead.
		if (!awaitingSubmit || myNumber == null || opponentNumber == null)
		{
			return;
		}
		// Cleared before starting, so the per-frame onUpdate call starts the turn only once.
		awaitingSubmit = false;
		startTurn(true);
	}

	/**
	 * 一手の結果をログ欄へ追記する。
	 */
	public void appendLog(final boolean mine, final int[] guess, final HitBlowResult r)
	{
		// Reads and rewrites the log on the UI thread, the same thread that runs HitAndBlowLog's
		// posted updates.
		AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				StringBuffer sb;
				HitAndBlowLog log;
				if (mine)
				{
					log = myLog;
				}
				else
				{
					log = opponentLog;
				}
				int lines = countLines(log);
				sb = new StringBuffer();
				// 1桁の時は前に半角スペースを入れる
				if (Truncator.truncate(lines / 10) == 0)
				{
					sb.append(" ");
				}
				sb.append(lines);
				sb.append("  ");
				for (int i = 0; i < guess.length; i++)
				{
					sb.append(guess[i]);
				}
				sb.append("  ").append(r.getHits()).append("H").append(r.getBlows()).append("B").append('\n');
				log.setLogText(log.getLogText() + sb.toString());
			}
		});
	}

	/**
	 * CPU の一手。推測を生成して判定し、結果を CPU に渡す。
	 */
	public void autoAnswer()
	{
		// Only valid in local mode, where cpuPlayer is set. In the online game, cpuPlayer is null.
		int[] out = cpuPlayer.pickGuess();
		HitBlowResult r = judgeGuess(out);
		cpuPlayer.learnFromFeedback(out, r);
	}

	@Override
	public void drawCached(CanvasPainter painter, int x, int y, int w, int h)
	{
		if (row != 0)
		{
			if (!drawingOverlay)
			{
				float vs = game.getViewScale();
				painter.pushMatrix();
				painter.scale(vs, vs);
				// The scale is pushed first so the board's layout-unit rectangle clips the
				// matching screen area.
				painter.saveAndClipRect(board.getLeft(), board.getTop(), board.getWidth(), board.getHeight());
				owner.drawCached(painter, x, y, w, h);
				painter.restore();
				painter.popMatrix();
			}
			else
			{
				owner.drawCached(painter, x, y, w, h);
			}
		}
		else
		{
			super.drawCached(painter, x, y, w, h);
		}
	}

	/** 名前の行のY座標 */
	public int getNameRowY()
	{
		// With the board height of 120 from onReset, names sit at y 30 and numbers at y 60.
		return Truncator.truncate(board.getHeight() / 4);
	}

	@Override
	protected void drawOverlay(CanvasPainter painter)
	{
		if (row == 0)
		{
			super.drawOverlay(painter);
			return;
		}
		if (board != null)
		{
			board.render(painter);
		}
		painter.setColor(ArgbColor.black);
		painter.applyFontSpec(new FontStyle(14));
		{
			StringResolver nav = AppRegistry.getPrimaryStrings();
			// Using onLayout's positions, this outer frame runs from logX - 6 to logX + 316 and
			// from 31 px above the logs to 4 px below them, around both log frames.
			int wid = 318;
			drawFrame(painter, nav.getStringByName("hab_log"), opponentLog.getLeft() - 3, opponentLog.getTop() - 20, wid,
					opponentLog.getHeight() + 23);
			drawLog(painter, nav.getStringByName("hab_my_log"), myLog);
			drawLog(painter, nav.getStringByName("hab_opponent_log"), opponentLog);
			drawLog(painter, nav.getStringByName("hab_memo"), memoPad);
		}
	}

	/**
	 * 4桁の数字を配列に変換する
	 * @param s 4桁の数字
	 * @return 4桁の数字を配列にしたもの
	 */
	public int[] parseNumber(String s)
	{
		int[] ret = new int[s.length()];
		for (int i = 0; i < ret.length; i++)
		{
			// Each character is parsed on its own, so "0123" gives {0,1,2,3}; a non-digit
			// character makes Integer.parseInt throw NumberFormatException.
			ret[i] = Integer.parseInt("" + s.charAt(i));
		}
		return ret;
	}

	/** 数字の欄のY座標 */
	public int getNumberRowY()
	{
		return Truncator.truncate(board.getHeight() / 2);
	}

	/** 数字の文字列を返す */
	public String toDigitString(int[] n)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n.length; i++)
		{
			sb.append(n[i]);
		}
		return sb.toString();
	}

	/** 自分の名前と秘密の数を描く。 */
	public void drawMyNumber(CanvasPainter painter)
	{
		// Before the first decision, neither the player's name nor number is drawn.
		if (myNumber == null)
		{
			return;
		}
		painter.applyFontSpec(labelFont);
		painter.setColor(ArgbColor.black);
		painter.drawTextCentered(getClient().getName(), board.getWidth() * 4 / 5, getNameRowY());
		painter.applyFontSpec(numberFont);
		painter.drawCenteredShadowText(toDigitString(myNumber), board.getWidth() * 4 / 5, getNumberRowY(), new ArgbColor(0, 0, 200),
				new ArgbColor(200, 200, 255), 1);
	}

	/** 相手の名前と秘密の数を描く。数は勝敗が決まったときだけ開示される */
	public void drawOpponentNumber(CanvasPainter painter)
	{
		painter.applyFontSpec(labelFont);
		painter.setColor(ArgbColor.black);
		painter.drawTextCentered(opponent.getName(), board.getWidth() / 5, getNameRowY());
		painter.applyFontSpec(numberFont);
		String s = "????";
		// The opponent's number shows only once a result exists and the number is known; otherwise
		// four question marks are drawn.
		if (getLastResult() != null && opponentNumber != null)
		{
			s = toDigitString(opponentNumber);
		}
		painter.drawCenteredShadowText(s, board.getWidth() / 5, getNumberRowY(), new ArgbColor(0, 0, 200), new ArgbColor(200, 200, 255), 1);
	}

	/**
	 * 1手の判定を表示に反映し、正解なら決着、不正解なら手番を交代する。
	 */
	public void applyJudgement(int[] guess, HitBlowResult r, boolean mine)
	{
		// The move is logged first. After my guess the turn passes to the opponent; after theirs
		// it comes back to me.
		appendLog(mine, guess, r);
		if (r.isWin())
		{
			finishGame(mine);
			if (vsComputer)
			{
				setOpponentNumber(cpuPlayer.getAnswer());
			}
		}
		else
		{
			startTurn(!mine);
			// Against the CPU, its reply starts immediately. Its effect ends in another
			// applyJudgement with mine false, which gives the turn back.
			if (vsComputer && mine)
			{
				autoAnswer();
			}
		}
	}

	/** 相手の秘密の数を設定する。 */
	public void setOpponentNumber(int[] n)
	{
		opponentNumber = n;
		if (!vsComputer)
		{
			// Online, shows an alert when the opponent has fixed a number before the player has.
			if (n != null && myNumber == null)
			{
				game.showTitledAlert("hab_opponent_decide_number", "hab_title_opponent_decide_number", false);
			}
		}
		// Also runs for null from restart; restart's later board.reset clears it.
		board.setOpponentReady(true);
	}

	/**
	 * 決着を処理する（勝ち負け共通）。
	 */
	void finishGame(boolean winner)
	{
		if (winner)
		{
			recordResult(getClient());
			game.queueSoundEffect("hab_win");
			// Online, only the winning side sends the result.
			if (!vsComputer)
			{
				session.sendWinner(UserSession.getUserId(), getOpponentId(), false);
			}
		}
		else
		{
			recordResult(opponent);
			game.queueSoundEffect("hab_lose");
		}
		board.setWon(winner);
	}

	@Override
	public boolean isMyTurn()
	{
		// A game that already has a result is nobody's turn.
		return myNumber != null && (vsComputer || opponentNumber != null) && getLastResult() == null;
	}

	@Override
	public void endByGiveUp(boolean mine)
	{
		boolean winner;
		if (mine)
		{
			winner = false;
		}
		else
		{
			winner = true;
			// Marking the opponent's give-up makes onUpdate choose the give-up win message.
			isGaveUp = true;
		}
		finishGame(winner);
	}

	@Override
	public boolean onTouchDown(double x, double y, int id)
	{
		if (super.onTouchDown(x, y, id))
		{
			return true;
		}
		// Plays for every touch the base scene does not consume, even one that hits no control.
		game.queueSoundEffect("set2");
		if (randomButton.isHitAt(x, y))
		{
			// Only fills the spinners from a fresh CPU guess; the player must still press decide.
			HitAndBlowCpu cpu = new HitAndBlowCpu();
			int[] n = cpu.pickGuess();
			for (int i = 0; i < digitSelectors.length; i++)
			{
				digitSelectors[i].setSelection(n[i]);
			}
			return true;
		}
		else if (decideButton.isHitAt(x, y))
		{
			if (inputLocked) // 二重決定不可
			{
				return true;
			}
			inputLocked = true;
			// After a press, drawCached again clips and scales the board.
			drawingOverlay = false;
			// A timed-out turn is lost here without reading the digits.
			if (isTurnTimeUp())
			{
				surrender();
				inputLocked = false;
				return true;
			}
			int[] n = new int[4];
			for (int i = 0; i < n.length; i++)
			{
				// Spinner entries are " 0" to " 9" in order, so each index equals its digit.
				n[i] = digitSelectors[i].getSelectedIndex();
			}
			if (!allDigitsDistinct(n))
			{
				game.showTitledAlert("hab_error_number", "hab_error_number_title", true);
				inputLocked = false;
				return true;
			}

			// Disables the button and locks input until the next startTurn(true).
			startTurn(false); // ターン表示を閉じる

			if (myNumber == null) // ---- 秘密の数の初回決定 ----
			{
				setMyNumber(n);
				if (vsComputer)                                   // CPU: 秘密を生成→対局
				{
					setCpuPlayer(new HitAndBlowCpu(getDifficultyLevel()));
					// When the setting is enabled the player guesses first; otherwise the CPU
					// opens with its guess.
					if (settings.isEnabled())
					{
						startTurn(true);
					}
					else
					{
						autoAnswer(); // 初手
					}
				}
				else                                     // オンライン: 秘密の数を送る
				{
					// Online, the first turn waits until the opponent's number arrives and
					// startIfReady runs.
					session.sendMyNumber(getGroupId(), opponent.getUserId(), toDigitString(n));
				}
				return true;
			}
			else // ---- 解答 ----
			{
				if (vsComputer)                                   // CPU: 判定
				{
					HitBlowResult r = cpuPlayer.judge(n);
					submitAnswer(n, r);
				}
				else                                     // オンライン: 解答を送る
				{
					session.sendNumber(getGroupId(), opponent.getUserId(), toDigitString(n));
					// The guess is sent first, then judged locally against the opponent's known
					// number.
					HitBlowResult r = new HitBlowJudge().countHitsAndBlows(opponentNumber, n);
					submitAnswer(n, r);
				}
				return true;
			}
		}
		else if (!vsComputer)
		{
			if (chatPanel.handleInputButton(x, y, id))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onReset()
	{
		StringResolver nav = AppRegistry.getPrimaryStrings();
		// Rebuilt on each reset; the board stays out of addComponent and is drawn in drawOverlay.
		board = new HitAndBlowBoard(this, vsComputer);
		board.setSize(500, 120);
		myLog = new HitAndBlowLog();
		myLog.setFontSize(logFont);
		// Logs are 240 high against the CPU and 140 online, where the chat panel is laid out below
		// them.
		myLog.setSize(150, (vsComputer ? 240 : 140));
		addComponent(myLog);
		opponentLog = new HitAndBlowLog();
		opponentLog.setFontSize(logFont);
		opponentLog.setSize(150, (!vsComputer ? 140 : 240));
		addComponent(opponentLog);

		String[] numbers = new String[10];
		for (int i = 0; i < numbers.length; i++)
		{
			numbers[i] = " " + i;
		}
		digitSelectors = new DropdownSpinner[4];
		for (int i = 0; i < digitSelectors.length; i++)
		{
			digitSelectors[i] = new DropdownSpinner(numbers);
			digitSelectors[i].setSize(60, 24);
			addComponent(digitSelectors[i]);
		}
		decideButton = new LocalizedButton(AppRegistry.getSecondaryStrings().getStringByName("decide"));
		randomButton = new LocalizedButton(nav.getStringByName("random"));
		addComponent(decideButton);
		addComponent(randomButton);

		memoPad = new EditOverlay();
		memoPad.setSingleLine(false);
		memoPad.setFont(new FontStyle(FontStyle.MONOSPACE_ID, FontStyle.NORMAL_STYLE, 12));
		memoPad.setBackground(ArgbColor.white);
		addComponent(memoPad);
		if (!vsComputer)
		{
			// The width matches the one onLayout gives the chat log view: both logs, the memo and
			// 30 px of gaps.
			chatPanel = new ChatPanel(this, getGroupId(), session, ArgbColor.white, myLog.getWidth() + opponentLog.getWidth()
					+ memoPad.getWidth() + 30, 75);
			chatPanel.setCompact(true);
			chatPanel.setUserListVisible(false);
			session.registerPanel(getGroupId(), chatPanel);
			session.clearLog(getGroupId());
		}
		super.onReset();
	}

	@Override
	public void restart()
	{
		super.restart();
		setOpponentNumber(null);
		// setOpponentNumber and setMyNumber set board flags, so board.reset must follow them to
		// clear those flags.
		setMyNumber(null);
		setCpuPlayer(null);
		inputLocked = false;
		decideButton.setEnabled(true);
		board.reset();
		clearLogs();
		clearMemo();
	}

	@Override
	protected void onUpdate()
	{
		super.onUpdate();
		if (board != null)
		{
			board.updateEffect(); // エフェクトの進行・終結監視
		}
		if (awaitingSubmit)
		{
			startIfReady();
		}
		// Checked every frame, so a turn that runs out ends the game without any touch.
		if (isTurnTimeUp())
		{
			surrender();
		}
		// Runs once, when frameCount reaches 100 in row 2, and asks about a replay with the
		// matching result message.
		if (row == 2 && frameCount == 100)
		{
			String key;
			StringResolver sres = AppRegistry.getPrimaryStrings();
			if (getLastResult() == getClient())
			{
				if (isGaveUp)
				{
					key = "you_win_giveup";
				}
				else
				{
					key = "you_win";
				}
			}
			else
			{
				key = "you_lose";
			}
			askReplay(sres.getStringByName(key));
		}
	}

	@Override
	public void onFirstAttack()
	{
		awaitingSubmit = true;
	}

	@Override
	protected void onRowChanged(int row)
	{
		drawingOverlay = true;
		super.onRowChanged(row);
		boolean isDecideArea = row == 1;
		// The digit controls show only in row 1; the logs and memo are hidden only in row 0.
		for (int i = digitSelectors.length - 1; i >= 0; i--)
		{
			digitSelectors[i].setVisible(isDecideArea);
		}
		decideButton.setVisible(isDecideArea);
		randomButton.setVisible(isDecideArea);
		myLog.setVisible(row!=0);
		opponentLog.setVisible(row!=0);
		memoPad.setVisible(row!=0);
		if (isDecideArea)
		{
			relayout();
			if (vsComputer)
			{
				// Against the CPU, the flag follows the setting; online, it is set when the
				// previous result was not the player's win.
				awaitingSubmit = settings.isEnabled(); // CPU
			}
			else
			{
				if (getOldResult() != null && !getOldResult().equals(getClient()))
				{
					awaitingSubmit = true;
				}
			}
		}
	}

	/**
	 * 手番を設定する。決定ボタンの有効状態も合わせる。
	 */
	@Override
	public void startTurn(final boolean myTurn)
	{
		AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Posted to the UI thread; the board flag and inputLocked change at once on the
				// caller's thread.
				decideButton.setEnabled(myTurn);
			}
		});
		super.startTurn(myTurn);
		board.setMyTurn(myTurn);
		inputLocked = !myTurn;
	}

	@Override
	protected void onLayout()
	{
		super.onLayout();
		// ギブアップボタンを右下に配置する。
		int giveUpY = drawHeight - giveUpButton.getHeight() - 16;
		int giveUpX = drawWidth - giveUpButton.getWidth() - 10;
		giveUpButton.setPosition(giveUpX, giveUpY);

		board.setPosition((drawWidth - board.getWidth()) / 2, 5);
		int boardBottom = board.getTop() + board.getHeight();
		SyncList<Widget> operatorGrid = new SyncList<Widget>(); //Spinner4個＋決定＋ランダム
		for (int i = 0; i < digitSelectors.length; i++)
		{
			operatorGrid.add(digitSelectors[i]);
		}
		operatorGrid.add(decideButton);
		operatorGrid.add(randomButton);
		int controlsY = boardBottom + 10;
		int baseY = boardBottom + 10 + 30;
		// Centres a block 688 wide. With drawWidth 800, logX is 56, myLog sits at 216 and the memo
		// at 384.
		int logX = (drawWidth - 688) / 2;

		opponentLog.setPosition(logX, baseY);
		int myLogX = logX + opponentLog.getWidth() + 10;
		myLog.setPosition(myLogX, baseY);
		// The memo is placed first because the control row starts at its left edge.
		memoPad.setPosition(myLogX + myLog.getWidth() + 10 + 8, controlsY + 50);

		int x = memoPad.getLeft();
		for (int i = 0; i < operatorGrid.size(); i++)
		{
			Widget w = operatorGrid.get(i);
			w.setPosition(x, controlsY);
			// Places the widgets left to right with 10 px gaps. From x 384 the four spinners land
			// at 384, 454, 524 and 594, and decide lands at 664.
			x += w.getWidth() + 10;
		}
		// The memo is 20 px shorter than the logs.
		memoPad.setSize(360, (vsComputer ? 240 : 140) - 20);
		if (!vsComputer)
		{
			chatPanel.layout(logX, baseY + myLog.getHeight() + 10);
			chatPanel.getLogView().setSize(myLog.getWidth() + opponentLog.getWidth() + memoPad.getWidth() + 30, 75);
		}
	}

	/** 自分の解答を判定エフェクト経由（またはそのまま）で反映する。 */
	public void submitAnswer(final int[] n, final HitBlowResult r)
	{
		// With boardMode, the judgement is applied only when the effect ends, in
		// HitAndBlowBoard.updateEffect.
		if (boardMode)
		{
			board.showResult(n, r, true);
		}
		else
		{
			applyJudgement(n, r, true);
		}
	}

	/** 相手の推測を自分の秘密の数で判定する */
	public HitBlowResult judgeGuess(int[] guess)
	{
		// Judged against the player's own secret number; the result is returned at once even when
		// the effect defers applying it.
		HitBlowResult r = new HitBlowJudge().countHitsAndBlows(myNumber, guess);
		if (boardMode)
		{
			board.showResult(guess, r, false);
		}
		else
		{
			applyJudgement(guess, r, false);
		}
		return r;
	}
}
