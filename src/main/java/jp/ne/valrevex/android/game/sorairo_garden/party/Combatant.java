/*
 * Wraps a PartyMember with the battle state of one fighter: side, screen position, HP, wait time,
 * charge, skip count, bonuses, per-skill used flags and reflect and status flags. resetForBattle
 * refills HP, recomputes the wait time from speed, clears the flags and places the fighter through
 * CharacterPosition; bonuses survive it, and only clearBonuses resets them. HP limit, speed and
 * power combine the base values of the original job with the bonuses. Most other queries forward
 * to the stats. clone copies the stats and the used flags, and equals compares id, level and side.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.AppRegistry;
import app.game.view.Position;
import app.game.view.Truncator;

/*
 * バトルに参加するキャラクタークラス
 */
public class Combatant implements Cloneable {
	/**
	 * Source of job type, skills, leader flag, id and level; clone gives each copy its own clone
	 * of it.
	 */
	private PartyMember stats;
	/**
	 * Screen coordinates taken from CharacterPosition; the HP limit comes from computeMaxHp.
	 */
	private int x;
	private int y;
	private boolean playerSide; // プレイヤーサイドかどうか
	/**
	 * resetWaitTime sets it to 500 - speed and reduceWaitTime lowers it; no floor is applied here.
	 */
	private int waitTime;
	/**
	 * increaseCharge and decreaseCharge keep it within 0..2.
	 */
	private int chargeLevel;
	private int hp;
	private int speedBonus;
	private int hpBonus;
	private int powerBonus;
	/**
	 * Two flags matched by index to stats.getSkills(): markAbilityUsedOn and isAbilityAvailable
	 * look up a skill's position and use the same index here.
	 */
	private boolean[] abilityUsed;
	private boolean acted; // 行動済みかどうか
	private boolean defending; // 防衛中かどうか
	private boolean escaped; // 逃亡したかどうか
	private boolean hidden; // 隠れているかどうか
	private boolean reflectingBow;
	private boolean reflectingSword;
	private boolean reflectingMagic;
	/**
	 * isSkipping is true whenever this is non-zero.
	 */
	private int skipCount;
	/**
	 * Null means no override. Only getCurrentJob reads it; HP, speed, power and weapon type all
	 * use the original job.
	 */
	private CharacterType jobOverride;

	public Combatant(boolean isPlayerSide, PartyMember stats) {
		playerSide = isPlayerSide;
		this.stats = stats;
		abilityUsed = new boolean[2];
	}

	public void decreaseCharge() {
		if (0 < chargeLevel) {
			chargeLevel--;
		}
	}

	public void decreaseSkip() {
		skipCount--;
	}

	public void reduceWaitTime(int n) {
		waitTime -= n;
	}

	public void revive() {
		// The leader comes back with half HP, the others with a quarter.
		refillHp();
		// Example: a max HP of 120 gives a leader 60 and any other member 30.
		hp = Truncator.truncate(hp / (isLeader() ? 2 : 4));
		// Adds the full computed power as a bonus, so each revive increases later getPower
		// results.
		addPowerBonus(getPower());
		acted = true;
	}

	public void resetForBattle() {
		// HP is refilled with the current hpBonus, so bonuses must be added before this call to
		// count.
		refillHp();
		resetWaitTime();
		defending = false;
		escaped = false;
		acted = false;
		hidden = false;
		chargeLevel = 0;
		skipCount = 0;
		jobOverride = null;
		Position pos = CharacterPosition.getPositionOf(this);
		setX(Truncator.truncate(pos.getX()));
		setY(Truncator.truncate(pos.getY()));
		for (int i = 0; i < abilityUsed.length; i++) {
			abilityUsed[i] = false;
		}
	}

	public void increaseCharge() {
		if (chargeLevel < 2) {
			chargeLevel++;
		}
	}

	/*
	 * 行動できるかどうか: 回復・応援役は使えるスキルが残っている場合のみ
	 */
	public boolean canAct() {
		// Healers and cheerers can act only while some attack skill in their full list is unused;
		// every other weapon type can always act.
		if (getWeaponType().equals("heal") || getWeaponType().equals("cheer")) {
			SkillType[] abilities = getAbilityList();
			for (int i = 0; i < abilities.length; i++) {
				if (abilities[i].isAttackSkill() && isAbilityAvailable(abilities[i])) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	public void setEscaped(boolean escaped) {
		this.escaped = escaped;
	}

	/**
	 * A negative value deals damage; the result is clamped to 0..max. With a max of 100, 90 + 25
	 * gives 100 and 90 - 120 gives 0, which makes isDead true.
	 */
	public void heal(int restore) {
		hp += restore;
		int max = computeMaxHp();
		if (max < hp) {
			hp = computeMaxHp();
		} else if (hp < 0) {
			hp = 0;
		}
	}

	/*
	 * HPの上限値(基本値+ボーナス)
	 */
	public int computeMaxHp() {
		return getJob().getHp() + hpBonus;
	}

	public void setJobOverride(CharacterType t) {
		jobOverride = t;
	}

	public void addHpBonus(int b) {
		hpBonus += b;
	}

	public SkillType setLeader(boolean leader) {
		return stats.setLeader(leader);
	}

	public int getPower() {
		// Example: attack 6 with no bonus returns 10.
		int power = getJob().getAttack() + powerBonus;
		// Power never falls below 10 here, even with negative bonuses.
		if (power < 10) {
			power = 10;
		}
		return power;
	}

	@Override
	public Combatant clone() {
		Combatant clone = null;

		try {
			// Primitives and jobOverride are copied by super.clone; if anything throws, the error
			// is logged and null is returned.
			clone = (Combatant) super.clone();
			clone.stats = stats.clone();
			// A fresh array, so marking abilities on the copy leaves the original's flags
			// unchanged.
			clone.abilityUsed = new boolean[abilityUsed.length];
			for (int i = abilityUsed.length - 1; 0 <= i; i--) {
				clone.abilityUsed[i] = abilityUsed[i];
			}
		} catch (Exception e) {
			AppRegistry.getAppHost().logError(e);
		}
		return clone;
	}

	public int getSpeed() {
		return getJob().getAgility() + speedBonus;
	}

	/*
	 * 行動すべき時間
	 */
	public int getWaitTime() {
		return waitTime;
	}

	public boolean canUseAbility(SkillType s) {
		return stats.hasSkill(s);
	}

	public boolean hasAbilities() {
		return stats.hasSkills();
	}

	public void refillHp() {
		hp = computeMaxHp();
	}

	/*
	 * チャージしているかどうか
	 */
	public boolean isCharging() {
		return chargeLevel != 0;
	}

	/*
	 * 逃亡したかどうか
	 */
	public boolean isEscaped() {
		return escaped;
	}

	public boolean isDead() {
		return hp == 0;
	}

	/*
	 * 防衛中かどうか
	 */
	public boolean isDefending() {
		return defending;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isLeader() {
		return stats.isLeader();
	}

	public boolean isPlayerSide() {
		return playerSide;
	}

	/*
	 * スキップ中かどうか
	 */
	public boolean isSkipping() {
		return skipCount != 0;
	}

	public boolean isReflectingBow() {
		return reflectingBow;
	}

	public void markAbilityUsed() {
		// Marks the first unused slot whatever the skill; does nothing when all slots are used.
		for (int i = 0; i < abilityUsed.length; i++) {
			if (!abilityUsed[i]) {
				abilityUsed[i] = true;
				break;
			}
		}
	}

	public void markAbilityUsedOn(SkillType s) {
		SkillType[] skills = stats.getSkills();
		for (int i = 0; i < skills.length; i++) {
			if (skills[i] == s) {
				abilityUsed[i] = true;
				break;
			}
		}
	}

	public void resetWaitTime() {
		// Example: speed 120 gives a wait of 380, so faster fighters get shorter waits.
		waitTime = 500 - getSpeed();
	}

	public void setX(int x) {
		this.x = x;
	}

	public void incrementSkip() {
		skipCount++;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void addPowerBonus(int b) {
		powerBonus += b;
	}

	public void setDefending(boolean defending) {
		this.defending = defending;
	}

	public void addSpeedBonus(int b) {
		speedBonus += b;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/*
	 * 特定のスキルが使用可能かどうか
	 */
	public boolean isAbilityAvailable(SkillType s) {
		SkillType[] skills = stats.getSkills();
		for (int i = 0; i < skills.length; i++) {
			if (skills[i] == s) {
				return !abilityUsed[i];
			}
		}
		// A skill the member doesn't have is never available.
		return false;
	}

	public void setPosition(int id, int level) {
		stats.setPosition(id, level);
	}

	public void clearBonuses() {
		// HP is left as it is, so it can stay above the lowered limit until refillHp or heal
		// brings it within range.
		hpBonus = 0;
		powerBonus = 0;
		speedBonus = 0;
	}

	/*
	 * 弓を反射したかどうか
	 */
	public void setReflectingBow(boolean b) {
		reflectingBow = b;
	}

	/*
	 * 剣を反射したかどうか
	 */
	public boolean isReflectingSword() {
		return reflectingSword;
	}

	public void setReflectingSword(boolean b) {
		reflectingSword = b;
	}

	public boolean isReflectingMagic() {
		return reflectingMagic;
	}

	public void setReflectingMagic(boolean b) {
		reflectingMagic = b;
	}

	/*
	 * すでに行動済みかどうか
	 */
	public boolean isActed() {
		return acted;
	}

	public String getWeaponType() {
		// Any job not listed maps to "none", and canAct treats that as able to act.
		switch (stats.getType()) {
		case KNIGHT_M:
		case FIGHTER_M:
		case ASSASSIN_M:
		case KNIGHT_F:
		case FIGHTER_F:
		case ASSASSIN_F:
			return "sword";
		case ARCHER_M:
		case ARCHER_F:
			return "bow";
		case SORCERER_M:
		case SORCERER_F:
			return "magic";
		case HEALER_M:
		case HEALER_F:
			return "heal";
		case CHEER_M:
		case CHEER_F:
			return "cheer";
		}
		return "none";
	}

	public boolean isBoss() {
		return stats.hasPosition();
	}

	public PartyMember getStats() {
		return stats;
	}

	public int getLevel() {
		return stats.getLevel();
	}

	public SkillType[] getAbilities() {
		return stats.getUsableSkills();
	}

	public CharacterType getJob() {
		return stats.getType();
	}

	/**
	 * @return : 上書きされたジョブがあればそれ、なければ本来のジョブ.
	 */
	public CharacterType getCurrentJob() {
		return jobOverride == null ? getJob() : jobOverride;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getHp() {
		return hp;
	}

	public int getHpBonus() {
		return hpBonus;
	}

	public int getPowerBonus() {
		return powerBonus;
	}

	public int getId() {
		return stats.getId();
	}

	public SkillType[] getAbilityList() {
		return stats.getSkills();
	}

	public int getSpeedBonus() {
		return speedBonus;
	}

	@Override
	public boolean equals(Object anotherCharacter) {
		// A clone equals its original, and so do two separate instances with the same id, level
		// and side.
		if (!(anotherCharacter instanceof Combatant)) {
			return false;
		}
		Combatant target = (Combatant) anotherCharacter;
		return target.getId() == this.getId() && target.getLevel() == this.getLevel()
				&& target.isPlayerSide() == this.isPlayerSide();
	}

}
