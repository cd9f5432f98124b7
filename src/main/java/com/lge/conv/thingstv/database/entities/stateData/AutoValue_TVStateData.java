/*
 * Holds one immutable snapshot of TV state as twelve final properties and gives TVStateData its
 * value behaviour: field-by-field equals, a matching hashCode and a readable toString. Instances
 * come only from the nested Builder, whose build() checks that every property was set before it
 * calls the private constructor. toBuilder() goes the other way, seeding a Builder from an
 * existing instance so a caller can change a few properties and build a new value. The builder
 * setters keep the reference properties non-null, and equals and hashCode rely on that.
 */
package com.lge.conv.thingstv.database.entities.stateData;

import java.util.List;

final class AutoValue_TVStateData extends TVStateData {

  /**
   * Never null once built, because the state setter rejects null and build() refuses an unset
   * value.
   */
  private final TVStateData.TV_STATE state;

  private final String inputStatus;

  /**
   * Stores the exact list object handed to the builder; no copy is made here, so the accessor,
   * equals and hashCode all see that same list.
   */
  private final List<String> inputList;

  private final boolean onlineStatus;

  private final boolean muteStatus;

  private final boolean powerStatus;

  private final boolean powerEnableStatus;

  private final boolean channelEnable;

  private final boolean magicLinkEnable;

  private final boolean voiceEnable;

  private final boolean aplusModeEnable;

  /**
   * A primitive int here; the builder tracks it as a boxed Integer, because a plain int could not
   * tell an unset mode from 0.
   */
  private final int getAplusMode;

  /**
   * Does no null checks of its own; its only caller is Builder.build(), which has already verified
   * every property.
   */
  private AutoValue_TVStateData(
      TVStateData.TV_STATE state,
      String inputStatus,
      List<String> inputList,
      boolean onlineStatus,
      boolean muteStatus,
      boolean powerStatus,
      boolean powerEnableStatus,
      boolean channelEnable,
      boolean magicLinkEnable,
      boolean voiceEnable,
      boolean aplusModeEnable,
      int getAplusMode) {
    this.state = state;
    this.inputStatus = inputStatus;
    this.inputList = inputList;
    this.onlineStatus = onlineStatus;
    this.muteStatus = muteStatus;
    this.powerStatus = powerStatus;
    this.powerEnableStatus = powerEnableStatus;
    this.channelEnable = channelEnable;
    this.magicLinkEnable = magicLinkEnable;
    this.voiceEnable = voiceEnable;
    this.aplusModeEnable = aplusModeEnable;
    this.getAplusMode = getAplusMode;
  }

  @Override
  public TVStateData.TV_STATE state() {
    return state;
  }

  @Override
  public String inputStatus() {
    return inputStatus;
  }

  @Override
  public List<String> inputList() {
    return inputList;
  }

  @Override
  public boolean onlineStatus() {
    return onlineStatus;
  }

  @Override
  public boolean muteStatus() {
    return muteStatus;
  }

  @Override
  public boolean powerStatus() {
    return powerStatus;
  }

  @Override
  public boolean powerEnableStatus() {
    return powerEnableStatus;
  }

  @Override
  public boolean channelEnable() {
    return channelEnable;
  }

  @Override
  public boolean magicLinkEnable() {
    return magicLinkEnable;
  }

  @Override
  public boolean voiceEnable() {
    return voiceEnable;
  }

  @Override
  public boolean aplusModeEnable() {
    return aplusModeEnable;
  }

  @Override
  public int getAplusMode() {
    return getAplusMode;
  }

  /**
   * Prints under the name TVStateData rather than this class's name, with every property in
   * declaration order, e.g. TVStateData{state=CONNECTED, ...}.
   */
  @Override
  public String toString() {
    return "TVStateData{"
        + "state=" + state + ", "
        + "inputStatus=" + inputStatus + ", "
        + "inputList=" + inputList + ", "
        + "onlineStatus=" + onlineStatus + ", "
        + "muteStatus=" + muteStatus + ", "
        + "powerStatus=" + powerStatus + ", "
        + "powerEnableStatus=" + powerEnableStatus + ", "
        + "channelEnable=" + channelEnable + ", "
        + "magicLinkEnable=" + magicLinkEnable + ", "
        + "voiceEnable=" + voiceEnable + ", "
        + "aplusModeEnable=" + aplusModeEnable + ", "
        + "getAplusMode=" + getAplusMode
        + "}";
  }

  /**
   * Accepts any TVStateData, not only this class, and compares through the other object's
   * accessors. Reference fields use equals and primitives use ==.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TVStateData) {
      TVStateData that = (TVStateData) o;
      return (this.state.equals(that.state()))
           && (this.inputStatus.equals(that.inputStatus()))
           && (this.inputList.equals(that.inputList()))
           && (this.onlineStatus == that.onlineStatus())
           && (this.muteStatus == that.muteStatus())
           && (this.powerStatus == that.powerStatus())
           && (this.powerEnableStatus == that.powerEnableStatus())
           && (this.channelEnable == that.channelEnable())
           && (this.magicLinkEnable == that.magicLinkEnable())
           && (this.voiceEnable == that.voiceEnable())
           && (this.aplusModeEnable == that.aplusModeEnable())
           && (this.getAplusMode == that.getAplusMode());
    }
    return false;
  }

  /**
   * Folds in each property in declaration order: multiply the running value by 1000003, then XOR
   * in the property's hash. Booleans contribute 1231 for true and 1237 for false, as
   * Boolean.hashCode does. Starting from 1, the first step gives 1000003 before the state hash is
   * mixed in, and later products wrap silently on int overflow.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // An enum's hashCode is identity-based, so the whole result can differ from one run of the
    // process to the next.
    h$ ^= this.state.hashCode();
    h$ *= 1000003;
    h$ ^= this.inputStatus.hashCode();
    h$ *= 1000003;
    h$ ^= this.inputList.hashCode();
    h$ *= 1000003;
    h$ ^= this.onlineStatus ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.muteStatus ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.powerStatus ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.powerEnableStatus ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.channelEnable ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.magicLinkEnable ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.voiceEnable ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.aplusModeEnable ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.getAplusMode;
    return h$;
  }

  /**
   * Calling build() on the returned builder without changes yields a value equal to this one.
   */
  @Override
  public TVStateData.Builder toBuilder() {
    return new AutoValue_TVStateData.Builder(this);
  }

  /**
   * Mutable and not synchronized. Each property sits in a nullable field where null means not yet
   * set, and that is what build() checks.
   */
  static final class Builder extends TVStateData.Builder {
    private TVStateData.TV_STATE state;
    private String inputStatus;
    private List<String> inputList;
    /**
     * Wrappers rather than primitives, so an unset flag or mode stays null and build() can report
     * it.
     */
    private Boolean onlineStatus;
    private Boolean muteStatus;
    private Boolean powerStatus;
    private Boolean powerEnableStatus;
    private Boolean channelEnable;
    private Boolean magicLinkEnable;
    private Boolean voiceEnable;
    private Boolean aplusModeEnable;
    private Integer getAplusMode;
    /**
     * Starts with every property unset; all twelve must be supplied before build() succeeds.
     */
    Builder() {
    }
    /**
     * Copies all twelve values from source, autoboxing the primitives, so no property is left
     * unset.
     */
    private Builder(TVStateData source) {
      this.state = source.state();
      this.inputStatus = source.inputStatus();
      this.inputList = source.inputList();
      this.onlineStatus = source.onlineStatus();
      this.muteStatus = source.muteStatus();
      this.powerStatus = source.powerStatus();
      this.powerEnableStatus = source.powerEnableStatus();
      this.channelEnable = source.channelEnable();
      this.magicLinkEnable = source.magicLinkEnable();
      this.voiceEnable = source.voiceEnable();
      this.aplusModeEnable = source.aplusModeEnable();
      this.getAplusMode = source.getAplusMode();
    }
    /**
     * The reference setters fail fast with a NullPointerException naming the property, which keeps
     * null out of the built value.
     */
    @Override
    public TVStateData.Builder state(TVStateData.TV_STATE state) {
      if (state == null) {
        throw new NullPointerException("Null state");
      }
      this.state = state;
      return this;
    }
    @Override
    public TVStateData.Builder inputStatus(String inputStatus) {
      if (inputStatus == null) {
        throw new NullPointerException("Null inputStatus");
      }
      this.inputStatus = inputStatus;
      return this;
    }
    @Override
    public TVStateData.Builder inputList(List<String> inputList) {
      if (inputList == null) {
        throw new NullPointerException("Null inputList");
      }
      this.inputList = inputList;
      return this;
    }
    /**
     * Primitive setters cannot receive null, so they need no check; a second call simply
     * overwrites the first value.
     */
    @Override
    public TVStateData.Builder onlineStatus(boolean onlineStatus) {
      this.onlineStatus = onlineStatus;
      return this;
    }
    @Override
    public TVStateData.Builder muteStatus(boolean muteStatus) {
      this.muteStatus = muteStatus;
      return this;
    }
    @Override
    public TVStateData.Builder powerStatus(boolean powerStatus) {
      this.powerStatus = powerStatus;
      return this;
    }
    @Override
    public TVStateData.Builder powerEnableStatus(boolean powerEnableStatus) {
      this.powerEnableStatus = powerEnableStatus;
      return this;
    }
    @Override
    public TVStateData.Builder channelEnable(boolean channelEnable) {
      this.channelEnable = channelEnable;
      return this;
    }
    @Override
    public TVStateData.Builder magicLinkEnable(boolean magicLinkEnable) {
      this.magicLinkEnable = magicLinkEnable;
      return this;
    }
    @Override
    public TVStateData.Builder voiceEnable(boolean voiceEnable) {
      this.voiceEnable = voiceEnable;
      return this;
    }
    @Override
    public TVStateData.Builder aplusModeEnable(boolean aplusModeEnable) {
      this.aplusModeEnable = aplusModeEnable;
      return this;
    }
    @Override
    public TVStateData.Builder getAplusMode(int getAplusMode) {
      this.getAplusMode = getAplusMode;
      return this;
    }
    /**
     * Appends a space and the name of each unset property, then throws IllegalStateException if
     * any were found. For example, a builder given everything except state and getAplusMode fails
     * with Missing required properties: state getAplusMode.
     */
    @Override
    public TVStateData build() {
      String missing = "";
      if (this.state == null) {
        missing += " state";
      }
      if (this.inputStatus == null) {
        missing += " inputStatus";
      }
      if (this.inputList == null) {
        missing += " inputList";
      }
      if (this.onlineStatus == null) {
        missing += " onlineStatus";
      }
      if (this.muteStatus == null) {
        missing += " muteStatus";
      }
      if (this.powerStatus == null) {
        missing += " powerStatus";
      }
      if (this.powerEnableStatus == null) {
        missing += " powerEnableStatus";
      }
      if (this.channelEnable == null) {
        missing += " channelEnable";
      }
      if (this.magicLinkEnable == null) {
        missing += " magicLinkEnable";
      }
      if (this.voiceEnable == null) {
        missing += " voiceEnable";
      }
      if (this.aplusModeEnable == null) {
        missing += " aplusModeEnable";
      }
      if (this.getAplusMode == null) {
        missing += " getAplusMode";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing the wrapper fields here cannot fail, since the checks above ruled out null.
      return new AutoValue_TVStateData(
          this.state,
          this.inputStatus,
          this.inputList,
          this.onlineStatus,
          this.muteStatus,
          this.powerStatus,
          this.powerEnableStatus,
          this.channelEnable,
          this.magicLinkEnable,
          this.voiceEnable,
          this.aplusModeEnable,
          this.getAplusMode);
    }
  }

}
