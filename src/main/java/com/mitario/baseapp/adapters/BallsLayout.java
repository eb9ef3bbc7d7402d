/*
 * Each ballsList overload builds one view through the matching BallsDrawUtil.ballsList overload
 * and appends it with addView, so repeated calls stack rows rather than replace them.
 */
package com.mitario.baseapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.util.BallsDrawUtil;

/**
 * A container that shows the rows of balls that {@link BallsDrawUtil#ballsList} builds. Callers
 * clear it first when it shows a new drawing.
 */
public class BallsLayout extends LinearLayout {

    public BallsLayout(Context context) {
        super(context);
    }

    public BallsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same append as the overloads below, without the refresh and animation flags.
     */
    public void ballsList(Activity activity, LottoDrawing lottoDrawing, BallsDrawUtil.EditDraw editBallInterface) {
        addView(BallsDrawUtil.ballsList(activity, lottoDrawing, editBallInterface));
    }

    /**
     * lastRefresh and animate are passed through to BallsDrawUtil unchanged.
     */
    public void ballsList(Activity activity, LottoDrawing lottoDrawing, boolean lastRefresh, boolean animate,
                          BallsDrawUtil.EditDraw editBallInterface) {
        addView(BallsDrawUtil.ballsList(activity, lottoDrawing, lastRefresh, animate, editBallInterface));
    }

    /**
     * Takes a stored GamesResultsNY directly; GameGenListAdapter calls this one with false, false
     * and a null callback.
     */
    public void ballsList(Activity activity, GamesResultsNY gamesResultsNY, boolean lastRefresh, boolean animate,
                          BallsDrawUtil.EditDraw editBallInterface) {
        addView(BallsDrawUtil.ballsList(activity, gamesResultsNY, lastRefresh, animate, editBallInterface));
    }
}
