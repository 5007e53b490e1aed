// Stand-in for the game's server: one area (chat 11, cards 91, hit and blow 101, voltage 111) on
// its own Socket.IO port. Clients cert with their login session, then their commands go to the
// area's chat groups, lobby, records and saved parties. One lock (the area) guards all of them.
package standin;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class Area {

    /** The area's own group id, e.g. "1111" for 11 (the client's ErrorCodes.getBaseCode). */
    final String baseCode;
    final Users users;
    private final Sessions sessions;
    private final SocketIOServer server;
    /** Clients that passed cert, with their user ids. */
    private final Map<UUID, String> userIds = new LinkedHashMap<>();
    private final Map<UUID, SocketIOClient> clients = new LinkedHashMap<>();
    final ChatGroups chat = new ChatGroups(this);
    final Records records = new Records(this);
    private final Lobby lobby = new Lobby(this);
    private final PartyStore parties = new PartyStore();

    @SuppressWarnings("unchecked")
    Area(int groupIndex, int port, Users users, Sessions sessions) {
        this.baseCode = "" + (100 * groupIndex + 11);
        this.users = users;
        this.sessions = sessions;
        server = GameServer.socketServer(port);
        server.addEventListener("send", Map.class, (client, data, ack) -> onSend(client, data));
        server.addDisconnectListener(this::onDisconnect);
        server.start();
    }

    void stop() {
        server.stop();
    }

    private synchronized void onSend(SocketIOClient client, Map<String, Object> m) {
        String command = str(m.get("command"));
        if ("cert".equals(command)) {
            String userId = str(m.get("user_id"));
            if (sessions.isValid(userId, str(m.get("session_id")))) {
                userIds.put(client.getSessionId(), userId);
                clients.put(client.getSessionId(), client);
                send(client, msg("command", "cert", "state", "-99"));
            } else {
                send(client, msg("command", "state", "state", "-9"));
            }
            return;
        }
        String userId = userIds.get(client.getSessionId());
        if (userId == null || command == null) {
            return;
        }
        if (!chat.handle(client, userId, command, m) && !lobby.handle(client, userId, command, m)
                && !records.handle(client, command, m)) {
            parties.handle(client, userId, command, m);
        }
    }

    private synchronized void onDisconnect(SocketIOClient client) {
        String userId = userIds.remove(client.getSessionId());
        clients.remove(client.getSessionId());
        chat.leaveAll(client.getSessionId());
        if (userId != null && !userIds.containsValue(userId)) {
            lobby.left(userId);
        }
    }

    /** Distinct users connected to this area. */
    synchronized int userCount() {
        return new HashSet<>(userIds.values()).size();
    }

    synchronized String nameOf(String userId) {
        return chat.nameOf(userId);
    }

    static void send(SocketIOClient client, Map<String, Object> m) {
        client.sendEvent("send", m);
    }

    void sendTo(UUID clientId, Map<String, Object> m) {
        SocketIOClient c = clients.get(clientId);
        if (c != null) {
            send(c, m);
        }
    }

    /** To every connection of the user in this area. */
    void sendToUser(String userId, Map<String, Object> m) {
        for (Map.Entry<UUID, String> e : userIds.entrySet()) {
            if (e.getValue().equals(userId)) {
                sendTo(e.getKey(), m);
            }
        }
    }

    synchronized void sendToAll(Map<String, Object> m) {
        for (SocketIOClient c : clients.values()) {
            send(c, m);
        }
    }

    /** A JSON object from key, value pairs (kept in order). */
    static Map<String, Object> msg(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** A JSON value as text (the client sends some numbers as strings and some as numbers). */
    static String str(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    static int num(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
