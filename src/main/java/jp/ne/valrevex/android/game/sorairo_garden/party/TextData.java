package jp.ne.valrevex.android.game.sorairo_garden.party;

/**
 * Plain holder of text fields with no behaviour.
 */
class TextData {
	String typeName;
	String title;
	String label;
	String name;
	String[] names;
}
