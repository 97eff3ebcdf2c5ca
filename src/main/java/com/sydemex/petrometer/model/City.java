package com.sydemex.petrometer.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A city of the traffic-ticket query (cloud table City, filtered by provincekey).
 */
public class City implements Serializable {
    @SerializedName("city_name")
    public String name;
    @SerializedName("city_code")
    public String cityCode;
    @SerializedName("engine")
    public int needsEngineNo;
    @SerializedName("engineno")
    public int engineNoLength;
    @SerializedName("classa")
    public int needsClassNo;
    @SerializedName("classno")
    public int classNoLength;

    // the "not selected" entry heading the list
    public static City createDefault() {
        City city = new City();
        // Only the name is set. cityCode stays null and the numeric fields stay 0.
        city.name = "请选择城市";
        return city;
    }
}
