/*
 * Binds each processor state name to one ProcessorState object from the base, tare, weight and
 * feeding packages. Each object is built once when the enum class initializes, so getStateObject
 * hands every caller the same shared instance and never a fresh one. Any fields those objects hold
 * are shared by all users.
 */
package com.lornerel.weightlib;

import com.lornerel.weightlib.feeding.FeedingWeighingState;
import com.lornerel.weightlib.feeding.FeedingWeightAcquiredState;
import com.lornerel.weightlib.feeding.FeedingWeightFailedState;
import com.lornerel.weightlib.feeding.SkippingFeedingSignalsState;
import com.lornerel.weightlib.states.NullState;
import com.lornerel.weightlib.states.ProcessorFailureState;
import com.lornerel.weightlib.states.ProcessorState;
import com.lornerel.weightlib.tare.SkippingTareSignalsState;
import com.lornerel.weightlib.tare.TareAcquiredState;
import com.lornerel.weightlib.tare.TareFailedState;
import com.lornerel.weightlib.tare.TaringState;
import com.lornerel.weightlib.weight.FreeRunningState;
import com.lornerel.weightlib.weight.PassiveWeighingState;
import com.lornerel.weightlib.weight.SkippingWeightSignalsState;
import com.lornerel.weightlib.weight.WeighingState;
import com.lornerel.weightlib.weight.WeightAcquiredState;
import com.lornerel.weightlib.weight.WeightFailedState;

/**
 * Constant order fixes ordinal() and the order of values(), so reordering affects any code that
 * relies on them.
 */
public enum ProcessorStateEnum {

	/**
	 * These sixteen constructors run during enum initialization; if any one throws, the first
	 * access to the enum fails with ExceptionInInitializerError.
	 */
	NULL(new NullState()),
	PROCESSOR_FAILURE(new ProcessorFailureState()),
	SKIPPING_TARE_SIGNALS(new SkippingTareSignalsState()),
	TARING(new TaringState()),
	TARE_ACQUIRED(new TareAcquiredState()),
	TARE_FAILED(new TareFailedState()),
	SKIPPING_WEIGHT_SIGNALS(new SkippingWeightSignalsState()),
	WEIGHING(new WeighingState()),
	WEIGHT_ACQUIRED(new WeightAcquiredState()),
	WEIGHT_FAILED(new WeightFailedState()),
	FREE_RUNNING(new FreeRunningState()),
	PASSIVE_WEIGHING(new PassiveWeighingState()),
	SKIPPING_FEEDING_SIGNALS(new SkippingFeedingSignalsState()),
	FEEDING_WEIGHING(new FeedingWeighingState()),
	FEEDING_WEIGHT_ACQUIRED(new FeedingWeightAcquiredState()),
	FEEDING_WEIGHT_FAILED(new FeedingWeightFailedState());

	private ProcessorState myState;

	private ProcessorStateEnum(ProcessorState myState) {
		this.myState = myState;
	}

	public ProcessorState getStateObject() {
		return myState;
	}

}
