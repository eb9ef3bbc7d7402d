package com.mitario.baseapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.mitario.baseapp.R;

/**
 * Screen and menu helpers.
 */
public class Utilities {

    private static final String START_MENU_INDEX = "START_MENU_INDEX";

    /**
     * Index of the drawer entry to open on the next start; -1 when none was saved.
     */
    public static int getStartMenuIndex() {
        return PrefUtils.loadFromPrefsInt(START_MENU_INDEX, -1);
    }

    public static void saveStartMenuIndex(int index) {
        PrefUtils.saveToPrefsInt(START_MENU_INDEX, index);
    }

    /**
     * Width of the screen in pixels, in the current orientation.
     */
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp to pixels on the context's screen.
     */
    public static float getPixels(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void log(String msg) {
        Logs.logMsg(msg);
    }

    /**
     * Shows "Based on the last N draws" in textView, N being current (max when null). When max is
     * at least 1, N is a link: it opens BallsDrawUtil's number picker over 1..max, and the number
     * picked goes to editDraw.updateDraw(number, number as text).
     */
    public static void handleSpanClickable(final TextView textView, Integer current, final Integer max,
                                           final BallsDrawUtil.EditDraw editDraw) {
        final int value = current != null ? current : (max != null ? max : 0);
        String number = String.valueOf(value);
        String text = textView.getContext().getString(R.string.util_based_on_draws, number);
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(number);
        if (max != null && max >= 1 && start >= 0) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Activity activity = getActivity(widget.getContext());
                    if (activity != null) {
                        BallsDrawUtil.editBallField(activity, 1, max, value, editDraw);
                    }
                }
            }, start, start + number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(spannable);
    }

    private static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) (context instanceof Activity ? context : null);
    }
}
