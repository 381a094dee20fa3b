/*
 * Holds one device's firmware upgrade outcome as four mutable values: a MAC address, the current
 * firmware version string and two attempt counters. The constructor sets all four together, and
 * each can then be read or replaced through its getter and setter.
 */
package com.lornerel.productapi;

public class FirmwareUpgradeResults {

    private String macAddress;
    private String currentFirmwareVersion;
    /**
     * The 0 default never survives construction, because the only constructor assigns this field
     * from its argument; passing null leaves it null.
     */
    private Integer normalAttempts = 0;
    /**
     * Boxed like normalAttempts and given no default, so callers reading either counter must allow
     * for null before unboxing.
     */
    private Integer recoveryAttempts;

    public FirmwareUpgradeResults(String macAddress, String currentFirmwareVersion, Integer normalAttempts, Integer recoveryAttempts) {
        this.macAddress = macAddress;
        this.currentFirmwareVersion = currentFirmwareVersion;
        this.normalAttempts = normalAttempts;
        this.recoveryAttempts = recoveryAttempts;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getCurrentFirmwareVersion() {
        return currentFirmwareVersion;
    }

    public void setCurrentFirmwareVersion(String currentFirmwareVersion) {
        this.currentFirmwareVersion = currentFirmwareVersion;
    }

    public Integer getNormalAttempts() {
        return normalAttempts;
    }

    public void setNormalAttempts(Integer normalAttempts) {
        this.normalAttempts = normalAttempts;
    }

    public Integer getRecoveryAttempts() {
        return recoveryAttempts;
    }

    public void setRecoveryAttempts(Integer recoveryAttempts) {
        this.recoveryAttempts = recoveryAttempts;
    }
}
