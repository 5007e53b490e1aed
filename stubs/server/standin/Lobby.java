// Stand-in for the game's server: the two-player rooms of one area (wait, fight requests and
// answers, the wait_list) and the relay of a match's commands between its two players.
package standin;

import com.corundumstudio.socketio.SocketIOClient;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Lobby {

    /** Room states as the client's Phase ordinals. */
    private static final int EMPTY = 0, WAITING = 1, REQUESTING = 2, FIGHTING = 3;
    /** Sent on to the opponent. */
    private static final List<String> TO_OPPONENT = List.of("seed", "replay", "finish_fight", "give_up",
            "interrupt", "my_number", "number", "my_party", "fight_command");
    /** Sent to both players (each client skips its own plays; the dealer gets its own hand this way). */
    private static final List<String> TO_BOTH = List.of("Deal", "Discard", "Pass", "NoDiscardLose", "CannotWinLose");

    private static final class Room {
        final String groupId;
        int state = EMPTY;
        String userId = "-";
        String oppoUid = "-";

        Room(String groupId) {
            this.groupId = groupId;
        }
    }

    private final Area area;
    private final Map<String, Room> rooms = new LinkedHashMap<>();

    Lobby(Area area) {
        this.area = area;
    }

    boolean handle(SocketIOClient client, String userId, String command, Map<String, Object> m) {
        String group = Area.str(m.get("group_id"));
        if (command.equals("wait_list")) {
            for (Room r : rooms.values()) {
                Area.send(client, waitList(r));
            }
        } else if (command.equals("wait")) {
            Room r = rooms.computeIfAbsent(group, Room::new);
            if (r.state != EMPTY) {
                Area.send(client, Area.msg("command", "-101"));
                return true;
            }
            stopWait(userId);
            set(r, WAITING, userId, "-");
        } else if (command.equals("stop_wait")) {
            stopWait(userId);
        } else if (command.equals("req_fight")) {
            String oppo = Area.str(m.get("oppo_uid"));
            Room r = find(WAITING, oppo);
            if (r == null) {
                Area.send(client, Area.msg("command", "-102"));
                return true;
            }
            set(r, REQUESTING, oppo, userId);
            int[] t = area.records.totals(userId);
            area.sendToUser(oppo, Area.msg("command", "req_fight", "group_id", r.groupId, "user_id", userId,
                    "win", t[0], "lose", t[1], "default_win", t[2], "default_lose", t[3]));
        } else if (command.equals("answer_to_req_fight")) {
            String challenger = Area.str(m.get("oppo_uid"));
            boolean yes = Area.num(m.get("yes_no")) == 1;
            Room r = rooms.get(group);
            if (r != null && r.state == REQUESTING && r.userId.equals(userId) && r.oppoUid.equals(challenger)) {
                set(r, yes ? FIGHTING : WAITING, userId, yes ? challenger : "-");
            }
            area.sendToUser(challenger, Area.msg("command", "answer_to_req_fight", "group_id", group,
                    "user_id", userId, "oppo_uid", challenger, "yes_no", yes ? 1 : 0));
            if (yes) {
                // The one who asked moves first in the first game.
                area.sendToUser(challenger, Area.msg("command", "first_attack", "group_id", group));
            }
        } else if (TO_OPPONENT.contains(command)) {
            Map<String, Object> out = new LinkedHashMap<>(m);
            if (command.equals("replay")) {
                out.put("yes_no", m.get("want_replay"));
            } else if (command.equals("interrupt")) {
                out.put("state", m.get("interrupt_state"));
            }
            String oppo = opponent(group, userId);
            area.sendToUser(oppo != null ? oppo : Area.str(m.get("oppo_uid")), out);
            Room r = rooms.get(group);
            if (command.equals("finish_fight") && oppo != null) {
                set(r, EMPTY, "-", "-");
            }
        } else if (TO_BOTH.contains(command)) {
            Room r = rooms.get(group);
            if (r != null && r.state == FIGHTING) {
                area.sendToUser(r.userId, m);
                area.sendToUser(r.oppoUid, m);
            } else {
                area.chat.toGroup(group, m);
            }
        } else {
            return false;
        }
        return true;
    }

    /** The user left the area: free the rooms; a waiting challenger is refused, an opponent told the fight is over. */
    void left(String userId) {
        for (Room r : rooms.values()) {
            if (r.state == REQUESTING && r.userId.equals(userId)) {
                area.sendToUser(r.oppoUid, Area.msg("command", "answer_to_req_fight", "group_id", r.groupId,
                        "user_id", userId, "oppo_uid", r.oppoUid, "yes_no", 0));
            } else if (r.state == REQUESTING && r.oppoUid.equals(userId)) {
                set(r, WAITING, r.userId, "-");
                continue;
            } else if (r.state == FIGHTING && (r.userId.equals(userId) || r.oppoUid.equals(userId))) {
                String other = r.userId.equals(userId) ? r.oppoUid : r.userId;
                area.sendToUser(other, Area.msg("command", "finish_fight", "group_id", r.groupId,
                        "user_id", userId, "oppo_uid", other));
            } else if (!(r.state == WAITING && r.userId.equals(userId))) {
                continue;
            }
            set(r, EMPTY, "-", "-");
        }
    }

    private void stopWait(String userId) {
        for (Room r : rooms.values()) {
            if (r.state == REQUESTING && r.userId.equals(userId)) {
                area.sendToUser(r.oppoUid, Area.msg("command", "answer_to_req_fight", "group_id", r.groupId,
                        "user_id", userId, "oppo_uid", r.oppoUid, "yes_no", 0));
                set(r, EMPTY, "-", "-");
            } else if (r.state == WAITING && r.userId.equals(userId)) {
                set(r, EMPTY, "-", "-");
            }
        }
    }

    private String opponent(String group, String userId) {
        Room r = rooms.get(group);
        if (r == null || r.state != FIGHTING) {
            return null;
        }
        return r.userId.equals(userId) ? r.oppoUid : r.oppoUid.equals(userId) ? r.userId : null;
    }

    private Room find(int state, String userId) {
        for (Room r : rooms.values()) {
            if (r.state == state && r.userId.equals(userId)) {
                return r;
            }
        }
        return null;
    }

    /** Changes the room and tells everyone in the area. */
    private void set(Room r, int state, String userId, String oppoUid) {
        r.state = state;
        r.userId = userId;
        r.oppoUid = oppoUid;
        area.sendToAll(waitList(r));
    }

    private static Map<String, Object> waitList(Room r) {
        return Area.msg("command", "wait_list", "group_id", r.groupId, "user_id", r.userId,
                "state", r.state, "oppo_uid", r.oppoUid);
    }
}
