/*
 * Bundles title, url, content and mode as public fields with no checks; unset strings stay null
 * and mode stays 0.
 */
package com.ali.auth.third.ui.webview;

public class WebViewParams {

	public String title;
	public String url;
	public String content;
	public int mode;
}
