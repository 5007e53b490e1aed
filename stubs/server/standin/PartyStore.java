// Stand-in for the game's server: the parties each member saved (voltage area), kept in memory.
package standin;

import com.corundumstudio.socketio.SocketIOClient;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

final class PartyStore {

    /** user -> save number -> {save_number, save_date, party_memo, party} */
    private final Map<String, Map<Integer, Map<String, Object>>> saves = new TreeMap<>();

    boolean handle(SocketIOClient client, String userId, String command, Map<String, Object> m) {
        if (command.equals("save")) {
            int number = Area.num(m.get("save_number"));
            Object party = m.containsKey("party") ? m.get("party") : m.get("save_data");
            saves.computeIfAbsent(userId, u -> new TreeMap<>()).put(number, Area.msg("save_number", number,
                    "save_date", m.get("save_date"), "party_memo", m.get("party_memo"), "party", party));
        } else if (command.equals("load")) {
            Map<Integer, Map<String, Object>> mine = saves.get(userId);
            Area.send(client, mine == null
                    ? Area.msg("command", command, "state", "-8")
                    : Area.msg("command", command, "state", "-99", "party", new ArrayList<>(mine.values())));
        } else {
            return false;
        }
        return true;
    }
}
