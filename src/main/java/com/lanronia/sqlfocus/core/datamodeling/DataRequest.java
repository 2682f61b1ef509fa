package com.lanronia.sqlfocus.core.datamodeling;

import com.lanronia.sqlfocus.core.statistic.IIsolation;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for data of a session, restricted by isolations that all hold.
 */
public class DataRequest {
	private final IDataModelReceiver receiver;
	private final boolean partial;
	private final DataRequestEnum type;
	private final List<IIsolation> isolations = new ArrayList<IIsolation>();

	public DataRequest(IDataModelReceiver receiver, boolean partial, DataRequestEnum type) {
		this.receiver = receiver;
		this.partial = partial;
		this.type = type;
	}

	public void addIsolation(IIsolation isolation) {
		isolations.add(isolation);
	}

	public List<IIsolation> getIsolations() {
		return isolations;
	}

	public IDataModelReceiver getReceiver() {
		return receiver;
	}

	public boolean isPartial() {
		return partial;
	}

	public DataRequestEnum getType() {
		return type;
	}
}
