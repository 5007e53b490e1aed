/*
 * Runs the party editing scene: a PartyFormation grid on the left, a CharacterInfoPanel beside it,
 * a memo field, a mode spinner and a row of buttons along the top. Touches go first to the
 * buttons, then to the formation and then to the info panel, and the first handler that returns
 * true ends the dispatch. Methods such as setLeader, assignSkill and removeSkill recalculate the
 * party's bonuses and may refresh the info panel. Save and load hand off to the party package's
 * PartyScreen with this object as the listener, and onSlotSelected loads the chosen party back
 * into the grid.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.panel;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.DropdownSpinner;
import app.game.view.FontStyle;
import app.game.view.Platform;
import app.game.view.Sprite;
import app.game.view.StringIntListener;
import app.game.view.StringResolver;
import app.game.view.SyncList;
import app.game.view.TextInputView;
import app.game.view.TextWidget;

import jp.ne.valrevex.android.game.sorairo_garden.R;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.TextInput;
import jp.ne.valrevex.android.game.sorairo_garden.event.MultiplayerScene;
import jp.ne.valrevex.android.game.sorairo_garden.party.BattleScene;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterType;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;
import jp.ne.valrevex.android.game.sorairo_garden.party.GameServerRequest;
import jp.ne.valrevex.android.game.sorairo_garden.party.Party;
import jp.ne.valrevex.android.game.sorairo_garden.party.PartySaveManager;
import jp.ne.valrevex.android.game.sorairo_garden.party.PartySelectListener;
import jp.ne.valrevex.android.game.sorairo_garden.party.SkillType;

/**
 * パーティ編成画面。
 */
public class PartyScreen extends MultiplayerScene implements PartySelectListener
{
    // 枠の明るい色 / 暗い色
    public static final ArgbColor FRAME_LIGHT = new ArgbColor(230, 200, 160);
    /**
     * Callers of drawFrame pass DARK as color1 and LIGHT as color2, which gives a light top-left
     * edge and a dark bottom-right edge.
     */
    public static final ArgbColor FRAME_DARK  = new ArgbColor(190, 160, 120);

    private CharacterInfoPanel infoPanel;
    private TextWidget memoLabel;
    private DropdownSpinner modeSpinner;
    private TextInputView memoInput;
    private LocalizedButton startButton;

    private PartyFormation formation;
    private LocalizedButton initButton;
    private LocalizedButton saveButton;
    private LocalizedButton loadButton;

    private LocalizedButton finishButton;

    /**
     * Used only to answer getGroupIndex and getRoomName.
     */
    private MultiplayerScene parentScene;
    /**
     * request and saveManager are passed unchanged to the save/load screen.
     */
    private GameServerRequest request;
    private PartySaveManager saveManager;
	/**
	 * When null, the start button is not added and touches on it are ignored.
	 */
	private PartySelectListener listener;
    /**
     * Text drawn at the bottom left by drawOverlay; it changes only through setMemo and starts as
     * a single space.
     */
    private String memo;

	public PartyScreen(MultiplayerScene parentScene, GameServerRequest request, PartySaveManager saveManager, PartySelectListener listener)
	{
        // Passes null for both the allowed-types list and the allowed-skills list.
        this(parentScene, request, saveManager, listener, null, null);
    }

	public PartyScreen(MultiplayerScene parentScene, GameServerRequest request, PartySaveManager saveManager, PartySelectListener listener, SyncList<CharacterType> allowedTypes, SyncList<SkillType> allowedSkills)
    {
		this.parentScene = parentScene;
		this.request = request;
        this.saveManager = saveManager;
		this.listener = listener;
        this.memo = " ";

        // The components are built first so that reset, which follows, runs with them in place.
        initButtons(allowedTypes, allowedSkills);
        reset();
    }

    /** メモに区切り文字（タブ、カンマ、プラス、コロン）が含まれるか */
    private final boolean hasSpecialChar(String text)
    {
		// Returns true as soon as one of the four separator characters is found; an empty string
		// returns false.
		int indexTab = text.indexOf('\t');
		if 	(indexTab != -1)
		{
			return true;
		}
		int indexComma = text.indexOf(',');
		if 	(indexComma != -1)
		{
			return true;
		}
		int indexPlus = text.indexOf('+');
		if 	(indexPlus != -1)
		{
			return true;
		}
        int indexColon = text.indexOf(':');
		if 	(indexColon != -1)
		{
			return true;
		}
		return false;
    }

    /**
     * パーティを開始・保存できるか判定する。できなければエラーを表示する。
     *   1. メンバーが0人        -> ERROR_NO_MEMBER
     *   2. リーダーがいない     -> ERROR_LEADER_NOT_EXIST
     *   3. 条件を満たすメンバーがいない -> ERROR_NO_ATTACKERS
     */
    private final boolean validateParty(Party party)
    {
        String errorMessage = null;
        // The checks run in order and only the first failing one is reported; for example, an
        // empty party reports no members even though it also has no leader.
        if (party.getMembers().length == 0)
        {
            errorMessage = "vol_ERROR_NO_MEMBER";
        }
        else if (party.findLeader() == null)
        {
            errorMessage = "vol_ERROR_LEADER_NOT_EXIST";
        }
        else if (party.hasReadyMember() == false) {
            errorMessage = "vol_ERROR_NO_ATTACKERS";
        }
        if (errorMessage != null)
        {
            // The message and title are passed as resource keys. Nothing is changed on failure,
            // and the caller stops.
            game.showTitledAlert(errorMessage, "vol_TITLE_ERROR_SAVE_PARTY", true);
            return false;
        }
        return true;
    }

	/**
	 * 左上側の縁を color2、右下側の縁を color1 で塗る。invert なら色を入れ替える。
	 */
	public static void drawFrame(CanvasPainter g, int offsetX, int offsetY, int w, int h, int t, boolean invert,
	    ArgbColor color1, ArgbColor color2)
	{
	    // points1 traces the top and left borders as an L-shaped band t px thick: (0,h), (0,0),
	    // (w,0), then back inward along (w-t,t), (t,t) and (t,h-t).
	    int[][] points1 = { { 0, 0, w, w - t, t, t }, { h, 0, 0, t, t, h - t } };
	    // points2 is the matching band along the bottom and right edges; it shares the corners
	    // (0,h) and (w,0) with points1.
	    int[][] points2 = { { 0, w, w, w - t, w - t, t }, { h, h, 0, t, h - t, h - t } };
	    int count = points1[0].length;
	    for (int i = 0; i < count; i++)
	    {
            points1[0][i] += offsetX;
            points1[1][i] += offsetY;
            points2[0][i] += offsetX;
            points2[1][i] += offsetY;
	    }
	    // Without invert, the top-left band gets color2 and the bottom-right band gets color1.
	    // With the frame colours passed here, that is light above and dark below.
	    if (invert == true)
	    {
		    g.setColor(color1);
	    }
	    else
	    {
		    g.setColor(color2);
	    }
        g.fillPolygonFromArray(points1);
	    if (invert == true)
	    {
		    g.setColor(color2);
	    }
	    else
	    {
		    g.setColor(color1);
	    }
        g.fillPolygonFromArray(points2);
	}

    private final String stripSpecialChars(String text)
    {
        StringBuilder tb = new StringBuilder();
	    for (int i = 0; i < text.length(); i++)
	    {
	        char ch = text.charAt(i);
			// Removes the same four characters that hasSpecialChar looks for; for example, a,b:c+d
			// becomes abcd.
			if ((ch == '\t') || (ch == ',') || (ch == '+') || (ch == ':'))
			{
			   continue;
	        }
	        tb.append(ch);
		}
	   return tb.toString();
    }

    private final void markLeader(Combatant man)
    {
    	man.setLeader(true);
    }

	/** index が -1 のときはパーティ番号を付けずにタイトルを表示する */
	private final void updateTitle(int index)
	{
		StringResolver sr = AppRegistry.getPrimaryStrings();
	    // Example: index 0 shows the make_party text, then " - ", then the party text followed by
	    // 1.
	    if (index == -1)
	    {
            game.setMessage(sr.getStringByName("make_party"), false);
		}
    	else
    	{
            game.setMessage(sr.getStringByName("make_party") + " - " + sr.getStringByName("party") + (index + 1), false);
		}
	}

	private final void initButtons(SyncList<CharacterType> allowedTypes, SyncList<SkillType> allowedSkills)
	{
		StringResolver sr = AppRegistry.getPrimaryStrings();
        StringResolver secondNav = AppRegistry.getSecondaryStrings();
		updateTitle(-1);
		// The formation is created first because the info panel's size is taken from its width and
		// height.
		this.formation = new PartyFormation(this, allowedTypes, 414);
        this.infoPanel = new CharacterInfoPanel(this, allowedSkills);

		// The info panel takes the width left over after the formation within drawWidth, and the
		// formation's height.
		this.infoPanel.setSize(this.drawWidth - this.formation.getWidth(), this.formation.getHeight());

        this.memoLabel = new TextWidget(sr.getStringByName("party_memo"));
        addComponent(this.memoLabel);
		this.memoInput = new TextInput();

		// The same 30-character limit is applied again by the save handler to the text it reads
		// back.
		this.memoInput.setMaxLength(30);
        addComponent(this.memoInput);

        // セルの表示モード切替
        String[] modes =
        {
    	        sr.getStringByName("vol_select_member_space_display"),
                sr.getStringByName("vol_member_space_display_status"),
                sr.getStringByName("vol_member_space_display_skill")
    	};
        this.modeSpinner = new DropdownSpinner(modes);
        this.modeSpinner.setListener(new StringIntListener()
        {

            @Override
            public void onSelected(String l, int index)
            {
                // Index 0 is the prompt entry and falls back to STATUS, like index 1; only index 2
                // selects SKILL.
                ViewMode newMode = ViewMode.STATUS;
                if (index == 1)
                {
                    newMode = ViewMode.STATUS;
                }
                else if (index == 2)
                {
                    newMode = ViewMode.SKILL;
                }
		        // The setter is static, so every PartyCell switches mode at once.
		        PartyCell.setMode(newMode);
	        }

        });
        addComponent(this.modeSpinner);

        // 開始ボタンは listener があるときのみ表示する
        this.startButton = new LocalizedButton(sr.getStringByName("vol_start_fight"));
        this.startButton.setBorderPadY(4);
        // The start button is always created, so onLayout still positions it even when it is not
        // added as a component.
        if 	(this.listener != null)
        {
            addComponent(this.startButton);
        }

        this.initButton = new LocalizedButton(sr.getStringByName("vol_init_party"));
        this.initButton.setBorderPadY(4);
        addComponent(this.initButton);

        this.loadButton = new LocalizedButton(secondNav.getStringByName("load"));
        this.loadButton.setBorderPadY(4);
        addComponent(this.loadButton);

        this.saveButton = new LocalizedButton(secondNav.getStringByName("save"));
        this.saveButton.setBorderPadY(4);
        addComponent(this.saveButton);

        this.finishButton = new LocalizedButton(secondNav.getStringByName("finish"));
        this.finishButton.setBorderPadY(4);
        addComponent(this.finishButton);
        // On platforms that are not the full version, every button is set to shifted.
        if 	(Platform.isFullVersion() == false)
        {
            this.startButton.setShifted(true);
            this.initButton.setShifted(true);
            this.loadButton.setShifted(true);
            this.saveButton.setShifted(true);
            this.finishButton.setShifted(true);
        }
        relayout();
    }

    private final void unmarkLeader(Combatant man)
    {
    	man.setLeader(false);
	}

    @Override
    public int getGroupIndex()
    {
        // Group and room identity come from the scene that opened this one.
        return this.parentScene.getGroupIndex();
    }

    @Override
    public String getRoomName()
    {
        return this.parentScene.getRoomName();
    }

    @Override
    public void drawGradientLines(CanvasPainter g, int left, int top, int right, int bottom)
    {
    	// 背景画像を敷き詰める
        Sprite img = new Sprite(R.raw.vol_ichou);
        int w = img.getWidth();
        int h = img.getHeight();
        for (int x = left; x < right; x += w)
        {
            for (int y = top; y < bottom; y += h)
            {
                g.drawImage(img, x, y);
            }
        }
    }

    @Override
    protected void drawOverlay(CanvasPainter g)
    {
        // The formation and info panel draw first, so the label, strip and memo text are painted
        // over them.
        this.formation.draw(g);
        this.infoPanel.draw(g);
		g.applyFontSpec(new FontStyle(14));
		g.setColor(ArgbColor.black);
        StringResolver sr = AppRegistry.getPrimaryStrings();
		g.drawText(sr.getStringByName("vol_party_memo"), 8, 19);

		g.setColor(new ArgbColor(0, 0, 0, 40));
        // Translucent black strip, 24 px tall, directly under the formation.
        g.fillRect(0,   this.formation.getY() + this.formation.getHeight(), this.drawWidth, 24);
		g.applyFontSpec(new FontStyle(14));
		g.setColor(ArgbColor.white);
		g.drawText(this.memo, 6, this.drawHeight - 6);
    }

	public Party getParty()
	{
		return this.formation.getUnits();
	}

    public Combatant getSelectedUnit()
    {
        return this.infoPanel.getCharacter();
    }

    public void cancelSelect(Combatant man, boolean clearName)
    {
        // Resets the member's stats; with clearName true the info panel is not refreshed.
        man.getStats().reset();
        game.queueSoundEffect("cancel2");
        recalculateBonuses();
        if (clearName == false)
        {
            this.infoPanel.refresh();
        }
	}

    public void removeSkill(SkillType skill)
    {
		Combatant unit[] = this.formation.getUnits().getMembers();
		// Only the first member whose stats held the skill loses it, and the loop stops there.
		// Bonuses are recalculated even when no member had the skill.
		for (int i = 0; i < unit.length; i++)
		{
            if (unit[i].getStats().removeSkill(skill) == true)
			{
		        game.queueSoundEffect("cancel2");
                break;
			}
		}
		recalculateBonuses();
        // The info panel is refreshed only while this scene is enabled.
        if (isEnabled() == true)
        {
			this.infoPanel.refresh();
        }
	}

    public void recalculateBonuses()
    {
		this.formation.getUnits().recalculate();
	}

    public void setLeader(Combatant man, boolean leader)
    {
        // 選択時は既存のリーダーの選択を外してから設定する
        if (leader == true)
        {
            // At most one leader remains, because every current leader is unmarked before the new
            // one is marked. Example: with A as leader, setLeader(B, true) leaves only B marked.
            Combatant[] unit = this.formation.getUnits().getMembers();
            for (Combatant c : unit)
            {
                if (c.isLeader() == true)
                {
                    unmarkLeader(c);
                }
            }
        }
        String sound = "cancel2";
        if (leader == true)
        {
            markLeader(man);
            // set2 plays on marking and cancel2 on unmarking.
            sound = "set2";
        }
        else
        {
        	unmarkLeader(man);
        }
        game.queueSoundEffect(sound);
        recalculateBonuses();
        this.infoPanel.refresh();
	}

	@Override
	public void onSlotSelected(Party units, int index)
	{
        // Clearing the selection first keeps the old unit from staying highlighted or shown in the
        // info panel once the grid holds the new party.
        selectUnit(null);
		this.formation.setUnits(units);
        this.infoPanel.refresh();
        this.memoInput.setText(units.getMemo());
        // The title shows index + 1; -1 shows the title without a number.
        updateTitle(index);
	}

	public void selectUnit(Combatant man)
	{
		this.formation.highlightUnit(man);
		this.infoPanel.setCharacter(man);
	}

    /**
     * Plays the set sound, recalculates bonuses and refreshes the panel while enabled; the man and
     * skill arguments are not read here.
     */
    public void assignSkill(Combatant man, SkillType skill)
    {
        game.queueSoundEffect("set2");
        recalculateBonuses();
        if (isEnabled() == true)
        {
            this.infoPanel.refresh();
        }
    }

	public void setMemo(String memo)
	{
		this.memo = memo;
	}

    @Override
    public boolean onTouchMove(double x, double y)
    {
        // Short-circuit order: the base scene, then the formation, then the info panel. Later
        // handlers are not called once one returns true.
        if ((super.onTouchMove(x, y) == true) ||
            (this.formation.onDrag(x, y) == true) ||
            (this.infoPanel.onDrag(x, y) == true))
        {
            return true;
        }
        return false;
	}

    @Override
    public boolean onTouchDown(double x, double y, int pointer)
    {
        // Here saveName runs before validation, whereas the save handler validates first.
        if ((this.listener != null) && (this.startButton.isHitAt(x, y) == true))
        {
            this.infoPanel.saveName();
			Party units = this.formation.getUnits();
            if (validateParty(units) == false)
            {
                return false;
            }
            // Passes -1 as the index, the same value updateTitle treats as having no party number.
            this.listener.onSlotSelected(units, -1);
            close();
            return true;
        }
        if (this.initButton.isHitAt(x, y) == true)
        {
            // Clears the grid and the memo and drops the party number from the title.
            this.formation.clearAll();
            this.memoInput.setText("");
            game.queueSoundEffect("cancel2");
            updateTitle(-1);
            return true;
        }
        if (this.loadButton.isHitAt(x, y) == true)
        {
            // Opens the party package's screen with no party and false, passing this object as
            // both the parent scene and the listener.
            game.setEvent(new jp.ne.valrevex.android.game.sorairo_garden.party.PartyScreen(this, this.request, this.saveManager, this, null, false));
            return true;
        }
        if (this.saveButton.isHitAt(x, y) == true)
        {
            Party units = this.formation.getUnits();
            if (validateParty(units) == false)
            {
                return false;
            }
            this.infoPanel.saveName();
            // メモは30文字までに切り詰め、区切り文字を取り除く
			String memoText = this.memoInput.getText();
			// The text is cut to 30 characters before the separators are stripped, so the stored
			// memo can be shorter; a 30-character memo with two commas keeps 28.
			if (30 < memoText.length())
			{
			    memoText = memoText.substring(0, 30);
            }
            if (hasSpecialChar(memoText) == true)
            {
            	memoText = stripSpecialChars(memoText);
            }
            units.setMemo(memoText);
            // Passes the validated party and true, whereas load passes null and false.
            game.setEvent(new jp.ne.valrevex.android.game.sorairo_garden.party.PartyScreen(this, this.request, this.saveManager, this, units, true));
            return true;
        }
        // When the listener is a BattleScene, finish closes that scene and returns without calling
        // close on this one; otherwise this scene closes.
        if ((this.finishButton != null) && (this.finishButton.isHitAt(x, y) == true))
        {
            // 呼び出し元が BattleScene のときは、そちらを閉じる
            if (this.listener instanceof BattleScene)
            {
                ((BattleScene) this.listener).close();
                return true;
            }
            close();
            return true;
        }
        // Touches that hit no button go to the formation, then to the info panel.
        if (this.formation.onTouchDown(x, y, pointer) == true)
        {
            return true;
        }
        if (this.infoPanel.onTouchDown(x, y, pointer))
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchUp(double x, double y, int id)
    {
        if ((super.onTouchUp(x, y, id) == true)    ||
            (this.formation.onTouchUp(x, y, id) == true) ||
            (this.infoPanel.onTouchUp(x, y, id) == true))
        {
            return true;
        }
        return false;
    }

    @Override
    protected void onLayout()
    {
        // コンポーネントの幅・高さ・座標を設定
        StringResolver secondNav = AppRegistry.getSecondaryStrings();
        String lang = secondNav.getStringByName("lang");
		// For the language codes es, pt, tr and ru, the memo field and the spinner get narrower
		// sizes.
		if ((lang.equals("es") || lang.equals("pt") || lang.equals("tr") || lang.equals("ru")))
		{
	        this.memoInput.setSize(180, 30);
	        this.modeSpinner.setSize(140, 24);
        }
        else
        {
	        this.memoInput.setSize(220, 30);
	        this.modeSpinner.setSize(160, 24);
        }

        CanvasPainter p = AppRegistry.getPainter();
        p.applyFontSpec(new FontStyle(14));
        StringResolver sr = AppRegistry.getPrimaryStrings();
        // The memo field starts 16 px right of the vol_party_memo label, measured in the same 14
        // px font that drawOverlay uses.
        this.memoInput.setPosition(p.measureTextWidth(sr.getStringByName("vol_party_memo")) + 16, 0);

        // The spinner follows the memo field after a 14 px gap.
        this.modeSpinner.setPosition(this.memoInput.getLeft() + this.memoInput.getWidth() + 14, 0);

        // ボタンを右端から左へ並べる
        LocalizedButton[] buttons =
        {
            this.finishButton, this.saveButton, this.loadButton, this.initButton, this.startButton,
        };
        int w = this.drawWidth;
        for (int i = 0; i < buttons.length; i++)
        {
            if (buttons[i] != null)
            {
                // Buttons are placed right to left with 10 px gaps. With drawWidth 800 and an 80
                // px finish button, finish goes at x = 710, and the next button ends 10 px left of
                // that.
                w -= buttons[i].getWidth() + 10;
                buttons[i].setPosition(w, 2);
            }
        }
        // Both panels sit 30 px down, below the memo row, and the info panel starts where the
        // formation ends.
        this.formation.setPosition(0, 30);
        this.infoPanel.setPosition(this.formation.getWidth(), 30);
    }
}
