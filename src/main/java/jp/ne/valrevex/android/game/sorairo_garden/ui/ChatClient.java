/*
 * Keeps one chat connection's state: the local user, a cache of messages, member data and the chat
 * panels registered per group id. Each send method builds a JSON command or a ChatMessage and
 * passes it to the inherited send. JSON build errors are logged, not thrown. Panels are looked up
 * through getPanel, and a panel registered under "0001" takes over every lookup. disconnect sends
 * a leave for "0001" before closing the socket.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

import app.game.view.Clock;
import app.game.view.SyncMap;
import d.a.a.util.Logger;
import jp.ne.valrevex.android.game.sorairo_garden.chat.ChatMessage;
import jp.ne.valrevex.android.game.sorairo_garden.chat.ChatMessageCache;
import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;

import org.json.JSONObject;

public class ChatClient extends SocketClient {

	// フィールド
	protected UserInfo user; // 自分の情報
	/**
	 * Shared with ChatPanel, which reads it to render the log and clears it per group through
	 * clearLog.
	 */
	protected ChatMessageCache messageCache; // 発言の記録
	protected int groupIndex; // 部屋のID
	private MessageStore members; // 参加者情報
	/**
	 * Keyed by group id and filled only through registerPanel.
	 */
	protected SyncMap<String, ChatPanel> panels; // チャットパネル

	// コンストラクタ
	public ChatClient(int groupIndex, UserInfo user) {
		this.groupIndex = groupIndex;
		// Rebuilt from the passed name and colour so that the id comes from UserSession and the ip
		// is always empty.
		this.user = createUser(user.getName(), user.getColor());
		messageCache = new ChatMessageCache();
		members = new MessageStore();
		panels = new SyncMap<>();
	}

	private final UserInfo createUser(String name, int color) {
		return new UserInfo(UserSession.getUserId(), name, color, "");
	}

	// 接続の終了
	@Override
	public void disconnect() {
		// Returning early on a closed socket skips the leave message, which could not be sent
		// anyway.
		if (isClosed())
			return;
		// The leave is sent for group "0001" whatever groups were entered, before the socket is
		// closed.
		sendLeave("0001");
		super.disconnect();
	}

	// ログをクリアする
	public void clearLog(String groupId) {
		messageCache.clear(groupId);
		ChatPanel panel = getPanel(groupId);
		// Clearing the cache alone would leave the old rows on screen, so the panel's log view is
		// emptied too.
		if (panel != null)
			panel.clearLog();
	}

	// ゲッター
	public int getGroupIndex() {
		return groupIndex;
	}

	public ChatMessageCache getMessageCache() {
		return messageCache;
	}

	/**
	 * Example: with panels for "0001" and "0002" registered, getPanel("0002") returns the "0001"
	 * panel.
	 */
	public ChatPanel getPanel(String groupId) {
		// 0001 のパネルが登録されていればそれを優先する
		return panels.containsKey("0001") ? panels.get("0001") : panels
				.get(groupId);
	}

	public UserInfo getUser() {
		return user;
	}

	public MessageStore getMembers() {
		return members;
	}

	// 情報の変更
	public void changeColor(String groupId, int color) {
		// Skipping an unchanged colour avoids a needless member_info update.
		if (color == user.getColor())
			return;
		// UserInfo is replaced rather than changed in place, keeping the name and taking the
		// session id again.
		this.user = createUser(user.getName(), color);
		sendUserInfo(groupId);
	}

	// 入室
	public void sendEnter(String groupId) {
		try {
			// JSONObject.put throws a checked JSONException, which is why each command is wrapped
			// and only logged.
			send(new JSONObject().put("command", "enter")
					.put("group_id", groupId)
					.put("user_id", UserSession.getUserId())
					.put("name", user.getName())
					.put("color", user.getColor())
					.put("ip", user.getIp()));
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	// 参加者数読み込み
	public void sendMemberCount() {
		try {
			send(new JSONObject().put("command", "member_num"));
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	// 参加者リスト読み込み
	public void sendMemberInfo(String groupId) {
		try {
			send(new JSONObject().put("command", "member_info").put("group_id",
					groupId));
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	// チャットログ読み込み
	public void sendChatLog(String groupId) {
		try {
			send(new JSONObject().put("command", "chat_log").put("group_id",
					groupId));
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	// 退室
	public void sendLeave(String groupId) {
		try {
			send(new JSONObject().put("command", "out").put("group_id", groupId)
					.put("user_id", UserSession.getUserId()));
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	// 入場通知
	public void sendComingNotice(String groupId, String userName) {
		// The notice takes its colour and font size from the panel, so no notice is sent when no
		// panel matches.
		ChatPanel panel = getPanel(groupId);
		if (panel == null) {
			return;
		}
		ChatMessage chat = new ChatMessage();
		chat.setGroupId(groupId);
		// A user id of "-" marks a system notice; ChatPanel leaves its markup unescaped and shows
		// a blank name cell.
		chat.setUserId("-");
		chat.setToUserId("-");
		chat.setColor(panel.getBackColor().getRgb());
		chat.setFontSize(panel.getDefaultFontSize());
		chat.setIp("-");
		chat.setDate(new Clock());
		chat.setMessageName(user.getName());
		// ChatPanel replaces $user_coming with the localized text when it renders the row.
		chat.setMessage("<font color=#ff8800>★</font>&nbsp;$user_coming");
		send(chat.toJson());
	}

	// ユーザー情報の送信
	public void sendUserInfo(String groupId) {
		try {
			// Shares the member_info command with sendMemberInfo but adds the user's fields, with
			// an empty ip.
			send(new JSONObject().put("command", "member_info")
					.put("group_id", groupId)
					.put("user_id", UserSession.getUserId())
					.put("name", user.getName()).put("color", user.getColor())
					.put("ip", ""));
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	// メッセージの送信
	public void sendMessage(String text, String name, String groupId,
			String toUserId, int color, int fontSize) {
		// Unlike the notices, this is not wrapped in a try block, so any exception from toJson or
		// send reaches the caller.
		ChatMessage chat = new ChatMessage();
		chat.setGroupId(groupId);
		chat.setUserId(UserSession.getUserId());
		chat.setToUserId(toUserId);
		chat.setColor(color);
		chat.setFontSize(fontSize);
		chat.setIp("");
		chat.setDate(new Clock());
		chat.setMessageName(name);
		chat.setMessage(text);
		send(chat.toJson());
	}

	// 退場通知
	public void sendOutNotice(String groupId) {
		ChatPanel panel = getPanel(groupId);
		if (panel == null) {
			return;
		}
		ChatMessage chat = new ChatMessage();
		chat.setGroupId(groupId);
		chat.setUserId("-");
		chat.setToUserId("-");
		chat.setColor(panel.getBackColor().getRgb());
		chat.setFontSize(panel.getDefaultFontSize());
		chat.setIp("-");
		chat.setDate(new Clock());
		chat.setMessageName(user.getName());
		// Rendered by ChatPanel, which replaces $user_out the same way as the entry notice.
		chat.setMessage("<font color=#ff8800>★</font>&nbsp;$user_out");
		send(chat.toJson());
	}

	// チャットパネルの登録
	public void registerPanel(String groupId, ChatPanel panel) {
		// A later call with the same group id replaces the earlier panel.
		panels.put(groupId, panel);
	}

}
