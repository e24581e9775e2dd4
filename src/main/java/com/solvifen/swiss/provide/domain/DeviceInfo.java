/*
 * Holds the text fields a headset reports about itself. Each field starts as, and returns to, the
 * empty string, so readers need no null check unless a setter was given null. The fields are
 * volatile, so a value written on one thread is visible to a getter on another without locking.
 * Each field is independent, though, so a reader running during reset or during filling may see a
 * mix of old, new and empty values.
 */
package com.solvifen.swiss.provide.domain;

/**
 * What the connected headset reported about itself. One instance is filled by the protocol parser
 * and cleared on every connect and disconnect.
 */
public class DeviceInfo {
    private volatile String deviceName = "";
    private volatile String protocolVersion = "";
    private volatile String firmwareVersion = "";
    private volatile String hardwareVersion = "";
    private volatile String codecVersion = "";
    private volatile String manufacture = "";
    private volatile String licensedFor = "";

    /**
     * Clears fields one at a time; there is no lock making the whole reset atomic.
     */
    public void reset() {
        deviceName = "";
        protocolVersion = "";
        firmwareVersion = "";
        hardwareVersion = "";
        codecVersion = "";
        manufacture = "";
        licensedFor = "";
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getCodecVersion() {
        return codecVersion;
    }

    public void setCodecVersion(String codecVersion) {
        this.codecVersion = codecVersion;
    }

    public String getManufacture() {
        return manufacture;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public String getLicensedFor() {
        return licensedFor;
    }

    public void setLicensedFor(String licensedFor) {
        this.licensedFor = licensedFor;
    }
}
