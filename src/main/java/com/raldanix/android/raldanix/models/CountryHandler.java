package com.raldanix.android.raldanix.models;

/**
 * One country of the country-code picker, read from the countries.json asset: its name, its dial
 * code (for example "+91") and its two-letter short code. Rows are compared by identity.
 */
public class CountryHandler {
    String countryName, countryAreaCode, countryShortName;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryAreaCode() {
        return countryAreaCode;
    }

    public void setCountryAreaCode(String countryAreaCode) {
        this.countryAreaCode = countryAreaCode;
    }

    public void setCountryShortName(String countryShortName) {
        this.countryShortName = countryShortName;
    }
}
