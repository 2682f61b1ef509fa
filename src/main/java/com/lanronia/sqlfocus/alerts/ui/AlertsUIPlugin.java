package com.lanronia.sqlfocus.alerts.ui;

import com.lanronia.sqlfocus.alerts.core.model.Alert;
import com.lanronia.sqlfocus.alerts.core.model.AlertManager;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.session.SessionState;
import com.lanronia.sqlfocus.core.session.SessionStateListener;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Checks a session's alerts when it completes, and shows the message of each alert whose
 * statistic went over its threshold.
 */
public class AlertsUIPlugin {
	/** The title of the alert messages. */
	public static final String TITLE = "Profiling Alert";

	private static final AlertsUIPlugin INSTANCE = new AlertsUIPlugin();

	public static AlertsUIPlugin getDefault() {
		return INSTANCE;
	}

	/** A listener that checks the alerts of the session it hears of, once the session completes. */
	public SessionStateListener getNewAlertSessionStateListener(IStatisticProvider provider) {
		return event -> {
			if (event.getCurrentState() == SessionState.COMPLETED) {
				ISession session = event.getSource();
				ISessionManager manager = SQLFocusCorePlugin.getDefault().getSessionManager(session.getId());
				List<Alert> exceeded = exceeded(manager, AlertManager.INSTANCE);
				Display.getDefault().asyncExec(() -> {
					for (Alert alert : exceeded) {
						MessageDialog.openWarning(Display.getDefault().getActiveShell(), TITLE, alert.getMessage());
					}
				});
			}
		};
	}

	/**
	 * The alerts of the session's datasource that its data exceeds: the totals of the session
	 * (active sessions, time, samples, counts) and the shares of its wait classes.
	 */
	public static List<Alert> exceeded(ISessionManager manager, AlertManager alerts) {
		List<Alert> exceeded = new ArrayList<Alert>();
		Map<StatisticEnum, Object> values = new EnumMap<StatisticEnum, Object>(StatisticEnum.class);
		try {
			for (DataRequestEnum type : new DataRequestEnum[] { DataRequestEnum.STATISTICS, DataRequestEnum.DETAILS_GROUPS }) {
				CompletableFuture<IDataModel> answer = new CompletableFuture<IDataModel>();
				manager.dispatchDataRequest(new DataRequest(answer::complete, false, type));
				for (IDataResult result : answer.get(60, TimeUnit.SECONDS).getResults()) {
					values.putAll(result.getValues());
				}
			}
		} catch (Exception e) {
			return exceeded;
		}
		for (Alert alert : alerts.getAlerts(manager.getSession().getMetadata().getDatasource())) {
			if (alert.isExceeded(values)) {
				exceeded.add(alert);
			}
		}
		return exceeded;
	}
}
