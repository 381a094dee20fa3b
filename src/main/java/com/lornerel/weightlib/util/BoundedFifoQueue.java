/*
 * Keeps only the newest window values, e.g. window 3 after 1,2,3,4 holds 2,3,4; overriding add
 * leaves the base offset at 0, so getStats spans this whole list.
 */
package com.lornerel.weightlib.util;

import java.util.LinkedList;
import java.util.List;

public class BoundedFifoQueue<E extends Number> extends FifoQueue<E> {

	private LinkedList<E> signals = new LinkedList<E>();

	public BoundedFifoQueue(int window) {
		super(window);
	}

	@Override
	protected List<E> getValues() {
		return signals;
	}

    @Override
    public void add(E number) {
        while(signals.size() >= getWindow()){
            signals.removeFirst();
        }
        signals.add(number);
    }
}
