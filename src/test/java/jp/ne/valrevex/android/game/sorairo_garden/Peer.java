package jp.ne.valrevex.android.game.sorairo_garden;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * A second player for the tests: a scripted Socket.IO client that speaks the game's protocol
 * (one event, "send", one JSON object each way) to the stand-in server.
 */
public class Peer
{
    public final String userId;
    public String sessionId;
    public JSONObject ports;
    private Socket socket;
    /**
     * Filled on the socket's thread and read by await; every access holds its lock.
     */
    private final List<JSONObject> received = new ArrayList<>();

    public Peer(String userId)
    {
        this.userId = userId;
    }

    /** Logs in on the login port (password null: a guest), then certifies on the area of group. */
    public Peer login(String password, int group) throws Exception
    {
        connect(8732);
        // A guest sends an empty password; anyone else sends the SHA-1 of it in hex.
        send("command", "login", "user_id", userId, "password", password == null ? "" : sha1(password), "vdate", "");
        JSONObject reply = await(m -> "login".equals(m.optString("command")), 15000);
        // Any state other than "-99" is a refusal.
        if (!"-99".equals(reply.optString("state")))
            throw new IllegalStateException("log-in refused: " + reply);
        sessionId = reply.getString("session_id");
        ports = reply.getJSONObject("ports");
        // The login socket is dropped; certification goes to the port the reply gives for this
        // group, keyed by the group number as a string.
        socket.disconnect();
        connect(ports.getInt("" + group));
        send("command", "cert", "user_id", userId, "session_id", sessionId, "vdate", "");
        await(m -> "cert".equals(m.optString("command")), 15000);
        return this;
    }

    /** Certifies on an area's port with the session id given (e.g. the app's); the state the area answers. */
    public String certify(String sessionId, int port) throws Exception
    {
        connect(port);
        send("command", "cert", "user_id", userId, "session_id", sessionId, "vdate", "");
        return await(m -> m.has("state"), 15000).optString("state");
    }

    private void connect(int port) throws Exception
    {
        // Messages from the previous socket are dropped, so await sees only this connection's.
        synchronized (received)
        {
            received.clear();
        }
        IO.Options options = new IO.Options();
        // forceNew gives each connect its own manager, so a new port never reuses the old
        // connection.
        options.forceNew = true;
        socket = IO.socket("http://127.0.0.1:" + port, options);
        socket.on("send", args -> {
            synchronized (received)
            {
                received.add((JSONObject)args[0]);
                received.notifyAll();
            }
        });
        socket.connect();
    }

    /** Sends one JSON object built from name/value pairs. */
    public void send(Object... pairs) throws Exception
    {
        JSONObject m = new JSONObject();
        // Read as name, value pairs; an odd count throws on the last name.
        for (int i = 0; i < pairs.length; i += 2)
            m.put((String)pairs[i], pairs[i + 1]);
        socket.emit("send", m);
    }

    /** Waits for (and takes) the first message received that matches. */
    public JSONObject await(Predicate<JSONObject> match, long ms) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        synchronized (received)
        {
            while (true)
            {
                // The first match in arrival order is taken; the others stay for later calls.
                for (JSONObject m : received)
                    if (match.test(m))
                    {
                        received.remove(m);
                        // Returning right after the remove keeps the loop from going on over the
                        // changed list.
                        return m;
                    }
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    throw new AssertionError("no such message; received " + received);
                // wait releases the lock so the socket thread can add; the loop looks again after
                // a notify, the timeout or any early wake.
                received.wait(left);
            }
        }
    }

    public void close()
    {
        socket.disconnect();
    }

    static String sha1(String text) throws Exception
    {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        // %040x pads to 40 hex digits, since leading zero bytes make the number shorter: a first
        // byte 0x0a would otherwise lose its 0.
        return String.format("%040x", new BigInteger(1, digest));
    }
}
