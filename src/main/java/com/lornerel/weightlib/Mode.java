/*
 * Six named modes, with no data or behavior attached.
 */
package com.lornerel.weightlib;

public enum Mode {

	CALIBRATION, VERIFICATION, CONSUMER, DEMO,
	PASSIVE, TESTING
}
