package com.mitario.baseapp.api;

import com.google.gson.Gson;
import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.MainApplication;

/**
 * One news article, from the news server's JSON (same field names) or from an RSS item (NewsXML).
 */
public class News {

    private String title;
    private String snippet;
    private String link;
    private String date;

    public News() {
    }

    public News(News news) {
        title = news.title;
        snippet = news.snippet;
        link = news.link;
        date = news.date;
    }

    /**
     * The row shown while no news is there yet: titled "Loading" when loading is true.
     */
    public News(boolean loading) {
        if (loading)
            title = MainApplication.getAppContext().getString(R.string.loading);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * JSON object with the field names, as Gson reads it back into a News.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
