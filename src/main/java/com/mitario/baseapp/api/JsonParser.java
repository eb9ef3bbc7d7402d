package com.mitario.baseapp.api;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Streaming JSON reading for Parseable classes. A Parseable's parseObj reads the names and values
 * of one object; the methods here open and close the object around it.
 */
public class JsonParser {

    /**
     * Reads the object at the reader's position into a new instance of cls (which needs a public
     * no-argument constructor). A JSON null gives null.
     */
    public static <T extends Parseable> T parseObject(JsonReader reader, Class<T> cls) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        T obj;
        try {
            obj = cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("cannot create " + cls.getName(), e);
        }
        reader.beginObject();
        obj.parseObj(reader);
        reader.endObject();
        return obj;
    }

    /**
     * Parses a JSON array of objects, e.g. parseObjectArray(text, GamesResultsNY[].class).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parseable> T[] parseObjectArray(String json, Class<T[]> arrayClass) throws IOException {
        Class<T> cls = (Class<T>) arrayClass.getComponentType();
        ArrayList<T> list = new ArrayList<>();
        JsonReader reader = new JsonReader(new StringReader(json));
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                list.add(parseObject(reader, cls));
            }
            reader.endArray();
        } finally {
            reader.close();
        }
        return list.toArray((T[]) Array.newInstance(cls, list.size()));
    }

    /**
     * The value as text (numbers and booleans as written); null for a JSON null.
     */
    public static String readString(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN)
            return String.valueOf(reader.nextBoolean());
        return reader.nextString();
    }

    /**
     * true/false, also when written as a string; null for a JSON null.
     */
    public static Boolean readBoolean(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        if (token == JsonToken.STRING)
            return Boolean.valueOf(reader.nextString());
        return reader.nextBoolean();
    }

    /**
     * A number, also when written as a string; null for a JSON null.
     */
    public static Integer readInt(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return reader.nextInt();
    }
}
