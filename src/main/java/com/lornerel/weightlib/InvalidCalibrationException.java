/*
 * A checked exception that CalibrationProtocol throws for any version other than 1 or 2, keeping
 * that version for callers.
 */
package com.lornerel.weightlib;

public class InvalidCalibrationException extends Exception {

	private int version;

	public InvalidCalibrationException(int version) {
		super("Invalid Scale Calibration: version [" + version + "] is not recognized");
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

}
