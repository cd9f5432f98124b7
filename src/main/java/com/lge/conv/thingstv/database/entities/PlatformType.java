/*
 * Platforms a device can belong to, each with the lowercase string that getValue() returns.
 */
package com.lge.conv.thingstv.database.entities;

public enum  PlatformType {
    Thinq1("thinq1"),
    Thinq2("thinq2"),
    SmartTv("smarttv")
    ;
    private final String platformType;

    PlatformType(String type) {
        this.platformType = type;
    }

    public String getValue() {
        return this.platformType;
    }
}
