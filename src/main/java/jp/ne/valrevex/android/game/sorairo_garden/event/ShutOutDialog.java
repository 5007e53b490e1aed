/*
 * Lets the user choose which chat members to hide: it draws over its parent scene and lists every
 * other member of the chat panel's group as a toggle. Each toggle keeps the member's user id as
 * its hint text, so the shared shut-out list holds ids. Apply makes the list match the toggles and
 * updates the chat filter only when something changed. Apply and cancel both close the dialog.
 */
package jp.ne.valrevex.android.game.sorairo_garden.event;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.StringResolver;
import app.game.view.SyncList;
import app.game.view.Widget;
import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ChatPanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.MessageStore;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ToggleButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;

public class ShutOutDialog extends MultiplayerScene{
	
	private MultiplayerScene parent;
	private MessageStore memberStore;
	private ToggleButton[] items;
	private LocalizedButton applyButton;
	private LocalizedButton cancelButton;
	private ChatPanel chatPanel;
	private SyncList<String> shutOutSet;
	public ShutOutDialog(MultiplayerScene parent,MessageStore memberStore,ChatPanel chatPanel,SyncList<String> shutOutSet) {
		this.parent = parent;
		this.memberStore = memberStore;
		this.chatPanel = chatPanel;
		this.shutOutSet = shutOutSet;
		bgmEnabled = false;
		reset();
	}
	@Override
	public boolean onTouchDown(double x, double y,int i) {
		// Apply adds the ids of checked toggles missing from the list and removes the ids of
		// unchecked ones present; checking a new member and unchecking a hidden one makes two
		// changes but only one setFilter call.
		if(applyButton.isHitAt(x, y)) {
			boolean changed = false;
			for(int j = 0; j<items.length; j++) {
				String name = items[j].getHintText();
				if(items[j].isChecked()) {
					if(!shutOutSet.contains(name)) {
						shutOutSet.add(name);
						changed = true;
					}
				}else {
					if(shutOutSet.contains(name)) {
						shutOutSet.remove(name);
						changed = true;
					}
				}
			}
			if(changed) {
				chatPanel.setFilter(shutOutSet);
			}
		}else if(cancelButton.isHitAt(x, y)) {
			;
		}else {
			// Touches on a toggle are consumed without closing the dialog; touches elsewhere
			// return false.
			for(int j = items.length-1; j>= 0; j--) {
				if(items[j].isHitAt(x, y)) {
					return true;
				}
			}
			return false;
		}
		close();
		return true;
	}
	@Override
	protected void onReset() {
		StringResolver appNavigation = AppRegistry.getSecondaryStrings();

		UserInfo [] users = memberStore.getEntries(chatPanel.getGroupId());
		if(users != null) {
			// The array has one slot fewer than the member count, leaving out the local user, e.g.
			// 4 members give 3 toggles; an empty member list gives none.
			items = new ToggleButton[Math.max(users.length-1, 0)];
			int cnt = 0;
			for(int i = 0; i<users.length; i++) {
				UserInfo user = users[i];
				if(!user.getUserId().equals(UserSession.getUserId())) {
					items[cnt] = new ToggleButton(user.getName());
					items[cnt].setChecked(shutOutSet.contains(user.getUserId()));
					items[cnt].setTextColor(ArgbColor.white);
					items[cnt].setHintText(user.getUserId());
					items[cnt].setBorderPad(5, 5);
					addComponent(items[cnt]);
					cnt++;
				}
			}
		}
		applyButton = new LocalizedButton(appNavigation.getStringByName("apply"));
		cancelButton = new LocalizedButton(appNavigation.getStringByName("cancel"));
		addComponent(applyButton);
		addComponent(cancelButton);
		relayout();
	}

	@Override
	protected void onDraw(CanvasPainter b) {
		// The parent is drawn first and then darkened with a black layer at alpha 200, so it shows
		// dimmed behind the dialog.
		parent.draw(b);
		b.setColor(new ArgbColor(0,0,0,200));
		b.fillRect(0, 0, drawWidth, drawHeight);
		b.setColor(ArgbColor.white);
		b.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE,18));
		StringResolver appNavigation = AppRegistry.getPrimaryStrings();
		b.drawText(appNavigation.getStringByName("shut_out"),20,40);
		
		b.applyFontSpec(new FontStyle(14));
		// Each line of the explanation is drawn 22 px below the one before, starting at y 70.
		String [] texts = appNavigation.getStringByName("shut_out_explain").split("\n");
		for(int i = 0; i<texts.length; i++) {
			int y = 70 +  22*i;
			b.drawText(texts[i], 20, y);
		}
	}
	
	@Override
	protected void onLayout() {
		int x = 20;
		int y = 120;
		// Toggles fill a column in 70 px steps from y 120 and start a new column a third of the
		// width to the right once y passes drawHeight-100. With drawHeight 480, toggles sit at
		// 120, 190, 260 and 330 before wrapping.
		for(int i = 0; i<items.length; i++) {
			items[i].setPosition(x, y);
			y += 70;
			if(drawHeight-100 < y) {
				x += drawWidth/3;
				y = 120;
			}
		}
		
		SyncList<Widget> buttons = new SyncList<Widget>();
		buttons.add(applyButton);
		buttons.add(cancelButton);
		// The two buttons are centred as a row with 20 px gaps; widths 100 and 80 on an 800 px
		// screen give a 200 px row starting at x 300.
		int w = 0;
		for(int i = 0; i<buttons.size(); i++) {
			w += buttons.get(i).getWidth();
			if(i != 0) {
				w += 20;
			}
		}
		x = (drawWidth - w)/2;
		y = drawHeight - 40;
		for(int i = 0; i<buttons.size(); i++) {
			LocalizedButton b = (LocalizedButton)buttons.get(i);
			b.setPosition(x, y);
			x += b.getWidth() + 20;
		}
	}

}
