package com.mitario.baseapp.util;

import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.requests.ResponseOrError;

/**
 * Callbacks of background work.
 */
public class Listeners {

    /**
     * A request has finished; the response is null when it was not made (no network, too soon).
     */
    public interface OnDataReceived {
        void onInfoUpdated(ResponseOrError<?> response);
    }

    /**
     * A game's results were updated.
     */
    public interface OnUpdateGame {
        void onGameUpdated(GameSettings updatedGame);
    }

    /**
     * Work run in the background by UtilityFn.runAsyncTask; the returned text is its result.
     */
    public interface OnFinishAsync {
        String onFinishAsync();
    }
}
