package com.mitario.baseapp.services;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.UtilityFn;

public class LottoBroadcastReceiver extends
        WakefulBroadcastReceiver {
    public static final String ACTION_DRAWER = "ACTION_Notification";

    @Override
    public void onReceive(final Context context, Intent intent) {

        Integer numberOfUpdate =  intent.getIntExtra("EVENT_FINISH_UPDATE", -1);
        Boolean startUpdate = intent.getBooleanExtra("EVENT_START_UPDATE_L", false);

        UtilityFn.logMsg("@@@@@@ start check for new results @@@@@@@");

        // The alarm's broadcast (start flag set) starts an update pass and rearms the alarm, so the
        // chain of updates keeps going; a broadcast that only reports a count starts none.
        if (startUpdate) {
            Thread threadUpdate = ResultsThreadUtil.updateFromDriveThread(context);
            threadUpdate.start();
            //schedule the next update
            ResultsThreadUtil.scheduleUpdate(MainApplication.getAppContext());
        }
        // The count defaults to -1 when absent, so the toast shows only for broadcasts carrying a
        // count, zero included.
        if (numberOfUpdate >= 0) {
            Toast.makeText(MainApplication.getAppContext(), "Information updated with " + numberOfUpdate + " draws", Toast.LENGTH_SHORT).show();
            UtilityFn.logMsg("Information updated with " + numberOfUpdate + " draws");
        }
    }

}
