package jp.ne.valrevex.android.game.sorairo_garden.hitandblow;

/**
 * Hit&Blow の判定器。秘密の数に対して推測がどれだけ当たったかを数える。
 * UI やプレイヤーの概念を持たないピュアなドメインロジック。
 */
public class HitBlowJudge
{
	/** @param secret 秘密の数 @param guess 推測 @return ヒット・ブロー */
	public HitBlowResult countHitsAndBlows(int[] secret, int[] guess)
	{
		int hits = 0;
		int blows = 0;
		// Every equal pair is counted. With distinct digits, secret 1234 and guess 1243 give 2
		// hits and 2 blows. Repeated digits can give counts above 4.
		for (int i = 0; i < guess.length; i++)
		{
			for (int j = 0; j < secret.length; j++)
			{
				if (guess[i] == secret[j])
				{
					if (i == j)
					{
						hits++;
					}
					else
					{
						blows++;
					}
				}
			}
		}
		return new HitBlowResult(hits, blows);
	}
}
