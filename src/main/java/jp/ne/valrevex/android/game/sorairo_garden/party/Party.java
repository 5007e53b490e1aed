/*
 * Party holds a roster of combatants with a save date, a memo and three colors, and recalculate
 * rebuilds every member's HP, power and speed bonuses from scratch. Both the string constructor
 * and setMembers end in recalculate, so the bonuses match the current roster. encodeMembers writes
 * the colon-joined form that the string constructor splits again. The index and member queries
 * filter the roster by death, job, ability or reflect state. clone gives the copy its own array of
 * cloned members.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.SyncList;
import app.game.view.Truncator;

public class Party implements Cloneable {

	/**
	 * Ordered roster, never null after either constructor; every index returned or accepted by
	 * this class is a position in this array.
	 */
	private Combatant[] members;
	private ArgbColor bodyColor;
	private ArgbColor eyeColor;
	private ArgbColor faceColor;
	/**
	 * Stays null after the no-argument constructor until setSaveDate is called.
	 */
	private String saveDate;
	private String memo;

	public Party() {
		members = new Combatant[0];
		memo = "";
		initColors();
	}

	/**
	 * members is a colon-separated list of saved member strings, each parsed by PartyMember, so
	 * "a:b:c" gives three combatants; unlike setMembers, this path does not cap the count at five.
	 */
	public Party(boolean isPlayer, String date, String memo, String members) {
		String[] array = members.split(":");
		this.members = new Combatant[array.length];
		for (int i = 0; i < this.members.length; i++) {
			this.members[i] = new Combatant(isPlayer, new PartyMember(array[i]));
		}
		this.saveDate = date;
		// A null memo becomes empty, so getMemo and the save line never carry null.
		this.memo = (memo == null) ? "" : memo;
		initColors();
		// Bonuses exist only after this call; building the array directly does not apply them.
		recalculate();
	}

	/**
	 * 同じレベルのメンバーの中で同系統の職業が複数いる場合、
	 * それぞれのメンバーにボーナスを加える。
	 */
	private final void applyGroupBonuses() {
		// Reused for each level; the while loop below only ends when the list is empty again, so
		// no member carries over to the next level.
		SyncList<Combatant> refMembers = new SyncList<Combatant>();
		// Only levels 0 to 2 are grouped; a member at any other level never gets this bonus.
		// Example at level 1 with archer A, healer B, archer C: A counts 2, so A and C get
		// +20/+10/+10 and are removed; then B counts 1 and is dropped.
		for (int level = 0; level < 3; level++) {
			for (int ii = 0; ii < members.length; ii++) {
				if (members[ii].getLevel() == level) {
					refMembers.add(members[ii]);
				}
			}

			while (refMembers.size() != 0) {
				CharacterType baseJob = refMembers.get(0).getJob();
				int count = 1;
				for (int jj = 1; jj < refMembers.size(); jj++) {

					if (baseJob.isSameKind(refMembers.get(jj).getJob())) {
						count++;
					}
				}
				if (count == 1) {
					// 職業被りがない場合は除外してループ
					refMembers.removeAt(0);
					continue;
				}

				// 後方の要素から調べて行って、被りが合ったら一覧から削除
				Combatant[] array = ArrayConverter
						.toPartyArray(refMembers);
				// The array is a snapshot in list order; walking from the back means each
				// removeAt(ii) only shifts elements already visited, so array index and list index
				// stay equal.
				for (int ii = array.length - 1; ii >= 0; ii--) {
					Combatant tempMember = array[ii];
					if (baseJob.isSameKind(tempMember.getJob())) {
						tempMember.addHpBonus(20);
						tempMember.addPowerBonus(10);
						tempMember.addSpeedBonus(10);
						refMembers.removeAt(ii);
					}
				}
			}
		}
	}

	/**
	 * 特性によるボーナス
	 * 
	 * @param member
	 */
	private final void applyClassBonus(Combatant member) {
		// Base stats come from the stats' type rather than getJob; several listed abilities stack,
		// and any ability not named below adds nothing.
		PartyMember sMember = member.getStats();
		// A member with no abilities gets a flat +20/+10/+10 instead of any skill-based
		// bonus.
		if (!member.hasAbilities()) {
			member.addHpBonus(20);
			member.addPowerBonus(10);
			member.addSpeedBonus(10);
			return;
		}

		CharacterType job = sMember.getType();
		SkillType[] array = member.getAbilityList();
		for (int i = 0; i < array.length; i++) {
			SkillType ability = array[i];
			// Each skill raises one stat by a base stat of the job and lowers another by half of a
			// different base stat, truncated; for example agility 15 gives -7 speed under
			// POWER_TWICE.
			switch (ability) {
			case POWER_TWICE:
				member.addPowerBonus(job.getAttack());
				member.addSpeedBonus(-Truncator.truncate(job
						.getAgility() / 2));
				break;
			case SPEED_TWICE:
				member.addSpeedBonus(job.getAgility());
				member.addHpBonus(-Truncator.truncate(job.getHp() / 2));
				break;
			case HP_TWICE:
				member.addHpBonus(job.getHp());
				member.addPowerBonus(-Truncator.truncate(job
						.getAttack() / 2));
				break;
			default:
				break;
			}
		}
	}

	/**
	 *  役割によるボーナス
	 * 
	 * @param member
	 */
	private final void applyRoleBonus(Combatant member) {
		// Level 0 gives more than level 1, and level 2 or higher gives no role bonus at all.
		CharacterType job = member.getJob();
		int level = member.getLevel();
		switch (job) {
		case HEALER_M:
		case HEALER_F:
		case ARCHER_M:
		case ARCHER_F:
		case CHEER_M:
		case CHEER_F:
			// 回復・弓・応援職のボーナス
			if (level == 0) {
				// レベル0の場合+40,+20,+20
				member.addHpBonus(40);
				member.addPowerBonus(20);
				member.addSpeedBonus(20);
				// Leaving the switch here keeps a level-0 member from also reaching the level-1
				// check.
				break;
			}
			if (level == 1) {
				// レベル1の場合+20,+10,+10
				member.addHpBonus(20);
				member.addPowerBonus(10);
				member.addSpeedBonus(10);
			}

			break;
		case ASSASSIN_M:
		case ASSASSIN_F:
			// This personal +10 comes on top of the party-wide +10 speed that recalculate gives
			// when any assassin is present, so an assassin gets +20 in total.
			member.addSpeedBonus(10);
			break;
		default:
			break;
		}
	}

	/**
	 * Defaults set by both constructors; the setters replace them later.
	 */
	private final void initColors() {
		faceColor = VoltageColors.yellowColor;
		bodyColor = new ArgbColor(0xFFFF6600);
		eyeColor = VoltageColors.nearBlack;
	}

	/**
	 * Counts exact job matches only, not the wider isSameKind grouping used elsewhere.
	 */
	private final int countMembersOfKind(CharacterType kind) {
		int count = 0;
		for (int ii = 0; ii < this.members.length; ii++) {
			if (this.members[ii].getJob() == kind) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Null entries are skipped, and only the first five non-null members are kept, in order. The
	 * caller's array is not stored; a new one is built and the bonuses are recomputed.
	 */
	public void setMembers(Combatant[] members) {
		SyncList<Combatant> temp = new SyncList<Combatant>();
		for (int ii = 0; ii < members.length; ii++) {
			if (members[ii] != null) {
				temp.add(members[ii]);
				if (temp.size() == 5) {
					// 5人集まったら終了
					break;
				}
			}
		} // end for

		this.members = ArrayConverter.toPartyArray(temp);
		recalculate();
	}

	public void setMemo(String str) {
		memo = str;
	}

	public void setSaveDate(String str) {
		saveDate = str;
	}

	/**
	 * super.clone shares the colors and strings, while members gets a new array of cloned
	 * combatants. If a step throws, the error is logged and whatever was built so far is returned,
	 * which is null if super.clone itself failed.
	 */
	@Override
	public Party clone() {
		Party cloned = null;
		try {
			cloned = (Party) super.clone();
			cloned.members = new Combatant[this.members.length];
			for (int i = 0; i < this.members.length; i++) {
				cloned.members[i] = this.members[i].clone();
			}
		} catch (Exception e) {
			AppRegistry.getAppHost().logError(e);
		}
		return cloned;
	}

	/**
	 * Returns ascending indices of living members, excluding every cheer and every healer that
	 * cannot use ANTI_HEALING. For example, living [healer without it, archer, cheer] gives [1].
	 */
	public int[] getSelectableIndices() {
		SyncList<Integer> temp = new SyncList<Integer>();
		for (int ii = 0; ii < members.length; ii++) {
			Combatant current = members[ii];
			CharacterType job = current.getJob();
			if(job == CharacterType.CHEER_F ||
					job == CharacterType.CHEER_M ){
				// 応援役はスキップ
				continue;
			}
			if(job == CharacterType.HEALER_F ||
					job == CharacterType.HEALER_M ){
				// 封印が使える場合回復役もOK
				if(!members[ii].canUseAbility(SkillType.ANTI_HEALING)) {
					continue;					
				}
			}
			if (!members[ii].isDead()) {
				temp.add(ii);
			}
		} // end for
		// SyncList<Integer>から配列へ
		int[] indexes = new int[temp.size()];
		for (int ii = 0; ii < indexes.length; ii++) {
			indexes[ii] = temp.get(ii);
		}
		return indexes;
	}

	/**
	 * 生存しているメンバーのインデクスを取得する。
	 * @return 生存しているメンバーのインデクス
	 */
	public int[] getLivingIndices() {
		SyncList<Integer> temp = new SyncList<Integer>();
		for (int ii = 0; ii < members.length; ii++) {
			if (!members[ii].isDead()) {
				temp.add(ii);
			}
		} // end for
		// SyncList<Integer>から配列へ
		int[] indexes = new int[temp.size()];
		for (int ii = 0; ii < indexes.length; ii++) {
			indexes[ii] = temp.get(ii);
		}
		return indexes;
	}

	/**
	 * 指定されたキャラクター以外の、生存しているメンバーのインデクスを取得する。
	 * @param except 除外されるメンバー
	 * @return 生存しているメンバーのインデクス
	 */
	public int[] getLivingIndicesExcept(Combatant except) {
		SyncList<Integer> temp = new SyncList<Integer>();
		for (int ii = 0; ii < members.length; ii++) {
			if (!members[ii].isDead()) {
				// Compared by identity, not equals, so only that exact instance is excluded.
				if (members[ii] != except) {
					temp.add(ii);
				}
			}
		} // end for
		// SyncList<Integer>から配列へ
		int[] indexes = new int[temp.size()];
		for (int ii = 0; ii < indexes.length; ii++) {
			indexes[ii] = temp.get(ii);
		}
		return indexes;
	}

	/**
	 * Returns a new array of the living members in roster order; it is empty when all are dead.
	 */
	public Combatant[] getLivingMembers() {
		SyncList<Combatant> temp = new SyncList<Combatant>();
		for (int ii = 0; ii < members.length; ii++) {
			if (!members[ii].isDead()) {
				temp.add(members[ii]);
			}
		} // end for
		// SyncList<Combatant>から配列へ
		return ArrayConverter.toPartyArray(temp);
	}

	public ArgbColor getBodyColor() {
		return bodyColor;
	}

	public ArgbColor getEyeColor() {
		return eyeColor;
	}

	public ArgbColor getFaceColor() {
		return faceColor;
	}

	/**
	 * An out-of-range index returns null instead of throwing.
	 */
	public Combatant getMember(int index) {
		if (index < 0 || members.length <= index) {
			return null;
		}
		return members[index];
	}

	public int indexOfMember(Combatant member) {
		for (int i = 0; i < members.length; i++) {
			// Uses equals, unlike getLivingIndicesExcept's identity check; the result is -1 when
			// no member matches.
			if (members[i].equals(member)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Livingに関わらず、メンバーの配列を返す。
	 * 
	 * @return members
	 */
	public Combatant[] getMembers() {
		// The internal array itself, so a caller's changes reach this party without recalculate
		// running.
		return members;
	}

	/**
	 * リーダーを検索する。
	 * 
	 * @return leader
	 */
	public Combatant findLeader() {
		// Returns the first leader in roster order, or null when there is none.
		for (int ii = 0; ii < members.length; ii++) {
			if (members[ii].isLeader()) {
				return members[ii];
			}
		}
		return null;
	}

	public String getMemo() {
		return memo;
	}

	/**
	 * 弓を反射した生存メンバーのインデックス
	 * @return 最初の該当メンバーのインデックス、いなければ-1
	 */
	public int findReflectingBowIndex() {
		for (int ii = 0; ii < members.length; ii++) {
			if (members[ii].isDead()) {
				continue;
			}
			if (members[ii].isReflectingBow()) {
				return ii;
			}
		}
		return -1;
	}

	/**
	 * 魔法を反射した生存メンバーのインデックス
	 * 
	 * @return 最初の該当メンバーのインデックス、いなければ-1
	 */
	public int findReflectingMagicIndex() {
		for (int ii = 0; ii < members.length; ii++) {
			if (members[ii].isDead()) {
				continue;
			}
			if (members[ii].isReflectingMagic()) {
				return ii;
			}
		}
		return -1;
	}

	/**
	 * 剣を反射した生存メンバーのインデックス
	 * 
	 * @return 最初の該当メンバーのインデックス、いなければ-1
	 */
	public int findReflectingSwordIndex() {
		for (int ii = 0; ii < members.length; ii++) {
			if (members[ii].isDead()) {
				continue;
			}
			if (members[ii].isReflectingSword()) {
				return ii;
			}
		}
		return -1;
	}

	/**
	 * An empty roster gives "". Separators go only between entries, so the constructor's split
	 * yields exactly one string per member.
	 */
	public String encodeMembers() {
		StringBuilder builder = new StringBuilder();
		for (int ii = 0; ii < members.length; ii++) {
			PartyMember member = members[ii].getStats();
			builder.append(member.toSaveString());
			if (ii < (members.length - 1)) {
				builder.append(':');
			}
		} // end for
		return builder.toString();
	}

	public String getSaveDate() {
		return saveDate;
	}

	/**
	 * True as soon as one living member can act; false for an empty or all-dead roster.
	 */
	public boolean hasReadyMember() {
		for (int ii = 0; ii < members.length; ii++) {
			if (members[ii].isDead()) {
				continue;
			}
			if (members[ii].canAct()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasDuplicateId() {
		// Members count as duplicates when they share an id (a grid row).
		for (int ii = 0; ii < (members.length - 1); ii++) {
			int id = this.members[ii].getStats().getId();
			for (int jj = ii + 1; jj < members.length; jj++) {
				if (id == members[jj].getStats().getId()) {
					return true;
				}
			}
		}
		return false;
	}

	public void setBodyColor(ArgbColor bodyColor) {
		this.bodyColor = bodyColor;
	}

	public void recalculate() {
		// An empty roster keeps whatever state it had, since nothing is cleared.
		if (members.length == 0) {
			return;
		}

		// Clearing first makes repeated calls give the same totals instead of stacking.
		for (int i = 0; i < members.length; i++) {
			members[i].clearBonuses();
		}

		for (int i = 0; i < members.length; i++) {
			Combatant member = members[i];

			// リーダーの初期ボーナス
			if (member.isLeader()) {
				member.addHpBonus(40);
				member.addPowerBonus(20);
				member.addSpeedBonus(20);
			}

			applyRoleBonus(member);
			applyClassBonus(member);
		}

		int countCheer = countMembersOfKind(CharacterType.CHEER_M)
				+ countMembersOfKind(CharacterType.CHEER_F);
		if (countCheer != 0) {
			// The bonus is added once however many cheers there are, and the cheers receive it
			// too.
			for (int i = 0; i < members.length; i++) {
				members[i].addSpeedBonus(20);
			}
		}

		int countAssassin = countMembersOfKind(CharacterType.ASSASSIN_M)
				+ countMembersOfKind(CharacterType.ASSASSIN_F);
		if (countAssassin != 0) {
			for (int i = 0; i < members.length; i++) {
				members[i].addSpeedBonus(10);
			}
		}

		Combatant leader = findLeader();
		if (leader != null) {
			for (int i = 0; i < members.length; i++) {
				// Every member whose job isSameKind with the leader's job gets +20/+10/+10.
				if (members[i].getJob().isSameKind(leader.getJob())) {
					members[i].addHpBonus(20);
					members[i].addPowerBonus(10);
					members[i].addSpeedBonus(10);
				}
			}
		}

		// Smaller parties are compensated: with 3 members s is 2 and scale 5.0, giving +100 HP,
		// +50 power and +50 speed each.
		if (members.length < 5) {
			// A roster of five or more gets nothing; with 4 members s is 1 and scale 2.5, giving
			// +50/+25/+25.
			int s = 5 - members.length;
			for (int i = 0; i < members.length; i++) {
				double scale = 2.5 * s;
				members[i].addHpBonus(Truncator.truncate(20 * scale));
				members[i].addPowerBonus(Truncator.truncate(10 * scale));
				members[i].addSpeedBonus(Truncator.truncate(10 * scale));
			}
		}

		// Runs after all the per-member and party-wide bonuses, so its +20/+10/+10 adds on top of
		// them.
		applyGroupBonuses();

		// MASK能力を持つメンバーがいれば全員の画像をリセットする
		for (int i = 0; i < members.length; i++) {
			// Only the first member with MASK counts, because of the break. Every member's image
			// is reset and hidden is set according to whether that MASK holder is the leader.
			if (members[i].canUseAbility(SkillType.MASK)) {
				for (int j = 0; j < members.length; j++) {
					members[j].getStats().resetImageIndex();
					members[j].setHidden(members[i].isLeader());
				}
				break;
			}
		}

		// 同じ画像があれば後方のメンバーの画像をリセットする
		for (int i = 0; i < members.length - 1; i++) {
			PartyMember member = members[i].getStats();
			int imageIndex = member.getImageIndex();
			if (imageIndex == -1) {
				continue;
			}
			for (int j = i + 1; j < members.length; j++) {
				if (imageIndex == members[j].getStats().getImageIndex()) {
					members[j].getStats().resetImageIndex();
				}
			}
		}
	}

	public void setEyeColor(ArgbColor eyeColor) {
		this.eyeColor = eyeColor;
	}

	public void setFaceColor(ArgbColor faceColor) {
		this.faceColor = faceColor;
	}

}
