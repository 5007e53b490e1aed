package jp.ne.valrevex.android.game.sorairo_garden.battle.panel;

/**
 * PartyCell の表示モード。
 * <p>
 * STATUS : ステータスと補正値を表示
 * SKILL  : スキル名を表示
 */
enum ViewMode
{
	STATUS,
	SKILL
}
