/*
 * Immutable value implementation of TVDevice: a private constructor stores twelve final fields,
 * accessors return them, and equals, hashCode and toString cover all twelve. Instances come only
 * from Builder.build(), reached through TVDevice.builder() for a fresh builder or toBuilder() for
 * one pre-filled from an existing device. Because every reference setter rejects null and build()
 * refuses to run until every property is set, each stored field is non-null, which lets equals and
 * hashCode call methods on the fields without null checks. Changing a device means copying it
 * through toBuilder(), changing properties and building a new instance.
 */
package com.lge.conv.thingstv.database.entities;

import com.lge.conv.thingstv.database.entities.stateData.TVStateData;

final class AutoValue_TVDevice extends TVDevice {
  private final String deviceName;
  private final DeviceType deviceType;
  private final String id;
  private final long registerTime;
  private final int smallImage;
  private final String smallImageUrl;
  private final PlatformType type;
  /**
   * Held as a plain Object, so equals and hashCode depend on whatever class the caller supplies.
   */
  private final Object modelJson;
  private final DeviceState deviceState;
  private final String displayHTML;
  private final String cssFileName;
  private final TVStateData stateData;

  /**
   * Private, so build() is the only way in; it passes values already checked for presence, and the
   * builder's boxed registerTime and smallImage are unboxed into the primitive parameters.
   */
  private AutoValue_TVDevice(
      String deviceName,
      DeviceType deviceType,
      String id,
      long registerTime,
      int smallImage,
      String smallImageUrl,
      PlatformType type,
      Object modelJson,
      DeviceState deviceState,
      String displayHTML,
      String cssFileName,
      TVStateData stateData) {
    this.deviceName = deviceName;
    this.deviceType = deviceType;
    this.id = id;
    this.registerTime = registerTime;
    this.smallImage = smallImage;
    this.smallImageUrl = smallImageUrl;
    this.type = type;
    this.modelJson = modelJson;
    this.deviceState = deviceState;
    this.displayHTML = displayHTML;
    this.cssFileName = cssFileName;
    this.stateData = stateData;
  }

  @Override
  public String deviceName() {
    return deviceName;
  }

  @Override
  public DeviceType deviceType() {
    return deviceType;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public long registerTime() {
    return registerTime;
  }

  @Override
  public int smallImage() {
    return smallImage;
  }

  @Override
  public String smallImageUrl() {
    return smallImageUrl;
  }

  @Override
  public PlatformType type() {
    return type;
  }

  @Override
  public Object modelJson() {
    return modelJson;
  }

  @Override
  public DeviceState deviceState() {
    return deviceState;
  }

  @Override
  public String displayHTML() {
    return displayHTML;
  }

  @Override
  public String cssFileName() {
    return cssFileName;
  }

  @Override
  public TVStateData stateData() {
    return stateData;
  }

  @Override
  public String toString() {
    // Lists all twelve properties by name, relying on each value's own toString.
    return "TVDevice{"
        + "deviceName=" + deviceName + ", "
        + "deviceType=" + deviceType + ", "
        + "id=" + id + ", "
        + "registerTime=" + registerTime + ", "
        + "smallImage=" + smallImage + ", "
        + "smallImageUrl=" + smallImageUrl + ", "
        + "type=" + type + ", "
        + "modelJson=" + modelJson + ", "
        + "deviceState=" + deviceState + ", "
        + "displayHTML=" + displayHTML + ", "
        + "cssFileName=" + cssFileName + ", "
        + "stateData=" + stateData
        + "}";
  }

  /**
   * Accepts any TVDevice, not only this class, and compares through the other object's accessors;
   * a null or non-TVDevice argument gives false. Reference fields use equals, so modelJson
   * equality rests on its own equals: two devices holding different plain Object instances there
   * are unequal even when all else matches.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TVDevice) {
      TVDevice that = (TVDevice) o;
      return (this.deviceName.equals(that.deviceName()))
           && (this.deviceType.equals(that.deviceType()))
           && (this.id.equals(that.id()))
           && (this.registerTime == that.registerTime())
           && (this.smallImage == that.smallImage())
           && (this.smallImageUrl.equals(that.smallImageUrl()))
           && (this.type.equals(that.type()))
           && (this.modelJson.equals(that.modelJson()))
           && (this.deviceState.equals(that.deviceState()))
           && (this.displayHTML.equals(that.displayHTML()))
           && (this.cssFileName.equals(that.cssFileName()))
           && (this.stateData.equals(that.stateData()));
    }
    return false;
  }

  /**
   * Starts at 1 and, for each field in declaration order, multiplies by 1000003 and XORs in the
   * field's hash, letting int overflow wrap. The long registerTime is folded by XORing its high 32
   * bits into its low 32: for registerTime 5 the term is 5, for 1L << 32 it is 1. Uses the same
   * fields as equals, so equal devices hash alike.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= deviceName.hashCode();
    h$ *= 1000003;
    h$ ^= deviceType.hashCode();
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= (int) ((registerTime >>> 32) ^ registerTime);
    h$ *= 1000003;
    h$ ^= smallImage;
    h$ *= 1000003;
    h$ ^= smallImageUrl.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= modelJson.hashCode();
    h$ *= 1000003;
    h$ ^= deviceState.hashCode();
    h$ *= 1000003;
    h$ ^= displayHTML.hashCode();
    h$ *= 1000003;
    h$ ^= cssFileName.hashCode();
    h$ *= 1000003;
    h$ ^= stateData.hashCode();
    return h$;
  }

  /**
   * Returns a builder holding every current value, so changing one property and calling build()
   * yields a modified copy while this instance stays unchanged.
   */
  @Override
  public TVDevice.Builder toBuilder() {
    return new AutoValue_TVDevice.Builder(this);
  }

  /**
   * Mutable collector of property values; unset properties stay null, which is why registerTime
   * and smallImage are held as Long and Integer rather than primitives.
   */
  static final class Builder extends TVDevice.Builder {
    private String deviceName;
    private DeviceType deviceType;
    private String id;
    private Long registerTime;
    private Integer smallImage;
    private String smallImageUrl;
    private PlatformType type;
    private Object modelJson;
    private DeviceState deviceState;
    private String displayHTML;
    private String cssFileName;
    private TVStateData stateData;
    /**
     * Empty builder used by TVDevice.builder(); every property must be set before build()
     * succeeds.
     */
    Builder() {
    }
    /**
     * Copies every accessor of the source, including the primitives autoboxed into Long and
     * Integer, so calling build() right away succeeds without further setters.
     */
    private Builder(TVDevice source) {
      this.deviceName = source.deviceName();
      this.deviceType = source.deviceType();
      this.id = source.id();
      this.registerTime = source.registerTime();
      this.smallImage = source.smallImage();
      this.smallImageUrl = source.smallImageUrl();
      this.type = source.type();
      this.modelJson = source.modelJson();
      this.deviceState = source.deviceState();
      this.displayHTML = source.displayHTML();
      this.cssFileName = source.cssFileName();
      this.stateData = source.stateData();
    }
    @Override
    public TVDevice.Builder deviceName(String deviceName) {
      // Null is rejected at once with a NullPointerException naming the property, the pattern
      // every reference setter here follows; the primitive setters need no check.
      if (deviceName == null) {
        throw new NullPointerException("Null deviceName");
      }
      this.deviceName = deviceName;
      return this;
    }
    @Override
    public TVDevice.Builder deviceType(DeviceType deviceType) {
      if (deviceType == null) {
        throw new NullPointerException("Null deviceType");
      }
      this.deviceType = deviceType;
      return this;
    }
    @Override
    public TVDevice.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public TVDevice.Builder registerTime(long registerTime) {
      this.registerTime = registerTime;
      return this;
    }
    @Override
    public TVDevice.Builder smallImage(int smallImage) {
      this.smallImage = smallImage;
      return this;
    }
    @Override
    public TVDevice.Builder smallImageUrl(String smallImageUrl) {
      if (smallImageUrl == null) {
        throw new NullPointerException("Null smallImageUrl");
      }
      this.smallImageUrl = smallImageUrl;
      return this;
    }
    @Override
    public TVDevice.Builder type(PlatformType type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public TVDevice.Builder modelJson(Object modelJson) {
      if (modelJson == null) {
        throw new NullPointerException("Null modelJson");
      }
      this.modelJson = modelJson;
      return this;
    }
    @Override
    public TVDevice.Builder deviceState(DeviceState deviceState) {
      if (deviceState == null) {
        throw new NullPointerException("Null deviceState");
      }
      this.deviceState = deviceState;
      return this;
    }
    @Override
    public TVDevice.Builder displayHTML(String displayHTML) {
      if (displayHTML == null) {
        throw new NullPointerException("Null displayHTML");
      }
      this.displayHTML = displayHTML;
      return this;
    }
    @Override
    public TVDevice.Builder cssFileName(String cssFileName) {
      if (cssFileName == null) {
        throw new NullPointerException("Null cssFileName");
      }
      this.cssFileName = cssFileName;
      return this;
    }
    @Override
    public TVDevice.Builder stateData(TVStateData stateData) {
      if (stateData == null) {
        throw new NullPointerException("Null stateData");
      }
      this.stateData = stateData;
      return this;
    }
    /**
     * Collects the name of every unset property, each prefixed with a space, then throws if any
     * are missing. Example: a builder given only deviceName and id throws "Missing required
     * properties: deviceType registerTime smallImage smallImageUrl type modelJson deviceState
     * displayHTML cssFileName stateData".
     */
    @Override
    public TVDevice build() {
      String missing = "";
      if (this.deviceName == null) {
        missing += " deviceName";
      }
      if (this.deviceType == null) {
        missing += " deviceType";
      }
      if (this.id == null) {
        missing += " id";
      }
      if (this.registerTime == null) {
        missing += " registerTime";
      }
      if (this.smallImage == null) {
        missing += " smallImage";
      }
      if (this.smallImageUrl == null) {
        missing += " smallImageUrl";
      }
      if (this.type == null) {
        missing += " type";
      }
      if (this.modelJson == null) {
        missing += " modelJson";
      }
      if (this.deviceState == null) {
        missing += " deviceState";
      }
      if (this.displayHTML == null) {
        missing += " displayHTML";
      }
      if (this.cssFileName == null) {
        missing += " cssFileName";
      }
      if (this.stateData == null) {
        missing += " stateData";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_TVDevice(
          this.deviceName,
          this.deviceType,
          this.id,
          this.registerTime,
          this.smallImage,
          this.smallImageUrl,
          this.type,
          this.modelJson,
          this.deviceState,
          this.displayHTML,
          this.cssFileName,
          this.stateData);
    }
  }

}
