/*
 * Robolectric tests of the Facebook calls the game activity exposes. Sharing links and media and
 * sending game requests all start the web dialog activity for a result. The tests read the
 * dialog's URL and extras from the next started activity, then feed a result back through the
 * activity to check the callback strings. The current AccessToken decides whether a session exists
 * and whether data access has expired, so each test starts with it cleared.
 */
package com.ea.scrabble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ea.scrabble.facebook.ScrabbleFacebook;
import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private UnityPlayerNativeActivity activity;
    private ShadowActivity shadow;
    private final List<String> results = new ArrayList<>();

    @Before
    public void launch() {
        activity = GameHost.launch().get();
        shadow = shadowOf(activity);
        // The token is static, so clearing it keeps one test's session from leaking into the next.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void shareLinkShowsTheWebDialogWithUrlAndQuote() {
        // FacebookShareLink reports true once it has started the dialog; the quote and the URL
        // become separate extras.
        assertTrue(activity.FacebookShareLink("Played QUIXOTIC", "name", "media", "https://game.test/board/1"));

        Intent dialog = shadow.getNextStartedActivityForResult().intent;
        assertEquals("https://www.facebook.com/dialog/share", dialog.getDataString());
        assertEquals("WEB", dialog.getStringExtra("mode"));
        assertEquals("https://game.test/board/1", dialog.getStringExtra("href"));
        assertEquals("Played QUIXOTIC", dialog.getStringExtra("quote"));
    }

    @Test
    public void shareMediaShowsAnOpenGraphGameInAPlaysAction() {
        activity.FacebookShareMedia("name", "Title", "Description", "https://game.test/i.png", "https://game.test/");

        Intent dialog = shadow.getNextStartedActivityForResult().intent;
        assertEquals("https://www.facebook.com/dialog/share_open_graph", dialog.getDataString());
        assertEquals("WEB", dialog.getStringExtra("mode"));
        // The media share is an Open Graph games.plays action whose game object carries the title,
        // description, URL and image. The preview property names that object.
        assertEquals("game", dialog.getStringExtra("preview_property_name"));
        Bundle action = dialog.getBundleExtra("action");
        assertEquals("games.plays", action.getString("action_type"));
        Bundle game = action.getBundle("game");
        assertEquals("game", game.getString("og:type"));
        assertEquals("Title", game.getString("og:title"));
        assertEquals("Description", game.getString("og:description"));
        assertEquals("https://game.test/", game.getString("og:url"));
        assertEquals("https://game.test/i.png", game.getString("og:image"));
    }

    @Test
    public void dataAccessExpiryFollowsTheCurrentTokenAndReauthorisationSignsIn() {
        // Data access counts as expired when there is no token at all, and when the token's expiry
        // is in the past; a token one minute ahead is valid.
        assertTrue(activity.IsDataAccessExpired());
        AccessToken.setCurrentAccessToken(new AccessToken(new Date(System.currentTimeMillis() + 60000)));
        assertFalse(activity.IsDataAccessExpired());
        AccessToken.setCurrentAccessToken(new AccessToken(new Date(System.currentTimeMillis() - 60000)));
        assertTrue(activity.IsDataAccessExpired());

        activity.ReauthorizeDataAccess();
        // Reauthorisation starts a sign-in whose URL asks for auth_type=reauthorize.
        assertTrue(shadow.getNextStartedActivityForResult().intent.getDataString().contains("auth_type=reauthorize"));
    }

    @Test
    public void gameRequestResultsComeBackThroughTheActivity() {
        // A game request needs a live session, so a token valid for another minute is installed
        // first.
        AccessToken.setCurrentAccessToken(new AccessToken(new Date(System.currentTimeMillis() + 60000)));

        Intent dialog = showGameRequest("11,22", null, results);
        // The comma-separated ids become the to list, and a null title falls back to the message
        // Game Request.
        assertEquals(Arrays.asList("11", "22"), dialog.getStringArrayListExtra("to"));
        assertEquals("Game Request", dialog.getStringExtra("message"));
        shadow.receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra("request", "req-9"));
        // Success gives the callback the request id and an empty error string.
        assertEquals(Arrays.asList("req-9", ""), results);

        List<String> cancelled = new ArrayList<>();
        dialog = showGameRequest("11", "Play me", cancelled);
        assertEquals("Play me", dialog.getStringExtra("message"));
        shadow.receiveResult(dialog, Activity.RESULT_CANCELED, new Intent());
        // A cancelled dialog gives an empty id and User canceled request.
        assertEquals(Arrays.asList("", "User canceled request"), cancelled);

        List<String> failed = new ArrayList<>();
        // A result that is OK but carries an error extra still counts as a failure: empty id and
        // Request failed.
        shadow.receiveResult(showGameRequest("11", null, failed), Activity.RESULT_OK, new Intent().putExtra("error", "boom"));
        assertEquals(Arrays.asList("", "Request failed"), failed);
        // Each request's callback heard its own result once, none of the later ones.
        assertEquals(Arrays.asList("req-9", ""), results);
        assertEquals(Arrays.asList("", "User canceled request"), cancelled);
    }

    @Test
    public void gameRequestWithoutSessionFailsAtOnce() {
        // With no session the callback fails at once and no dialog is started.
        ScrabbleFacebook.ShowGameRequestDialog("11", null, (id, error) -> results.addAll(Arrays.asList(id, error)));

        assertEquals(Arrays.asList("", "Request failed as there is no active session."), results);
        assertNull(shadow.getNextStartedActivityForResult());
    }

    /**
     * Shows a request whose callback appends its id and error to the given list, then checks that
     * the started dialog is the apprequests page.
     */
    private Intent showGameRequest(String ids, String title, List<String> into) {
        ScrabbleFacebook.ShowGameRequestDialog(ids, title, (id, error) -> into.addAll(Arrays.asList(id, error)));
        Intent dialog = shadow.getNextStartedActivityForResult().intent;
        assertEquals("https://www.facebook.com/dialog/apprequests", dialog.getDataString());
        return dialog;
    }
}
