// Stand-in for the APICloud app engine's module base class (com.uzmap.pkg.uzcore.uzmodule.UZModule), which
// can't be had here: a module belongs to a page's UZWebView and may put native views into the page's window.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
	private final UZWebView mWebView;

	public UZModule(UZWebView webView) {
		mWebView = webView;
	}

	public Context getContext() {
		return mWebView.getContext();
	}

	/** Adds the view to the window that holds the page. */
	public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
		((ViewGroup) mWebView.getParent()).addView(view, params);
	}

	public void removeViewFromCurWindow(View view) {
		((ViewGroup) mWebView.getParent()).removeView(view);
	}
}
