// Stand-in for the game's server (test side, not part of the app): the login port, one Socket.IO
// port per area and the HTTP files, all on 127.0.0.1.
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GameServer {

    /** The port the client logs in on (UserSession.putPort(1, 8732)). */
    public static final int LOGIN_PORT = 8732;
    /** Group ids of the areas (chat, cards, hit and blow, voltage) and the ports handed out for them. */
    static final int[] GROUPS = {11, 91, 101, 111};
    static final int[] PORTS = {8733, 8734, 8735, 8736};

    private final Map<Integer, Area> areas = new LinkedHashMap<>();
    private LoginPort login;
    private WebServer web;

    private GameServer() {
    }

    /** Starts everything; data files come from the folder in -Dstandin.dir (default stubs/server). */
    public static GameServer start(int httpPort) throws Exception {
        Path dir = Paths.get(System.getProperty("standin.dir", "stubs/server"));
        Users users = Users.load(dir.resolve("users.tsv"));
        Sessions sessions = new Sessions();
        GameServer s = new GameServer();
        try {
            for (int i = 0; i < GROUPS.length; i++) {
                s.areas.put(GROUPS[i], new Area(GROUPS[i], PORTS[i], users, sessions));
            }
            s.login = new LoginPort(LOGIN_PORT, users, sessions, s.areas);
            s.web = new WebServer(httpPort, dir);
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        return s;
    }

    /** Sends an administrator's message (command "-100") to every client in every area. */
    public void sendAdminMessage(String message) {
        for (Area a : areas.values()) {
            a.sendToAll(Area.msg("command", "-100", "message", message));
        }
    }

    /** Stops all; the Socket.IO servers stop side by side (each takes some seconds). */
    public void stop() {
        if (web != null) {
            web.stop();
        }
        List<Thread> stops = new ArrayList<>();
        if (login != null) {
            stops.add(new Thread(login::stop));
        }
        for (Area a : areas.values()) {
            stops.add(new Thread(a::stop));
        }
        for (Thread t : stops) {
            t.start();
        }
        for (Thread t : stops) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** A started Socket.IO server on 127.0.0.1 (Netty's plain Java transport). */
    static SocketIOServer socketServer(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        return new SocketIOServer(config);
    }

    /** Usage: GameServer [httpPort] (default 80). Runs until the process is stopped. */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        GameServer server = start(httpPort);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("stand-in game server: login " + LOGIN_PORT + ", areas " + server.areas.keySet()
                + " on " + Arrays.toString(PORTS) + ", http " + httpPort);
        Thread.currentThread().join();
    }
}
