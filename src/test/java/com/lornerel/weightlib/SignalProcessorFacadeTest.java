package com.lornerel.weightlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lornerel.weightlib.weight.WeightProcessor;

import org.junit.Test;

/**
 * The weighing rules the scale screen rests on, driven through {@link SignalProcessorFacade} the
 * way ui/ScaleActivity drives it: a tare, then a weighing, one ADC sample at a time.
 */
public class SignalProcessorFacadeTest {

    /** A version 1 calibration as the scale sends it: (0 g, 0), (5 kg, 584795), (20 kg, 2339181). */
    static final byte[] CALIBRATION = {
            1,
            0, 0, 0, 0, 0,
            5, 0, 0x08, (byte) 0xec, 0x5b,
            20, 0, 0x23, (byte) 0xb1, 0x6d};

    static final int EMPTY_ADC = 10_000;

    private int sequence;

    static SignalProcessorFacade newFacade() throws Exception {
        double[][] points = CalibrationProtocol.deserializeFromBytes(CALIBRATION);
        assertEquals(584795, points[1][0], 0);
        assertEquals(20000, points[2][1], 0);
        return new SignalProcessorFacade(UnitOfMeasure.metric, points, null);
    }

    /** Feeds samples with a small steady wobble until the run ends; returns the terminal code. */
    private TerminalCode feed(SignalProcessorFacade facade, int adc, int wobble) {
        for (int i = 0; i < 400 && facade.getTerminalCode() == null; i++) {
            facade.processRealtimeAdc(new AdcTuple(sequence, adc + (i % 2 == 0 ? wobble : -wobble)));
            sequence = (sequence + 1) % 256;
        }
        return facade.getTerminalCode();
    }

    private static int adcFor(double grams) {
        return EMPTY_ADC + (int) Math.round(grams * 584795 / 5000);
    }

    @Test
    public void tareThenStableWeightOf3500Grams() throws Exception {
        SignalProcessorFacade facade = newFacade();

        facade.beginTare();
        assertEquals(TerminalCode.TVT, feed(facade, EMPTY_ADC, 20));
        assertEquals(EMPTY_ADC, facade.getTare(), 30);

        facade.beginWeight(null);
        TerminalCode code = feed(facade, adcFor(3500), 40);
        assertEquals(TerminalCode.WVW, code);
        assertTrue(code.isSuccess());
        assertEquals(3500, facade.getRawWeight(), 2);
        assertEquals(3500, facade.getDisplayWeight(), 5);
        assertTrue(facade.getJsonToPost().contains("\"action\": \"WVW\""));
    }

    @Test
    public void emptyScaleGivesNoWeight() throws Exception {
        SignalProcessorFacade facade = newFacade();
        facade.beginTare();
        assertEquals(TerminalCode.TVT, feed(facade, EMPTY_ADC, 20));

        facade.beginWeight(null);
        TerminalCode code = feed(facade, EMPTY_ADC, 0);
        assertEquals(TerminalCode.WZW, code);
        assertTrue(!code.isSuccess());
    }

    @Test
    public void aWigglyBabyIsWeighedFromTheSteadiestWindowAtTheTimeoutElseTheWeightIsUnstable() throws Exception {
        // steady to ±25 g (too much for a valid weight, within the 80 g of a best window), then ±100 g
        SignalProcessorFacade steadyFirst = wiggle(25);
        assertEquals(TerminalCode.WWB, steadyFirst.getTerminalCode());
        assertTrue(steadyFirst.getTerminalCode().isSuccess());
        assertEquals(3500, steadyFirst.getRawWeight());

        SignalProcessorFacade neverSteady = wiggle(100);
        assertEquals(TerminalCode.WUS, neverSteady.getTerminalCode());
        assertFalse(neverSteady.getTerminalCode().isSuccess());
    }

    /** Readings of the weighing clock, which steps 100 ms a reading (30 s run out after 300). */
    private static long clock;

    /** Weighs 3.5 kg that moves ±first g for its first 10 s, then ±100 g, until a code ends the run. */
    private SignalProcessorFacade wiggle(int first) throws Exception {
        SignalProcessorFacade facade = newFacade();
        facade.beginTare();
        feed(facade, EMPTY_ADC, 20);
        WeightProcessor weighing = new WeightProcessor(Mode.CONSUMER, null, facade.getTare(),
                CalibrationProtocol.deserializeFromBytes(CALIBRATION)) {
            @Override
            protected long getCurrentTime() {
                return clock;
            }
        };
        facade.setProcessor(weighing);
        for (int i = 0; facade.getTerminalCode() == null; i++) {
            clock += 100;
            int wobble = i < 100 ? first : 100;
            facade.processRealtimeAdc(new AdcTuple(sequence, adcFor(3500 + (i % 2 == 0 ? wobble : -wobble))));
            sequence = (sequence + 1) % 256;
        }
        return facade;
    }

    @Test
    public void feedingIntakeIsTheWeightGainedBetweenTheTwoWeighingsAndALossFails() throws Exception {
        SignalProcessorFacade facade = newFacade();
        facade.beginTare();
        feed(facade, EMPTY_ADC, 20);
        facade.beginFeedingStart();
        assertEquals(TerminalCode.FW1, feed(facade, adcFor(3500), 40));
        int before = facade.getRawWeight();
        String feeding = facade.getUniqueKey();

        facade.beginFeedingEnd(before, feeding);
        assertEquals(TerminalCode.FW2, feed(facade, adcFor(3620), 40));
        assertEquals(120, facade.getRawFeedingWeight(), 2);
        assertEquals(120, facade.getDisplayFeedingWeight(), 0);
        assertEquals(feeding, facade.getUniqueKey());

        // lighter after the feeding: fails, and the diagnostics sent say so
        facade.beginFeedingEnd(before, feeding);
        assertEquals(TerminalCode.FNEG, feed(facade, adcFor(3450), 40));
        assertFalse(facade.getJsonToPost().contains("continuing feeding"));
    }
}
