// Stand-in for the game's server: the login port (login, logout, member_num_in_area, get_name).
package standin;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LoginPort {

    private final Users users;
    private final Sessions sessions;
    private final Map<Integer, Area> areas;
    private final SocketIOServer server;

    @SuppressWarnings("unchecked")
    LoginPort(int port, Users users, Sessions sessions, Map<Integer, Area> areas) {
        this.users = users;
        this.sessions = sessions;
        this.areas = areas;
        server = GameServer.socketServer(port);
        server.addEventListener("send", Map.class, (client, data, ack) -> onSend(client, data));
        server.start();
    }

    void stop() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private void onSend(SocketIOClient client, Map<String, Object> m) {
        String command = Area.str(m.get("command"));
        if ("login".equals(command)) {
            login(client, Area.str(m.get("user_id")), Area.str(m.get("password")));
        } else if ("logout".equals(command)) {
            sessions.close(Area.str(m.get("user_id")), Area.str(m.get("session_id")));
        } else if ("member_num_in_area".equals(command)) {
            int areaId = Area.num(m.get("area_id"));
            Area area = areas.get(areaId);
            client.sendEvent("send", Area.msg("command", command, "area_id", areaId,
                    "num", area == null ? 0 : area.userCount()));
        } else if ("get_name".equals(command)) {
            Object ids = m.get("user_id");
            List<Object> names = new ArrayList<>();
            for (Object id : ids instanceof List ? (List<Object>) ids : List.of(String.valueOf(ids))) {
                names.add(nameOf(String.valueOf(id)));
            }
            client.sendEvent("send", Area.msg("command", command, "state", "-99", "name", names));
        }
    }

    /** Members with the right password hash, and guests ("___" ids) with an empty one. */
    private void login(SocketIOClient client, String userId, String password) {
        boolean guest = userId != null && userId.startsWith("___") && "".equals(password);
        if (!guest && !users.matches(userId, password)) {
            client.sendEvent("send", Area.msg("command", "login", "state", "-4"));
            return;
        }
        Map<String, Object> ports = new LinkedHashMap<>();
        for (int i = 0; i < GameServer.GROUPS.length; i++) {
            ports.put("" + GameServer.GROUPS[i], GameServer.PORTS[i]);
        }
        client.sendEvent("send", Area.msg("command", "login", "state", "-99", "user_id", userId,
                "session_id", sessions.open(userId), "name", guest ? userId : users.name(userId),
                "ports", ports));
    }

    /** A member's name, else the name a client entered a group with, else the id itself. */
    private String nameOf(String id) {
        if (users.exists(id)) {
            return users.name(id);
        }
        for (Area a : areas.values()) {
            String name = a.nameOf(id);
            if (name != null) {
                return name;
            }
        }
        return id;
    }
}
