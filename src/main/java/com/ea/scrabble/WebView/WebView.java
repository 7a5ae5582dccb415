/*
 * Hosts an OAuth page inside a full-screen activity and reports its outcome through a static
 * WebViewCallback. showAuthView stores the callback in sCallback and starts the activity with the
 * URL as an extra. onCreate hands that callback to a LoadingInterface, which page JavaScript
 * reaches as INTERFACE. On every page start and finish the client injects script that sends the
 * body HTML to that interface, which reports the first non-empty JSON object it finds and closes
 * the activity. A redirect to a localhost or nucleus:rest URL instead closes the activity and
 * reports "{code:null}".
 */
package com.ea.scrabble.WebView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ea.scrabble.R;

public class WebView extends Activity
{
    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
    }

    @Override
    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        isLoaded = false;

        // The handler captures sCallback as it is at this moment, so showAuthView must set it
        // before the activity starts; after reporting, the handler also clears sCallback, so only
        // one report goes out.
        htmlHandler = new LoadingInterface(this, sCallback);

        setContentView(R.layout.webviewlayout);
        
        progressBar = findViewById(R.id.originProgressBar);

        webView = findViewById(R.id.originWebView);
        backgroundView = findViewById(R.id.originBackground);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Page script reaches htmlHandler.outputHTML under the name INTERFACE, and the injected
        // loadUrl calls below depend on that name.
        webView.addJavascriptInterface(htmlHandler, "INTERFACE");

        // Show the loading screen until the first page has finished
        webView.setVisibility(View.GONE);
        backgroundView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        Bundle bundleValues = getIntent().getExtras();

        // Without an Oauth_URL extra nothing is loaded and the loading screen stays up.
        if (bundleValues.containsKey("Oauth_URL"))
        {
            webView.loadUrl(bundleValues.getString("Oauth_URL"));

            webView.setWebViewClient(new WebViewClient()
            {
                public void onPageFinished(android.webkit.WebView view, String url)
                {
                    // isLoaded makes the switch from loading screen to page happen once, on the
                    // first finished load, not again on each redirect.
                    if(!isLoaded)
                    {
                        webView.setVisibility(View.VISIBLE);
                        backgroundView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        isLoaded = true;
                    }

                    super.onPageFinished(view, url);

                    // Sends the rendered body, wrapped in html tags, to outputHTML; if it holds a
                    // JSON object the callback fires and the activity finishes.
                    view.loadUrl("javascript:INTERFACE.outputHTML('<html>'+document.getElementsByTagName('body')[0].innerHTML+'</html>');");
                } // eo onPageFinished()

                public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon)
                {
                    view.loadUrl("javascript:INTERFACE.outputHTML('<html>'+document.getElementsByTagName('body')[0].innerHTML+'</html>');");

                    // Nulling sCallback after the "{code:null}" report keeps a later page event
                    // from reporting a second time for the same login.
                    if ( url.contains("localhost") || url.contains("nucleus:rest") )
                    {
                        finish();

                        if (sCallback != null)
                        {
                            sCallback.callback("{code:null}");

                            sCallback = null;
                        }
                    }

                    else if ( url.contains("connect/auth") && url.contains("fid") )
                    {
                        view.setVisibility(View.GONE);
                    }
                } // eo onPageStarted()
            });
        }
    } // eo onCreate()

    private LoadingInterface htmlHandler = null;
    static WebViewCallback sCallback;

    protected android.webkit.WebView webView;
    protected ProgressBar progressBar;
    protected SurfaceView backgroundView;
    protected boolean isLoaded = false;

    public static void showAuthView(String oauthURL, String redirectURL, WebViewCallback inCallback, Activity activity)
    {
        if (activity != null)
        {
            Intent authIntent = new Intent(activity, WebView.class);
            authIntent.putExtra("Oauth_URL", oauthURL); 
            authIntent.putExtra("Redirect_URL", redirectURL); 
            
            // Set before startActivity because onCreate reads sCallback when it builds the
            // LoadingInterface; there is one static slot, so a second call replaces a pending
            // callback.
            sCallback = inCallback;
            activity.startActivity(authIntent);
        }
    }

    

}
