/*
 * Lets the user fetch a news feed from a typed URL and list it, parsing the feed either as XML on
 * a background AsyncTask or as JSON through GetGamesResultsFromServers.getNewsDrive.
 * configureForPageState wires the layout: it fills in the URL from preferences, checks the XML
 * option and binds a NewsFeedAdapter seeded with MainApplication.getNews(). The button handler
 * saves the URL, then picks a path by the checked radio button. Both paths deliver results on
 * callbacks that insert into the same adapter; the XML path replaces the shown items and the JSON
 * path appends to them.
 */
package com.mitario.baseapp.main.news;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.NewsFeedAdapter;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.News;
import com.mitario.baseapp.api.NewsXML;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;

import java.util.ArrayList;

public class NewsFeedView extends CustomWindow {
	private Enum backState;
	private int id = 0;
	/**
	 * Kept as a field so the result callbacks, created later inside the click handler, reach the
	 * adapter that is bound to the list.
	 */
	private NewsFeedAdapter adapter;

	public NewsFeedView(CustomFragment customFragment, Enum state) {
		super(customFragment, R.layout.news_feed_layout, R.drawable.ic_launcher);
		backState = state;
	}

	@Override
	public boolean currentPageGoBack() {
		return false;
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.news) + " stream";
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The save and clone items exist only in debug builds, so onOptionsItemSelected can
		// receive their ids only there.
		if (MainApplication.isDebug()) {
			inflater.inflate(R.menu.menu_save, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The save item is consumed with no action; the clone item replaces this page with the
		// ADD_NEWS page at once.
		if (item.getItemId() == R.id.save_menu_id) {
			return true;
		} else if (item.getItemId() == R.id.clone_menu_id) {
			fragment.configurePage(NewsFragment.PageState.ADD_NEWS, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void configureForPageState(ViewGroup mainContainer, LayoutInflater inflater, Resources res) {
		final ListView listView = (ListView) mainContainer.findViewById(R.id.news_list);
		String defaultURL = PrefUtils.loadFromPrefs("urlNews", "http://feeds.lotterypost.com/LotteryNews");
		final RadioButton rdXML = (RadioButton) mainContainer.findViewById(R.id.use_xml);
		final RadioButton rdJson = (RadioButton) mainContainer.findViewById(R.id.use_json);
		// XML is the checked parser every time the page is configured, whatever was chosen before.
		rdXML.setChecked(true);
		Button btnGetNews = (Button) mainContainer.findViewById(R.id.btn_get_news);
		final EditText newsUrl = (EditText) mainContainer.findViewById(R.id.news_url);
		newsUrl.setText(defaultURL);
		adapter = new NewsFeedAdapter(fragment, MainApplication.getNews(), true);
		listView.setAdapter(adapter);
		btnGetNews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Saving first means the field is filled with the URL just used the next time this
				// page is configured.
				PrefUtils.saveToPrefs("urlNews", newsUrl.getText().toString());
				if (rdXML.isChecked()) {
					Logs.logMsg("use XML");
					runAsyncTask(newsUrl.getText().toString(), new OnDataReceived() {

						@Override
						public void onInfoUpdated(ArrayList<News> newsResults) {
							// Clearing before inserting makes each XML fetch replace the list, and
							// inserting at getCount() appends, so 3 results land at positions 0, 1
							// and 2 in feed order.
							adapter.clear();
							for (News news : newsResults) {
								adapter.insert(news, adapter.getCount());
							}

							Toast.makeText(fragment.getActivityOnScreen(), "got news! size:" + newsResults.size(), Toast.LENGTH_SHORT)
									.show();
						}
					});
				} else if (rdJson.isChecked()) {
					Logs.logMsg("use json");
					GetGamesResultsFromServers.getNewsDrive(newsUrl.getText().toString(), new Listeners.OnDataReceived() {

						@SuppressWarnings("unchecked")
						@Override
						public void onInfoUpdated(ResponseOrError<?> result) {

							// The response holds the parsed News array; offline or on an error there is
							// none and nothing is added. Unlike the XML path, items are appended to
							// whatever the list already shows.
							if (result == null || !(result.response instanceof News[])) return;
							News[] sNews = (News[]) result.response;
							for (News news : sNews) {
								adapter.insert(news, adapter.getCount());
							}

							Toast.makeText(fragment.getActivityOnScreen(), "got news! size:" + sNews.length, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					// With neither option checked, the click only saves the URL and fetches
					// nothing.
					Logs.logMsg("use nothing");
				}
			}
		});

	}

	/**
	 * Callback for runAsyncTask, handed the parsed list on the UI thread.
	 */
	public static interface OnDataReceived {
		public void onInfoUpdated(ArrayList<News> newsResults);
	}

	/**
	 * Fetches and parses the feed off the UI thread, then reports to the listener from
	 * onPostExecute on the UI thread, where touching the adapter and showing a Toast are allowed.
	 * execute() passes no parameters, so doInBackground reads the captured url, not params.
	 */
	public void runAsyncTask(final String url, final OnDataReceived listener) {
		new AsyncTask<String, Integer, ArrayList<News>>() {
			@Override
			protected ArrayList<News> doInBackground(String... params) {

				return new NewsXML(url).fetchXML(url);
			}

			@Override
			protected void onPostExecute(ArrayList<News> news) {
				// A null listener only skips the callback; in debug builds the count toast still
				// shows.
				if (listener != null) {
					listener.onInfoUpdated(news);
				}
				if (MainApplication.isDebug()) {
					String msg = "Async:" + news.size();
					Logs.logMsg("response from Async task: finish with reading the articles." + news.size());
					Toast.makeText(MainApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
				}

			}
		}.execute();
	}
}
