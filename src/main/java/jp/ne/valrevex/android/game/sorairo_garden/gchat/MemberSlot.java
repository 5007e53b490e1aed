/*
 * Draws one room row in the lobby: a room icon, the room name in that room's color, a member-count
 * text and a border. The count text comes from a string template; "$max" is filled once in the
 * constructor and "$n" on each setNumber call. The scene creates and adds the two buttons; the row
 * only holds them, and layoutButtons places them along its right edge and moves the count text to
 * their left.
 */
package jp.ne.valrevex.android.game.sorairo_garden.gchat;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.Sprite;

import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.Widget;

class MemberSlot extends Widget {
    private String roomId;
    private String roomName;
    private LocalizedButton memberListButton;
    private LocalizedButton connectButton;
    private Sprite icon;
    private ArgbColor colorPaint;
    private String numberFormat;
    private String numberText;
    private int numberX;

    public MemberSlot(String id, String name, int max, int iconId, ArgbColor col) {
        roomId = id;
        roomName = name;
        icon = new Sprite(iconId);
        colorPaint = col;
        numberFormat = AppRegistry.getPrimaryStrings().getStringByName("number_in_room");
        // Filling "$max" once leaves only "$n" for setNumber to replace, so with max 10 each
        // update changes only the current count.
        numberFormat = numberFormat.replace("$max", "" + max);
        setNumber(0);
        // Fallback x for the count text until layoutButtons computes the real position.
        numberX = 400;
    }

    @Override
    protected void drawContent(CanvasPainter g) {
        g.drawImage(icon, 6, ((height - icon.getHeight()) / 2));

        g.setColor(colorPaint);
        // Baseline for the 14 px font: in a 48 px row, cY = (48 + 14) / 2 = 31.
        int cY = (height + 14) / 2;
        g.applyFontSpec(new FontStyle(14));
        g.drawText(roomName, 60, cY);

        g.setColor(ArgbColor.black);
        // The count text is right-aligned so that it ends at numberX.
        g.drawText(numberText, numberX - g.measureTextWidth(numberText), cY);

        // Subtracting 1 keeps the stroked border inside the widget bounds.
        g.strokeRect(0, 0, width - 1, height - 1);
    }

    public LocalizedButton getConnectButton() {
        return connectButton;
    }

    public String getRoomId() {
        return roomId;
    }

    public LocalizedButton getMemberListButton() {
        return memberListButton;
    }

    public void layoutButtons() {
        // Buttons are placed from the right, 10 px in from the row edge, using the row's own x and
        // y.
        int right_X = getX() + getWidth() - 10;
        int cY = getY() + getHeight() / 2;

        LocalizedButton btn = getConnectButton();
        btn.centerAt(right_X - btn.getWidth() / 2, cY);

        // Moves right_X to 10 px left of the connect button's left edge; with an 80 px button it
        // moves 90 px.
        right_X -= btn.getWidth() + 10;
        btn = getMemberListButton();
        btn.centerAt(right_X - btn.getWidth() / 2, cY);
        // The count text ends 10 px left of the member-list button.
        numberX = right_X - (btn.getWidth() + 10);
    }

    public void setConnectButton(LocalizedButton btn) {
        connectButton = btn;
    }

    public void setMemberListButton(LocalizedButton btn) {
        memberListButton = btn;
    }

    public void setNumber(int n) {
        numberText = numberFormat.replace("$n", "" + n);
    }
}
