package com.mitario.baseapp.api.requests;

/**
 * The outcome of a server request: the parsed response, or the error that stopped it. A
 * ServerError is an error answer of the server itself (an HTTP error status); any other error is
 * a failure on this side (no connection, unreadable answer, an exception in the task).
 */
public class ResponseOrError<T> {

    public T response;
    private Exception error;

    public ResponseOrError(T response, Exception error) {
        this.response = response;
        this.error = error;
    }

    public T getResponse() {
        return response;
    }

    /**
     * True only with a response and no error, so callers may use the response right away.
     */
    public boolean isValid() {
        return error == null && response != null;
    }

    public boolean isServerError() {
        return error instanceof ServerError;
    }

    public ServerError getServerError() {
        return isServerError() ? (ServerError) error : null;
    }

    /**
     * The error that stopped the request; an answer without response and without error reads as
     * an "empty response" error.
     */
    public Exception getError() {
        if (error == null && response == null)
            return new Exception("Empty response");
        return error;
    }

    @Override
    public String toString() {
        return "ResponseOrError{" +
                "response=" + response +
                ", error=" + error +
                '}';
    }
}
