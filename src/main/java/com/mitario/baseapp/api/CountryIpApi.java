package com.mitario.baseapp.api;

import com.google.gson.Gson;

/**
 * The geo-IP service's reply (Gson-mapped), e.g. {"status":"success","country":"United States",
 * "countryCode":"US","region":"NY","city":"New York",...}; other fields of the reply are dropped.
 */
public class CountryIpApi {

    private String status;
    private String country;
    private String countryCode;
    private String region;
    private String city;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * The set fields as a JSON object with the reply's names, which Gson reads back as a Country.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
