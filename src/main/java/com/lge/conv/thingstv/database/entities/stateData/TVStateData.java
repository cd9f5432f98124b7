/*
 * Defines the TV state value type: an abstract set of accessors with a builder, a connection-state
 * enum and a shared EMPTY instance for a TV about which nothing is known. Both builder() and
 * toBuilder() return the AutoValue implementation's builder, whose build() checks that every
 * property was set.
 */
package com.lge.conv.thingstv.database.entities.stateData;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.List;

@AutoValue
public abstract class TVStateData {

    /**
     * The connection states a TVStateData can carry; the state property is never null once built.
     */
    public enum TV_STATE {
        DISCONNECTED,
        CONNECTED,
        CONNECTING,
        ERROR
    };

    /**
     * Built once at class load with every property set, as build() requires: disconnected, an
     * empty input list, all flags false and a fixed mode value. Its ArrayList is one object shared
     * by every user of EMPTY.
     */
    public static final TVStateData EMPTY = TVStateData.builder()
                                            .state(TV_STATE.DISCONNECTED)
                                            .inputStatus("")
                                            .inputList(new ArrayList<>())
                                            .onlineStatus(false)
                                            .muteStatus(false)
                                            .powerStatus(false)
                                            .powerEnableStatus(false)
                                            .channelEnable(false)
                                            .magicLinkEnable(false)
                                            .voiceEnable(false)
                                            .aplusModeEnable(false)
                                            .getAplusMode(21703)
                                            .build();

    public abstract TV_STATE state();
    public abstract String inputStatus();
    public abstract List<String> inputList();
    public abstract boolean onlineStatus();
    public abstract boolean muteStatus();
    public abstract boolean powerStatus();
    public abstract boolean powerEnableStatus();
    public abstract boolean channelEnable();
    public abstract boolean magicLinkEnable();
    public abstract boolean voiceEnable();
    public abstract boolean aplusModeEnable();
    public abstract int getAplusMode();
    public abstract Builder toBuilder();

    public static Builder builder() {
        return new AutoValue_TVStateData.Builder();
    }

    /**
     * Same result as toBuilder(): a builder prefilled from this instance.
     */
    public Builder cloneBuilder() {
        return this.toBuilder();
    }

    /**
     * Each setter returns the builder for chaining, and build() throws IllegalStateException if
     * any property was never set.
     */
    @AutoValue.Builder
    public static abstract class Builder {
        public abstract Builder state(TV_STATE state);
        public abstract Builder inputStatus(String status);
        public abstract Builder inputList(List<String> status);
        public abstract Builder onlineStatus(boolean status);
        public abstract Builder muteStatus(boolean status);
        public abstract Builder powerStatus(boolean status);
        public abstract Builder powerEnableStatus(boolean status);
        public abstract Builder channelEnable(boolean status);
        public abstract Builder magicLinkEnable(boolean status);
        public abstract Builder voiceEnable(boolean status);
        public abstract Builder aplusModeEnable(boolean status);
        public abstract Builder getAplusMode(int status);
        public abstract TVStateData build();
    }
}
