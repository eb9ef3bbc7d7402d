/*
 * Base fragment that keeps arbitrary per-screen values in a key-to-object map and, by default, is
 * retained across configuration changes so that the map survives activity recreation. Values go in
 * through putState and come back through typed getters that simply cast, so a caller must read a
 * key with the type it stored. It also remembers the hosting activity once onActivityCreated runs,
 * and it offers view lookups that search that activity's whole view hierarchy.
 */
package com.mitario.baseapp.drawer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mitario.baseapp.util.UtilityFn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class InitialFragment extends Fragment{

	/**
	 * Held only in memory: onSaveInstanceState adds nothing, so entries last through retention but
	 * not through process death.
	 */
	private HashMap<String, Object> stateMap = new HashMap<>();
    public static final String REQUEST_IN_PROGRESS_KEY = "request_in_progress_key";

    public InitialFragment(){
    	super();
    }
    
    /**
     * The activity this fragment last reached onActivityCreated in.
     */
    private MyActivity mActivity;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (MyActivity) this.getActivity();
	}
	
	public InitialFragment getActivityStateFragment() {
		return (InitialFragment) getActivityOnScreen().getActivityStateFragment();
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses return false from shouldRetainInstance to opt out of retention.
		if (shouldRetainInstance()) setRetainInstance(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	protected boolean shouldRetainInstance() {
		return true;
	}

	public void putState(String key, Object value) {
		stateMap.put(key, value);
	}	

	public Object getState(String key) {
		return stateMap.get(key);
	}

	public String getStateAsString(String key) {
		// The cast is unchecked: a missing key gives null, and a value of another type throws
		// ClassCastException.
		return (String) stateMap.get(key);
	}

	public String getStateAsString(String key, String defaultValue) {
		// The default replaces only a null result, whether the key is absent or was stored with
		// null.
		String result = getStateAsString(key);
		if (result == null) {
			result = defaultValue;
		}
		return result;
	}

	
	public Long getStateAsLong(String key) {
		return (Long) stateMap.get(key);
	}

	public Integer getStateAsInteger(String key) {
		return (Integer) stateMap.get(key);
	}

	public Boolean getStateAsBoolean(String key) {
		return (Boolean) stateMap.get(key);
	}

	public Boolean getStateAsBoolean(String key, boolean defaultValue) {
		// A missing or null entry yields the primitive default, boxed; a stored Boolean is
		// returned as is.
		if (stateMap.get(key) != null) {
			return  ((Boolean) stateMap.get(key));
		} else return defaultValue;
	}
	
	public Serializable getStateAsSerializable(String key) {
		return (Serializable) stateMap.get(key);
	}
	
	public ArrayList<String> getStateAsArrayListOfStrings(String key) {
		// Unchecked generic cast: only the list type is checked at runtime, so a list holding
		// other element types fails later, where an element is read as a String.
		return (ArrayList<String>) stateMap.get(key);
	}
	
	public String[] getStateAsElementaryArrayOfStrings(String key) {
		return (String[]) stateMap.get(key);
	}

	public ArrayList<String> getStateAsArrayListString(String key) {
		return (ArrayList<String>) stateMap.get(key);
	}
	
	public void clearAllState() {
		stateMap.clear();
	}

	public MyActivity getActivityOnScreen() {
		// Before onActivityCreated has run, this falls back to the fragment's current activity,
		// which is null if the fragment is not attached.
		if (mActivity == null) return (MyActivity) getActivity();
		return mActivity;
	}

	protected View findViewById(int resourceId) {
		// The lookup goes through the activity, so it can find views outside this fragment's own
		// layout; it returns null when the fragment is detached.
		Activity activity = getActivity();
		if (activity != null) {
			return activity.findViewById(resourceId);
		}
		return null;
	}

	public void findViewAndSetVisibilityOnBooleanKeyTrue(String key, int resourceId, int visibility) {
		// Compares by reference with Boolean.TRUE, and an autoboxed true matches because
		// Boolean.valueOf returns that constant; a missing key or a false value leaves the view
		// untouched.
		if (getStateAsBoolean(key) == Boolean.TRUE) {
			View view = findViewById(resourceId);
			if (view != null) {
				view.setVisibility(visibility);
			}
		}
	}
	
	public EditText findEditText(int key) {
		return (EditText) findViewById(key);
	}
	
	public LinearLayout findLinearLayout(int key) {
		return (LinearLayout) findViewById(key);
	}

	public AutoCompleteTextView findAutoCompleteEditText(int key) {
		return (AutoCompleteTextView) findViewById(key);
	}

	public CheckBox findCheckBox(int key) {
		return (CheckBox) findViewById(key);
	}

	public ImageButton findImageButton(int key) {
		return (ImageButton) findViewById(key);
	}

	public Button findButton(int key) {
		return (Button) findViewById(key);
	}
	
	public TextView findTextView(int key){
		return (TextView) findViewById(key);
	}

	public void logMsg(String msg) {UtilityFn.logMsg(msg);}

	public int getColor(int resourceColorId) {
		return getActivityOnScreen().getResources().getColor(resourceColorId);
	}

	/**
	 * These defaults report that nothing was handled, which leaves back navigation to the caller.
	 */
	public boolean currentPageGoBack() {return false;}

	public boolean handledOnBackPressed() {return false;}

}
