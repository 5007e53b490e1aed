/*
 * Overlay showing one player's win/loss record against each opponent, with a totals row and a
 * close button, drawn over the score list that opened it. Names are filled in from local strings
 * or the chat member list. Names that neither can supply are fetched once through a short-lived
 * socket that sends "get_name" and disconnects on its first reply. That reply writes into the same
 * PlayerInfo array and playerName that onDraw reads every frame, so names appear once it arrives.
 */
package jp.ne.valrevex.android.game.sorairo_garden.event;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.StringResolver;
import app.game.view.SyncList;

import jp.ne.valrevex.android.game.sorairo_garden.chat.MessageListener;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ChatClient;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.PlayerInfo;
import jp.ne.valrevex.android.game.sorairo_garden.ui.SocketClient;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultScene extends MultiplayerScene {
	/**
	 * Drawn underneath this overlay. It also formats every record line through buildRecordText.
	 */
	private ScoreListScene parentScreen;
	private PlayerInfo[] members;
	private String userId;
	/**
	 * Null means the name still has to be looked up by userId during reset.
	 */
	private String playerName;
	private LocalizedButton closeButton;
	private ChatClient chatServer;
	
	public ResultScene(ScoreListScene parent, ChatClient chatServer, String userId,
			String playerName, PlayerInfo[] members) {
		parentScreen = parent;
		this.chatServer = chatServer;
		this.userId = userId;
		this.playerName = playerName;
		this.members = members;
		// reset runs onReset, which reads members, userId and playerName, so those fields must be
		// assigned first.
		reset();
	}
	@Override 
	public boolean onTouchDown(double x, double y, int button) {
		// Only the close button is handled; the base class is not consulted, so every other touch
		// returns false.
		if (closeButton.isHitAt(x, y)) {
			close();
			return true;
		}
		return false;
	}

	@Override protected void onReset() {
		StringResolver resolver = AppRegistry.getSecondaryStrings();
		closeButton = new LocalizedButton(resolver.getStringByName("close"));
		addComponent(closeButton);
		relayout();
		resolver = AppRegistry.getPrimaryStrings();
		// resolve unknown players
		final SyncList<String> playersToResolve = new SyncList<String>();
		for (int n = 0; n < members.length; n++) {
			// "-" marks an expired user and hidden ids show the guest label. Other ids are taken
			// from the chat member list, or queued for the server when that list lacks them.
			if (members[n].userId.equals("-")) {
				members[n].name = resolver.getStringByName("expired_user");
			} else if (!UserSession.isHiddenName(members[n].userId)) {
				String text = chatServer.getMembers().findNameByUserId(members[n].userId);
				if (text == null) {
					playersToResolve.add(members[n].userId);
				} else {
					members[n].name = text;
				}
			} else {
				members[n].name = resolver.getStringByName("guest_name_postfix");
			}
		}
		if (playerName == null) {
			playerName = chatServer.getMembers().findNameByUserId(userId);
			if (playerName == null) {
				playerName = "";
				// The player's own id is always queued last, which the reply handler relies on.
				playersToResolve.add(userId);
			}
		}
		if (playersToResolve.size() == 0) {
			return;
		}
		// Copied into a final array so the anonymous listener can send it and match the reply
		// against it.
		final String[] ids = new String[playersToResolve.size()];
		for (int n = 0; n < ids.length; n++) {
			ids[n] = playersToResolve.get(n);
		}
		final SocketClient socket = new SocketClient();
		
		socket.connect(game.getServer(), UserSession.getPort(1), new MessageListener() {
			@Override 
			public void onConnected(JSONObject message) {
				try {
					 // If building or sending the request throws, it is silently skipped and the
					 // names stay unresolved.
					 socket.send(new JSONObject().put("command", "get_name").put("user_id", new JSONArray(Arrays.asList(ids))));
				 } catch (Exception e) {}
			}

			@Override
			public void onReceived(JSONObject stateResponse) {
				// One reply (or a local failure) is all this socket is for.
				socket.disconnect();
				try {
					// "-99" is the only state treated as success. Any other state is shown as an
					// alert and no names are applied.
					if (!stateResponse.getString("state").equals("-99")) {
						game.showMessageAlert(stateResponse.getString("state"), true);
						return;
					}
					
					JSONArray names = stateResponse.getJSONArray("name");
					int nameCount = names.length();
					// The server's names are taken to be in request order, so when the last queued
					// id is the player, the last name is theirs.
					if (ids[ids.length - 1].equals(userId)) {
						playerName = names.getString(nameCount - 1);
					}
					// index only moves forward because ids were queued in member order. For
					// example, with members A, B, C and ids B, C, the search finds B at 1 and
					// resumes there to find C at 2. The player's own id, when not a member, runs
					// index off the end, harmlessly, since it is last.
					int index = 0;
					for (int n = 0; n < ids.length; n++) {
						while (index < members.length) {
							if (members[index].userId.equals(ids[n])) {
								members[index].name = names.getString(n);
								break;
							} else {
								index++;
							}
						}
					}
				} catch (Exception e) {
				}
				
			}
		});
	}

	@Override protected void onDraw(CanvasPainter g) {
		parentScreen.draw(g);
		// Alpha 200 black dims the score list drawn beneath.
		g.setColor(new ArgbColor(0, 0, 0, 200));
		g.fillRect(0, 0, drawWidth, drawHeight);
		g.setColor(ArgbColor.white);
		g.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE, 18));
		StringResolver resolver = AppRegistry.getPrimaryStrings();
		g.drawText(resolver.getStringByName("ones_score").replace("$s", playerName), 20, 40);
		int offset = 70;
		int leftMargin = 20;
		int lineHeight = 24;
		int rowHeight = 20;
		g.applyFontSpec(new FontStyle(12));
		g.drawText(resolver.getStringByName("opponent"), leftMargin, offset);
		g.drawText(resolver.getStringByName("win_lose"), leftMargin + 160, offset);
		offset += lineHeight;
		int totalWins = 0;
		int totalLoses = 0;
		int totalFixedWins = 0;
		int totalFixedLoses = 0;
		for (int n = 0; n < members.length; n++) {
			// When the next row would fall below drawHeight minus 70, a second column starts half
			// the width to the right and repeats the headers.
			if (offset > drawHeight - 70) {
				leftMargin += (drawWidth / 2);
				offset = 70;
				g.drawText(resolver.getStringByName("opponent"), leftMargin, offset);
				g.drawText(resolver.getStringByName("win_lose"), leftMargin + 160, offset);
				offset += lineHeight;
			}
			if (members[n].name != null) {
				g.drawText(members[n].name, leftMargin, offset);
			}
			int wins = members[n].wins;
			int loses = members[n].losses;
			int fixedWin = members[n].defaultWins;
			int fixedLose = members[n].defaultLosses;
			String text = parentScreen.buildRecordText(wins, loses, fixedWin, fixedLose);
			g.drawText(text, leftMargin + 160, offset);
			totalWins += wins;
			totalLoses += loses;
			totalFixedWins += fixedWin;
			totalFixedLoses += fixedLose;
			offset += rowHeight;
		}
		// Totals are sums over all members and are drawn after the last row, in whichever column
		// that row ended.
		g.drawText(resolver.getStringByName("opening_bracket") + resolver.getStringByName("score_total"), leftMargin, offset);
		String recordText = parentScreen.buildRecordText(totalWins, totalLoses, totalFixedWins, totalFixedLoses) + resolver.getStringByName("closing_bracket");
		g.drawText(recordText, leftMargin + 160, offset);
		g.setColor(ArgbColor.gray);
		g.drawLine(10, drawHeight - 50, drawWidth - 10, drawHeight - 50);
	}
	@Override protected void onLayout() {
		// Centered in the 50-pixel strip below the gray line drawn at drawHeight minus 50.
		closeButton.centerAt(drawWidth / 2, drawHeight - 25);
	}

}
