package com.mitario.baseapp.adapters;

import com.mitario.baseapp.api.News;
import com.mitario.baseapp.drawer.MyFragment;

import java.util.List;

/**
 * Rows of the debug feed page (NewsFeedView): the articles read from a typed feed address, shown
 * and opened like the news list.
 */
public class NewsFeedAdapter extends NewsListAdapter {

    public NewsFeedAdapter(MyFragment fragment, List<News> news, boolean showSnippet) {
        super(fragment, news, showSnippet);
    }
}
