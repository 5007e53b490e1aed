/*
 * Drives the help screen reached from the login scene, with the app started against the local
 * server and taps given in game coordinates that Host scales to the window. The six link buttons
 * are tapped in turn, and each must produce a VIEW intent whose data is the game's matching URL.
 * The report button must clear the error log logged beforehand and show the version message. Then,
 * with the game pointed at another server, a link tap must end in the connection-error alert and
 * start nothing.
 */
package d.a.a.b.c.screen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.game.view.AppRegistry;
import jp.ne.valrevex.android.game.sorairo_garden.Host;
import jp.ne.valrevex.android.game.sorairo_garden.SorairoGardenGame;
import jp.ne.valrevex.android.game.sorairo_garden.event.scene.LoginScene;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // taps at the buttons as laid out with real text sizes
@Config(qualifiers = Host.SCREEN, shadows = Host.HostSurfaceView.class)
public class HelpScreenTest
{
    /** Help from the login screen: each link checks the connection, then opens the browser; the error log is sent. */
    @Test
    public void linksOpenTheBrowserAfterTheConnectionTestAndTheErrorReportIsSent() throws Exception
    {
        Host.ensureServer(Host.LOCAL);
        Host host = new Host(Host.LOCAL);
        SorairoGardenGame game = host.game;
        assertTrue(host.await(() -> host.top() instanceof LoginScene, 8000));
        LoginScene login = (LoginScene)host.top();
        // Gives the game an error log, so the report button has something to send and
        // hasErrorLog() starts out true.
        game.logError(new Exception("help screen test"));
        // The test expects this tap to move the login scene's row to 1; the tap at (445, 440) at
        // the end must bring it back to 0.
        host.tap(482, 440);
        assertTrue(host.await(() -> login.row == 1, 2000));

        ShadowActivity activity = shadowOf(host.activity);
        float[][] buttons = {{341, 128}, {548, 128}, {341, 188}, {548, 188}, {341, 248}, {548, 248}};
        String[] urls = {game.getMaterialListUrl(), game.getFaqUrl(), game.getGameListUrl(), game.getTranslationUrl(),
                game.getPrivacyPolicyUrl(), game.getSupportMeUrl()};
        // A one-element array lets the await lambda store the intent it polls, because a lambda
        // can't assign a local variable.
        Intent[] started = new Intent[1];
        for (int i = 0; i < buttons.length; i++)
        {
            host.tap(buttons[i][0], buttons[i][1]);
            // getNextStartedActivity() takes each intent off the queue, so every poll sees only
            // what this tap started; the URL as the message names the failing button.
            assertTrue(urls[i], host.await(() -> (started[0] = activity.getNextStartedActivity()) != null, 5000));
            assertEquals(Intent.ACTION_VIEW, started[0].getAction());
            assertEquals(urls[i], started[0].getDataString());
        }

        host.tap(341, 388);
        assertTrue(host.await(() -> !game.hasErrorLog(), 5000));
        assertTrue(host.await(() -> alert().contains(text("check_app_version")), 3000));

        // After this, the test expects the connection check to fail, so the link must show
        // ERROR_INTERNET_CONNECTION and the started-activity queue must stay empty.
        game.setServer("http://127.0.0.2");
        host.tap(341, 128);
        assertTrue(host.await(() -> alert().equals(text("ERROR_INTERNET_CONNECTION")), 5000));
        assertNull(activity.getNextStartedActivity());

        host.tap(445, 440);
        assertTrue(host.await(() -> login.row == 0, 2000));
        host.close();
    }

    /**
     * Returns "" while no dialog has been shown, so the callers' contains() and equals() calls
     * have a string to work on before any alert exists.
     */
    private static String alert()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Reads the expected text by its name from the app's own strings, so the assertions don't
     * depend on literal wording.
     */
    private static String text(String name)
    {
        return AppRegistry.getSecondaryStrings().getStringByName(name);
    }
}
