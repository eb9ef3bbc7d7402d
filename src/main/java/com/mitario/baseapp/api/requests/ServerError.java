package com.mitario.baseapp.api.requests;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An error answer of a server: the HTTP status, a summary and, when the answer body lists them,
 * the messages per field ({"summary": "...", "errorMap": {"field": [{"value": "...", "rule":
 * "...", "message": "..."}]}}).
 */
public class ServerError extends Exception {

    public static class ValueRuleMessage {
        public String value;
        public String rule;
        public String message;
    }

    private final String summary;
    private final HashMap<String, ArrayList<ValueRuleMessage>> errorMap;

    public ServerError(int statusCode, String summary, HashMap<String, ArrayList<ValueRuleMessage>> errorMap) {
        super("HTTP " + statusCode + ": " + summary);
        this.summary = summary;
        this.errorMap = errorMap;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Messages by field, or null when the server sent none.
     */
    public HashMap<String, ArrayList<ValueRuleMessage>> getErrorMap() {
        return errorMap;
    }
}
