/*
 * Extends GeneralListAdapter with the news_list_item layout; populateView fills one row from a
 * News item and sets its tap handler. NewsFeedAdapter reuses it unchanged for the feed page.
 */
package com.mitario.baseapp.adapters;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.News;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.main.news.NewsFragment;
import com.mitario.baseapp.util.GeneralListAdapter;
import com.mitario.baseapp.util.PrefUtils;

import java.util.List;

/**
 * News rows: title, snippet and date. A tap on an article stores its link under "URLnews", which
 * WebLocalView opens, and shows the news fragment's web page.
 */
public class NewsListAdapter extends GeneralListAdapter<News> {
    /**
     * Protected so subclasses such as NewsFeedAdapter share it; it supplies the activity for the
     * list and the page switch on tap.
     */
    protected final MyFragment fragment;
    /**
     * When false the snippet is hidden for every row; when true it is still hidden for an empty
     * snippet.
     */
    private final boolean showSnippet;

    public NewsListAdapter(MyFragment fragment, List<News> news, boolean showSnippet) {
        super(fragment.getActivityOnScreen(), R.layout.news_list_item, news);
        this.fragment = fragment;
        this.showSnippet = showSnippet;
    }

    @Override
    protected void populateView(final News news, int position, View view, ViewGroup parent) {
        TextView title = (TextView) view.findViewById(R.id.news_title);
        TextView snippet = (TextView) view.findViewById(R.id.news_snippet);
        TextView date = (TextView) view.findViewById(R.id.news_date);

        title.setText(news.getTitle());
        snippet.setText(news.getSnippet());
        // Visibility is set both ways on every call so a row never keeps the state of the article
        // shown in it before.
        snippet.setVisibility(showSnippet && !TextUtils.isEmpty(news.getSnippet()) ? View.VISIBLE : View.GONE);
        date.setText(news.getDate());
        date.setVisibility(TextUtils.isEmpty(news.getDate()) ? View.GONE : View.VISIBLE);

        // The listener is set again on each bind and captures this row's final news item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "Loading" placeholder has no link to open.
                if (TextUtils.isEmpty(news.getLink())) {
                    return;
                }
                // The link has to be saved before the page switch, since the web page reads it
                // from the preferences.
                PrefUtils.saveToPrefs("URLnews", news.getLink());
                fragment.configurePage(NewsFragment.PageState.WEB_VIEW, MyFragment.ShiftStyle.SHIFT_LEFT);
            }
        });
    }
}
