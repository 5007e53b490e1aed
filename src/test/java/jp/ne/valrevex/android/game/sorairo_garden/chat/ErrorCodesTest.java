/*
 * Registers the app's string resources under Robolectric, then checks the alert title and message
 * for several server status codes. Each pair is read through ErrorCodes, which resolves them from
 * those registered strings, and -77 gets the generic error pair.
 */
package jp.ne.valrevex.android.game.sorairo_garden.chat;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.game.view.AppRegistry;
import app.game.view.StringResolver;

/** The title and message each server status code is shown with. */
@RunWith(RobolectricTestRunner.class)
public class ErrorCodesTest
{
    /**
     * Joins title and message with | so one assertEquals checks both.
     */
    private static String alert(String code)
    {
        return ErrorCodes.getErrorTitle(code) + "|" + ErrorCodes.getErrorMessage(code);
    }

    @Test
    public void messagesOfCodes()
    {
        // The resolver is registered before any lookup, and the same one serves as both primary
        // and secondary strings.
        Application app = RuntimeEnvironment.getApplication();
        StringResolver.setPackageName(app.getPackageName());
        AppRegistry.setSecondaryStrings(new StringResolver(app.getResources()));
        AppRegistry.setPrimaryStrings(AppRegistry.getSecondaryStrings());

        assertEquals("Login failed|The code name or password is wrong.", alert("-4"));
        assertEquals("Session expired|Your session has expired. Please log in again.", alert("-9"));
        assertEquals("Connection error|Could not connect to the server.", alert(ErrorCodes.ERROR_CONNECTION));
        assertEquals("Logged in elsewhere|You logged in from another device.", alert("-15"));
        // The $s placeholder is left unfilled, since only the raw message is looked up here.
        assertEquals("Refused|$s refused your challenge.", alert(ErrorCodes.ERROR.FIGHT_REQUEST_REFUSED));
        assertEquals("Error|A serious error occurred.", alert("-77"));
        // For -100 only the title is checked.
        assertEquals("Message from the administrator", ErrorCodes.getErrorTitle("-100"));
    }
}
