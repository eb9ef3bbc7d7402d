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

import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.stubs.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

    public static ActivityController<DrawerFragmentActivity> launch() throws IOException {
        startServer();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<DrawerFragmentActivity> controller =
                Robolectric.buildActivity(DrawerFragmentActivity.class, intent).setup();
        run(3000);
        return controller;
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
