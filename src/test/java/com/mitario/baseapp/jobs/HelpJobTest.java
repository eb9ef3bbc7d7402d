/*
 * Checks the help page, which loads a help HTML file from the cache directory into the WebView
 * with the "#mainPage" anchor. The first test expects the served English text, and after the
 * language spinner changes, the served Romanian text. The second test points the baseapp.server
 * property at a port with nothing listening and deletes the cached file, so the page must write
 * the bundled help_en resource instead. assertShows passes its URL and content checks to
 * PageSteps.eventually.
 */
package com.mitario.baseapp.jobs;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Spinner;

import com.mitario.baseapp.AppHost;
import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: the help page in a WebView, downloaded in the chosen language, or written from the
 * bundled help_en / help_ro when it cannot be downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpJobTest {

    @Test
    public void helpIsDownloadedInTheChosenLanguage() throws Exception {
        Activity activity = AppHost.launch().get();
        AppHost.openPage(activity, "Help");
        assertShows(activity, "help_EN.html", read(new File("stubs/server-data/app-links.example/xHsh")));
        activity.onBackPressed(); // Back goes to the generate page
        PageSteps.until(PageSteps.shows((DrawerFragmentActivity) activity, R.id.imgRefresh));

        AppHost.openPage(activity, "Settings");
        Spinner language = activity.findViewById(R.id.spinner1Set);
        language.setSelection(2); // Română
        AppHost.run(3000);
        // With Romanian chosen, the drawer entry is labelled "Ajutor".
        AppHost.openPage(activity, "Ajutor");
        assertShows(activity, "help_RO.html", read(new File("stubs/server-data/app-links.example/hRo2")));
    }

    @Test
    public void unreachableServerWritesTheBundledHelp() throws Exception {
        Activity activity = AppHost.launch().get();
        // Binding port 0 gets a free port; closing the socket at once leaves nothing listening, so
        // connections to it are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("baseapp.server", "http://127.0.0.1:" + closed.getLocalPort());
        // Without the earlier cached file, the content checked must have been written on this
        // visit.
        new File(MainApplication.getAppContext().getCacheDir(), "help_EN.html").delete();

        AppHost.openPage(activity, "Help");
        assertShows(activity, "help_EN.html", bundled(R.raw.help_en));
    }

    private static void assertShows(final Activity activity, String fileName, final String content) {
        final File file = new File(MainApplication.getAppContext().getCacheDir(), fileName);
        PageSteps.eventually(new Runnable() {
            public void run() {
                WebView web = activity.findViewById(R.id.help_web);
                assertEquals("file:///" + file.getAbsolutePath() + "#mainPage", shadowOf(web).getLastLoadedUrl());
                assertEquals(content, read(file));
            }
        });
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Rethrows unchecked so read() can be called from the Runnable in assertShows.
            throw new UncheckedIOException(e);
        }
    }

    private static String bundled(int id) {
        InputStream in = MainApplication.getAppContext().getResources().openRawResource(id);
        // The "\A" delimiter matches only at the start of input, so next() returns the whole
        // resource as a single token.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
