/*
 * Holds one set of application settings as plain mutable properties, with a getter and setter per
 * field and a toString that prints every field for logging. Nothing here validates, parses or
 * converts values: numbers, flags and intervals are stored exactly as given, and any field never
 * set stays null.
 */
package com.mitario.baseapp.api;

import java.util.Arrays;

public class AppSettings {

    /**
     * Boxed types are used for published and mustUpdate, so they are null until set, and a caller
     * that unboxes a null one throws NullPointerException.
     */
    private Integer published;
    private Boolean mustUpdate;
    private String feed;
    private String jackpot;
    /**
     * Kept as text; no conversion to a number or duration happens in this class.
     */
    private String updateInterval;
    private String country;
    private String countryUrl;
    private String countryAbr;
    private String countryCity;
    private String countryRegion;
    private String countryType;
    private String location;
    private HelpFile[] helpFiles;

    public String getJackpot() {
        return jackpot;
    }

    public void setJackpot(String jackpot) {
        this.jackpot = jackpot;
    }

    public String getCountryUrl() {
        return countryUrl;
    }

    public void setCountryUrl(String countryUrl) {
        this.countryUrl = countryUrl;
    }

    public String getCountryAbr() {
        return countryAbr;
    }

    public void setCountryAbr(String countryAbr) {
        this.countryAbr = countryAbr;
    }

    public String getCountryRegion() {
        return countryRegion;
    }

    public void setCountryRegion(String countryRegion) {
        this.countryRegion = countryRegion;
    }

    public String getCountryType() {
        return countryType;
    }

    public void setCountryType(String countryType) {
        this.countryType = countryType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getPublished() {
        return published;
    }

    public void setPublished(Integer published) {
        this.published = published;
    }

    public String getFeed() {
        return feed;
    }

    public void setFeed(String feed) {
        this.feed = feed;
    }

    public Boolean getMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(Boolean mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public String getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(String updateInterval) {
        this.updateInterval = updateInterval;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements are seen by this
     * object too; it is null until setHelpFiles is called.
     */
    public HelpFile[] getHelpFiles() {
        return helpFiles;
    }

    public void setHelpFiles(HelpFile[] helpFiles) {
        this.helpFiles = helpFiles;
    }

    public String getCountryCity() {
        return countryCity;
    }

    public void setCountryCity(String countryCity) {
        this.countryCity = countryCity;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null helpFiles, and otherwise each element's own
        // toString inside brackets.
        return "AppSettings{" +
                "published=" + published +
                ", mustUpdate=" + mustUpdate +
                ", feed='" + feed + '\'' +
                ", jackpot='" + jackpot + '\'' +
                ", updateInterval='" + updateInterval + '\'' +
                ", country='" + country + '\'' +
                ", countryUrl='" + countryUrl + '\'' +
                ", countryAbr='" + countryAbr + '\'' +
                ", countryCity='" + countryCity + '\'' +
                ", countryRegion='" + countryRegion + '\'' +
                ", countryType='" + countryType + '\'' +
                ", location='" + location + '\'' +
                ", helpFiles=" + Arrays.toString(helpFiles) +
                '}';
    }
}
