/*
 * Checks that alerts are read per datasource type from a settings file. It also checks that, after
 * a short DB2 profile, only the alerts whose statistic went over its threshold are raised.
 */
package com.lanronia.sqlfocus.alerts;

import static org.junit.Assert.assertEquals;

import com.lanronia.sqlfocus.alerts.core.model.Alert;
import com.lanronia.sqlfocus.alerts.core.model.AlertManager;
import com.lanronia.sqlfocus.alerts.ui.AlertsUIPlugin;
import com.lanronia.sqlfocus.core.StandIn;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.standin.server.Workload;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AlertsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void onlyTheAlertsOverTheirThresholdsAreRaised() throws Exception {
		File settings = folder.newFile("alerts.properties");
		try (FileWriter out = new FileWriter(settings)) {
			out.write("DB2.locks=WC_LOCK 5 Sessions waited for locks\n");
			out.write("DB2.sessions=ACTIVE_SESSIONS 1000 Too many active sessions\n");
			// Each value reads as statistic, threshold, then message. The ORACLE key does not
			// apply to the DB2 datasource, so only two alerts apply below.
			out.write("ORACLE.other=WC_LOCK 0 Not this datasource\n");
		}
		ISessionManager manager;
		try (Workload workload = StandIn.workload("db2")) {
			manager = StandIn.profile("db2", 2500);
		}
		AlertManager alerts = new AlertManager(settings);
		assertEquals(2, alerts.getAlerts(manager.getSession().getMetadata().getDatasource()).size());
		List<Alert> raised = AlertsUIPlugin.exceeded(manager, alerts);
		// Only the lock alert, with threshold 5, fires; the threshold of 1000 active sessions is
		// not reached.
		assertEquals(1, raised.size());
		assertEquals("Sessions waited for locks", raised.get(0).getMessage());
	}
}
