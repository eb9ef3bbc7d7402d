package com.mitario.baseapp.api;

import com.mitario.baseapp.util.Logs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Base of the models that mirror their attributes in a JSON map: put never throws, a failed put is
 * only logged. The map is transient, so neither Gson nor Java serialization (pages keep these
 * models in their state) sees it; subclasses rebuild it with initializeJSONMapWithCurrentAttributes.
 */
public abstract class JSONObjectWithExceptionSuppression implements Serializable {

    private transient JSONObject jsonMap;

    public abstract void initializeJSONMapWithCurrentAttributes();

    public JSONObjectWithExceptionSuppression put(String name, Object value) {
        try {
            if (jsonMap == null)
                jsonMap = new JSONObject();
            jsonMap.put(name, value);
        } catch (JSONException e) {
            Logs.logException(e);
        }
        return this;
    }
}
