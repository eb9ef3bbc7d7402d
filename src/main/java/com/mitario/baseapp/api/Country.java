package com.mitario.baseapp.api;

/**
 * A country lookup answer in the geo-IP reply's shape (Gson-mapped); status is "success" when the
 * lookup succeeded.
 */
public class Country {

    private String status;
    private String countryCode;
    private String region;

    public String getStatus() {
        return status;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getRegion() {
        return region;
    }

    @Override
    public String toString() {
        return "Country{status='" + status + "', countryCode='" + countryCode + "', region='" + region + "'}";
    }
}
