package jp.ne.valrevex.android.game.sorairo_garden.ui;

import d.a.a.util.Logger;

import java.net.URISyntaxException;

import jp.ne.valrevex.android.game.sorairo_garden.chat.MessageListener;

import org.json.JSONObject;

public class SocketClient {

    private boolean closing;
    private c.a.a.g.a.e_2 socket;
    private c.a.a.b.a_2.a_3 sendListener;
    private c.a.a.b.a_2.a_3 connectListener;
    private c.a.a.b.a_2.a_3 disconnectListener;
    private c.a.a.b.a_2.a_3 errorListener;
    private c.a.a.b.a_2.a_3 timeoutListener;
    private c.a.a.b.a_2.a_3 connectErrorListener;

    protected void closeSocket() {
        if (socket != null) {
            try {
                socket.d("send", sendListener);
                socket.d("connect", connectListener);
                socket.d("disconnect", disconnectListener);
                socket.d("error", errorListener);
                socket.d("connect_timeout", timeoutListener);
                socket.d("connect_error", connectErrorListener);

                socket.z();
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
            socket = null;
        }
    }

    public void connect(String host, int port, MessageListener listener) {
        if (socket != null) {
            closing = true;
            closeSocket();
            closing = false;
        }
        if (port == 0) {
            return;
        }
        if (host.startsWith("https")) {
            port += 10;
        }
        try {
            socket = c.a.a.g.a.b_2.a(host + ":" + port);

            sendListener = new c.a.a.b.a_2.a_3() {
                @Override
                public void a(Object... args) {
                    if (args[0] instanceof JSONObject) {
                        if (listener != null) {
                            listener.onStatus((JSONObject) args[0]);
                        }
                    }
                }
            };
            connectListener = new c.a.a.b.a_2.a_3() {
                @Override
                public void a(Object... args) {
                    if (listener != null) {
                        listener.onMessage(args.length == 0 ? null : (JSONObject) args[0]);
                    }
                }
            };
            disconnectListener = new c.a.a.b.a_2.a_3() {
                @Override
                public void a(Object... args) {
                    if (listener != null && !closing) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("command", "state");
                            String stateCode = "-13";
                            json.put("state", stateCode);
                            listener.onStatus(json);
                            closeSocket();
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                        }
                    }
                }
            };
            errorListener = new c.a.a.b.a_2.a_3() {
                @Override
                public void a(Object... args) {
                    try {
                        if (args[0] instanceof c.a.a.c.a.a_2) {
                            System.out.println("websocket error (maybe server is down)");
                        } else if (listener != null) {
                            JSONObject json = new JSONObject();
                            json.put("command", "state");
                            String stateCode = "-14";
                            json.put("state", stateCode);
                            listener.onStatus(json);
                        }
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                    closeSocket();
                }
            };
            timeoutListener = new c.a.a.b.a_2.a_3() {
                @Override
                public void a(Object... args) {
                    if (listener != null) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("command", "state");
                            String stateCode = "-10";
                            json.put("state", stateCode);
                            listener.onStatus(json);
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                        }
                    }
                    closeSocket();
                }
            };
            connectErrorListener = new c.a.a.b.a_2.a_3() {
                @Override
                public void a(Object... args) {
                    if (listener != null) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("command", "state");
                            String stateCode = "-10";
                            json.put("state", stateCode);
                            listener.onStatus(json);
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                        }
                    }
                    closeSocket();
                }
            };

            socket.e("send", sendListener);
            socket.e("connect", connectListener);
            socket.e("disconnect", disconnectListener);
            socket.e("error", errorListener);
            socket.e("connect_timeout", timeoutListener);
            socket.e("connect_error", connectErrorListener);

            socket.A();
        } catch (URISyntaxException e) {
            Logger.error(e.getMessage());
        }
    }

    public void disconnect() {
        if (socket != null) {
            closing = true;
            closeSocket();
        }
    }

    public boolean isClosed() {
        return socket == null;
    }

    public boolean send(JSONObject message) {
        if (isClosed()) {
            return false;
        }
        socket.a("send", message);
        return true;
    }

}
