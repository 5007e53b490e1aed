/*
 * Lists the playable classes, each with a male and a female entry, along with base hit points,
 * attack and agility. The ordinal also serves as the storage index. The _M/_F suffix of the name
 * decides gender, the image name and whether two types are the same class.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import java.util.Locale;

public enum CharacterType {
	FIGHTER_M (550, 90, 60),
	FIGHTER_F (550, 90, 60),
	KNIGHT_M  (700, 70, 50),
	KNIGHT_F  (700, 70, 50),
	ASSASSIN_M(490, 60, 90),
	ASSASSIN_F(490, 60, 90),
	ARCHER_M  (410, 75, 80),
	ARCHER_F  (410, 75, 80),
	HEALER_M  (500, 90, 55),
	HEALER_F  (500, 90, 55),
	SORCERER_M(220, 40, 20),
	SORCERER_F(220, 40, 20),
	CHEER_M    (390, 80, 95),
	CHEER_F   (390, 80, 95),
	;
	private final int hp;
	private final int attack;
	private final int agility;
	public static final int COUNT = CharacterType.values().length;
	
	private CharacterType(int _hp, int _attack, final int _agility) {
		// The gender bonus is applied when each constant is built. For example, FIGHTER_M stores
		// attack 90+10=100, and FIGHTER_F stores hp 550+20=570.
		if(isMale()) {
			_attack += 10;
		}else {
			_hp += 20;
		}
		hp =_hp;
		attack = _attack;
		agility = _agility;
	}
	
	/** @return HPを戻す */
	public int getHp() {
		return hp;
	}
	
	/** @return 攻撃値 を戻す */
	public int getAttack() {
		return attack;
	}

	/** @return 素早さ を戻す */
	public int getAgility() {
		return agility;
	}
	
	/** @return データを格納するためのインデックス */
	public int getIndex() {
		return ordinal();
	}

	/** @return キャラ画像の名前 */
	public String getImageName() {
		return "vol_" + this.toString().toLowerCase(Locale.ENGLISH);
	}
	
	/** @return 男ならtrue */
	public boolean isMale() {
		return this.toString().endsWith("_M");
	}
	
	/**
	 * 同じ系統かどうか
	 * @param _other 他のタイプ
	 * @return 同じならtrue
	 */
	public boolean isSameKind(final CharacterType _other) {
		// Dropping the two-character suffix turns both KNIGHT_M and KNIGHT_F into "KNIGHT", so
		// they count as the same kind.
		String me = this.toString().substring(0,  toString().length() - 2);
		String other = _other.toString().substring(0,  _other.toString().length() - 2);
		return me.equals(other);
	}
}
