package com.lornerel.weightlib;

import java.util.EnumSet;

/**
 * Codes are grouped as weight (W), feeding (F), tare (T) and battery (B). Feeding codes ending in
 * 1 belong to the start phase and those ending in 2 to the end phase.
 */
public enum TerminalCode {
   WVW, // verified weight
   WUS, // unstable weight
   WWB, // was below start weight; verified weight
   WOW, // over weight
   WNW, // negative weight
   WSS, // sampling start failed
   WZW, // weight failed
   WBN,
   WBF,
   WCC,  // canceled
   WPT,  // partial tare
   WPW,  // passive weight

   WPWT,
   WPU,
   WFR, // free running state

   FW1,
   FW2,
   FWB1,
   FWB2,
   FUS1,
   FUS2,
   FZW1,
   FZW2,
   FNW1,
   FNW2,
   FNS,
   FNEG, // feed time is negative
   FOW1,
   FOW2,
   FSS,  // weight start failed
   FBN1,
   FBF1,
   FBN2,
   FBF2,
   FCC1, // canceled start
   FCC2, // canceled end

   TVT, // verified tare
   TU, // used tare
   TPG,
   TPU, // used partial tare
   TPI,
   TPT,
   TPV, // partial verified tare
   TTV,
   TD, // drifted tare
   TN, // noisy tare
   TSS, // tare start failed
   BV,  // battery voltage too low for accurate weighing
   BC;  // battery current too high for accurate weighing

   public boolean isSuccess() {
      // TPG counts as success, but the other partial tare codes do not.
      return EnumSet.of(WVW, WWB, WPW, FW1, FWB1, FW2, FWB2, TVT, TPG).contains(this);
   }

   public boolean isFirstFeedingSuccess() {
      return EnumSet.of(FW1, FWB1).contains(this);
   }

   public boolean isSecondFeedingSuccess() {
      return EnumSet.of(FW2, FWB2).contains(this);
   }

   /** signifies the app can't continue */
   public boolean isFatal() {
      // BC is not fatal even though BV is.
      return EnumSet.of(WSS, FSS, TSS, BV).contains(this);
   }
}
