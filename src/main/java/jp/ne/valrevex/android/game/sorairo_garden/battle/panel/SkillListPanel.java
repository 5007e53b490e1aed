/*
 * An overlay scene drawn over the party screen, showing one button per skill type, a wrapped list
 * of those buttons, a scrolling help text and a finish button. A button is checked when some
 * member of the party has that skill. A button is enabled only when the selected unit is a boss,
 * the skill is in the allowed list and the skill is not one of the unit's job skills. Touching a
 * skill button either assigns the skill to the selected unit or removes it through the owner,
 * depending on whether the button is checked. Finish closes the scene after refreshing the info
 * panel.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.panel;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.Platform;
import app.game.view.StringResolver;
import app.game.view.SyncList;
import app.game.view.TextLabel;

import jp.ne.valrevex.android.game.sorairo_garden.event.MultiplayerScene;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterHelper;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;
import jp.ne.valrevex.android.game.sorairo_garden.party.Party;
import jp.ne.valrevex.android.game.sorairo_garden.party.SkillType;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ChatLogView;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;

public class SkillListPanel extends MultiplayerScene {

	private CharacterInfoPanel infoPanel;
	private PartyScreen owner;
	private ChatLogView descriptionBox;
	private LocalizedButton finishButton;
	private SmallButton [] skillButtons;
	private int listBottom;
	private Combatant selectedUnit;
	private SyncList<SkillType> allowedSkills;

	public SkillListPanel(PartyScreen owner, CharacterInfoPanel infoPanel, Party party, Combatant selected, SyncList<SkillType> skills) {
		this.owner = owner;
		this.infoPanel = infoPanel;
		allowedSkills = skills;
		// The buttons must exist before setUnits and setSelectedUnit, because both iterate over
		// them.
		initButtons();
		setUnits(party.getMembers());
		setSelectedUnit(selected);
		reset();
	}
	
	private final void initButtons() {

		// Makes one button per SkillType in enum order; each hint text is the enum name, and
		// getHintText() is compared to it by name later.
		SkillType [] types = SkillType.values();
		skillButtons = new SmallButton[types.length];
		StringResolver s = AppRegistry.getPrimaryStrings();
		for (int i = 0; i < skillButtons.length ; i++) {
			SkillType t = types[i];
			skillButtons[i] = new SmallButton(s.getStringByName(t.getResourceKey()));
			skillButtons[i].setHintText(t.toString());
			// Every button starts disabled until setSelectedUnit decides which ones are usable.
			skillButtons[i].setEnabled(false);
			addComponent(skillButtons[i]);
		}
		//スキル名を並べる
		TextLabel.maxWidth(0, skillButtons);

		//おｋ
		finishButton = new LocalizedButton(AppRegistry.getSecondaryStrings().getStringByName("finish"));
		addComponent(finishButton);
		if (!Platform.isDesktop()) {
			finishButton.setShifted(true);
		}
		
		// onLayout reads skillButtons[0], so it needs at least one SkillType.
		relayout();
	}

	@Override
	public void drawCached(CanvasPainter g, int x, int y, int w, int h) {
		// Delegating both draw passes to the owner keeps the party screen visible beneath the
		// semi-transparent black layer.
		owner.drawCached(g, x, y, w, h);
	}

	@Override
	protected void drawOverlay(CanvasPainter g) {
		//後ろを表示する
		owner.drawOverlay(g);

		g.setColor(new ArgbColor(0, 0, 0, 150));
		g.fillRect(0, 0, drawWidth, drawHeight);

		g.setColor(ArgbColor.white);
		g.applyFontSpec(new FontStyle(16));
		String title = AppRegistry.getPrimaryStrings().getStringByName("vol_skill");
		g.drawText(title, 20, 20);
		
		g.setColor(new ArgbColor(180, 120, 0));
		int x = 10;
		int y = 14;
		int w = drawWidth - x;
		int h = listBottom;
		g.drawLine(x, y, x + 3, y);
		// The width is measured after the 16-point font is applied, so the gap matches the drawn
		// title. For a 60-pixel title, the top line resumes at 10 + 60 + 12 = 82, and the box runs
		// down to listBottom.
		int titleWidth = g.measureTextWidth(title);
		g.drawLine(x + titleWidth + 10 + 2, y, w, y);
		g.drawLine(x, y, x, h);
		g.drawLine(w, y, w, h);
		g.drawLine(x, h, w, h);
	}

	public void selectSkill(SkillType skill) {
		// A linear search by hint text; a skill with no button is ignored.
		int i;
		for (i = 0; i < skillButtons.length; i++) {
			if (skillButtons[i].getHintText().equals(skill.toString())) {
				break;
			}
		}
		if (i >= skillButtons.length) {
			return;
		}
		skillButtons[i].setChecked(true);
	}

	public void setSelectedUnit(Combatant selected) {
		this.selectedUnit = selected;
		//ボスなら
		boolean boss = (selected != null) && selected.isBoss();
		for (int i = 0; i < skillButtons.length; i++) {
			String type = skillButtons[i].getHintText();
			//使用可能なスキル以外は無効にする
			boolean allowed = (allowedSkills == null) || allowedSkills.contains(SkillType.valueOf(type));
			skillButtons[i].setEnabled(boss && allowed);
		}
		if (boss) {
			//その職業が元から持つスキルは選択不可とする
			SkillType jobSkills[] = CharacterHelper.getSkillsFor(selected.getJob());
			for (int i = 0; i < jobSkills.length; i++) {
				String resource = jobSkills[i].toString();
				for (int j = 0; j < skillButtons.length; j++) {
					String name = skillButtons[j].getHintText();
					if (resource.equals(name)) {
						skillButtons[j].setEnabled(false);
						break;
					}
				}
			}
		}
	}

	public void setUnits(Combatant [] members) {
		//全てをfalseにし
		for (int i = 0; i < skillButtons.length; i++) {
			skillButtons[i].setChecked(false);
		}
		//選択済みとする
		for (int i = 0; i < members.length; i++) {
			SkillType [] skills = members[i].getAbilityList();
			for (int e = 0; e < skills.length; e++) {
				selectSkill(skills[e]);
			}
		}
	}

	public void deselectSkill(SkillType skill) {
		int i;
		for (i = 0; i < skillButtons.length; i++) {
			if (skillButtons[i].getHintText().equals(skill.toString())) {
				break;
			}
		}
		if (i >= skillButtons.length) {
			return;
		}
		skillButtons[i].setChecked(false);
	}

	@Override
	public void close() {
		infoPanel.refresh();
		super.close();
	}

	@Override
	public boolean onTouchDown(double x, double y, int id) {
		if (finishButton.isHitAt(x, y)) {
			close();
			return true;
		} else {
			// Scans from last to first, so where hit areas overlap the later button wins.
			for (int i = skillButtons.length - 1; i >= 0; i--) {
				if (skillButtons[i].isHitAt(x, y)) {
					SkillType skill;
					try {
						skill = SkillType.valueOf(skillButtons[i].getHintText());
					} catch (Exception e) {
						return false;
					}
					if (skillButtons[i].isChecked()) {
						//選択を反映させる
						//違う種類のものが乗っている場合は
						SkillType removed = selectedUnit.getStats().addSkill(skill);
						if (removed != null) {
							deselectSkill(removed);
						}
						//キャラクタースクリーンの方でも反映させる
						owner.assignSkill(selectedUnit, skill);
					} else {
						// A button that is not checked calls removeSkill on the owner
						// instead.
						owner.removeSkill(skill);
					}
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onLayout() {
		//スキルボタンを並べる
		int rowHeight = skillButtons[0].getHeight();
		int x = 26;
		int y = 30;
		int padX = 16;
		int padY = 14;
		for (int i = 0; i < skillButtons.length; i++) {
			skillButtons[i].setPosition(x, y);
			int w = skillButtons[i].getWidth();
			x += w + padX;
			//画面幅を超えるなら
			if (drawWidth - w - x - padX < 0) {
				x = 26;
				y += rowHeight + padY;
			}
		}
		// listBottom sets both the bottom of the overlay frame and the top of the description box.
		listBottom = y + rowHeight + padY;

		//残りの空きに説明文を
		if (descriptionBox == null) {
			descriptionBox = new ChatLogView(drawWidth - 20, drawHeight - listBottom - 60, new ArgbColor(255, 255, 255, 180));
			StringBuilder b = new StringBuilder();
			StringResolver s = AppRegistry.getPrimaryStrings();
			b.append("<span style=\"font-size: 8pt;\">");
			b.append(s.getStringByName("vol_exp_skill"));
			b.append("<br>");

		    SkillType [] types = SkillType.values();
			StringResolver secondNav = AppRegistry.getSecondaryStrings();
			String lang = secondNav.getStringByName("lang");
			// Japanese and Chinese use full-width brackets with no trailing space.
			boolean isJapanese = lang.equals("ja") || lang.equals("zh");
			String activeString = s.getStringByName("vol_active_skill");
			String passiveString = s.getStringByName("vol_passive_skill");
			for (int i = 0; i < types.length; i++) {
				String key = types[i].getResourceKey();
				b.append(isJapanese ? "【" : "[");
				b.append(s.getStringByName(key));
				b.append(isJapanese ? "】" : "] ");
				// Drops the prefix so a key of the form vol_x looks up vol_exp_x. The $active and
				// $passive placeholders are then replaced with localized words.
				if (key.startsWith("vol_")) {
					key = key.substring(4);
				}
				String exp = "vol_exp_" + key;
				exp = s.getStringByName(exp);
				exp = exp.replace("$active", activeString);
				exp = exp.replace("$passive", passiveString);
				b.append(exp);
				b.append("<br>");
			}
			b.append("</span>");
			descriptionBox.setHtml(b.toString());
			descriptionBox.scrollToEnd();
			addComponent(descriptionBox);
		}
		descriptionBox.setPosition(10, listBottom + 20);

		finishButton.setPosition(drawWidth - finishButton.getWidth() - 10, drawHeight - 30);
	}
}
