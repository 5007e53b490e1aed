// Stand-in for the game's server: login sessions, one per user (a new login replaces the old one).
package standin;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

final class Sessions {

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> byUser = new HashMap<>();

    synchronized String open(String userId) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String sessionId = HexFormat.of().formatHex(b);
        byUser.put(userId, sessionId);
        return sessionId;
    }

    synchronized boolean isValid(String userId, String sessionId) {
        return userId != null && sessionId != null && sessionId.equals(byUser.get(userId));
    }

    synchronized void close(String userId, String sessionId) {
        byUser.remove(userId, sessionId);
    }
}
