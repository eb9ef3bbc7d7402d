package com.mitario.baseapp.api;

/**
 * A help page address for one language, listed in the app settings (Gson-mapped).
 */
public class HelpFile {

    private String lang;
    private String url;

    public String getLang() {
        return lang;
    }

    public String getUrl() {
        return url;
    }
}
