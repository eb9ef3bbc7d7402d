/*
 * Base class for background server calls. Subclasses build a ResponseOrError in doInBackground,
 * and onPostExecute routes it on the UI thread. A valid response goes to processSuccessResponse. A
 * server error, another error or a null result shows a dialog when a fragment is set, then calls
 * errorAction. Exceptions raised while handling the result are caught and reported the same way.
 */
package com.mitario.baseapp.api.requests;

import android.os.AsyncTask;

import com.mitario.baseapp.drawer.InitialFragment;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ServerRequestTask<BODY_CLASS, RESPONSE extends ResponseOrError<?>> extends
	AsyncTask<BODY_CLASS, Void, ResponseOrError<?>> {

	/**
	 * Optional host for error dialogs; when it is null, dialogs are skipped but errorAction still
	 * runs.
	 */
	protected InitialFragment state;
	private int backgroundColorOfInProgressOverlay = 0;

	public ServerRequestTask(InitialFragment stateIn) {
		state = stateIn;
	}

	public ServerRequestTask(InitialFragment stateIn, int backgroundColorOfInProgressOverlayIn) {
		state = stateIn;
		this.backgroundColorOfInProgressOverlay = backgroundColorOfInProgressOverlayIn;
	}
	
	@Override
	protected abstract ResponseOrError<?> doInBackground(BODY_CLASS... requestBody);

	/**
	 * Hook that runs before doInBackground; the default does nothing.
	 */
	protected void onPreExecute() {}
	
	protected abstract void processSuccessResponse(ResponseOrError<?> response);

	protected void errorAction(ResponseOrError<?> response) {
		// default action is to do nothing 
	}
	
	@Override
	protected void onPostExecute(ResponseOrError<?> responseObj) {
		try {
			if (responseObj != null) {
				if (responseObj.isValid()) {

					processSuccessResponse(responseObj);

				} else if (responseObj.isServerError()) {
					// server error
					if(state != null) {
						responseObj.getServerError().printStackTrace();

						// Field messages are joined in map iteration order with no separator
						// between them; a null map falls back to the server's summary text.
						HashMap<String,ArrayList<ServerError.ValueRuleMessage>> errorMap = responseObj.getServerError().getErrorMap();
						if (errorMap != null) {
							StringBuilder sb = new StringBuilder();

							for (String key : errorMap.keySet()) {
								ArrayList<ServerError.ValueRuleMessage> messages = errorMap.get(key);

								if (messages != null) {
									for (ServerError.ValueRuleMessage message : messages) {
										sb.append(message.message + "");
									}
								}
							}

							DialogUtil.showErrorDialog(
								state,
								0,
								"Error",
								sb.toString());
						} else {
							DialogUtil.showErrorDialog(
								state,
								0,
								"Error",
								responseObj.getServerError().getSummary());
						}
					}
					// Runs whether or not a dialog was shown, so subclasses can reset their state
					// even without a fragment.
					errorAction(responseObj);
				} else {
					// unknown system error
					responseObj.getError().printStackTrace();
					
					// full error text only when debugging, a generic message otherwise
					if(state != null) {
						if(MainApplication.isDebug()) {
							DialogUtil.showErrorDialog(
								state,
								0,
								"Warning",
								responseObj.getError().getMessage());
						} else {
							String errorMessage = "There is an issue with your request. Please try again.";
							// The network check only picks which generic message to show; the raw
							// error text appears only in debug builds.
							if(!UtilityFn.isNetworkAvailable(MainApplication.getAppContext())) {
								errorMessage = "Please check your network connection.";
							}

							DialogUtil.showErrorDialog(
								state,
								0,
								"Warning",
								errorMessage);	
						}
					}
					errorAction(responseObj);
				}
			} else {
				if(state != null) {
					DialogUtil.showErrorDialog(
						state,
						0,
						"Warning",
						"Unknown system error");
				}
				// Passes null here, so an errorAction override must handle a null response.
				errorAction(responseObj);
			}
		} catch (Exception e) {
			// Also catches exceptions from processSuccessResponse and from an errorAction call
			// above, in which case errorAction runs a second time.
			e.printStackTrace();
			if(state != null) {
				if(MainApplication.isDebug()) {
					DialogUtil.showErrorDialog(
						state,
						0,
						"Warning",
						"Unknown system error:" + e);
				} else {
					DialogUtil.showErrorDialog(
						state,
						0,
						"Warning",
						"Unknown system error.");
				}
			}
			// attempt to run cleanup process if we have them
			errorAction(responseObj);
		}
	}
}
