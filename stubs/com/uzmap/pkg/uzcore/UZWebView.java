// Stand-in for the APICloud app engine's page view (com.uzmap.pkg.uzcore.UZWebView), which can't be had here:
// the web view of a page; the window it stands in is its parent layout.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

public class UZWebView extends WebView {
	public UZWebView(Context context) {
		super(context);
	}
}
