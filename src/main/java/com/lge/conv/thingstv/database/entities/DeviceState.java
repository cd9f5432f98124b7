/*
 * Device connection states, each paired with a one-letter code that getProductState() returns.
 */
package com.lge.conv.thingstv.database.entities;

public enum DeviceState {
    DISCONNECTED("D"),
    OTHER_USER_USED("U"),
    CONNECTING("R"),
    FIRM_UP("F"),
    REGISTER_FAIL("T"),
    NORMAL_OP("E"),
    UNKOWN("W");
    private final String state;

    DeviceState(String state) {
        this.state = state;
    }

    public String getProductState() {
        return this.state;
    }
}
