/*
 * Lets the player pick one of four game areas, showing how many members each area has and a short
 * explanation on request. onReset builds the buttons, the labels and three maps keyed by each
 * area's hint text. onUpdate opens a socket after 50 frames, and onConnected then starts
 * member-count queries that repeat every 20 seconds. Replies in onReceived update the counts that
 * drawOverlay paints above each button. A touch either logs out, closes this scene and switches to
 * the chosen area's scene, or shows that area's explanation.
 */
package jp.ne.valrevex.android.game.sorairo_garden.area;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.Sprite;
import app.game.view.Stopwatch;
import app.game.view.StringResolver;
import app.game.view.SyncMap;
import app.game.view.TextLabel;
import app.game.view.TextWidget;

import jp.ne.valrevex.android.game.sorairo_garden.R;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.SocketClient;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;
import jp.ne.valrevex.android.game.sorairo_garden.event.MultiplayerScene;
import jp.ne.valrevex.android.game.sorairo_garden.cards.TwoPlayerGame;
import jp.ne.valrevex.android.game.sorairo_garden.gchat.GchatRoom;
import jp.ne.valrevex.android.game.sorairo_garden.hitandblow.HitAndBlowGame;
import jp.ne.valrevex.android.game.sorairo_garden.party.VoltageGameScene;
import jp.ne.valrevex.android.game.sorairo_garden.event.scene.LoginScene;

import org.json.JSONObject;

public class AreaSelectScene extends MultiplayerScene {
	private TextWidget messageLabel;
	private TextWidget explanationLabel;
	private AreaButton[] areaButtons;
	private LocalizedButton[] areaLabels;
	private LocalizedButton logoutButton;
	private SocketClient matchClient;
	/**
	 * Maps a room key to the numeric area id sent to the server; areaNameById is its inverse, used
	 * to turn each reply's area_id back into a key.
	 */
	private SyncMap<String, Integer> areaIdByName;
	private SyncMap<Integer, String> areaNameById;
	/**
	 * onReset seeds every key with 0, so drawOverlay can unbox a count before any reply arrives.
	 */
	private SyncMap<String, Integer> memberCountByName;
	/**
	 * Stays zero until onConnected runs, and while it is zero onUpdate does no periodic refresh.
	 */
	private long lastRefreshTime;

	public AreaSelectScene() {
		groupIndex = 1;
		roomName = "select_area";
		reset();
	}

	private final void refreshMemberCounts() {
		// One query per area; replies arrive asynchronously through onReceived, keyed by area_id.
		for (int i=areaButtons.length - 1; i >= 0; i--) {
			// A failure to build or send one query is swallowed, so the remaining areas are still
			// queried and the failed area keeps its last count.
			try {
				matchClient.send(new JSONObject()
						.put("command", "member_num_in_area")
						.put("area_id", areaIdByName.get(areaButtons[i].getHintText())));
			} catch (Exception ex) {
				;
			}
		}
	}

	/**
	 * Centering at the button's right edge minus half the label width right-aligns the label with
	 * its button. For a button spanning 100 to 300 and an 80-wide label, the center is 260 and the
	 * label spans 220 to 300. The y uses the first button's center, so every label sits on one row
	 * 20 px below the button bottom.
	 */
	private final void placeAreaLabel(TextLabel label, AreaButton button) {
		int labelX = button.getLeft() + button.getWidth() - label.getWidth() / 2;
		int labelY = areaButtons[0].getCenterY() + button.getHeight() / 2 + 20;
		label.centerAt(labelX, labelY);
	}

	/**
	 * Only one explanation is shown at a time: the previous widget is removed before the new one
	 * is added and centered 80 px above the bottom of the area height.
	 */
	private final void showExplanation(String explanation) {
		if (explanationLabel != null) {
			removeComponent(explanationLabel);
		}
		explanationLabel = new TextWidget(explanation);
		addComponent(explanationLabel);
		explanationLabel.centerAt(game.getDrawWidth() / 2, game.getAreaHeight() - 80);
	}

	/**
	 * For each area, replaces $n in the number_of_members string with the current count and draws
	 * it at 14 pt, 4 px right of the button's left edge and 6 px above its top.
	 */
	@Override
	protected void drawOverlay(CanvasPainter g) {
		g.applyFontSpec(new FontStyle(14));
		g.setColor(ArgbColor.black);
		StringResolver strings = AppRegistry.getPrimaryStrings();
		for (int i=areaButtons.length - 1; i >= 0; i--) {
			TextLabel areaButton = areaButtons[i];
			String key = areaButton.getHintText();
			int count = memberCountByName.get(key);
			final String countText = strings.getStringByName("number_of_members").replace("$n", "" + count);
			g.drawText(countText, areaButton.getLeft() + 4, areaButton.getTop() - 6);
		}
	}

	/**
	 * Setting the timestamp here is what enables the 20-second refresh in onUpdate.
	 */
	@Override
	public void onConnected(JSONObject status) {
		refreshMemberCounts();
		lastRefreshTime = Stopwatch.now();
	}

	/**
	 * Only member_num_in_area and state replies are acted on and any other command is ignored; a
	 * reply missing a field is dropped by the empty catch.
	 */
	@Override
	public void onReceived(JSONObject status) {
		try {
			String command = status.getString("command");
			if (command.equals("member_num_in_area")) {
				int id = status.getInt("area_id");
				int count = status.getInt("num");
				memberCountByName.put(areaNameById.get(id), count);
			}
			else if (command.equals("state")) {
				System.out.println("error occurs: " + status.getString("state"));
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * matchClient stays null until onUpdate passes frame 50, hence the check before disconnecting.
	 */
	@Override
	public void close() {
		removeComponent(messageLabel);
		if (matchClient != null) {
			matchClient.disconnect();
		}
		super.close();
	}

	/**
	 * Hit tests run in a fixed order: logout, then area buttons, then labels. The first hit
	 * consumes the touch.
	 */
	@Override
	public boolean onTouchDown(double x, double y, int n) {
		StringResolver strings = AppRegistry.getPrimaryStrings();
		if (logoutButton.isHitAt(x, y)) {
			UserSession.logout();
			close();
			game.setEvent(new LoginScene());
			return true;
		}

		for (int i=0; i<areaButtons.length; i++) {
			if (areaButtons[i].isHitAt(x, y)) {
				// The scene, and with it its socket, is closed before the chosen area's scene is
				// set.
				close();
				String key = areaButtons[i].getHintText();
				if (key.equals("gchat")) {
					game.setEvent(new GchatRoom());
				}
				else if (key.equals("hit_and_blow")) {
					game.setEvent(new HitAndBlowGame());
				}
				else if (key.equals("voltage")) {
					game.setEvent(new VoltageGameScene());
				}
				else if (key.equals("two_daihinmin")) {
					game.setEvent(new TwoPlayerGame());
				}
				return true;
			}
		}
		for (int i=0; i<areaLabels.length; i++) {
			if (areaLabels[i].isHitAt(x, y)) {
				String key = areaLabels[i].getHintText();
				// Maps the key to the prefix of its app-name string, and anything not matched
				// earlier, here two_daihinmin, falls to two. For hit_and_blow, hab_app_name
				// replaces $s in simple_explanation_hit_and_blow.
				String abbr = key.equals("gchat") ? "gc" :
					key.equals("hit_and_blow") ? "hab" :
						key.equals("voltage") ? "vol" : "two";
				showExplanation(strings.getStringByName("simple_explanation_" + key).replace("$s", strings.getStringByName(abbr + "_app_name")));
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onReset() {
		StringResolver strings = AppRegistry.getPrimaryStrings();
		StringResolver secondaryStrings = AppRegistry.getSecondaryStrings();
		// The three arrays are parallel by index: group index i is the area id sent for room key
		// i, whose icon is areaIconIds[i]. For example, hit_and_blow maps to 101.
		int[] groupIndices = {11, 101, 111, 91};
		String[] roomKeys = {"gchat", "hit_and_blow", "voltage", "two_daihinmin"};
		int[] areaIconIds = new int[] {R.raw.area_gchat, R.raw.area_hit_and_blow, R.raw.area_voltage, R.raw.area_two_daihinmin};

		areaIdByName = new SyncMap<String, Integer>();
		areaNameById = new SyncMap<Integer, String>();
		memberCountByName = new SyncMap<String, Integer>();
		areaButtons = new AreaButton[areaIconIds.length];
		areaLabels = new LocalizedButton[areaIconIds.length];
		for (int i=0; i<areaIconIds.length; i++) {
			areaButtons[i] = new AreaButton(new Sprite(areaIconIds[i]));
			// The hint text is the room key that ties the button, label, maps and touch dispatch
			// together.
			areaButtons[i].setHintText(roomKeys[i]);
			addComponent(areaButtons[i]);
			areaLabels[i] = new LocalizedButton("?");
			areaLabels[i].setHintText(roomKeys[i]);
			areaLabels[i].setBorderPad(20, 2);
			addComponent(areaLabels[i]);
			areaIdByName.put(roomKeys[i], groupIndices[i]);
			areaNameById.put(groupIndices[i], roomKeys[i]);
			memberCountByName.put(roomKeys[i], 0);
		}
		messageLabel = new TextWidget(strings.getStringByName("select_message"));
		logoutButton = new LocalizedButton(secondaryStrings.getStringByName("logout_button"));
		addComponent(messageLabel);
		addComponent(logoutButton);
		relayout();
	}

	@Override
	protected void onUpdate() {
		// The connection is opened once the scene has run 50 frames, and at most once
		// while matchClient stays set.
		if (50 < frameCount && matchClient == null) {
			matchClient = new SocketClient();
			matchClient.connect(game.getServer(), UserSession.getPort(1), this);
		}
		long now = Stopwatch.now();
		// Periodic refresh every 20 seconds starts only after onConnected has set the first
		// timestamp.
		if (lastRefreshTime != 0 && 20 * 1000 < now - lastRefreshTime) {
			refreshMemberCounts();
			lastRefreshTime = now;
		}
	}

	/**
	 * Lays the buttons out in one row with 10 px gaps, centered horizontally and vertically within
	 * the draw height less the footer. The total width uses the first button's width: four
	 * 200-wide buttons give 800 + 30 = 830, so with centerX 640 the row starts at 225 and the
	 * first center is 325.
	 */
	@Override
	protected void onLayout() {
		int centerX = game.getDrawWidth() / 2;
		int centerY = (game.getDrawHeight() - game.getFooterHeight()) / 2;
		messageLabel.setSize(800, 200);
		messageLabel.setCenterAligned(true);
		messageLabel.centerAt(centerX, 100);
		int buttonWidth = areaButtons[0].getWidth();
		int totalWidth = buttonWidth * areaButtons.length;
		totalWidth += (areaButtons.length - 1) * 10;
		int drawLeft = centerX - totalWidth / 2;
		for (int i=0; i<areaButtons.length; i++) {
			areaButtons[i].centerAt(drawLeft + areaButtons[i].getWidth() / 2, centerY);
			drawLeft += areaButtons[i].getWidth() + 10;
			placeAreaLabel(areaLabels[i], areaButtons[i]);
		}

		// Right-aligns the logout button 5 px inside twice centerX and puts its bottom 20 px above
		// the area height.
		logoutButton.setPosition(centerX * 2 - logoutButton.getWidth() - 5,
				game.getAreaHeight() - logoutButton.getHeight() - 20);
	}
}
