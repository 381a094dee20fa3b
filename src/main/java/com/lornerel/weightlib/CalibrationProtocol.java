package com.lornerel.weightlib;

/**
 * Serializes/Deserializes calibration data that is transmitted over the wire.
 *
 * Byte 0 holds the version, followed by three calibration points of five bytes each:
 * one weight byte and a big-endian 32-bit ADC count.
 * - Version 1 stores the weight in units of 1000.
 * - Version 2 stores the weight in units of 100.
 */
public class CalibrationProtocol {

	private static final int ADC_COUNT_INDEX = 0;
	private static final int WEIGHT_INDEX = 1;

	private static final int CALIBRATION_POINTS = 3;
	private static final int BYTES_PER_POINT = 5;
	/**
	 * One version byte plus three points of five bytes each: 1 + 3 × 5 = 16.
	 */
	private static final int BYTES_IN_PROTOCOL = 16;

	/**
	 * Creates the JSON message for a BC record.  If the extra data is null,
	 * it will be omitted.
	 * @param extra the device and app details to include, or null
	 * @return a json string
	 */
	public static String getJsonToPost(ExtraData extra){
		StringBuilder sb = new StringBuilder();
		sb.append("{\n ");

		if ( extra != null ){
			// A null string field is written as the quoted text null.
			sb.append(" \"macAddress\": \"").append(escapeJson(extra.macAddress)).append("\",\n");
			sb.append(" \"name\": \"").append(escapeJson(extra.name)).append("\",\n");
			sb.append(" \"babyId\": \"").append(extra.babyId).append("\",\n");

			sb.append(" \"hardwareVersion\": \"").append(escapeJson(extra.hardwareVersion)).append("\",\n");
			sb.append(" \"firmwareVersion\": \"").append(escapeJson(extra.firmwareVersion)).append("\",\n");

			sb.append(" \"appVersion\": \"").append(escapeJson(extra.appVersion)).append("\",\n");
			sb.append(" \"os\": \"").append(escapeJson(extra.os)).append("\",\n");
			sb.append(" \"osVersion\": \"").append(escapeJson(extra.osVersion)).append("\",\n");

			sb.append(" \"batteryPercent\": ").append(extra.batteryPercent).append(",\n");
		}

		// Fields after the optional block are always written, so the output is valid whether or
		// not extra is given.
		sb.append(" \"action\": \"").append(TerminalCode.BC.toString()).append("\",\n");
		sb.append(" \"wlVersion\": \"").append(SignalProcessorFacade.getVersion()).append("\",\n");

		// time is the last field and has no trailing comma; keep it last.
		sb.append(" \"time\": ").append(System.currentTimeMillis()).append("\n");
		sb.append("}");

		return sb.toString();
	}

	// escapes characters that would otherwise break out of a JSON string value
	private static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Returns an array of tuples. The first value is the ADC count, second is the weight.
	 *
	 * Byte 0 - version. Format is wholly dependent on version!
	 *
	 */
	public static double[][] deserializeFromBytes(byte[] cal) throws InvalidCalibrationException {
		// An empty array throws ArrayIndexOutOfBoundsException before the version check; arrays
		// shorter than 16 bytes fail the same way while decoding.
		int version = cal[0] & 0xff;
		if (version == 1) {
			return decodeVersion1(cal);
		} else if (version == 2) {
			return decodeVersion2(cal);
		} else {
			throw new InvalidCalibrationException(version);
		}
	}


	public static byte[] serializeToBytes(int version, double[][] calibrations) throws InvalidCalibrationException {
		if (version == 1) {
			return serializeVersion1(calibrations);
		} else if (version == 2) {
			return serializeVersion2(calibrations);
		} else {
			throw new InvalidCalibrationException(version);
		}
	}

	// version 1 stores the weight in units of 1000
	private static double[][] decodeVersion1(byte[] cal) {
		final int multiplier = 1000;
		return decodeVersion1or2(cal, multiplier);
	}

	// version 2 stores the weight in units of 100
	private static double[][] decodeVersion2(byte[] cal) {
		final int multiplier = 100;
		return decodeVersion1or2(cal, multiplier);
	}

	/**
	 * Points start at byte 1 and step five bytes; each result is {adc, weight}.
	 */
	private static double[][] decodeVersion1or2(byte[] cal, int multiplier) {
		double[][] calibrationPairs = new double[CALIBRATION_POINTS][];
		double[] calibrationPoint;
		int offset = 1;

		for (int calibrationPointIndex = 0;
			 calibrationPointIndex < CALIBRATION_POINTS;
			 calibrationPointIndex++
			) {
			calibrationPoint = decodeCalibrationPoint(cal, offset, multiplier);
			calibrationPairs[calibrationPointIndex] = calibrationPoint;

			offset = offset + BYTES_PER_POINT;
		}

		return calibrationPairs;
	}

	// one weight byte followed by a big-endian 32-bit ADC count
	private static double[] decodeCalibrationPoint(byte[] cal, int offset, int multiplier) {
		int jOffset = offset;
		// The weight byte is unsigned: 0xC8 in version 2 becomes 200 × 100 = 20000.
		int resultWeight = (cal[jOffset++] & 0xff) * multiplier;
		// The top byte needs no mask because shifting by 24 drops its sign-extended bits.
		int resultADC = cal[jOffset] << 24 |
				(cal[++jOffset] & 0xff) << 16 |
				(cal[++jOffset] & 0xff) << 8 |
				(cal[++jOffset] & 0xff);

		return new double[]{resultADC, resultWeight};
	}


	private static byte[] serializeVersion1(double[][] calibrationPoints) {
		final int multiplier = 1000;
		final short version = 1;
		return serializeVersion1or2(calibrationPoints, multiplier, version);
	}

	private static byte[] serializeVersion2(double[][] calibrationPoints) {
		final int multiplier = 100;
		final short version = 2;
		return serializeVersion1or2(calibrationPoints, multiplier, version);
	}

	private static byte[] serializeVersion1or2(double[][] calibrationPoints, int multiplier, short version) {
		// Fewer than three points leave trailing bytes zero; more than three overflow the 16-byte
		// array.
		byte[] calibration = new byte[BYTES_IN_PROTOCOL];
		calibration[0] = (byte) version; // the first byte is the version
		double[] calibrationPoint;
		int weightConstituent, adcConstituent;
		int offset = 1; // since the first byte is the version

		for (int calibrationPointIndex = 0;
			 calibrationPointIndex < calibrationPoints.length;
			 calibrationPointIndex++
			) {
			calibrationPoint = calibrationPoints[calibrationPointIndex];

			// Division truncates and the byte cast keeps only the low 8 bits: 1250 in version 2
			// stores 12, read back as 1200.
			weightConstituent = (int) (calibrationPoint[WEIGHT_INDEX] / multiplier);
			adcConstituent = (int) calibrationPoint[ADC_COUNT_INDEX];

			calibration[offset + 0] = (byte) weightConstituent;
			calibration[offset + 1] = (byte) (adcConstituent >>> 24);
			calibration[offset + 2] = (byte) (adcConstituent >>> 16);
			calibration[offset + 3] = (byte) (adcConstituent >>> 8);
			calibration[offset + 4] = (byte) adcConstituent;

			offset = offset + BYTES_PER_POINT;
		}

		return calibration;
	}
}
