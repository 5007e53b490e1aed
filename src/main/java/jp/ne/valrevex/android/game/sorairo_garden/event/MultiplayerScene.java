/*
 * Base screen for the networked chat areas. It turns JSON events from the chat client into updates
 * of the per-group member lists, the message cache and the chat panels, and it answers the connect
 * event with a "cert" login request. A "state" event shows an alert and sets closeRequested. The
 * next update() then runs close(), which saves preferences and disconnects, and for the states
 * "-4" and "-9" it also moves on to the login scene. Subclasses draw through drawOverlay, lay
 * themselves out in onLayout (which relayout runs on the UI thread) and can share the gradient
 * background cached by drawCached.
 */
package jp.ne.valrevex.android.game.sorairo_garden.event;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.PreferenceStore;
import app.game.view.Sprite;
import app.game.view.StringResolver;
import app.game.view.SyncList;
import app.game.view.TextWidget;
import app.game.view.Widget;
import d.a.a.b.c.screen.widget.Screen;
import d.a.a.util.Logger;

import jp.ne.valrevex.android.game.sorairo_garden.SorairoGardenGame;
import jp.ne.valrevex.android.game.sorairo_garden.area.AreaSelectScene;
import jp.ne.valrevex.android.game.sorairo_garden.chat.ChatMessage;
import jp.ne.valrevex.android.game.sorairo_garden.chat.ChatMessageCache;
import jp.ne.valrevex.android.game.sorairo_garden.chat.ErrorCodes;
import jp.ne.valrevex.android.game.sorairo_garden.chat.MessageListener;
import jp.ne.valrevex.android.game.sorairo_garden.chat.StringTable;
import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;
import jp.ne.valrevex.android.game.sorairo_garden.event.scene.LoginScene;
import jp.ne.valrevex.android.game.sorairo_garden.ui.Callback;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ChatClient;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ChatPanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.MessageStore;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;

import org.json.JSONObject;

public class MultiplayerScene extends Screen implements MessageListener {
	/**
	 * Matched against incoming "group_id" values by ErrorCodes.matchesCode. A value of 10 or more
	 * makes close() switch to area selection.
	 */
	protected int groupIndex;
	protected SorairoGardenGame game;
	/**
	 * Not assigned here. close() tolerates null, but processEvent calls it without a check, so it
	 * must be set before any event arrives.
	 */
	protected ChatClient roomManager;
	protected Callback callback;
	protected String roomName;
	/**
	 * Set only by the states "-4" and "-9". It makes update() open the login scene after closing.
	 */
	protected boolean exitRequested;
	protected boolean paused;
	/**
	 * When true, close() stops the background music player.
	 */
	protected boolean bgmEnabled = true;
	protected StringTable stringTable;
	protected int drawWidth;
	protected int drawHeight;
	/**
	 * Gradient image built by the first successful drawCached call. Later calls reuse it whatever
	 * size they ask for.
	 */
	protected Sprite cachedBitmap;
	/**
	 * Set when the game cannot create the image; drawCached then paints the gradient directly
	 * every time.
	 */
	protected boolean useFallback;
	
	public MultiplayerScene() {
		super();
		game = (SorairoGardenGame)AppRegistry.getAppHost();
		callback = game;
		drawWidth = game.getDrawWidth();
		drawHeight = game.getAreaHeight();
		new SyncList<Object>();
		new SyncList<Object>();
	}
	@Override
	public void relayout() {
		// Posts onLayout to the activity's UI thread, so subclass layout code runs there whichever
		// thread calls relayout.
		AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onLayout();
			}
		});
	}
	
	/**
	 * Plays the "coming" sound only when the event's group matches groupIndex, the entering user
	 * is someone else, and the bell setting is on. A missing key is logged and not thrown.
	 */
	public void showComingNotice(JSONObject object) {
		try {
			String areaCode = object.getString("group_id");
			if (ErrorCodes.matchesCode(areaCode, groupIndex)) {
				String userId = object.getString("user_id");
				if (!userId.equals(UserSession.getUserId()) && UserSession.isBellEnabled()) {
					game.queueSoundEffect("coming");
				}
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}
	
	protected void drawOverlay(CanvasPainter painter) {}
	public String getAppName() {
		return AppRegistry.getPrimaryStrings().getStringByName("app_name");
	}
	public void onServerMessage(String message) {
		game.setMessage(message, true);
	}
	/**
	 * closeRequested is set for every state value, so any state event closes the scene on the next
	 * update(). Only "-4" and "-9" also lead to the login scene.
	 */
	public void onStateChanged(final String status) {
		game.showMessageAlert(status, true);
		if (status.equals("-4") || status.equals("-9")) {
			exitRequested = true;
		}
		closeRequested = true;
	}
	public void onMemberCount(String area, int count) { }
	public void onMembersUpdated(String area, UserInfo[] users) {
		
	}
	/**
	 * Dispatches on the "command" key. It returns true when the command was recognised, even when
	 * it was ignored because no panel is open. It returns false for unknown commands and on any
	 * exception, so subclasses can fall back to their own handling.
	 */
	protected boolean processEvent(JSONObject object) {
		String command = null;
		try {
			command = (String)object.get("command");
			
			// The member entry is stored even when no panel is open for that group. The panel is
			// refreshed only if one exists.
			if (command.equals("member_info")) {
				String areaCode = object.getString("group_id");
				ChatPanel viewer = roomManager.getPanel(areaCode);
				UserInfo userInfo = new UserInfo(object.getString("user_id"), object.getString("name"), object.getInt("color"), object.getString("ip"));
				MessageStore chatHistory = roomManager.getMembers();
				chatHistory.putEntry(areaCode, userInfo);
				if (viewer != null) {
					viewer.updateMembers(chatHistory.getEntries(areaCode));
				}
				onMembersUpdated(areaCode, chatHistory.getEntries(areaCode));
			} else if (command.equals("member_num")) {
				onMemberCount(object.getString("group_id"), object.getInt("num"));
			} else if (command.equals("enter")) {
				showComingNotice(object);
				// Each enter event is answered by sending member info for the same group.
				roomManager.sendMemberInfo(object.getString("group_id"));
			} else if (command.equals("chat")) {
				ChatPanel viewer = roomManager.getPanel(object.getString("group_id"));
				// With no open panel the chat message is dropped before it reaches the cache.
				if (viewer == null) {
					return true;
				}
				ChatMessage message = new ChatMessage(object);
				
				ChatMessageCache messageStore = roomManager.getMessageCache();
				messageStore.add(message);
				// Once the group's cache is full the whole log is rebuilt from the cache; until
				// then the new message is simply appended.
				if (messageStore.isFull(message.getGroupId())) {
					viewer.refreshLog(messageStore);
				} else {
					viewer.addMessage(message);
				}
			} else if (command.equals("remove_one")) {
				ChatPanel viewer = roomManager.getPanel(object.getString("group_id"));
				if (viewer == null) {
					return true;
				}
				ChatMessageCache messageStore = roomManager.getMessageCache();
				messageStore.removeMessage(object.getString("group_id"), object.getString("user_id"));
				viewer.refreshLog(messageStore);
			} else if (command.equals("out")) {
				String areaCode = object.getString("group_id");
				ChatPanel viewer = roomManager.getPanel(areaCode);
				// With no open panel the leaving user stays in the member store.
				if (viewer == null) {
					return true;
				}
				MessageStore messageStore = roomManager.getMembers();
				messageStore.removeEntry(areaCode, object.getString("user_id"));
				viewer.updateMembers(messageStore.getEntries(areaCode));
				onMembersUpdated(areaCode, messageStore.getEntries(areaCode));
				
			} else if (command.equals("$remove$")) {
				roomManager.clearLog(object.getString("group_id"));
			} else if (command.equals("$word$")) {
				String areaCode = object.getString("group_id");
				ChatMessageCache messageStore = roomManager.getMessageCache();
				// The word filter is applied to the cache before the panel check, so cached
				// messages are cleaned even with no panel open.
				messageStore.removeContaining(areaCode, object.getString("word"));
				ChatPanel viewer = roomManager.getPanel(areaCode);
				if (viewer == null) {
					return true;
				}
				viewer.refreshLog(messageStore);
			} else if (command.equals("state")) {
				String status = object.getString("state");
				onStateChanged(status);
				Logger.error("Error: state: " + status);
				
			} else if (command.equals("-100")) {
				onServerMessage(object.getString("message"));
			} else  {
				return false;
			}
			return true;
		} catch (Exception e) {
			String error;
			if (e.getMessage() == null) {
				error ="Error: MyEventBase.receiveProc(): command: " + command + " unknown error";
			} else {
				error ="Error: MyEventBase.receiveProc(): command: " + command + " " + e.getMessage();
			}
			Logger.error(error);
			return false;
		}
		
	}
	/**
	 * Two empty leading entries, then one label per menu item numbered from 1. For example,
	 * menuLength 3 with a null prefix gives "", "", then the "room" string followed by 1, 2 and 3.
	 * A prefix instead looks up the names prefix1 to prefix3.
	 */
	protected String[] buildLabels(String prefix, int menuLength) {
		String[] labels = new String[menuLength + 2];
		labels[0] = "";
		labels[1] = "";
		StringResolver resolver = AppRegistry.getPrimaryStrings();
		for (int n = 2; n < labels.length; n++) {
			if (prefix == null) {
				labels[n] = resolver.getStringByName("room") + (n - 1);
			} else {
				labels[n] = resolver.getStringByName(prefix  + (n - 1));
			}
		}
		
		return labels;
	}

	public int getGroupIndex() {
		return groupIndex;
	}
	public Callback getCallback() {
		return callback;
	}
	public String getRoomName() {
		return roomName;
	}
	/**
	 * While paused, every widget except text widgets is disabled. Unpausing re-enables them and
	 * requests a redraw.
	 */
	public void setPaused(boolean bVal) {
		paused = bVal;
		for (int n = widgets.size() - 1; 0 <= n; n--) {
			Widget w = widgets.get(n);
			if (!(w instanceof TextWidget)) {
				w.setEnabled(!bVal);
			}
		}
		if (!bVal) {
			game.requestRedraw();
		}
	}
	@Override
	public void onConnected(JSONObject message) {
		try {
			// Login request sent as soon as the connection is up. It carries the session's user
			// id, session id and the game's vdate.
			roomManager.send(new JSONObject().put("command", "cert").put("user_id", UserSession.getUserId()).put("session_id", UserSession.getSessionId()).put("vdate", game.getVDate()));
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}
	@Override
	public void onReceived(JSONObject stateResponse) {
		processEvent(stateResponse);
		
	}

	@Override protected void onDraw(CanvasPainter painter) {
		drawOverlay(painter);
	}
	@Override 
	public void close() {
		game.clearQueues();
		if (bgmEnabled) {
			AppRegistry.getBgmPlayer().stop();
		}
		if (roomManager != null) {
			game.setMember(roomManager.getUser());
			roomManager.disconnect();
		}
		// save display setting
		boolean doUpdate = false;
		PreferenceStore store = AppRegistry.getPreferences();
		// Preferences are written and committed only when a store exists and reports ready.
		if (store != null && store.isReady()) {
			doUpdate = true;
			UserInfo member = game.getMember();
			if (member != null) {
				store.putInt("color", member.getColor());
			}
			store.putBoolean("isSoundEnabled", AppRegistry.getSoundPlayer().isEnabled());
			boolean bgm = AppRegistry.getBgmPlayer().isEnabled();
			store.putBoolean("isBgmEnabled", bgm);
			store.putBoolean("coming_bell", UserSession.isBellEnabled());
		}
		if (doUpdate) {
			store.commit();
		}
				
		super.close();
		// Group indexes of 10 or more return to area selection after the screen closes.
		if (10 <= groupIndex) {
			game.setEvent(new AreaSelectScene());
		}
	}
	private boolean widgetsAdded;
	/**
	 * Registers visible widgets with the game once, on frame 30. widgetsAdded stops a repeat if
	 * frameCount stays at 30.
	 */
	@Override protected void onUpdate() {
		if (!widgetsAdded && frameCount == 30) {
			for (int n = widgets.size() - 1; 0 <= n; n--) {
				Widget w = widgets.get(n);
				if (w.isVisible()) {
					game.addElement(w);
				}
			}
			widgetsAdded = true;
		}
	}
	@Override public void update() {
		// Closing replaces the normal update for that frame. It runs inside update, so a state
		// event received in between takes effect on the next frame.
		if (closeRequested) {
			closeRequested = false;
			close();	
			if (exitRequested) {
				closeRequested = false;
				game.setEvent(new LoginScene());
			}
			
		} else {
			super.update();
		}
	}
	
	@Override 
	public void setEnabled(boolean bVal) {
		if (enabled == bVal) {
			return;
		}
		super.setEnabled(bVal);
		if (bVal) {
			// request redraw
			game.requestRedraw();
		}
	}
	@Override 
	public boolean onTouchDown(double x, double y, int button) {
		if (super.onTouchDown(x, y, button)) {
			return true;
		}
		// Touches with any button other than 0 are reported as handled even when no widget took
		// them.
		if (button != 0) {
			return true;
		}
		return false;
	}
	// renders the gradient once into an off-screen image; draws it directly when no image can be created
	public void drawCached(CanvasPainter g, int x, int y, int width, int height) {
		if (useFallback) {
			drawGradientLines(g, x, y, width, height);
			return;
		}
		
		// The first call only fills the cache and draws nothing on g; the image reaches g from the
		// next call on. If image creation fails, that call draws nothing and later calls use the
		// fallback.
		if (cachedBitmap == null) {
			cachedBitmap = game.createImage(width, height);
			if (cachedBitmap == null) {
				useFallback = true;
				return;
			}
			CanvasPainter cachedGraphics = game.createGraphics(cachedBitmap);
			drawGradientLines(cachedGraphics, x, y, width, height);
			game.drawOverlay(cachedGraphics, cachedBitmap);
		} else {
			g.drawImage(cachedBitmap, x, y);
		}
	}
	/**
	 * Steps down in 2-pixel bands from y until offset reaches height. Each band raises every
	 * channel by 1, capped at 255, starting from (120,120,250). Blue caps after 5 bands (10
	 * pixels); red and green cap after 135 bands.
	 */
	protected void drawGradientLines(CanvasPainter g, int x, int y, int width, int height) {
		int SPACE = 2;
		int r = 120;
		int gr = 120;
		int b = 250;
		int offset = y;
		while (offset < height) {
			g.setColor(new ArgbColor(r, gr, b));
			g.fillRect(x, offset, width, offset + SPACE);
			r++;
			if (255 < r) {
				r = 255;
			}
			gr++;
			if (255 < gr) {
				gr = 255;
			}
			b++;
			if (255 < b) {
				b = 255;
			}
			offset += SPACE;
		}		
	}
}
