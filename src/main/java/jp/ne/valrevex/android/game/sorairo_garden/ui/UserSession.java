/*
 * Process-wide static session state plus helpers for names and colors. It holds guest status, user
 * and session ids, the banned-word filter, the bell setting, the server host and a port per group
 * index. These are plain static fields, written only through the setters. Name checks come as
 * hidden and reserved tests, a boolean validity test and a coded validation result. logout opens a
 * short-lived SocketClient to end the session on the server.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

import d.a.a.util.Logger;
import app.game.view.AlertMessage;
import app.game.view.AppRegistry;
import app.game.view.StringFilter;
import app.game.view.StringResolver;
import app.game.view.SyncMap;

import java.util.Locale;

import jp.ne.valrevex.android.game.sorairo_garden.chat.BannedWordFilter;
import jp.ne.valrevex.android.game.sorairo_garden.chat.MessageListener;

import org.json.JSONObject;

/**
 * ユーザーセッション管理の一元クラス。
 * ユーザーの状態（ログイン/ゲスト）、セッション、接続情報、名前検証、設定を集約する。
 */
public class UserSession {

    private static final String[] reservedNames = new String[]{"dev_Maker", "Maker", "devMaker"};

    private static boolean bellEnabled = true;
    private static String serverHost = "game-host.example";
    private static String basePath = "/soft/game/sorairo_garden/";
    private static BannedWordFilter wordFilter;
    private static boolean guest;
    private static String userId;
    private static String sessionId;
    /**
     * Maps a group index to a port. getPort falls back to 0, which SocketClient.connect treats as
     * "do not connect".
     */
    private static SyncMap<Integer, Integer> ports = new SyncMap<>();

    public static String getBasePath() {
        return basePath;
    }

    public static String getServerHost() {
        return serverHost;
    }

    public static void setServerHost(String host) {
        serverHost = host;
    }

    public static BannedWordFilter getWordFilter() {
        return wordFilter;
    }

    public static int getPort(int groupIndex) {
        Integer port = ports.get(groupIndex);
        if (port != null) {
            return port;
        }
        return 0;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getUserId() {
        return userId;
    }

    public static boolean isBellEnabled() {
        return bellEnabled;
    }

    public static boolean isGuest() {
        return guest;
    }

    public static boolean isHiddenName(String name) {
        return name.startsWith("___");
    }

    public static boolean isReservedName(String name) {
        // Lowercasing with the English locale keeps the comparison independent of the device
        // locale. A match needs exact equality, not a substring.
        String lowerName = name.toLowerCase(Locale.ENGLISH);
        for (int i = 0; i < reservedNames.length; i++) {
            String s = reservedNames[i].toLowerCase(Locale.ENGLISH);
            if (s.equals(lowerName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidName(String name, BannedWordFilter filter) {
        if (name == null) return false;
        if (name.length() == 0) return false;
        // A null filter skips the banned-word test, so only null and empty names fail.
        if (filter != null) {
            if (filter.isBanned(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 0 when valid, or else the code of the first failing check in order: 1 null or empty,
     * 2 special character, 4 more than 16 UTF-16 chars, 5 a registered user's name containing the
     * guest postfix, 3 only ASCII or ideographic spaces. For example, a 20-character name returns
     * 4 unless check 2 already failed.
     */
    public static int validateName(String name) {
        if (name == null) {
            return 1;
        }
        if (name.length() == 0) {
            return 1;
        }
        if (StringFilter.containsSpecialChar(name)) {
            return 2;
        }
        if (16 < name.length()) {
            return 4;
        }
        // Only registered users are barred from the guest postfix, and guests may carry it.
        if (!guest) {
            String guestPostfix = AppRegistry.getPrimaryStrings().getStringByName("guest_name_postfix");
            if (name.contains(guestPostfix)) {
                return 5;
            }
        }
        // Any character other than a space or U+3000 makes the name valid, and reaching the end
        // means the name was blank.
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c != ' ' && c != '　') {
                return 0;
            }
        }
        return 3;
    }

    /**
     * Escapes the "<" of each "<img" sequence so HTML shows it as text.
     */
    public static String escapeImgTag(String text) {
        return text.replace("<img", "&lt;img");
    }

    public static void setBellEnabled(boolean bellEnabled) {
        UserSession.bellEnabled = bellEnabled;
    }

    public static void setGuest(boolean guest) {
        UserSession.guest = guest;
    }

    public static void setWordFilter(BannedWordFilter wordFilter) {
        UserSession.wordFilter = wordFilter;
    }

    public static void putPort(int groupIndex, int port) {
        ports.put(groupIndex, port);
    }

    public static void setSessionId(String sessionId) {
        UserSession.sessionId = sessionId;
    }

    public static void setUserId(String userId) {
        UserSession.userId = userId;
    }

    public static void showGuestDisabledAlert() {
        StringResolver primaryTable = AppRegistry.getPrimaryStrings();
        String title = primaryTable.getStringByName("title_disabled_for_guest");
        String text = primaryTable.getStringByName("disabled_for_guest");
        AlertMessage am = new AlertMessage("alert_disabled_for_guest", title, text);
        am.show(true);
    }

    public static void logout() {
        // Without both ids there is no session to end, so no connection is opened.
        if (userId == null || sessionId == null) {
            return;
        }
        // Uses a separate client on group 1's port. If that port is unknown (0), connect does
        // nothing and no logout is sent.
        SocketClient client = new SocketClient();
        client.connect(AppRegistry.getAppHost().getServer(),
                getPort(1),
                new MessageListener() {
                    @Override
                    public void onReceived(JSONObject status) {
                    }

                    @Override
                    public void onConnected(JSONObject json) {
                        // Sends as soon as the connection is up, then closes deliberately.
                        // Incoming messages are ignored.
                        try {
                            client.send(new JSONObject().put("command", "logout").put("user_id", userId).put("session_id", sessionId));
                            client.disconnect();
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Keeps only the RGB bytes, dropping alpha, and pads each to two lowercase hex digits, so
     * 0xFF0A0B0C gives "0a0b0c".
     */
    public static String toHexColor(int c) {
        String sr = Integer.toHexString((0xff0000 & c) >>> 16);
        String sg = Integer.toHexString((0xff00 & c) >>> 8);
        String sb = Integer.toHexString((0xff & c));
        return ((sr.length() == 1) ? "0" + sr : sr)
                + ((sg.length() == 1) ? "0" + sg : sg)
                + ((sb.length() == 1) ? "0" + sb : sb);
    }

}
