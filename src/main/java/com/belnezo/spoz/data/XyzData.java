package com.belnezo.spoz.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One x/y/z sensor triple (G-sensor or gyroscope max/average), kept as strings. toString gives
 * the JSON object {"x":"..","y":"..","z":".."} that HistoryData sends to the server.
 */
public class XyzData implements Serializable {

    @SerializedName("x")
    private String x;

    @SerializedName("y")
    private String y;

    @SerializedName("z")
    private String z;

    public XyzData(String x, String y, String z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getZ() {
        return z;
    }

    public void setZ(String z) {
        this.z = z;
    }

    @Override
    public String toString() {
        // The key names come from @SerializedName. Gson leaves null fields out by default, so an
        // axis that is null is missing from the JSON object.
        return new Gson().toJson(this);
    }
}
