package com.ea.scrabble.WebView;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge object exposed to page JavaScript. It receives the page body markup and passes the first
 * JSON object found in it to the callback at most once.
 */
final class LoadingInterface
{
    LoadingInterface(Activity act, WebViewCallback cb)
    {
        _callBack = cb;
        _activity = act;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void outputHTML(String html)
    {       
        response = html;
        

        if (_callBack != null)
        {
            // Get json string from html
            int start = html.indexOf("{");
            // The slice runs from the first "{" to the first "}", so only a flat object parses.
            // For example, "<html>{a:1}</html>" gives "{a:1}"; a page without such a slice gives "".
            int end   = html.indexOf("}") + 1;

            String jsonStr = (start >= 0 && end > start) ? html.substring(start, end) : "";

            JSONObject json = null;
            try
            {
                json = new JSONObject(jsonStr);
            }
            catch (JSONException e) {}

            // Did we receive a JSON object back?
            if (_activity != null && json != null && json.length() > 0)
            {
                _callBack.callback(json.toString());

                // Clearing the callback here and in WebView keeps later page loads and redirects
                // from reporting again.
                if (WebView.sCallback == _callBack) WebView.sCallback = null;
                _callBack = null;
                
                _activity.finish();
            }
        }
    }
    
    public String response;

    public WebViewCallback _callBack = null;
    
    public Activity _activity        = null;
}
