package com.sydemex.petrometer.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A province of the traffic-ticket query (cloud table Province).
 */
public class Province implements Serializable {
    @SerializedName("province")
    public String name;
    @SerializedName("province_code")
    public String code;

    // the "not selected" entry heading the list
    public static Province createDefault() {
        Province province = new Province();
        // Only the name is set, so code stays null.
        province.name = "请选择省份";
        return province;
    }
}
