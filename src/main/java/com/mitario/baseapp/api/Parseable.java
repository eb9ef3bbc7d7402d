/*
 * Lets a type read itself from an Android JsonReader; ServerAPIClient sends such response classes
 * to JsonParser instead of Gson.
 */
package com.mitario.baseapp.api;

import android.util.JsonReader;

import java.io.IOException;

public interface Parseable {
    Parseable parseObj(JsonReader reader) throws IOException;
}
