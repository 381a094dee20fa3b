/*
 * Holds the device, app and battery details that CalibrationProtocol.getJsonToPost writes into its
 * JSON message when this object is not null. Every field is public and also has a matching setter,
 * and toString lists all nine values.
 */
package com.lornerel.weightlib;

public class ExtraData {

	public String macAddress;
	public String name;
	/**
	 * A boxed Long, so it may be null; getJsonToPost quotes it without escaping, and a null
	 * becomes the text null.
	 */
	public Long babyId;
	public String hardwareVersion;
	public String firmwareVersion;
	public String appVersion;

	public String os;
	public String osVersion;

	/**
	 * Defaults to 0 and is written to JSON as an unquoted number.
	 */
	public int batteryPercent;

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBabyId(Long babyId) {
		this.babyId = babyId;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setBatteryPercent(int batteryPercent) {
		this.batteryPercent = batteryPercent;
	}

	@Override
	public String toString() {
		return "ExtraData [macAddress=" + macAddress + ", name=" + name + ", babyId=" + babyId
				+ ", hardwareVersion=" + hardwareVersion + ", firmwareVersion=" + firmwareVersion
				+ ", appVersion=" + appVersion + ", os=" + os + ", osVersion=" + osVersion + ", batteryPercent="
				+ batteryPercent + "]";
	}

}
