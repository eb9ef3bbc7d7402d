/*
 * Reads title, link and snippet from the form. If the trimmed title is blank, it shows a hint
 * toast and stays on the page. Otherwise it builds a News dated now and puts it first in the news
 * list. It stores that list both in MainApplication and in prefs. It then closes the keyboard and
 * returns to backState.
 */
package com.mitario.baseapp.main.news;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.News;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;

import java.util.ArrayList;

/**
 * Debug page: adds a typed article on top of the news list and keeps the list for offline use
 * under "NEWS_SAVED", as a news download does.
 */
public class AddNewsView extends CustomWindow {
    /**
     * The page this one returns to, both on Back and after an article is added.
     */
    private Enum backState;

    public AddNewsView(CustomFragment fragment, Enum backState) {
        super(fragment, R.layout.add_news_layout, R.drawable.ic_back);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.news);
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        // Returning true consumes Back here, so the host does not handle it as well.
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources resources) {
        final EditText title = (EditText) pageView.findViewById(R.id.news_title_edit);
        final EditText link = (EditText) pageView.findViewById(R.id.news_link_edit);
        final EditText snippet = (EditText) pageView.findViewById(R.id.news_snippet_edit);

        pageView.findViewById(R.id.btn_add_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the title is required, and text of just spaces counts as empty after trim.
                // Link and snippet may stay empty and are saved as empty strings.
                if (TextUtils.isEmpty(title.getText().toString().trim())) {
                    Toast.makeText(fragment.getActivityOnScreen(), R.string.news_title_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                News news = new News();
                news.setTitle(title.getText().toString().trim());
                news.setLink(link.getText().toString().trim());
                news.setSnippet(snippet.getText().toString().trim());
                // The date is the current time, written in the dashed date format of TimeUtil.
                news.setDate(TimeUtil.getDateAsStringDashes(System.currentTimeMillis()));

                // The new list is a copy of MainApplication's list. Inserting at index 0 puts the
                // new article first: with three stored articles, it becomes item 0 of four.
                ArrayList<News> allNews = new ArrayList<News>(MainApplication.getNews());
                allNews.add(0, news);
                MainApplication.setNews(allNews);
                // The whole list is written, not just the new article, and it replaces the earlier
                // value under this key.
                PrefUtils.saveToPrefs("NEWS_SAVED", new Gson().toJson(allNews));

                // The keyboard is closed before the page changes.
                closeKeyboard(v);
                fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
            }
        });
    }
}
