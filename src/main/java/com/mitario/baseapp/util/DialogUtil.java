package com.mitario.baseapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows alert dialogs on behalf of a fragment. A button's answer goes back by the dialog id to the
 * host activity, when it implements {@link MyAlertDialogFragment.DialogUtilActivity}.
 */
public class DialogUtil {

    /** An information dialog with a single OK button that only closes it; no answer is sent. */
    public static void showErrorDialog(Fragment fragment, int id, String title, String message) {
        show(fragment, id, title, message, android.R.string.ok, 0, 0, true, false, new String[0]);
    }

    /** Positive and negative buttons with the given labels. */
    public static void showDialog(Fragment fragment, int id, String title, String message,
                                  int positiveText, int negativeText, String... extras) {
        show(fragment, id, title, message, positiveText, negativeText, 0, true, true, extras);
    }

    /** Positive and negative buttons; cancelable tells if Back or a tap outside may close it. */
    public static void showDialog(Fragment fragment, int id, String title, String message,
                                  int positiveText, int negativeText, boolean cancelable, String... extras) {
        show(fragment, id, title, message, positiveText, negativeText, 0, cancelable, true, extras);
    }

    /**
     * Three buttons: the first answers positive, the middle one answers negative and the third
     * only closes the dialog.
     */
    public static void showDialog(Fragment fragment, int id, String title, String message,
                                  int positiveText, int middleText, int closeText) {
        show(fragment, id, title, message, positiveText, middleText, closeText, true, true, new String[0]);
    }

    /** OK and Cancel buttons, each shown when its flag is true. */
    public static void showDialog(Fragment fragment, int id, String title, String message,
                                  boolean showPositive, boolean showNegative, String... extras) {
        show(fragment, id, title, message, showPositive ? android.R.string.ok : 0,
                showNegative ? android.R.string.cancel : 0, 0, true, true, extras);
    }

    private static void show(Fragment fragment, int id, String title, String message, int positiveText,
                             int negativeText, int closeText, boolean cancelable, boolean answers, String[] extras) {
        FragmentManager manager = fragment != null ? fragment.getFragmentManager() : null;
        if (manager == null) {
            UtilityFn.logMsg("DialogUtil: no fragment manager for dialog " + id);
            return;
        }
        Bundle args = new Bundle();
        args.putInt(MyAlertDialogFragment.ID, id);
        args.putString(MyAlertDialogFragment.TITLE, title);
        args.putString(MyAlertDialogFragment.MESSAGE, message);
        args.putInt(MyAlertDialogFragment.POSITIVE, positiveText);
        args.putInt(MyAlertDialogFragment.NEGATIVE, negativeText);
        args.putInt(MyAlertDialogFragment.CLOSE, closeText);
        args.putBoolean(MyAlertDialogFragment.ANSWERS, answers);
        args.putStringArray(MyAlertDialogFragment.EXTRAS, extras != null ? extras : new String[0]);
        MyAlertDialogFragment dialog = new MyAlertDialogFragment();
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        try {
            dialog.show(manager, "dialog:" + id);
        } catch (IllegalStateException e) {
            // The host has already saved its state, so the dialog cannot be added now.
            e.printStackTrace();
        }
    }

    public static class MyAlertDialogFragment extends DialogFragment {
        static final String ID = "id";
        static final String TITLE = "title";
        static final String MESSAGE = "message";
        static final String POSITIVE = "positive";
        static final String NEGATIVE = "negative";
        static final String CLOSE = "close";
        static final String ANSWERS = "answers";
        static final String EXTRAS = "extras";

        /** Receives the dialog answers, by dialog id, with the extras given when it was shown. */
        public interface DialogUtilActivity {
            void positiveActionDialogClick(int dialogId, String... extras);

            void negativeActionDialogClick(int dialogId, String... extras);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(args.getString(TITLE))
                    .setMessage(args.getString(MESSAGE));
            if (args.getInt(POSITIVE) != 0) {
                builder.setPositiveButton(args.getInt(POSITIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(true);
                    }
                });
            }
            if (args.getInt(NEGATIVE) != 0) {
                builder.setNegativeButton(args.getInt(NEGATIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(false);
                    }
                });
            }
            if (args.getInt(CLOSE) != 0) {
                builder.setNeutralButton(args.getInt(CLOSE), null);
            }
            return builder.create();
        }

        private void answer(boolean positive) {
            Bundle args = getArguments();
            Activity host = getActivity();
            if (!args.getBoolean(ANSWERS) || !(host instanceof DialogUtilActivity)) {
                return;
            }
            DialogUtilActivity listener = (DialogUtilActivity) host;
            if (positive) {
                listener.positiveActionDialogClick(args.getInt(ID), args.getStringArray(EXTRAS));
            } else {
                listener.negativeActionDialogClick(args.getInt(ID), args.getStringArray(EXTRAS));
            }
        }
    }
}
