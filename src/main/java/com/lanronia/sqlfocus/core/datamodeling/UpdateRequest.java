/*
 * Holds one change to a statistic's value: the receiver, the statistic and the new value are fixed
 * at construction, while isolations are appended afterwards in the order they are added.
 */
package com.lanronia.sqlfocus.core.datamodeling;

import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.IStatistic;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to store a value of a statistic, or to clear it with null.
 */
public class UpdateRequest {
	private final IUpdateReceiver receiver;
	private final IStatistic statistic;
	private final Object newValue;
	/**
	 * Starts empty, so a request that is given no isolations carries none.
	 */
	private final List<IIsolation> isolations = new ArrayList<IIsolation>();

	public UpdateRequest(IUpdateReceiver receiver, IStatistic statistic, Object newValue) {
		this.receiver = receiver;
		this.statistic = statistic;
		this.newValue = newValue;
	}

	public void addIsolation(IIsolation isolation) {
		isolations.add(isolation);
	}

	/**
	 * Returns the internal list itself, so additions or removals made through it change this
	 * request.
	 */
	public List<IIsolation> getIsolations() {
		return isolations;
	}

	public IUpdateReceiver getReceiver() {
		return receiver;
	}

	public IStatistic getStatistic() {
		return statistic;
	}

	public Object getNewValue() {
		return newValue;
	}
}
