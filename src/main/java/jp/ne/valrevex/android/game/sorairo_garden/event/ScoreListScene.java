/*
 * Overlay listing the members of the current base group as ResultPanel rows, drawn over the scene
 * that opened it. Touches send record requests through ServerApi. A panel's summary area and the
 * all-members button ask for summary records. A panel's detail area, and the name field with its
 * button, ask for a detailed record. updateRecord and openResult are the entry points that put
 * received records on screen, the latter by opening ResultScene over this screen. buildRecordText
 * formats the win/loss text used here and in ResultScene.
 */
package jp.ne.valrevex.android.game.sorairo_garden.event;

import app.game.view.Action;
import app.game.view.AlertMessage;
import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.StringResolver;
import app.game.view.SyncList;
import app.game.view.TextInputView;
import app.game.view.TextWrapper;
import app.game.view.Truncator;

import jp.ne.valrevex.android.game.sorairo_garden.chat.ErrorCodes;
import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.PlayerInfo;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ServerApi;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;

public class ScoreListScene extends MultiplayerScene {
	/**
	 * Drawn beneath this overlay on every frame.
	 */
	private MultiplayerScene parentScene;
	private ServerApi connection;
	/**
	 * Name typed for the last by-name detail request. It is null after a panel detail request,
	 * which makes ResultScene look the name up itself.
	 */
	private String userName;
	private SyncList<ResultPanel> memberWidgets;
	private LocalizedButton allButton;
	private LocalizedButton resultButton;
	private LocalizedButton closeButton;
	private TextInputView nameField;
	/**
	 * Snapshot of the group's members taken at reset. The all-members button iterates it.
	 */
	private UserInfo[] members;
	
	public ScoreListScene(MultiplayerScene parent, ServerApi connection) {
		parentScene = parent;
		this.connection = connection;
		// Must exist before reset(), because onReset fills it.
		memberWidgets = new SyncList<ResultPanel>();
		reset();
	}

	/**
	 * Wins and losses are padded to 4 characters, followed by the percentage. For example, 3 wins
	 * and 1 loss give 75.0 before truncation. With no games, 0.0 / 0.0 yields NaN. The bracketed
	 * default part appears only when a default count is non-zero; for example, 2 default wins and
	 * 0 default losses add only the default-wins label and 2.
	 */
	public String buildRecordText(int wins, int loses, int fixedWins, int fixedLoses) {
		StringResolver resolver = AppRegistry.getPrimaryStrings();
		StringBuffer buffer = new StringBuffer();
		buffer.append(TextWrapper.pad(wins, 4, ' '));
		buffer.append(resolver.getStringByName("wins"));
		buffer.append(TextWrapper.pad(loses, 4, ' '));
		buffer.append(resolver.getStringByName("loses"));
		buffer.append("  ");
		buffer.append(resolver.getStringByName("winning_percentage"));
		buffer.append("  ");
		double percentage = ((double)wins / (double)(wins + loses)) * 100;
		buffer.append(Truncator.truncate(percentage));
		buffer.append('%');
		
		if (fixedWins != 0 || fixedLoses != 0) {
			buffer.append("  ");
			buffer.append(resolver.getStringByName("opening_parenthesis"));
			if (fixedWins != 0) {
				buffer.append(resolver.getStringByName("default_wins"));
				buffer.append(fixedWins);
			}
			if (fixedWins != 0 && fixedLoses != 0) {
				buffer.append(", ");
			}
			if (fixedLoses != 0) {
				buffer.append(resolver.getStringByName("default_loses"));
				buffer.append(fixedLoses);
			}
			buffer.append(resolver.getStringByName("closing_parenthesis"));
		}
		return buffer.toString();
	}
	public void openResult(String userId, PlayerInfo[] members) {
		// Re-enables the detail area of the matching panel, which was disabled when the request
		// was sent.
		for (int n = memberWidgets.size() - 1; 0 <= n; n--) {
			ResultPanel panel = memberWidgets.get(n);
			if (panel.getUserId().equals(userId)) {
				panel.setDetailEnabled(true);
				break;
			}
		}
		game.setEvent(new ResultScene(this, connection, userId, userName, members));
	}
	public void updateRecord(String targetUserId, int wins, int loses, int fixedWins, int fixedLoses) {
		// Hidden-name users never get their panel text replaced.
		if (UserSession.isHiddenName(targetUserId)) {
			return;
		}
		for (int n = memberWidgets.size() - 1; 0 <= n; n--) {
			ResultPanel panel = memberWidgets.get(n);
			if (panel.getUserId().equals(targetUserId)) {
				panel.setText(buildRecordText(wins, loses, fixedWins, fixedLoses));
				break;
			}
		}
	}
	@Override 
	public boolean onTouchDown(double x, double y, int button) {
		if (closeButton.isHitAt(x, y)) {
			close();
			return true;
		}
		if (allButton.isHitAt(x, y)) {
			// Sends one summary request per member, skipping hidden-name users.
			for (int n = 0; n < members.length; n++) {
				if (!UserSession.isHiddenName(members[n].getUserId())) {
					connection.sendRecord(members[n].getUserId());
				}
			}
			return true;
		}
		if (resultButton.isHitAt(x, y)) {
			String name = nameField.getText();
			// Code 0 accepts the name; 1 and 3 show the empty-name message and 2 the letter
			// message. Any other code leaves message null.
			int errorCode = UserSession.validateName(name);
			if (errorCode == 0) {
				userName = name;
				connection.requestRecordDetailByName(name);
			} else {
				StringResolver resolver = AppRegistry.getPrimaryStrings();
				String message = null;
				if (errorCode == 1) {
					message = resolver.getStringByName("ERROR_INPUT_EMPTY_NAME");
				} else if (errorCode == 2) {
					message = resolver.getStringByName("ERROR_INPUT_LETTER_NAME");
				} else if (errorCode == 3) {
					message = resolver.getStringByName("ERROR_INPUT_EMPTY_NAME");
				}
				new AlertMessage("alert_name_input_error", resolver.getStringByName("TITLE_ERROR_NAME"), message).show(true);
			}
			return true;
		}
		for (int n = memberWidgets.size() - 1; 0 <= n; n--) {
			ResultPanel panel = memberWidgets.get(n);
			// Panels are tested from last to first, and the first hit on either area ends the
			// search.
			if (panel.isAbstractHit(x, y)) {
				String userId = panel.getUserId();
				if (UserSession.isHiddenName(userId)) {
					UserSession.showGuestDisabledAlert();
				} else {
					connection.sendRecord(userId);
				}
				return true;
			} else if (panel.isDetailHit(x, y)) {
				String userId = panel.getUserId();
				if (UserSession.isHiddenName(userId)) {
					UserSession.showGuestDisabledAlert();
				} else {
					// Disabled so the same detail cannot be requested twice before openResult
					// re-enables it.
					panel.setDetailEnabled(false);
					userName = null;
					connection.requestRecordDetail(userId);
				}
				return true;
			}
		}
		return false;
	}
	@Override 
	protected void onReset() {
		StringResolver resolver = AppRegistry.getPrimaryStrings();
		allButton = new LocalizedButton(resolver.getStringByName("all_members"));
		addComponent(allButton);
		// Members are read from the base group code derived from the connection's group index, not
		// from this scene's groupIndex.
		members = connection.getMembers().getEntries(ErrorCodes.getBaseCode(connection.getGroupIndex()));
		for (int n = 0; n < members.length; n++) {
			memberWidgets.add(new ResultPanel(this, members[n]));
		}
		nameField = new TextInputView();
		nameField.setSize(210, 30);
		nameField.setActionListener(new Action() {
			
			@Override
			public void run() {
				// Pressing the field's action key simulates a primary touch one pixel inside the
				// result button. It therefore runs the same validation and request as a tap, then
				// clears the hover state the simulated touch may leave.
				onTouchDown(resultButton.getLeft() + 1, resultButton.getTop() + 1, 0);
				resultButton.setHovered(false);
			}
		});
		addComponent(nameField);
		resultButton = new LocalizedButton(resolver.getStringByName("result_detail"));
		addComponent(resultButton);
		resolver = AppRegistry.getSecondaryStrings();
		closeButton = new LocalizedButton(resolver.getStringByName("close"));
		addComponent(closeButton);
		relayout();
	}
	@Override protected void onDraw(CanvasPainter g) {
		parentScene.draw(g);
		g.setColor(new ArgbColor(0, 0, 0, 200));
		g.fillRect(0, 0, drawWidth, drawHeight);
		g.setColor(ArgbColor.white);
		g.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE, 18));
		StringResolver resolver = AppRegistry.getPrimaryStrings();
		g.drawText(resolver.getStringByName("score_list"), 20, 40);
		g.applyFontSpec(new FontStyle(14));
		String text = resolver.getStringByName("score_list_explain");
		String[] texts = text.split("\n");
		int offset = 70;
		for (int n = 0; n < texts.length; n++) {
			g.drawText(texts[n], 20, offset);
			offset += 22;
		}
		// Panels are painted here rather than as registered components, because they were never
		// passed to addComponent.
		for (int n = 0, length = memberWidgets.size(); n < length; n++) {
			ResultPanel panel = memberWidgets.get(n);
			panel.render(g);
		}
		g.drawText(resolver.getStringByName("by_name_explain"), 20, drawHeight - 105);
		g.drawText(resolver.getStringByName("name"), 20, drawHeight - 70);	// input field
		g.setColor(ArgbColor.gray);
		g.drawLine(10, drawHeight - 130, drawWidth - 10, drawHeight - 130);
		g.drawLine(10, drawHeight - 50, drawWidth - 10, drawHeight - 50);
	}
	@Override protected void onLayout() {
		final int LEFT_N = 20;
		// allButton is right-aligned with a 20-pixel margin. Its height also sets the row step for
		// the panels.
		int allWidth = allButton.getWidth();
		allButton.setPosition(drawWidth - allWidth - LEFT_N, 75);
		int ButtonTop = 110;
		int buttonHeight = allButton.getHeight();
		int left = LEFT_N;
		int buttonVMargin = 10;
		int offset = ButtonTop;
		// Rows start at y 110 and step by button height plus 10. For example, a 30-pixel button
		// gives 110, 150, 190 and so on. After a row pushes offset past drawHeight minus 160, the
		// next panel starts a new column half the width to the right.
		for (int n = 0, length = memberWidgets.size(); n < length; n++) {
			ResultPanel panel = memberWidgets.get(n);
			panel.setPosition(left, offset);
			offset += buttonHeight + buttonVMargin;
			if (drawHeight - 160 < offset) {
				left += drawWidth / 2;
				offset = ButtonTop;
			}
		}
		CanvasPainter g = AppRegistry.getPainter();
		g.applyFontSpec(new FontStyle(14));
		StringResolver resolver = AppRegistry.getPrimaryStrings();
		// The name field starts 20 pixels after the "name" label, which onDraw paints at x 20,
		// measured in the same 14-point font.
		int right = LEFT_N + g.measureTextWidth(resolver.getStringByName("name")) + LEFT_N;
		int inputTop = drawHeight - 90;
		nameField.setPosition(right, inputTop);
		resultButton.setPosition(right + nameField.getWidth() + LEFT_N, inputTop);
		closeButton.centerAt(drawWidth / 2, drawHeight - 25);
	}

}
