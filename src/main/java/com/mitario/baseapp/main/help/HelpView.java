/*
 * Shows localized help in a WebView by reading an HTML file kept in the app's cache directory.
 * When that file is absent, a server call is asked to fetch it, and the owning fragment then
 * refreshes its current state. Back navigation leaves help for the home page.
 */
package com.mitario.baseapp.main.help;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.main.landing.LandingFragment;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.PrefUtils;

import java.io.File;

public class HelpView extends CustomWindow {

	private Enum backState;
	private int id = 0;
	
	public HelpView(CustomFragment fragment, Enum backState) {
		// Inside a LandingFragment the action bar icon is a tiny transparent block instead of the
		// launcher icon.
		super(fragment, R.layout.help_layout, fragment instanceof LandingFragment ? R.drawable.tiny_transparent_block : R.drawable.ic_launcher);
		this.backState = backState;
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.help_st);
	}
	
	@Override
	public void configureForPageState(ViewGroup pageLayout, LayoutInflater inflater, Resources res) {
		WebView helpWeb		= (WebView) pageLayout.findViewById(R.id.help_web);
		WebSettings webSettings = helpWeb.getSettings();
		webSettings.setJavaScriptEnabled(false);
		
		String limba	= PrefUtils.loadFromPrefs("defaultLimba", "en");
		// The language preference picks the file and defaults to English, so "en" gives
		// help_EN.html.
		String filename = "help_" + limba.toUpperCase() + ".html";

		File file =  new File(MainApplication.getAppContext().getCacheDir(), filename);
		// The #mainPage anchor points the loaded page at that section.
		if (file.exists())
			helpWeb.loadUrl("file:///" + file.getAbsoluteFile().toString() + "#mainPage");
		else
			// download the help file, then reload this page
			GetGamesResultsFromServers.getHelpFilesDrive(PrefUtils.loadFromPrefs("defaultLimba", "en"), new Listeners.OnDataReceived() {
				@Override
				public void onInfoUpdated(ResponseOrError<?> response) {
					// The refresh happens only for a non-null, valid response with non-empty text;
					// otherwise nothing is loaded here and no retry is made.
					if (response != null && response.isValid() && !TextUtils.isEmpty(response.getResponse().toString())){
						fragment.refreshCurrentState();
					}
				}
			});
	}
	

	@Override
	public boolean currentPageGoBack() {
		// Back on Help goes to the generate page.
		((DrawerFragmentActivity) fragment.getActivityOnScreen()).moveAppToPage(R.string.home);
		return true;
	}
}
