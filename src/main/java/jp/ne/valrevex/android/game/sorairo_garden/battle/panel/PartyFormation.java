/*
 * Drag-and-drop editor for a party: a board of usable character types sits beside a grid of cells,
 * and the widget's width is the sum of their widths. onTouchDown picks up either a new member from
 * a board slot or an existing member from an occupied cell, and makes a filtered copy of its type
 * icon. onDrag tracks the finger, and drawContent draws that icon at double size, following the
 * finger. onTouchUp places, swaps, replaces or removes the member, then always clears the drag
 * state and asks the parent PartyScreen to recalculate bonuses. Grid position is kept in each
 * Combatant as getId() for the row and getLevel() for the column, and setUnits, removeUnit and the
 * drop logic all index cells by that pair.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.panel;

import app.game.view.AppRegistry;
import app.game.view.CanvasPainter;
import app.game.view.ColorKeyFilter;
import app.game.view.Sprite;
import app.game.view.SpriteUtils;
import app.game.view.SyncList;
import app.game.view.Truncator;

import jp.ne.valrevex.android.game.sorairo_garden.ui.Widget;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterType;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterTypeIcons;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;
import jp.ne.valrevex.android.game.sorairo_garden.party.Party;
import jp.ne.valrevex.android.game.sorairo_garden.party.PartyMember;

public class PartyFormation extends Widget {
	private MemberSlotPanel board;
	private PartyGrid slots;
	
	private Combatant selected;		//選択
	private double touchX; //タッチ位置 判定用
	private double touchY;
	private double pressX; //押し始めた位置 ドラッグイメージ配置用
	private double pressY;
	private Sprite dragImage;
	private PartyScreen parent;

	public PartyFormation(PartyScreen p, SyncList<CharacterType> usableCharacters, int h) {
		parent = p;
		height = h;
		
		board = new MemberSlotPanel(h, usableCharacters);
		// The board is built first because its width is passed to the grid.
		slots = new PartyGrid(h, board.getWidth());
		
		//全体のサイズを決める
		width = board.getWidth() + slots.getWidth();
	}

	private final boolean showAreaHint(double x, double y) {
		// Shows the hint only when the finger enters the widget: the last touch point was outside
		// and the new one is inside. It must run before touchX and touchY are updated, or both
		// tests would use the same point.
		if (!containsPoint(touchX, touchY)) {
			if (containsPoint(x, y)) {
				parent.setMemo(AppRegistry.getPrimaryStrings().getStringByName("vol_explain_party_area"));
				return true;
			}
		}
		return false;
	}

	@Override
	protected void drawContent(CanvasPainter g) {
		//ボードを描く
		board.draw(g);
		
		// The grid receives the current selection so it can draw it differently.
		slots.draw(g, selected);
		
		//選択があるなら
		Combatant p = selected;
		Sprite img = dragImage;
		if (p != null) {
			int dx;
			int dy;
			if (p.isBoss()) {
				int row = p.getId();
				int column = p.getLevel();
				// A boss stores its grid row in getId() and its column in getLevel(); every grid
				// lookup in this class relies on that pair.
				PartyCell slot = slots.getCell(row, column);
				dx = slot.getX();
				dy = slot.getY();
			} else {
				CharacterType id = p.getJob();
				HitArea slot = board.findSlot(id);
				dx = slot.getX();
				dy = slot.getY();
			}

			if (img != null) {
				//左上に描く
				g.pushMatrix();
				// Keeps the icon at the same offset from the finger as at the press. For example,
				// a slot at x 40, a press at 50 and a finger now at 80 give 80 - (50 - 40) = 70,
				// so the icon has moved 30 pixels with the finger.
				dx = Truncator.truncate(touchX - (pressX - dx));
				dy = Truncator.truncate(touchY - (pressY - dy));
				int cx = dx + img.getWidth() / 2;
				int cy = dy + img.getHeight() / 2;
				// Translating to the icon centre, scaling and translating back doubles the icon
				// around its own centre rather than the canvas origin. The push and pop restore
				// the transform for later drawing.
				g.translate(cx, cy);
				g.scale(2.0, 2.0);
				g.translate(-cx, -cy);
				g.drawImage(img, dx, dy);
				g.popMatrix();
			}
		}
	}

	public Party getUnits() {
		return slots.buildParty();
	}

	public boolean onDrag(double x, double y) {
		showAreaHint(x, y);
		touchX = x;
		touchY = y;
		return false;
	}

	public boolean onTouchDown(double x, double y, int id) {
		// A touch outside the widget is ignored. Board and grid lookups use coordinates relative
		// to this widget.
		if (!containsPoint(x, y)) {
			return false;
		}
		showAreaHint(x, y);

		touchX = x;
		pressX = x;
		touchY = y;
		pressY = y;
		
		Sprite img;
		HitArea slot = board.slotAt(x - this.x, y - this.y);
		if (slot != null) {
			selected = new Combatant(true, new PartyMember(slot.getCharacter()));
			parent.selectUnit(selected);
			img = CharacterTypeIcons.getTypeIcon(selected.getJob());
			img = SpriteUtils.applyFilter(img, new ColorKeyFilter(-1, 0x88));
		} else {
			PartyCell cell = slots.cellAt(touchX - this.x, touchY - this.y);
			if (cell == null) {
				return false;
			}
			if (!cell.hasMember()) {
				return false;
			}
			selected = cell.getMember();
			// The parent is notified only when the selection actually changes.
			if (parent.getSelectedUnit() != selected) {
				parent.selectUnit(selected);
			}
			img = CharacterTypeIcons.getTypeIcon(selected.getJob());
			img = SpriteUtils.applyFilter(img, new ColorKeyFilter(-1, 0x88));
		}

		dragImage = img;
		return true;
	}

	public boolean onTouchUp(double x, double y, int id) {
		touchX = x;
		touchY = y;

		// With nothing picked up there is nothing to drop. Every later path returns true, and the
		// finally block resets the drag state and recalculates bonuses, even after a beep.
		if (selected == null) {
			return false;
		}
		try {
			x -= this.x;
			y -= this.y;

			//どのパーツに乗っているかを見る
			PartyCell over = slots.cellAt(x, y);

			//パートに乗っていなければ
			if (over == null) {
				//盤上のボスなら
				if (selected.isBoss()) {
					//除去する
					removeUnit(selected);
					AppRegistry.getAppHost().queueSoundEffect("cancel2");
				}
				return true;
			}

			//ボスなら
			if (selected.isBoss()) {
				//同じパートなら
				if ((selected.getId() == over.getRow())
				 && (selected.getLevel() == over.getColumn())) {
					return true;
				}
				//元居たところは空く
				PartyCell slot = slots.getCell(selected.getId(), selected.getLevel());
				if (slot.hasMember()) {
					slot.takeMember();
				}

				//上書きならそっちを戻す
				Combatant pm;
				if (over.hasMember()){
					pm = over.getMember();
					slot.setMember(pm, CharacterTypeIcons.getTypeIcon(pm.getJob()));
					pm.setPosition(selected.getId(), selected.getLevel());
				}

				//ここに自分をセットする
				over.setMember(selected, CharacterTypeIcons.getTypeIcon(selected.getJob()));
				selected.setPosition(over.getRow(), over.getColumn());

			} else {
				final int MAX_MEMBER = 5;
				// When the grid already holds five members, a new member may only replace an
				// occupant; a drop on an empty cell beeps and changes nothing.
				if (slots.countMembers() == MAX_MEMBER) {
					if (!over.hasMember()) {
						AppRegistry.getAppHost().queueSoundEffect("beep");
						return true;
					}
				}

				//上書きなら取りあえず戻す
				if (over.hasMember()) {
					// The replaced occupant goes back through cancelSelect with false, whereas
					// removeUnit passes true.
					Combatant removed = over.takeMember();
					parent.cancelSelect(removed, false);
				}

				//ここに自分をセットする
				over.setMember(selected, CharacterTypeIcons.getTypeIcon(selected.getJob()));
				selected.setPosition(over.getRow(), over.getColumn());
				parent.selectUnit(selected);
			}

			AppRegistry.getAppHost().queueSoundEffect("set2");
			return true;
		} finally {
			selected = null;
			dragImage = null;
			parent.recalculateBonuses();
		}
	}

	public void clearAll() {
		// Walks the whole 5-by-3 grid and removes each occupant through removeUnit, so the parent
		// is told about each removal.
		for (int row = 0; row < 5; row++) {
			for (int column = 0; column < 3; column++) {
				//親から消す
				PartyCell slot = slots.getCell(row, column);
				Combatant pm = slot.getMember();
				if (pm != null) {
					removeUnit(pm);
				}
			}
		}
	}
	
	public void removeUnit(Combatant pm) {
		//顔を消す
		parent.cancelSelect(pm, true);
		//リストのとこに戻す
		int row = pm.getId();
		int column = pm.getLevel();
		slots.getCell(row, column).takeMember();
		parent.selectUnit(null);
	}
	
	public void setUnits(Party party) {
		// Clears every cell, then places each member at its own stored row and column. Those
		// values must lie inside the grid.
		slots.resetCells();
		Combatant [] member = party.getMembers();
		for (int i = 0; i < member.length; i++) {
			PartyCell slot = slots.getCell(member[i].getId(), member[i].getLevel());
			slot.setMember(member[i], CharacterTypeIcons.getTypeIcon(member[i].getJob()));
		}
	}
	
	public void highlightUnit(Combatant c) {
		board.setSelected(c);
		slots.setHighlighted(c);
	}

}
