/*
 * Abstract read-only accessors for a device's name, type, id, registration time, images, platform,
 * model data, connection state and display markup; TVDevice extends it, adding state data.
 */
package com.lge.conv.thingstv.database.entities;

public abstract class Device {
    public abstract String deviceName();
    public abstract DeviceType deviceType();
    public abstract String id();
    public abstract long registerTime();
    public abstract int smallImage();
    public abstract String smallImageUrl();
    public abstract PlatformType type();
    public abstract Object modelJson();
    public abstract DeviceState deviceState();
    public abstract String displayHTML();
    public abstract String cssFileName();
}
