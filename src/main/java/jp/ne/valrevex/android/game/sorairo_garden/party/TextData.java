/*
 * Holds display strings for stats, a heading and skill names.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

class TextData {
	String powerText;
	String hpText;
	String speedText;
	String heading;
	String[] skillNames;
}
