/*
 * Checks the news page from three sides: the list loads from the served feed and a tap opens the
 * article URL in help_web; NewsXML parses an edited feed file; and offline, the page falls back to
 * kept news or a loading row. AppHost launches the app, opens pages by their drawer names and
 * collects the texts on screen.
 */
package com.mitario.baseapp.jobs;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.mitario.baseapp.AppHost;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.News;
import com.mitario.baseapp.api.NewsXML;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: the news list comes from the news server and is kept for offline use; a tap opens the
 * article in WebLocalView.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {

    @Test
    public void newsFromServerAndTapOpensArticle() throws Exception {
        final Activity activity = AppHost.launch().get();
        AppHost.openPage(activity, "News");
        // eventually retries the checks up to 100 times, running the app 200 ms after each
        // failure, and lets the last failure through.
        PageSteps.eventually(new Runnable() {
            public void run() {
                List<String> texts = AppHost.texts(AppHost.screen(activity));
                assertTrue(texts.toString(), texts.contains("Powerball jackpot climbs to $485 million"));
            }
        });

        ListView list = activity.findViewById(R.id.news_list);
        // The second row is built through the adapter, and its click must load the article's link
        // into the WebView within the 1000 ms run.
        View row = list.getAdapter().getView(1, null, list);
        row.performClick();
        AppHost.run(1000);
        WebView web = activity.findViewById(R.id.help_web);
        assertEquals("https://www.megamillions.com/News.aspx", shadowOf(web).getLastLoadedUrl());
    }

    /** An RSS feed's items keep their own title, text and link (NewsXML). */
    @Test
    public void rssItemsKeepTheirTitleTextAndLink() throws Exception {
        AppHost.launch();
        // The served data copy is edited before the fetch, so the parser reads the changed file.
        File feed = new File(AppHost.serveDataCopy(), "feeds.lotterypost.com/LotteryNews");
        String xml = new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8);
        // An author element is added after the first item's description, so the parser must pick
        // title, text and link by tag, not by their position in the item.
        Files.write(feed.toPath(), xml.replace("night.</description>", "night.</description>\n<author>Staff</author>").getBytes(StandardCharsets.UTF_8));
        String url = "http://feeds.lotterypost.com/LotteryNews";
        News first = new NewsXML(url).fetchXML(url).get(0);
        assertEquals("Powerball jackpot climbs to $485 million", first.getTitle());
        assertEquals("No ticket matched all six numbers on Wednesday night.", first.getSnippet());
        assertEquals("https://www.powerball.com/news", first.getLink());
    }

    @Test
    public void withoutNetworkTheKeptNewsShowOrTheLoadingRow() throws Exception {
        Activity activity = AppHost.launch().get();
        AppHost.openPage(activity, "News");
        // the app starts again (no news in memory) without network
        ConnectivityManager network = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        MainApplication.setNews(null);
        AppHost.openPage(activity, "Generate");
        AppHost.openPage(activity, "News");
        assertTrue(AppHost.texts(AppHost.screen(activity)).contains("SuperLotto Plus jackpot reaches $21 million"));

        // nothing kept either
        PrefUtils.saveToPrefs("NEWS_SAVED", "");
        AppHost.openPage(activity, "Generate");
        AppHost.openPage(activity, "News");
        List<String> texts = AppHost.texts(AppHost.screen(activity));
        assertTrue(texts.contains("Loading"));
        assertFalse(texts.contains("SuperLotto Plus jackpot reaches $21 million"));
    }
}
