package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.AppRegistry;
import app.game.view.SyncList;

/**
 * パーティメンバー
 *
 */
public class PartyMember implements Cloneable{
	// 　データ
	private CharacterType type;
	private String name;
	private boolean leader;
	private int imageIndex;
	private SyncList<SkillType> skills;
	private int id;
	private int level;
	
	/**
	 * コンストラクタ
	 * @param _type キャラの種類
	 */
	public PartyMember(final CharacterType _type) {
		type = _type;
		// setName also recalculates imageIndex from the name and type, so it must run after type
		// is set.
		setName("");
		skills = new SyncList<SkillType>();
		id = -1;
		level = -1;
		imageIndex = -1;
	}

	/**
	 * コンストラクタ
	 * @param _value 文字列
	 */
	public PartyMember(final String _value) {
		super();
		setName("");
		skills = new SyncList<SkillType>();
		String[] data = _value.split(",");
		// An unknown type name leaves type null, and the constructor carries on.
		try {
			type = CharacterType.valueOf(data[0]);
		} catch (Exception _e) {
		}
		// The name is set again only after type has been parsed, so the image id is looked up with
		// the real type.
		setName(data[1]);
		leader = Boolean.parseBoolean(data[2]);
		// Skill fields that are empty or unknown fail valueOf and are skipped, so fewer than two
		// skills may be loaded.
		for (int i = 0; i < 2; i++) {
			try {
				SkillType skill = SkillType.valueOf(data[i + 3]);
				if (skill != null) {
					skills.add(skill);
				}
			} catch (Exception e1) {
			}
		}
		
		// Index 5 is the spare field and is not read. A missing or non-numeric id or level throws
		// out of the constructor.
		id = Integer.parseInt(data[6]);
		level = Integer.parseInt(data[7]);
	}

	/**
	 * このキャラが引数のスキルを習得できるかどうか
	 * 職業専用スキルは対応する職業のみ習得できる
	 * @param _type 対象のスキル
	 * @return 習得できればtrue
	 */
	public boolean canLearnSkill(final SkillType _type) {
		// Each job-only skill is refused for other jobs; any skill not listed here can be learned
		// by every type.
		if (_type == SkillType.DOUBLE_ATTACK) {
			if (type != CharacterType.FIGHTER_F && type != CharacterType.FIGHTER_M
					&& type != CharacterType.KNIGHT_F && type != CharacterType.KNIGHT_M) {
				return false;
			}
		}
		if (_type == SkillType.ROUND_BOW) {
			if (type != CharacterType.ARCHER_F && type != CharacterType.ARCHER_M) {
				return false;
			}
		}
		if (_type == SkillType.TRUE_CRITICAL) {
			if (type != CharacterType.ASSASSIN_F && type != CharacterType.ASSASSIN_M) {
				return false;
			}
		}
		if (_type == SkillType.MAGIC_FOCUS) {
			if (type != CharacterType.SORCERER_F && type != CharacterType.SORCERER_M) {
				return false;
			}
		}
		if (_type == SkillType.ANTI_HEALING) {
			if (type != CharacterType.HEALER_F && type != CharacterType.HEALER_M) {
				return false;
			}
		}
		if (_type == SkillType.HIGH_TEMPO) {
			if (type != CharacterType.CHEER_F && type != CharacterType.CHEER_M) {
				return false;
			}
		}
		return true;
	}

	/**
	 * クローンを生成する
	 * @return 生成されたクローン
	 */
	@Override
	public PartyMember clone() {
		PartyMember result = null;
		try {
			result = (PartyMember) super.clone();
			// super.clone shares the skill list, so a new list is built; otherwise changing the
			// clone's skills would change the original's.
			result.skills = new SyncList<SkillType>();
			for (int i = 0; i < skills.size(); i++) {
				result.skills.add(skills.get(i));
			}
		} catch (Exception e) {
			AppRegistry.getAppHost().logError(e);
		}
		return result;
	}

	/** @return 種類を戻す */
	public CharacterType getType() {
		return type;
	}

	/** @return 名前を戻す */
	public String getName() {
		return name;
	}
	
	/** @return IDを戻す */
	public int getId() {
		return id;
	}
	
	/** @return レベルを戻す */
	public int getLevel() {
		return level;
	}
	
	/** @return 画像の番号を戻す */
	public int getImageIndex() {
		return imageIndex;
	}

	/** @return リーダーならtrue */
	public boolean isLeader() {
		return leader;
	}

	/** @return スキルを持っているかどうかを戻す */
	public boolean hasSkills(){
		return skills.size() != 0;
	}

	/**
	 * このキャラが使用可能なスキルを取得する
	 * リアクションスキルを除外したもの
	 * @return 使用可能なSkillType[]
	 */
	public SkillType[] getUsableSkills() {
		SyncList<SkillType> list = new SyncList<SkillType>();
		for(int i = 0; i < skills.size(); i++) {
			SkillType skillType = skills.get(i);
			if(!skillType.isReactionSkill()) {
				list.add(skillType);
			}
		}
		return ArrayConverter.toSkillArray(list);
	}
	
	/** @return すべてのスキルを戻す */
	public SkillType[] getSkills() {
		return ArrayConverter.toSkillArray(skills);
	}
	
	/** @return 位置を持っているかどうか */
	public boolean hasPosition() {
		// Id -1 is the marker for "not placed yet", set by the type-based constructor.
		return id != -1;
	}

	/**
	 * 引数のものと同じスキルをもっているかどうか
	 * @param _type 対象のスキル
	 * @return  陽性ならtrue
	 */
	public boolean hasSkill(final SkillType _type) {
		return skills.contains(_type);
	}

	/**
	 * 先頭のスキルを削除する
	 */
	public void removeFirstSkill() {
		if(skills.size() > 0){
			skills.removeAt(0);
		}
		return;
	}

	/**
	 * 引数のスキルを含むかどうかを検査し、含む場合は取り出す
	 * @param _type 対象のスキル
	 * @return 含んでいればtrue
	 */
	public boolean removeSkill(final SkillType _type) {
		return skills.remove(_type) != null;
	}
	
	/**
	 * 画像の番号を再設定する
	 */
	public void resetImageIndex() {
		this.imageIndex = -1;
	}

	/**
	 * 選択を解除し、作成時の状態に戻す (IDとレベルは残す)
	 */
	public void reset() {
		setName("");
		leader = false;
		skills.clear();
		imageIndex = -1;
	}

	/**
	 * リーダーかどうかを設定する
	 * リーダーから外れる場合はスキル数が変化することがあるので
	 * その場合は削除されるスキルを返す
	 * @param _leader リーダーならtrue
	 * @return 削除されるスキル(スキル削除がない場合は null)
	 */
	public SkillType setLeader(final boolean _leader) {
		leader = _leader;
		SkillType result = null;
		if(!_leader){
			while(1 < skills.size()){
				// 二つ目⇒一つ目
				result = skills.removeAt(skills.size() - 1);
			}
		}
		return result;
	}

	/**
	 * 名前を設定する
	 * @param _name 名前
	 */
	public void setName(final String _name) {
		name = (_name != null) ? _name : "";
		imageIndex = CharacterHelper.findCharacterId(name, type);
	}
	
	/**
	 * IDとレベルを設定する
	 * @param _id ID
	 * @param _level レベル
	 */
	public void setPosition(final int _id, final int _level) {
		id = _id;
		level = _level;
		return;
	}

	/**
	 * スキルを追加する
	 * @param _type スキル
	 * @return 削除されたスキル(もし存在しなければnull)
	 */
	public SkillType addSkill(final SkillType _type) {
		int size = skills.size();
		SkillType result = null;
		// The limits are two skills for the leader and one for the others. When the list is full,
		// the last skill is pushed out to make room.
		if((leader && size == 2) || (!leader && size == 1)){
			result = skills.removeAt(skills.size() - 1);
		}
		skills.add(_type);
		return result;
	}

	/**
	 * セーブする手段文字列を生成する
	 * @return 生成された文字列
	 */
	public String toSaveString() {
		StringBuilder sb = new StringBuilder();
		sb.append(type.toString());
		sb.append(',');
		sb.append(name);
		sb.append(',');
		sb.append(leader);
		sb.append(',');
		for (int i = 0; i < 2; i++) {
			if (i < skills.size()) {
				sb.append(skills.get(i).toString());
			} else {
				sb.append("");
			}
			sb.append(',');
		}
		// 予備
		for (int i = 0; i < 1; i++) {
			sb.append("");
			sb.append(',');
		}
		sb.append(id);
		sb.append(',');
		sb.append(level);

		return sb.toString();
	}

	/**
	 * toString. すべての要素をカンマ区切りテキストにする
	 * @return toString
	 */
	@Override
	public String toString() {
		return toSaveString();
	}
}
