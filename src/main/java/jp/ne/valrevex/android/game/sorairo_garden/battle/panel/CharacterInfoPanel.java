/*
 * Shows one combatant in a panel and edits it through child widgets added to the owning party
 * screen. setCharacter is the entry point: it stores the edited name of the previous combatant,
 * removes the previous widgets and builds new ones, a name input, leader checkbox, skill slots and
 * skill button for a boss, or type and gender text for others. drawContent paints the job header
 * and either a rating table or the boss skill frame. The touch handlers route hits on the boss
 * widgets to the screen or to a skill dialog.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.panel;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.Label;
import app.game.view.Sprite;
import app.game.view.StringFilter;
import app.game.view.StringResolver;
import app.game.view.SyncList;
import app.game.view.TextInputView;
import app.game.view.TextWidget;
import jp.ne.valrevex.android.game.sorairo_garden.SorairoGardenGame;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterHelper;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterSprites;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterType;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;
import jp.ne.valrevex.android.game.sorairo_garden.party.SkillType;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.TextInput;
import jp.ne.valrevex.android.game.sorairo_garden.ui.Widget;

/**
 * キャラクターの設定ボード
 */
public class CharacterInfoPanel extends Widget {
	private static final FontStyle labelFont = new FontStyle(FontStyle.BOLD_STYLE, 20);
	/**
	 * Screen that holds every child widget this panel creates; the children are placed at this
	 * panel's x and y plus fixed offsets.
	 */
	private PartyScreen owner;
	private Combatant character;
	private String characterName;
	private Sprite characterIcon;
	private String hpRating;
	private String powerRating;
	private String speedRating;
	private String[] attackTypes;
	private TextWidget typeLabel;
	private TextWidget genderLabel;
	/**
	 * Width of the widest of the four attribute labels at bold 16, set by setCharacter and used by
	 * drawContent to place the value column.
	 */
	private int maxLabelWidth;
	private Label leaderLabel;
	private LocalizedButton skillSetting;
	private SyncList<TextWidget> skillLabels;
	/**
	 * Last touch position, compared by showAreaHint to detect a touch that moves into the panel.
	 */
	private double touchX;
	private double touchY;
	private TextInputView nameText;
	/**
	 * Passed unchanged to the skill dialog opened from the skill button.
	 */
	private SyncList<SkillType> allowedSkills;

	public CharacterInfoPanel(PartyScreen screen, SyncList<SkillType> allowedSkills) {
		super();
		owner = screen;
		this.allowedSkills = allowedSkills;
		hpRating = "";
		powerRating = "";
		speedRating = "";
		// These start empty; loadTypeText overwrites them only for the types it lists.
		attackTypes = new String[0];
		initList();
	}

	/**
	 * Sets the hint only when the previous touch point was outside the panel and the new one is
	 * inside, so a drag across the panel sets it once on entry; returns whether it did.
	 */
	private final boolean showAreaHint(double x, double y) {
		if (!containsPoint(touchX, touchY)) {
			if (containsPoint(x, y)) {
				owner.setMemo(AppRegistry.getPrimaryStrings().getStringByName("vol_explain_character_area"));
				return true;
			}
		}
		return false;
	}

	/**
	 * Male and female variants share one explanation; any other type gives null.
	 */
	private final String getTypeExplanation(CharacterType type) {
		final StringResolver stringResolver = AppRegistry.getPrimaryStrings();
		switch (type) {
			case FIGHTER_M:
			case FIGHTER_F:
				return stringResolver.getStringByName("vol_explain_fighter");
			case KNIGHT_M:
			case KNIGHT_F:
				return stringResolver.getStringByName("vol_explain_knight");
			case ASSASSIN_M:
			case ASSASSIN_F:
				return stringResolver.getStringByName("vol_explain_assassin");
			case ARCHER_M:
			case ARCHER_F:
				return stringResolver.getStringByName("vol_explain_archer");
			case HEALER_M:
			case HEALER_F:
				return stringResolver.getStringByName("vol_explain_healer");
			case SORCERER_M:
			case SORCERER_F:
				return stringResolver.getStringByName("vol_explain_sorcerer");
			case CHEER_M:
			case CHEER_F:
				return stringResolver.getStringByName("vol_explain_cheer");
			default:
				return null;
		}
	}

	/**
	 * The loop finds the type's position in declaration order, e.g. the first constant gives index
	 * 0, and the first sprite of that set becomes the icon.
	 */
	private final Sprite getTypeIcon(CharacterType type) {
		CharacterType[] types = CharacterType.values();
		int index;
		for (index = 0; index < types.length; index++) {
			if (types[index] == type) {
				break;
			}
		}
		return CharacterSprites.getSprites(index, true)[0];
	}

	private final String getGenderText(CharacterType type) {
		final StringResolver stringResolver = AppRegistry.getPrimaryStrings();
		return stringResolver.getStringByName(type.isMale() ? "vol_explain_male" : "vol_explain_female");
	}

	/**
	 * Removes each child widget from the owner and drops the references to the name input, leader
	 * label and skill button, which onTouchDown relies on to know no boss widgets exist.
	 */
	private final void releaseComponents() {
		owner.removeComponent(nameText);
		owner.removeComponent(leaderLabel);

		owner.removeComponent(typeLabel);
		owner.removeComponent(genderLabel);

		for (int i = skillLabels.size() - 1; 0 <= i; i--) {
			owner.removeComponent(skillLabels.get(i));
		}
		skillLabels.clear();
		owner.removeComponent(skillSetting);
		nameText = null;
		leaderLabel = null;
		skillSetting = null;

	}

	/**
	 * Sets the three rating strings and splits the attack type resource into one entry per line; a
	 * type not listed here leaves the previous values in place.
	 */
	private final void loadTypeText(CharacterType type) {
		StringResolver stringResolver = AppRegistry.getPrimaryStrings();
		switch (type) {
			case FIGHTER_M:
			case FIGHTER_F:
				hpRating = stringResolver.getStringByName("vol_higher");
				powerRating = stringResolver.getStringByName("vol_high");
				speedRating = stringResolver.getStringByName("vol_middle");
				attackTypes = stringResolver.getStringByName("vol_attack_type_sword").split("\n");
				break;
			case KNIGHT_M:
			case KNIGHT_F:
				hpRating = stringResolver.getStringByName("vol_high");
				powerRating = stringResolver.getStringByName("vol_middle");
				speedRating = stringResolver.getStringByName("vol_lower");
				attackTypes = stringResolver.getStringByName("vol_attack_type_sword").split("\n");
				break;
			case ASSASSIN_M:
			case ASSASSIN_F:
				hpRating = stringResolver.getStringByName("vol_middle");
				powerRating = stringResolver.getStringByName("vol_low");
				speedRating = stringResolver.getStringByName("vol_high");
				attackTypes = stringResolver.getStringByName("vol_attack_type_sword").split("\n");
				break;
			case ARCHER_M:
			case ARCHER_F:
				hpRating = stringResolver.getStringByName("vol_middle");
				powerRating = stringResolver.getStringByName("vol_middle");
				speedRating = stringResolver.getStringByName("vol_high");
				attackTypes = stringResolver.getStringByName("vol_attack_type_bow").split("\n");
				break;
			case HEALER_M:
			case HEALER_F:
				hpRating = stringResolver.getStringByName("vol_higher");
				powerRating = stringResolver.getStringByName("vol_higher");
				speedRating = stringResolver.getStringByName("vol_lower");
				attackTypes = stringResolver.getStringByName("vol_attack_type_healing").split("\n");
				break;
			case SORCERER_M:
			case SORCERER_F:
				hpRating = stringResolver.getStringByName("vol_low");
				powerRating = stringResolver.getStringByName("vol_low");
				speedRating = stringResolver.getStringByName("vol_low");
				attackTypes = stringResolver.getStringByName("vol_attack_type_magic").split("\n");
				break;
			case CHEER_M:
			case CHEER_F:
				hpRating = stringResolver.getStringByName("vol_low");
				powerRating = stringResolver.getStringByName("vol_higher");
				speedRating = stringResolver.getStringByName("vol_high");
				attackTypes = stringResolver.getStringByName("vol_attack_type_cheer").split("\n");
				break;
			default:
				break;
		}
	}

	private final void initList() {
		skillLabels = new SyncList<TextWidget>();
	}

	@Override
	protected void drawContent(CanvasPainter p) {
		// characterName is null only when no combatant is set, so the header band, job name and
		// icon are skipped then.
		if (characterName != null) {
			p.applyFontSpec(labelFont);
			p.setColor(new ArgbColor(0, 0, 0, 40));
			p.fillRect(0, 0, width, 40);
			p.setColor(ArgbColor.white);
			p.drawTextCentered(characterName, width / 2, 22);
			p.drawImageCentered(characterIcon, width / 2, 80);
		}
		if (character != null) {
			StringResolver stringResolver = AppRegistry.getPrimaryStrings();
			if (!character.isBoss()) {
				// attr
				p.setColor(ArgbColor.black);
				p.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE, 16));
				p.drawText(stringResolver.getStringByName("vol_hp"), 20, 140);
				p.drawText(stringResolver.getStringByName("vol_power"), 20, 140 + 24);
				p.drawText(stringResolver.getStringByName("vol_speed"), 20, 140 + 24 * 2);
				p.drawText(stringResolver.getStringByName("vol_attack_type"), 20, 140 + 24 * 3);
				// Values start 20 pixels after the widest label, e.g. a widest label of 60 puts
				// them at x 100; attack types take one row each from the fourth row on.
				int x = 20 + maxLabelWidth + 20;
				final String language = AppRegistry.getSecondaryStrings().getStringByName("lang");
				// The languages es, pt, tr and ru drop the values to size 12; every other language
				// uses 16.
				final boolean largeFont = !(language.equals("es") || language.equals("pt") || language.equals("tr") || language.equals("ru"));
				p.applyFontSpec(new FontStyle(largeFont ? 16 : 12));
				p.drawText(hpRating, x, 140);
				p.drawText(powerRating, x, 140 + 24);
				p.drawText(speedRating, x, 140 + 24 * 2);
				for (int i = 0; i < attackTypes.length; i++) {
					p.drawText(attackTypes[i], x, 140 + 24 * (3 + i));
				}
				// Draw container
				PartyScreen.drawFrame(p, 0, 0, getWidth(), getHeight(), 4, false, PartyScreen.FRAME_DARK, PartyScreen.FRAME_LIGHT);
				// The early return keeps the frame from being drawn a second time at the end.
				return;
			} else {
				int margin = 20;
				p.setColor(ArgbColor.black);
				p.applyFontSpec(new FontStyle(16));
				p.drawText(stringResolver.getStringByName("vol_name"), margin, 140);
				p.setColor(ArgbColor.black);
				p.applyFontSpec(new FontStyle(16));
				String skillString = stringResolver.getStringByName("vol_skill");
				p.drawText(skillString, margin, 200);
				// frame around the skill list, left open where the label is
				p.setColor(new ArgbColor(180, 120, 0));
				int right = width - margin / 2;
				// The skill box is 60 pixels tall, or 120 for a leader, matching its one or two
				// skill slots.
				int bottom = 194 + (character.isLeader() ? 120 : 60);
				// The top edge is drawn in two pieces, 10 to 13 and from 22 plus the label width
				// onward, leaving a gap around the skill label drawn at x 20.
				p.drawLine(margin / 2, 194, 13, 194);
				p.drawLine(margin / 2 + 12 + p.measureTextWidth(skillString), 194, right, 194);
				p.drawLine(margin / 2, 194, margin / 2, bottom);
				p.drawLine(right, 194, right, bottom);
				p.drawLine(margin / 2, bottom, right, bottom);
			}
		}
		PartyScreen.drawFrame(p, 0, 0, getWidth(), getHeight(), 4, false, PartyScreen.FRAME_DARK, PartyScreen.FRAME_LIGHT);
	}

	/**
	 * Writes the input text as the combatant's name; special characters are stripped only if some
	 * visible text exists, then it is cut to 16 characters, e.g. a 20-character name keeps its
	 * first 16. Does nothing without a combatant or a name input.
	 */
	public void saveName() {
		if (character != null) {
			if (nameText != null) {
				String name = nameText.getText();
				if (StringFilter.hasVisibleText(name)) {
					name = StringFilter.removeSpecialChars(name);
				}
				if (16 < name.length()) {
					name = name.substring(0, 16);
				}
				character.getStats().setName(name);
			}
		}
	}

	public Combatant getCharacter() {
		return character;
	}

	/**
	 * Checks the hint before storing the new position, since showAreaHint compares against the old
	 * one; always returns false.
	 */
	public boolean onDrag(double x, double y) {
		showAreaHint(x, y);
		touchX = x;
		touchY = y;
		return false;
	}

	public boolean onTouchDown(double x, double y, int id) {
		// Touches outside the panel are ignored and do not update the stored position.
		if (!containsPoint(x, y)) {
			return false;
		}
		showAreaHint(x, y);
		touchX = x;
		touchY = y;
		// No leader label means no boss is shown, so the buttons below do not exist.
		if (null == leaderLabel) {
			return false;
		}
		if (leaderLabel.isHitAt(x, y)) {
			// Passes the label's checked state to the screen as the combatant's new leader flag.
			owner.setLeader(character, leaderLabel.isChecked());
			return true;
		}
		if (skillSetting.isHitAt(x, y)) {
			// The app host is cast to the game class so the skill dialog can be set as the current
			// event.
			SorairoGardenGame game = (SorairoGardenGame) AppRegistry.getAppHost();
			SkillListPanel dialog = new SkillListPanel(owner,this, owner.getParty(), character, allowedSkills);
			game.setEvent(dialog);
			return true;
		}
		return false;
	}

	public boolean onTouchUp(double x, double y, int id) {
		touchX = x;
		touchY = y;
		return false;
	}

	/**
	 * Rebuilds the widgets for the same combatant, saving its edited name first.
	 */
	public void refresh() {
		setCharacter(character);
	}

	public void setCharacter(Combatant character) {
		// The name must be saved before releaseComponents clears nameText and before the field
		// switches, so it goes to the previous combatant.
		saveName();
		if (nameText != null) {
			nameText.setText("");
		}
		releaseComponents();
		this.character = character;
		if (character == null) {
			characterName = null;
			characterIcon = null;
		} else {
			CharacterType type = character.getJob();
			characterName = CharacterHelper.getJobName(type);
			characterIcon = getTypeIcon(type);
			if (this.character.isBoss()) {
				nameText = new TextInput();
				nameText.setText(this.character.getStats().getName());
				nameText.setSize(240, 30);
				nameText.setMaxLength(16);
				CanvasPainter p = AppRegistry.getPainter();
				p.applyFontSpec(new FontStyle(16));
				// The input starts 10 pixels after the name label, measured at the same size-16
				// font drawContent uses, and its 16-character limit matches the cut in saveName.
				nameText.setPosition(x + 20 + p.measureTextWidth(AppRegistry.getPrimaryStrings().getStringByName("vol_name")) + 10, y + 120);
				owner.addComponent(nameText);

				leaderLabel = new Label(AppRegistry.getPrimaryStrings().getStringByName("vol_i_am_leader"));
				leaderLabel.setSize(100, 24);
				leaderLabel.setChecked(this.character.isLeader());
				leaderLabel.setPosition(x + 20, y + 150);
				owner.addComponent(leaderLabel);

				SkillType[] abilityList = this.character.getAbilityList();
				int row = 0;
				// Null abilities are skipped without leaving a gap; rows stack at label height
				// plus 10.
				for (int i = 0; i < abilityList.length; i++) {
					if (abilityList[i] != null) {
						TextWidget label = new TextWidget(AppRegistry.getPrimaryStrings().getStringByName(abilityList[i].getResourceKey()));
						label.setPosition(x + 40, y + 210 + (label.getHeight() + 10) * row);
						skillLabels.add(label);
						owner.addComponent(label);
						row++;
					}
				}
				// Empty slots fill up to two for a leader or one otherwise, e.g. a leader with one
				// skill gets one empty slot in row 1; with more skills than that, none are added.
				int max = (this.character.isLeader() ? 2 : 1);
				for (int i = row; i < max; i++, row++) {
					TextWidget label = new TextWidget(AppRegistry.getPrimaryStrings().getStringByName("vol_skill_empty"));
					label.setBackground(new ArgbColor(240, 210, 150, 120));
					label.setPosition(x + 40, y + 210 + (label.getHeight() + 10) * row);
					skillLabels.add(label);
					owner.addComponent(label);
				}

				skillSetting = new LabelButton(AppRegistry.getPrimaryStrings().getStringByName("vol_skill_setting"));
				skillSetting.setBackground(new ArgbColor(240, 210, 150, 120));
				// The button sits below the slot rows, offset by max plus one button heights.
				skillSetting.setPosition(x + 20, y + 220 + (max + 1) * skillSetting.getHeight() + 10);
				owner.addComponent(skillSetting);
			} else {
				loadTypeText(type);
				CanvasPainter p = AppRegistry.getPainter();
				p.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE, 16));
				StringResolver s = AppRegistry.getPrimaryStrings();
				String[] labels = new String[] { s.getStringByName("vol_hp"), s.getStringByName("vol_power"), s.getStringByName("vol_speed"),
						s.getStringByName("vol_attack_type") };
				// The widest label sets the value column; the font here matches the bold 16 that
				// drawContent uses for these labels.
				maxLabelWidth = p.measureTextWidth(labels[0]);
				for (int i = 1; i < 4; i++) {
					int labelWidth = p.measureTextWidth(labels[i]);
					if (maxLabelWidth < labelWidth) {
						maxLabelWidth = labelWidth;
					}
				}
				FontStyle font = new FontStyle(FontStyle.BOLD_STYLE, 10);
				typeLabel = new TextWidget(getTypeExplanation(type));
				typeLabel.applyFont(font);
				typeLabel.setPosition(x + 20, y + 240);
				typeLabel.setSize(460, 100);
				owner.addComponent(typeLabel);

				genderLabel = new TextWidget(getGenderText(type));
				genderLabel.applyFont(font);
				genderLabel.setPosition(x + 20, y + 340);
				genderLabel.setSize(460, 80);
				// Male text is a darker blue, female text is red.
				genderLabel.setTextColor(type.isMale() ? ArgbColor.blue.darker() : new ArgbColor(240, 0, 0));
				owner.addComponent(genderLabel);
			}
		}
	}
}
