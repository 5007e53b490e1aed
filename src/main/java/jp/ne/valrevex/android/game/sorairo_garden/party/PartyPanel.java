/*
 * Shows one party slot in a multiplayer scene: a title, the save date, the memo wrapped into
 * lines, party icons, and a save or load button. open creates the button, registers it with the
 * scene and calls refreshContents. refreshContents rebuilds the text and images from a Party, or
 * from null for an empty slot. draw, setPosition and contains all use the button, so open must be
 * called before them. setOffset shifts drawing and hit testing by the same amount, which keeps the
 * two aligned.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.ColorKeyFilter;
import app.game.view.FontStyle;
import app.game.view.GameView;
import app.game.view.Sprite;
import app.game.view.SpriteUtils;
import app.game.view.StringResolver;
import app.game.view.SyncList;
import app.game.view.SyncMap;

import jp.ne.valrevex.android.game.sorairo_garden.R;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.Widget;
import jp.ne.valrevex.android.game.sorairo_garden.event.MultiplayerScene;

//パーティーの画像情報などを表示するパネル
class PartyPanel extends Widget {
    /**
     * Images drawn left to right from x 180: one icon per member in compact mode, or a single
     * composed formation image otherwise.
     */
    private SyncList<Sprite> flagImages;
    private String title;
    private String subtitle;
    private SyncList<String> helpLines;
    private LocalizedButton partyCursor;
    private MultiplayerScene screen;
    /**
     * Offset subtracted when drawing and added back in contains.
     */
    private int offsetX;
    private int offsetY;

    public PartyPanel(MultiplayerScene pScreen) {
        super();
        screen = pScreen;
    }

    @Override
    protected void drawContent(CanvasPainter g) {
        //パーティータイトル
        g.applyFontSpec(new FontStyle(FontStyle.MONOSPACE_ID, FontStyle.BOLD_STYLE, 14));
        g.setColor(ArgbColor.black);
        // The title sits at the panel's vertical middle, with the subtitle 18 px below it.
        g.drawText(title, 10, height / 2);
        //サブタイトル
        g.applyFontSpec(new FontStyle(FontStyle.MONOSPACE_ID, FontStyle.NORMAL_STYLE, 12));
        g.drawText(subtitle, 10, height / 2 + 18);

        //ヘルプ
        int offset = 180;
        for (int i = 0; i < helpLines.size(); i++) {
            // Help lines start at x 180, 16 px apart from y 20; the images start from the same x.
            g.drawText(helpLines.get(i), offset, i * 16 + 20);
        }
        //画像
        for (int i = 0; i < flagImages.size(); i++) {
            Sprite image = flagImages.get(i);

            g.drawImage(image, offset, 30);
            offset += image.getWidth();
        }

        //カーソル(ロード)
        g.translate(-x, -y);
        // The button is positioned in screen coordinates, so undoing the panel's x and y leaves
        // only the offset shift. It is active only for the length of this render.
        partyCursor.setActive(true);
        partyCursor.render(g);
        partyCursor.setActive(false);
        g.translate(x, y);

        //枠線
        g.setColor(ArgbColor.gray);
        // The border is stroked at width - 1 and height - 1 so that it stays inside the clip set
        // in draw.
        g.strokeRect(0, 0, width - 1, height - 1);
    }

    @Override
    public void draw(CanvasPainter g) {
        g.pushMatrix();
        g.translate(x - offsetX, y - offsetY);
        // The clip uses the panel's size. restore undoes the clip before popMatrix undoes the
        // translation.
        g.saveAndClipRect(0, 0, width, height);

        drawContent(g);

        g.restore();
        g.popMatrix();
    }

    @Override
    public void setPosition(int pX, int pY) {
        // The button is centred half its width plus 30 px in from the panel's right edge, at mid
        // height.
        super.setPosition(pX, pY);
        //パーティーカーソルの位置
        partyCursor.centerAt(pX + getWidth() - partyCursor.getWidth() / 2 - 30, pY + getHeight() / 2);
    }

    public void removeCursor() {
        screen.removeComponent(partyCursor);
    }

    //ポイントがカーソル上にあるか
    public boolean contains(double pX, double pY) {
        partyCursor.setActive(true);
        // Adding the offset back maps the point into the unshifted coordinates the button uses,
        // matching the shift in draw.
        boolean res = partyCursor.isHitAt(pX + offsetX, pY + offsetY);
        partyCursor.setActive(false);
        return res;
    }

    //オフセットをセット
    public void setOffset(int pX, int pY) {
        offsetX = pX;
        offsetY = pY;
    }

    //カーソルを作成して内容を構築
    public void open(int pId, boolean saveMode, boolean compact, Party pParty) {
        StringResolver resources = AppRegistry.getSecondaryStrings();
        //カーソル(ロード)
        partyCursor = new LocalizedButton(resources.getStringByName((saveMode ? "save" : "load")));
        partyCursor.setBorderPadY(6);
        // Saving is allowed into any slot; loading is allowed only when the slot holds a party.
        partyCursor.setEnabled((saveMode || (pParty != null)));
        partyCursor.setActive(false);
        screen.addComponent(partyCursor);
        refreshContents(pId, saveMode, compact, pParty);
    }

    //パーティ再構築
    public void refreshContents(int pId, boolean saveMode, boolean compact, Party pParty) {
        GameView view = AppRegistry.getAppHost();
        StringResolver resources = AppRegistry.getPrimaryStrings();

        //ヘルプ文字列の解析
        StringBuilder textBuilder = new StringBuilder();
        for (int i = 0; i < 18; i++) {
            textBuilder.append(" ");
        }
        // An empty slot shows 18 spaces as its subtitle.
        String blankSubtitle = textBuilder.toString();
        helpLines = new SyncList<String>();
        if (pParty != null) {
            subtitle = "[" + pParty.getSaveDate() + "]";
            String s = pParty.getMemo();
            // The memo is split into 30-character lines, so 65 characters give lines of 30, 30 and
            // 5. An empty memo gives no lines.
            while (s.length() != 0) {
                if (s.length() <= 30) {
                    helpLines.add(s);
                    break;
                } else {
                    String tmpText = s.substring(0, 30);
                    helpLines.add(tmpText);
                    s = s.substring(30);
                }
            }
        } else {
            subtitle = blankSubtitle;
        }
        Sprite flagImage = new Sprite(R.raw.vol_flag_s);
        SyncMap<CharacterType, Sprite> icons = new SyncMap<>();

        //画像
        if (flagImages == null) {
            flagImages = new SyncList<>();
        } else {
            // The previous images go through releaseIfUncached before the list is cleared.
            for (int i = flagImages.size() - 1; i >= 0; i--) {
                Sprite image = flagImages.get(i);
                image.releaseIfUncached();
            }
            flagImages.clear();
        }
        //タイトル
        title = resources.getStringByName("vol_party") + (pId + 1);
        //画像
        Combatant leader = null;
        // The title number is pId + 1, so slot 0 shows as 1. Compact mode uses a 100 px row: the
        // leader's icon first, then each other member among the first five, in member order. An
        // empty slot shows no icons.
        if (compact) {
            //１行
            setSize(view.getDrawWidth(), 100);
            Combatant[] member = null;
            if (pParty != null) {
                leader = pParty.findLeader();
                Sprite icon = CharacterTypeIcons.getTypeIcon(leader.getJob());

                flagImages.add(icon);
            }
            if (pParty != null) {
                member = pParty.getMembers();
            } else {
                member = new Combatant[0];
            }
            for (int i = 0; i < 5; i++) {
                if ((i < member.length) && (member[i] != leader)) {
                    Sprite icon = CharacterTypeIcons.getTypeIcon(member[i].getJob());
                    flagImages.add(icon);
                }
            }
        } else {
            setSize(view.getDrawWidth(), 250);
            // 旗
            if (pParty != null) {
                // Full mode composes one 240×212 image. Each member's save icon sits on a 44 px
                // grid at x = level*44 + 62 and y = id*44, so level 2, id 1 gives (150, 44).
                Sprite partyImage = view.createImage(240, 212);

                Combatant[] memberArray = pParty.getMembers();
                CanvasPainter graphics = view.createGraphics(partyImage);

                // The canvas is filled with color (0, 0, 1) first, and the ColorKeyFilter(1) pass
                // at the end is applied to the whole image, background included.
                graphics.setColor(new ArgbColor(0, 0, 1));
                graphics.fillRect(0, 0, 240, 212);
                for (int i = 0; i < memberArray.length; i++) {
                    CharacterType type = memberArray[i].getJob();
                    // The icons map fetches each job's save icon once per refresh and reuses it
                    // for repeated jobs.
                    Sprite saveImage = icons.get(type);
                    if (saveImage == null) {
                        saveImage = CharacterTypeIcons.getSaveTypeIcon(type);
                        icons.put(type, saveImage);
                    }
                    graphics.drawImage(saveImage,
                            memberArray[i].getLevel() * 44 - 4 + 66,
                            memberArray[i].getId() * 44);
                    if (memberArray[i].isLeader()) {
                        leader = memberArray[i];
                    }
                }
                if (leader != null) {
                    // The flag's centre lands 36 px right of the leader icon's left edge, on the
                    // same row; leader is the last member found with isLeader set.
                    graphics.drawImage(flagImage,
                            leader.getLevel() * 44 + 36 - flagImage.getWidth() / 2
                                    - 4 + 66,
                            leader.getId() * 44);
                }
                view.drawOverlay(graphics, partyImage);
                Sprite filteredImage = SpriteUtils.applyFilter(partyImage, new ColorKeyFilter(1));
                // Only the filtered copy is kept in flagImages for drawing.
                flagImages.add(filteredImage);
            }
        }
    }

}
