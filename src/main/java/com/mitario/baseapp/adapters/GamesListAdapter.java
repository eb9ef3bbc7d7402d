/*
 * Binds each GameSettings in the list into the games_list_item row layout, showing the name with
 * an optional country, a description and a last-update time, along with three icons. The favourite
 * icon and the receive icon each flip one flag on the game in memory, then redraw the icon, save
 * the flag through DbOpenHelper, log a click event, adjust the push-topic subscription and refresh
 * the application's game sets. The edit icon and the row's clickable overlay both put the game and
 * its row position into the owning fragment's state, then move that fragment to the page state
 * given at construction. Hovering the favourite icon shows a toast, placed next to the icon by
 * showCheatSheet.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.List;

public class GamesListAdapter extends ArrayAdapter<GameSettings> {
    /**
     * Page state passed to fragment.configurePage when the edit icon or the row overlay is tapped.
     */
    private Enum<?> pageStateOnClick;
    /**
     * Owning fragment: its activity is the adapter's context, and it receives the clicked game's
     * state.
     */
    private MyFragment fragment;
        public GamesListAdapter(MyFragment fragment, List<GameSettings> gameSettings, Enum<?> pageStateOnClick) {
            // Resource id 0 is passed because getView inflates its own layout; the given list is
            // the adapter's backing data.
            super(fragment.getActivityOnScreen(), 0, gameSettings);
            this.fragment = fragment;
            this.pageStateOnClick = pageStateOnClick;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Context context = getContext();
                // Check if an existing view is being reused, otherwise inflate the view
                View view = convertView;
                if (view == null) {
                    // Inflated with no parent, so the list view does not apply the root's layout
                    // parameters.
                    view = LayoutInflater.from(context).inflate(R.layout.games_list_item, null);
                }                // Get the data item for this position

            // When the item is null, the view is returned as inflated or as recycled, with no
            // fields set.
            final GameSettings gameSettings = getItem(position);
                // Lookup view for data population
            if(gameSettings != null) {
                LinearLayout vIcons = (LinearLayout)view.findViewById(R.id.icon_container);
                vIcons.setOrientation(LinearLayout.VERTICAL);

                TextView gameName = (TextView) view.findViewById(R.id.game_name_list);
                TextView gameDescription = (TextView) view.findViewById(R.id.game_description);
                TextView lastUpdated = (TextView) view.findViewById(R.id.last_updated);
                UtilityFn.logMsg("game Name:" + gameSettings.getGameName() + " gameId:" + gameSettings.getGameId());
                // The country is appended after " - " only when it is non-empty, so a game "Lotto"
                // with country "US" reads "Lotto - US", and with a null or empty country reads
                // "Lotto".
                gameName.setText( gameSettings.getGameName() + ((gameSettings.getCountry() != null && gameSettings.getCountry().length() >0)?" - " + gameSettings.getCountry():""));
                gameDescription.setText(LotoUtil.getGameDescription(context, gameSettings));

                // A value containing "T" is shown as stored; any other value, including null, goes
                // through UtilityFn.getStringAsLong and is formatted by
                // TimeUtil.getDateTimeAsString.
                lastUpdated.setText((gameSettings.getGameLastUpdate() != null && gameSettings.getGameLastUpdate().contains("T"))?gameSettings.getGameLastUpdate():TimeUtil.getDateTimeAsString( UtilityFn.getStringAsLong(gameSettings.getGameLastUpdate())) );
                final ImageView icFav = (ImageView) view.findViewById(R.id.played_balls);
                final ImageView icReceive = (ImageView) view.findViewById(R.id.receive_updates);
                final ImageView editIcon = (ImageView) view.findViewById(R.id.favorite_balls);

                // The tag holds the game's topic string, so the click handler can fall back on it
                // when getExtraData returns null.
                icFav.setTag(gameSettings.getExtraData());
                icFav.setVisibility(View.VISIBLE);
                // The icon is set again on every bind because rows are recycled and may still show
                // a previous game's state.
                icFav.setImageResource(gameSettings.isUseByUser() ? R.drawable.ic_favorite_selected : R.drawable.ic_favorite_not_selected);
                icFav.setOnHoverListener(new View.OnHoverListener() {
                    @Override
                    public boolean onHover(View v, MotionEvent event) {
                        // Returns showCheatSheet's result: true when the toast is shown, false for
                        // empty text.
                        return showCheatSheet(icFav,"This is the game you selected to be handy when generate numbers");
                    }
                });
                icFav.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The flag is flipped first; the icon, the event log, the database update
                        // and the topic check below all read the new value.
                        gameSettings.setUseGame(!gameSettings.isUseByUser());
                        UtilityFn.logMsg("click on fav game: " + gameSettings.getGameName() + " used by User:" + gameSettings.isUseByUser());
                        icFav.setImageResource(gameSettings.isUseByUser() ? R.drawable.ic_favorite_selected : R.drawable.ic_favorite_not_selected);
                        // The label and value end in _T or _F after the new state; for example,
                        // turning on game id 7 logs "Select_T" and "7_T".
                        Logs.pushClickedEvents("USE_GAME","Select"+(gameSettings.isUseByUser()?"_T":"_F"), gameSettings.getKeyEvent(), gameSettings.getGameId()+(gameSettings.isUseByUser()?"_T":"_F"));
                        DbOpenHelper.updateGameInUseByUser(gameSettings.getGameId(), gameSettings.isUseByUser());
                        // The topic comes from the game, or from the icon's tag set at bind time
                        // when the game has none.
                        String extraData = null;
                        if (gameSettings != null && gameSettings.getExtraData() != null)
                            extraData = gameSettings.getExtraData();
                        else extraData = (String) v.getTag();
                        // Official games with a topic only: the else belongs to the inner if, so
                        // the topic is dropped only when both the favourite and receive flags are
                        // off. Turning the favourite off while updates are still received keeps
                        // the subscription.
                        if(gameSettings.isOfficialGame() && extraData != null)
                            if (!gameSettings.isUseByUser() && !gameSettings.getReceiveUpdates())
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(extraData);
                            else FirebaseMessaging.getInstance().subscribeToTopic(extraData);
                        // Only a game that was just made a favourite and is official is passed to
                        // ResultsThreadUtil.updateGame.
                        if(gameSettings.isUseByUser() && gameSettings.isOfficialGame())
                            ResultsThreadUtil.updateGame(gameSettings, false, null);
                        // Runs after every toggle, on or off, so the application's game sets
                        // follow the change.
                        MainApplication.updateUserGamesSets();
                    }
                });
                // Hidden with GONE rather than INVISIBLE, so non-official rows leave no empty slot
                // for this icon.
                icReceive.setVisibility(gameSettings.isOfficialGame()?View.VISIBLE:View.GONE);
                icReceive.setImageResource(gameSettings.isReceiveEnabled() ? R.drawable.ic_receive_res : R.drawable.ic_receive_res_gray);
                icReceive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the receive-updates flag, and then the icon, the database value
                        // and the logged _T or _F suffix follow the new value.
                        gameSettings.setReceiveUpdates(!gameSettings.isReceiveEnabled());
                        UtilityFn.logMsg("click on fav game: " + gameSettings.getGameName() + " receive updates:" + gameSettings.isReceiveEnabled());
                        icReceive.setImageResource(gameSettings.isReceiveEnabled() ? R.drawable.ic_receive_res : R.drawable.ic_receive_res_gray);
                        DbOpenHelper.updateGameSetReceiveUpdates(gameSettings.getGameId(), gameSettings.isReceiveEnabled());
                        Logs.pushClickedEvents("RECEIVE_GAME","Select"+(gameSettings.isReceiveEnabled()?"_T":"_F"), gameSettings.getKeyEvent(), gameSettings.getGameId()+(gameSettings.isReceiveEnabled()?"_T":"_F"));
                        Log.e("id", String.valueOf(gameSettings.getExtraData()));
                        // Same rule as the favourite toggle: the topic stays subscribed while
                        // either flag is on, and a game without a topic is left alone. There is no
                        // official-game check here; this icon is shown only for official games.
                        if (gameSettings.getExtraData() != null) {
                            if (!gameSettings.isUseByUser() && !gameSettings.getReceiveUpdates())
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(gameSettings.getExtraData());
                            else FirebaseMessaging.getInstance().subscribeToTopic(gameSettings.getExtraData());
                        }
                        // Only turning updates on touches the new-results notification setting;
                        // turning them off leaves it as it was.
                        if (gameSettings.isReceiveEnabled())
                            NotificationsUtil.setNotifyForNewResults(true);
                        MainApplication.updateUserGamesSets();
                    }
                });

                editIcon.setImageResource(R.drawable.ic_edit);
                // The line_width dimension, converted to pixels, is used as equal padding on all
                // four sides.
                final int padding = context.getResources().getDimensionPixelSize(R.dimen.line_width);
                editIcon.setPadding(padding,padding,padding,padding);
                editIcon.setVisibility(View.VISIBLE);
                editIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The game is stored under GAME_SET_TO_EDIT and the row position under
                        // GAME_CLICKED_SCROLL before the fragment switches to pageStateOnClick
                        // with a left shift. The overlay below does the same, so a tap anywhere on
                        // the row acts like the edit icon.
                        fragment.putState("GAME_SET_TO_EDIT", gameSettings);
                        fragment.putState("GAME_CLICKED_SCROLL", position);
                        fragment.configurePage(pageStateOnClick, MyFragment.ShiftStyle.SHIFT_LEFT);
                    }
                });
                view.findViewById(R.id.clickable_overlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fragment.putState("GAME_SET_TO_EDIT", gameSettings);
                        fragment.putState("GAME_CLICKED_SCROLL", position);
                        fragment.configurePage(pageStateOnClick, MyFragment.ShiftStyle.SHIFT_LEFT);
                    }
                });
            }
                // Return the completed view to render on screen
                return view;
            }


    /**
     * Shows contentDesc as a short toast centred horizontally on the view and placed above it, or
     * below it when there is too little room above. Returns false without showing anything when
     * the text is empty.
     */
    private static boolean showCheatSheet(View view, CharSequence contentDesc) {
        if (TextUtils.isEmpty(contentDesc)) {
            return false;
        }

        final int [] screenPos = new int[2]; // origin is device display
        final Rect displayFrame = new Rect();
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        final Context context = view.getContext();
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        // Horizontal centre of the view in screen coordinates, used to shift the toast away from
        // the centre of the screen.
        final int viewCenterX = screenPos[0] + viewWidth / 2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // A 48 dp toast height converted to pixels; at density 2.0 this is 96 px.
        final int estimatedToastHeight = (int) (48 * context.getResources().getDisplayMetrics().density);

        Toast cheatSheet = Toast.makeText(context, contentDesc, Toast.LENGTH_SHORT);
        // Below is chosen when the view's top is closer to the top of the screen than one toast
        // height. For example, a top at y=60 is less than 96 px, so the toast goes below.
        boolean showBelow = screenPos[1] < estimatedToastHeight;
        if (showBelow) {
            // Show below
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    screenPos[1] - displayFrame.top + viewHeight);
        } else {
            // Show above
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    screenPos[1] - displayFrame.top - estimatedToastHeight);
        }
        cheatSheet.show();
        return true;
    }

}
