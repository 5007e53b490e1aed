/*
 * Runs a group-chat lobby scene with two states: a member-list state showing one row per room, and
 * a connected state showing a chat panel beside a member list. The constructor builds a string
 * table of eight room codes and labels, then reset() opens a ChatClient connection with this scene
 * as its listener. setRow stores the state, rebuilds the components, asks the server for member
 * counts and triggers the layout pass. Touches switch states and send enter and leave messages.
 * Server callbacks update the room counts, the member panel and the arrival sounds.
 */
package jp.ne.valrevex.android.game.sorairo_garden.gchat;

import d.a.a.util.Logger;
import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.StringResolver;
import app.game.view.SyncList;

import jp.ne.valrevex.android.game.sorairo_garden.R;
import jp.ne.valrevex.android.game.sorairo_garden.chat.ErrorCodes;
import jp.ne.valrevex.android.game.sorairo_garden.chat.StringTable;
import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ChatClient;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ChatPanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.HtmlPanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.TitlePanel;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;
import jp.ne.valrevex.android.game.sorairo_garden.event.MultiplayerScene;

import org.json.JSONObject;

public class GchatRoom extends MultiplayerScene {
    public GchatRoom() {
        groupIndex = 11;
        roomName = "gchat";
        // Eight codes and eight labels, matching the eight icons and colors that rebuild indexes
        // by slot.
        stringTable = new StringTable(11, ErrorCodes.buildCodeArray(11, 8), buildLabels("gc_room", 8));

        // groupId starts as the base code for this group index, and the leave handler restores it
        // to that value.
        groupId = ErrorCodes.getBaseCode(groupIndex);
        reset();
    }

    @Override
    protected void onReset() {
        // A fresh slot list and client are made on each reset; passing this lets the client call
        // back into the listener methods below.
        slots = new SyncList<>();
        roomManager = new ChatClient(groupIndex, game.getMember());
        roomManager.connect(game.getServer(), UserSession.getPort(groupIndex), this);
    }

    /**
     * Drops every component and slot, then recreates the widgets for the current row, so every
     * state change starts from an empty scene.
     */
    private final void rebuild() {
        removeAll();
        slots.clear();

        StringResolver res = AppRegistry.getPrimaryStrings();
        if (row == STATE_MEMBER_LIST) {
            backButton = new LocalizedButton(res.getStringByName("back_to_select"));
            addComponent(backButton);

            SyncList<String> keys = stringTable.getKeys(true);

            // The title panel is never added with addComponent; drawOverlay draws it and onLayout
            // places it by hand.
            unitPanel = new TitlePanel("unit_and_accessing");
            unitPanel.setSize(drawWidth, 24);

            memberList = new HtmlPanel("members");
            // Each room row is 48 px tall, so the panel spans exactly as many rows as there are
            // keys.
            memberList.setSize(240, 48 * keys.size());
            addComponent(memberList);

            // icons and cols are parallel arrays indexed by slot position.
            int[] icons = {
                    R.raw.room00, R.raw.room01, R.raw.room02, R.raw.room03,
                    R.raw.room04, R.raw.room05, R.raw.room06, R.raw.room07
            };

            ArgbColor[] cols = {
                    new ArgbColor(0xFFFF77FF), new ArgbColor(0xFFCC6633), new ArgbColor(0xFFD700FF),
                    new ArgbColor(0xFFEBA033), new ArgbColor(0xFF00AA00), new ArgbColor(0xFFFF0000),
                    new ArgbColor(0xFFCC6633), ArgbColor.black
            };

            // Capped at 8 because icons and cols hold only eight entries; a ninth key would index
            // past them.
            int i = 0, cnt = keys.size();
            while (i < cnt && i < 8) {
                String id = keys.get(i);
                // Each room allows 10 members; onMemberCount disables the connect button once the
                // count reaches that number.
                MemberSlot slot = new MemberSlot(id, stringTable.getValue(id), 10, icons[i], cols[i]);
                // Rows start below the 24 px title panel, so slot 2 sits at y = 48 * 2 + 24 = 120.
                slot.setPosition(0, 48 * i + 24);
                // Leaves the right 240 px free for the member panel.
                slot.setSize(drawWidth - 240, 48);

                LocalizedButton mlButton = new LocalizedButton(res.getStringByName("member_list_button"));
                slot.setMemberListButton(mlButton);
                addComponent(mlButton);

                LocalizedButton connectButton = new LocalizedButton(res.getStringByName("connect"));
                slot.setConnectButton(connectButton);
                addComponent(connectButton);

                slots.add(slot);
                i++;
            }
        } else if (row == STATE_CONNECTED) {
            leaveButton = new LocalizedButton(res.getStringByName("leave_room"));
            addComponent(leaveButton);

            memberList = new HtmlPanel("members");
            memberList.setSize(240, 300);
            addComponent(memberList);

            // The chat panel is drawWidth - 240 wide and 300 tall, filling the space beside the
            // 240 x 300 member panel.
            roomPanel = new ChatPanel(this, groupId, roomManager,
                    new ArgbColor(240, 255, 200), drawWidth - 240, 300);
            // Registered under "0001", the same room id that processEvent enters after a "cert"
            // reply.
            roomManager.registerPanel("0001", roomPanel);
        }

        relayout();
    }

    @Override
    public void showComingNotice(JSONObject json) {
        try {
            // For the user's own entry, the chat log for that group is requested, and an arrival
            // notice is sent unless the group is the base group.
            if (json.getString("user_id").equals(roomManager.getUser().getUserId())) {  // self
                String gid = json.getString("group_id");
                roomManager.sendChatLog(gid);

                if (!ErrorCodes.matchesCode(gid, groupIndex)) {
                    roomManager.sendComingNotice(gid, json.getString("name"));
                }
            } else {
                String gid = json.getString("group_id");
                // Others entering the base group make no sound; the sound also needs
                // UserSession.isBellEnabled().
                if (!ErrorCodes.matchesCode(gid, groupIndex)) {
                    if (UserSession.isBellEnabled()) {
                        AppRegistry.getSoundPlayer().playSound("coming");
                    }
                }
            }
        } catch (Exception e) {
            // Missing JSON keys end up here and are only logged.
            Logger.error("GchatEvent.procEnter(): " + e.getMessage());
        }
    }

    @Override
    public String getAppName() {
        return AppRegistry.getPrimaryStrings().getStringByName("gc_app_name");
    }

    @Override
    protected void drawGradientLines(CanvasPainter g, int x, int y, int width, int height) {
        // Paints 25 px bands, starting at (240, 255, 220) and darkening by (2, 1, 2) per band, so
        // the second band is (238, 254, 218); each channel stops at 0.
        int r = 0xF0, gr = 0xFF, b = 0xDC;
        while (y < height) {
            g.setColor(new ArgbColor(r, gr, b));
            g.fillRect(x, y, width, 25);
            r -= 2;
            gr--;
            b -= 2;
            if (r < 0) r = 0;
            if (gr < 0) gr = 0;
            if (b < 0) b = 0;
            y += 25;
        }
    }

    @Override
    protected void drawOverlay(CanvasPainter g) {
        // Slots and the title panel are not added as components, so they are drawn here by hand in
        // the member-list state only.
        if (row == STATE_MEMBER_LIST) {
            if (unitPanel != null) unitPanel.draw(g);
            int i = slots.size() - 1;
            while (i >= 0) {
                slots.get(i).draw(g);
                i--;
            }
        }

        // The member panel exists in both states; the null check covers frames drawn before the
        // first rebuild.
        if (memberList != null) memberList.render(g);
    }

    @Override
    public void onMembersUpdated(String room, UserInfo[] members) {
        if (members != null) {
            // Member lists for the base group are ignored; only real rooms reach the panel.
            if (ErrorCodes.matchesCode(room, roomManager.getGroupIndex())) return;
            memberList.showMemberList(room, members, stringTable, roomPanel);
        }
    }

    @Override
    public void onMemberCount(String room, int cnt) {
        try {
            // The base group's count goes to the title panel; any other room is looked up by its
            // key index in the string table.
            if (ErrorCodes.matchesCode(room, roomManager.getGroupIndex())) {
                if (unitPanel != null) unitPanel.setNumber(cnt);
            } else {
                // rebuild only fills slots in the member-list state, so room counts received while
                // connected are dropped here.
                if (slots.size() == 0) return;
                int ind = stringTable.indexOfKey(room);
                if (ind != -1) {
                    MemberSlot slot = slots.get(ind);
                    slot.setNumber(cnt);
                    // With cnt = 9 the button stays enabled; at cnt = 10 the room is full and it
                    // is disabled.
                    slot.getConnectButton().setEnabled(cnt < 10);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean processEvent(JSONObject json) {
        // The superclass gets the first chance; only events it leaves unhandled are processed
        // here.
        if (super.processEvent(json)) return true;

        // Any event that reaches this point unpauses the scene.
        setPaused(false);
        try {
            String state = json.getString("state");
            if (state.equals(ErrorCodes.NO_ERROR)) {
                // After a successful "cert" reply, the scene enters room "0001".
                if (json.get("command").equals("cert")) roomManager.sendEnter("0001");
            } else {
                // Any state other than NO_ERROR is shown as an alert and closes the scene.
                game.showMessageAlert(state, true);
                close();
            }
        } catch (Exception e) {
            Logger.error("GchatEvent.receiveProc(): " + e.getMessage());
        }
        // Reports the event as handled even when parsing failed.
        return true;
    }

    @Override
    public void onConnected(JSONObject json) {
        // Every connection forces the member-list state before the superclass handles it.
        setRow(STATE_MEMBER_LIST);
        // Runs after setRow, so the member-list widgets exist before the superclass sees the
        // event.
        super.onConnected(json);
    }

    @Override
    public void setRow(int state) {
        // The row must be stored before rebuild, because rebuild and onLayout branch on it.
        super.setRow(state);
        rebuild();
        // Only the connected state asks for the current room's member list; both states refresh
        // the counts.
        if (state == STATE_CONNECTED) roomManager.sendMemberInfo(groupId);
        roomManager.sendMemberCount();
    }

    @Override
    protected void onLayout() {
        if (row == STATE_MEMBER_LIST) {
            unitPanel.setPosition(0, 0);
            // The member panel is right-aligned and starts just under the 24 px title panel.
            memberList.setPosition(drawWidth - memberList.getWidth(), 24);

            for (int i = slots.size() - 1; i >= 0; i--) {
                slots.get(i).layoutButtons();
            }
            // The back button sits 8 px from the right edge and 20 px from the bottom.
            backButton.setPosition(drawWidth - backButton.getWidth() - 8, drawHeight - backButton.getHeight() - 20);
        } else if (row == STATE_CONNECTED) {
            memberList.setPosition(drawWidth - memberList.getWidth(), 0);
            leaveButton.setPosition(drawWidth - leaveButton.getWidth() - 8, drawHeight - leaveButton.getHeight() - 20);
            roomPanel.layout(0, 0);
        }
    }

    @Override
    public boolean onTouchDown(double x, double y, int eventCode) {
        // Each touch-down refreshes the bar through callback before the hit tests.
        callback.refreshMessageBar();

        if (row == STATE_MEMBER_LIST) {
            if (backButton.isHitAt(x, y)) {
                close();
            } else {
                int i = slots.size() - 1;
                while (i >= 0) {
                    MemberSlot slot = slots.get(i);
                    // Shows the member panel and asks for that room's members; the reply arrives
                    // through onMembersUpdated.
                    if (slot.getMemberListButton().isHitAt(x, y)) {
                        memberList.showText();
                        roomManager.sendMemberInfo(slot.getRoomId());
                        return true;
                    }
                    if (slot.getConnectButton().isHitAt(x, y)) {
                        // groupId is set before setRow, so the sendMemberInfo call inside setRow
                        // targets the chosen room.
                        groupId = slot.getRoomId();
                        setRow(STATE_CONNECTED);
                        roomManager.sendEnter(groupId);
                        return true;
                    }
                    i--;
                }
                return false;
            }
        } else if (row == STATE_CONNECTED) {
            if (leaveButton.isHitAt(x, y)) {
                // The old room id is kept because groupId is reset to the base code before the out
                // and leave messages are sent.
                String prev = groupId;
                groupId = ErrorCodes.getBaseCode(roomManager.getGroupIndex());
                setRow(STATE_MEMBER_LIST);
                roomManager.sendOutNotice(prev);
                roomManager.sendLeave(prev);
            } else {
                // Any other touch is passed to the chat panel's input button.
                if (roomPanel.handleInputButton(x, y, eventCode)) return true;
                return false;
            }
        }
        // Back and leave touches count as handled.
        return true;
    }

    /**
     * Values of row, which selects the widgets built by rebuild and the handling in draw, layout
     * and touch.
     */
    private static final int STATE_MEMBER_LIST = 0;
    private static final int STATE_CONNECTED = 1;

    private LocalizedButton backButton;
    private LocalizedButton leaveButton;
    private HtmlPanel memberList;
    private TitlePanel unitPanel;
    private SyncList<MemberSlot> slots;
    private ChatPanel roomPanel;
    /**
     * The room currently in use, or the base code when no room has been entered.
     */
    private String groupId;
}
