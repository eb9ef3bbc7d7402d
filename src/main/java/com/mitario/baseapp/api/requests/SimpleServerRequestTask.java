package com.mitario.baseapp.api.requests;

import com.mitario.baseapp.drawer.InitialFragment;

/**
 * A ServerRequestTask without request body: subclasses build the response in doInBackground().
 * An exception thrown there becomes an error response, handled by onPostExecute like any other.
 */
public abstract class SimpleServerRequestTask extends ServerRequestTask<Void, ResponseOrError<?>> {

    public SimpleServerRequestTask(InitialFragment state) {
        super(state);
    }

    protected abstract ResponseOrError<?> doInBackground();

    @Override
    protected final ResponseOrError<?> doInBackground(Void... requestBody) {
        try {
            return doInBackground();
        } catch (Exception e) {
            return new ResponseOrError<Object>(null, e);
        }
    }
}
