/*
 * Computer control for a party. act picks a command and targets for the active unit and sends them
 * to the battle scene, and createParty builds a random party of four or five members. The command
 * starts as the unit's weapon type and may become a guard. Its target list from the turn manager
 * is narrowed to one index for heal, cheer and attack commands. lastTargetIndex persists between
 * calls, so attacks tend to stay on one target.
 */
package jp.ne.valrevex.android.game.sorairo_garden.d.p.action;

import app.game.view.Truncator;
import app.game.view.SyncList;
import app.game.view.Position;
import app.game.view.RandomHelper;

import jp.ne.valrevex.android.game.sorairo_garden.party.SkillType;
import jp.ne.valrevex.android.game.sorairo_garden.party.PartyMember;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterType;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;
import jp.ne.valrevex.android.game.sorairo_garden.party.BattleScene;
import jp.ne.valrevex.android.game.sorairo_garden.party.TurnManager;
import jp.ne.valrevex.android.game.sorairo_garden.party.Party;

public class AutoBattleAction extends AbstractAi{
	private int lastTargetIndex = -1;
	public AutoBattleAction(Party aEnemy,BattleScene mainContainer,RandomHelper rnd)
	{
		super(aEnemy,mainContainer,rnd);
	}
	@Override
	public void act()
	{
		int target = 0;	//プレイヤーのIndex
		TurnManager battle = battlefield.getTurnManager();
		Combatant active = battle.getActiveUnit();
		String commandStr = active.getWeaponType();
		//近接攻撃はHPが少ないとガードに
		if((active.getJob() == CharacterType.KNIGHT_F
				|| active.getJob() == CharacterType.KNIGHT_M)
		   && (active.getHp() < active.computeMaxHp()/4 && random.nextInt(100) < 50)
		   || 1 < party.getLivingMembers().length && random.nextInt(16) == 0)
		{
			commandStr = "guard";
		}
		int[] list = battle.getTargetIndices(commandStr,active);
		if(commandStr.equals("magic") || commandStr.equals("guard"))
		{
		}
		else
		 if(commandStr.equals("heal"))
		{
			int midx = -1;
			Combatant[] pMem = party.getLivingMembers();
			for(int i = 0;i < pMem.length;i++)
			{
				if(pMem[i].getHp() < pMem[i].computeMaxHp())
				{
					// Absolute HP, not the HP ratio, picks the most hurt member, and ties keep the
					// earlier one.
					if(midx == -1 ||pMem[i].getHp() < pMem[midx].getHp())
					{
						midx = i;
					}
				}
			}
			if(midx == -1)
			{
				//ガードへ
				commandStr = "guard";
				list = battle.getTargetIndices(commandStr,active);
			}
			else
			{
				// pMem holds only living members, so the pick is mapped back to its index in the
				// full party.
				list = new int[]{party.indexOfMember(pMem[midx])};
			}
		}
		else if(commandStr.equals("cheer"))
		{
			if(1 < list.length)
			{
				// The last entry is never drawn here; it is used only to replace a draw that
				// landed on the cheering unit itself.
				int idx = random.nextInt(list.length - 1);
				if(list[idx] == party.indexOfMember(active))
				{
					//自分自身だったら
					idx = list.length - 1;
				}
				list = new int[]{list[idx]};
			}
		}
		else
		{
			
			boolean last = false;
			for(int i = 0;i < list.length;i++)
			{
				if(list[i] == lastTargetIndex)
				{
					last = true;
					break;
				}
			}
			// When the previous target is still in the list, it is kept 7 times in 8.
			boolean useLast= (random.nextInt(8) < 7);
			if(lastTargetIndex != -1 && useLast && last)
			{
				target = lastTargetIndex;
			}
			else
			{
				target = list[random.nextInt(list.length)];
			}
			lastTargetIndex = target;
			list = new int[]{target};
		}
		battlefield.sendCommand(battle.getUnitIndex(active,active.isPlayerSide()),active.isPlayerSide(),commandStr,list);
	}
	@Override
	public Party createParty()
	{
		SkillType[] list=new SkillType[]{
				SkillType.COUNTER,
				SkillType.REFLECTION_SWORD,
				SkillType.REFLECTION_BOW,
				SkillType.REFLECTION_MAGIC,
				SkillType.DOUBLE_KILL_AVOIDANCE,SkillType.REBIRTH,SkillType.DAMAGE_SHOT,
				SkillType.HP_TWICE,SkillType.POWER_TWICE,SkillType.SPEED_TWICE
		};
		SyncList<SkillType> mSkills = new SyncList<SkillType>();
		for(int i = 0; i < list.length;i++)
		{
			mSkills.add(list[i]);
		}
		CharacterType[] people = CharacterType.values();
		//とりあえず作ってみる
		SyncList<Position> poss = new SyncList<Position>();
		// Fifteen free grid cells, five rows by three columns, e.g. i=7 gives (2,1).
		for(int i = 0;i < 5 * 3;i++)
		{
			poss.add(new Position(Truncator.truncate(i/3),i%3));
		}
		// The roll gives 4 to 9, capped at 5, so a party has four members with chance 1/6 and five
		// with chance 5/6.
		int count = random.nextInt(6) + 4;
		if(5 < count)
		{
			count = 5;
		}
		Combatant[] members = new Combatant[count];
		for(int i = 0;i < count;i++)
		{
			CharacterType t = people[random.nextInt(people.length)];
			PartyMember m = new PartyMember(t);
			Position pos = poss.removeAt(random.nextInt(poss.size()));
			m.setPosition(Truncator.truncate(pos.getX()),Truncator.truncate(pos.getY()));
			//キャラは1人1個固定で
			//25%は何も持たない
			if(random.nextInt(4) != 0)
			{
				// Each skill leaves the pool of ten once given, so no two members share one; at
				// most six are taken, so the pool never runs out.
				m.addSkill(mSkills.removeAt(random.nextInt(mSkills.size())));
			}
			members[i] = new Combatant(false, m);
		}
		{
			//ランダムで1人を主人公に
			Combatant c = members[random.nextInt(count)];
			c.setLeader(true);
			if(random.nextInt(4) != 0)
			{
				c.getStats().addSkill(mSkills.removeAt(random.nextInt(mSkills.size())));
			}
		}
		Party party = new Party();
		party.setMembers(members);
		return party;
	}
}
