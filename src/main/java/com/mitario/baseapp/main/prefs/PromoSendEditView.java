/*
 * Collects topic, type, duration and message from four fields. On Send, it puts the trimmed type,
 * duration and message into a JSON body. It passes the body with the topic and the string "high"
 * to sendNotification, then shows a toast. Back returns to backState.
 */
package com.mitario.baseapp.main.prefs;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Logs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Debug page: sends a promotion (type, duration in minutes, message) as a push message to a topic
 * through GetGamesResultsFromServers.sendNotification, which signs it with the "server_key" pref.
 */
public class PromoSendEditView extends CustomWindow {
    /**
     * The page this one returns to on Back.
     */
    private Enum backState;

    public PromoSendEditView(CustomFragment fragment, Enum backState) {
        super(fragment, R.layout.promo_send_layout, R.drawable.ic_back);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.promo_send_ttl);
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        // Returning true consumes Back here, so the host does not handle it as well.
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources resources) {
        final EditText topic = (EditText) pageView.findViewById(R.id.promo_topic);
        final EditText type = (EditText) pageView.findViewById(R.id.promo_type);
        final EditText duration = (EditText) pageView.findViewById(R.id.promo_duration);
        final EditText message = (EditText) pageView.findViewById(R.id.promo_message);

        pageView.findViewById(R.id.btn_send_promo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No field is checked, so empty values are sent too. Duration goes in as text, not
                // a number: typing 30 puts the string "30".
                JSONObject body = new JSONObject();
                try {
                    body.put(Constants.PROMO_TYPE, type.getText().toString().trim());
                    body.put(Constants.PROMO_DURATION, duration.getText().toString().trim());
                    body.put(Constants.PROMO_MSG, message.getText().toString().trim());
                } catch (JSONException e) {
                    // If the body cannot be built, the send is skipped and no toast is shown.
                    Logs.logException(e);
                    return;
                }
                // The topic is trimmed like the other fields. The last argument is null, so no
                // result callback is given.
                GetGamesResultsFromServers.sendNotification(topic.getText().toString().trim(), "high", body, null);
                // The toast follows the call without checking any result.
                Toast.makeText(fragment.getActivityOnScreen(), R.string.promo_sent, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
