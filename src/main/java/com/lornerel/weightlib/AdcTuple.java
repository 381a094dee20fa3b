/*
 * Decodes a four-byte ADC reading into a sequence number and a signed signal value, or takes both
 * values directly, and formats them for logging.
 */
package com.lornerel.weightlib;

import java.math.BigInteger;

/**
 * A single ADC reading with its sequence number, decoded from its wire format
 */
public class AdcTuple {

	public int sequenceNumber;

	public int adcSignal;


	public AdcTuple(byte[] signals) {
		BigInteger b = new BigInteger(signals);
		int x = b.intValue();

		int mask = 0x00ffffff;
		int shifted = (x >>> 8);
		int signalBytes = mask & shifted;
		int reversedBytes = Integer.reverseBytes(signalBytes);
		// For bytes {0x10,0,0,0x05}, seq is 5 and signal is 16: the first three bytes form a
		// little-endian signed 24-bit value, with the sign taken from the third byte.
		int value = reversedBytes / 256;
		int seqNum = x & 0x000000ff;

		sequenceNumber = seqNum;
		adcSignal = value;
	}

	public AdcTuple(int sequenceNumber, int adcSignal) {
		super();
		this.sequenceNumber = sequenceNumber;
		this.adcSignal = adcSignal;
	}

	@Override
	public String toString() {
		return String.format("Sequence %d, Signal %d", sequenceNumber, adcSignal);
	}

}
