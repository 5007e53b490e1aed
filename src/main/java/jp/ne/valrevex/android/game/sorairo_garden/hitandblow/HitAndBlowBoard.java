/*
 * Draws the match board and runs the animation for each judged guess, handing the result back to
 * the screen once the animation ends. The screen calls showResult to start a BlowEffect, then
 * calls updateEffect every frame. When the effect reports dead, the stored guess, result and side
 * go to the screen's applyJudgement, so a judgement only takes effect after its animation. render
 * draws a translucent panel with a thick border, then one of two things. Before numbers are shown
 * it draws only the input prompt. Afterwards it draws both secret numbers, the running effect and
 * a status line. The screen sets the flags through the setters, and reset clears them.
 */
package jp.ne.valrevex.android.game.sorairo_garden.hitandblow;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.Truncator;
import app.game.view.Widget;

/**
 * Hit & Blow の盤面。秘密の数・判定エフェクト・手番や勝敗の表示を描く。
 * エフェクト終結後の結果適用は {@link HitAndBlowScreen} に委譲する。
 */
public class HitAndBlowBoard extends Widget {
	/**
	 * Non-null only while an effect plays. render hides the turn text while it is set, and
	 * updateEffect clears it when the effect ends.
	 */
	private BlowEffect bubble;       // 判定エフェクト
	private HitBlowResult judgement;       // 判定
	private int[] guessDigits;             // 判定対象の数字

	private boolean numbersShown;   // 秘密の数字を表示するか
	private boolean opponentReady;   // 相手が数字を決定済みか
	private boolean resultShown;    // ゲーム終了時の結果表示
	private boolean won;            // 勝者フラグ
	/**
	 * Advanced on every updateEffect call, whether or not an effect is running; only the prompt
	 * arrow reads it.
	 */
	private int pulse;              // 矢印の揺れ用カウンタ
	private boolean mine;              // 自分の推測か

	/**
	 * When true, the turn text does not wait for opponentReady.
	 */
	private boolean isLocal;
	private boolean myTurn; // 自分の手番か

	private HitAndBlowScreen owner;

	public HitAndBlowBoard(HitAndBlowScreen owner, boolean local) {
		this.owner = owner;
		isLocal = local;
	}

	/** 数字の入力を促す文と、上下に揺れる矢印を描く。 */
	private final void drawPrompt(CanvasPainter painter) {
		String txt = AppRegistry.getPrimaryStrings().getStringByName("hab_message_input_my_number");
		String lang = AppRegistry.getSecondaryStrings().getStringByName("lang");
		// These four language codes get an 18pt bold font; every other code gets 24pt.
		if (lang.equals("es") || lang.equals("pt") || lang.equals("tr") || lang.equals("ru")) {
			painter.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE, 18));
		}
		else {
			painter.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE, 24));
		}
		painter.setColor(ArgbColor.blue);
		painter.drawTextCentered(txt, (getWidth() - 40) / 2, getHeight() / 2);

		// 文字描画後に誘い文の末尾を割り出して矢印を描画
		int[][] tri = { { -20, -10, -10, 10, 10, 20, 0 }, { 0, 0, -20, -20, 0, 0, 20 } };
		int halfWidth = -painter.measureTextWidth(txt) / 2;
		// halfWidth is minus half the text width, so this works out to the text centre plus half
		// the width plus 15. Example: board width 500 and text width 200 give a centre of 230,
		// halfWidth -100 and cx = 130 + 200 + 15 = 345, which is 15 px past the text's right end
		// at 330.
		int cx = Truncator.truncate((getWidth() - 40) / 2 + halfWidth) + -Truncator.truncate(halfWidth * 2) + 15;
		double baseY = getHeight() / 2;
		// Adds a 0 to 5 px bob; |sin| repeats every 180°, so at 4° per update the arrow cycles
		// every 45 updates.
		int cy = Truncator.truncate(baseY + Math.abs(Math.sin(pulse * 4 * Math.PI / 180)) * 5);
		for (int i = 0; i < tri[0].length; i++) {
			tri[0][i] += cx;
			tri[1][i] += cy;
		}
		painter.fillPolygonFromArray(tri);
	}

	/** 対局開始時の初期化（Screen.restart から呼ぶ）。 */
	public void reset() {
		numbersShown = false;
		opponentReady = false;
		resultShown = false;
		myTurn = false;
		bubble = null;
	}

	/**
	 * Screen.onUpdate から呼ぶ。エフェクトの更新・終結監視。
	 */
	public void updateEffect() {
		if (bubble != null) {
			bubble.update(null);
			if (bubble.isDead()) {
				// Cleared before applyJudgement on purpose. That call can chain through autoAnswer
				// and judgeGuess into showResult, which assigns a new effect, and clearing
				// afterwards would discard it.
				bubble = null;
				owner.applyJudgement(guessDigits, judgement, mine); // エフェクト終結→結果適用
			}
		}
		pulse++;
	}

	/** 判定結果と推測した側（自分/相手）を渡して1手分のエフェクトを開始する。終結後に結果が適用される。 */
	public void showResult(int[] n, HitBlowResult r, boolean mine) {
		guessDigits = n;
		judgement = r;
		this.mine = mine;
		// 推測した側から相手側へ向かうエフェクト
		int fromX = (mine ? width * 4 : width) / 5;
		int toX = (mine ? width : width * 4) / 5;
		bubble = new BlowEffect(owner.toDigitString(n), fromX, toX, height / 2, r);
	}

	public void setWon(boolean won) {
		this.won = won;
		// Once set, render shows the win/lose or replay-wait line instead of the turn text until
		// reset.
		resultShown = true;
	}

	public void setNumbersShown(boolean show) {
		numbersShown = show;
	}

	/** この盤面側の手番か */
	public void setMyTurn(boolean myTurn) {
		this.myTurn = myTurn;
	}

	public void setOpponentReady(boolean ready) {
		opponentReady = ready;
	}

	@Override
	public void render(CanvasPainter painter) {
		painter.pushMatrix();
		// Every return path below pops this matrix, so drawing uses board-local coordinates.
		painter.translate(left, top);
		//半透明の背景
		painter.setColor(new ArgbColor(255, 255, 255, 140));
		painter.fillRect(0, 0, width, height);
		//枠線を太く
		painter.setColor(ArgbColor.darkGray);
		painter.pushStrokeWidth();
		painter.setStrokeWidth(3.0F);
		painter.strokeRect(0, 0, width, height);
		painter.popStrokeWidth();
		if (!numbersShown) {
			drawPrompt(painter);
			painter.popMatrix();
			return;
		}

		// 秘密の数字
		owner.drawMyNumber(painter);
		owner.drawOpponentNumber(painter);
		// 判定エフェクト
		if (bubble != null) {
			bubble.render(painter);
		}

		String txt = null;
		if (resultShown) {
			// While the screen waits for a replay answer, the win/lose text is replaced by the
			// waiting message.
			if (!owner.isReplayWaiting()) {
				if (won) {
					painter.setColor(Colors.orangeColor);
					txt = "you_win";
				}
				else {
					painter.setColor(Colors.blueColor);
					txt = "you_lose";
				}
				painter.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE, 24));
				painter.drawTextCentered(AppRegistry.getPrimaryStrings().getStringByName(txt), getWidth() / 2, getHeight() - 24);
			}
			else {// もう一度するかの回答待ち
				painter.applyFontSpec(new FontStyle(18));
				painter.setColor(ArgbColor.blue);
				txt = AppRegistry.getPrimaryStrings().getStringByName("wait_replay_response");
				painter.drawTextCentered(txt, getWidth() / 2, getHeight() - 18);
			}
			painter.popMatrix();
			return;
		}

		// エフェクト中以外は手番を表示する
		if (bubble == null) {
			// A local game, or an online one where the opponent has fixed a number, shows whose
			// turn it is; otherwise it shows that the opponent is still choosing.
			boolean numbersKnown = isLocal || opponentReady;
			String key;
			if (numbersKnown) {
				key = myTurn ? "your_turn" : "opponents_turn";
			}
			else {
				key = "hab_opponent_thinking_number";
			}
			painter.applyFontSpec(new FontStyle(18));
			painter.setColor(ArgbColor.blue);
			txt = AppRegistry.getPrimaryStrings().getStringByName(key);
			painter.drawTextCentered(txt, getWidth() / 2, getHeight() - 18);
		}
		painter.popMatrix();
	}
}
