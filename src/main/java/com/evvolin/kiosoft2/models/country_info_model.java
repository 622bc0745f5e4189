package com.evvolin.kiosoft2.models;

/**
 * One country of the registration form's list (assets/country.json): its name, dialling code
 * and ISO short code.
 */
public class country_info_model {
    /**
     * The fields have no setters, so an instance carries only what the country list gave it.
     */
    private String name;
    private String code;
    private String short_code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getShort_code() {
        return short_code;
    }
}
