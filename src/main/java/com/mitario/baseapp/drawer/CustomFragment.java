/*
 * Adapts a state-driven fragment to a page object. For each state, preconfigureForState asks the
 * subclass for a CustomWindow and keeps it, and the remaining methods read or delegate to that
 * window: layout, content setup, action bar title, icon, colours and buttons, menus, activity
 * results, dialog answers and back handling. preconfigureForState must therefore run before any
 * delegating method, because those dereference customWindow directly.
 */
package com.mitario.baseapp.drawer;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mitario.baseapp.R;
import com.mitario.baseapp.util.DialogUtil;

public abstract class CustomFragment<STATE extends Enum<STATE>> extends MyFragment<STATE>
										implements DialogUtil.MyAlertDialogFragment.DialogUtilActivity {

	@SuppressWarnings({ "unused", "UnusedAssignment" })
	private int counter = 0;
	
	/**
	 * Window for the current state; it is replaced on every preconfigureForState call and is null
	 * until the first one.
	 */
	private CustomWindow customWindow;

	@Override
	protected void preconfigureForState(STATE state) {
		
		// If the subclass returns null for this state, the check below stops configuration at once
		// with a RuntimeException instead of failing later inside a delegating method.
		customWindow = getCustomWindowForState(state);
		
		if (customWindow == null) {
			throw new RuntimeException("Internal Error: page not configured");
		}
	}

	public CustomWindow getCustomWindow() {
		return customWindow;
	}
	
	@Override
	public String getActionBarTitle() {
		return customWindow.getActionBarTitle();
	}
	
	@Override
	public int getActionBarIcon() {
		// The launcher icon is swapped for the white drawer icon, so a window that reports
		// R.drawable.ic_launcher shows ic_drawer_w, while any other id passes through unchanged.
		if (customWindow.getActionBarIcon() == R.drawable.ic_launcher) return R.drawable.ic_drawer_w;
		return customWindow.getActionBarIcon();
	}

	@Override
	protected int getLayoutResourceForState(STATE state) {
		// The state argument is not consulted; the layout comes from the window already chosen for
		// that state in preconfigureForState.
		return customWindow.getLayoutResource();
	}

	@Override
	protected void configureForCustomWindow(STATE state, ViewGroup contentView) {
		customWindow.configureForPageState(contentView, getActivityOnScreen().getLayoutInflater(), getResources());
	}
	
	@Override
	public boolean currentPageGoBack() {
		return customWindow.currentPageGoBack();
	}

	protected abstract CustomWindow getCustomWindowForState(STATE state);
	
	@Override
	public int getActionBarTextColorResourceId() {
		return customWindow.getActionBarTextColorResourceId();
	}
	@Override
	public int getActionBarIconColorResourceId() {
		return customWindow.getActionBarIconColorResourceId();
	}
	@Override
	public int getActionBarBackColorResourceId() {
		return customWindow.getActionBarBackColorResourceId();
	}

	public boolean usesLeftActionBarActionButton() {
		return customWindow.usesLeftActionBarActionButton();
	}

	public boolean usesRightActionBarActionButton() {
		return customWindow.usesRightActionBarActionButton();
	}
	
	public String getActionBarMenuTextLeft() {
		return customWindow.getActionBarMenuTextLeft();
	}

	public String getActionBarMenuTextRight() {
		return customWindow.getActionBarMenuTextRight();
	}

	public View.OnClickListener getActionBarMenuTextLeftClickListener() {
		return customWindow.getActionBarMenuTextLeftClickListener();
	}

	public View.OnClickListener getActionBarMenuTextRightClickListener() {
		return customWindow.getActionBarMenuTextRightClickListener();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		customWindow.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void positiveActionDialogClick(int requestDialogHashcode, String... args) {
		// Dialog answers reach the window only if it implements DialogUtilActivity itself;
		// otherwise the click is dropped without effect.
		if (customWindow != null 
			&& customWindow instanceof DialogUtil.MyAlertDialogFragment.DialogUtilActivity) {
			((DialogUtil.MyAlertDialogFragment.DialogUtilActivity) customWindow).positiveActionDialogClick(requestDialogHashcode, args);
		}
	}

	@Override
	public void negativeActionDialogClick(int requestDialogHashcode, String... args) {
		if (customWindow instanceof DialogUtil.MyAlertDialogFragment.DialogUtilActivity) {
			((DialogUtil.MyAlertDialogFragment.DialogUtilActivity) customWindow).negativeActionDialogClick(requestDialogHashcode, args);
		}
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		// The superclass populates the menu first, and the window may then add to or change it.
		super.onCreateOptionsMenu(menu, inflater);
		customWindow.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item handling belongs entirely to the window; CustomWindow's default returns false,
		// which leaves the item unhandled.
		return customWindow.onOptionsItemSelected(item);
	}

	@Override
	public void configureForCustomWindowAfterActionBarUpdated(STATE state, ViewGroup contentView) {
		// Second configuration pass with the same inflater and resources, for window work that
		// needs the action bar to be updated first.
		customWindow.configureForPageStateAfterActionBarUpdated(contentView, getActivityOnScreen().getLayoutInflater(), getResources());
	}

	@Override
	public boolean handledOnBackPressed() {
		return customWindow.handledOnBackPressed();
	}

}
