/*
 * Immutable TV device description built only through Builder: builder() starts empty, toBuilder()
 * or cloneBuilder() start from an existing device, and build() requires every property. It adds
 * TVStateData to the accessors inherited from Device.
 */
package com.lge.conv.thingstv.database.entities;

import com.google.auto.value.AutoValue;
import com.lge.conv.thingstv.database.entities.stateData.TVStateData;

@AutoValue
abstract public class TVDevice extends Device {
    /**
     * Placeholder with every required property filled, so building it never fails; because
     * modelJson is a fresh Object, another device equals EMPTY only if it carries that same
     * instance, as copies made through toBuilder() do.
     */
    public static final TVDevice EMPTY = TVDevice.builder()
            .deviceName("")
            .deviceType(DeviceType.PRODUCT_TYPE_UNKOWN)
            .id("")
            .registerTime(0)
            .smallImage(0)
            .smallImageUrl("")
            .type(PlatformType.Thinq2)
            .stateData(TVStateData.EMPTY)
            .modelJson(new Object())
            .deviceState(DeviceState.UNKOWN)
            .displayHTML("<div class=\"style-h6 status-box ng-scope\">연결 중</div>")
            .cssFileName("wpm/GRM/style.css")
            .build();
    abstract public TVStateData stateData();

    abstract public Builder toBuilder();

    /**
     * Same result as toBuilder(), exposed as a concrete public method.
     */
    public Builder cloneBuilder(){
        return this.toBuilder();
    }

    public static Builder builder() {
        return new AutoValue_TVDevice.Builder();
    }

    @AutoValue.Builder
    abstract public static class Builder {
        public abstract Builder deviceName(String deviceName);
        public abstract Builder deviceType(DeviceType deviceType);
        public abstract Builder id(String id);
        public abstract Builder registerTime(long registerTime);
        public abstract Builder smallImage(int smallImage);
        public abstract Builder smallImageUrl(String smallImageUrl);
        public abstract Builder type(PlatformType type);

        public abstract Builder modelJson(Object modelJson);

        public abstract Builder deviceState(DeviceState deviceState);

        public abstract Builder displayHTML(String displayHTML);

        public abstract Builder cssFileName(String cssFileName);

        public abstract Builder stateData(TVStateData stateData);

        abstract public TVDevice build();

    }
}
