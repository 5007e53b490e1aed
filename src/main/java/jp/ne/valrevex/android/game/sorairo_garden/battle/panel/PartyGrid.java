/*
 * Lays out fifteen PartyCell objects in five rows of three columns, to the right of a
 * left-pointing arrow labelled from the vol_front string. cellAt maps touch positions to cells,
 * and buildParty walks the cells row by row to turn the placed members into a Party. draw paints
 * the outer frame, then the arrow, then each cell's frame, leader flag and details. The
 * highlighted field and the selected argument change how single cells are painted.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.panel;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.Clock;
import app.game.view.FontStyle;
import app.game.view.GradientShader;
import app.game.view.Sprite;
import app.game.view.StringResolver;
import app.game.view.SyncList;

import jp.ne.valrevex.android.game.sorairo_garden.R;
import jp.ne.valrevex.android.game.sorairo_garden.party.ArrayConverter;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;
import jp.ne.valrevex.android.game.sorairo_garden.party.Party;

/**
 * 5 行 x 3 列のパーティ配置グリッド。
 */
class PartyGrid
{
    /**
     * - cells       : 各セル（PartyCell）の 2 次元配列（[row][col]）
     * - width/height: グリッド全体（フレーム含む）の幅/高さ
     * - cellOriginX : 先頭セルの X 座標
     * - cellOriginY : 先頭セルの Y 座標
     */
    private PartyCell[][] cells;
    private int		width;
    private int		height;
    private int originX;
    private int cellOriginX;
    private int cellOriginY;

	/** 枠を強調表示するメンバー */
	private Combatant highlighted;

	/** リーダーのセルに付ける旗アイコン */
	private Sprite flagImage;

	/**
     * コンストラクタ:
     * @param originX グリッド全体の左上 X 座標
	 */
	public PartyGrid(int height, int originX)
	{
        // Fixed width: the arrow column takes 54 px and the three 100 px columns take 300 px of
        // it.
        this.width  = 364;
		this.height = height;
		this.originX = originX;
		// Cells start after a 4 px frame and a 50 px arrow column, and cellOriginY leaves 8 px
		// above the first row.
		this.cellOriginX = originX + 50 + 4;
		this.cellOriginY = 8;
		createCells();
		this.flagImage = new Sprite(R.raw.vol_flag);
	}

	/** 5x3 のグリッドに PartyCell を生成する */
	private final void createCells()
	{
        this.cells = new PartyCell[5][3];
        for (int i = 0 ; i < this.cells.length; i++)
        {
            for (int j = 0 ; j < this.cells[i].length; j++)
            {
                // Each cell computes its own pixel position from these origins; row 2, column 1
                // lands at (cellOriginX + 100, 168).
                this.cells[i][j] = new PartyCell(this.cellOriginX, this.cellOriginY, i, j);
            }
        }
	}

    /** 全セルを空にする */
    void resetCells()
    {
        for (int i = 0 ; i < this.cells.length; i++)
        {
            for (int j = 0 ; j < this.cells[i].length; j++)
            {
                // takeMember is called only to empty the cell; the member it returns is discarded.
                this.cells[i][j].takeMember();
            }
        }
    }

	PartyCell getCell(int row, int col)
	{
		return this.cells[row][col];
	}

	/** 現在グリッドに配置されている人数を返す */
	int countMembers()
	{
		int count = 0;
        for (int i = 0 ; i < this.cells.length; i++)
        {
            for (int j = 0 ; j < this.cells[i].length; j++)
            {
	   			if (this.cells[i][j].hasMember())
	   			{
	   				count++;
	   			}
   			}
   		}
   		return count;
	}

	/** 配置中のメンバーの HP を満たし、保存日時付きの Party を作って返す */
	public Party buildParty()
	{
		SyncList<Combatant> s = new SyncList<Combatant>();
        for (int i = 0 ; i < this.cells.length; i++)
        {
            for (int j = 0 ; j < this.cells[i].length; j++)
            {
            	Combatant m = this.cells[i][j].getMember();
	   			if (m != null)
	   			{
	   				// HP is refilled on the member objects themselves, so the members still placed
	   				// in the grid are changed too.
	   				m.refillHp();
	   				s.add(m);
	   			}
            }
        }
        // Members were added in row-major order, so the Party's member order follows the grid from
        // the top-left cell.
        String date  = new Clock().now();
        Party units = new Party();
        units.setMembers(ArrayConverter.toPartyArray(s));
        units.setSaveDate(date);
        return units;
	}

    int getWidth()
    {
    	return this.width;
    }

	/** 座標上のセルを返す。無ければ null */
	PartyCell cellAt(double x, double y)
	{
        for (int i = 0 ; i < this.cells.length; i++)
        {
            for (int j = 0 ; j < this.cells[i].length; j++)
            {
                if (this.cells[i][j].contains(x, y) == true)
                {
		    		return this.cells[i][j];
                }
    		}
    	}
    	return null;
	}

    /**
    * フレーム、前方を示す矢印と文字列、各セルの順に描画する。
    */
    void draw(CanvasPainter g, Combatant selected)
    {
		PartyScreen.drawFrame(g, this.originX, 0, this.width, this.height, 4, false, PartyScreen.FRAME_DARK, PartyScreen.FRAME_LIGHT);

		int x = this.originX + 4 + 4;
        int y = this.height / 2;
        // A triangle with its tip at (x, y) and a 168 px tall base 42 px to the right, filled with
        // a white-to-orange gradient that spans 70 px.
        int p[][] = {{0, 42, 42}, {0, 84, -84}};
        for (int i = 0; i < p[0].length; i++)
        {
            p[0][i] += x;
            p[1][i] += y;
        }
		ArgbColor color1 = ArgbColor.white;
		ArgbColor color2 = new ArgbColor(250, 200, 0);
        g.setShader(new GradientShader(x, y, color1, x + 50 + 20, y, color2));
        g.fillPolygonFromArray(p);
        // The shader is cleared before the text and frames so they are drawn in flat colours.
        g.setShader(null);
        g.setColor(ArgbColor.black);
        g.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE | FontStyle.ITALIC_STYLE, 18));
        StringResolver sr = AppRegistry.getPrimaryStrings();
        g.drawTextCentered(sr.getStringByName("vol_front"), x + 21, y - 18);

        for (int i = 0; i < this.cells.length; i++)
        {
            for (int j = 0; j < this.cells[i].length; j++)
            {
                // Same formula PartyCell uses for its position, so the frames line up with
                // cell.getX() and cell.getY().
                int offsetX = j * 100 + this.cellOriginX;
                int offsetY = i * 80 + this.cellOriginY;

    		    // セルの枠
    		    if ((this.highlighted != null) && (this.highlighted.isBoss() == true) &&
    		    	(i == this.highlighted.getId()) && (j == this.highlighted.getLevel()))
    			{
    				// 強調表示するメンバーの位置のセル
    			    g.drawBevelRectNormal(offsetX, offsetY, 100, 80, 4, 2);
    			}
    			else
    			{
    				// Used when highlighted is null or not a boss, or when this cell is not the
    				// match. The highlight branch above takes the boss's id as the row and its
    				// level as the column.
    				PartyScreen.drawFrame(g, offsetX, offsetY, 100, 80, 4, false, PartyScreen.FRAME_DARK, PartyScreen.FRAME_LIGHT);
    			}

                PartyCell cell = this.cells[i][j];

		        Combatant m = cell.getMember();
		        if ((m != null) && (m.isLeader() == true))
		        {
			       int flagWidth = this.flagImage.getWidth();
			       // The flag goes in the top-right corner, inside the 4 px frame.
			       g.drawImage(this.flagImage, cell.getX() + 100 - 4 - flagWidth, cell.getY() + 4);
		        }
	        	// 選択中のメンバーのセルは詳細を描かない
        		if ((cell != null) && (m != selected))
        		{
        			// Skipped for the member equal to selected. When selected is null only empty
        			// cells match, and those draw nothing anyway.
        			cell.drawDetail(g);
                }
		    }
    	}
    }

    void setHighlighted(Combatant man)
    {
        this.highlighted = man;
    }
}
