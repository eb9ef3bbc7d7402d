/*
 * Shows the news list, preferring the in-memory MainApplication.getNews() list. When that list is
 * empty, it falls back to news saved as JSON in preferences, or to a single placeholder item, and
 * asks the server for news again. The server callback rebuilds the page through
 * refreshCurrentState, which re-enters configureForPageState and takes the first branch once the
 * in-memory list has items. The debug menu leads to the NEWS_GETTER page.
 */
package com.mitario.baseapp.main.news;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.NewsListAdapter;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.News;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;

import java.util.ArrayList;

public class NewsView extends CustomWindow {
	private Enum backState;
	private int id = 0;
	private NewsListAdapter adapter;

	public NewsView(CustomFragment customFragment, Enum state) {
		super(customFragment, R.layout.news_list_layout, R.drawable.ic_launcher);
		backState = state;
	}

	@Override
	public boolean currentPageGoBack() {
		return false;
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.news);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (MainApplication.isDebug()) {
			inflater.inflate(R.menu.menu_save, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.save_menu_id) {
			return true;
		} else if (item.getItemId() == R.id.clone_menu_id) {
			fragment.configurePage(NewsFragment.PageState.NEWS_GETTER, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void configureForPageState(ViewGroup mainContainer, LayoutInflater inflater, Resources res) {
		final ListView listView = (ListView) mainContainer.findViewById(R.id.news_list);

		// A null list and an empty list both take the fallback branch, so the first branch always
		// has an item 0 for the analytics event.
		if (!(MainApplication.getNews() == null || MainApplication.getNews().size() < 1)) {
			adapter = new NewsListAdapter(fragment, MainApplication.getNews(), true);
			listView.setAdapter(adapter);
			// The analytics call is wrapped so that a failure there cannot stop page setup; the
			// list is already bound by this point.
			try {
				Logs.pushClickedEvents("NEWS", Constants.LIST_SIZE + "_" + adapter.getCount(), "frst_" + adapter.getItem(0).getTitle(),
						"frst_" + adapter.getItem(0).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Gson gson = new Gson();
			String json = PrefUtils.loadFromPrefs("NEWS_SAVED", "");
			Logs.logMsg("news Saved:" + json);
			// Gson gives null for an empty string, which is why the isEmpty check below must run
			// before arrayNews is iterated.
			News[] arrayNews = gson.fromJson(json, News[].class);
			ArrayList<News> listNews = new ArrayList<News>();
			if (TextUtils.isEmpty(json)) {
				// News(true) adds one entry so the list is not blank while news is requested; with
				// nothing saved, the event below reports a count of 1.
				listNews.add(new News(true));
			} else {
				for (News news : arrayNews) {
					listNews.add(news);
				}
			}
			adapter = new NewsListAdapter(fragment, listNews, true);
			listView.setAdapter(adapter);
			try {
				Logs.pushClickedEvents("NEWS", Constants.LIST_SIZE + "_" + adapter.getCount(), "frst_EMPTY", "frst_EMPTY");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// getting the news again when it is empty
			GetGamesResultsFromServers.getNewsDrive(null, new Listeners.OnDataReceived() {

				// The result is not read; refreshing rebuilds this page, which takes the first
				// branch, only once the in-memory list is no longer empty (offline or on an error
				// it stays empty, and a rebuild would ask again without end).
				@Override
				public void onInfoUpdated(ResponseOrError<?> result) {
					if (MainApplication.getNews().size() > 0) fragment.refreshCurrentState();
				}
			});
		}
	}
}
