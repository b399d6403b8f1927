/*
 * Gson model of the published version record, with each field bound to the JSON key of the same
 * name.
 */
package com.prirerix.dict.upgrade;

import com.google.gson.annotations.SerializedName;

/**
 * 升级版本信息
 */

public class UpgradeEntity {

    @SerializedName("name")
    public String name;
    @SerializedName("version")
    public String version;
    /**
     * Compared with the installed version code to decide whether an upgrade exists.
     */
    @SerializedName("code")
    public int code;
    @SerializedName("level")
    public int level;
    @SerializedName("content")
    public String content;
    /**
     * Parsed as yyyyMMdd when computing the urgency level.
     */
    @SerializedName("date")
    public String date;
    @SerializedName("market")
    public String[] market;
    @SerializedName("uri")
    public String uri;
    @SerializedName("md5")
    public String md5;
}
