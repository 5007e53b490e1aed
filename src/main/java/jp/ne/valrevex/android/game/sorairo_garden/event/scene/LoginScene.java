/*
 * Runs the login screen, which has a registered-user form, a guest form, and help and donation
 * panels that are switched through row values 0, 1 and 2. A connect tap validates the input, saves
 * the user id and a letter-shifted password in the settings, hashes the password and opens a
 * SocketClient to the server with this scene as listener. onConnected sends the login command.
 * onReceived stores the session, the member info and the group ports, then raises loggedIn. On the
 * next onUpdate, that flag moves the game to AreaSelectScene and closes this scene.
 */
package jp.ne.valrevex.android.game.sorairo_garden.event.scene;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.BrowserLauncher;
import app.game.view.CanvasPainter;
import app.game.view.Clock;
import app.game.view.Stopwatch;
import app.game.view.StringFilter;
import app.game.view.StringResolver;
import app.game.view.SyncList;
import app.game.view.TextInputView;
import app.game.view.TextWidget;
import app.game.view.Widget;
import d.a.a.b.c.screen.widget.HelpScreen;
import d.a.a.b.c.screen.widget.PurchaseDialog;
import d.a.a.b.c.screen.widget.Screen;

import java.security.MessageDigest;
import java.util.Iterator;

import jp.ne.valrevex.android.game.sorairo_garden.DonationConstants;
import jp.ne.valrevex.android.game.sorairo_garden.R;
import jp.ne.valrevex.android.game.sorairo_garden.chat.MessageListener;
import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.ui.PasswordInput;
import jp.ne.valrevex.android.game.sorairo_garden.ui.SocketClient;
import jp.ne.valrevex.android.game.sorairo_garden.ui.TextInput;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;
import jp.ne.valrevex.android.game.sorairo_garden.event.MultiplayerScene;
import jp.ne.valrevex.android.game.sorairo_garden.area.AreaSelectScene;

import org.json.JSONObject;

public class LoginScene extends MultiplayerScene implements MessageListener {
    private TextInputView userIdField;
    private PasswordInput passwordField;
    private TextInputView guestNameField;
    private LocalizedButton connectButton;
    private LocalizedButton guestConnectButton;
    private LocalizedButton registerButton;
    private LocalizedButton settingsButton;
    private LocalizedButton helpButton;
    private LocalizedButton donationButton;
    private LocalizedButton backButton;

    private TextWidget headlineLabel;
    private TextWidget messageLabel;
    private TextWidget gameUserLabel;
    private TextWidget codenameLabel;
    private TextWidget passwordLabel;
    private TextWidget guestLabel;
    private TextWidget guestNameLabel;
    private TextWidget registerInfoLabel;

    private Screen helpScreen;
    private PurchaseDialog donationList;

    /**
     * Raised by onReceived on a successful login and consumed in onUpdate, which performs the
     * scene switch.
     */
    private boolean loggedIn;

    /**
     * Created anew on each connect attempt and disconnected by close or by any failed exchange.
     */
    private SocketClient connection;
    private String userId;
    /**
     * Holds the hex SHA digest of the typed password, or the raw text if hashing failed or the
     * text was empty.
     */
    private String password;
    /**
     * True when the guest connect button started the current attempt; it decides what onConnected
     * sends and how onReceived builds the member info.
     */
    private boolean guest;

    public LoginScene() {
        // These inherited fields are set before reset() so that they are already in place when
        // onReset runs.
        groupIndex = 0;
        roomName = "first";
        reset();
    }

    // 保存時に5文字進めた英字を元に戻す
    private final String unshiftLetters(String s) {
        // Null and empty strings come back unchanged; only ASCII letters are moved, and digits and
        // symbols pass through as they are.
        if (null == s || s.equals("")) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
                c -= 5;
                // Lowercase a to e fall below 'a' into '\\'..'`' and wrap to v to z; for example
                // 'a' (97) becomes 92, then 92 - 97 + 1 + 122 = 118, which is 'v'. Uppercase wraps
                // the same way through '<'..'@'.
                if ('\\' <= c && c < 'a') {
                    c = (char) (c - 'a' + 1 + 'z');
                } else if ('<' <= c && c < 'A') {
                    c = (char) (c - 'A' + 1 + 'Z');
                }
            }
            sb.append(c);
        }
        return sb.toString();

    }

    // 保存用に英字を5文字進める
    private final String shiftLetters(String s) {
        if (null == s || s.equals("")) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
                c += 5;
                // Lowercase v to z overflow into 123 to 127 and wrap to a to e; uppercase V to Z
                // overflow into 91 to 95 and wrap to A to E. For example "Zeta" becomes "Ejyf",
                // and unshiftLetters turns it back.
                if ('z' < c && c <= 127) {
                    c = (char) (c - 'z' - 1 + 'a');
                } else if ('Z' < c && c <= 95) {
                    c = (char) (c - 'Z' - 1 + 'A');
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    @Override
    public void onConnected(JSONObject message) {
        try {
            // The login command carries the user id, the hashed password (always empty for guests)
            // and the game's vdate value.
            JSONObject j = new JSONObject().put("command", "login")
                    .put("user_id", userId)
                    .put("password", guest ? "" : password)
                    .put("vdate", game.getVDate());
            // If the send fails, the socket is dropped, an alert is shown and the pause is lifted
            // so that the connect buttons work again.
            if (!connection.send(j)) {
                connection.disconnect();
                game.showTitledAlert("ERROR_CONNECT_CERT", "TITLE_ERROR_CONNECT_CERT",true);
                setPaused(false);
            }

        } catch (Exception e) {
            // Any exception while building or sending the message ends in the generic "-7" alert.
            connection.disconnect();
            game.showMessageAlert("-7", true);
            setPaused(false);
        }
    }

    @Override
    public void onReceived(JSONObject message) {
        // The pause is lifted on any reply, before the state is checked, so that even a failed
        // login re-enables the form.
        setPaused(false);
        try {
            String state = message.getString("state");
            // Only state "-99" stores a session; any other state string is passed straight to
            // showMessageAlert and the socket is closed.
            if (state.equals("-99")) {
                UserSession.setUserId(message.getString("user_id"));
                UserSession.setSessionId(message.getString("session_id"));
                UserSession.setGuest(guest);
                int colorCode;
                colorCode = game.getIntSetting("color", ArgbColor.black.getRgb());
                UserInfo info;
                if (!guest) {
                    info = new UserInfo(UserSession.getUserId(), message.getString("name"), colorCode, "");
                } else {
                    // For guests, the id and name come from the member that onTouchDown set up
                    // ("___" plus a timestamp, and the name with its suffix); only the saved color
                    // is taken from the settings.
                    UserInfo member = game.getMember();
                    info = new UserInfo(member.getUserId(), member.getName(), colorCode, "");
                }
                game.setMember(info);

                // Each key of "ports" is a numeric group id; a key that is not a number makes
                // parseInt throw, which leads to the "-7" alert.
                JSONObject ports = message.getJSONObject("ports");
                Iterator<String> it = ports.keys();
                while (it.hasNext()) {
                    String groupId = it.next();
                    int port = ports.getInt(groupId);
                    UserSession.putPort(Integer.parseInt(groupId), port);
                }
                game.setStringSetting("vdate", new Clock().now());
                game.flushSettings();
                // The scene switch is not done here; onUpdate picks up this flag.
                loggedIn = true;
            } else {
                connection.disconnect();
                game.showMessageAlert(state, true);
            }
        } catch (Exception e) {
            connection.disconnect();
            game.showMessageAlert("-7", true);
        }
    }

    @Override
    public void close() {
        // The connection is null until the first connect attempt.
        if (null != connection) {
            connection.disconnect();
        }
        helpScreen.close();
        donationList.close();
        super.close();
    }

    @Override
    public boolean onTouchDown(double x, double y, int pointerId) {
        if (row == 0) {
            boolean userConnect = connectButton.isHitAt(x, y);
            if (userConnect || guestConnectButton.isHitAt(x, y)) {
                // While a connect attempt is pending, further connect taps are refused, which
                // prevents a second socket.
                if (paused) {
                    return false;
                }
                setPaused(true);
                game.hideKeyboard();

                StringResolver loc = AppRegistry.getPrimaryStrings();
                String id = userIdField.getText();
                String gn = guestNameField.getText();
                String pw = passwordField.getText();
                // The button pressed, not the fields that are filled, decides guest mode.
                guest = !userConnect;
                String pw2 = "";
                // pw2 equals pw except that an empty password stays "".
                if (pw.length() != 0) {
                    pw2 = pw;
                }
                if (guest && gn.equals("")) {
                    game.showTitledAlert("ERROR_INPUT_EMPTY_NAME", "TITLE_ERROR_NAME",true);
                    setPaused(false);
                    return false;
                }
                if (!guest && id.equals("")) {
                    game.showTitledAlert("ERROR_INPUT_EMPTY_USER_ID", "TITLE_ERROR_USER_ID", true);
                    setPaused(false);
                    return false;
                }
                if (guest) {
                    // A guest name must pass the word filter and must not be reserved; otherwise
                    // the duplicate-name alert is shown.
                    if (UserSession.isValidName(gn, UserSession.getWordFilter()) && !UserSession.isReservedName(gn)) {
                        int maxLength = 16;
                        int postfixLength = loc.getStringByName("guest_name_postfix").length();
                        // The name plus the localized suffix must fit into 16 characters; with a
                        // 4-character suffix, names longer than 12 are rejected.
                        if (maxLength - postfixLength < gn.length()) {
                            game.showTitledAlert("ERROR_INPUT_LENGTH_OVER_GUEST_NAME","TITLE_ERROR_NAME", true);
                            setPaused(false);
                            return false;
                        }
                        game.setStringSetting("login_guest_name", gn);
                        game.flushSettings();

                        gn += loc.getStringByName("guest_name_postfix");
                        // Guests get a generated id made of "___" and the current timestamp.
                        id = "___" + Stopwatch.now();
                        UserInfo info = new UserInfo(id, gn);
                        game.setMember(info);
                    } else {
                        game.showTitledAlert("ERROR_DUP_NAME" , "TITLE_ERROR_DUP_NAME",true);
                        setPaused(false);
                        return false;
                    }
                } else {
                    // Registered logins need a non-empty id and password, both free of special
                    // characters; failure shows the certification error without contacting the
                    // server.
                    if (id.length() == 0 || StringFilter.containsSpecialChar(id) || pw.length() == 0 || StringFilter.containsSpecialChar(pw2)) {
                        game.showTitledAlert("ERROR_CERT_FAILED", "TITLE_ERROR_CERT_FAILED", true);
                        setPaused(false);
                        return false;
                    }
                    game.setStringSetting("login_uid", id);
                    // The password is saved letter-shifted under "firp", and onReset turns it back
                    // with unshiftLetters.
                    game.setStringSetting("firp", shiftLetters(pw2));
                    game.flushSettings();
                }
                game.setMessage(AppRegistry.getSecondaryStrings().getStringByName("connecting"), false);

                userId = id;
                password = pw2;
                try {
                    if (pw2.length() != 0) {
                        // "SHA" is the standard Java name for SHA-1: 20 bytes, written as 40
                        // lowercase hex digits. getBytes uses the platform default charset.
                        MessageDigest sha = MessageDigest.getInstance("SHA");
                        sha.update(pw2.getBytes());
                        byte[] pass = sha.digest();
                        StringBuilder sb = new StringBuilder();
                        for (byte b : pass) {
                            sb.append(String.format("%02x", b));
                        }
                        password = sb.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the digest is unavailable, the plain text is sent instead.
                    password = pw2;
                }
                game.prepareConnection();
                connection = new SocketClient();
                // The connection always uses the port stored for group 1; the result arrives
                // asynchronously through onConnected and onReceived.
                connection.connect(game.getServer(), UserSession.getPort(1), this);
                return true;
            } else if (registerButton.isHitAt(x, y)) {
                // Opens the registration page on the game server, passing the current "lang"
                // string as a query parameter.
                BrowserLauncher.open(AppRegistry.getAppHost().getServer() + "/cgi-bin/tool/admin_user.html?lang=" + AppRegistry.getSecondaryStrings().getStringByName("lang"));
            } else if (settingsButton.isHitAt(x, y)) {
                game.setEvent(new LanguageSettingsScene());
            } else if (helpButton.isHitAt(x, y)) {
                setRow(1);
            } else if (donationButton.isHitAt(x, y)) {
                setRow(2);
            } else {
                return false;
            }
            return true;
        } else if (row == 1) {
            if (backButton.isHitAt(x, y)) {
                setRow(0);
            } else if (helpScreen.onTouchDown(x, y, pointerId)) {
                return true;
            }
            // In the help and donation rows every touch is consumed, whether or not it hit
            // anything.
            return true;
        } else if (row == 2) {
            if (backButton.isHitAt(x, y)) {
                setRow(0);
            } else if (donationList.onTouchDown(x, y, pointerId)) {
                return true;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onReset() {
        // Clears the old components first, so that a repeated reset does not stack a second set of
        // widgets.
        removeAll();

        userIdField = new TextInput();
        userIdField.setText(game.getStringSetting("login_uid", ""));
        userIdField.setMaxLength(16);
        passwordField = new PasswordInput();
        // Prefills the password field by reversing the letter shift used when it was saved.
        passwordField.setText(unshiftLetters(game.getStringSetting("firp", "")));
        passwordField.setMaxLength(16);

        guestNameField = new TextInput();
        guestNameField.setText(game.getStringSetting("login_guest_name", ""));
        guestNameField.setMaxLength(16);
        addComponent(userIdField);
        addComponent(passwordField);
        addComponent(guestNameField);

        StringResolver loc = AppRegistry.getPrimaryStrings();
        StringResolver sloc = AppRegistry.getSecondaryStrings();

        headlineLabel = new TextWidget(loc.getStringByName("s0_headline"));
        messageLabel = new TextWidget(loc.getStringByName("s0_message"));
        gameUserLabel = new TextWidget(loc.getStringByName("s0_to_game_user"));
        codenameLabel = new TextWidget(sloc.getStringByName("codename"));
        passwordLabel = new TextWidget(sloc.getStringByName("password"));
        guestLabel = new TextWidget(loc.getStringByName("s0_to_guest_user"));
        guestNameLabel = new TextWidget(loc.getStringByName("guest_name"));
        registerInfoLabel = new TextWidget(loc.getStringByName("s0_register_info"));

        connectButton = new LocalizedButton(loc.getStringByName("connect"));
        guestConnectButton = new LocalizedButton(loc.getStringByName("connect"));
        registerButton = new LocalizedButton(loc.getStringByName("register_user"));
        settingsButton = new LocalizedButton(sloc.getStringByName("settings"));
        helpButton = new LocalizedButton(sloc.getStringByName("help"));
        donationButton = new LocalizedButton(sloc.getStringByName("donation"));
        backButton = new LocalizedButton(sloc.getStringByName("back"));

        addComponent(headlineLabel);
        addComponent(messageLabel);
        addComponent(gameUserLabel);
        addComponent(codenameLabel);
        addComponent(passwordLabel);
        addComponent(guestLabel);
        addComponent(guestNameLabel);
        addComponent(registerInfoLabel);

        addComponent(connectButton);
        addComponent(guestConnectButton);
        addComponent(registerButton);
        addComponent(settingsButton);
        addComponent(helpButton);
        addComponent(donationButton);
        addComponent(backButton);

        helpScreen = new HelpScreen();

        // *** 内購ダイアログ
        int[] icons = new int[]{R.raw.donation_coffee_icon, R.raw.donation_tea_icon, R.raw.donation_green_tea_icon};
        boolean[] disablePurchased = new boolean[3];
        boolean[] disablePurchased2 = new boolean[3];
        // All three donation entries get true in both flag arrays, one per icon.
        for (int i = 2; i >= 0; i--) {
            disablePurchased[i] = true;
            disablePurchased2[i] = true;
        }
        // The shared back button is passed to the dialog, and onRowChanged also shows it in row 1.
        donationList = new PurchaseDialog(DonationConstants.donationKeys, icons, null, null, disablePurchased, disablePurchased2, backButton);
        donationList.setTitle(sloc.getStringByName("donation"));

        relayout();
        // Row 0 is selected only after every widget and both panels exist, because onRowChanged
        // touches each of them.
        setRow(0);
    }

    @Override
    protected void onDraw(CanvasPainter painter) {
        // Rows 1 and 2 draw only their panel in place of the scene's own components.
        if (row == 1) {
            helpScreen.draw(painter);
        } else if (row == 2) {
            donationList.draw(painter);
        } else {
            super.onDraw(painter);
        }
    }

    @Override
    protected void onUpdate() {
        super.onUpdate();
        if (row == 0) {
            if (loggedIn) {
                // The flag is cleared before switching scenes, so the switch happens only once.
                loggedIn = false;
                game.setEvent(new AreaSelectScene());
                close();
            }
        } else if (row == 1) {
            helpScreen.update();
        } else if (row == 2) {
            donationList.update();
        }
    }

    @Override
    protected void onRowChanged(int row) {
        // Row 0 shows the whole login form; the help and donation panels are enabled only in their
        // own rows, and the back button only there.
        userIdField.setVisible(row == 0);
        passwordField.setVisible(row == 0);
        guestNameField.setVisible(row == 0);
        connectButton.setVisible(row == 0);
        guestConnectButton.setVisible(row == 0);
        registerButton.setVisible(row == 0);
        settingsButton.setVisible(row == 0);
        headlineLabel.setVisible(row == 0);
        messageLabel.setVisible(row == 0);
        gameUserLabel.setVisible(row == 0);
        codenameLabel.setVisible(row == 0);
        passwordLabel.setVisible(row == 0);
        guestLabel.setVisible(row == 0);
        guestNameLabel.setVisible(row == 0);
        registerInfoLabel.setVisible(row == 0);
        helpButton.setVisible(row == 0);
        donationButton.setVisible(row == 0);
        helpScreen.setEnabled(row == 1);
        donationList.setEnabled(row == 2);
        backButton.setVisible(row == 1 || row == 2);

    }

    @Override
    protected void onLayout() {
        userIdField.setSize(260, 30);
        passwordField.setSize(260, 30);
        guestNameField.setSize(260, 30);
        headlineLabel.setCenterAligned(true);
        messageLabel.setCenterAligned(true);
        gameUserLabel.setCenterAligned(true);
        codenameLabel.setCenterAligned(true);
        passwordLabel.setCenterAligned(true);
        guestLabel.setCenterAligned(true);
        guestNameLabel.setCenterAligned(true);
        registerInfoLabel.setCenterAligned(true);

        int cx = game.getDrawWidth() / 2;
        headlineLabel.centerAt(cx, 70);
        messageLabel.centerAt(cx, 95);
        gameUserLabel.centerAt(cx, 155);
        int lw = Math.max(codenameLabel.getWidth(), passwordLabel.getWidth());
        // The width of one form line: label, 10 px gap, field, 20 px gap, button. With lw = 80, a
        // field of 260, a button of 100 and cx = 400, the total is 470, so lx = 165, the field
        // starts at 255 and the button at 535.
        int total = lw + 10 + userIdField.getWidth() + 20 + connectButton.getWidth();
        int lx = cx - total / 2;
        codenameLabel.setPosition(lx, 178);
        userIdField.setPosition(lx + lw + 10, 180);
        passwordLabel.setPosition(lx, 208);
        passwordField.setPosition(lx + lw + 10, 210);
        // The registered-user connect button sits on the password line, at y 210.
        connectButton.setPosition(lx + lw + 10 + userIdField.getWidth() + 20, 210);

        guestLabel.centerAt(cx, 280);
        lw = guestNameLabel.getWidth();
        total = lw + 10 + guestNameField.getWidth() + 20 + guestConnectButton.getWidth();
        lx = cx - total / 2;
        guestNameLabel.setPosition(lx, 303);
        guestNameField.setPosition(lx + lw + 10, 305);
        guestConnectButton.setPosition(lx + lw + 10 + guestNameField.getWidth() + 20, 305);

        registerInfoLabel.centerAt(cx, 380);
        SyncList<Widget> widgets = new SyncList<>();
        widgets.add(registerButton);
        widgets.add(settingsButton);
        widgets.add(helpButton);
        widgets.add(donationButton);
        // The four bottom buttons are laid out in a row at y 440 with 20 px gaps; the back button
        // uses the same spot because it is visible only when they are hidden.
        Widget.layoutRow(cx, 440, 20, widgets);
        backButton.centerAt(cx, 440);
        helpScreen.relayout();
        donationList.relayout();
    }


}
