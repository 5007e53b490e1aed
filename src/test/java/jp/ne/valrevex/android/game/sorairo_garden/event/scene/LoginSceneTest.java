/*
 * Drives the login screen by taps and typed text on a fresh Host tied to the local server in each
 * test, then reads the alert that follows or the scene that opens. start waits for the login scene
 * before any tap, and stop closes the host and resets the default locale. The alert helper closes
 * each dialog it reads so the next one can be told apart. Expected texts come from the app's own
 * strings wherever possible, so the checks hold whatever the wording.
 */
package jp.ne.valrevex.android.game.sorairo_garden.event.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.game.view.AppRegistry;
import d.a.a.b.c.screen.widget.Screen;
import jp.ne.valrevex.android.game.sorairo_garden.Host;
import jp.ne.valrevex.android.game.sorairo_garden.area.AreaSelectScene;
import jp.ne.valrevex.android.game.sorairo_garden.chat.ErrorCodes;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;

/** The login screen's jobs, run as a user does: member and guest log-in, language, register. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the screens lay out their buttons by measured text: taps need real fonts
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class LoginSceneTest
{
    private Host host;

    @Before
    public void start() throws Exception
    {
        Host.ensureServer(Host.LOCAL);
        host = new Host(Host.LOCAL);
        assertTrue(host.await(() -> host.top() instanceof LoginScene, 8000));
    }

    @After
    public void stop()
    {
        host.close();
        Locale.setDefault(Locale.US); // a language choice sets the JVM's default; later tests start in English
    }

    /** The title and message of the alert shown next (closing it), or null when none shows. */
    private String alert()
    {
        // The wait's result is ignored: if no dialog appears in 15 s, the check below returns
        // null.
        host.await(() -> Host.openDialog() != null, 15000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing())
            return null;
        // Dismissing it means the next alert() call does not take this dialog, still showing, for
        // a new one.
        d.dismiss();
        return shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
    }

    private String text(String name)
    {
        return AppRegistry.getPrimaryStrings().getStringByName(name);
    }

    @Test
    public void memberLogIn()
    {
        host.logIn("alice", "wrong-pass");
        // A wrong password gives the title and message of status -4.
        assertEquals(ErrorCodes.getErrorTitle("-4") + "|" + ErrorCodes.getErrorMessage("-4"), alert());

        // Taps the password field, types the right password and taps log-in; the coordinates fit
        // the screen size Host.SCREEN sets.
        host.tap(450, 225);
        host.type("alice-pass");
        host.tap(655, 222);
        assertTrue(host.await(() -> host.top() instanceof AreaSelectScene, 15000));
        // The display name "Alice" differs from the session's user id "alice".
        assertEquals("Alice", host.game.getMember().getName());
        assertEquals("alice", UserSession.getUserId());
    }

    /**
     * Fills the guest name field at fixed coordinates and presses the guest log-in button.
     */
    private void guest(String name)
    {
        host.tap(472, 319);
        host.type(name);
        host.tap(659, 317);
    }

    @Test
    public void guestLogIn()
    {
        String dup = text("TITLE_ERROR_DUP_NAME") + "|" + text("ERROR_DUP_NAME");
        // Each refused name raises an alert, which is read and closed before the next attempt.
        guest("");
        assertEquals(text("TITLE_ERROR_NAME") + "|" + text("ERROR_INPUT_EMPTY_NAME"), alert());
        // Both "Spammer", a banned word, and "DEV_MAKER" get the duplicate-name alert rather than
        // one of their own.
        guest("Spammer");
        assertEquals(dup, alert());
        guest("DEV_MAKER");
        assertEquals(dup, alert());
        // Ten characters are refused and nine pass below, so nine is the longest guest name
        // allowed.
        guest("abcdefghij");
        assertEquals(text("TITLE_ERROR_NAME") + "|" + text("ERROR_INPUT_LENGTH_OVER_GUEST_NAME"), alert());

        guest("abcdefghi");
        assertTrue(host.await(() -> host.top() instanceof AreaSelectScene, 15000));
        assertEquals("abcdefghi(guest)", host.game.getMember().getName());
        assertTrue(UserSession.isGuest() && UserSession.getUserId().startsWith("___"));
    }

    @Test
    public void languageScreen()
    {
        Screen login = host.top();
        // Opens the language screen, picks the entry at (560, 120) and confirms; a new login scene
        // replaces the old one, so the wait compares by identity.
        host.tap(399, 440);
        assertTrue(host.await(() -> host.top() instanceof LanguageSettingsScene, 3000));
        host.tap(560, 120);
        host.tap(445, 440);
        assertTrue(host.await(() -> host.top() instanceof LoginScene && host.top() != login, 5000));
        // Both the loaded strings and the saved "lang" setting now read es.
        assertEquals("es", text("lang"));
        assertEquals("es", host.game.getStringSetting("lang", ""));
    }

    @Test
    public void registerOpensBrowser()
    {
        // The register button starts a view intent for the local server's admin page, carrying the
        // current language as lang=en.
        host.tap(305, 440);
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://127.0.0.1/cgi-bin/tool/admin_user.html?lang=en", started.getDataString());
    }
}
