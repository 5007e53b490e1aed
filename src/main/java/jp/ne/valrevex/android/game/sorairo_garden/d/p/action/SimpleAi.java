/*
 * Drives a party's turns with plain random rules and builds a random party of 3 to 5 members. act
 * takes the active unit from the TurnManager and picks either guard or the unit's weapon type. It
 * then narrows the targets and sends the result through BattleScene.sendCommand. lastTarget
 * carries the previous attack target from one call to the next.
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
import jp.ne.valrevex.android.game.sorairo_garden.party.TurnManager;

public class SimpleAi extends AbstractAi {
    /**
     * Index chosen last by the attack branch of act, or -1 before the first attack.
     */
    private int lastTarget = -1;

    //コンストラクタ
    public SimpleAi(Party pOpponentParty, BattleScene pScene, RandomHelper pRandom) {
        super(pOpponentParty, pScene, pRandom);
    }

    @Override
    public void act() {
        TurnManager state = battlefield.getTurnManager();
        Combatant active = state.getActiveUnit();
        String type = active.getWeaponType();
        String command = null;

        //ナイトはHPが1/4未満のとき50%でGuard
        if ((((active.getJob() == CharacterType.KNIGHT_F) || (active.getJob() == CharacterType.KNIGHT_M))
                && (active.getHp() < active.computeMaxHp() / 4))
                && ((random.nextInt(100) < 50))) {
            // A knight below a quarter of max HP guards half the time. Failing that, a unit in a
            // party with more than one living member guards one turn in ten.
            command = "guard";
        } else if ((1 < party.getLivingMembers().length) && (random.nextInt(10) == 0)) {
            //見張るフリ
            command = "guard";
        } else {
            //ユニット
            command = type;
        }
        // These are the default targets for the command; only magic and guard keep them all.
        int[] indices = state.getTargetIndices(command, active);
        if (command.equals("magic") || (command.equals("guard"))) {
            //線を選ばない

        } else if (command.equals("heal")) {//回復は自動選択
            //ヒール時はターゲットが確定する
            Combatant[] members = party.getLivingMembers();
            // Heals the living member with the lowest absolute HP among those below max. With
            // nobody hurt, the command becomes guard and its targets are fetched again.
            Combatant target = null;
            for (int i = 0; i < members.length; i++) {
                if (members[i].getHp() < members[i].computeMaxHp()) {
                    //ターゲットがいないか、ターゲットより小さい
                    if ((target == null) || (members[i].getHp() < target.getHp())) {
                        target = members[i];
                    }
                }
            }
            //範囲
            if (target == null) {
                command = "guard";
                indices = state.getTargetIndices(command, active);
            } else {
                indices = new int[] { party.indexOfMember(target) };
            }
        } else if (command.equals("cheer")) {//応援は自分以外から選ぶ
            if (1 < indices.length) {
                // Draws from every index except the last; if the draw hits the actor, the last
                // index is used instead. Example: indices {0, 2, 3} with the actor at 2 give 0 for
                // rank 0 and 3 for rank 1, so the last index is reached only through that swap.
                int rank = random.nextInt(indices.length - 1);
                if (indices[rank] == party.indexOfMember(active)) {
                    rank = indices.length - 1;
                }
                indices = new int[] { indices[rank] };
            }
        } else {
            boolean last = false;
            for (int i = 0; i < indices.length; i++) {
                if (indices[i] == lastTarget) {
                    last = true;
                    break;
                }
            }
            // Draws 0–6 out of 0–7, 7 in 8, keep attacking lastTarget while it is still among the
            // indices; otherwise a uniform pick replaces it.
            boolean useLast = (7 > random.nextInt(8));
            if ((lastTarget != -1) && (useLast) && (last)) {
                indices = new int[] { lastTarget };
            } else {
                indices = new int[] { indices[random.nextInt(indices.length)] };
            }
            lastTarget = indices[0];
        }

        battlefield.sendCommand(state.getUnitIndex(active, active.isPlayerSide()), active.isPlayerSide(), command,
                indices);
    }

    @Override
    public Party createParty() {
        // nextInt(6) + 3 ranges from 3 to 8 and is capped at 5, so counts 3 and 4 each have chance
        // 1/6 and count 5 has 4/6.
        int count = random.nextInt(6) + 3;
        if (5 < count) {
            count = 5;
        }
        //全CharacterType
        CharacterType[] types = CharacterType.values();
        //配置候補
        SyncList placeCandidate = new SyncList();
        // All 15 cells, including column 0, are candidates, and each member's job is drawn
        // uniformly from every CharacterType.
        for (int i = 0; i < 15; i++) {
            placeCandidate.add(new Position(Truncator.truncate(i / 3), (i % 3)));
        }
        Combatant[] members = new Combatant[count];
        for (int i = 0; i < count; i++) {
            //ムチャクチャな
            CharacterType type = types[random.nextInt(types.length)];
            PartyMember member = new PartyMember(type);
            Position cell = (Position) placeCandidate.removeAt(random.nextInt(placeCandidate.size()));
            member.setPosition(Truncator.truncate(cell.getX()), Truncator.truncate(cell.getY()));
            members[i] = new Combatant(false, member);
        }
        //リーダー選出
        int leaderId = random.nextInt(count);
        members[leaderId].setLeader(true);

        Party party = new Party();
        party.setMembers(members);

        return party;
    }
}
