package jp.ne.valrevex.android.game.sorairo_garden.d.p.action;

import app.game.view.RandomHelper;
import app.game.view.SyncList;

import jp.ne.valrevex.android.game.sorairo_garden.party.BattleScene;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterType;
import jp.ne.valrevex.android.game.sorairo_garden.party.Party;
import jp.ne.valrevex.android.game.sorairo_garden.party.PartyMember;
import jp.ne.valrevex.android.game.sorairo_garden.party.SkillType;

/**
 * Base class for computer-controlled opponents; createParty is called from the constructor, before
 * any subclass field initializers run.
 */
public abstract class AbstractAi {
    protected RandomHelper random;
    protected Party party;
    protected Party opponentParty;
    protected BattleScene battlefield; //BattleScene

    public AbstractAi(Party pOpponentParty, BattleScene pScene, RandomHelper pRandom) {
        opponentParty = pOpponentParty;
        battlefield = pScene;
        random = pRandom;
        party = createParty();
    }

    public abstract void act();

    /**
     * This returns the party the AI generated, not the opponent party passed to the constructor.
     */
    public Party getMyParty() {
        return party;
    }

    public abstract Party createParty();

    /**
     * Picks a random skill the member can equip, removes it from the shared pool so no other
     * member gets it, and returns whether one was assigned.
     */
    public boolean chooseSkill(PartyMember pMember, SyncList<SkillType> pSkills) {
        int count = pSkills.size();
        if (count == 0) {
            return false;
        }
        // Skills drawn and found unequippable; once every skill in the pool is among them, none fits.
        SyncList<SkillType> refused = new SyncList<>();
        while (true) {
            int rank = random.nextInt(pSkills.size());
            SkillType type = pSkills.get(rank);
            boolean set = false;
            if (pMember.canLearnSkill(type)) {
                // DOUBLE_KILL is only given to healer and cheer types; any other type draws again.
                if ((pMember.getType() == CharacterType.HEALER_F) || (pMember.getType() == CharacterType.HEALER_M)
                        || (pMember.getType() == CharacterType.CHEER_F)
                        || (pMember.getType() == CharacterType.CHEER_M)
                        || (type != SkillType.DOUBLE_KILL)) {
                    pSkills.removeAt(rank);
                    pMember.addSkill(type);
                    set = true;
                } else {
                    //ダブルキルは回復役・応援役以外には付けずに引き直す
                }
            }
            if (set == true) {
                return true;
            }
            if (!refused.contains(type)) {
                refused.add(type);
            }
            // Gives up once every skill in the pool has been drawn and found unequippable.
            if (refused.size() == pSkills.size()) {
                return false;
            }
        }
    }

}
