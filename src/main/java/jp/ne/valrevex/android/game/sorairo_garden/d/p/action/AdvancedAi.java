/*
 * Drives an enemy party's turns through weighted random choices, and builds that party at random.
 * act reads the active unit from the battle's TurnManager and picks a command: removal of a
 * reflecting opponent's skill first, then an occasional guard, then a random pick among filtered
 * weapon and skill candidates. It then narrows the targets and sends the command through
 * BattleScene.sendCommand. The fields lastTarget, switched, deputyCount and trueCriticalUsed carry
 * state from one act call to the next, so one instance should serve one party for a whole battle.
 * createParty runs from the inherited constructor and places 5 members on cells with row-weighted
 * jobs, trying one skill each from a shared pool. It rebuilds the party until it has a ready
 * member.
 */
package jp.ne.valrevex.android.game.sorairo_garden.d.p.action;

import app.game.view.Position;
import app.game.view.RandomHelper;
import app.game.view.SyncList;
import app.game.view.Truncator;

import jp.ne.valrevex.android.game.sorairo_garden.party.BattleScene;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterType;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;
import jp.ne.valrevex.android.game.sorairo_garden.party.Party;
import jp.ne.valrevex.android.game.sorairo_garden.party.PartyMember;
import jp.ne.valrevex.android.game.sorairo_garden.party.SkillType;
import jp.ne.valrevex.android.game.sorairo_garden.party.TurnManager;

public class AdvancedAi extends AbstractAi {
    /**
     * Target index chosen last by the attack branch of act, or -1 when there is none; choosing
     * SWITCH resets it so the next attack picks afresh.
     */
    private int lastTarget = -1;
    /**
     * Set the first time SWITCH is chosen, after which the candidate filter never offers SWITCH
     * again.
     */
    private boolean switched;
    /**
     * Holds DEPUTY out of the candidates. It is set to 2 after DEPUTY is used and decremented each
     * time the filter reaches DEPUTY, so DEPUTY is skipped at counts 2 and 1 and passes at 0, on
     * the third check.
     */
    private int deputyCount;
    /**
     * Once this is set, TRUE_CRITICAL is filtered out, which limits it to one use per instance.
     */
    private boolean trueCriticalUsed;

    public AdvancedAi(Party pOpponentParty, BattleScene pScene, RandomHelper pRandom) {
        super(pOpponentParty, pScene, pRandom);
    }

    /**
     * Picks one own-party index for cheer or HIGH_TEMPO. With two indices it returns whichever one
     * is not the actor's. With three or more it draws by job weight (sorcerer 5, assassin 2, cheer
     * and healer 0, others 1). Example: a sorcerer, an unlisted job and an assassin give weights
     * 5, 1 and 2, total 8, so rank 0–4 picks the first, 5 the second and 6–7 the third.
     */
    final private int weightedPick(int[] indices, Combatant actor, Party party) {
        if (indices.length == 1) {
            return indices[0];
        } else if (indices.length == 2) {//自分を避ける
            if (indices[0] == party.indexOfMember(actor)) {
                return indices[1];
            } else {
                return indices[0];
            }
        }
        int[] weights = new int[indices.length];
        int total = 0;
        for (int i = 0; i < indices.length; i++) {
            Combatant target = party.getMember(indices[i]);
            switch (target.getJob()) {
                case SORCERER_F:
                case SORCERER_M:
                    weights[i] = 5;
                    break;

                case CHEER_F:
                case CHEER_M:
                case HEALER_F:
                case HEALER_M:
                    weights[i] = 0;
                    break;

                case ASSASSIN_F:
                case ASSASSIN_M:
                    weights[i] = 2;
                    break;

                default:
                    weights[i] = 1;
                    break;
            }
            total += weights[i];
        }
        int rank = random.nextInt(total);
        int sum = 0;
        // The loop stops one short of the end because the last index takes every rank not matched
        // earlier; zero-weight entries before it are skipped.
        for (int i = 0; i < indices.length - 1; i++) {
            sum += weights[i];
            if (weights[i] == 0) {
                continue;
            }
            if (rank < sum) {
                return indices[i];
            }
        }
        return indices[indices.length - 1];
    }

    //直前のターゲット以外を選択する（直前のターゲットに対して行動する必要の無い時）
    //Combatantの種類に応じて重み付け
    final private int pickTargetExcluding(int[] indices, Party party, int pExceptId) {
        // Picks one opponent index weighted by job (sorcerer 5, cheer 3, healer 2, others 1) after
        // dropping pExceptId. The shortened array has room for exactly one removal, and act only
        // passes a value it found in indices. The array is filled in reverse order, so indices {1,
        // 3, 4} with 3 excluded become {4, 1}. A single index is returned before any exclusion,
        // even when it equals pExceptId.
        if (indices.length == 1) {
            return indices[0];
        }
        int[] tmpIndices;
        if (pExceptId != -1) {
            //直前のターゲットを除外
            tmpIndices = new int[indices.length - 1];
            for (int i = indices.length - 1, j = 0; 0 <= i; i--) {
                if (pExceptId == indices[i]) {
                    continue;
                }
                tmpIndices[j] = indices[i];
                j++;
            }
        } else {
            tmpIndices = indices;
        }
        //重み
        int[] weights = new int[tmpIndices.length];
        int total = 0;
        for (int i = 0; i < tmpIndices.length; i++) {
            Combatant target = party.getMember(tmpIndices[i]);
            switch (target.getJob()) {
                case SORCERER_F:
                case SORCERER_M:
                    weights[i] = 5;
                    break;

                case CHEER_F:
                case CHEER_M:
                    weights[i] = 3;
                    break;

                case HEALER_F:
                case HEALER_M:
                    weights[i] = 2;
                    break;

                default:
                    weights[i] = 1;
                    break;
            }
            total += weights[i];
        }
        // Example: a sorcerer and a cheer give weights 5 and 3, total 8; rank 0–4 picks the
        // sorcerer and 5–7 the cheer.
        int rank = random.nextInt(total);
        int sum = 0;
        for (int i = 0; i < tmpIndices.length - 1; i++) {
            sum += weights[i];
            if (rank < sum) {
                return tmpIndices[i];
            }
        }
        return tmpIndices[tmpIndices.length - 1];
    }

    //ランダムなインデックスを得る　出現率が変更可
    final private int pickWeighted(int pType) {
        // Returns an index into CharacterType.values() for a formation row: 0 uses the front
        // table, 1 the middle table, and any other value the back table. A repeated entry raises
        // that index's odds; in the front table, index 0 appears 3 times among 26 entries, so it
        // comes up with chance 3/26.
        int[] jobTable = null;
        if (pType == 0) {
            //前衛
            jobTable = new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 9, 10, 11, 12, 13 };
        } else if (pType == 1) {
            //中衛
            jobTable = new int[] { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 4,
                    5, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };
        } else {
            //後衛
            jobTable = new int[] { 0, 1, 2, 3, 4, 4, 5, 5, 6, 6,
                    7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 10, 11, 11, 11, 12, 12, 12, 13, 13, 13 };
        }
        int rank = random.nextInt(jobTable.length);
        return jobTable[rank];
    }

    @Override
    public void act() {
        TurnManager state = battlefield.getTurnManager();
        Combatant active = state.getActiveUnit();
        String type = active.getWeaponType();
        String command = type;
        // Skill removal is checked in priority order: a member that reflected a sword, then one that
        // reflected a bow, then one that reflected magic.
        int swordReflectorIndex = opponentParty.findReflectingSwordIndex();
        // REMOVE_SKILL is forced only when the active unit can use it right now; if it cannot, a
        // reflecting opponent does not affect the choice and the later branches decide.
        if (swordReflectorIndex != -1 && active.isAbilityAvailable(SkillType.REMOVE_SKILL)) {
            //反射したメンバーのスキルは最優先で解除
            command = SkillType.REMOVE_SKILL.toString();
        } else if (opponentParty.findReflectingBowIndex() != -1 && active.isAbilityAvailable(SkillType.REMOVE_SKILL)) {
            command = SkillType.REMOVE_SKILL.toString();
        } else if (opponentParty.findReflectingMagicIndex() != -1 && active.isAbilityAvailable(SkillType.REMOVE_SKILL)) {
            command = SkillType.REMOVE_SKILL.toString();
        } else if (1 < party.getSelectableIndices().length && (active.canUseAbility(SkillType.CHARGE))
                && (random.nextInt(16) == 0)) {
            //見張るフリ
            command = "guard";
        } else {
            //候補
            SyncList candidate = new SyncList();
            //武器
            if (((active.getWeaponType().equals("sword")) && (active.canUseAbility(SkillType.DOUBLE_ATTACK)))
                    || ((active.getWeaponType().equals("magic")) && (active.canUseAbility(SkillType.MAGIC_FOCUS)))) {
                //２回行動を含むときは"magic","sword"からは選択できない
            } else {
                // The weapon type becomes a candidate only when neither two-action combination
                // applies. If no skill qualifies either, command still keeps the weapon type it
                // was given at the start.
                candidate.add(active.getWeaponType());
            }
            //スキル
            SkillType[] abilities = active.getAbilities();
            for (int i = 0; i < abilities.length; i++) {
                // HP_CHANGE is held back while HP is above a quarter of max, unless REBIRTH is
                // usable. With max HP 100 it waits until HP is 25 or lower.
                if ((abilities[i] == SkillType.HP_CHANGE) && (active.computeMaxHp() / 4 < active.getHp())
                        && (!active.canUseAbility(SkillType.REBIRTH))) {
                    //ギリギリになったら発動する
                    continue;
                } else if ((abilities[i] == SkillType.POWER_CHANGE) && (20 * 3 < active.getPower())) {
                    //ギリギリになったら発動する
                    continue;
                } else if ((abilities[i] == SkillType.SWITCH) && ((switched) || (!opponentParty.hasDuplicateId()))) {
                    // SWITCH is offered only before its first use, and only when the opponent
                    // party has duplicate ids.
                    continue;
                } else if ((abilities[i] == SkillType.TRUE_CRITICAL) && (trueCriticalUsed)) {
                    continue;
                } else if ((abilities[i] == SkillType.CHARGE) && (0 == random.nextInt(2))) {
                    //２回に一回くらい出す
                    continue;
                } else if ((abilities[i] == SkillType.DEPUTY) && (deputyCount-- > 0)) {
                    //代行持ちは数回に一回くらい出す
                    continue;
                }
                // Skills that pass the filters become candidates only if isAbilityAvailable also
                // allows them now.
                if (active.isAbilityAvailable(abilities[i])) {
                    candidate.add(abilities[i].toString());
                }
                //候補があれば抽出
            }
            if (candidate.size() != 0) {
                // One candidate is drawn uniformly; with no candidates, the weapon type set at the
                // start remains the command.
                command = (String) candidate.get(random.nextInt(candidate.size()));
            }
        }
        // These are the default targets for the command. The branches below narrow them to one
        // index, except magic and guard, which keep them all, and SWITCH, which leaves them
        // unchanged.
        int[] indices = state.getTargetIndices(command, active);
        if ((command.equals(SkillType.REMOVE_SKILL.toString())) && (opponentParty.findReflectingSwordIndex() != -1)) {
            //剣を反射したメンバーのスキルを最優先で解除
            int castId = opponentParty.findReflectingSwordIndex();
            indices = new int[] { castId };
            // The reflection flag is cleared as soon as the command is chosen, before the command
            // is sent.
            opponentParty.getMember(castId).setReflectingSword(false);
        } else if ((command.equals(SkillType.REMOVE_SKILL.toString())) && (opponentParty.findReflectingBowIndex() != -1)) {
            //弓を反射したメンバー
            int castId = opponentParty.findReflectingBowIndex();
            indices = new int[] { castId };
            opponentParty.getMember(castId).setReflectingBow(false);
        } else if ((command.equals(SkillType.REMOVE_SKILL.toString())) && (opponentParty.findReflectingMagicIndex() != -1)) {
            int castId = opponentParty.findReflectingMagicIndex();
            indices = new int[] { castId };
            opponentParty.getMember(castId).setReflectingMagic(false);
        } else if (command.equals("magic") || (command.equals("guard"))) {
            //ターゲットは絞らない
        } else if (command.equals("heal")) {
            //ヒールはターゲット一択
            Combatant[] members = party.getLivingMembers();
            // Heals the living own member with the lowest absolute HP among those below max. The
            // comparison uses raw HP, not a ratio, so a member at 30/100 is chosen over one at
            // 40/200.
            Combatant target = null;
            for (int i = 0; i < members.length; i++) {
                if (members[i].getHp() < members[i].computeMaxHp()) {
                    if ((target == null) || (members[i].getHp() < target.getHp())) {
                        target = members[i];
                    }
                }
            }
            if (target == null) {
                //治療は初期化して保険
                command = "guard";
                // With nobody hurt, the command becomes guard and its targets are fetched again,
                // because the heal targets no longer fit the command.
                indices = state.getTargetIndices(command, active);
            } else {
                indices = new int[] { party.indexOfMember(target) };
            }
        } else if ((command.equals("cheer")) || (command.equals(SkillType.HIGH_TEMPO.toString()))) {
            //応援時は重み付けしてターゲットが一体に特定される
            if (indices.length != 1) {
                // When own selectable members exist they replace the given targets, and
                // weightedPick then narrows them to one.
                int[] selectable = party.getSelectableIndices();

                if (selectable.length != 0) {
                    indices = selectable;
                }
                indices = new int[] { weightedPick(indices, active, party) };
            }
        } else if (command.equals(SkillType.SWITCH.toString())) {
            switched = true;
            // Clearing lastTarget makes the next attack choose a fresh target instead of
            // continuing the earlier one.
            lastTarget = -1;
        } else if ((command.equals(SkillType.REMOVE_SKILL.toString()))
                || (command.equals(SkillType.TRUE_CRITICAL.toString()))
                || (command.equals(SkillType.DOUBLE_KILL.toString()))
                || (command.equals(SkillType.HP_CHANGE.toString()))
                || (command.equals(SkillType.POWER_CHANGE.toString()))
                || (command.equals(SkillType.SKIP.toString()))) {
            // These skills take one target drawn uniformly from the given indices, with no
            // weighting and no memory of earlier targets.
            indices = new int[] { indices[random.nextInt(indices.length)] };
        } else {
            // Weapon attacks and all remaining skills stay on lastTarget while it is still among
            // the indices; otherwise a weighted new pick follows. In the sword case, except takes
            // the value of lastTarget so that pickTargetExcluding drops it.
            boolean last = false;
            int except = -1;
            for (int i = 0; i < indices.length; i++) {
                if (indices[i] == lastTarget) {
                    last = true;//前のターゲットと同じが含まれていて
                    // When attacking with a sword, a member that reflected a sword is not attacked
                    // twice in a row; it is excluded from the next pick.
                    if ((command.equals("sword")) && (lastTarget == opponentParty.findReflectingSwordIndex())) {
                        //剣のときは剣を反射したメンバーを連続攻撃しない
                        except = lastTarget;
                        last = false;
                    }
                    break;
                }
            }
            if ((lastTarget != -1) && (last)) {
                //前のターゲットを継続
                indices = new int[] { lastTarget };
            } else {
                indices = new int[] { pickTargetExcluding(indices, opponentParty, except) };
            }
            // Remembered for the next act call, whether it continued the old target or came from a
            // fresh pick.
            lastTarget = indices[0];
        }
        //トゥルークリティカルは一度だけ
        if (command.equals(SkillType.TRUE_CRITICAL.toString())) {
            trueCriticalUsed = true;
        }
        //代行を使ったらしばらく候補から外す
        if (command.equals(SkillType.DEPUTY.toString())) {
            deputyCount = 2;
        }
        // Sends the active unit's index on its own side, the command string and the final target
        // indices.
        battlefield.sendCommand(state.getUnitIndex(active, active.isPlayerSide()), active.isPlayerSide(), command,
                indices);
    }

    @Override
    public Party createParty() {
        Party party = null;
        do {
            //全スキル（守護者は除く）
            SkillType[] allSkills = SkillType.values();
            // One pool serves all five members and the leader's extra draw. chooseSkill removes
            // each skill it assigns, so no skill is given twice within one build.
            SyncList<SkillType> skills = new SyncList<>();
            for (int i = 0; i < allSkills.length; i++) {
                skills.add(allSkills[i]);
            }
            skills.remove(SkillType.DEPUTY);
            //全CharacterType
            CharacterType[] types = CharacterType.values();
            //配置候補
            SyncList placeCandidate = new SyncList();
            // Cells run over x = i/3 from 0 to 4 and y = i%3 from 0 to 2. Column 0 is skipped,
            // which leaves 12 cells; for example, i = 7 gives (2, 1).
            for (int i = 0; i < 15; i++) {
                if (Truncator.truncate(i / 3) != 0) {
                    placeCandidate.add(new Position(Truncator.truncate(i / 3), (i % 3)));
                }
            }
            Combatant[] members = new Combatant[5];
            for (int i = 0; i < 5; i++) {
                //配置を決める
                Position cell = (Position) placeCandidate.removeAt(random.nextInt(placeCandidate.size()));
                //配置の列によるキャラ
                CharacterType type = types[pickWeighted(Truncator.truncate(cell.getY()))];
                // The job comes from pickWeighted on the cell's y, so rows 0, 1 and 2 use the
                // front, middle and back tables.
                PartyMember member = new PartyMember(type);
                member.setPosition(Truncator.truncate(cell.getX()), Truncator.truncate(cell.getY()));
                //スキル設定
                chooseSkill(member, skills);
                // The chooseSkill result is ignored, so a member for whom no skill fits is still
                // added, without a skill.
                members[i] = new Combatant(false, member);
                //最初はHP回復
                members[i].refillHp();
            }
            // The leader gets a second chooseSkill draw from what is left in the pool.
            Combatant leader = members[random.nextInt(5)];
            //リーダー選出
            leader.setLeader(true);
            chooseSkill(leader.getStats(), skills);

            // Each retry rebuilds the pool, the cells and the members from scratch; the loop
            // repeats until hasReadyMember holds.
            party = new Party();
            party.setMembers(members);
        } while ((!party.hasReadyMember())); //条件を満たすまで作り直す
        return party;
    }
}
