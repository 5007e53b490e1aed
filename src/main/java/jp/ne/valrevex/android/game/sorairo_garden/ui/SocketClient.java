/*
 * Wraps one Socket.IO connection and turns its events into MessageListener calls. connect replaces
 * any earlier socket, registers six listeners and starts connecting. Messages arrive on the "send"
 * event and go out through send on the same event. Errors, timeouts and unexpected disconnects
 * reach the listener as a synthetic JSON object with command "state" and an ErrorCodes value,
 * after which the socket is closed. The closing flag separates a deliberate close from an
 * unexpected disconnect.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

import d.a.a.util.Logger;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.EngineIOException;

import java.net.URISyntaxException;

import jp.ne.valrevex.android.game.sorairo_garden.chat.ErrorCodes;
import jp.ne.valrevex.android.game.sorairo_garden.chat.MessageListener;

import org.json.JSONObject;

public class SocketClient {

    private boolean closing;
    private Socket socket;
    private Emitter.Listener sendListener;
    private Emitter.Listener connectListener;
    private Emitter.Listener disconnectListener;
    private Emitter.Listener errorListener;
    private Emitter.Listener timeoutListener;
    private Emitter.Listener connectErrorListener;

    /**
     * Removes exactly the listeners added in connect before disconnecting, so the disconnect this
     * call causes is not passed to them. Exceptions are only logged, and socket is cleared even
     * then, which is what makes isClosed true.
     */
    protected void closeSocket() {
        if (socket != null) {
            try {
                socket.off("send", sendListener);
                socket.off("connect", connectListener);
                socket.off("disconnect", disconnectListener);
                socket.off("error", errorListener);
                socket.off("connect_timeout", timeoutListener);
                socket.off("connect_error", connectErrorListener);

                socket.disconnect();
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
            socket = null;
        }
    }

    public void connect(String host, int port, MessageListener listener) {
        if (socket != null) {
            // Replacing an old socket counts as a deliberate close, so the flag is raised around
            // it.
            closing = true;
            closeSocket();
            closing = false;
        }
        // Port 0, which UserSession.getPort returns for an unknown group, means no connection: any
        // earlier socket is already closed and nothing new is opened.
        if (port == 0) {
            return;
        }
        // Secure hosts use the port 10 above the given one, so 3000 becomes 3010. The URL is the
        // host, then ":", then that port.
        if (host.startsWith("https")) {
            port += 10;
        }
        try {
            socket = IO.socket(host + ":" + port);

            sendListener = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Only JSON object payloads are forwarded, and anything else on this event is
                    // dropped.
                    if (args[0] instanceof JSONObject) {
                        if (listener != null) {
                            listener.onReceived((JSONObject) args[0]);
                        }
                    }
                }
            };
            connectListener = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (listener != null) {
                        // The connect payload is optional, and with no arguments the listener gets
                        // null.
                        listener.onConnected(args.length == 0 ? null : (JSONObject) args[0]);
                    }
                }
            };
            disconnectListener = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Reports ERROR_DISCONNECT only when no deliberate close is in progress, then
                    // closes this client.
                    if (listener != null && !closing) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("command", "state");
                            json.put("state", ErrorCodes.ERROR_DISCONNECT);
                            listener.onReceived(json);
                            closeSocket();
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                        }
                    }
                }
            };
            errorListener = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        // An engine-level error is only printed and the listener is not told.
                        // Other errors report ERROR_FATAL. Either way the socket is closed.
                        if (args[0] instanceof EngineIOException) {
                            System.out.println("websocket error (maybe server is down)");
                        } else if (listener != null) {
                            JSONObject json = new JSONObject();
                            json.put("command", "state");
                            json.put("state", ErrorCodes.ERROR_FATAL);
                            listener.onReceived(json);
                        }
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                    closeSocket();
                }
            };
            timeoutListener = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // A timeout and a connect error both report ERROR_CONNECTION before closing.
                    if (listener != null) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("command", "state");
                            json.put("state", ErrorCodes.ERROR_CONNECTION);
                            listener.onReceived(json);
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                        }
                    }
                    closeSocket();
                }
            };
            connectErrorListener = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (listener != null) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("command", "state");
                            json.put("state", ErrorCodes.ERROR_CONNECTION);
                            listener.onReceived(json);
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                        }
                    }
                    closeSocket();
                }
            };

            socket.on("send", sendListener);
            socket.on("connect", connectListener);
            socket.on("disconnect", disconnectListener);
            socket.on("error", errorListener);
            socket.on("connect_timeout", timeoutListener);
            socket.on("connect_error", connectErrorListener);

            socket.connect();
        } catch (URISyntaxException e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Does nothing when already closed. Otherwise it is a deliberate close that does not report
     * ERROR_DISCONNECT.
     */
    public void disconnect() {
        if (socket != null) {
            closing = true;
            closeSocket();
            closing = false;
        }
    }

    public boolean isClosed() {
        return socket == null;
    }

    /**
     * Returns false without sending when there is no socket. true only means the message was
     * handed to emit, not that it was delivered.
     */
    public boolean send(JSONObject message) {
        if (isClosed()) {
            return false;
        }
        socket.emit("send", message);
        return true;
    }

}
