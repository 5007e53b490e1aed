/*
 * Builds and drives one chat area on a multiplayer screen: a log view, an input row, and optional
 * settings and recipient controls, all registered with the screen. Typed or canned text goes
 * through handleInputButton and handleInput. These either send a chat message through the
 * ChatClient or, for text starting with $remove$, $out$ or $word$, send that command. Incoming
 * messages arrive through addMessage, or through refreshLog from the client's cache.
 * buildMessageHtml turns each one into an HTML table row and drops rows from ignored users and
 * private rows meant for others. layout must run again after visibility or compact changes, since
 * it reads those flags.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

import android.text.TextUtils;
import android.view.View;

import app.game.view.Action;
import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.StringIntListener;
import app.game.view.StringResolver;
import app.game.view.SyncList;
import app.game.view.TextLabel;
import app.game.view.TextWidget;
import app.game.view.Widget;
import app.game.view.DropdownSpinner;

import jp.ne.valrevex.android.game.sorairo_garden.SorairoGardenGame;
import jp.ne.valrevex.android.game.sorairo_garden.chat.ChatMessage;
import jp.ne.valrevex.android.game.sorairo_garden.chat.ChatMessageCache;
import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;
import jp.ne.valrevex.android.game.sorairo_garden.event.ColorListener;
import jp.ne.valrevex.android.game.sorairo_garden.event.ColorSettingsScreen;
import jp.ne.valrevex.android.game.sorairo_garden.event.MultiplayerScene;
import jp.ne.valrevex.android.game.sorairo_garden.event.ShutOutDialog;

import org.json.JSONObject;

public class ChatPanel implements ColorListener {
	/** 文字サイズ定数（％） */
	private static final int[] fontPercents = { 100, 50, 75, 100, 125, 150 };
	// 部品

	private ChatLogView logView; // メッセージのログ表示
	private TextWidget headerLabel; // ヘッダ文言
	private TextInput inputField; // メッセージ入力
	private TextLabel sendButton; // 送信ボタン
	private TextLabel clearButton; // クリアボタン
	private TextLabel colorButton; // 色設定
	private TextLabel shutButton; // 発言制限
	private DropdownSpinner fontSizeList; // 文字サイズ選択
	private DropdownSpinner userList; // 個人向けメッセージ選択
	private DropdownSpinner simpleMessageList; // 簡易メッセージ選択

	// フィールド
	private MultiplayerScene screen; // 画面
	private SorairoGardenGame game; // ゲーム
	private ChatClient client; // 接続データ
	private String groupId; // グループ
	/**
	 * Read only by layout; compact puts the settings on a single row and uses a 4 px gap under the
	 * log instead of 10.
	 */
	private boolean compact; // 画面がくっついている
	private ArgbColor backColor;
	private int defaultFontSize;
	private boolean showUserList;
	private boolean showSettings;
	/**
	 * Holds user ids. setFilter replaces it wholesale, and both rendering paths skip any message
	 * whose sender is listed.
	 */
	private SyncList<String> ignoreList; // 発言拒否リスト：userId
	/**
	 * Used as the background of both the log view and the input field.
	 */
	private ArgbColor userColor; // ユーザーの色（メッセージ欄背景色と同じ）

	// コンストラクタ
	public ChatPanel(MultiplayerScene screen, String groupId,
			ChatClient client, ArgbColor userColor, int width, int height) {
		this.screen = screen;
		this.client = client;
		this.groupId = groupId;
		this.userColor = userColor;
		ignoreList = new SyncList<String>();
		backColor = ArgbColor.black;
		this.defaultFontSize = 100;
		showUserList = true;
		showSettings = true;

		// The app host must be a SorairoGardenGame, or this cast throws ClassCastException.
		game = (SorairoGardenGame) AppRegistry.getAppHost();
		buildWidgets(width, height);
	}

	// 部品生成
	private final void buildWidgets(int width, int height) {
		// Primary 言語セット
		StringResolver resolver = AppRegistry.getPrimaryStrings();
		// ログ表示
		logView = new ChatLogView(width, height, userColor);
		screen.addComponent(logView);

		// ヘッダ文言
		headerLabel = new TextWidget(resolver.getStringByName("message"));
		screen.addComponent(headerLabel);

		// 発言欄設定
		inputField = new TextInput();
		inputField.setBackground(userColor);
		inputField.setSize(180, 30);
		// Enter is treated as a click just inside the send button's corner, so the same hit test
		// in handleInputButton sends the text.
		inputField.setActionListener(new Action() {
			@Override
			public void run() {
				handleInputButton(sendButton.getLeft() + 1,
						sendButton.getTop() + 1, 0);
				sendButton.setHovered(false);
			}
		});
		inputField.setFocusListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The log view loses focus while typing; handleInputButton makes it focusable
					// again after any button is handled.
					logView.setFocusableView(false);
				}
			}
		});
		screen.addComponent(inputField);

		// 発言ボタン
		sendButton = new LocalizedButton(resolver.getStringByName("send_message"));
		screen.addComponent(sendButton);

		// 簡易メッセージリスト
		String[] simpleMessageTitles = getSimpleMessageTitles();
		String[] messages = new String[simpleMessageTitles.length];
		// Entry 0 is the list's title; the other entries show the "_title" label, while the text
		// sent uses the key without that suffix.
		messages[0] = resolver.getStringByName(simpleMessageTitles[0]);
		for (int i = 1; i < simpleMessageTitles.length; i++) {
			messages[i] = resolver.getStringByName(simpleMessageTitles[i] + "_title");
		}
		simpleMessageList = new CustomSpinner(messages);
		simpleMessageList.setSize(160, 24);
		screen.addComponent(simpleMessageList);
		simpleMessageList.setListener(new StringIntListener() {
			@Override
			public void onSelected(String item, int id) {
				// Id 0 is the title row and sends nothing. The selection is reset to 0 so the same
				// item can be picked again.
				if (id <= 0)
					return;
				StringResolver res = AppRegistry.getPrimaryStrings();
				handleInput(res.getStringByName(getSimpleMessageTitles()[id]));
				simpleMessageList.setSelection(0);
				refreshLayout();
			}
		});

		// 文字サイズ選択
		String[] fontSizes = new String[6];
		fontSizes[0] = resolver.getStringByName("font_size");
		fontSizes[1] = resolver.getStringByName("font_size_minimum");
		fontSizes[2] = resolver.getStringByName("font_size_small");
		fontSizes[3] = resolver.getStringByName("font_size_medium");
		fontSizes[4] = resolver.getStringByName("font_size_large");
		fontSizes[5] = resolver.getStringByName("font_size_maximum");
		fontSizeList = new CustomSpinner(fontSizes);
		fontSizeList.setSize(100, 24);
		screen.addComponent(fontSizeList);

		// 文字色選択
		colorButton = new LocalizedButton(resolver.getStringByName("message_color"));
		screen.addComponent(colorButton);
		// client may be null here, in which case the colour starts as black.
		if (client == null) {
			setSelectedColor(ArgbColor.black);
		} else {
			setSelectedColor(new ArgbColor(client.getUser().getColor()));
		}

		// 発言制限
		shutButton = new LocalizedButton(resolver.getStringByName("shut_out"));
		screen.addComponent(shutButton);

		// メンバー選択
		userList = new CustomSpinner(new String[] { AppRegistry.getPrimaryStrings().getStringByName("all_users") });
		userList.setSize(160, 24);
		screen.addComponent(userList);

		// クリアボタン
		clearButton = new LocalizedButton(
				resolver.getStringByName("clear_message"));
		screen.addComponent(clearButton);
		refreshLayout();
	}

	/**
	 * Places widgets left to right with a 10 px gap; widths 180 and 60 starting at 5 give lefts of
	 * 5, 195 and 265.
	 */
	private final void layoutRow(int left2, int top2, Widget... components) {
		int left = left2;
		int pad = 10;
		for (int i = 0; i < components.length; i++) {
			Widget comp = components[i];
			comp.setPosition(left, top2);
			left += comp.getWidth() + pad;
		}
	}

	// 内部制御値をタグ値に変換
	private final int toFontSize(int size) {
		// Example: a stored size of 100 renders as 80% in the generated HTML.
		return size - 20;
	}

	// 再レイアウト（処理なし）
	private final void refreshLayout() {
	}

	// メッセージの HTML 表現を生成
	private final String buildMessageHtml(ChatMessage chat) {
		// ブロック判定
		if (ignoreList.contains(chat.getUserId()))
			return null;
		// 個別表示判定
		boolean isPrivate = false;
		// A recipient of "-" means everyone; a private message is shown only to its sender or its
		// recipient, and others get null.
		if (!chat.getToUserId().equals("-")) {
			if (!(chat.getUserId().equals(UserSession.getUserId()) || chat
					.getToUserId().equals(UserSession.getUserId()))) {
				return null;
			} else {
				isPrivate = true;
			}
		}

		// 生成
		int fontSize = toFontSize(chat.getFontSize());
		// Encoded once and reused both for the name cell and for $name in notices.
		String nameHtml = TextUtils.htmlEncode(chat.getMessageName());
		StringBuffer buf = new StringBuffer();
		buf.append("<tr><td style='vertical-align: top; white-space: nowrap; font-size: ");
		buf.append(fontSize);
		buf.append("%; color: #");
		buf.append(UserSession.toHexColor(chat.getColor()));
		buf.append(";'>");
		// System notices and rows named "-" leave the name cell blank.
		if (chat.getMessageName().equals("-") || chat.getUserId().equals("-")) {
			buf.append("&nbsp;");
		} else {
			if (isPrivate) {
				buf.append("<span style='font-style: italic;'>");
				buf.append(nameHtml);
				buf.append("</span>");
			} else {
				buf.append(nameHtml);
			}
		}
		buf.append("</td><td>&nbsp;&nbsp;</td><td style='vertical-align: top; font-size: ");
		buf.append(fontSize);
		buf.append("%; color: #");
		buf.append(UserSession.toHexColor(chat.getColor()));
		buf.append(";'>");
		// Only the entry and leave notices (user id "-") carry markup of their own.
		String message = chat.getUserId().equals("-") ? chat.getMessage()
				: TextUtils.htmlEncode(chat.getMessage());
		// Placeholders are replaced after escaping, so the localized strings are inserted as HTML
		// as they stand.
		if (message.contains("$user_coming")) {
			StringResolver resolver = AppRegistry.getPrimaryStrings();
			message = message.replace("$user_coming",
					resolver.getStringByName("user_coming")).replace("$name", nameHtml);
		} else {
			if (message.contains("$user_out")) {
				StringResolver resolver = AppRegistry.getPrimaryStrings();
				message = message.replace("$user_out",
						resolver.getStringByName("user_out")).replace("$name", nameHtml);
			}
		}
		buf.append(message);
		buf.append("  <span style='font-size: 50%; color: #888888;'>[");
		buf.append(chat.getDate().format());
		buf.append("]</span>");
		buf.append("</td></tr>");
		return buf.toString();
	}

	// 簡易メッセージリスト
	private final String[] getSimpleMessageTitles() {
		return new String[] { "simple_message_title", "simple_message_rom",
				"simple_message_tel", "simple_message_tadaima",
				"simple_message_okaeri", "simple_message_yoroshiku",
				"simple_message_thank_you", "simple_message_ellipses",
				"simple_message_long_thinking", "simple_message_coming",
				"simple_message_win", "simple_message_lose",
				"simple_message_one_more_turn", "simple_message_gowasu",
				"simple_message_musical_notation", "simple_message_heart",
				"simple_message_born", "simple_message_smile",
				"simple_message_dark_smile", "simple_message_relax",
				"simple_message_bikkuri", "simple_message_hatena",
				"simple_message_left", "simple_message_up",
				"simple_message_right", "simple_message_down" };
	}

	// 特定のメンバーに向けたメッセージか
	private final boolean hasRecipient() {
		// Index 0 is "all users", so any higher index names one recipient.
		return (userList.getSelectedIndex() > 0);
	}

	// メッセージ送信処理
	private final boolean handleInput(String text) {
		// Returns true when the input field should be cleared. It returns false for a missing
		// recipient, a malformed command or a failed command build, leaving the text in place.
		String name = client.getUser().getName();
		// Text is cut to its first 100 characters before validation and sending.
		String cutText = (100 < text.length()) ? text
				.substring(0, 100) : text;
		// Returning true here discards invalid text: the field is cleared and nothing is sent.
		if (!UserSession.isValidName(cutText, null))
			return true;

		String toUserId = "-";
		String toUserName = userList.getSelectedItem();
		if (toUserName == null)
			toUserName = "-";
		if (hasRecipient()) {
			toUserId = client.getMembers().findUserIdByName(toUserName);
			if (toUserId == null) // 希望ユーザが見つからない
				return false;
			// The sender label becomes "sender → recipient" so both ends see who a private message
			// went to.
			name = name + " \u2192 " + toUserName; // 矢印
		}
		String[] tokens = null;
		// Tokens split on single spaces. "$remove$ 0002" targets group 0002, "$remove$" alone
		// targets this panel's group, and more tokens are rejected.
		if (cutText.startsWith("$remove$")) {
			String groupId;
			tokens = cutText.split(" ");
			if (tokens.length == 2) {
				groupId = tokens[1];
			} else if (tokens.length == 1) {
				groupId = getGroupId();
			} else {
				return false;
			}
			try {
				client.send(new JSONObject().put("command", "$remove$").put(
						"group_id", groupId));
			} catch (Exception e) {
				return false;
			}
		} else if (cutText.startsWith("$out$")) {
			// Takes either "$out$ group user" or "$out$ user", the latter using this panel's
			// group.
			String groupId;
			String userId;
			tokens = cutText.split(" ");
			if (tokens.length == 3) {
				groupId = tokens[1];
				userId = tokens[2];
			} else if (tokens.length == 2) {
				groupId = getGroupId();
				userId = tokens[1];
			} else {
				return false;
			}
			try {
				client.send(new JSONObject().put("command", "$out$")
						.put("group_id", groupId).put("user_id", userId));
			} catch (Exception e) {
				return false;
			}
		} else if (cutText.startsWith("$word$")) {
			// Takes either "$word$ group word" or "$word$ word", the latter using this panel's
			// group.
			String groupId;
			String word;
			tokens = cutText.split(" ");
			if (tokens.length == 3) {
				groupId = tokens[1];
				word = tokens[2];
			} else if (tokens.length == 2) {
				groupId = getGroupId();
				word = tokens[1];
			} else {
				return false;
			}
			try {
				client.send(new JSONObject().put("command", "$word$")
						.put("group_id", groupId).put("word", word));
			} catch (Exception e) {
				return false;
			}
		} else {
			// Plain text goes out with the chosen colour's RGB and the selected font percentage.
			client.sendMessage(cutText, name, getGroupId(), toUserId,
					getSelectedColor().getRgb(), getFontSize());
		}
		return true;
	}

	// 設定関連部品の表示・非表示切り替え
	public void setSettingsVisible(boolean visible) {
		// Each widget is removed first and re-added only when shown. layout must run again to pick
		// up the new showSettings value.
		screen.removeComponent(fontSizeList);
		if (visible) {
			screen.addComponent(fontSizeList);
			screen.removeComponent(colorButton);
			screen.addComponent(colorButton);
			screen.removeComponent(clearButton);
			screen.addComponent(clearButton);
			screen.removeComponent(shutButton);
			screen.addComponent(shutButton);
		} else {
			screen.removeComponent(colorButton);
			screen.removeComponent(clearButton);
			screen.removeComponent(shutButton);
		}
		fontSizeList.setVisible(visible);
		colorButton.setVisible(visible);
		clearButton.setVisible(visible);
		shutButton.setVisible(visible);
		showSettings = visible;
	}

	// 参加者リスト部品の表示・非表示切り替え
	public void setUserListVisible(boolean visible) {
		screen.removeComponent(userList);
		if (visible) {
			screen.addComponent(userList);
		}
		userList.setVisible(visible);
		// Read by layout to decide whether the recipient list takes a place in the second row.
		showUserList = visible;
	}

	// 参加者リスト更新
	public void updateMembers(final UserInfo[] users) {
		// The list is read and changed on the UI thread, after its spinner is built there; member
		// updates come from the network thread.
		AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showMembers(users);
			}
		});
	}

	/**
	 * Rebuilds the recipient list with "all users" first, then tries to keep the earlier selection
	 * by name.
	 */
	private final void showMembers(UserInfo[] users) {
		String[] names = new String[users.length + 1];
		names[0] = AppRegistry.getPrimaryStrings().getStringByName("all_users");
		for (int i = 0; i < users.length; i++) {
			names[i + 1] = users[i].getName();
		}

		String selectedName = userList.getSelectedItem();
		userList.setItems(names);

		// With no earlier selection, "all users" at index 0 is selected.
		int selected = 0;
		if (selectedName != null) {
			selected = -1;
			for (int id = 1; id < names.length; id++) {
				if (selectedName.equals(names[id])) {
					selected = id;
				}
			}
			// The previously chosen member is still present, so that selection carries over.
			if (selected != -1) {
				userList.setSelection(selected);
				return; // 選択が継承された
			}
			String name = client.getUser().getName();
			for (int id = 1; id < names.length; id++) {
				if (selectedName.equals(name)) {
					selected = id;
				}
			}
			if (selected == -1) {
				return;
			}
		}
		userList.setSelection(selected);
	}

	// 部品表示
	public void layout(int left, int top) {
		// Example: top 0, a log height of 200 and not compact put the input row at 210, the
		// settings row at 244 and the clear/shut row at 278.
		logView.setPosition(left, top);
		int rowTop = top;
		rowTop += logView.getHeight();
		if (compact) {
			rowTop += 4; // 微調整
		} else {
			rowTop += 10;
		}
		left += 5;
		layoutRow(left, rowTop, headerLabel, inputField, sendButton,
				simpleMessageList);
		if (compact) {
			if (showUserList) {
				rowTop += 34;
				layoutRow(left, rowTop, fontSizeList, userList, colorButton,
						clearButton, shutButton);
			} else if (showSettings) {
				rowTop += 34;
				layoutRow(left, rowTop, fontSizeList, colorButton, clearButton,
						shutButton);
			}
		} else {
			if (showUserList) {
				rowTop += 34;
				layoutRow(left, rowTop, fontSizeList, userList, colorButton);
			} else if (showSettings) {
				rowTop += 34;
				layoutRow(left, rowTop, fontSizeList, colorButton);
			}
			if (showSettings) {
				rowTop += 34;
				layoutRow(left, rowTop, clearButton, shutButton);
			}
		}
	}

	// 条件設定
	public void setFilter(SyncList<String> filter) {
		ignoreList = filter;
		// The whole log is rebuilt so that rows from newly ignored users disappear, and the screen
		// is told to refresh the member display.
		refreshLog(client.getMessageCache()); // 全体の発言リスト
		screen.onMembersUpdated(getGroupId(), client.getMembers().getEntries(getGroupId()));
	}

	@Override
	public void onColorSelected(ArgbColor color) {
		setSelectedColor(color);
		// Also updates the client's user, where changeColor returns early if the colour is the
		// same, and then passes that user to the game.
		client.changeColor(getGroupId(), color.getRgb());
		game.setMember(client.getUser());
	}

	// メッセージ登録
	public void addMessage(ChatMessage chat) {
		if (ignoreList.contains(chat.getUserId()))
			return;

		// Returns null when the row is filtered out, such as a private message between other
		// users.
		String row = buildMessageHtml(chat);
		if (row == null) {
			return;
		}

		String content = logView.getHtml();

		StringBuffer buf = new StringBuffer();
		// The first message opens the table; later ones are appended by cutting off the last
		// closing tag and adding it back after the new row.
		if (content.lastIndexOf("</table>") == -1) {
			buf.append("<table style='border-style: none;'>");
		} else {
			buf.append(content);
			buf.delete(buf.lastIndexOf("</table>"), buf.length());
		}
		buf.append(row);
		buf.append("</table>");
		logView.setHtml(buf.toString());
	}

	// ログクリア
	public void clearLog() {
		logView.clear();
	}

	// ゲッター
	public ArgbColor getBackColor() {
		return backColor;
	}

	public int getDefaultFontSize() {
		return defaultFontSize;
	}

	public String getGroupId() {
		return groupId;
	}

	public SyncList<String> getFilter() {
		return ignoreList;
	}

	public ArgbColor getSelectedColor() {
		// The colour button's text colour doubles as the stored message colour.
		return colorButton.getTextColor();
	}

	public int getFontSize() {
		int index = fontSizeList.getSelectedIndex();
		// With no selection the size falls back to 100.
		if (index == -1) {
			return 100;
		}
		return fontPercents[index];
	}

	public Widget getLogView() {
		return logView;
	}

	// ボタン操作の処理
	public boolean handleInputButton(double x, double y, int id) {
		// Buttons are tested in this order and the first hit wins. False means no button was hit,
		// so the caller may handle the touch elsewhere.
		if (sendButton.isHitAt(x, y)) {
			String inputText = UserSession.escapeImgTag(inputField.getText());
			// Empty input counts as handled but sends nothing and leaves the log's focus as it
			// was.
			if (inputText.length() == 0) {
				return true;
			}
			// The field is cleared only when handleInput reports success or discarded text.
			if (handleInput(inputText)) {
				inputField.setText("");
			}
		} else if (clearButton.isHitAt(x, y)) {
			client.clearLog(getGroupId());
		} else if (colorButton.isHitAt(x, y)) {
			game.setEvent(new ColorSettingsScreen(screen,
					new ArgbColor(client.getUser().getColor()), this));

		} else if (shutButton.isHitAt(x, y)) {
			game.setEvent(new ShutOutDialog(screen, client.getMembers(), this,
					ignoreList));
		} else {
			return false;
		}
		// Undoes the focus block set when the input field gained focus.
		logView.setFocusableView(true);
		return true;
	}

	// ログ全体表示更新（reload 相当）
	public void refreshLog(ChatMessageCache cache) {
		// Unlike addMessage, this rebuilds the table from every cached message of this group.
		ChatMessage[] messages = cache.getMessages(getGroupId());
		StringBuffer buf = new StringBuffer();
		buf.append("<table style='border-style: none;'>");
		for (int i = 0; i < messages.length; i++) {
			if (ignoreList.contains(messages[i].getUserId()))
				continue;
			String row = buildMessageHtml(messages[i]);
			if (row == null)
				continue;
			buf.append(row);
		}
		buf.append("</table>");
		logView.setHtml(buf.toString());
	}

	// セッター
	public void setCompact(boolean compact) {
		// Takes effect on the next call to layout.
		this.compact = compact;
	}

	public void setSelectedColor(ArgbColor color) {
		colorButton.setTextColor(color);
	}
}
