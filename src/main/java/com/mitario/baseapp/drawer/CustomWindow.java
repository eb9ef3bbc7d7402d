/*
 * Base for the page objects a CustomFragment delegates to. Each instance holds its owning
 * fragment, the layout to inflate and a default action bar icon, and it supplies defaults a
 * subclass overrides as needed: white text and icon, a greenDarker background, no left or right
 * buttons, empty menu text, a left listener that triggers the activity's back press, and no-op
 * menu, result and post-action-bar hooks. Subclasses must implement content setup, the title and
 * currentPageGoBack.
 */
package com.mitario.baseapp.drawer;

import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mitario.baseapp.R;

public abstract class CustomWindow {
	
	protected final MyFragment fragment;
	protected final int layoutResourceId;
	protected final int defaultActionBarIcon;
	
	public CustomWindow(MyFragment fragment, int layoutResourceId, int defaultActionBarIcon) {
		this.fragment = fragment;
		this.layoutResourceId = layoutResourceId;
		this.defaultActionBarIcon = defaultActionBarIcon;
	}

	public abstract boolean currentPageGoBack();

	public abstract void configureForPageState(ViewGroup contentView, LayoutInflater inflater, Resources resources);
	
	public int getLayoutResource() {
		return layoutResourceId;
	}

	public abstract String getActionBarTitle();

	public int getActionBarTextColorResourceId() {
		return R.color.white;
	}

	public int getActionBarIconColorResourceId () {
		return R.color.white;
	}

	public int getActionBarBackColorResourceId() {
		return R.color.greenDarker;
	}

	public int getActionBarIcon() {
		return defaultActionBarIcon;
	}

	public  boolean usesLeftActionBarActionButton() {
		return false;
	}

	public boolean usesRightActionBarActionButton() {
		return false;
	}
	
	public String getActionBarMenuTextLeft() {
		return "";
	}

	public String getActionBarMenuTextRight() {
		return "";
	}

	public View.OnClickListener getActionBarMenuTextLeftClickListener() {
		// A new listener is created on each call, and it routes the click to the on-screen
		// activity's onBackPressed.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.getActivityOnScreen().onBackPressed();
			}
		};
	}

	public View.OnClickListener getActionBarMenuTextRightClickListener() {
		// By default the right menu text has no listener.
		return null;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	public void configureForPageStateAfterActionBarUpdated(ViewGroup contentView, LayoutInflater inflater, Resources resources) {}

	public boolean handledOnBackPressed() {
		// By default back handling is whatever currentPageGoBack reports, so a subclass that
		// overrides only currentPageGoBack also controls the back key.
		return currentPageGoBack();
	}

	protected void closeKeyboard() {
		fragment.getActivityOnScreen().closeKeyboard();
	}

	protected void closeKeyboard(View v) {
		// A null view falls back to the parameterless variant, which leaves the choice of view to
		// the activity.
		if (v != null) fragment.getActivityOnScreen().closeKeyboard(v);
		else closeKeyboard();
	}

	protected MyActivity getScreenActivity() {
		return fragment.getActivityOnScreen();
	}

	public String getString(int resId) {
		// When the fragment has no activity (not yet attached or already detached), the string is
		// read from the application context, so callers still get a value.
		if (fragment.getActivity() == null) return MainApplication.getAppContext().getResources().getString(resId);
		return fragment.getResources().getString(resId);
	}
	
}
