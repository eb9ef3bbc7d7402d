/*
 * Builds the settings page and saves each change as soon as it is made. configureForPageState
 * loads the checkboxes from PrefUtils, and each toggle writes its key back right away. It also
 * loads the history length from the "History" preferences into an edit field, which
 * writeInstanceState saves on every edit and on back navigation. Language picks go through
 * myOnItemSelectedListener, which stores the index and calls setLanguage to switch the locale.
 * Clearing history goes through deleteAllHistList, which asks for confirmation first.
 * writeInstanceState reads txtHistLong, so configureForPageState must have run before it is
 * called.
 */
package com.mitario.baseapp.main.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyActivity;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.main.generate.MainView;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.PrefUtils;

import java.util.Locale;

public class GamePrefView extends CustomWindow {

    /**
     * Both names are set in configureForPageState. If the package lookup throws they stay null,
     * and the version label then reads "Version null" because string concatenation turns null into
     * "null".
     */
    public String PACKAGE_NAME;
    public String VERSION_NAME;


    /**
     * Holds the last history-length text, read from "HistMax" when the page is built and refreshed
     * from the field on each save.
     */
    private String histLong;
    private Spinner languageSpinner;
    private EditText txtHistLong;
    private LinearLayout notifContainer, llSize;
    private EditText serverKey, senderId;


    /**
     * This value is reset again in configureForPageState, so setLanguage's two-second window
     * counts from each page build rather than from construction.
     */
    public Long initialTime=System.currentTimeMillis();


    public GamePrefView(CustomFragment f) {
        super(f, R.layout.activity_prefer, R.drawable.ic_launcher);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.st_option);
    }

    @Override
    public boolean currentPageGoBack(){
        // Saves the history length before leaving, so a value typed just before going back is not
        // lost.
        writeInstanceState(fragment.getActivityOnScreen());
        return false;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources res) {

        // Any failure here is printed and otherwise ignored, so the rest of the page is still
        // built.
        try {
            PACKAGE_NAME = fragment.getActivityOnScreen().getPackageName();
            PackageInfo pInfo = fragment.getActivityOnScreen().getPackageManager().getPackageInfo(fragment.getActivityOnScreen().getPackageName(), 0);
            VERSION_NAME = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        llSize = (LinearLayout) pageView.findViewById(R.id.llSize);
        final LinearLayout othersAppsMath = (LinearLayout) pageView.findViewById(R.id.my_apps_math);
        // Four containers are each filled by FeaturesUtil.setMyApps, each with its own number
        // argument.
        FeaturesUtil.setMyApps(fragment, othersAppsMath, 31);
        final LinearLayout othersAppsCS = (LinearLayout) pageView.findViewById(R.id.my_apps_cs);
        FeaturesUtil.setMyApps(fragment, othersAppsCS, 33);
        final LinearLayout othersAppsCO = (LinearLayout) pageView.findViewById(R.id.my_apps_conv);
        FeaturesUtil.setMyApps(fragment, othersAppsCO, 35);
        final LinearLayout othersAppsFI = (LinearLayout) pageView.findViewById(R.id.my_apps_fin);
        FeaturesUtil.setMyApps(fragment, othersAppsFI, 38);


        notifContainer = (LinearLayout) pageView.findViewById(R.id.notif_container);
        // serverKey and senderId are assigned only in debug builds. The clear button reads them
        // under the same check, so release builds never touch the null fields.
        if (MainApplication.isDebug()) {
            serverKey = (EditText) pageView.findViewById(R.id.srv_key);
            senderId = (EditText) pageView.findViewById(R.id.sender_id);
            notifContainer.setVisibility(View.VISIBLE);
            serverKey.setText(PrefUtils.loadFromPrefs("server_key", ""));
            senderId.setText(PrefUtils.loadFromPrefs("sender_id", ""));

        }

        final CheckBox checkAlertOnExit = (CheckBox) pageView.findViewById(R.id.check_box_ask_exit);
        // When no value is stored the exit prompt defaults to on. The other checkboxes also
        // default to true, except the two notification boxes.
        checkAlertOnExit.setChecked(PrefUtils.loadFromPrefsBoolean(String.valueOf(DrawerFragmentActivity.EXIT_DIALOG), true));
        checkAlertOnExit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkboxView, boolean isChecked) {
                PrefUtils.saveToPrefsBoolean(String.valueOf(DrawerFragmentActivity.EXIT_DIALOG), isChecked);
            }
        });

        final CheckBox checkToAskForPromo = (CheckBox) pageView.findViewById(R.id.check_box_ask_promo);
        checkToAskForPromo.setChecked(PrefUtils.loadFromPrefsBoolean(String.valueOf(DrawerFragmentActivity.CONFIRM_DIALOG_PROMO), true));
        checkToAskForPromo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkboxView, boolean isChecked) {
                PrefUtils.saveToPrefsBoolean(String.valueOf(DrawerFragmentActivity.CONFIRM_DIALOG_PROMO), isChecked);
                // The promo toggle also writes MainView.DIALOG_STATS_BUY, so one box switches both
                // prompts together.
                PrefUtils.saveToPrefsBoolean(String.valueOf(MainView.DIALOG_STATS_BUY), isChecked);
            }
        });

        final CheckBox checkFullScreen = (CheckBox) pageView.findViewById(R.id.check_box_full_screen);
        checkFullScreen.setChecked(PrefUtils.loadFromPrefsBoolean("FULL_SCREEN", true));
        checkFullScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkboxView, boolean isChecked) {
                PrefUtils.saveToPrefsBoolean("FULL_SCREEN", isChecked);
            }
        });


        final CheckBox saveToDriveCheck = (CheckBox) pageView.findViewById(R.id.check_save_drive);
        saveToDriveCheck.setChecked(PrefUtils.loadFromPrefsBoolean("SAVE_GAME_TO_DRIVE", true));
        saveToDriveCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkboxView, boolean isChecked) {
                PrefUtils.saveToPrefsBoolean("SAVE_GAME_TO_DRIVE", isChecked);
            }
        });
        // This code makes the box visible only in debug builds; otherwise its visibility is
        // whatever the layout gives it.
        if (MainApplication.isDebug()) {
            saveToDriveCheck.setVisibility(View.VISIBLE);
        }
        final CheckBox notifyNewGamesCheckBox = (CheckBox) pageView.findViewById(R.id.check_box_notify_new_games);
        // The initial state is read through NotificationsUtil, while the listener writes the
        // "NOTIFY_NEW_GAMES" key directly.
        notifyNewGamesCheckBox.setChecked(NotificationsUtil.isNotifyForNewGames());
        notifyNewGamesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkboxView, boolean isChecked) {
                PrefUtils.saveToPrefsBoolean("NOTIFY_NEW_GAMES", isChecked);
            }
        });


        final CheckBox notifyNewResultsCheckBox = (CheckBox) pageView.findViewById(R.id.check_box_notify_new_results);
        // Same arrangement as the new-games box, using the "NOTIFY_NEW_RESULTS" key.
        notifyNewResultsCheckBox.setChecked(NotificationsUtil.isNotifyForNewResults());
        notifyNewResultsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkboxView, boolean isChecked) {
                PrefUtils.saveToPrefsBoolean("NOTIFY_NEW_RESULTS", isChecked);
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        fragment.getActivityOnScreen().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        initialTime=System.currentTimeMillis();
        int screenWidth = metrics.widthPixels;
        // The row is forced to at least the full display width in pixels; for example, a
        // 1080-pixel-wide screen gives llSize a minimum width of 1080.
        llSize.setMinimumWidth(screenWidth);


        languageSpinner = (Spinner) pageView.findViewById(R.id.spinner1Set);

        SharedPreferences reader = fragment.getActivityOnScreen().getSharedPreferences("History", Context.MODE_PRIVATE);
        // The value is stored as a string in its own preferences file, with the string resource
        // histl as the default when nothing has been saved.
        histLong = reader.getString("HistMax", getString(R.string.histl));

        txtHistLong = (EditText) pageView.findViewById(R.id.editText10H);
        txtHistLong.setText(histLong);

        // The language index saved by onItemSelected, 0 when unset. Index 0 means the system
        // language in setLanguage.
        int defaultLang = PrefUtils.loadFromPrefsInt("LimbaK", 0);

        // Even though the selection is set before the listener, the spinner still reports the
        // initial position once it is laid out; onItemSelected ignores that saved position.
        setLanguageSpin(languageSpinner, R.array.limba_array, defaultLang);

        txtHistLong.setText(histLong);

        txtHistLong.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Hides the soft keyboard when the history field loses focus.
                    MyActivity.closeKeyboard(txtHistLong);
                }
            }
        });
        txtHistLong.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit, including each keystroke, saves the whole field through
                // writeInstanceState. That save uses commit, which writes synchronously.
                writeInstanceState(fragment.getActivityOnScreen());
            }
        });
        ((TextView) pageView.findViewById(R.id.textViewVersion)).setText("Version " + VERSION_NAME);

        long countH = DbOpenHelper.getHistoryCount();
        ((TextView) pageView.findViewById(R.id.history_size_lable)).setText(getString(R.string.Hmany) + "(" + countH + ")" + ":");
        if (MainApplication.isDebug()) {
            pageView.findViewById(R.id.other_apps).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    NotificationsUtil.sendNotifAllNow();
                    return true;
                }
            });
            // Debug: copies the jackpot strings of all games to the clipboard
            pageView.findViewById(R.id.buttonClearAllH).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    String allJackPots = "";
                    for (GameSettings gs : MainApplication.getAllGamesSets()) {
                        String jpStrPerGame = gs.getJackPotStr();
                        // Games with an empty jackpot string are skipped, and a comma goes only
                        // between entries. For example, strings "a", "" and "b" give the clip text
                        // "[a,b\n]".
                        if (jpStrPerGame.length() > 0) {
                            allJackPots += (allJackPots.length() < 1 ? "" : ",") + gs.getJackPotStr();
                        }
                    }
                    ClipboardManager clipboard = (ClipboardManager) MainApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("all_jackpots", "[" + allJackPots + "\n]");
                    clipboard.setPrimaryClip(clip);
                    return true;
                }
            });
        }
        pageView.findViewById(R.id.other_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The click is logged with the current locale before the store search is
                    // opened.
                    Logs.pushClickedEvents("MY_APS", fragment.getActivityOnScreen().getResources().getConfiguration().locale.toString(), "MY_APPS", "market://search?q=pub:SAMPLEDEV");
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SAMPLEDEV"));
                    fragment.getActivityOnScreen().startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(fragment.getActivityOnScreen(), "Unable to Connect Try Again...",
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        pageView.findViewById(R.id.buttonClearAllH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In debug builds this button also acts as the save button for the server key and
                // sender id, trimmed, before the history prompt.
                if (MainApplication.isDebug()) {
                    PrefUtils.saveToPrefs("server_key", serverKey.getText().toString().trim());
                    PrefUtils.saveToPrefs("sender_id", senderId.getText().toString().trim());
                }
                deleteAllHistList();
                // deleteAllHistList only shows a dialog and returns at once. This save therefore
                // runs whatever the user answers.
                writeInstanceState(fragment.getActivityOnScreen());
            }
        });
        if (MainApplication.isDebug()) {
            pageView.findViewById(R.id.history_size_lable).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Debug only: tapping the history label replaces this page with the PROMO_SEND
                    // page.
                    fragment.configurePage(PrefsFragment.PageState.PROMO_SEND, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
                }
            });
        }
        fragment.getActivityOnScreen().closeKeyboard();
    }

    /**
     * Copies the field into histLong and writes it under "HistMax", the same key read when the
     * page is built. Returns the result of commit, which is true when the write succeeded.
     */
    public boolean writeInstanceState(Context con) {
      histLong = txtHistLong.getText().toString();
      SharedPreferences.Editor writer = con.getSharedPreferences("History", Context.MODE_PRIVATE).edit();
      writer.putString("HistMax", histLong);
      return writer.commit();
  }

    private void setLanguageSpin(Spinner sp, int arr, int def) {
        // The dropdown-item layout is used for the closed spinner and the spinner-item layout for
        // the open list.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                fragment.getActivityOnScreen(), arr, R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(
                R.layout.simple_spinner_item);
        myOnItemSelectedListener mySItemListner = new myOnItemSelectedListener(
                fragment.getActivityOnScreen(), (ArrayAdapter) adapter);

        sp.setAdapter(adapter);
        // The selection is set before the listener is attached, but the spinner still reports it
        // later (see onItemSelected).
        sp.setSelection(def);

        sp.setOnItemSelectedListener(mySItemListner);
    }

    /**
     * Handles the selections the spinner reports, except the saved position it reports when the
     * page is built.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        Activity mLocalContext;
        ArrayAdapter<String> mLocalAdapter;

        public myOnItemSelectedListener(Activity ctext,
                                        ArrayAdapter<String> mlocalArrayAdapter) {
            mLocalContext = ctext;
            mLocalAdapter = mlocalArrayAdapter;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            // The index is saved before setLanguage runs, so any later report of the same position
            // also returns here. This includes choosing the language that is already current.
            if (pos == PrefUtils.loadFromPrefsInt("LimbaK", 0)) return;
            Locale loc=view.getContext().getResources().getConfiguration().locale;
            // cod_array is indexed with the same position as limba_array, so the two arrays must
            // list their languages in the same order.
            String codLang=fragment.getResources().getStringArray(R.array.cod_array)[pos];
            Logs.pushClickedEvents("Prefs", "id_lng"+pos, "lng:"+codLang,loc.toString()+"_to_"+codLang+pos);
            PrefUtils.saveToPrefsInt("LimbaK", pos);
            // The index is saved for any spinner using this listener, but only the language
            // spinner changes the locale.
            if(parent==languageSpinner){
            setLanguage(pos);
            }
            // An interstitial ad is shown after each accepted language change.
            AdsUtil.showInterstitial(fragment.getActivityOnScreen().getInterstitial(), "Settings");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    private void setLanguage(int chId) {

        // Index 0 keeps the system language; other indices pick a code from cod_array
        String codLang = Resources.getSystem().getConfiguration().locale.toString();
        if (codLang.length() > 1) {
            // The system locale string is cut to its first two characters; for example, "en_US"
            // becomes "en". A string of length 1 or less is kept whole.
            codLang = codLang.substring(0, 2);
        }

        if (chId > 0) {
            codLang = fragment.getResources().getStringArray(R.array.cod_array)[chId];

        }

        // The language code is saved under "defaultLimba", separate from the spinner index kept
        // under "LimbaK".
        PrefUtils.saveToPrefs("defaultLimba", codLang);

        Locale locale = new Locale(codLang);
        // Changes both the JVM default locale and the resources configuration. The Configuration
        // passed in is new and has only its locale set.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;

        fragment.getResources().updateConfiguration(config, fragment.getResources().getDisplayMetrics());
        // Requests help files for the newly chosen language code.
        GetGamesResultsFromServers.getHelpFilesDrive(codLang, null);
        // Skips the refresh for selections within 2 seconds of the page build.
        if (initialTime < System.currentTimeMillis() - 2000) {
            fragment.refreshCurrentState();
        }
    }

    /**
     * With no stored draws, only a toast is shown. Otherwise a confirmation dialog asks first, and
     * only "yes" deletes anything. The success toast reports cnt, the value returned by the
     * delete, rather than the count read earlier; historySize is used only for logging.
     */
    private void deleteAllHistList() {
        long historySize = DbOpenHelper.getHistoryCount();
        Logs.pushClickedEvents("PREFS", String.valueOf(historySize), "DelAllHistoryList", "hSize:" + historySize);
        if (historySize < 1) {
            Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.mesajhist),
                    Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getActivityOnScreen());
            alert.setMessage(getString(R.string.strDelAll));
            alert.setCancelable(true).setTitle(R.string.msgQ)
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    int cnt = DbOpenHelper.delAllHistory();
                                    Logs.pushClickedEvents("PREFS", String.valueOf(historySize), "DelAllHistoryList", "YES_hSize:" + historySize);
                                    Toast.makeText(fragment.getActivityOnScreen(),
                                            "Success delete " + cnt + " draws.",
                                            Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            });

            AlertDialog alertD = alert.create();
            alertD.show();
        }
    }


}
