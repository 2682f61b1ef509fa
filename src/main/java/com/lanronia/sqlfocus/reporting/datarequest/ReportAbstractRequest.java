/*
 * Bridges a report part to the session's data requests. It collects isolations, builds one
 * DataRequest that carries them, dispatches it through the session manager, and relays the
 * returned model to its Observable observers. Subclasses supply the request type and statistics,
 * and this base reports itself as a table request.
 */
package com.lanronia.sqlfocus.reporting.datarequest;

import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataModelReceiver;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * A part of a profile report filled by one data request of the session: a table of the
 * statistics. When the model arrives, the observers are told it.
 */
public abstract class ReportAbstractRequest extends Observable implements IProfileReportDataRequest, IDataModelReceiver {
	private final ISessionManager sessionManager;
	private final DataRequestEnum type;
	private final List<StatisticEnum> statistics;
	/**
	 * Accumulates across addIsolations calls and is never cleared, so each later request carries
	 * every isolation added so far.
	 */
	private final List<IIsolation> isolations = new ArrayList<IIsolation>();
	/**
	 * Protected so subclasses can read it; it stays 600 until setImageWidth changes it.
	 */
	protected int imageWidth = 600;

	protected ReportAbstractRequest(ISessionManager sessionManager, DataRequestEnum type, List<StatisticEnum> statistics) {
		this.sessionManager = sessionManager;
		this.type = type;
		// Kept by reference, so later changes to the caller's list show in getStatistics.
		this.statistics = statistics;
	}

	protected ISessionManager getSessionManager() {
		return sessionManager;
	}

	/** The statistics the report shows, in column order. */
	public List<StatisticEnum> getStatistics() {
		return statistics;
	}

	public DataRequestEnum getType() {
		return type;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	/** Restricts the request, as the editor's selection does. */
	public void addIsolations(List<IIsolation> isolations) {
		if (isolations != null) {
			this.isolations.addAll(isolations);
		}
	}

	public void createDataRequest() {
		// Passes this object as the receiver, so the session manager delivers the resulting model
		// to receive.
		DataRequest request = new DataRequest(this, false, type);
		for (IIsolation isolation : isolations) {
			request.addIsolation(isolation);
		}
		// Delivery can come later, so observers must already be registered when this is called.
		sessionManager.dispatchDataRequest(request);
	}

	public boolean isChartRequest() {
		return false;
	}

	public void receive(IDataModel model) {
		// setChanged is required, because Observable ignores notifyObservers otherwise.
		setChanged();
		notifyObservers(model);
	}
}
