package com.mitario.baseapp.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A platform alert dialog that tells the user something. Its OK and Cancel buttons, each shown
 * when its flag is true, only close it. The id only names the dialog for the caller.
 */
public class MyAlertDialogFragment extends DialogFragment {
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String SHOW_OK = "show_ok";
    private static final String SHOW_CANCEL = "show_cancel";

    public static MyAlertDialogFragment newInstance(int id, String title, String message, boolean showOk, boolean showCancel) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putBoolean(SHOW_OK, showOk);
        args.putBoolean(SHOW_CANCEL, showCancel);
        MyAlertDialogFragment fragment = new MyAlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(TITLE))
                .setMessage(args.getString(MESSAGE));
        if (args.getBoolean(SHOW_OK)) {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        if (args.getBoolean(SHOW_CANCEL)) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        return builder.create();
    }
}
