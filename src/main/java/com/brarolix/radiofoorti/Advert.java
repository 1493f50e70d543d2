/*
 * Holds one advertisement record as plain mutable fields, with a getter and a setter for each, a
 * no-argument constructor and a constructor that fills every field. PlayRadioActivity builds each
 * instance with the no-argument constructor and the setters, one per element of a JSON array. It
 * then reads the image address, name, id, company and campaign back when it shows and logs an ad.
 * Every date and time value is kept as an unparsed string, and status and is_daily_time_wise are
 * kept as raw ints with no checks.
 */
package com.brarolix.radiofoorti;

/**
 * Field names match the JSON keys that PlayRadioActivity reads for each ad, one key per setter.
 */
public class Advert {
    private int id;
    private String ad_name;
    /**
     * Image address that PlayRadioActivity passes to Glide to load into the bottom ad view.
     */
    private String ad_url;
    private String ad_screen_name;
    private int status;
    /**
     * These four window values are stored exactly as received text. PlayRadioActivity picks ads at
     * random without reading them, so they do not decide when an ad appears.
     */
    private String ad_time_after;
    private String ad_date_after;
    private String ad_time_before;
    private String ad_date_before;
    private String ad_company_name;
    private String ad_campaign_name;
    /**
     * Raw int copied from the JSON, with no range check.
     */
    private int is_daily_time_wise;
    private String created_at;
    private String updated_at;

    public String getAd_screen_name() {
        return ad_screen_name;
    }

    public int getStatus() {
        return status;
    }

    public String getAd_time_after() {
        return ad_time_after;
    }

    public String getAd_date_after() {
        return ad_date_after;
    }

    public String getAd_time_before() {
        return ad_time_before;
    }

    public String getAd_date_before() {
        return ad_date_before;
    }

    public String getAd_company_name() {
        return ad_company_name;
    }

    public String getAd_campaign_name() {
        return ad_campaign_name;
    }

    public int getIs_daily_time_wise() {
        return is_daily_time_wise;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getId() {
        return id;
    }

    public String getAd_name() {
        return ad_name;
    }

    public String getAd_url() {
        return ad_url;
    }

    /**
     * Ints stay 0 and strings stay null until the setters run, which is how PlayRadioActivity
     * fills each ad.
     */
    public Advert() {
    }

    /**
     * Assigns each argument to the field of the same name, with no validation.
     */
    public Advert(int id, String ad_name, String ad_url, String ad_screen_name, int status, String ad_time_after, String ad_date_after, String ad_time_before, String ad_date_before, String ad_company_name, String ad_campaign_name, int is_daily_time_wise, String created_at, String updated_at) {
        this.id = id;
        this.ad_name = ad_name;
        this.ad_url = ad_url;
        this.ad_screen_name = ad_screen_name;
        this.status = status;
        this.ad_time_after = ad_time_after;
        this.ad_date_after = ad_date_after;
        this.ad_time_before = ad_time_before;
        this.ad_date_before = ad_date_before;
        this.ad_company_name = ad_company_name;
        this.ad_campaign_name = ad_campaign_name;
        this.is_daily_time_wise = is_daily_time_wise;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAd_name(String ad_name) {
        this.ad_name = ad_name;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public void setAd_screen_name(String ad_screen_name) {
        this.ad_screen_name = ad_screen_name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAd_time_after(String ad_time_after) {
        this.ad_time_after = ad_time_after;
    }

    public void setAd_date_after(String ad_date_after) {
        this.ad_date_after = ad_date_after;
    }

    public void setAd_time_before(String ad_time_before) {
        this.ad_time_before = ad_time_before;
    }

    public void setAd_date_before(String ad_date_before) {
        this.ad_date_before = ad_date_before;
    }

    public void setAd_company_name(String ad_company_name) {
        this.ad_company_name = ad_company_name;
    }

    public void setAd_campaign_name(String ad_campaign_name) {
        this.ad_campaign_name = ad_campaign_name;
    }

    public void setIs_daily_time_wise(int is_daily_time_wise) {
        this.is_daily_time_wise = is_daily_time_wise;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
