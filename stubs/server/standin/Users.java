// Stand-in for the game's server: its members, read from users.tsv
// (id, SHA-1 hex of the password, name, and "admin" for a chat admin).
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

final class Users {

    private final Map<String, String[]> byId = new HashMap<>();

    static Users load(Path file) throws IOException {
        Users users = new Users();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            users.byId.put(f[0], f);
        }
        return users;
    }

    boolean exists(String id) {
        return id != null && byId.containsKey(id);
    }

    boolean matches(String id, String sha1Hex) {
        return exists(id) && byId.get(id)[1].equalsIgnoreCase(sha1Hex);
    }

    String name(String id) {
        return exists(id) ? byId.get(id)[2] : null;
    }

    String idByName(String name) {
        for (String[] f : byId.values()) {
            if (f[2].equals(name)) {
                return f[0];
            }
        }
        return null;
    }

    boolean isAdmin(String id) {
        return exists(id) && byId.get(id).length > 3 && byId.get(id)[3].equals("admin");
    }
}
