/*
 * Builds one touchable slot per CharacterType, two slots per row, and draws them inside a framed
 * panel. The constructor fixes the panel size and creates the slots. slotAt turns a touch position
 * into an enabled slot, and findSlot looks a slot up by type. draw highlights the slot whose type
 * matches the non-boss member last passed to setSelected.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.panel;

import app.game.view.CanvasPainter;
import app.game.view.Sprite;
import app.game.view.SyncList;

import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterType;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterTypeIcons;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;

/**
 * 全 CharacterType ぶんのスロットを 2 列のグリッドに並べて表示する領域。
 */
class MemberSlotPanel
{
	/**
	 * Stored in CharacterType.values() order; index i sits in column i % 2 and row i / 2.
	 */
	private HitArea[] slots;
	private int width;
	private Combatant selected;
	private int height;

	/**
	 * コンストラクタ:
	 * @param enabledTypes 編成可能なキャラ（CharacterType）の集合。null の場合は全スロットを有効にする。
	 */
	public MemberSlotPanel(int height, SyncList<CharacterType> enabledTypes)
	{
		this.height = height;
		// Fixed width for two 52 px columns plus margins; only the height comes from the caller.
		this.width = 116;
		createSlots(enabledTypes);
	}

	/**
	 * 全 CharacterType のスロットを生成し、セル間隔 52 で (8 + col*52, 8 + row*52) に配置する。
	 * @param enabledTypes 編成可能なキャラの集合。null の場合は全スロットを有効にする。
	 */
	private final void createSlots(SyncList<CharacterType> enabledTypes)
	{
        this.slots = new HitArea[CharacterType.COUNT];
        CharacterType[] characters = CharacterType.values();
        for (int i = 0; i < this.slots.length; i++)
        {
        	CharacterType c = characters[i];
        	Sprite sp = CharacterTypeIcons.getTypeIcon(c);
        	// Example: i = 3 gives column 1 and row 1, so that slot is placed at (60, 60).
        	int x = 8 + (i % 2) * 52;
        	int y = 8 + (i / 2) * 52;
        	// A null set enables every slot. Otherwise a type absent from the set gets a disabled
        	// slot, which slotAt will not return.
        	boolean enabled = (enabledTypes == null) || enabledTypes.contains(c);
        	this.slots[i] = new HitArea(c, enabled, sp, x, y);
        }
	}

	/** 指定した種類のスロットを返す。見つからなければ null */
	HitArea findSlot(CharacterType type)
	{
		for (int i = 0; i < this.slots.length; i++)
		{
			if (this.slots[i].getCharacter() == type)
			{
				return this.slots[i];
			}
		}
		return null;
	}

	int getWidth()
	{
		return this.width;
	}

	/** 座標上の有効なスロットを返す。範囲外または無効なスロットなら null */
	HitArea slotAt(double x, double y)
	{
		for (int i = 0; i < this.slots.length; i++)
		{
			if (this.slots[i].contains(x, y))
			{
				if (this.slots[i].isEnabled())
				{
					return this.slots[i];
				}
				// The search stops at the first slot that contains the point, so a disabled slot
				// there yields null even if a later slot also contains it.
				break;
			}
		}
		return null;
	}

	void draw(CanvasPainter g)
	{
		PartyScreen.drawFrame(g, 0, 0, this.width, this.height, 4, false, PartyScreen.FRAME_DARK, PartyScreen.FRAME_LIGHT);
        for (int i = 0; i < this.slots.length; i++)
        {
            // 選択中のメンバーと同じ種類のスロットは枠を強調表示する
            int status = 1;
            // Status 2 draws the highlighted frame and 1 the normal one; a boss member never
            // highlights a slot here.
            if ((this.selected != null) && (!this.selected.isBoss()) && (this.selected.getJob() == this.slots[i].getCharacter()))
            {
                status = 2;
            }
        	// スロットの 2px 外側に枠を描く
        	g.drawBevelRectNormal(this.slots[i].getX() - 2, this.slots[i].getY() - 2, 52, 52, 4, status);
            this.slots[i].draw(g);
        }
	}

	void setSelected(Combatant member)
	{
		this.selected = member;
	}
}
