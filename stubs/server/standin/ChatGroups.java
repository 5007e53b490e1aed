// Stand-in for the game's server: the chat groups of one area: who is in each group, the last 30
// messages of each, and the admin commands ($remove$, $word$, $out$).
package standin;

import com.corundumstudio.socketio.SocketIOClient;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class ChatGroups {

    private static final int LOG_SIZE = 30;

    private final Area area;
    /** group id -> client -> {user_id, name, color, ip} */
    private final Map<String, Map<UUID, Map<String, Object>>> members = new LinkedHashMap<>();
    private final Map<String, Deque<Map<String, Object>>> logs = new LinkedHashMap<>();

    ChatGroups(Area area) {
        this.area = area;
    }

    boolean handle(SocketIOClient client, String userId, String command, Map<String, Object> m) {
        String group = Area.str(m.get("group_id"));
        UUID id = client.getSessionId();
        switch (command) {
            case "enter":
                Map<String, Object> info = Area.msg("user_id", userId, "name", m.get("name"),
                        "color", m.get("color"), "ip", m.get("ip"));
                members.computeIfAbsent(group, g -> new LinkedHashMap<>()).put(id, info);
                toGroup(group, with("enter", group, info));
                pushCounts(group);
                return true;
            case "out":
                leave(group, id);
                Area.send(client, Area.msg("command", "out", "group_id", group, "user_id", userId));
                return true;
            case "member_info":
                if (m.containsKey("user_id")) {
                    Map<String, Object> mine = members.getOrDefault(group, Map.of()).get(id);
                    if (mine != null) {
                        mine.put("name", m.get("name"));
                        mine.put("color", m.get("color"));
                        mine.put("ip", m.get("ip"));
                        toGroup(group, with("member_info", group, mine));
                    }
                } else {
                    for (Map<String, Object> each : members.getOrDefault(group, Map.of()).values()) {
                        Area.send(client, with("member_info", group, each));
                    }
                }
                return true;
            case "member_num":
                Area.send(client, count(area.baseCode));
                for (String g : members.keySet()) {
                    if (!g.equals(area.baseCode)) {
                        Area.send(client, count(g));
                    }
                }
                return true;
            case "chat_log":
                for (Map<String, Object> chat : logs.getOrDefault(group, new ArrayDeque<>())) {
                    Area.send(client, chat);
                }
                return true;
            case "chat":
                Deque<Map<String, Object>> log = logs.computeIfAbsent(group, g -> new ArrayDeque<>());
                log.addLast(new LinkedHashMap<>(m));
                if (log.size() > LOG_SIZE) {
                    log.removeFirst();
                }
                toGroup(group, m);
                return true;
            case "$remove$":
            case "$word$":
            case "$out$":
                if (area.users.isAdmin(userId)) {
                    admin(command, group, m);
                }
                return true;
            default:
                return false;
        }
    }

    private void admin(String command, String group, Map<String, Object> m) {
        if (command.equals("$remove$")) {
            logs.remove(group);
            toGroup(group, Area.msg("command", command, "group_id", group));
        } else if (command.equals("$word$")) {
            String word = Area.str(m.get("word"));
            logs.getOrDefault(group, new ArrayDeque<>()).removeIf(chat ->
                    Area.str(chat.get("message_name")).contains(word) || Area.str(chat.get("message")).contains(word));
            toGroup(group, Area.msg("command", command, "group_id", group, "word", word));
        } else {
            // Sends the user out of the group and drops the user's last message.
            String target = Area.str(m.get("user_id"));
            Iterator<Map<String, Object>> it = logs.getOrDefault(group, new ArrayDeque<>()).descendingIterator();
            while (it.hasNext()) {
                if (target.equals(Area.str(it.next().get("user_id")))) {
                    it.remove();
                    break;
                }
            }
            toGroup(group, Area.msg("command", "remove_one", "group_id", group, "user_id", target));
            for (Map.Entry<UUID, Map<String, Object>> e : new ArrayList<>(members.getOrDefault(group, Map.of()).entrySet())) {
                if (target.equals(e.getValue().get("user_id"))) {
                    area.sendTo(e.getKey(), Area.msg("command", "out", "group_id", group, "user_id", target));
                    leave(group, e.getKey());
                }
            }
        }
    }

    /** Takes the client out of the group and tells the others. */
    private void leave(String group, UUID id) {
        Map<String, Object> info = members.getOrDefault(group, new LinkedHashMap<>()).remove(id);
        if (info != null) {
            toGroup(group, Area.msg("command", "out", "group_id", group, "user_id", info.get("user_id")));
            pushCounts(group);
        }
    }

    void leaveAll(UUID id) {
        for (String group : new ArrayList<>(members.keySet())) {
            leave(group, id);
        }
    }

    String nameOf(String userId) {
        for (Map<UUID, Map<String, Object>> group : members.values()) {
            for (Map<String, Object> info : group.values()) {
                if (userId.equals(info.get("user_id"))) {
                    return Area.str(info.get("name"));
                }
            }
        }
        return null;
    }

    void toGroup(String group, Map<String, Object> m) {
        for (UUID id : members.getOrDefault(group, Map.of()).keySet()) {
            area.sendTo(id, m);
        }
    }

    /** member_num of every group and of the whole area to everyone in the area (the client asks before its cert). */
    private void pushCounts(String group) {
        area.sendToAll(count(area.baseCode));
        for (String g : members.keySet()) {
            if (!g.equals(area.baseCode)) {
                area.sendToAll(count(g));
            }
        }
    }

    /** The area's own group counts everyone in the area; any other group counts its members. */
    private Map<String, Object> count(String group) {
        int num = group.equals(area.baseCode) ? area.userCount() : members.getOrDefault(group, Map.of()).size();
        return Area.msg("command", "member_num", "group_id", group, "num", num);
    }

    private static Map<String, Object> with(String command, String group, Map<String, Object> info) {
        Map<String, Object> m = Area.msg("command", command, "group_id", group);
        m.putAll(info);
        return m;
    }
}
