/*
 * Public-field record of one player's id, name, and win and loss counts.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

/**
 * オンライン対人戦の相手プレイヤーの情報を保持するクラスです。
 */
public class PlayerInfo
{
    public String userId;
    public int defaultLosses;
    public int wins;
    public int losses;
    public int defaultWins;
    public String name;
}
