/*
 * Robolectric tests of the sign-in web page. showAuthView starts the WebView activity from a plain
 * activity, and the test builds that activity from the started intent. The page is hidden behind a
 * background and a progress bar until it has loaded. It then asks the page for its HTML through a
 * JavaScript bridge and reports the first JSON body it finds to the callback. A redirect to
 * localhost with no JSON reports {code:null}. Either way the callback hears a single result and
 * the activity finishes.
 */
package com.ea.scrabble.WebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import com.ea.scrabble.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private static final String AUTH = "https://accounts.game.test/connect/auth?client_id=words";

    private final List<String> results = new ArrayList<>();
    private WebView page;
    private android.webkit.WebView browser;

    private ShadowWebView open() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback appends every result it receives, so results shows both how many results
        // came back and what they were.
        WebView.showAuthView(AUTH, "http://localhost/done", results::add, game);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(WebView.class.getName(), started.getComponent().getClassName());
        page = Robolectric.buildActivity(WebView.class, started).setup().get();
        browser = page.findViewById(R.id.originWebView);
        return shadowOf(browser);
    }

    @Test
    public void pageLoadsBehindTheLoadingViewsAndReportsItsJsonOnce() {
        ShadowWebView shadow = open();
        assertEquals(AUTH, shadow.getLastLoadedUrl());
        // Until the page finishes, the browser is hidden and the background and progress bar cover
        // it.
        assertEquals(View.GONE, browser.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.originBackground).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.originProgressBar).getVisibility());

        shadow.getWebViewClient().onPageFinished(browser, AUTH);
        assertEquals(View.VISIBLE, browser.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.originBackground).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.originProgressBar).getVisibility());
        // On page finish the views swap and the page's HTML is requested through the INTERFACE
        // bridge.
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:INTERFACE.outputHTML("));

        LoadingInterface bridge = (LoadingInterface) shadow.getJavascriptInterface("INTERFACE");
        // Plain HTML and text that only looks like braces are ignored. The first JSON in a pre
        // element is reported, and later JSON and the localhost redirect add nothing.
        bridge.outputHTML("<html>Signing in</html>");
        bridge.outputHTML("<html>} {</html>");
        bridge.outputHTML("<html><pre>{\"code\":\"QX-1\"}</pre></html>");
        bridge.outputHTML("<html><pre>{\"code\":\"QX-2\"}</pre></html>");
        shadow.getWebViewClient().onPageStarted(browser, "http://localhost/done", null);
        assertEquals(Arrays.asList("{\"code\":\"QX-1\"}"), results);
        assertTrue(page.isFinishing());
    }

    @Test
    public void redirectToLocalhostReportsNoCodeOnce() {
        WebViewClient client = open().getWebViewClient();
        // Starting a page that is not localhost reports nothing.
        client.onPageStarted(browser, "https://accounts.game.test/login", null);
        assertEquals(Arrays.asList(), results);

        client.onPageStarted(browser, "http://localhost/done?code=1", null);
        client.onPageStarted(browser, "nucleus:rest?code=2", null);
        // The first localhost redirect reports a null code and finishes the page; the later
        // redirect is not reported.
        assertEquals(Arrays.asList("{code:null}"), results);
        assertTrue(page.isFinishing());
    }
}
