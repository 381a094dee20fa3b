/*
 * Runs a weighing session in which one active processor at a time (tare, weight, free-running,
 * first or second feeding, or passive) is fed realtime ADC samples after a shared verifier checks
 * their sequence and continuity, and the facade reads results back from that processor. Each begin
 * method resets the verifier, clears the processors of the other reading phases, builds a new
 * processor from the mode, calibration points and a tare, and makes it the active one. A tare
 * processor is kept across weight and feeding phases, and its tare outranks previousTare, while
 * the demo variants always use previousTare. getJsonToPost collects logs, results, calibration,
 * keys and device data into one JSON text. A begin method or processHistoricalMeasurement must run
 * before processRealtimeAdc or the result getters, since the active processor starts out null.
 */
package com.lornerel.weightlib;

import com.lornerel.weightlib.feeding.FeedingProcessor;
import com.lornerel.weightlib.passive.PassiveMultiProcessor;
import com.lornerel.weightlib.states.ISignalProcessor;
import com.lornerel.weightlib.states.RawSignalVerifier;
import com.lornerel.weightlib.states.SignalProcessor;
import com.lornerel.weightlib.tare.ITareProcessor;
import com.lornerel.weightlib.tare.TareProcessor;
import com.lornerel.weightlib.util.StringUtils;
import com.lornerel.weightlib.weight.IWeightProcessor;
import com.lornerel.weightlib.weight.WeightProcessor;

import java.util.Arrays;
import java.util.UUID;

public class SignalProcessorFacade {
   public static final int MAX_FEEDING_LENGTH = 90;
   private UnitOfMeasure unitOfMeasure;
   private Mode mode;
   /**
    * Tare supplied from outside; getTare uses it whenever no tare processor exists, and every demo
    * begin method always uses it.
    */
   private double previousTare;
   private ITareProcessor tareProcessor;
   private IWeightProcessor weightProcessor;
   private FeedingProcessor firstFeedingProcessor;
   private FeedingProcessor secondFeedingProcessor;
   private final RawSignalVerifier rawSignalVerifier = new RawSignalVerifier();
   /**
    * Active processor that receives samples; null until a begin method or
    * processHistoricalMeasurement runs, so getters that dereference it throw NullPointerException
    * before then.
    */
   private ISignalProcessor processor;
   /**
    * Identifies one reading: renewed at construction, weight start and feeding start, while
    * feeding end adopts the caller's key so both halves of a feeding share it.
    */
   private String uniqueKey;
   /**
    * Fixed for the facade's whole life, and posted only when extraData is present.
    */
   private String sessionKey = UUID.randomUUID().toString();
   private double[][] calibrationPoints;
   private ExtraData extraData;

   public SignalProcessorFacade(UnitOfMeasure unitOfMeasure, double[][] calibrationPoints, ExtraData extraData) {
      this(Mode.CONSUMER, unitOfMeasure, calibrationPoints, extraData);
   }

   public SignalProcessorFacade(Mode mode, UnitOfMeasure unitOfMeasure, double[][] calibrationPoints, ExtraData extraData) {
      this.unitOfMeasure = unitOfMeasure;
      this.mode = mode;
      this.calibrationPoints = calibrationPoints;
      this.extraData = extraData;
      this.updateUniqueKey();
   }

   private void updateUniqueKey() {
      this.uniqueKey = UUID.randomUUID().toString();
   }

   /**
    * Reads only rows 0 to 2, columns 0 and 1, so it needs at least three rows of two values or
    * throws ArrayIndexOutOfBoundsException; the length shown is still the full row count.
    */
   public String getCalibrations() {
      StringBuilder builder = new StringBuilder("Calibration points: length ");
      builder.append(this.calibrationPoints.length).append("\n 0 0: ");
      builder.append(this.calibrationPoints[0][0]);
      builder.append(" 0 1: ").append(this.calibrationPoints[0][1]);
      builder.append(" 1 0: ").append(this.calibrationPoints[1][0]);
      builder.append(" 1 1: ").append(this.calibrationPoints[1][1]);
      builder.append(" 2 0: ").append(this.calibrationPoints[2][0]);
      builder.append(" 2 1: ").append(this.calibrationPoints[2][1]);
      return builder.toString();
   }

   /**
    * Dropping the tare processor makes getTare return this value and makes getJsonToPost write
    * only a rounded "tare" field.
    */
   public void setPreviousTare(double tare) {
      this.previousTare = tare;
      this.tareProcessor = null;
   }

   /**
    * Clears all three reading processors but keeps uniqueKey unchanged.
    */
   public void beginTare() {
      this.rawSignalVerifier.reset();
      this.weightProcessor = null;
      this.firstFeedingProcessor = null;
      this.secondFeedingProcessor = null;
      this.tareProcessor = new TareProcessor(mode, calibrationPoints);
      this.processor = this.tareProcessor;
   }

   public void beginWeight(Integer previousWeight) {
      this.doBeginWeight(previousWeight, getTare());
   }

   @SuppressWarnings("UnusedDeclaration")
   public void beginDemoWeight(Integer previousWeight) {
      this.doBeginWeight(previousWeight, this.previousTare);
   }

   /**
    * The tare is passed as a primitive, so the value is fixed at this call and later tare changes
    * do not reach the new processor.
    */
   private void doBeginWeight(Integer previousWeight, double tare) {
      this.rawSignalVerifier.reset();
      this.firstFeedingProcessor = null;
      this.secondFeedingProcessor = null;
      this.weightProcessor = new WeightProcessor(mode, previousWeight, tare, calibrationPoints);
      this.processor = this.weightProcessor;
      this.updateUniqueKey();
   }

   @SuppressWarnings("UnusedDeclaration")
   public void beginFreeRunningState() {
      this.doBeginFreeRunningState(this.getTare());
   }

   @SuppressWarnings("UnusedDeclaration")
   public void beginDemoFreeRunningState() {
      this.doBeginFreeRunningState(this.previousTare);
   }

   /**
    * Unlike the other weight start, this keeps the current uniqueKey and passes no previous
    * weight.
    */
   private void doBeginFreeRunningState(double tare) {
      this.rawSignalVerifier.reset();
      this.firstFeedingProcessor = null;
      this.secondFeedingProcessor = null;
      this.weightProcessor = new WeightProcessor(mode, null, tare, calibrationPoints);
      this.processor = this.weightProcessor;
      this.weightProcessor.beginFreeRunningState(this.hasActiveTare());
   }

   /**
    * Only a tare run that ended in TVT counts; any other code, such as a partial verified tare,
    * yields false.
    */
   private boolean hasActiveTare() {
      return this.tareProcessor != null && this.tareProcessor.getTerminalCode() == TerminalCode.TVT;
   }

   @SuppressWarnings("UnusedDeclaration")
   public void beginFeedingStart() {
      this.doBeginFeedingStart(getTare());
   }

   @SuppressWarnings("UnusedDeclaration")
   public void beginDemoFeedingStart() {
      this.doBeginFeedingStart(this.previousTare);
   }

   private void doBeginFeedingStart(double tare) {
      this.rawSignalVerifier.reset();
      this.weightProcessor = null;
      this.secondFeedingProcessor = null;
      this.firstFeedingProcessor = new FeedingProcessor(mode, unitOfMeasure, null, tare, calibrationPoints);
      this.processor = this.firstFeedingProcessor;
      this.updateUniqueKey();
   }

   @SuppressWarnings("UnusedDeclaration")
   public void beginFeedingEnd(int weight, String uniqueKey) {
      this.doBeginFeedingEnd(weight, uniqueKey, getTare());
   }

   @SuppressWarnings("UnusedDeclaration")
   public void beginDemoFeedingEnd(int weight, String uniqueKey) {
      this.doBeginFeedingEnd(weight, uniqueKey, this.previousTare);
   }

   private void doBeginFeedingEnd(int weight, String uniqueKey, double tare) {
      this.rawSignalVerifier.reset();
      this.weightProcessor = null;
      this.firstFeedingProcessor = null;
      // Reuses the key from the matching feeding start instead of generating a new one.
      this.uniqueKey = uniqueKey;
      this.secondFeedingProcessor = new FeedingProcessor(mode, unitOfMeasure, weight, tare, calibrationPoints);
      this.processor = this.secondFeedingProcessor;
   }

   public ProcessorStateEnum getStateEnum() {
      return this.processor.getStateEnum();
   }

   public String getStateName() {
      return this.getStateEnum().name();
   }

   public void processRealtimeAdc(AdcTuple pair) {
      this.processRealtimeAdc(pair.sequenceNumber, pair.adcSignal);
   }

   /**
    * Replaces the tare, weight and active processor with facets of one PassiveMultiProcessor; it
    * neither resets the verifier nor touches uniqueKey, and leaves both feeding processors null.
    */
   public void processHistoricalMeasurement(PassiveMeasurement measurement) {
      this.weightProcessor = null;
      this.firstFeedingProcessor = null;
      this.secondFeedingProcessor = null;
      PassiveMultiProcessor passiveProcessor = new PassiveMultiProcessor(mode, calibrationPoints);
      passiveProcessor.processHistoricalMeasurement(measurement);
      this.tareProcessor = passiveProcessor.getTareProcessorFacet();
      this.weightProcessor = passiveProcessor.getWeightProcessorFacet();
      this.processor = passiveProcessor.getSignalProcessorFacet();
   }

   /**
    * The continuity check runs only after the sequence number passes, and both checks get the
    * active processor; a rejected sample is dropped here without reaching processRealtimeAdc.
    */
   public void processRealtimeAdc(int sequenceNumber, int adcSignal) {
      if (this.rawSignalVerifier.verifySequenceNumber(sequenceNumber, this.processor)) {
         if (this.rawSignalVerifier.verifyAdcUnbroken(adcSignal, this.processor)) {
            this.processor.processRealtimeAdc(adcSignal);
         }
      }
   }

   public void cancelRun() {
      this.processor.cancelRun();
   }

   /**
    * False whenever no weight processor exists, for example during tare or a feeding phase.
    */
   public boolean isNewPreviousWeight() {
      if (this.weightProcessor != null) {
         return this.weightProcessor.isNewPreviousWeight(this.unitOfMeasure);
      }
      else {
         return false;
      }
   }

   /**
    * Every begin method and processHistoricalMeasurement leaves at most one of the weight, first
    * feeding and second feeding processors non-null, so the shared keys such as rawSignals appear
    * at most once; each section ends with a comma and "time" closes the object without one.
    */
   public String getJsonToPost() {
      StringBuilder builder = new StringBuilder("{\n ");
      if (this.tareProcessor != null) {
         builder.append(" \"tareRawSignals\": [").append(StringUtils.joinNumbers(this.tareProcessor.getRawSignalLog())).append("],\n \"tareLogLines\": [");
         builder.append(StringUtils.joinStrings(this.tareProcessor.getLogLines())).append("],\n \"tare\": ");
         builder.append(Math.round(this.tareProcessor.getTare())).append(",\n \"tareInGrams\": ");
         builder.append(this.tareProcessor.getTareInGrams()).append(",\n \"tareAction\": \"");
         builder.append(this.tareProcessor.getTerminalCodeName()).append("\",\n \"tareStats\": ");
         builder.append(this.tareProcessor.getStatsJson()).append(",\n");
      }
      else {
         // Without a tare processor only the rounded previousTare is written, for example 12.6
         // becomes 13.
         builder.append(" \"tare\": ").append(Math.round(this.previousTare)).append(",\n");
      }
      if (this.weightProcessor != null) {
         builder.append(" \"rawSignals\": [").append(StringUtils.joinNumbers(this.weightProcessor.getRawSignalLog())).append("],\n \"logLines\": [");
         builder.append(StringUtils.joinStrings(this.weightProcessor.getLogLines())).append("],\n \"rawWeight\": ");
         builder.append(this.weightProcessor.getRawWeight()).append(",\n \"displayWeight\": ");
         builder.append(this.weightProcessor.getDisplayWeight(this.unitOfMeasure)).append(",\n \"forced\": ");
         builder.append(this.weightProcessor.getForced()).append(",\n \"action\": \"");
         builder.append(this.weightProcessor.getTerminalCodeName()).append("\",\n \"intermediateCode\": \"");
         builder.append(this.weightProcessor.getIntermediateCodeName()).append("\",\n \"stats\": ");
         builder.append(this.weightProcessor.getStatsJson()).append(",\n");
      }
      // The first-feeding block carries no "forced" field, while the second-feeding block adds
      // "feedingWeight".
      if (this.firstFeedingProcessor != null) {
         builder.append(" \"rawSignals\": [").append(StringUtils.joinNumbers(this.firstFeedingProcessor.getRawSignalLog())).append("],\n \"logLines\": [");
         builder.append(StringUtils.joinStrings(this.firstFeedingProcessor.getLogLines())).append("],\n \"rawWeight\": ");
         builder.append(this.firstFeedingProcessor.getRawWeight()).append(",\n \"displayWeight\": ");
         builder.append(this.firstFeedingProcessor.getDisplayWeight(this.unitOfMeasure)).append(",\n \"action\": \"");
         builder.append(this.firstFeedingProcessor.getTerminalCodeName()).append("\",\n \"intermediateCode\": \"");
         builder.append(this.firstFeedingProcessor.getIntermediateCodeName()).append("\",\n \"stats\": ");
         builder.append(this.firstFeedingProcessor.getStatsJson()).append(",\n");
      }
      if (this.secondFeedingProcessor != null) {
         builder.append(" \"rawSignals\": [").append(StringUtils.joinNumbers(this.secondFeedingProcessor.getRawSignalLog())).append("],\n \"logLines\": [");
         builder.append(StringUtils.joinStrings(this.secondFeedingProcessor.getLogLines())).append("],\n \"rawWeight\": ");
         builder.append(this.secondFeedingProcessor.getRawWeight()).append(",\n \"displayWeight\": ");
         builder.append(this.secondFeedingProcessor.getDisplayWeight(this.unitOfMeasure)).append(",\n \"forced\": ");
         builder.append(this.secondFeedingProcessor.getForced()).append(",\n \"action\": \"");
         builder.append(this.secondFeedingProcessor.getTerminalCodeName()).append("\",\n \"intermediateCode\": \"");
         builder.append(this.secondFeedingProcessor.getIntermediateCodeName()).append("\",\n \"stats\": ");
         builder.append(this.secondFeedingProcessor.getStatsJson()).append(",\n \"feedingWeight\": ");
         builder.append(this.secondFeedingProcessor.getRawFeedingWeight()).append(",\n");
      }
      // Calibration points go out as one quoted string in deepToString form, for example "[[1.0,
      // 2.0], [3.0, 4.0]]", not as a JSON array.
      builder.append(" \"cals\": \"").append(Arrays.deepToString(this.calibrationPoints)).append("\",\n \"mode\": \"");
      builder.append(this.mode.toString()).append("\",\n \"uniqueKey\": \"");
      builder.append(this.uniqueKey).append("\",\n \"wlVersion\": \"");
      builder.append(getVersion()).append("\",\n");
      // String fields are escaped; batteryPercent is written unquoted as a number.
      if (this.extraData != null) {
         builder.append(" \"macAddress\": \"").append(escapeJson(this.extraData.macAddress)).append("\",\n \"name\": \"");
         builder.append(escapeJson(this.extraData.name)).append("\",\n \"babyId\": \"");
         builder.append(escapeJson(this.extraData.babyId)).append("\",\n \"hardwareVersion\": \"");
         builder.append(escapeJson(this.extraData.hardwareVersion)).append("\",\n \"firmwareVersion\": \"");
         builder.append(escapeJson(this.extraData.firmwareVersion)).append("\",\n \"appVersion\": \"");
         builder.append(escapeJson(this.extraData.appVersion)).append("\",\n \"os\": \"");
         builder.append(escapeJson(this.extraData.os)).append("\",\n \"osVersion\": \"");
         builder.append(escapeJson(this.extraData.osVersion)).append("\",\n \"batteryPercent\": ");
         builder.append(this.extraData.batteryPercent).append(",\n \"sessionKey\": \"");
         builder.append(this.sessionKey).append("\",\n");
      }
      // Uses the processor's record time, or the current wall-clock time when no phase has begun.
      if (this.processor != null) {
         builder.append(" \"time\": ").append(this.processor.getRecordTime()).append("\n");
      }
      else {
         builder.append(" \"time\": ").append(System.currentTimeMillis()).append("\n");
      }
      return builder.append("}").toString();
   }

   public int getRawWeight() {
      return this.processor.getRawWeight();
   }

   public double getDisplayWeight() {
      return this.processor.getDisplayWeight(this.unitOfMeasure);
   }

   /**
    * Stays 0 until a feeding end phase has begun.
    */
   public int getRawFeedingWeight() {
      if (this.secondFeedingProcessor != null) {
         return this.secondFeedingProcessor.getRawFeedingWeight();
      }
      else {
         return 0;
      }
   }

   @SuppressWarnings("UnusedDeclaration")
   public double getDisplayFeedingWeight() {
      if (this.secondFeedingProcessor != null) {
         return this.secondFeedingProcessor.getFeedingWeight();
      }
      else {
         return 0;
      }
   }

   @SuppressWarnings("UnusedDeclaration")
   public double getTare() {
      if (this.tareProcessor != null) {
         return this.tareProcessor.getTare();
      }
      else {
         return this.previousTare;
      }
   }

   @SuppressWarnings("UnusedDeclaration")
   public TerminalCode getTerminalCode() {
      return this.processor.getTerminalCode();
   }

   @SuppressWarnings("UnusedDeclaration")
   public IntermediateCode getIntermediateCode() {
      return this.processor.getIntermediateCode();
   }

   @SuppressWarnings("UnusedDeclaration")
   public String getUniqueKey() {
      return this.uniqueKey;
   }

   /**
    * Same effect as the private key renewal, exposed so callers can start a new reading identity.
    */
   public void generateNewUniqueKey() {
      this.uniqueKey = UUID.randomUUID().toString();
   }

   /**
    * Package-private; swaps the active processor without resetting the verifier or clearing any
    * other processor field.
    */
   void setProcessor(SignalProcessor processor) {
      this.processor = processor;
   }

   /**
    * Fixed text, posted as "wlVersion".
    */
   public static String getVersion() {
      return "VERSION";
   }

   private static String escapeJson(Object value) {
      String text = String.valueOf(value);
      StringBuilder out = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (c == '"' || c == '\\') {
            out.append('\\').append(c);
         }
         else if (c < 0x20) {
            out.append(String.format("\\u%04x", (int) c));
         }
         else {
            out.append(c);
         }
      }
      return out.toString();
   }
}
