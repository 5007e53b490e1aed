// Stand-in for the game's server: the win/lose records of one area, per member and opponent
// (guests count as the one opponent "___" and keep no records of their own).
package standin;

import com.corundumstudio.socketio.SocketIOClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Records {

    private static final int WIN = 0, LOSE = 1, DEFAULT_WIN = 2, DEFAULT_LOSE = 3;

    private final Area area;
    /** user -> opponent -> {win, lose, default_win, default_lose} */
    private final Map<String, Map<String, int[]>> table = new LinkedHashMap<>();

    Records(Area area) {
        this.area = area;
    }

    boolean handle(SocketIOClient client, String command, Map<String, Object> m) {
        String userId = Area.str(m.get("user_id"));
        switch (command) {
            case "winner":
                String winner = Area.str(m.get("winner_uid"));
                String loser = Area.str(m.get("loser_uid"));
                boolean byDefault = Area.num(m.get("is_default")) == 1;
                add(winner, loser, byDefault ? DEFAULT_WIN : WIN);
                add(loser, winner, byDefault ? DEFAULT_LOSE : LOSE);
                return true;
            case "record":
                int[] t = totals(userId);
                Area.send(client, Area.msg("command", command, "user_id", userId,
                        "win", t[WIN], "lose", t[LOSE], "default_win", t[DEFAULT_WIN], "default_lose", t[DEFAULT_LOSE]));
                return true;
            case "record_detail":
                Area.send(client, detail(area.users.exists(userId) ? userId : "-"));
                return true;
            case "record_detail_by_name":
                String id = area.users.idByName(Area.str(m.get("name")));
                Area.send(client, id == null ? Area.msg("command", command, "state", "-8") : detail(id));
                return true;
            default:
                return false;
        }
    }

    int[] totals(String userId) {
        int[] sum = new int[4];
        for (int[] r : table.getOrDefault(userId, Map.of()).values()) {
            for (int i = 0; i < 4; i++) {
                sum[i] += r[i];
            }
        }
        return sum;
    }

    private void add(String userId, String opponent, int column) {
        if (userId == null || opponent == null || userId.startsWith("___")) {
            return;
        }
        table.computeIfAbsent(userId, u -> new LinkedHashMap<>())
                .computeIfAbsent(opponent, o -> new int[4])[column]++;
    }

    /** One row per opponent; the user id "-" tells the client the user is unknown. */
    private Map<String, Object> detail(String userId) {
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, int[]> e : table.getOrDefault(userId, Map.of()).entrySet()) {
            int[] r = e.getValue();
            rows.add(Area.msg("user_id", e.getKey(), "win", r[WIN], "lose", r[LOSE],
                    "default_win", r[DEFAULT_WIN], "default_lose", r[DEFAULT_LOSE]));
        }
        return Area.msg("command", "record_detail", "user_id", userId, "records", rows);
    }
}
