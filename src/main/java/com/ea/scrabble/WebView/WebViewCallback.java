/*
 * Receives the result string of the web authentication flow.
 */
package com.ea.scrabble.WebView;

public interface WebViewCallback
{
	public void callback(String url);
}
