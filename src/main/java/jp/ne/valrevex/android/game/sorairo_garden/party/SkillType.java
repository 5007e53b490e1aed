package jp.ne.valrevex.android.game.sorairo_garden.party;

import java.util.Locale;

/**
 * Declaration order fixes each constant's ordinal, so inserting or reordering constants shifts
 * every ordinal after the change.
 */
public enum SkillType {
	CHARGE, //  チャージ                       
	HP_CHANGE, //2  HP交換
	POWER_CHANGE, //3 魔法力交換
	DOUBLE_KILL, //4  ダブル撃破
	SWITCH, //5   入れ替え
	DEPUTY, //6   代理
	SKIP, //7   スキップ
	REMOVE_SKILL, //8 スキル消去
	DOUBLE_ATTACK,//          9  2回行動
	ROUND_BOW,//              10  範囲弓
	MAGIC_FOCUS,//            11  魔法集中
	TRUE_CRITICAL,//          12  必殺魔剣
	ANTI_HEALING,//           13  全体聖域
	HIGH_TEMPO,//             14  加速
	MASK,//                   15  変身
	SEARCH,//                 16  看破
	COUNTER,//                17  反撃
	REFLECTION_SWORD,//               18  剣反射
	REFLECTION_BOW,//               19   弓反射
	REFLECTION_MAGIC, //      20 魔法反射
	SEARCH_AVOIDANCE,//       21  看破回避
	DOUBLE_KILL_AVOIDANCE,//  22  滅殺回避
	REBIRTH, //23 リバース
	DAMAGE_SHOT,//            24  ダメージショット
	HP_TWICE,//               25
	POWER_TWICE,//            26
	SPEED_TWICE; //           27
	
	/**
	 * Builds a string-resource name from the constant name, e.g. ROUND_BOW gives
	 * "vol_skill_round_bow"; a renamed constant needs a matching resource.
	 */
	public String getResourceKey() {
		// Locale.ENGLISH keeps lower-casing independent of the device locale, so letters like 'I'
		// map to plain ASCII.
		return "vol_skill_" + toString().toLowerCase(Locale.ENGLISH);
	}	

	/**
	 * True only for the six listed skills; every other constant, including any added later, falls
	 * to false.
	 */
	public boolean isAttackSkill() {
		switch (this) {
		case DOUBLE_KILL:
		case DOUBLE_ATTACK: //          9  2回行動
		case ROUND_BOW: //              10  範囲弓
		case MAGIC_FOCUS: //            11  魔法集中
		case TRUE_CRITICAL: //          12  必殺魔剣
		case ANTI_HEALING: //           13  全体聖域
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Inverse sense to isAttackSkill: the attack skills, the swap and utility skills and
	 * HIGH_TEMPO return false, and every unlisted constant, including new ones, returns true.
	 */
	public boolean isReactionSkill() {
		switch (this) {
		case DOUBLE_KILL:
		case DOUBLE_ATTACK: //          9  2回行動
		case ROUND_BOW: //              10  範囲弓
		case MAGIC_FOCUS: //            11  魔法集中
		case TRUE_CRITICAL: //          12  必殺魔剣
		case ANTI_HEALING: //           13  全体聖域
		
		case CHARGE: //  チャージ                       
		case HP_CHANGE: //2  HP交換
		case POWER_CHANGE: //3 魔法力交換
		case SWITCH: //5   入れ替え
		case DEPUTY: //6   代理
		case SKIP: //7   スキップ
		case REMOVE_SKILL:
			
		case HIGH_TEMPO:
			
			return false;
		default:
			return true;
		}
	}
}
