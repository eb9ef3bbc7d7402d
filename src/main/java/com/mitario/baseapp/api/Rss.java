/*
 * Holds one feed source read from JSON: its link, display name, a multi-day flag and a nested
 * RssStructure. parseObj fills these by key from a JsonReader already positioned inside the object
 * and returns the same instance, handing the structure object to JsonParser.parseObject.
 */
package com.mitario.baseapp.api;

import android.util.JsonReader;

import com.mitario.baseapp.util.UtilityFn;

import java.io.IOException;
import java.io.Serializable;

public class Rss extends JSONObjectWithExceptionSuppression implements Serializable, Parseable {

    private String link, name;
    private Boolean multi_day;
    private RssStructure structure;

    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Boolean getMultiDay() {return this.multi_day;}
    public Boolean isMultiDay() {return this.multi_day;}
    public void setMultiDay(Boolean multi_day) {
        this.multi_day = multi_day;
    }
    public RssStructure getStructure() {return structure;}
    public void setStructure(RssStructure structure) {this.structure = structure;}


    /**
     * Each string is turned into ISO-8859-1 bytes and decoded as UTF-8, restoring UTF-8 text that
     * was read as Latin-1, so "Ã©" becomes "é". Unknown keys are logged and skipped, and absent
     * keys leave their fields null, multi_day included.
     */
    @Override
    public Parseable parseObj(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "link":
                    setLink(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "name":
                    setName(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "multi_day":
                    setMultiDay(JsonParser.readBoolean(reader));
                    break;
                case "structure":
                    setStructure(JsonParser.parseObject(reader, RssStructure.class));
                    break;
                default:
                    UtilityFn.logMsg("skippedValue:" + reader.toString());
                    reader.skipValue();
            }
        }
        return this;
    }

    @Override
    public void initializeJSONMapWithCurrentAttributes() {

    }
}
