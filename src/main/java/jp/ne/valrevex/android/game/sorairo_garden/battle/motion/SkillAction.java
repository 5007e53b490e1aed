/*
 * Resolves one command from one acting unit against chosen targets and animates it. Setup gathers
 * the units, shares the battle and this action's particle list with BattleEffect through static
 * fields, and predicts every change into parallel arrays indexed like ownUnits and targetUnits.
 * Each update advances the head of the effect queue and the floating numbers. When both are empty,
 * finish writes the arrays into the units, revives reborn units, and either starts the next turn
 * or hands the phase code to the result screen.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.CanvasPainter;
import app.game.view.MathUtils;
import app.game.view.Position;
import app.game.view.SyncList;
import app.game.view.Truncator;
import jp.ne.valrevex.android.game.sorairo_garden.party.ArrayConverter;
import jp.ne.valrevex.android.game.sorairo_garden.party.BattleScene;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterPosition;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterType;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;
import jp.ne.valrevex.android.game.sorairo_garden.party.SkillType;
import jp.ne.valrevex.android.game.sorairo_garden.party.TurnManager;

/**
 * Plays out one skill use: onReset picks the acting and target units, buildActions works out every
 * HP, power and tempo change up front and queues the effects, and finish applies those changes
 * once the queue and the floating numbers are empty.
 */
public class SkillAction extends StageEffectBase {
	private TurnManager battle;
	private String skillName;
	private boolean isPlayerSide;
	private int userIndex;
	private int[] targetIndices;
	private SyncList<Combatant> ownUnits;
	private SyncList<Combatant> targetUnits;
	private SyncList<BattleEffect> actions;
	private SyncList<BouncingNumber> particles;
	/**
	 * Signed per-unit changes indexed like ownUnits for the own arrays and like targetUnits for
	 * the target arrays and flags; negative HP means damage. They are written into units only in
	 * finish.
	 */
	private int[] ownHpChanges;
	private int[] ownPowerChanges;
	private int[] targetHpChanges;
	private int[] targetPowerChanges;
	private int[] targetTempoChanges;
	private boolean[] counterFlags;
	private boolean[] reflectFlags;
	private Combatant actor;
	/**
	 * At most one ally is reborn per action, while every qualifying target is collected in
	 * rebirthedEnemies.
	 */
	private Combatant rebirthedAlly;
	private SyncList<Combatant> rebirthedEnemies = new SyncList<Combatant>();
	/**
	 * Set when attack power was doubled, and passed to SlashEffect for sword.
	 */
	private boolean powerDoubled;

	public SkillAction(BattleScene scene, boolean isPlayerSide, int userIndex, String commandName, int[] targetIndices) {
		super(scene);
		this.battle = scene.getTurnManager();
		this.skillName = commandName;
		this.isPlayerSide = isPlayerSide;
		this.userIndex = userIndex;
		this.targetIndices = targetIndices;

		reset();
	}

	/**
	 * Adds one damage roll to the change arrays for all targets. Power doubles if the actor has
	 * escaped (set by a won TRUE_CRITICAL in finish), or for an assassin using sword on a roll
	 * below 20 of 100. A reflected hit lands on the actor instead, half again larger from a
	 * leader. A countered hit lands on both, with the actor taking full damage from a leader and
	 * half otherwise. With damage -20, reflection from a leader gives the actor -30, and a counter
	 * from a non-leader gives the target -20 and the actor -10.
	 */
	private final void applyAttackDamage(int index, Combatant[] targets) {
		int power = actor.getPower();
		if ((actor.isEscaped())
				|| ((actor.getJob() == CharacterType.ASSASSIN_F || actor.getJob() == CharacterType.ASSASSIN_M)
						&& skillName.equals("sword")
						&& battle.getRandom().nextInt(100) < 20)) {
			power *= 2;
			powerDoubled = true;
		}
		// Damage is negated so it can be added to HP, and every result accumulates with +=.
		int damage = -randomizeDamage(power);

		for (int i = 0; i < targets.length; i++) {
			if (reflectFlags[i]) {
				if (targets[i].isLeader()) {
					ownHpChanges[index] += 3 * damage / 2;
				} else {
					ownHpChanges[index] += damage;
				}
			} else if (counterFlags[i]) {
				int ownDivided = damage;
				if (!targets[i].isLeader()) {
					ownDivided = damage / 2;
				}
				ownHpChanges[index] += ownDivided;
				targetHpChanges[i] += damage;
			} else {
				targetHpChanges[i] += damage;
			}
		}
	}

	/**
	 * Order matters: opening shake, the command's own changes and effect, halving for defenders,
	 * the rebirth check on predicted HP, then a closing shake with the surviving own units. Enum
	 * commands that reach the default case add no effect of their own.
	 */
	private final void buildActions() {
		actions = new SyncList<BattleEffect>();
		Combatant[] targets = ArrayConverter.toPartyArray(targetUnits);
		Combatant[] ownPlayers = ArrayConverter.toPartyArray(ownUnits);
		actions.add(new ShakeEffect(skillName, ownPlayers, targets, true));

		// index is the actor's slot in ownPlayers and stays 0 if the actor is not found, which
		// matters for ROUND_BOW, where ownUnits is rebuilt from bow users.
		int index = 0;
		for (int i = 0; i < ownPlayers.length; i++) {
			if (ownPlayers[i].equals(actor)) {
				index = i;
				break;
			}
		}

		ownHpChanges = new int[ownUnits.size()];
		ownPowerChanges = new int[ownUnits.size()];
		targetHpChanges = new int[targetUnits.size()];
		targetPowerChanges = new int[targetUnits.size()];
		targetTempoChanges = new int[targetUnits.size()];
		counterFlags = new boolean[targetUnits.size()];
		reflectFlags = new boolean[targetUnits.size()];

		// Must run after the flag arrays are allocated and before any applyAttackDamage call,
		// which reads them.
		applyReflection();

		if (skillName.equals("sword")) {
			applyAttackDamage(index, targets);
			actions.add(new SlashEffect(skillName,
					ownPlayers, targets, ownHpChanges, targetHpChanges, reflectFlags, counterFlags, powerDoubled));

		} else if (skillName.equals("bow")) {
			applyAttackDamage(index, targets);
			actions.add(new ReflectionEffect(skillName,
					ownPlayers, targets, ownHpChanges, targetHpChanges, reflectFlags, counterFlags));

		} else if (skillName.equals("magic")) {
			applyAttackDamage(index, targets);
			actions.add(new ChargePhase(skillName,
					ownPlayers, targets, ownHpChanges, targetHpChanges, reflectFlags, counterFlags));

		} else if (skillName.equals("heal")) {
			// Heal reuses the attack roll and flips only the target changes to positive, so the
			// actor's own entry keeps whatever reflection or counter added.
			applyAttackDamage(index, targets);
			for (int i = 0; i < targetHpChanges.length; i++) {
				targetHpChanges[i] *= -1;
			}
			actions.add(new HealPhase(skillName,
					ownPlayers, targets, ownHpChanges, targetHpChanges, reflectFlags, counterFlags));

		} else if (skillName.equals("cheer")) {
			int power;
			// Same-sex cheer gives 30% of the caster's power, otherwise 70%; a max MP of 100
			// gives 30 or 70 before the random spread.
			if (ownPlayers[0].getJob().isMale() == targets[0].getJob().isMale()) {
				power = (int) (0.3 * ownPlayers[0].getPower());
			} else {
				power = (int) (0.7 * ownPlayers[0].getPower());
			}
			// Only the first target receives the bonus, spread by up to a tenth either way.
			targetPowerChanges[0] = randomizeDamage(power);
			actions.add(new CheerEffect(skillName,
					ownPlayers, targets, targetPowerChanges));

		} else if (skillName.equals("guard")) {
			actions.add(new PowerUpEffect(skillName,
					ownPlayers, targets));
		} else {
			// Any other name must match a SkillType constant, since valueOf throws
			// IllegalArgumentException for an unknown name.
			switch (SkillType.valueOf(skillName)) {
			case ANTI_HEALING: {
				applyAttackDamage(index, targets);
				actions.add(new HealPhase(skillName,
						ownPlayers, targets, ownHpChanges, targetHpChanges, reflectFlags, counterFlags));
				break;
			}
			case CHARGE: {
				// Adds the actor's current power to the first target's power bonus.
				targetPowerChanges[0] = actor.getPower();
				actions.add(new PowerUpEffect(skillName,
						ownPlayers, targets));
				break;
			}
			case DEPUTY: {
				actions.add(new MoveEffect(skillName,
						ownPlayers, targets));
				break;
			}
			case DOUBLE_ATTACK: {
				applyAttackDamage(index, targets);

				// Every entry is doubled after the single roll, so reflected and countered amounts
				// double as well.
				for (int i = 0; i < ownHpChanges.length; i++) {
					ownHpChanges[i] *= 2;
				}
				for (int i = 0; i < targetHpChanges.length; i++) {
					targetHpChanges[i] *= 2;
				}
				actions.add(new SwordEffect(skillName,
						ownPlayers, targets, ownHpChanges, targetHpChanges, reflectFlags, counterFlags));

				break;
			}
			case DOUBLE_KILL: {
				// Kills the first target unless it has DOUBLE_KILL_AVOIDANCE, and always kills the
				// caster. REBIRTH is marked on the caster here, before the rebirth check below
				// reads isAbilityAvailable.
				if (!(targets[0].isAbilityAvailable(SkillType.DOUBLE_KILL_AVOIDANCE))) {
					targetHpChanges[0] = -targets[0].getHp();
				}
				ownPlayers[0].markAbilityUsedOn(SkillType.REBIRTH);
				ownHpChanges[0] = -ownPlayers[0].getHp();
				actions.add(new DoubleKillEffect(skillName,
						ownPlayers, targets, ownHpChanges, targetHpChanges));

				break;
			}
			case HP_CHANGE: {
				int ownHp = ownPlayers[0].getHp();
				int targetHp = targets[0].getHp();
				// Swaps HP, so own 30 and target 80 give +50 and -50. The defending pass below can
				// still halve the negative side.
				ownHpChanges[0] = targetHp - ownHp;
				targetHpChanges[0] = -ownHpChanges[0];
				actions.add(new ChangeEffect(skillName,
						ownPlayers, targets));
				break;
			}
			case HIGH_TEMPO: {
				double power;
				if (ownPlayers[0].getJob().isMale() == targets[0].getJob().isMale()) {
					power = 0.3 * ownPlayers[0].getPower();
				} else {
					power = 0.7 * ownPlayers[0].getPower();
				}
				// Halves the cheer-style amount: 100 power on an opposite-sex target gives 70,
				// then 35.
				int tempo = Truncator.truncate(power) / 2;
				targetTempoChanges[0] = randomizeDamage(tempo);
				// A change that would pass 450 is cut so speed ends at exactly 450: speed 430 with
				// a change of 35 becomes 20.
				if ((targets[0].getSpeed() + targetTempoChanges[0]) > 450) {
					targetTempoChanges[0] = 450 - targets[0].getSpeed();
				}
				actions.add(new CheerEffect(skillName,
						ownPlayers, targets, targetTempoChanges));
				break;
			}
			case MAGIC_FOCUS: {
				applyAttackDamage(index, targets);
				// Doubles only slot 0 on each side; ownUnits holds just the actor here, so index
				// is 0.
				targetHpChanges[0] *= 2;
				ownHpChanges[0] *= 2;
				actions.add(new ChargePhase(skillName,
						ownPlayers, targets, ownHpChanges, targetHpChanges, reflectFlags, counterFlags));
				break;
			}
			case POWER_CHANGE: {
				int ownPower = ownPlayers[0].getPower();
				int targetPower = targets[0].getPower();
				ownPowerChanges[0] = targetPower - ownPower;
				targetPowerChanges[0] = -ownPowerChanges[0];
				actions.add(new ChangeEffect(skillName,
						ownPlayers, targets));
				break;
			}
			case REMOVE_SKILL: {
				// Costs a third of max HP rounded up: max 100 gives 33, then 34.
				ownHpChanges[0] = -(ownPlayers[0].computeMaxHp() / 3);
				if ((ownPlayers[0].computeMaxHp() % 3) != 0) {
					ownHpChanges[0] -= 1;
				}
				actions.add(new ChangePhase(skillName,
						ownPlayers, targets, ownHpChanges));
				break;
			}
			case ROUND_BOW: {
				applyAttackDamage(index, targets);
				// Extra shots follow only a nonzero result. If the actor was hit back, each other
				// bow user takes its own randomized power as damage. If the first target was hit,
				// it takes each other bow user's randomized power on top.
				if (ownHpChanges[index] != 0) {
					for (int i = 0; i < ownPlayers.length; i++) {
						if (i != index) {
							ownHpChanges[i] = -randomizeDamage(ownPlayers[i].getPower());
						}
					}
				}
				if (targetHpChanges[0] != 0) {
					for (int i = 0; i < ownPlayers.length; i++) {
						if (i != index) {
							targetHpChanges[0] -= randomizeDamage(ownPlayers[i].getPower());
						}
					}
				}
				actions.add(new ReflectionEffect(skillName,
						ownPlayers, targets, ownHpChanges, targetHpChanges, reflectFlags, counterFlags));
				break;
			}
			case SKIP: {
				// A fifth of max HP rounded up: max 101 gives 20, then 21, while max 100 stays 20.
				ownHpChanges[0] = -(ownPlayers[0].computeMaxHp() / 5);
				if ((ownPlayers[0].computeMaxHp() % 5) != 0) {
					ownHpChanges[0] -= 1;
				}
				actions.add(new ChangePhase(skillName,
						ownPlayers, targets, ownHpChanges));
				break;
			}
			case SWITCH: {
				actions.add(new PieceGatherEffect(skillName, ownPlayers, targets));
				break;
			}
			case TRUE_CRITICAL: {
				// A roll below 33 of 100 kills the first target and leaves the caster's change at
				// zero, which finish reads. Otherwise the caster dies and REBIRTH is marked on it.
				if (battle.getRandom().nextInt(100) < 33) {
					targetHpChanges[0] = -targets[0].getHp();
				} else {
					ownHpChanges[0] = -ownPlayers[0].getHp();
					ownPlayers[0].markAbilityUsedOn(SkillType.REBIRTH);
				}
				actions.add(new DoubleKillEffect(skillName,
						ownPlayers, targets, ownHpChanges, targetHpChanges));
				break;
			}
			default:
				break;
			}
		}

		// Only losses are halved, with Java integer division rounding toward zero, so -7 becomes
		// -3. This runs after every command, including the fixed self-costs above.
		for (int i = 0; i < ownHpChanges.length; i++) {
			if (ownPlayers[i].isDefending()) {
				if (ownHpChanges[i] < 0) {
					ownHpChanges[i] = ownHpChanges[i] / 2;
				}
			}
		}
		for (int i = 0; i < targets.length; i++) {
			if (targets[i].isDefending()) {
				if (targetHpChanges[i] < 0) {
					targetHpChanges[i] = targetHpChanges[i] / 2;
				}
			}
		}
		// Only own units predicted to survive appear in the closing shake.
		SyncList<Combatant> restPlayers = new SyncList<Combatant>();
		for (int i = 0; i < ownPlayers.length; i++) {
			if ((ownPlayers[i].getHp() + ownHpChanges[i]) > 0) {
				restPlayers.add(ownPlayers[i]);
			}
		}
		SyncList<Combatant> rebirthUnits = new SyncList<Combatant>();
		for (int i = 0; i < ownPlayers.length; i++) {
			// A unit qualifies if its predicted HP is zero or below, REBIRTH is available and it
			// has not acted. The break limits this to the first such ally, while every qualifying
			// target is kept.
			boolean reborn = ((ownPlayers[i].getHp() + ownHpChanges[i]) <= 0)
					&& (ownPlayers[i].isAbilityAvailable((SkillType.REBIRTH))) && (!(ownPlayers[i].isActed()));
			if (reborn) {
				rebirthedAlly = ownPlayers[i];
				rebirthUnits.add(rebirthedAlly);
				break;
			}
		}
		for (int i = 0; i < targets.length; i++) {
			boolean reborn = ((targets[i].getHp() + targetHpChanges[i]) <= 0)
					&& (targets[i].isAbilityAvailable((SkillType.REBIRTH))) && (!(targets[i].isActed()));
			if (reborn) {
				rebirthedEnemies.add(targets[i]);
				rebirthUnits.add(targets[i]);
			}
		}
		// The rebirth animation is queued only when someone qualifies, ahead of the closing shake.
		if (rebirthUnits.size() != 0) {
			actions.add(new MovePhase(skillName, ownPlayers, targets, rebirthUnits));
		}
		
		actions.add(new ShakeEffect(skillName, ArrayConverter.toPartyArray(restPlayers), targets, false));
	}

	private final void applyReflection() {
		// Only offensive commands can be countered or reflected. A target with COUNTER rolls for a
		// counter (below 90 of 100) and is never checked for reflection. Otherwise, the reflection
		// ability matching the command family (sword, bow or magic, with their skills) rolls the
		// same odds and also stores the outcome on the target.
		if (TurnManager.isOffensiveCommand(skillName)) {
			for (int i = 0; i < targetUnits.size(); i++) {
				Combatant target = targetUnits.get(i);
				if (target.isAbilityAvailable(SkillType.COUNTER)) {
					counterFlags[i] = (battle.getRandom().nextInt(100) < 90);
				} else {
					if (target.isAbilityAvailable(SkillType.REFLECTION_SWORD) && (skillName.equals("sword")
							|| skillName.equals(SkillType.DOUBLE_ATTACK.toString()))) {
						reflectFlags[i] = (battle.getRandom().nextInt(100) < 90);
						target.setReflectingSword(reflectFlags[i]);
					}
					if (target.isAbilityAvailable(SkillType.REFLECTION_BOW)
							&& (skillName.equals("bow") || skillName.equals(SkillType.ROUND_BOW.toString()))) {
						reflectFlags[i] = (battle.getRandom().nextInt(100) < 90);
						target.setReflectingBow(reflectFlags[i]);
					}
					if (target.isAbilityAvailable(SkillType.REFLECTION_MAGIC) && (skillName.equals("magic")
							|| skillName.equals(SkillType.MAGIC_FOCUS.toString())
							|| skillName.equals(SkillType.ANTI_HEALING.toString()))) {
						reflectFlags[i] = (battle.getRandom().nextInt(100) < 90);
						target.setReflectingMagic(reflectFlags[i]);
					}
				}
			}
		}
	}

	private final int randomizeDamage(int n) {
		// Spreads n by up to a tenth of |n| using nextRange(-100, 100) over 1000, so n of 100 with
		// r of 0.05 gives 105. Taking the absolute value keeps the spread the same for negative n.
		double r = battle.getRandom().nextRange(-100, 100) / 1000.0;
		return n + Truncator.truncate((r * MathUtils.absInt(n)));
	}

	@Override
	public void finish() {
		// The signed changes go through heal and addPowerBonus. Every own unit leaves defending
		// unless the command was guard.
		Combatant[] ownPlayers = ArrayConverter.toPartyArray(ownUnits);
		for (int i = 0; i < ownPlayers.length; i++) {
			ownPlayers[i].heal(ownHpChanges[i]);
			ownPlayers[i].addPowerBonus(ownPowerChanges[i]);
			ownPlayers[i].setDefending(skillName.equals("guard"));
		}
		Combatant[] opFighters = ArrayConverter.toPartyArray(targetUnits);
		for (int i = 0; i < opFighters.length; i++) {
			opFighters[i].heal(targetHpChanges[i]);
			opFighters[i].addPowerBonus(targetPowerChanges[i]);
			opFighters[i].addSpeedBonus(targetTempoChanges[i]);
		}
		// DEPUTY gives the first target one skip and the caster two charges.
		if (skillName.equals(SkillType.DEPUTY.toString())) {
			opFighters[0].incrementSkip();
			ownPlayers[0].increaseCharge();
			ownPlayers[0].increaseCharge();
		}
		if (skillName.equals(SkillType.SKIP.toString())) {
			opFighters[0].incrementSkip();
		}
		if (skillName.equals(SkillType.REMOVE_SKILL.toString())) {
			// The target has an ability marked used once, or twice when the actor is a leader,
			// before updateSearchable runs.
			opFighters[0].markAbilityUsed();
			if (actor.isLeader()) {
				opFighters[0].markAbilityUsed();
			}
			battle.updateSearchable();
		}
		if (skillName.equals(SkillType.SWITCH.toString())) {
			// SWITCH acts on the side opposite the caster: units at level 0 and 2 trade places and
			// get fresh coordinates, and the others keep theirs.
			Combatant[] members = (ownPlayers[0].isPlayerSide() ? battle.getSecondSide() : battle.getFirstSide())
					.getMembers();
			for (int i = 0; i < members.length; i++) {
				if (members[i].getLevel() == 0) {
					members[i].setPosition(members[i].getId(), 2);
				} else if (members[i].getLevel() == 2) {
					members[i].setPosition(members[i].getId(), 0);
				} else {
					continue;
				}
				Position pos = CharacterPosition.getPositionOf(members[i]);
				members[i].setX(Truncator.truncate(pos.getX()));
				members[i].setY(Truncator.truncate(pos.getY()));
			}
		}
		if (skillName.equals(SkillType.ROUND_BOW.toString())) {
			for (int i = 0; i < ownPlayers.length; i++) {
				if (ownPlayers[i] != actor) {
					ownPlayers[i].incrementSkip();
				}
			}

		}
		if (skillName.equals(SkillType.DOUBLE_KILL.toString())) {
			ownPlayers[0].markAbilityUsedOn(SkillType.DOUBLE_KILL);
		}
		if (skillName.equals(SkillType.TRUE_CRITICAL.toString())) {
			// A zero own change means the TRUE_CRITICAL roll succeeded, and the escaped flag
			// doubles this caster's power in applyAttackDamage.
			if (this.ownHpChanges[0] == 0) {
				ownPlayers[0].setEscaped(true);
			}
			ownPlayers[0].markAbilityUsedOn(SkillType.TRUE_CRITICAL);
		}
		// Revival runs after the lethal change has been applied through heal.
		if (this.rebirthedAlly != null) {
			rebirthedAlly.revive();
		}
		for (int i = 0; i < rebirthedEnemies.size(); i++) {
			rebirthedEnemies.get(i).revive();
		}
		// Damage-shot turns HP lost into power bonus, and this runs after revival.
		for (int i = 0; i < opFighters.length; i++) {
			if ((targetHpChanges[i] < 0) && opFighters[i].isAbilityAvailable(SkillType.DAMAGE_SHOT)) {
				opFighters[i].addPowerBonus(-targetHpChanges[i]);
			}
		}

		// Phase 512 continues the battle by running turns and starting the active unit's side. Any
		// other phase is passed to showBattleResult as its result code.
		this.battle.updatePhase();

		if (battle.getPhase() == 512) {
			battle.executeTurns();
			boolean isPlayer = battle.getActiveUnit().isPlayerSide();
			getStage().startTurn(isPlayer);
		} else {
			getStage().showBattleResult(battle.getPhase());
		}
		closed = true;
	}

	@Override
	protected void onReset() {

		this.actor = battle.getUnit(userIndex, isPlayerSide);


		battle.logAction(isPlayerSide, userIndex, skillName, targetIndices);
		ownUnits = new SyncList<Combatant>();
		ownUnits.add(actor);
		particles = new SyncList<BouncingNumber>();
		// Effects reach the battle and this action's particle list through these static fields, so
		// both are set before buildActions creates any effect.
		BattleEffect.battle = battle;
		BattleEffect.particles = this.particles;

		targetUnits = new SyncList<Combatant>();
		// Ally commands aim at the user's own side; the flag is flipped for non-player actors,
		// since getUnit takes a side flag, not a relation.
		boolean isAllyTarget = TurnManager.isAllyCommand(skillName);
		if (!actor.isPlayerSide()) {
			isAllyTarget = !isAllyTarget;
		}
		for (int i = 0; i < targetIndices.length; i++) {
			Combatant ally = battle.getUnit(targetIndices[i], isAllyTarget);
			// Each target is snapped to its slot position before the animation starts.
			Position pos = CharacterPosition.getPositionOf(ally);
			ally.setX(Truncator.truncate(pos.getX()));
			ally.setY(Truncator.truncate(pos.getY()));
			targetUnits.add(ally);
		}
		// ROUND_BOW replaces ownUnits with every living bow user on the acting side, and the
		// contains check prevents duplicates.
		if (skillName.equals(SkillType.ROUND_BOW.toString())) {
			ownUnits = new SyncList<Combatant>();

			Combatant[] members = (isPlayerSide ? battle.getFirstSide() : battle.getSecondSide()).getMembers();
			for (int i = 0; i < members.length; i++) {
				if (!(members[i].isDead())) {
					if (members[i].getWeaponType().equals("bow")) {
						if (!(ownUnits.contains(members[i]))) {
							ownUnits.add(members[i]);
						}
					}
				}
			}
		}
		for (int i = 0; i < ownUnits.size(); i++) {
			Combatant ally = ownUnits.get(i);
			Position pos = CharacterPosition.getPositionOf(ally);
			ally.setX(Truncator.truncate(pos.getX()));
			ally.setY(Truncator.truncate(pos.getY()));
		}
		buildActions();
	}

	@Override
	protected void onDraw(CanvasPainter g) {
		// While effects remain, the head of the queue draws the involved units; once it is empty,
		// they are drawn here directly.
		drawRemainingUnits(g, battle, ownUnits, targetUnits);
		if (actions.size() > 0) {
			BattleEffect action = actions.get(0);
			action.drawContent(g);
		} else {
			for (int i = 0; i < ownUnits.size(); i++) {
				Combatant ownPlayer = ownUnits.get(i);
				drawUnitIfAlive(g, ownPlayer, battle);
			}
			for (int i = 0; i < targetUnits.size(); i++) {
				Combatant opPlayer = targetUnits.get(i);
				drawUnitIfAlive(g, opPlayer, battle);
			}
		}
		for (int i = 0; i < particles.size(); i++) {
			BouncingNumber particle = particles.get(i);
			particle.draw(g);
		}
	}

	@Override
	protected void onUpdate() {
		if (actions.size() > 0) {
			BattleEffect currentAction = (this.actions.get(0));
			if (currentAction.isFinished()) {
				// The finished effect is dropped (onStart is called on the removed effect); the next
				// queued effect runs from the next update.
				this.actions.removeAt(0).onStart();
			} else {
				currentAction.update();
			}
		}
		// Walks backward so that removing a finished number does not skip the next one.
		for (int i = particles.size() - 1; i >= 0; i--) {
			BouncingNumber particle = particles.get(i);
			particle.update();
			if (particle.isFinished()) {
				particles.remove(particle);
			}
		}
		// finish runs only once both the effect queue and the floating numbers are empty.
		if ((this.actions.size() == 0) && (particles.size() == 0)) {
			finish();
		}
	}

}
