/*
 * Shows fifty slot panels over the parent scene, drawn clipped to a scrolling list area, in either
 * save or load mode. Tapping a panel in save mode stores selectedParty in that slot, either on the
 * server or in the local file, and reports the stored copy. In load mode the tap reports the
 * slot's party and closes the screen. Dragging inside the list scrolls every panel by the same
 * offset. The compact toggle saves its setting and rebuilds all panels and controls through
 * buildUi.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.Label;
import app.game.view.MathUtils;
import app.game.view.Platform;
import app.game.view.StringResolver;
import app.game.view.SyncList;
import jp.ne.valrevex.android.game.sorairo_garden.event.MultiplayerScene;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;

public final class PartyScreen extends MultiplayerScene {

	/**
	 * Drawn underneath through drawCached, so the list appears over it.
	 */
	private MultiplayerScene parentScreen;
	private boolean saveMode;
	/**
	 * Vertical scroll in pixels, kept between 0 and the list's overflow by onTouchMove.
	 */
	private int scrollOffset;
	private boolean dragging;
	private double lastDragY;
	/**
	 * Height of the clipped list, which starts at y = 24; it is computed once, in the constructor.
	 */
	private int listHeight;
	private LocalizedButton closeButton;
	private Label compactToggle;

	/**
	 * The party written into a slot in save mode; load mode never reads it.
	 */
	private Party selectedParty;
	private GameServerRequest server;
	private PartySaveManager saveManager;
	private SyncList<PartyPanel> slotViews;
	private PartySelectListener selectListener;

	public PartyScreen(MultiplayerScene screen, GameServerRequest server, PartySaveManager saveManager,
			PartySelectListener partySelectListener, Party party, boolean isSaveMode) {
		super();
		this.parentScreen = screen;
		this.server = server;
		this.saveManager = saveManager;
		// With no server the slots come from the local file; otherwise the caller
		// fills saveManager first.
		if (server == null) {
			this.saveManager.load();
		}
		this.selectListener = partySelectListener;
		this.selectedParty = party;
		this.saveMode = isSaveMode;
		listHeight = drawHeight - 64;
		slotViews = new SyncList<PartyPanel>();
		buildUi();
		reset();
	}

	private final boolean isCompactMode() {
		// The setting is persisted, and setCompactMode flushes it at once so it survives a
		// restart.
		return game.getBooleanSetting("vol_compact_party_mode", false);
	}

	private final void setCompactMode(boolean compact) {
		game.setBooleanSetting("vol_compact_party_mode", compact);
		game.flushSettings();
	}

	/**
	 * Runs at construction and again after the toggle has removed the old controls and panels, so
	 * it always adds fresh ones. Each panel receives a clone taken from the save manager.
	 */
	private final void buildUi() {
		StringResolver secondary = AppRegistry.getSecondaryStrings();
		StringResolver primary = AppRegistry.getPrimaryStrings();

		boolean compact = isCompactMode();

		compactToggle = new Label(primary.getStringByName("vol_party_view_compact"));
		compactToggle.setChecked(compact);
		addComponent(compactToggle);

		closeButton = new LocalizedButton(secondary.getStringByName("close"));
		closeButton.setBorderPadY(6);
		addComponent(closeButton);
		if (!Platform.isDesktop()) {
			closeButton.setShifted(true);
		}

		// 保存領域の作成
		for (int i = 0; i < 50; i++) {
			Party slotParty = saveManager.getSlot(i);
			PartyPanel panel = new PartyPanel(this);
			panel.open(i, saveMode, compact, slotParty);
			slotViews.add(panel);
		}

		String msg = primary.getStringByName(saveMode ? "vol_save_party_data" : "vol_load_party_data");
		game.setMessage(msg, false);
		relayout();
	}

	@Override
	public void drawCached(CanvasPainter painter, int x, int y, int width, int height) {
		parentScreen.drawCached(painter, x, y, width, height);
	}

	@Override
	protected void drawOverlay(CanvasPainter painter) {		
		String explainKey = saveMode ? "vol_explain_save" : "vol_explain_load";
		String message = AppRegistry.getPrimaryStrings().getStringByName(explainKey);
		painter.setColor(ArgbColor.black);
		painter.applyFontSpec(new FontStyle(14));
		painter.drawText(message, 4, 16);

		// Each panel is clipped to the list rectangle, so scrolled panels do not spill over the
		// header text or the close button.
		for (int i = slotViews.size() - 1; i >= 0; i--) {
			PartyPanel slotView = slotViews.get(i);
			painter.saveAndClipRect(0, 24, drawWidth, listHeight);
			slotView.draw(painter);
			painter.restore();
		}

		painter.setColor(ArgbColor.gray);
		painter.strokeRect(0, 24, drawWidth - 1, listHeight);
	}

	@Override
	public void close() {
		// Each panel's cursor is removed before the base class closes the scene.
		for (int i = slotViews.size() - 1; i >= 0; i--) {
			slotViews.get(i).removeCursor();
		}
		super.close();
	}

	@Override
	public boolean onTouchMove(double x, double y) {
		if (dragging) {
			// Each event is measured from the previous one. The position is stored before the
			// threshold check, so a step under 5 px is dropped rather than accumulated.
			double moveY = lastDragY - y;
			lastDragY = y;
			if (MathUtils.absDouble(moveY) < 5) {
				return false;
			}
			// Movement is doubled, so a 10 px drag scrolls 20 px; the compound assignment
			// truncates the sum to int.
			scrollOffset += (moveY * 2);

			int slotHeight = slotViews.get(0).getHeight();
			// The list's overflow: with 60 px slots and a 400 px list, for example, the maximum is
			// 50 × 60 − 400 = 2600.
			int maxOffset = slotViews.size() * slotHeight - listHeight;
			if (scrollOffset < 0) {
				scrollOffset = 0;
			} else if (maxOffset < scrollOffset) {
				scrollOffset = maxOffset;
			}
			for (int i = slotViews.size() - 1; i >= 0; i--) {
				PartyPanel slotView = slotViews.get(i);
				slotView.setOffset(0, scrollOffset);
			}
		}
		return false;
	}

	@Override
	public boolean onTouchDown(double x, double y, int pointer) {
		// Checked in order: the close button, then the toggle, then the panels, and finally the
		// start of a drag.
		if (closeButton.isHitAt(x, y)) {
			close();
		} else if (compactToggle.isHitAt(x, y)) {
			// The label's checked state is persisted, then all panels are discarded and rebuilt in
			// the new mode.
			setCompactMode(compactToggle.isChecked());
			for (int i = slotViews.size() - 1; i >= 0; i--) {
				PartyPanel slotView = slotViews.get(i);
				slotView.removeCursor();
			}
			slotViews.clear();
			removeComponent(compactToggle);
			removeComponent(closeButton);
			buildUi();
		} else {
			for (int i = 0; i < slotViews.size(); i++) {
				PartyPanel slotView = slotViews.get(i);
				if (slotView.contains(x, y)) {
					if (saveMode) {
						// パーティデータを設定
						saveManager.setSlot(i, selectedParty);
						// パーティデータを保存
						if (server == null) {
							saveManager.save(); // ローカルの場合
						} else {
							server.saveGame(i, selectedParty);
						}
						// 選択中のパーティデータを再読み込み
						selectListener.onSlotSelected(saveManager.getSlot(i), i);
						slotView.refreshContents(i, true, compactToggle.isChecked(), selectedParty);
					} else {
						selectListener.onSlotSelected(saveManager.getSlot(i), i);
						close();
					}
					game.queueSoundEffect("get");
					return true;
				}
			}
			// A drag starts only from a touch inside the list area that hit no panel.
			if (24 < y && y < (24 + listHeight)) {
				dragging = true;
				lastDragY = y;
			}
			return false;
		}
		// A tap on the close button or the toggle counts as handled.
		return true;
	}

	@Override
	public boolean onTouchUp(double x, double y, int pointer) {
		// The base class gets the release first.
		if (super.onTouchUp(x, y, pointer)) {
			return true;
		}
		// Any release the base class does not handle ends the drag.
		dragging = false;
		return false;
	}

	@Override
	protected void onLayout() {
		// Panels are stacked from y = 24 in slot order; scrolling is applied separately through
		// setOffset.
		compactToggle.setPosition(drawWidth - compactToggle.getWidth() - 20, 0);
		int baseY = 24;
		for (int i = 0; i < 50; i++) {
			PartyPanel slotView = slotViews.get(i);
			slotView.setPosition(0, baseY + slotView.getHeight() * i);
		}
		closeButton.setPosition(drawWidth - closeButton.getWidth() - 10, drawHeight - 34);
	}

}
