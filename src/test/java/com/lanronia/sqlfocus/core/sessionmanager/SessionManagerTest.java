/*
 * Drives whole sessions through ISessionManager against the StandIn datasources. The sessions are
 * created, started, sampled, stopped, saved, restored, failed, stopped automatically, stopped by
 * an event and closed, and the repository is tidied up. Each test builds its own manager through
 * StandIn.manager, so message lists and session listeners belong to that test, and most sessions
 * use a new embedded repository. Waiting is done by sleeping or by polling the session state with
 * waitFor, so timings matter: the interval passed to startSession decides how many samples fit in
 * each sleep.
 */
package com.lanronia.sqlfocus.core.sessionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.StandIn;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.event.StopEvent;
import com.lanronia.sqlfocus.core.messaging.IEnvelope;
import com.lanronia.sqlfocus.core.repository.IDatasourceRepository;
import com.lanronia.sqlfocus.core.repository.IRepository;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.session.SessionException;
import com.lanronia.sqlfocus.core.session.SessionState;
import com.lanronia.sqlfocus.core.session.SessionStateEvent;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.standin.server.Workload;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SessionManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void waitFor(ISession session, SessionState state) throws InterruptedException {
		// Polls every 100 ms for at most 100 rounds, about 10 seconds, then asserts, so a state
		// that is never reached fails the test instead of hanging it.
		for (int i = 0; i < 100 && session.getState() != state; i++) {
			Thread.sleep(100);
		}
		assertEquals(state, session.getState());
	}

	private static IDataResult sample(IDataModel samples, String waitClass) {
		for (IDataResult sample : samples.getResults()) {
			if (waitClass.equals(sample.getValue(StatisticEnum.WAIT_CLASS))) {
				return sample;
			}
		}
		// Returns the first sample with that wait class, or null when none has it.
		return null;
	}

	@Test
	public void aSessionSamplesTheWorkloadAndIsSavedAndRestored() throws Exception {
		SQLFocusCorePlugin core = SQLFocusCorePlugin.getDefault();
		List<IEnvelope> messages = new ArrayList<IEnvelope>();
		List<SessionStateEvent> events = new CopyOnWriteArrayList<SessionStateEvent>();
		ISessionManager manager = StandIn.manager(messages);
		IETDatasource datasource = StandIn.connected("oracle");
		ISession session;
		try (Workload workload = StandIn.workload("oracle")) {
			session = manager.createSession(core.getRepository(Path.EMPTY), datasource, ServerMode.NORMAL, true);
			// No message at all was sent during creation.
			assertEquals(Collections.emptyList(), messages);
			assertEquals(SessionState.READY, session.getState());
			// The listener is added after createSession, so the first event recorded is the move
			// to RUNNING.
			session.addSessionListener(events::add);
			manager.startSession(3600000, 2000, 0);
			assertTrue(session.isRunning());
			assertEquals(2000, manager.getRefreshInterval());
			// 3.5 seconds at a 2000 ms interval leaves room for a sample or two while the workload
			// still runs.
			Thread.sleep(3500);
			manager.stopSession();
		}
		assertTrue(session.isCompleted());
		assertEquals(SessionState.RUNNING, events.get(0).getCurrentState());
		assertEquals(SessionState.COMPLETED, events.get(1).getCurrentState());
		assertTrue(session.getMetadata().getEndTime() > session.getMetadata().getStartTime());
		// A completed session counts as unsaved until saveSession writes it.
		assertFalse(session.isSaved());

		IDataModel samples = StandIn.request(manager, DataRequestEnum.SAMPLES);
		IDataResult blocked = sample(samples, "APPLICATION");
		assertNotNull(blocked);
		assertEquals("UPDATE", blocked.getValue(StatisticEnum.SQL_TYPE));
		assertNotNull(blocked.getValue(StatisticEnum.BLOCKING_SESSION));
		// The blocked update's sample names the blocking session and the workload's application
		// name.
		assertEquals("workload", blocked.getValue(StatisticEnum.APPLICATION));
		assertNotNull(sample(samples, "CPU"));
		assertNotNull(sample(samples, "USER I/O"));

		File file = folder.newFile("session.oar");
		manager.saveSession(new Path(file.getPath()));
		assertTrue(session.isSaved());
		// The saved file is opened again as a repository of its own, and its first session
		// metadata is the session just saved.
		IRepository saved = core.getRepository(new Path(file.getPath()));
		ISessionManager restoring = core.getSessionManager();
		ISession restored = restoring.restoreSession(saved.getSessionMetadata().get(0));
		assertTrue(restored.isCompleted());
		assertEquals(session.getId(), restored.getId());
		// After restoring, the session id resolves to the restoring manager.
		assertSame(restoring, core.getSessionManager(session.getId()));
		// The restored session answers with as many samples as the live one did.
		assertEquals(samples.getResults().size(), StandIn.request(restoring, DataRequestEnum.SAMPLES).getResults().size());
	}

	@Test(expected = SessionException.class)
	public void anUnreadableSessionFileIsRefused() throws Exception {
		// An empty file is not a readable session file, so opening it as a repository throws
		// SessionException.
		File file = folder.newFile("broken.oar");
		SQLFocusCorePlugin.getDefault().getRepository(new Path(file.getPath()));
	}

	@Test
	public void aSessionStopsByItselfAfterItsDuration() throws Exception {
		ISessionManager manager = StandIn.manager(new ArrayList<IEnvelope>());
		ISession session = manager.createSession(SQLFocusCorePlugin.getDefault().getRepository(Path.EMPTY), StandIn.connected("sybase"),
				ServerMode.NORMAL, true);
		// A duration of 1500 ms ends the session without stopSession, and waitFor allows about 10
		// seconds for it.
		manager.startSession(3600000, 1000, 1500);
		assertTrue(session.isRunning());
		waitFor(session, SessionState.COMPLETED);
	}

	@Test
	public void aFailingCollectionFailsTheSession() throws Exception {
		List<SessionStateEvent> events = new CopyOnWriteArrayList<SessionStateEvent>();
		ISessionManager manager = StandIn.manager(new ArrayList<IEnvelope>());
		ISession session = manager.createSession(SQLFocusCorePlugin.getDefault().getRepository(Path.EMPTY), StandIn.connected("broken"),
				ServerMode.NORMAL, true);
		session.addSessionListener(events::add);
		// Sampling starts first, and dropping V$SESSION underneath it must then make a collection
		// fail.
		manager.startSession(3600000, 1000, 0);
		try (Connection connection = StandIn.connection("broken");
				Statement statement = connection.createStatement()) {
			// The view is dropped over a separate connection to the broken datasource's database,
			// while the session is running.
			statement.execute("DROP VIEW V$SESSION");
		}
		waitFor(session, SessionState.FAILED);
		// The last state event carries the failure's throwable.
		assertNotNull(events.get(events.size() - 1).getThrowable());
	}

	@Test
	public void aStopEventStopsTheSessionAndClosingForgetsTheManager() throws Exception {
		ISessionManager manager = StandIn.manager(new ArrayList<IEnvelope>());
		ISession session = manager.createSession(SQLFocusCorePlugin.getDefault().getRepository(Path.EMPTY), StandIn.connected("db2"),
				ServerMode.NORMAL, true);
		manager.startSession(3600000, 1000, 0);
		// While the session runs, the plugin finds this manager by its session id.
		assertSame(manager, SQLFocusCorePlugin.getDefault().getSessionManager(session.getId()));
		manager.send(new StopEvent(manager, "error"));
		// Sending the StopEvent completes the session before send returns, since the state is
		// checked right away.
		assertTrue(session.isCompleted());
		manager.closeSession();
		// Closing removes the manager entry for that id, so the lookup gives null.
		assertNull(SQLFocusCorePlugin.getDefault().getSessionManager(session.getId()));
	}

	/** The sessions open on the stand-in. */
	private static int sessions(String id) throws Exception {
		try (Connection connection = StandIn.connection(id);
				java.sql.ResultSet rows = connection.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
			rows.next();
			return rows.getInt(1);
		}
	}

	@Test
	public void samplingReusesItsConnections() throws Exception {
		ISessionManager manager = StandIn.manager(new ArrayList<IEnvelope>());
		manager.createSession(SQLFocusCorePlugin.getDefault().getRepository(Path.EMPTY), StandIn.connected("db2"), ServerMode.NORMAL, true);
		manager.startSession(3600000, 1000, 0);
		Thread.sleep(1500);
		// The counts include this test's own query connection, one in each count, so the
		// comparison is unaffected.
		int sessions = sessions("db2");
		Thread.sleep(3000);
		// About three more samples at 1000 ms later, the session count is unchanged, so the
		// samples do not add sessions.
		assertEquals(sessions, sessions("db2"));
		manager.stopSession();
	}

	@Test
	public void aCreateThatCannotConnectReportsAnError() throws Exception {
		List<IEnvelope> messages = new ArrayList<IEnvelope>();
		ISessionManager manager = StandIn.manager(messages);
		// Port 1 on localhost gives a datasource that cannot be reached.
		IETDatasource unreachable = ETConfigurationManager.addDatasource(com.lanronia.dbconnection.EnumServerType.ORACLE, "NOWHERE",
				"jdbc:standin:oracle:11.2:tcp://localhost:1/nowhere", "sa", "", null);
		manager.createSession(SQLFocusCorePlugin.getDefault().getRepository(Path.EMPTY), unreachable, ServerMode.NORMAL, true);
		// The failure arrives through the messaging delegate as an ERROR message, first in the
		// list.
		assertEquals(com.lanronia.sqlfocus.core.messaging.MessageType.ERROR, messages.get(0).getType());
		ETConfigurationManager.removeDatasource(unreachable.getUniqueIdentifier());
	}

	@Test
	public void aDatasourceRepositoryListsRemovesAndCleansSessions() throws Exception {
		IDatasourceRepository repository = (IDatasourceRepository) SQLFocusCorePlugin.getDefault().getRepository("repository");
		// The repository's datasource is connected before its validity is checked.
		StandIn.connected("repository");
		assertTrue(repository.isValid());
		ISessionManager first;
		ISessionManager second;
		try (Workload workload = StandIn.workload("sqlserver")) {
			// Both profiles write into the same repository, one after the other, during a single
			// workload.
			first = StandIn.profile("sqlserver", repository, 1200);
			second = StandIn.profile("sqlserver", repository, 1200);
		}
		assertEquals(2, repository.getSessionMetadata().size());
		assertFalse(StandIn.request(first, DataRequestEnum.SAMPLES).getResults().isEmpty());

		repository.removeSession(first.getSession().getMetadata());
		assertEquals(second.getSession().getId(), repository.getSessionMetadata().get(0).getProfileId());
		// The first manager now finds no samples, since its session was removed from the
		// repository.
		assertTrue(StandIn.request(first, DataRequestEnum.SAMPLES).getResults().isEmpty());
		try (Connection connection = StandIn.connection("repository");
				Statement statement = connection.createStatement()) {
			// A row for the profile GONE, which has no session, is what cleanRepository must
			// delete.
			statement.execute("INSERT INTO SF_SQL(PROFILE_ID, SQL_KEY, SQL_TEXT) VALUES ('GONE', 'K', 'SELECT 1')");
			repository.cleanRepository();
			try (java.sql.ResultSet rows = statement.executeQuery("SELECT COUNT(*) FROM SF_SQL WHERE PROFILE_ID = 'GONE'")) {
				rows.next();
				assertEquals(0, rows.getInt(1));
			}
		}
		repository.removeAllSessions();
		assertEquals(0, repository.getSessionMetadata().size());
	}
}
