package com.mitario.baseapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.stubs.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, as Android does it: the server replacement of stubs/ with the
 * setting that points the app at it, the launcher intent through Robolectric (which creates the
 * manifest's Application class), the main loop and background work let run, the screen saved as
 * a PNG and its texts read.
 */
public class AppHost {

    private static String server;

    /** Starts the server replacement once per JVM and points the app's requests at it. */
    public static void startServer() throws IOException {
        if (server == null) {
            server = "http://127.0.0.1:" + StubServer.start(0).getAddress().getPort();
        }
        System.setProperty("baseapp.server", server);
    }

    /**
     * Serves a copy of the server data from a new folder and points the app at it until the next
     * launch(); the test may change the copy's files (e.g. add a draw) while the app runs.
     */
    public static File serveDataCopy() throws IOException {
        File copy = java.nio.file.Files.createTempDirectory("server-data").toFile();
        copyTree(new File("stubs/server-data"), copy);
        System.setProperty("baseapp.server", "http://127.0.0.1:" + StubServer.start(0, copy).getAddress().getPort());
        return copy;
    }

    private static void copyTree(File from, File to) throws IOException {
        to.mkdirs();
        for (File f : from.listFiles()) {
            if (f.isDirectory()) copyTree(f, new File(to, f.getName()));
            else java.nio.file.Files.copy(f.toPath(), new File(to, f.getName()).toPath());
        }
    }

    public static ActivityController<DrawerFragmentActivity> launch() throws IOException {
        startServer();
        forgetLastTest();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<DrawerFragmentActivity> controller =
                Robolectric.buildActivity(DrawerFragmentActivity.class, intent).setup();
        run(3000);
        return controller;
    }

    private static Object application;

    /**
     * Robolectric keeps the app's static fields from one test to the next (same class loader), but
     * gives each test a new application with empty files: a test's first launch drops the cached
     * database and lists of the last test, so it starts as a new install.
     */
    private static void forgetLastTest() {
        if (application == RuntimeEnvironment.getApplication()) return;
        application = RuntimeEnvironment.getApplication();
        try {
            clear(DbOpenHelper.DatabaseManager.class, "instance");
            for (String name : new String[] {"usersGames", "allGames", "connectivityMgr", "news"}) {
                clear(MainApplication.class, name);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Lets the main loop and the app's background threads run for about this long. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A first start downloads the draws of the user's games in the background: lets the app run
     * until each of them has draws (at most about a minute).
     */
    public static void waitForFirstResults() {
        for (int i = 0; i < 120; i++) {
            List<com.mitario.baseapp.api.GameSettings> games = DbOpenHelper.getGamesSettingsFromDB(null, false, true);
            boolean done = !games.isEmpty();
            for (com.mitario.baseapp.api.GameSettings game : games) {
                done &= DbOpenHelper.getGamesResultsFromDB(game.getGameId(), 1).size() > 0;
            }
            if (done) return;
            run(500);
        }
        throw new AssertionError("the first start downloaded no draws of some game");
    }

    /** Taps the drawer row whose title is the given text, as a user would. */
    public static void openPage(Activity activity, String title) {
        ListView list = activity.findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.text);
            if (text.getText().toString().equalsIgnoreCase(title)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                run(2000);
                return;
            }
        }
        throw new IllegalArgumentException("no drawer page " + title);
    }

    public static View screen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
    }

    public static void savePng(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the views shown, in screen order, then the last toast. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        if (ShadowToast.getTextOfLatestToast() != null) {
            texts.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
