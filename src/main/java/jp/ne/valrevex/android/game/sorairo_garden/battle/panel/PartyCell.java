/*
 * Represents one 100 x 80 cell of the party grid: its pixel position derived from row and column,
 * the member placed in it, and the sprite drawn behind that member's text. Hit testing uses the
 * half-open rectangle from (x, y) to (x + 100, y + 80). drawDetail renders either stat lines with
 * bonuses or skill names. The choice comes from a static mode that setMode changes for every cell
 * at once.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.panel;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.Sprite;
import app.game.view.StringResolver;
import app.game.view.TextWrapper;

import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterType;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;
import jp.ne.valrevex.android.game.sorairo_garden.party.SkillType;

/**
 * パーティ編成グリッドの 1 マス（100x80）。配置されたメンバーとその画像を保持する。
 */
class PartyCell
{
	private int x;
	private int y;
	private int row;
	private int column;

	private Combatant member;

	private Sprite image;

	/**
	 * Shared by all cells, so one choice in the party screen's spinner switches every cell
	 * together.
	 */
	private static ViewMode mode = ViewMode.STATUS;

	/**
	 * @param baseX グリッド左上の X 座標
	 * @param baseY グリッド左上の Y 座標
	 * @param row 行インデックス
	 * @param column 列インデックス
	 */
    PartyCell(int baseX, int baseY, int row, int column)
    {
    	// Example: column 2 and row 1 with a base of (10, 8) put the cell at (210, 88).
    	this.x = baseX + column * 100;
    	this.y = baseY + row * 80;
    	this.row = row;
    	this.column = column;
    }

    static void setMode(ViewMode newMode)
    {
    	mode = newMode;
    }

    int getColumn()
    {
    	return this.column;
    }

    Combatant getMember()
    {
        return this.member;
    }

	/**
	 * The 4 px inset matches the frame thickness that the grid draws around each cell.
	 */
	int getInnerX()
	{
		return this.x + 4;
	}

	int getInnerY()
	{
		return this.y + 4;
	}

    int getRow()
    {
    	return this.row;
    }

    int getX()
    {
        return this.x;
    }

    int getY()
    {
        return this.y;
    }

    boolean contains(double x, double y)
    {
        return (this.x <= x) && (x < this.x + 100) &&
                (this.y <= y) && (y < this.y + 80);
    }

    boolean hasMember()
    {
        return (this.member != null);
    }


    void drawDetail(CanvasPainter g)
    {
        // メンバーと画像がそろっているときのみ描画する
        if ((this.member != null) && (this.image != null))
        {
        	// The sprite is dimmed only for this draw and set back to opaque afterwards, so later
        	// draws of the same Sprite object are not dimmed.
        	this.image.setAlpha(100);
            g.drawImage(this.image, this.getInnerX(), this.getInnerY());
        	this.image.setAlpha(255);
            StringResolver sr = AppRegistry.getPrimaryStrings();
        	if (mode == ViewMode.STATUS)
        	{
        		g.applyFontSpec(new FontStyle(FontStyle.MONOSPACE_ID, FontStyle.NORMAL_STYLE,  14));
        	    int labelX = this.x + 4 + 3;
        	    // Three 14 px text lines are stacked upward from 7 px above the cell bottom; with
        	    // y = 0 the baselines are 45, 59 and 73.
        	    int statY3 = this.y + 80 - 4 - 3;
        	    int statY2 = statY3 - 14;
        	    int statY1 = statY3 - 28;

                CharacterType c = this.member.getJob();

        		g.setColor(new ArgbColor(20, 50, 20));

                // Each base value is padded to three characters, so in the monospace font the
                // bonus column starts at the same x on all three lines.
                g.drawText(sr.getStringByName("vol_short_hp") + TextWrapper.pad(c.getHp(), 3, ' '), labelX, statY1);
                g.drawText(sr.getStringByName("vol_short_power") + TextWrapper.pad(c.getAttack(), 3, ' '), labelX, statY2);
                g.drawText(sr.getStringByName("vol_short_speed") + TextWrapper.pad(c.getAgility(), 3, ' '), labelX, statY3);

	        	// 補正値は基本値の右に、正なら "+" 付きで描く
	        	int bonusOffsetX = labelX + g.measureTextWidth(sr.getStringByName("vol_short_hp") + "   ");
	        	if (this.member.getHpBonus() != 0)
	        	{
	        		// A negative value already prints with its minus sign, so only positive values
	        		// get a prefix: +5 is drawn in yellow and -3 in red, and zero draws nothing.
	        		boolean positive = (this.member.getHpBonus()    > 0);
	        		String prefix  = (   positive) ? "+" : "";
	        		g.setColor(positive ? ArgbColor.yellow : ArgbColor.red);
                    g.drawText(prefix + this.member.getHpBonus(),    bonusOffsetX, statY1);
	        	}
	        	if (this.member.getPowerBonus() != 0)
	        	{
	        		boolean positive = (this.member.getPowerBonus()    > 0);
	                String prefix  = (positive) ? "+" : "";
	        		g.setColor(positive ? ArgbColor.yellow : ArgbColor.red);
                    g.drawText(prefix + this.member.getPowerBonus(),    bonusOffsetX, statY2);
	        	}
	        	if (this.member.getSpeedBonus() != 0)
	        	{
	        		boolean positive = (this.member.getSpeedBonus()    > 0);
	                String prefix  = (positive) ? "+" : "";
	        		g.setColor(positive ? ArgbColor.yellow : ArgbColor.red);
                    g.drawText(prefix + this.member.getSpeedBonus(),    bonusOffsetX, statY3);
	        	}
	        }
        	else if (mode == ViewMode.SKILL)
	       	{
	        	int offsetX = this.x + 4;
	        	SkillType[] abilityList = this.member.getAbilityList();
	        	int offsetY = this.y + 4;
                g.applyFontSpec(new FontStyle(14));
                for (int j = 0 ; j < abilityList.length; j++)
	        	{
	        		if (abilityList[j] != null)
	        		{
	        			// Rows are stacked so the list ends near the cell bottom: with three
	        			// skills and y = 0, the baselines fall at 30, 50 and 70. A null entry
	        			// draws nothing but keeps its row position.
	        			int rowY = offsetY + 80 - abilityList.length * 18 + j * 20;
	        			g.setColor(new ArgbColor(240, 210, 150, 100));
	        			// Translucent band behind each name, 18 px tall and starting 14 px above
	        			// the baseline.
	        			g.fillRect(offsetX - 2, rowY - 14, 95, 18);
	        			g.setColor(ArgbColor.black);
                        g.drawText(sr.getStringByName(abilityList[j].getResourceKey()), offsetX, rowY);
	        		}
	        	}
	        }
        }
    }

    /**
     * セルのメンバーを外して返す。
     */
    Combatant takeMember()
    {
        // Only the member is cleared and the image stays set, but drawDetail draws nothing until a
        // member is set again.
        Combatant taken = this.member;
        this.member = null;
        return taken;
    }

    /**
     * セルのメンバーと表示画像を設定する。
     */
    void setMember(Combatant man, Sprite image)
    {
    	this.member = man;
        this.image = image;
    }
}
