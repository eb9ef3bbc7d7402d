/*
 * Shows a local help page in a WebView and, on back, returns to the state it was built with,
 * sliding right.
 */
package com.mitario.baseapp.main.news;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.PrefUtils;

import java.io.File;

public class WebLocalView extends CustomWindow {
	private Enum backState;
	private int id = 0;
	private String url;

	public WebLocalView(CustomFragment fragment, Enum state) {
		super(fragment, R.layout.help_layout, R.drawable.ic_back);
		backState = state;
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.news);
	}

	@Override
	public boolean currentPageGoBack() {
		fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
		return true;
	}

	@Override
	public void configureForPageState(ViewGroup mainContainer, LayoutInflater inflater, Resources res) {
		final WebView helpWeb = (WebView) mainContainer.findViewById(R.id.help_web);
		// With JavaScript off, the loaded page must render without scripts.
		helpWeb.getSettings().setJavaScriptEnabled(false);
		helpWeb.getSettings().setLoadWithOverviewMode(true);
		helpWeb.setWebViewClient(new WebViewLocal());
		// The file name comes from the language preference, so "en" gives help_EN.html in the app
		// cache directory, opened at the #mainPage anchor. A URL saved under "URLnews" takes
		// precedence over this path.
		String fileName = "help_" + PrefUtils.loadFromPrefs("defaultLimba", "en").toUpperCase() + ".html";
		url = "file:///" + new File(MainApplication.getAppContext().getCacheDir(), fileName).getAbsoluteFile().toString() + "#mainPage";
		url = PrefUtils.loadFromPrefs("URLnews", url);
		helpWeb.loadUrl(url);
	}
}
