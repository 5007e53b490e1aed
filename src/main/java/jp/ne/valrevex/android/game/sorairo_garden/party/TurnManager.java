/*
 * Runs a two-party battle. resetBattle recalculates both parties, orders every unit by wait time
 * and assigns sprites. executeTurns then moves the next unit able to act to the head of turnOrder,
 * and updatePhase encodes the outcome as bit flags that the static has* helpers read. Both sides
 * must be set first. When a leader can use MASK, setSeed must also come before resetBattle,
 * because random is only created there. The command helpers and getTargetIndices classify a
 * command string by the six basic names first and then through SkillType.valueOf.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.RandomHelper;
import app.game.view.Sprite;
import app.game.view.SyncList;
import app.game.view.SyncMap;

public class TurnManager {
	/**
	 * Value of phase until setPhase or resetBattle changes it.
	 */
	private static final int STATE_COLLECTED = 0x100;

	private Party firstSide;
	private Party secondSide;
	private int phase = STATE_COLLECTED;
	private int seed;
	private SyncList<Combatant> turnOrder = new SyncList<Combatant>();
	private SyncList<String> actionLog = new SyncList<String>();
	private RandomHelper random;
	/**
	 * Decides which side wins a wait-time tie between opposing units: it is compared with
	 * isPlayerSide, and sortUnits flips it each time it settles such a tie. When true, firstSide's
	 * members are also placed first before sorting.
	 */
	private boolean sideFirst;
	private SyncMap<Combatant, Sprite[]> unitSprites;
	/**
	 * Counts updatePhase calls since resetBattle; reaching 200 ends the battle with its own phase
	 * value.
	 */
	private int turnCount;
	private boolean searchable;

	/**
	 * Draws a job index from 0 to 13 out of a weighted table chosen by level. Level 0 repeats 0 to
	 * 3 three times in 26 entries, so index 0 has a 3/26 chance. Level 1 favours 4 to 7 (3 of 32
	 * each), and any other level favours 8 to 13 (3 of 30 each). random must already exist.
	 */
	private final int randomTableIndex(int characterLevel, boolean playerSide) {
		int[] table;
		if (characterLevel == 0) {
			table = new int[]{
					0, 0, 0,
					1, 1, 1,
					2, 2, 2,
					3, 3, 3,
					4, 4,
					5, 5,
					6, 6,
					7, 7,
					8,
					9,
					10,
					11,
					12,
					13};
		} else if (characterLevel == 1) {
			table = new int[]{
					0, 0,
					1, 1,
					2, 2,
					3, 3,
					4, 4, 4,
					5, 5, 5,
					6, 6, 6,
					7, 7, 7,
					8, 8,
					9, 9,
					10, 10,
					11, 11,
					12, 12,
					13, 13};
		} else {
			table = new int[]{
					0,
					1,
					2,
					3,
					4, 4,
					5, 5,
					6, 6,
					7, 7,
					8, 8, 8,
					9, 9, 9,
					10, 10, 10,
					11, 11, 11,
					12, 12, 12,
					13, 13, 13};
		}
		return table[random.nextInt(table.length)];
	}

	/**
	 * Replaces the whole sprite map, so entries from an earlier battle are dropped before each
	 * party is assigned.
	 */
	private final void initSprites() {
		unitSprites = new SyncMap<Combatant, Sprite[]>();
		assignSprites(firstSide.getMembers());
		assignSprites(secondSide.getMembers());
	}

	/**
	 * Builds the first turnOrder. The side chosen by sideFirst is placed first, every wait time is
	 * reset, and a bubble sort orders units by ascending wait time. Because it swaps only on a
	 * strictly smaller time, units with equal times keep their starting order.
	 */
	private final void sortUnits() {
		int i, l, m, x;
		Combatant[] a;
		Combatant[] firsts, seconds;
		if (sideFirst) {
			firsts = firstSide.getMembers();
			seconds = secondSide.getMembers();
		} else {
			firsts = secondSide.getMembers();
			seconds = firstSide.getMembers();
		}
		int firstCount = firsts.length;
		int secondCount = seconds.length;
		l = firstCount + secondCount;
		a = new Combatant[l];
		for (i = 0; i < firsts.length; i++) {
			a[i] = firsts[i];
		}
		for (i = 0; i < seconds.length; i++) {
			a[firsts.length + i] = seconds[i];
		}
		for (i = 0; i < l; i++) {
			a[i].resetWaitTime();
		}

		// Each pass moves the largest remaining wait time to position m-1, so m shrinks; the loop
		// ends after a pass with no swap.
		m = l;
		do {
			x = 0;
			for (int j = 0; j < m - 1; j++) {
				if (a[j + 1].getWaitTime() < a[j].getWaitTime()) {
					Combatant o = a[j];
					a[j] = a[j + 1];
					a[j + 1] = o;
					x = 1;
				}
			}
			m--;
		} while (x != 0);

		// on equal wait times between opposing sides, alternate which side goes first
		for (i = 0; i < l - 1; i++) {
			if (a[i].getWaitTime() == a[i + 1].getWaitTime() && a[i].isPlayerSide() != a[i + 1].isPlayerSide()) {
				// Swaps only when the earlier unit is not on the side sideFirst names, then flips
				// sideFirst and skips the pair. Example: with sideFirst true, an enemy then a
				// player with equal times become player then enemy, and the next such tie favours
				// the enemy side.
				if (sideFirst != a[i].isPlayerSide()) {
					Combatant o = a[i];
					a[i] = a[i + 1];
					a[i + 1] = o;
					sideFirst = !sideFirst;
					i++;
				}
			}
		}

		turnOrder.clear();
		for (i = 0; i < l; i++) {
			turnOrder.add(a[i]);
		}
	}

	/**
	 * Picks sprites for one party from its first MASK-capable member. A leader makes every member
	 * take a random job from randomTableIndex with a matching job override. A non-leader makes
	 * every member hidden, using the sprite set at TYPE_COUNT. Otherwise each member uses its own
	 * job's sprites. The array must be non-empty, because the side is read from its first entry.
	 */
	private final void assignSprites(Combatant[] characters) {
		int i;
		boolean playerSide = characters[0].isPlayerSide();
		boolean hiddenEnemy = false;
		boolean randomPlayer = false;
		for (i = 0; i < characters.length; i++) {
			if (characters[i].canUseAbility(SkillType.MASK)) {
				if (!characters[i].isLeader()) {
					hiddenEnemy = true;
				} else {
					randomPlayer = true;
				}
				// Only the first MASK-capable member decides the mode.
				break;
			}
		}
		if (randomPlayer) {
			for (i = 0; i < characters.length; i++) {
				int jobIndex = randomTableIndex(characters[i].getLevel(), playerSide);
				unitSprites.put(characters[i], CharacterSprites.getSprites(jobIndex, playerSide));
				characters[i].setJobOverride(CharacterType.values()[jobIndex]);
			}
		} else if (hiddenEnemy) {
			for (i = 0; i < characters.length; i++) {
				unitSprites.put(characters[i], CharacterSprites.getSprites(CharacterSprites.TYPE_COUNT, playerSide));
				characters[i].setHidden(true);
			}
		} else {
			for (i = 0; i < characters.length; i++) {
				unitSprites.put(characters[i], CharacterSprites.getSprites(characters[i].getJob().getIndex(), playerSide));
			}
		}
	}

	/**
	 * True for 0x800, set when every firstSide member is dead, and for 0x802, set when firstSide
	 * has no ready member while secondSide has one.
	 */
	public static boolean hasFirstSideFinished(int state) {
		return (state & 0x800) != 0;
	}

	/**
	 * True for 0x400, set when every secondSide member is dead, and for 0x402, set when secondSide
	 * has no ready member while firstSide has one.
	 */
	public static boolean hasSecondSideFinished(int state) {
		return (state & 0x400) != 0;
	}

	/**
	 * True for 0x1000 (both sides dead), 0x1001 (turn 200 reached) and 0x1002 (neither side has a
	 * ready member).
	 */
	public static boolean hasBothSidesFinished(int state) {
		return (state & 0x1000) != 0;
	}

	public static boolean hasBit(int state, int bit) {
		return (state & bit) != 0;
	}

	/**
	 * Unknown commands log a stack trace and count as aimed at the other side.
	 */
	public static boolean isAllyCommand(String command) {
		boolean ret;
		if (command.equals("sword") || command.equals("bow") || command.equals("magic")) {
			return false;
		} else if (command.equals("guard") || command.equals("cheer") || command.equals("heal")) {
			return true;
		}
		// Among skills, only CHARGE, HIGH_TEMPO and DEPUTY count as ally commands; every other
		// SkillType returns false.
		try {
			SkillType type = SkillType.valueOf(command);
			ret = false;
			switch (type) {
				case CHARGE:
				case HIGH_TEMPO:
				case DEPUTY:
					ret = true;
					break;
				default:
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Basic names split the same way as in isAllyCommand, but skills default to offensive. The
	 * listed support and control skills return false, and an unknown name logs a stack trace and
	 * still returns true because ret starts true.
	 */
	public static boolean isOffensiveCommand(String command) {
		if ("sword".equals(command) || "bow".equals(command) || "magic".equals(command)) {
			return true;
		} else if ("guard".equals(command) || "cheer".equals(command) || "heal".equals(command)) {
			return false;
		}
		boolean ret = true;
		try {
			SkillType type = SkillType.valueOf(command);
			switch (type) {
				case CHARGE:
				case HP_CHANGE:
				case POWER_CHANGE:
				case DOUBLE_KILL:
				case SWITCH:
				case DEPUTY:
				case SKIP:
				case REMOVE_SKILL:
				case HIGH_TEMPO:
					ret = false;
					break;
				default:
					ret = true;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Makes hasSeed false but keeps the current random generator.
	 */
	public void clearSeed() {
		seed = 0;
	}

	/**
	 * searchable ends true only when some firstSide member has SEARCH available and no secondSide
	 * member has SEARCH_AVOIDANCE. A loop that finishes without a break leaves i equal to the
	 * array length.
	 */
	public void updateSearchable() {
		int i;
		Combatant adventurer;
		Combatant[] firstMembers = firstSide.getMembers();
		for (i = 0; i < firstMembers.length; i++) {
			adventurer = firstMembers[i];
			if (adventurer.isAbilityAvailable(SkillType.SEARCH)) {
				break;
			}
		}
		if (i == firstMembers.length) {
			searchable = false;
			return;
		}

		Combatant[] secondMembers = secondSide.getMembers();
		for (i = 0; i < secondMembers.length; i++) {
			adventurer = secondMembers[i];
			if (adventurer.isAbilityAvailable(SkillType.SEARCH_AVOIDANCE)) {
				break;
			}
		}
		searchable = (i == secondMembers.length);
	}

	public void setSideFirst(boolean sideFirst) {
		this.sideFirst = sideFirst;
	}

	public boolean hasFirstSide() {
		return firstSide != null;
	}

	public void setFirstSide(Party unitParty) {
		if (unitParty == null) {
			firstSide = null;
		} else {
			boolean isPlayer = true;
			// Stores a new Party built as the player side from the given party's encoded members,
			// not the given object itself.
			firstSide = new Party(isPlayer, null, null, unitParty.encodeMembers());
		}
	}

	public void setSecondSide(Party unitParty) {
		// Keeps the given object itself, unlike setFirstSide.
		secondSide = unitParty;
	}

	public boolean hasSecondSide() {
		return secondSide != null;
	}

	public boolean hasSeed() {
		return seed != 0;
	}

	/**
	 * The seed is also stored, so hasSeed is false only for seed 0.
	 */
	public void setSeed(int seed) {
		// Replaces the generator that randomTableIndex draws from.
		random = new RandomHelper(seed);
		this.seed = seed;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	/**
	 * Both sides must be set. The turn order is sorted before sprites are assigned, and each party
	 * is reset before that, so wait times come from fresh stats.
	 */
	public void resetBattle() {
		// Phase set for a freshly reset battle; the next updatePhase overwrites it.
		phase = 512;
		firstSide.recalculate();
		secondSide.recalculate();
		Combatant[] members = firstSide.getMembers();
		for (int i = 0; i < members.length; i++) {
			members[i].resetForBattle();
		}
		members = secondSide.getMembers();
		for (int i = 0; i < members.length; i++) {
			members[i].resetForBattle();
		}
		turnCount = 0;
		turnOrder.clear();
		actionLog.clear();
		sortUnits();
		initSprites();
		updateSearchable();
	}

	/**
	 * Advances turnOrder so that its head is the next unit to act. A living head that is charging
	 * only loses one charge and keeps its place. Otherwise the head's wait time is reset, dead
	 * units are removed and the list is re-sorted. Every wait time is then lowered by the head's,
	 * and a dead or skipping head loses one skip and the loop repeats. With fewer than two units,
	 * nothing changes.
	 */
	public void executeTurns() {
		if (turnOrder.size() < 2) {
			return;
		}
		try {
			Combatant actor = turnOrder.get(0);
			if (!actor.isDead()) {
				if (actor.isCharging()) {
					actor.decreaseCharge();
					return;
				}
			}
			int a, i, m, x;
			do {
				Combatant q = turnOrder.get(0);
				q.resetWaitTime();
				for (i = turnOrder.size() - 1; i >= 0; i--) {
					if (turnOrder.get(i).isDead()) {
						turnOrder.removeAt(i);
					}
				}
				m = turnOrder.size();
				do {
					x = 0;
					for (int j = 0; j < m - 1; j++) {
						Combatant o = turnOrder.get(j);
						Combatant s = turnOrder.get(j + 1);
						a = s.getWaitTime();
						if (a < o.getWaitTime()) {
							turnOrder.removeAt(j);
							turnOrder.insert(j + 1, o);
							x = 1;
						}
					}
				} while (x != 0);
				// Example: waits 3, 5 and 9 become 0, 2 and 6, so the head acts now and the others
				// keep their gaps.
				a = turnOrder.get(0).getWaitTime();
				if (a != 0) {
					for (i = 0; i < turnOrder.size(); i++) {
						turnOrder.get(i).reduceWaitTime(a);
					}
				}
				actor = turnOrder.get(0);
				if (!actor.isDead() && !actor.isSkipping()) {
					break;
				}
				actor.decreaseSkip();
			} while (true);
		} finally {
			// Runs on every exit after the size check, including the charging return, and clears
			// defending on whichever unit is then at the head.
			turnOrder.get(0).setDefending(false);
		}
	}

	/**
	 * Called once per turn. The checks are ordered so that the turn limit beats any defeat and a
	 * double defeat beats a single one. When both sides have a ready member, phase is left as it
	 * was.
	 */
	public void updatePhase() {
		turnCount++;
		if (turnCount == 200) {
			phase = 0x1001;
		} else if (isSideDone(firstSide) && isSideDone(secondSide)) {
			phase = 0x1000;
		} else if (isSideDone(firstSide)) {
			phase = 0x0800;
		} else if (isSideDone(secondSide)) {
			phase = 0x0400;
		} else if (firstSide.hasReadyMember() || secondSide.hasReadyMember()) {
			if (!secondSide.hasReadyMember()) {
				phase = 0x402;
			} else if (!firstSide.hasReadyMember()) {
				phase = 0x802;
			}
		} else {
			phase = 0x1002;
		}
	}

	/**
	 * Example: (true, 2, "sword", {0, 3}) appends "true,2,sword,0,3"; an empty targets array
	 * leaves three fields.
	 */
	public void logAction(boolean sideOfPlayer, int actorIndex, String action, int[] targets) {
		StringBuilder s = new StringBuilder();
		s.append(sideOfPlayer);
		s.append(",");
		s.append(actorIndex);
		s.append(",");
		s.append(action);
		for (int i = 0; i < targets.length; i++) {
			s.append(",");
			s.append(targets[i]);
		}
		actionLog.add(s.toString());
	}

	/**
	 * A party with no members counts as done.
	 */
	public boolean isSideDone(Party side) {
		Combatant[] units = side.getMembers();
		for (int i = 0; i < units.length; i++) {
			if (!units[i].isDead()) {
				return false;
			}
		}
		return true;
	}

	public boolean getSearchable() {
		return searchable;
	}

	/**
	 * actorSide is the acting unit's own side and targetSide the other side.
	 */
	public int[] getTargetIndices(String command, Combatant actor) {
		int type;
		Party actorSide = actor.isPlayerSide() ? firstSide : secondSide;
		Party targetSide = actor.isPlayerSide() ? secondSide : firstSide;
		// Maps the command to a targeting type. Type 1 takes one unit per id on the other side, 2
		// every living unit there, 3 every living unit of the actor's side, 4 the same without the
		// actor, and 5 only the actor. Unknown names, and skills that fall to type 0, give an
		// empty array.
		if ("sword".equals(command)) {
			type = 1;
		} else if ("bow".equals(command) || "magic".equals(command)) {
			type = 2;
		} else if ("heal".equals(command) || "cheer".equals(command)) {
			type = 3;
		} else if ("guard".equals(command)) {
			type = 5;
		} else {
			try {
				SkillType skill = SkillType.valueOf(command);
				switch (skill) {
					case DOUBLE_KILL:
					case HP_CHANGE:
					case POWER_CHANGE:
					case SKIP:
					case SWITCH:
					case REMOVE_SKILL:
					case TRUE_CRITICAL:
					case ANTI_HEALING:
					case ROUND_BOW:
					case MAGIC_FOCUS:
						type = 2;
						break;
					case HIGH_TEMPO:
						type = 3;
						break;
					case DEPUTY:
						type = 4;
						break;
					case CHARGE:
						type = 5;
						break;
					case DOUBLE_ATTACK:
						type = 1;
						break;
					default:
						type = 0;
				}
			} catch (IllegalArgumentException e) {
				return new int[0];
			}
		}
		// For each id from 0 to 4, keeps the living target with that id and the lowest level; on a
		// tie, the first one found wins. Example: ids {0, 0, 2} with levels {3, 1, 5} give indices
		// {1, 2}.
		if (type == 1) {
			int n = 5;
			SyncList<Integer> buffer = new SyncList<Integer>();
			Combatant[] members = targetSide.getMembers();
			for (int i = 0; i < n; i++) {
				Combatant min = null;
				for (int j = 0; j < members.length; j++) {
					Combatant member = members[j];
					if (!member.isDead()) {
						if (member.getId() == i) {
							if (min == null || member.getLevel() < min.getLevel()) {
								min = member;
							}
						}
					}
				}
				if (min != null) {
					buffer.add(targetSide.indexOfMember(min));
				}
			}
			int[] results = new int[buffer.size()];
			for (int i = 0; i < buffer.size(); i++) {
				results[i] = buffer.get(i);
			}
			return results;
		} else if (type == 2) {
			return targetSide.getLivingIndices();
		} else if (type == 3) {
			return actorSide.getLivingIndices();
		} else if (type == 4) {
			return actorSide.getLivingIndicesExcept(actor);
		} else if (type == 5) {
			return new int[]{actorSide.indexOfMember(actor)};
		}
		return new int[]{};
	}

	public Sprite[] getSprites(Combatant cm) {
		return unitSprites.get(cm);
	}

	public int getPhase() {
		return phase;
	}

	public Combatant getUnit(int index, boolean first) {
		return (first ? firstSide : secondSide).getMember(index);
	}

	public int getUnitIndex(Combatant combatant, boolean first) {
		return (first ? firstSide : secondSide).indexOfMember(combatant);
	}

	public Party getFirstSide() {
		return firstSide;
	}

	public Party getSecondSide() {
		return secondSide;
	}

	public RandomHelper getRandom() {
		return random;
	}

	/**
	 * The head of turnOrder as left by resetBattle or executeTurns.
	 */
	public Combatant getActiveUnit() {
		return turnOrder.get(0);
	}
}
