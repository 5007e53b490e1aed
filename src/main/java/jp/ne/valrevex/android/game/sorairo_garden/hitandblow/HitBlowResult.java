/*
 * Holds one judged Hit&Blow guess as a fixed pair of counts; only exactly four hits count as a
 * win.
 */
package jp.ne.valrevex.android.game.sorairo_garden.hitandblow;

/**
 * Hit&Blow の一手の判定（ヒット数・ブロー数）。
 */
public class HitBlowResult
{
	private final int hits;
	private final int blows;

	public HitBlowResult(int hits, int blows)
	{
		this.hits = hits;
		this.blows = blows;
	}

	public int getHits()
	{
		return hits;
	}

	public int getBlows()
	{
		return blows;
	}

	/** 4ヒットで正解 */
	public boolean isWin()
	{
		return hits == 4;
	}

	/** 例: "1H2B" */
	@Override
	public String toString()
	{
		return hits + "H" + blows + "B";
	}
}
