/*
 * Reassembles passive tare records that arrive in chunks and turns each finished one into a
 * PassiveSignalGroup added to the shared PassiveMeasurement. The buffer is cleared when a record
 * completes or proves malformed, and isTareComplete then reports true, as it also does before any
 * chunk arrives. All methods synchronize on this instance.
 */
package com.lornerel.weightlib;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PassiveMeasurementGatherer {

	private byte[] passiveTare = null;
	private final PassiveMeasurement passiveMeasurement = new PassiveMeasurement();

	public synchronized PassiveMeasurement getPassiveMeasurement() {
		return passiveMeasurement;
	}

	public synchronized boolean isTareComplete() {
		return (passiveTare == null);
	}

	public synchronized void gatherPassiveTare(byte[] partialTare) {
		if (passiveTare == null) {
			// The first chunk is kept by reference; later chunks are appended into a new copy.
			passiveTare = partialTare;
		} else {
			int originalLength = passiveTare.length;
			passiveTare = Arrays.copyOf(passiveTare, originalLength + partialTare.length);
			for (int i = 0; i < partialTare.length; i++) {
				passiveTare[originalLength + i] = partialTare[i];
			}
		}
		// Layout: bytes 0-3 hold seconds ago and bytes 4-7 the signal count, both little-endian,
		// followed by four bytes per AdcTuple. A count of 2 means 16 bytes in total.
		if (passiveTare.length >= 8) {
			byte[] adcSize = Arrays.copyOfRange(passiveTare, 4, 8);
			int numAdcSignals = Integer.reverseBytes(new BigInteger(adcSize).intValue());
			// Discards the buffer for a negative count, or for one whose total length would
			// overflow an int.
			if (numAdcSignals < 0 || numAdcSignals > (Integer.MAX_VALUE - 8) / 4) {
				passiveTare = null;
				return;
			}
			int expectedLength = 8 + numAdcSignals * 4;
			// A chunk that overshoots the expected length discards the whole record, including its
			// surplus bytes.
			if (passiveTare.length > expectedLength) {
				passiveTare = null;
				return;
			}
			if (passiveTare.length == expectedLength) {
				int seconds = Integer.reverseBytes(new BigInteger(Arrays.copyOfRange(passiveTare, 0, 4)).intValue());
				List<AdcTuple> signalsList = new ArrayList<AdcTuple>(numAdcSignals);
				for (int i = 0; i < numAdcSignals; i++) {
					byte[] tupleBytes = Arrays.copyOfRange(passiveTare, 8 + (i * 4), 8 + ((i + 1) * 4));
					AdcTuple tuple = new AdcTuple(tupleBytes);
					signalsList.add(tuple);
				}
				PassiveSignalGroup tareGroup = new PassiveSignalGroup(seconds, signalsList);
				passiveMeasurement.addTare(tareGroup);
				passiveTare = null;
			}
		}
	}

}
