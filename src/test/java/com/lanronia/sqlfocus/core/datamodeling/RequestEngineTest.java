/*
 * Profiles the oracle datasource once, for six seconds under a running workload. It then checks
 * what each kind of data request returns from that one recorded session: samples, chart buckets,
 * SQL rows with their texts and binds, filter values, isolations, updates and the order of
 * answers. Every test reads the shared static manager, so all of them rely on sample having run
 * first. theUsersCpuCountIsStoredThenCleared changes stored data, but it clears the value again at
 * the end. The expected texts and wait classes come from the Workload's statements: a blocked
 * update, CPU work, I/O work and a batch.
 */
package com.lanronia.sqlfocus.core.datamodeling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.StandIn;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.Isolation;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.standin.server.Workload;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** The requests, answered from a short real sampling of a stand-in with a workload. */
public class RequestEngineTest {
	private static ISessionManager manager;
	/**
	 * The number of sample rows in the whole recording, the baseline that the isolation and chart
	 * counts are checked against.
	 */
	private static int all;

	@BeforeClass
	public static void sample() throws Exception {
		try (Workload workload = StandIn.workload("oracle")) {
			// past H2's lock timeout of 2 s
			Thread.sleep(3000);
			// The workload is closed only after profiling has stopped, so every sample sees it
			// running.
			manager = StandIn.profile("oracle", 6000);
		}
		all = samples().size();
	}

	@Test
	public void theWholeWorkloadStaysActive() throws Exception {
		// the last three samples, long after the data stopped changing: the blocked session still
		// waits for the lock, and every statement still runs
		Set<Object> times = new HashSet<Object>();
		Set<Object> ids = new HashSet<Object>();
		for (IDataResult sample : samples()) {
			if (times.size() < 3 || times.contains(sample.getValue(StatisticEnum.SNAPSHOT_TIME))) {
				times.add(sample.getValue(StatisticEnum.SNAPSHOT_TIME));
				ids.add(sample.getValue(StatisticEnum.SQL_ID));
			}
		}
		Set<Object> texts = new HashSet<Object>();
		// Maps those ids to statement texts through the SQL request; rows whose id was not
		// gathered are ignored.
		for (IDataResult statement : StandIn.request(manager, DataRequestEnum.SQL).getResults()) {
			if (ids.contains(statement.getValue(StatisticEnum.SQL_ID))) {
				texts.add(statement.getValue(StatisticEnum.SQL_TEXT));
			}
		}
		assertEquals(new HashSet<Object>(Arrays.asList(Workload.BLOCKED, Workload.CPU, Workload.IO, Workload.BATCH)), texts);
	}

	@Test
	public void sessionRowsHoldTheStatisticsOfTheirServerTypeAndBlockersTheirSerial() throws Exception {
		// The first BLOCKERS row. It must exist, or next() throws.
		IDataResult blocker = StandIn.request(manager, DataRequestEnum.BLOCKERS).getResults().iterator().next();
		try (Connection connection = StandIn.connection("oracle");
				PreparedStatement serial = connection.prepareStatement("SELECT SERIAL FROM STANDIN_SESSION_INFO WHERE SESSION_ID = ?")) {
			// The serial is read straight from the STANDIN_SESSION_INFO table over a new
			// connection, so the expected value does not come from the request engine.
			serial.setLong(1, (Long) blocker.getValue(StatisticEnum.SID));
			ResultSet row = serial.executeQuery();
			assertTrue(row.next());
			assertEquals(row.getLong(1), blocker.getValue(StatisticEnum.SESSION_SERIAL));
		}
		ISessionManager sqlserver;
		try (Workload workload = StandIn.workload("sqlserver")) {
			// A separate SQL Server recording, since the serial column belongs only to some server
			// types and these rows must lack it.
			sqlserver = StandIn.profile("sqlserver", 2500);
		}
		for (DataRequestEnum type : new DataRequestEnum[] { DataRequestEnum.SESSIONS, DataRequestEnum.BLOCKERS }) {
			IDataResult row = StandIn.request(sqlserver, type).getResults().iterator().next();
			assertTrue(type.toString(), row.containsKey(StatisticEnum.SID) && !row.containsKey(StatisticEnum.SESSION_SERIAL));
		}
	}

	private static List<IDataResult> samples(Isolation... isolations) throws Exception {
		// Copied into an ArrayList so tests can index rows and take sizes freely.
		return new ArrayList<IDataResult>(StandIn.request(manager, DataRequestEnum.SAMPLES, isolations).getResults());
	}

	private static Set<Object> values(List<IDataResult> results, StatisticEnum statistic) {
		// A set, so repeated values count once.
		Set<Object> values = new HashSet<Object>();
		for (IDataResult result : results) {
			values.add(result.getValue(statistic));
		}
		return values;
	}

	@Test
	public void theChartHasA5SecondBucketOfActiveSessionsPerWaitClass() throws Exception {
		IDataModel chart = StandIn.request(manager, DataRequestEnum.CHART);
		List<IStatistic> statistics = new ArrayList<IStatistic>();
		chart.getStatistics().forEach(statistics::add);
		assertEquals(StatisticEnum.SNAPSHOT_TIME, statistics.get(0).getEnum());
		// Only the first two series are named here; any further series are still summed below.
		assertEquals(Arrays.asList(StatisticEnum.WC_CPU, StatisticEnum.WC_USER_IO), Arrays.asList(statistics.get(1).getEnum(), statistics.get(2).getEnum()));
		// The running total of session counts over every bucket and series. With 30 sample rows it
		// must end at 30 / 5.0 = 6.0.
		double sessions = 0;
		long previous = 0;
		for (IDataResult bucket : chart.getResults()) {
			long end = (Long) bucket.getValue(StatisticEnum.SNAPSHOT_TIME);
			// Bucket ends fall on 5-second boundaries, such as 15000 or 20000, and strictly
			// increase.
			assertEquals(0, end % 5000);
			assertTrue(end > previous);
			previous = end;
			for (IStatistic series : statistics.subList(1, statistics.size())) {
				sessions += (Double) bucket.getValue(series.getEnum());
			}
		}
		// each sample row is one session active for one second of a five-second bar
		assertEquals(all / 5.0, sessions, 0.0001);
	}

	@Test
	public void isolationsRestrictTheSamples() throws Exception {
		List<IDataResult> blocked = samples(new Isolation(StatisticEnum.WAIT_CLASS, IsolationType.EQUALS, "APPLICATION"));
		assertFalse(blocked.isEmpty());
		// Only APPLICATION rows match, and the NOT_EQUALS count is the exact complement.
		assertEquals(Collections.singleton("APPLICATION"), values(blocked, StatisticEnum.WAIT_CLASS));
		assertEquals(all - blocked.size(), samples(new Isolation(StatisticEnum.WAIT_CLASS, IsolationType.NOT_EQUALS, "APPLICATION")).size());
		// a null value matches null, NULL the same; a string compares with a number column
		List<IDataResult> unblocked = samples(new Isolation(StatisticEnum.BLOCKING_SESSION, IsolationType.EQUALS, null));
		// The rows with no blocking session number exactly all rows minus the APPLICATION rows.
		assertEquals(all - blocked.size(), unblocked.size());
		assertEquals(unblocked.size(), samples(new Isolation(StatisticEnum.BLOCKING_SESSION, IsolationType.NULL, null)).size());
		Object sid = blocked.get(0).getValue(StatisticEnum.SID);
		assertEquals(values(samples(new Isolation(StatisticEnum.SID, IsolationType.EQUALS, sid.toString())), StatisticEnum.SID),
				Collections.singleton(sid));
		// IN, and all isolations together
		assertEquals(all, samples(new Isolation(StatisticEnum.WAIT_CLASS, IsolationType.IN, Arrays.asList("CPU", "USER I/O", "APPLICATION"))).size());
		// An empty IN list matches nothing rather than everything.
		assertEquals(0, samples(new Isolation(StatisticEnum.WAIT_CLASS, IsolationType.IN, Collections.emptyList())).size());
		// Isolations combine with AND: one column cannot equal two values, so no row remains.
		assertEquals(0, samples(new Isolation(StatisticEnum.WAIT_CLASS, IsolationType.EQUALS, "APPLICATION"),
				new Isolation(StatisticEnum.WAIT_CLASS, IsolationType.EQUALS, "CPU")).size());
		// time ranges, and a column compared with another: the I/O waits are on data files, not temporary ones
		long start = (Long) samples().get(samples().size() - 1).getValue(StatisticEnum.SNAPSHOT_TIME);
		assertEquals(all, samples(new Isolation(StatisticEnum.SNAPSHOT_TIME, IsolationType.GT, start - 1),
				new Isolation(StatisticEnum.SNAPSHOT_TIME, IsolationType.LTE, Long.MAX_VALUE)).size());
		assertTrue(samples(new Isolation(StatisticEnum.SNAPSHOT_TIME, IsolationType.LT, start + 1)).size() < all);
		List<IDataResult> io = samples(new Isolation(StatisticEnum.WAIT_CLASS, IsolationType.EQUALS, "USER I/O"));
		assertEquals(io.size(), samples(new Isolation(StatisticEnum.WAIT_CLASS, IsolationType.EQUALS, "USER I/O"),
				new Isolation(StatisticEnum.P1, IsolationType.LTE, StatisticEnum.DB_FILES)).size());
		// No sample at all has P1 above DB_FILES.
		assertEquals(0, samples(new Isolation(StatisticEnum.P1, IsolationType.GT, StatisticEnum.DB_FILES)).size());
	}

	@Test
	public void theSqlRowsHoldTheStatementsThatRanWithTheirShares() throws Exception {
		IDataModel sql = StandIn.request(manager, DataRequestEnum.SQL);
		IDataResult update = null;
		double total = 0;
		for (IDataResult row : sql.getResults()) {
			total += (Double) row.getValue(StatisticEnum.TOTAL_TIME);
			if (Workload.BLOCKED.equals(row.getValue(StatisticEnum.SQL_TEXT))) {
				update = row;
			}
		}
		// The TOTAL_TIME shares of all SQL rows add up to 100, within 0.001.
		assertEquals(100, total, 0.001);
		assertNotNull(update);
		assertTrue(update.getValue(StatisticEnum.SQL_ID) instanceof String);
		assertEquals("UPDATE", update.getValue(StatisticEnum.SQL_TYPE));
		// The text is split into subject and predicate parts, with nothing left over for the
		// remainder.
		assertEquals("UPDATE ORDERS SET STATUS = ?", update.getValue(StatisticEnum.SUBJECT_SQL_TEXT));
		assertEquals("WHERE ID = ?", update.getValue(StatisticEnum.PREDICATE_SQL_TEXT));
		assertNull(update.getValue(StatisticEnum.REMAINDER_SQL_TEXT));
		// The blocked update spends all of its time in the APPLICATION wait class.
		assertEquals((Double) update.getValue(StatisticEnum.TOTAL_TIME), (Double) update.getValue(StatisticEnum.WC_APPLICATION), 0.000001);

		// its text and bind values by id, and texts by a list of ids in order
		Isolation id = new Isolation(StatisticEnum.SQL_ID, IsolationType.EQUALS, update.getValue(StatisticEnum.SQL_ID));
		assertEquals(Workload.BLOCKED, StandIn.request(manager, DataRequestEnum.SQL_TEXT_UTIL, id).getResults().iterator().next()
				.getValue(StatisticEnum.SQL_TEXT));
		assertEquals("UPDATE", StandIn.request(manager, DataRequestEnum.SQL_TEXT, id).getResults().iterator().next().getValue(StatisticEnum.SQL_TYPE));
		List<IDataResult> binds = new ArrayList<IDataResult>(StandIn.request(manager, DataRequestEnum.BIND_VAR, id).getResults());
		// Bind values come back as strings, in bind order: PAID first, then 1.
		assertEquals(Arrays.asList("PAID", "1"), Arrays.asList(binds.get(0).getValue(StatisticEnum.VAR_VALUE), binds.get(1).getValue(StatisticEnum.VAR_VALUE)));
		List<Object> ids = new ArrayList<Object>();
		for (IDataResult row : sql.getResults()) {
			// Inserting at index 0 reverses the SQL row order, so the check below shows that the
			// IN answer follows the list it was given, not the SQL request's order.
			ids.add(0, row.getValue(StatisticEnum.SQL_ID));
		}
		List<IDataResult> texts = new ArrayList<IDataResult>(
				StandIn.request(manager, DataRequestEnum.SQL_TEXT_UTIL, new Isolation(StatisticEnum.SQL_ID, IsolationType.IN, ids)).getResults());
		assertEquals(ids.size(), texts.size());
		assertEquals(ids.get(0), texts.get(0).getValue(StatisticEnum.SQL_ID));
	}

	@Test
	public void filterValuesAreDistinct() throws Exception {
		CompletableFuture<IDataModel> answer = new CompletableFuture<IDataModel>();
		IStatistic waitClass = SQLFocusCorePlugin.getDefault().getStatisticProvider(manager).getStatistic(StatisticEnum.WAIT_CLASS);
		manager.dispatchDataRequest(new FilterDataRequest(answer::complete, false, waitClass));
		List<Object> values = new ArrayList<Object>();
		for (IDataResult result : answer.get(10, TimeUnit.SECONDS).getResults()) {
			values.add(result.getValue(StatisticEnum.WAIT_CLASS));
		}
		assertEquals(new HashSet<Object>(Arrays.asList("CPU", "USER I/O", "APPLICATION")), new HashSet<Object>(values));
		// Checking that the list holds exactly three values, not just that its set has three,
		// proves no wait class repeats.
		assertEquals(3, values.size());
	}

	@Test
	public void theUsersCpuCountIsStoredThenCleared() throws Exception {
		IStatistic userCount = SQLFocusCorePlugin.getDefault().getStatisticProvider(manager).getStatistic(StatisticEnum.USER_ENGINE_COUNT);
		IDataResult counts = StandIn.request(manager, DataRequestEnum.ENGINE_COUNT).getResults().iterator().next();
		// No user count is stored before the first update.
		assertNull(counts.getValue(StatisticEnum.USER_ENGINE_COUNT));
		// Setting 2 and then null proves both storing and clearing. The order matters, because the
		// null step checks that the 2 is gone.
		for (Integer value : new Integer[] { 2, null }) {
			CompletableFuture<Boolean> updated = new CompletableFuture<Boolean>();
			UpdateRequest update = new UpdateRequest(updated::complete, userCount, value);
			// The update is limited to this session's profile id.
			update.addIsolation(new Isolation(StatisticEnum.PROFILE_ID, IsolationType.EQUALS, manager.getSession().getId()));
			manager.dispatchUpdateRequest(update);
			assertTrue(updated.get(10, TimeUnit.SECONDS));
			assertFalse(manager.getSession().isSaved());
			counts = StandIn.request(manager, DataRequestEnum.ENGINE_COUNT).getResults().iterator().next();
			// The stored Integer 2 is read back as the Long 2L.
			assertEquals(value == null ? null : 2L, counts.getValue(StatisticEnum.USER_ENGINE_COUNT));
		}
	}

	@Test
	public void answersComeInTheOrderRequestsWereSent() throws Exception {
		// A thread-safe list, because the callbacks need not run on the test thread.
		List<DataRequestEnum> order = new CopyOnWriteArrayList<DataRequestEnum>();
		CompletableFuture<Void> done = new CompletableFuture<Void>();
		DataRequestEnum[] types = { DataRequestEnum.SQL, DataRequestEnum.STATISTICS, DataRequestEnum.CHART, DataRequestEnum.NONE };
		for (DataRequestEnum type : types) {
			manager.dispatchDataRequest(new DataRequest(model -> {
				assertNotNull(model.getResults());
				order.add(type);
				if (type == DataRequestEnum.SQL) {
					// dispatching from inside receive works
					manager.dispatchDataRequest(new DataRequest(inner -> done.complete(null), false, DataRequestEnum.WAIT_EVENTS));
				}
			}, false, type));
		}
		done.get(10, TimeUnit.SECONDS);
		assertEquals(Arrays.asList(types), order);
	}
}
