/*
 * Turns a session's data requests into models built from its stored samples, and applies the one
 * supported update. answer opens a repository connection for the request and hands it to an
 * Answer. The Answer loads the isolated samples once into rows and derives every request type from
 * that list by grouping in memory, with extra queries for statement texts, procedures, binds and
 * instances. Grouped rows go through activity for their shares, then sorted, then model, which
 * keeps only the statistics the server type's provider defines. The connection lives only for one
 * answer or update call.
 */
package com.lanronia.sqlfocus.core.datamodeling;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.datacollection.StatementParts;
import com.lanronia.sqlfocus.core.datacollection.util.WaitClassUtil;
import com.lanronia.sqlfocus.core.repository.JdbcRepository;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.sessionmanager.SessionManager;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.StatisticProviders;
import com.lanronia.sqlfocus.core.statistic.waitclasses.IWaitClassesConfiguration;
import com.lanronia.sqlfocus.core.statistic.waitclasses.WaitClassesConfigurationDigester;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Answers a session's data requests from its stored samples. The isolations of a request become
 * the WHERE clause of the samples' query, ANDed, with their values as parameters; the rows are
 * then grouped and measured. Each sample row stands for one session active for one sample
 * interval.
 */
public class RequestEngine {
	/** The width of a chart bar, in ms. */
	public static final long BUCKET = 5000;

	/** Where each statistic a request can isolate on is kept. */
	private static final Map<StatisticEnum, String> COLUMNS = new EnumMap<StatisticEnum, String>(StatisticEnum.class);

	static {
		// Each stored sample column is read from the alias s. The aliases match those in FROM, and
		// a statistic missing from this map has no column, so it is never isolated on.
		for (StatisticEnum statistic : JdbcRepository.SAMPLE_COLUMNS) {
			COLUMNS.put(statistic, "s." + statistic.name());
		}
		COLUMNS.put(StatisticEnum.PROFILE_ID, "s.PROFILE_ID");
		// Statement text and its parts live in the statements table joined as q, so isolating on
		// them filters samples by the text of their statement.
		for (StatisticEnum statistic : new StatisticEnum[] { StatisticEnum.SQL_TEXT, StatisticEnum.SUBJECT_SQL_TEXT,
				StatisticEnum.PREDICATE_SQL_TEXT, StatisticEnum.REMAINDER_SQL_TEXT }) {
			COLUMNS.put(statistic, "q." + statistic.name());
		}
		for (StatisticEnum statistic : new StatisticEnum[] { StatisticEnum.INST_NAME, StatisticEnum.ENGINE_COUNT, StatisticEnum.DB_FILES }) {
			COLUMNS.put(statistic, "i." + statistic.name());
		}
		COLUMNS.put(StatisticEnum.PROCEDURE_TEXT, "p.PROCEDURE_TEXT");
		COLUMNS.put(StatisticEnum.PROCEDURE_HASH_VALUE, "p.PROCEDURE_HASH_VALUE");
	}

	/**
	 * Left joins keep samples that have no stored text, instance or procedure row; those columns
	 * read as null. The statement join matches SQL_KEY against SQL_ID when present and
	 * SQL_HASH_VALUE otherwise, so one key column serves both kinds of key.
	 */
	private static final String FROM = " FROM SF_SAMPLE s LEFT JOIN SF_SQL q ON q.PROFILE_ID = s.PROFILE_ID AND q.SQL_KEY = COALESCE(s.SQL_ID, s.SQL_HASH_VALUE)"
			+ " LEFT JOIN SF_INSTANCE i ON i.PROFILE_ID = s.PROFILE_ID AND i.INSTANCE_ID = s.INSTANCE_ID"
			+ " LEFT JOIN SF_PROCEDURE p ON p.PROFILE_ID = s.PROFILE_ID AND p.DS_PROCEDURE_ID = s.DS_PROCEDURE_ID";

	private final JdbcRepository repository;
	private final ISessionMetadata metadata;
	private final IStatisticProvider provider;

	/**
	 * The provider is chosen by server type and decides which statistics exist: where skips
	 * isolations on statistics it lacks, and defined and model drop them from results.
	 */
	public RequestEngine(SessionManager manager) {
		this.repository = manager.getRepository();
		this.metadata = manager.getSession().getMetadata();
		this.provider = StatisticProviders.get(metadata.getServerType());
	}

	/** The answer to a request. */
	public IDataModel answer(DataRequest request, boolean partial) throws SQLException {
		// Every query an Answer runs happens inside this block, and the connection is closed once
		// the model is built.
		try (Connection connection = repository.connect()) {
			Answer answer = new Answer(connection, request.getIsolations());
			// A filter request answers with one row per distinct value of its statistic across the
			// isolated samples. A null row is included when some sample lacks the value.
			if (request instanceof FilterDataRequest) {
				StatisticEnum statistic = ((FilterDataRequest) request).getStatistic().getEnum();
				return answer.model(answer.distinct(answer.rows(), statistic), partial, statistic);
			}
			return answer.answer(request.getType(), partial);
		}
	}

	/** Carries out an update: only the user's CPU count can be changed. */
	public boolean update(UpdateRequest request) throws SQLException {
		// Any other statistic is refused without touching the database.
		if (request.getStatistic().getEnum() != StatisticEnum.USER_ENGINE_COUNT) {
			return false;
		}
		Object instance = null;
		// The last INSTANCE_ID isolation, of any type, picks the instance; with none, every
		// instance of the profile gets the override. Its value must read as a long, such as 2 or
		// "2", or parseLong throws.
		for (IIsolation isolation : request.getIsolations()) {
			if (isolation.getStatistic() == StatisticEnum.INSTANCE_ID) {
				instance = isolation.getValue();
			}
		}
		// A non-null new value must be a Number and is stored as a long, so 3.9 becomes 3; null
		// clears the override.
		Object value = request.getNewValue() == null ? null : ((Number) request.getNewValue()).longValue();
		try (Connection connection = repository.connect();
				PreparedStatement update = connection.prepareStatement("UPDATE SF_INSTANCE SET USER_ENGINE_COUNT = ? WHERE PROFILE_ID = ?"
						+ (instance == null ? "" : " AND INSTANCE_ID = ?"))) {
			update.setObject(1, value);
			update.setString(2, metadata.getProfileId());
			if (instance != null) {
				update.setLong(3, Long.parseLong(instance.toString()));
			}
			// True when at least one instance row changed, so an unknown instance or profile gives
			// false.
			return update.executeUpdate() > 0;
		}
	}

	/** One request's answer, over the samples that pass its isolations. */
	private class Answer {
		private final Connection connection;
		private final List<IIsolation> isolations;
		/**
		 * Filled by the first rows() call. Every later call in this Answer reuses the same list,
		 * so all measures share one set of samples and one denominator.
		 */
		private List<Map<StatisticEnum, Object>> rows;

		Answer(Connection connection, List<IIsolation> isolations) {
			this.connection = connection;
			this.isolations = isolations;
		}

		/**
		 * Each case picks a builder and the statistics the model reports, in display order.
		 * activity(...) and io(...) append the measure columns after the given ones.
		 */
		IDataModel answer(DataRequestEnum type, boolean partial) throws SQLException {
			switch (type) {
			case CHART:
				return chart(partial);
			case ENGINE_COUNT:
				return engineCount(partial);
			case INSTANCE_ID:
				return model(instances(null), partial, StatisticEnum.INSTANCE_ID, StatisticEnum.INST_NAME);
			case SQL_TEXT_UTIL:
				return model(statements(keys(), false), partial, keyStatistic(), StatisticEnum.SQL_TEXT, StatisticEnum.CHILD_NUMBER);
			case SQL_TEXT:
				// Keys come from SQL_ID or SQL_HASH_VALUE isolations. When there are none, the
				// loop adds only the first statement key met among the samples, the oldest one, so
				// one text is still shown.
				List<String> keys = keys();
				for (Object key : groups(rows(), StatisticEnum.SQL_ID, StatisticEnum.SQL_HASH_VALUE).keySet()) {
					if (keys.isEmpty()) {
						keys.add(key.toString());
					}
				}
				return model(statements(keys, true), partial, keyStatistic(), StatisticEnum.SQL_HASH_VALUE, StatisticEnum.SQL_TEXT,
						StatisticEnum.SQL_TYPE);
			case PROCEDURE_TEXT:
				return model(procedures(), partial, StatisticEnum.DS_PROCEDURE_ID, StatisticEnum.PROCEDURE_NAME, StatisticEnum.PROCEDURE_TEXT,
						StatisticEnum.PROCEDURE_HASH_VALUE);
			case BIND_VAR:
			// Both bind request types share one builder; which statements are covered depends only
			// on the keys found in isolations and samples.
			case PROCEDURE_BIND_VAR:
				return model(binds(), partial, StatisticEnum.VAR_POSITION, StatisticEnum.VAR_NAME, StatisticEnum.VAR_TYPE, StatisticEnum.VAR_VALUE,
						StatisticEnum.CHILD_NUMBER);
			case USER_NAMES:
				return model(distinct(rows(), StatisticEnum.USER_NAME), partial, StatisticEnum.USER_NAME);
			case SCHEMA_NAMES:
				return model(distinct(rows(), StatisticEnum.SCHEMA_NAME), partial, StatisticEnum.SCHEMA_NAME);
			case DATABASE_NAMES:
				return model(distinct(rows(), StatisticEnum.DATABASE_NAME), partial, StatisticEnum.DATABASE_NAME);
			case USER_DATABASE_NAMES:
				return model(groupRows(StatisticEnum.USER_NAME, StatisticEnum.DATABASE_NAME), partial, StatisticEnum.USER_NAME,
						StatisticEnum.DATABASE_NAME);
			case SQL:
				return model(sql(), partial, activity(keyStatistic(), StatisticEnum.SQL_TEXT, StatisticEnum.SQL_TYPE, StatisticEnum.SUBJECT_SQL_TEXT,
						StatisticEnum.PREDICATE_SQL_TEXT, StatisticEnum.REMAINDER_SQL_TEXT, StatisticEnum.CHILD_NUMBER));
			case WAIT_EVENTS:
				return model(waitEvents(), partial, activity(StatisticEnum.WAIT_CLASS, StatisticEnum.WAIT_EVENT, StatisticEnum.EVENT_INTERVAL,
						StatisticEnum.TOTAL_EVENT_INTERVAL));
			case WAIT_CLASSES:
				return model(waitClassActivity(), partial, activity(StatisticEnum.WAIT_CLASS, StatisticEnum.EVENT_INTERVAL, StatisticEnum.TOTAL_EVENT_INTERVAL));
			case SESSIONS:
			// BLOCKED_SESSIONS is built exactly like SESSIONS; which sessions appear depends only
			// on the request's isolations.
			case BLOCKED_SESSIONS:
				return model(sessions(rows()), partial, activity(SESSION_STATISTICS));
			case BLOCKERS:
				return model(blockers(), partial, activity(SESSION_STATISTICS));
			case OBJECTS:
				return model(io(StatisticEnum.CURRENT_OBJ), partial,
						io(StatisticEnum.CURRENT_OBJ, StatisticEnum.OBJECT_NAME));
			case FILES:
				return model(io(StatisticEnum.P1), partial, io(StatisticEnum.P1, StatisticEnum.FILE_NAME));
			case PROCEDURES:
				return model(procedureActivity(), partial, activity(StatisticEnum.DS_PROCEDURE_ID, StatisticEnum.PROCEDURE_NAME));
			case STATISTICS:
				return model(Collections.singletonList(totals()), partial, StatisticEnum.SAMPLES, StatisticEnum.ACTIVE_SESSIONS,
						StatisticEnum.MAX_ACTIVE_SESSIONS, StatisticEnum.DB_TIME, StatisticEnum.SESSION_COUNT, StatisticEnum.SQL_COUNT,
						StatisticEnum.FIRST_SEEN, StatisticEnum.LAST_SEEN);
			case SAMPLES:
				return model(samples(), partial, JdbcRepository.SAMPLE_COLUMNS.toArray(new StatisticEnum[0]));
			case DETAILS_GROUPS:
				return model(details(), partial, activity(JdbcRepository.SAMPLE_COLUMNS.toArray(new StatisticEnum[0])));
			// NONE and any type not listed get an empty model with no statistics.
			default:
				return model(Collections.<DataResult> emptyList(), partial);
			}
		}

		// -------------------------------------------------------------- the samples

		/** The samples that pass the isolations, oldest first. */
		List<Map<StatisticEnum, Object>> rows() throws SQLException {
			// Once loaded, the cached list is returned even when it is empty.
			if (rows != null) {
				return rows;
			}
			StringBuilder sql = new StringBuilder("SELECT ");
			for (StatisticEnum statistic : JdbcRepository.SAMPLE_COLUMNS) {
				sql.append("s.").append(statistic.name()).append(", ");
			}
			// The profile id is always parameter 1. where appends one parameter per placeholder it
			// writes, so positions stay aligned with the ? marks.
			sql.append("i.INST_NAME, i.DB_FILES").append(FROM).append(" WHERE s.PROFILE_ID = ?");
			List<Object> parameters = new ArrayList<Object>();
			parameters.add(metadata.getProfileId());
			where(sql, parameters);
			// Oldest first matters elsewhere: totals reads first and last times from the ends,
			// sessions takes each session's newest sample, and SQL_TEXT and procedures pick the
			// first key met.
			sql.append(" ORDER BY s.SNAPSHOT_TIME");
			rows = new ArrayList<Map<StatisticEnum, Object>>();
			try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
				for (int i = 0; i < parameters.size(); i++) {
					statement.setObject(i + 1, parameters.get(i));
				}
				try (ResultSet result = statement.executeQuery()) {
					while (result.next()) {
						Map<StatisticEnum, Object> row = new EnumMap<StatisticEnum, Object>(StatisticEnum.class);
						for (StatisticEnum statistic : JdbcRepository.SAMPLE_COLUMNS) {
							// value() turns numeric columns into Long and the others into String,
							// so group keys and casts later see one type per statistic.
							row.put(statistic, value(statistic, result.getObject(statistic.name())));
						}
						row.put(StatisticEnum.INST_NAME, result.getString("INST_NAME"));
						row.put(StatisticEnum.DB_FILES, value(StatisticEnum.DB_FILES, result.getObject("DB_FILES")));
						rows.add(row);
					}
				}
			}
			return rows;
		}

		/**
		 * Adds the isolations to the WHERE clause, their values to the parameters. An isolation on a
		 * statistic the server type does not define, such as the file number of ORACLE samples, does
		 * not restrict.
		 */
		private void where(StringBuilder sql, List<Object> parameters) {
			for (IIsolation isolation : isolations) {
				// A null column means the provider lacks the statistic or it has no COLUMNS entry.
				// The isolation is then dropped, which widens the query instead of failing it.
				String column = column(isolation.getStatistic());
				if (column == null) {
					continue;
				}
				Object value = isolation.getValue();
				IsolationType type = isolation.getType();
				// An isolation whose value is itself a statistic compares two columns, with no
				// parameter. If that other statistic has no column, the whole isolation is
				// dropped.
				String other = value instanceof StatisticEnum ? column((StatisticEnum) value) : null;
				if (value instanceof StatisticEnum && other == null) {
					continue;
				}
				sql.append(" AND ");
				// NULL and NOT_NULL ignore the value.
				switch (type) {
				case NULL:
					sql.append(column).append(" IS NULL");
					break;
				case NOT_NULL:
					sql.append(column).append(" IS NOT NULL");
					break;
				case IN:
					// A value that is not a collection is treated as a one-element list, so IN
					// with 5 gives column IN (?).
					Collection<?> values = value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
					if (values.isEmpty()) {
						// An empty collection must match nothing, and IN () is not valid SQL, so
						// an always-false condition is written instead.
						sql.append("1 = 0");
						break;
					}
					sql.append(column).append(" IN (");
					for (Object each : values) {
						// The first placeholder follows the opening parenthesis directly and later
						// ones get a comma, giving IN (?, ?, ?) for three values.
						sql.append(sql.charAt(sql.length() - 1) == '(' ? "?" : ", ?");
						parameters.add(parameter(isolation.getStatistic(), each));
					}
					sql.append(")");
					break;
				case EQUALS:
				case NOT_EQUALS:
					// In SQL, comparing with NULL through = or <> matches no row, so a null value
					// becomes IS NULL or IS NOT NULL.
					if (value == null) {
						sql.append(column).append(type == IsolationType.EQUALS ? " IS NULL" : " IS NOT NULL");
						break;
					}
					if (type == IsolationType.NOT_EQUALS) {
						// Plain <> leaves out rows whose column is NULL. The IS NULL branch keeps
						// them, so NOT_EQUALS 'A' also returns samples that have no value.
						sql.append("(").append(column).append(" IS NULL OR ").append(column).append(" <> ");
						operand(sql, parameters, isolation.getStatistic(), value, other);
						sql.append(")");
					} else {
						sql.append(column).append(" = ");
						operand(sql, parameters, isolation.getStatistic(), value, other);
					}
					break;
				default:
					// GT, GTE, LT, LTE and LIKE get their operator; for any other type, operator
					// throws IllegalArgumentException and the whole request fails.
					sql.append(column).append(operator(type));
					operand(sql, parameters, isolation.getStatistic(), value, other);
				}
			}
		}

		private String column(StatisticEnum statistic) {
			// Both a provider definition and a COLUMNS entry are needed; if either is missing, the
			// result is null.
			return provider.getStatistic(statistic) == null ? null : COLUMNS.get(statistic);
		}

		private void operand(StringBuilder sql, List<Object> parameters, StatisticEnum statistic, Object value, String other) {
			// Writes the other column's name for a column-to-column comparison; otherwise it
			// writes a placeholder and adds the converted value in the same step.
			if (other != null) {
				sql.append(other);
			} else {
				sql.append("?");
				parameters.add(parameter(statistic, value));
			}
		}

		// -------------------------------------------------------------- measures

		/** The wait class statistic of a sample. */
		StatisticEnum waitClass(Map<StatisticEnum, Object> row) {
			// Any wait class the lookup maps to nothing is counted as WC_OTHER.
			StatisticEnum statistic = WaitClassUtil.lookupWaitClassStatistic(metadata.getServerType(), (String) row.get(StatisticEnum.WAIT_CLASS));
			return statistic == null ? StatisticEnum.WC_OTHER : statistic;
		}

		/** The activity of a group of samples, as shares of all the samples. */
		DataResult activity(DataResult result, List<Map<StatisticEnum, Object>> group) throws SQLException {
			// The denominator is all isolated samples, not the group, with a floor of 1 so no
			// samples cannot divide by zero. With 120 samples, a group of 30 gets TOTAL_TIME 25.0,
			// and each of its samples adds 100/120 to its wait class, so the class shares sum to
			// TOTAL_TIME.
			int all = Math.max(1, rows().size());
			result.put(StatisticEnum.SAMPLES, (long) group.size());
			// DB_TIME counts each sample as one sampling interval of one session's time.
			result.put(StatisticEnum.DB_TIME, group.size() * SessionManager.SAMPLE_INTERVAL);
			result.put(StatisticEnum.TOTAL_TIME, 100.0 * group.size() / all);
			// Every configured class starts at 0.0 so all chart columns have a value; a class
			// outside the configuration is added when first met.
			for (StatisticEnum waitClass : waitClasses()) {
				result.put(waitClass, 0.0);
			}
			for (Map<StatisticEnum, Object> row : group) {
				StatisticEnum waitClass = waitClass(row);
				Double share = (Double) result.getValue(waitClass);
				result.put(waitClass, (share == null ? 0 : share) + 100.0 / all);
			}
			return result;
		}

		/** The wait classes of the session's server type, in chart order. */
		List<StatisticEnum> waitClasses() {
			// The configuration is loaded anew on each call and is keyed by server version.
			TreeMap<ServerVersion, IWaitClassesConfiguration> configurations = (TreeMap<ServerVersion, IWaitClassesConfiguration>) new WaitClassesConfigurationDigester()
					.loadWaitClassesConfiguration(metadata.getServerType());
			// A session with no version is looked up as ServerVersion.UNKNOWN.
			ServerVersion version = metadata.getServerVersion() == null ? ServerVersion.UNKNOWN : metadata.getServerVersion();
			// floorEntry picks the configuration of the highest version not above the session's. A
			// version below all of them falls back to the last, highest entry, and no
			// configuration at all gives no wait class columns.
			Map.Entry<ServerVersion, IWaitClassesConfiguration> configuration = configurations.floorEntry(version);
			if (configuration == null) {
				configuration = configurations.lastEntry();
			}
			return configuration == null ? Collections.<StatisticEnum> emptyList()
					: new ArrayList<StatisticEnum>(configuration.getValue().getStatistics());
		}

		StatisticEnum[] activity(StatisticEnum... statistics) {
			List<StatisticEnum> list = new ArrayList<StatisticEnum>(Arrays.asList(statistics));
			// The measure columns follow the given ones: total share, sample count, DB time, then
			// one column per configured wait class.
			list.addAll(Arrays.asList(StatisticEnum.TOTAL_TIME, StatisticEnum.SAMPLES, StatisticEnum.DB_TIME));
			list.addAll(waitClasses());
			return list.toArray(new StatisticEnum[0]);
		}

		StatisticEnum keyStatistic() {
			EnumServerType type = metadata.getServerType();
			// ORACLE and SQLSERVER statements are keyed by SQL_ID; every other server type is
			// keyed by SQL_HASH_VALUE.
			return type == EnumServerType.ORACLE || type == EnumServerType.SQLSERVER ? StatisticEnum.SQL_ID : StatisticEnum.SQL_HASH_VALUE;
		}

		/** The samples grouped by the first of the statistics that has a value; samples with none are left out. */
		Map<Object, List<Map<StatisticEnum, Object>>> groups(List<Map<StatisticEnum, Object>> samples, StatisticEnum... by) {
			// The first non-null statistic is the key: with SQL_ID null and SQL_HASH_VALUE 77, the
			// sample joins group 77.
			return groups(samples, row -> {
				for (StatisticEnum statistic : by) {
					if (row.get(statistic) != null) {
						return row.get(statistic);
					}
				}
				return null;
			});
		}

		Map<Object, List<Map<StatisticEnum, Object>>> groups(List<Map<StatisticEnum, Object>> samples,
				Function<Map<StatisticEnum, Object>, Object> key) {
			// LinkedHashMap keeps groups in the order their first sample appears, which with
			// rows() is oldest first. Rows whose key is null are left out of every group.
			Map<Object, List<Map<StatisticEnum, Object>>> groups = new LinkedHashMap<Object, List<Map<StatisticEnum, Object>>>();
			for (Map<StatisticEnum, Object> row : samples) {
				Object value = key.apply(row);
				if (value != null) {
					groups.computeIfAbsent(value, k -> new ArrayList<Map<StatisticEnum, Object>>()).add(row);
				}
			}
			return groups;
		}

		/** The result without the statistics the server type does not define. */
		DataResult defined(DataResult result) {
			// Removes in place and returns the same object, so callers can wrap it around
			// activity(...).
			result.getValues().keySet().removeIf(statistic -> provider.getStatistic(statistic) == null);
			return result;
		}

		/** Copies the statistics from a sample. */
		DataResult copy(Map<StatisticEnum, Object> row, StatisticEnum... statistics) {
			DataResult result = new DataResult();
			for (StatisticEnum statistic : statistics) {
				// A statistic absent from the sample is copied as null.
				result.put(statistic, row.get(statistic));
			}
			return result;
		}

		/** Biggest share first. */
		List<DataResult> sorted(List<DataResult> results) {
			// Sorts by sample count, largest first. List.sort is stable, so ties keep their
			// first-met order. Every result must carry SAMPLES as a Long, which activity and io
			// put.
			results.sort(Comparator.comparing((DataResult r) -> (Long) r.getValue(StatisticEnum.SAMPLES)).reversed());
			return results;
		}

		// -------------------------------------------------------------- the requests

		IDataModel chart(boolean partial) throws SQLException {
			List<StatisticEnum> series = waitClasses();
			// TreeMap keeps the buckets in time order. No bucket is created for a span with no
			// samples, so gaps produce no row.
			Map<Long, DataResult> buckets = new TreeMap<Long, DataResult>();
			for (Map<StatisticEnum, Object> row : rows()) {
				long time = (Long) row.get(StatisticEnum.SNAPSHOT_TIME);
				// Rounds the sample time up to a multiple of BUCKET, so a bar is labelled by its
				// end and covers (end - 5000, end]. For example, 12,300 and 15,000 both fall in
				// bar 15,000, and 15,001 falls in bar 20,000.
				long end = (time + BUCKET - 1) / BUCKET * BUCKET;
				DataResult bucket = buckets.get(end);
				if (bucket == null) {
					bucket = new DataResult().put(StatisticEnum.SNAPSHOT_TIME, end);
					for (StatisticEnum each : series) {
						bucket.put(each, 0.0);
					}
					buckets.put(end, bucket);
				}
				StatisticEnum waitClass = waitClass(row);
				// A class outside the series is folded into WC_OTHER, so the sample is counted
				// under that column.
				if (!series.contains(waitClass)) {
					waitClass = StatisticEnum.WC_OTHER;
				}
				Double value = (Double) bucket.getValue(waitClass);
				// Each sample adds SAMPLE_INTERVAL / BUCKET, so a bar's total is the average
				// number of active sessions over its 5 seconds.
				bucket.put(waitClass, (value == null ? 0 : value) + (double) SessionManager.SAMPLE_INTERVAL / BUCKET);
			}
			List<StatisticEnum> statistics = new ArrayList<StatisticEnum>();
			statistics.add(StatisticEnum.SNAPSHOT_TIME);
			statistics.addAll(series);
			return model(new ArrayList<DataResult>(buckets.values()), partial, statistics.toArray(new StatisticEnum[0]));
		}

		/**
		 * A null instance lists every instance of the profile; otherwise its text must parse as a
		 * long.
		 */
		List<DataResult> instances(Object instance) throws SQLException {
			List<DataResult> results = new ArrayList<DataResult>();
			try (PreparedStatement statement = connection.prepareStatement(
					"SELECT INSTANCE_ID, INST_NAME, ENGINE_COUNT, USER_ENGINE_COUNT FROM SF_INSTANCE WHERE PROFILE_ID = ?"
							+ (instance == null ? "" : " AND INSTANCE_ID = ?") + " ORDER BY INSTANCE_ID")) {
				statement.setString(1, metadata.getProfileId());
				if (instance != null) {
					statement.setLong(2, Long.parseLong(instance.toString()));
				}
				try (ResultSet rows = statement.executeQuery()) {
					while (rows.next()) {
						results.add(new DataResult().put(StatisticEnum.INSTANCE_ID, rows.getLong("INSTANCE_ID"))
								.put(StatisticEnum.INST_NAME, rows.getString("INST_NAME"))
								.put(StatisticEnum.ENGINE_COUNT, value(StatisticEnum.ENGINE_COUNT, rows.getObject("ENGINE_COUNT")))
								.put(StatisticEnum.USER_ENGINE_COUNT, value(StatisticEnum.USER_ENGINE_COUNT, rows.getObject("USER_ENGINE_COUNT"))));
					}
				}
			}
			return results;
		}

		IDataModel engineCount(boolean partial) throws SQLException {
			// Only an EQUALS isolation on INSTANCE_ID narrows this. Otherwise all instances are
			// summed, so 4 and 8 engines give 12, and a missing count adds 0.
			List<DataResult> instances = instances(isolated(StatisticEnum.INSTANCE_ID));
			DataResult total = new DataResult().put(StatisticEnum.ENGINE_COUNT, null).put(StatisticEnum.USER_ENGINE_COUNT, null);
			long engines = 0;
			for (DataResult instance : instances) {
				engines += instance.getValue(StatisticEnum.ENGINE_COUNT) == null ? 0 : (Long) instance.getValue(StatisticEnum.ENGINE_COUNT);
			}
			if (!instances.isEmpty()) {
				total.put(StatisticEnum.ENGINE_COUNT, engines);
				// The override is taken from the first instance by INSTANCE_ID, not combined; with
				// no instances, both values stay null.
				total.put(StatisticEnum.USER_ENGINE_COUNT, instances.get(0).getValue(StatisticEnum.USER_ENGINE_COUNT));
			}
			return model(Collections.singletonList(total), partial, StatisticEnum.ENGINE_COUNT, StatisticEnum.USER_ENGINE_COUNT);
		}

		/** The value an EQUALS isolation gives the statistic, or null. */
		Object isolated(StatisticEnum statistic) {
			for (IIsolation isolation : isolations) {
				// The first EQUALS isolation wins; IN and comparison isolations on the statistic
				// are ignored here.
				if (isolation.getStatistic() == statistic && isolation.getType() == IsolationType.EQUALS) {
					return isolation.getValue();
				}
			}
			return null;
		}

		/** The statement keys the isolations name, in their order. */
		List<String> keys() {
			List<String> keys = new ArrayList<String>();
			for (IIsolation isolation : isolations) {
				if (isolation.getStatistic() == StatisticEnum.SQL_ID || isolation.getStatistic() == StatisticEnum.SQL_HASH_VALUE) {
					// An IN isolation adds every element of its collection and an EQUALS isolation
					// adds its single value; other types and null values add nothing. Keys from
					// SQL_ID and SQL_HASH_VALUE isolations are mixed in one list.
					if (isolation.getType() == IsolationType.IN && isolation.getValue() instanceof Collection) {
						for (Object key : (Collection<?>) isolation.getValue()) {
							keys.add(String.valueOf(key));
						}
					} else if (isolation.getType() == IsolationType.EQUALS && isolation.getValue() != null) {
						keys.add(isolation.getValue().toString());
					}
				}
			}
			return keys;
		}

		List<DataResult> statements(List<String> keys, boolean withHash) throws SQLException {
			List<DataResult> results = new ArrayList<DataResult>();
			// Runs one query per key. A key with no stored statement row yields no result, so the
			// output can be shorter than keys.
			for (String key : keys) {
				try (PreparedStatement statement = connection.prepareStatement(
						"SELECT q.SQL_TEXT, MAX(s.CHILD_NUMBER), MAX(s.SQL_TYPE) FROM SF_SQL q LEFT JOIN SF_SAMPLE s ON s.PROFILE_ID = q.PROFILE_ID "
								+ "AND COALESCE(s.SQL_ID, s.SQL_HASH_VALUE) = q.SQL_KEY WHERE q.PROFILE_ID = ? AND q.SQL_KEY = ? GROUP BY q.SQL_TEXT")) {
					statement.setString(1, metadata.getProfileId());
					statement.setString(2, key);
					try (ResultSet rows = statement.executeQuery()) {
						// Only the first text row is read. CHILD_NUMBER and SQL_TYPE are maxima
						// over the matching samples, and CHILD_NUMBER is 0 when no sample matched
						// the statement.
						if (rows.next()) {
							String text = rows.getString(1);
							DataResult result = new DataResult().put(keyStatistic(), key).put(StatisticEnum.SQL_TEXT, text)
									.put(StatisticEnum.CHILD_NUMBER, rows.getObject(2) == null ? 0L : rows.getLong(2));
							if (withHash) {
								// The hash is computed from the text itself rather than read from
								// a sample.
								result.put(StatisticEnum.SQL_HASH_VALUE, StatementParts.hash(text)).put(StatisticEnum.SQL_TYPE, rows.getString(3));
							}
							results.add(result);
						}
					}
				}
			}
			return results;
		}

		List<DataResult> procedures() throws SQLException {
			List<DataResult> results = new ArrayList<DataResult>();
			Object id = isolated(StatisticEnum.DS_PROCEDURE_ID);
			// Without an EQUALS isolation, the procedure of the oldest sample that has one is
			// shown; no id at all gives an empty list.
			if (id == null && !rows().isEmpty()) {
				Set<Object> ids = groups(rows(), StatisticEnum.DS_PROCEDURE_ID).keySet();
				id = ids.isEmpty() ? null : ids.iterator().next();
			}
			if (id == null) {
				return results;
			}
			try (PreparedStatement statement = connection.prepareStatement(
					"SELECT PROCEDURE_NAME, PROCEDURE_TEXT, PROCEDURE_HASH_VALUE FROM SF_PROCEDURE WHERE PROFILE_ID = ? AND DS_PROCEDURE_ID = ?")) {
				statement.setString(1, metadata.getProfileId());
				statement.setString(2, id.toString());
				try (ResultSet rows = statement.executeQuery()) {
					while (rows.next()) {
						results.add(new DataResult().put(StatisticEnum.DS_PROCEDURE_ID, id.toString())
								.put(StatisticEnum.PROCEDURE_NAME, rows.getString(1)).put(StatisticEnum.PROCEDURE_TEXT, rows.getString(2))
								.put(StatisticEnum.PROCEDURE_HASH_VALUE, rows.getString(3)));
					}
				}
			}
			return results;
		}

		/** The bind values of the statements the samples ran. */
		List<DataResult> binds() throws SQLException {
			List<DataResult> results = new ArrayList<DataResult>();
			// Isolated keys come first, then keys from the samples. The set drops duplicates, so
			// no statement is queried twice.
			Set<Object> keys = new LinkedHashSet<Object>(keys());
			keys.addAll(groups(rows(), StatisticEnum.SQL_ID, StatisticEnum.SQL_HASH_VALUE).keySet());
			// Only an EQUALS isolation on CHILD_NUMBER restricts the child, and its value must
			// parse as a long.
			Object child = isolated(StatisticEnum.CHILD_NUMBER);
			for (Object key : keys) {
				try (PreparedStatement statement = connection.prepareStatement(
						"SELECT VAR_POSITION, VAR_NAME, VAR_TYPE, VAR_VALUE, CHILD_NUMBER FROM SF_BIND WHERE PROFILE_ID = ? AND SQL_KEY = ?"
								+ (child == null ? "" : " AND CHILD_NUMBER = ?") + " ORDER BY VAR_POSITION")) {
					statement.setString(1, metadata.getProfileId());
					statement.setString(2, key.toString());
					if (child != null) {
						statement.setLong(3, Long.parseLong(child.toString()));
					}
					try (ResultSet rows = statement.executeQuery()) {
						// Rows of all keys are concatenated, and each key's binds are ordered by
						// position.
						while (rows.next()) {
							results.add(new DataResult().put(StatisticEnum.VAR_POSITION, rows.getLong(1)).put(StatisticEnum.VAR_NAME, rows.getString(2))
									.put(StatisticEnum.VAR_TYPE, rows.getString(3)).put(StatisticEnum.VAR_VALUE, rows.getString(4))
									.put(StatisticEnum.CHILD_NUMBER, rows.getLong(5)));
						}
					}
				}
			}
			return results;
		}

		/** A result per distinct value of the statistic, in the order met. */
		List<DataResult> distinct(List<Map<StatisticEnum, Object>> samples, StatisticEnum statistic) {
			// A sample lacking the statistic adds null once, so the result can include a row whose
			// value is null.
			Set<Object> values = new LinkedHashSet<Object>();
			for (Map<StatisticEnum, Object> row : samples) {
				values.add(row.get(statistic));
			}
			List<DataResult> results = new ArrayList<DataResult>();
			for (Object value : values) {
				if (value != null || samples.size() > 0) {
					results.add(new DataResult().put(statistic, value));
				}
			}
			return results;
		}

		List<DataResult> groupRows(StatisticEnum... statistics) throws SQLException {
			List<DataResult> results = new ArrayList<DataResult>();
			// The key is the list of the statistics' values. It is never null, so every sample is
			// grouped, nulls included. Lists compare by their elements, so equal combinations
			// share one group.
			for (List<Map<StatisticEnum, Object>> group : groups(rows(), row -> {
				List<Object> key = new ArrayList<Object>();
				for (StatisticEnum statistic : statistics) {
					key.add(row.get(statistic));
				}
				return key;
			}).values()) {
				// The values are copied from the first sample of each combination; all samples in
				// a group have the same values.
				results.add(copy(group.get(0), statistics));
			}
			return results;
		}

		List<DataResult> sql() throws SQLException {
			List<DataResult> results = new ArrayList<DataResult>();
			Map<Object, List<Map<StatisticEnum, Object>>> statements = groups(rows(), StatisticEnum.SQL_ID, StatisticEnum.SQL_HASH_VALUE);
			// All texts are fetched in one query rather than one per statement.
			Map<String, String[]> texts = texts(statements.keySet());
			for (Map.Entry<Object, List<Map<StatisticEnum, Object>>> statement : statements.entrySet()) {
				// SQL_TYPE and CHILD_NUMBER come from the statement's oldest sample. The text
				// fields are null when no stored text exists.
				Map<StatisticEnum, Object> first = statement.getValue().get(0);
				String[] text = texts.get(statement.getKey().toString());
				DataResult result = new DataResult().put(keyStatistic(), statement.getKey().toString())
						.put(StatisticEnum.SQL_TEXT, text == null ? null : text[0]).put(StatisticEnum.SQL_TYPE, first.get(StatisticEnum.SQL_TYPE))
						.put(StatisticEnum.SUBJECT_SQL_TEXT, text == null ? null : text[1])
						.put(StatisticEnum.PREDICATE_SQL_TEXT, text == null ? null : text[2])
						.put(StatisticEnum.REMAINDER_SQL_TEXT, text == null ? null : text[3])
						.put(StatisticEnum.CHILD_NUMBER, first.get(StatisticEnum.CHILD_NUMBER));
				results.add(activity(result, statement.getValue()));
			}
			return sorted(results);
		}

		/** The texts and parts of the statements, by key. */
		Map<String, String[]> texts(Collection<Object> keys) throws SQLException {
			Map<String, String[]> texts = new HashMap<String, String[]>();
			try (PreparedStatement statement = connection.prepareStatement(
					"SELECT SQL_KEY, SQL_TEXT, SUBJECT_SQL_TEXT, PREDICATE_SQL_TEXT, REMAINDER_SQL_TEXT FROM SF_SQL WHERE PROFILE_ID = ?")) {
				statement.setString(1, metadata.getProfileId());
				try (ResultSet rows = statement.executeQuery()) {
					while (rows.next()) {
						// Reads every stored statement of the profile and keeps those whose
						// SQL_KEY is among the keys. The array holds text, subject, predicate and
						// remainder, in that order.
						if (keys.contains(rows.getString(1))) {
							texts.put(rows.getString(1), new String[] { rows.getString(2), rows.getString(3), rows.getString(4), rows.getString(5) });
						}
					}
				}
			}
			return texts;
		}

		List<DataResult> waitEvents() throws SQLException {
			List<DataResult> results = new ArrayList<DataResult>();
			for (Map.Entry<Object, List<Map<StatisticEnum, Object>>> waitClass : groups(rows(), StatisticEnum.WAIT_CLASS).entrySet()) {
				// The parent row repeats the class name as its event, so a tree column shows the
				// class on the parent line. Its measures cover all samples of the class.
				DataResult parent = activity(new DataResult().put(StatisticEnum.WAIT_CLASS, waitClass.getKey())
						.put(StatisticEnum.WAIT_EVENT, waitClass.getKey()), waitClass.getValue());
				shares(parent);
				// Events are grouped only within this class's samples, but their shares are still
				// of all samples. So the children add up to at most the parent's share, and
				// samples with no event have no child.
				for (Map.Entry<Object, List<Map<StatisticEnum, Object>>> event : groups(waitClass.getValue(), StatisticEnum.WAIT_EVENT).entrySet()) {
					DataResult child = activity(new DataResult().put(StatisticEnum.WAIT_CLASS, waitClass.getKey())
							.put(StatisticEnum.WAIT_EVENT, event.getKey()), event.getValue());
					parent.getChildren().add(shares(child));
				}
				sorted(parent.getChildren());
				results.add(parent);
			}
			return sorted(results);
		}

		List<DataResult> waitClassActivity() throws SQLException {
			List<DataResult> results = new ArrayList<DataResult>();
			for (Map.Entry<Object, List<Map<StatisticEnum, Object>>> waitClass : groups(rows(), StatisticEnum.WAIT_CLASS).entrySet()) {
				results.add(shares(activity(new DataResult().put(StatisticEnum.WAIT_CLASS, waitClass.getKey()), waitClass.getValue())));
			}
			return sorted(results);
		}

		/** The share of activity, as the wait tables show it. */
		DataResult shares(DataResult result) {
			// Both wait table columns repeat TOTAL_TIME, the percentage of all samples.
			result.put(StatisticEnum.EVENT_INTERVAL, result.getValue(StatisticEnum.TOTAL_TIME));
			result.put(StatisticEnum.TOTAL_EVENT_INTERVAL, result.getValue(StatisticEnum.TOTAL_TIME));
			return result;
		}

		List<DataResult> sessions(List<Map<StatisticEnum, Object>> samples) throws SQLException {
			List<DataResult> results = new ArrayList<DataResult>();
			for (List<Map<StatisticEnum, Object>> session : groups(samples, StatisticEnum.SESSION_ID).values()) {
				// Identity values come from the session's newest sample, since rows are oldest
				// first; defined drops the ones the server type lacks.
				results.add(defined(activity(copy(session.get(session.size() - 1), SESSION_STATISTICS), session)));
			}
			return sorted(results);
		}

		/** The sessions that blocked others, measured by the samples they blocked. */
		List<DataResult> blockers() throws SQLException {
			List<DataResult> results = new ArrayList<DataResult>();
			// Groups samples by the session that blocked them, keyed by instance and session.
			// Samples with no blocking session belong to no group.
			Map<Object, List<Map<StatisticEnum, Object>>> blockers = groups(rows(),
					row -> row.get(StatisticEnum.BLOCKING_SESSION) == null ? null
							: Arrays.asList(row.get(StatisticEnum.BLOCKING_INSTANCE), row.get(StatisticEnum.BLOCKING_SESSION)));
			for (Map.Entry<Object, List<Map<StatisticEnum, Object>>> blocker : blockers.entrySet()) {
				List<Map<StatisticEnum, Object>> blocked = blocker.getValue();
				List<?> key = (List<?>) blocker.getKey();
				Object instance = key.get(0);
				String sid = key.get(1).toString();
				// SID is a number only when the blocking session text is an integer such as -5 or
				// 57. In CLUSTER mode, SESSION_ID becomes sid@instance, such as 57@2. The serial
				// comes first from the newest blocked sample.
				DataResult result = new DataResult().put(StatisticEnum.INSTANCE_ID, instance)
						.put(StatisticEnum.SID, sid.matches("-?\\d+") ? Long.valueOf(sid) : null)
						.put(StatisticEnum.SESSION_ID, metadata.getServerMode() == com.lanronia.sqlfocus.core.configuration.ServerMode.CLUSTER
								? sid + "@" + instance : sid)
						.put(StatisticEnum.USER_NAME, null).put(StatisticEnum.APPLICATION, null)
						.put(StatisticEnum.SESSION_SERIAL, blocked.get(blocked.size() - 1).get(StatisticEnum.BLOCKING_SESSION_SERIAL))
						.put(StatisticEnum.SESSION_TYPE, null);
				// The blocker's own details come from samples with the same SESSION_ID. The last
				// match wins and overwrites the serial, and a blocker never seen active keeps its
				// nulls.
				for (Map<StatisticEnum, Object> row : rows()) {
					if (Objects.equals(row.get(StatisticEnum.SESSION_ID), result.getValue(StatisticEnum.SESSION_ID))) {
						for (StatisticEnum statistic : new StatisticEnum[] { StatisticEnum.USER_NAME, StatisticEnum.APPLICATION,
								StatisticEnum.SESSION_SERIAL, StatisticEnum.SESSION_TYPE }) {
							result.put(statistic, row.get(statistic));
						}
					}
				}
				// The blocker's measures are those of the samples it blocked, taken as shares of
				// all samples.
				results.add(defined(activity(result, blocked)));
			}
			return sorted(results);
		}

		/** I/O by object (CURRENT_OBJ: -2 for temporary files, -3 for none) or by file (P1). */
		List<DataResult> io(StatisticEnum by) throws SQLException {
			List<Map<StatisticEnum, Object>> io = new ArrayList<Map<StatisticEnum, Object>>();
			// Only samples in the I/O wait classes count, and the shares below are of these I/O
			// samples only: a group of 10 among 40 I/O samples gets TOTAL_IO 25.0.
			for (Map<StatisticEnum, Object> row : rows()) {
				StatisticEnum waitClass = waitClass(row);
				if (waitClass == StatisticEnum.WC_USER_IO || waitClass == StatisticEnum.WC_SYSTEM_IO || waitClass == StatisticEnum.WC_IO) {
					io.add(row);
				}
			}
			List<DataResult> results = new ArrayList<DataResult>();
			Map<Object, List<Map<StatisticEnum, Object>>> groups = groups(io, row -> {
				if (by == StatisticEnum.P1) {
					// When grouping by file, samples with no file number go under -1.
					return row.get(StatisticEnum.P1) == null ? -1L : row.get(StatisticEnum.P1);
				}
				Long file = (Long) row.get(StatisticEnum.P1);
				Long files = (Long) row.get(StatisticEnum.DB_FILES);
				Long object = (Long) row.get(StatisticEnum.CURRENT_OBJ);
				// A file number above the instance's file count marks temporary files, so DB_FILES
				// 10 with P1 12 gives -2. A missing or non-positive object gives -3.
				return file != null && files != null && file > files ? -2L : object == null || object < 1 ? -3L : object;
			});
			for (Map.Entry<Object, List<Map<StatisticEnum, Object>>> group : groups.entrySet()) {
				Map<StatisticEnum, Object> first = group.getValue().get(0);
				long key = (Long) group.getKey();
				DataResult result = new DataResult().put(by, key);
				if (by == StatisticEnum.P1) {
					result.put(StatisticEnum.FILE_NAME, first.get(StatisticEnum.FILE_NAME));
				} else {
					// -2 gets a fixed label and -3 gets no name; real objects take their name from
					// their first sample.
					result.put(StatisticEnum.OBJECT_NAME, key == -2 ? "Temporary files" : key == -3 ? null : first.get(StatisticEnum.OBJECT_NAME));
				}
				double total = 0;
				for (StatisticEnum kind : IO_KINDS) {
					result.put(kind, 0.0);
				}
				// Each sample adds 100 / (number of I/O samples) to its kind, and total collects
				// the same amount, so TOTAL_IO equals the sum of the kinds.
				for (Map<StatisticEnum, Object> row : group.getValue()) {
					StatisticEnum kind = ioKind((String) row.get(StatisticEnum.WAIT_EVENT));
					result.put(kind, (Double) result.getValue(kind) + 100.0 / io.size());
					total += 100.0 / io.size();
				}
				result.put(StatisticEnum.TOTAL_IO, total).put(StatisticEnum.SAMPLES, (long) group.getValue().size())
						.put(StatisticEnum.DB_TIME, group.getValue().size() * SessionManager.SAMPLE_INTERVAL);
				results.add(result);
			}
			return sorted(results);
		}

		StatisticEnum[] io(StatisticEnum key, StatisticEnum name) {
			// Key and name come first, then the total, sample count, DB time and the five kinds.
			List<StatisticEnum> statistics = new ArrayList<StatisticEnum>(Arrays.asList(key, name, StatisticEnum.TOTAL_IO, StatisticEnum.SAMPLES,
					StatisticEnum.DB_TIME));
			statistics.addAll(IO_KINDS);
			return statistics.toArray(new StatisticEnum[0]);
		}

		List<DataResult> procedureActivity() throws SQLException {
			List<DataResult> results = new ArrayList<DataResult>();
			for (Map.Entry<Object, List<Map<StatisticEnum, Object>>> procedure : groups(rows(), StatisticEnum.DS_PROCEDURE_ID).entrySet()) {
				// The procedure name is taken from its oldest sample.
				results.add(activity(copy(procedure.getValue().get(0), StatisticEnum.DS_PROCEDURE_ID, StatisticEnum.PROCEDURE_NAME),
						procedure.getValue()));
			}
			return sorted(results);
		}

		DataResult totals() throws SQLException {
			List<Map<StatisticEnum, Object>> samples = rows();
			Map<Object, List<Map<StatisticEnum, Object>>> byTime = groups(samples, StatisticEnum.SNAPSHOT_TIME);
			// With no samples, both times are 0.
			long first = samples.isEmpty() ? 0 : (Long) samples.get(0).get(StatisticEnum.SNAPSHOT_TIME);
			long last = samples.isEmpty() ? 0 : (Long) samples.get(samples.size() - 1).get(StatisticEnum.SNAPSHOT_TIME);
			// The span includes the last sample's own interval and is at least one interval. With
			// interval I, 20 samples at times 0 through 9I span 10I, giving 20·I / 10I = 2.0
			// active sessions.
			long span = Math.max(SessionManager.SAMPLE_INTERVAL, last - first + SessionManager.SAMPLE_INTERVAL);
			long most = 0;
			// MAX_ACTIVE_SESSIONS is the largest number of samples that share one SNAPSHOT_TIME.
			for (List<Map<StatisticEnum, Object>> sample : byTime.values()) {
				most = Math.max(most, sample.size());
			}
			return new DataResult().put(StatisticEnum.SAMPLES, (long) samples.size())
					.put(StatisticEnum.ACTIVE_SESSIONS, samples.size() * (double) SessionManager.SAMPLE_INTERVAL / span)
					.put(StatisticEnum.MAX_ACTIVE_SESSIONS, most).put(StatisticEnum.DB_TIME, samples.size() * SessionManager.SAMPLE_INTERVAL)
					.put(StatisticEnum.SESSION_COUNT, (long) groups(samples, StatisticEnum.SESSION_ID).size())
					.put(StatisticEnum.SQL_COUNT, (long) groups(samples, StatisticEnum.SQL_ID, StatisticEnum.SQL_HASH_VALUE).size())
					.put(StatisticEnum.FIRST_SEEN, first).put(StatisticEnum.LAST_SEEN, last);
		}

		List<DataResult> samples() throws SQLException {
			List<DataResult> results = new ArrayList<DataResult>();
			List<Map<StatisticEnum, Object>> samples = rows();
			// Walks back from the newest sample, so the list is newest first and capped at 1000
			// rows.
			for (int i = samples.size() - 1; i >= 0 && results.size() < 1000; i--) {
				results.add(copy(samples.get(i), JdbcRepository.SAMPLE_COLUMNS.toArray(new StatisticEnum[0])));
			}
			return results;
		}

		/** One row: each sample statistic's most frequent value, and the activity. */
		List<DataResult> details() throws SQLException {
			// No samples gives no row rather than a row of nulls.
			if (rows().isEmpty()) {
				return Collections.emptyList();
			}
			DataResult result = new DataResult();
			for (StatisticEnum statistic : JdbcRepository.SAMPLE_COLUMNS) {
				Map<Object, List<Map<StatisticEnum, Object>>> values = groups(rows(), statistic);
				Object most = null;
				int count = 0;
				for (Map.Entry<Object, List<Map<StatisticEnum, Object>>> value : values.entrySet()) {
					// Uses strictly greater, so on a tie the value met first, the oldest, is kept.
					// Null values are never counted because groups drops them.
					if (value.getValue().size() > count) {
						most = value.getKey();
						count = value.getValue().size();
					}
				}
				result.put(statistic, most);
			}
			// The activity covers all samples, so TOTAL_TIME is 100.0.
			return Collections.singletonList(activity(result, rows()));
		}

		IDataModel model(List<DataResult> results, boolean partial, StatisticEnum... statistics) {
			List<IStatistic> known = new ArrayList<IStatistic>();
			for (StatisticEnum statistic : statistics) {
				// Statistics are kept in the given order and dropped when the provider lacks them.
				// The results themselves are not filtered, so they can still hold values of
				// dropped statistics.
				IStatistic definition = provider == null ? null : provider.getStatistic(statistic);
				if (definition != null) {
					known.add(definition);
				}
			}
			return new DataModel(results, known, partial);
		}
	}

	/**
	 * Identity columns of a session row, in display order.
	 */
	private static final StatisticEnum[] SESSION_STATISTICS = { StatisticEnum.SESSION_ID, StatisticEnum.SID, StatisticEnum.SESSION_SERIAL,
			StatisticEnum.INSTANCE_ID, StatisticEnum.USER_NAME, StatisticEnum.APPLICATION, StatisticEnum.SESSION_TYPE };

	private static final List<StatisticEnum> IO_KINDS = Arrays.asList(StatisticEnum.IO_SEQUENTIAL_READ, StatisticEnum.IO_SCATTERED_READ,
			StatisticEnum.IO_DIRECT_READ, StatisticEnum.IO_WRITE, StatisticEnum.IO_OTHER);

	/** The kind of I/O a wait event is. */
	static StatisticEnum ioKind(String event) {
		// The tests run in this order, so an event containing write counts as a write even if it
		// also says direct or sequential. For example, "direct path write" is IO_WRITE and "direct
		// path read" is IO_DIRECT_READ; a null event is IO_OTHER.
		String name = event == null ? "" : event.toLowerCase();
		if (name.contains("write")) {
			return StatisticEnum.IO_WRITE;
		}
		if (name.contains("sequential") || name.contains("pageiolatch")) {
			return StatisticEnum.IO_SEQUENTIAL_READ;
		}
		if (name.contains("scattered")) {
			return StatisticEnum.IO_SCATTERED_READ;
		}
		return name.contains("direct") ? StatisticEnum.IO_DIRECT_READ : StatisticEnum.IO_OTHER;
	}

	/** A stored value as the statistic's type has it. */
	private static Object value(StatisticEnum statistic, Object value) {
		if (value == null) {
			return null;
		}
		// Numeric statistics become Long through longValue, which drops any fraction, so 3.7
		// becomes 3; all others become their string form.
		return JdbcRepository.NUMBER_COLUMNS.contains(statistic) ? (Object) ((Number) value).longValue() : value.toString();
	}

	/** An isolation's value as the column holds it: numbers for numeric columns, text for the others. */
	private static Object parameter(StatisticEnum statistic, Object value) {
		if (value == null) {
			return null;
		}
		if (JdbcRepository.NUMBER_COLUMNS.contains(statistic)) {
			// Numeric text is trimmed and parsed, so " 42" becomes 42. Text that is not a whole
			// number makes Long.valueOf throw NumberFormatException.
			return value instanceof Number ? (Object) ((Number) value).longValue() : Long.valueOf(value.toString().trim());
		}
		return value.toString();
	}

	private static String operator(IsolationType type) {
		switch (type) {
		case GT:
			return " > ";
		case GTE:
			return " >= ";
		case LT:
			return " < ";
		case LTE:
			return " <= ";
		case LIKE:
			return " LIKE ";
		default:
			// Types with no comparison operator end here and fail the request.
			throw new IllegalArgumentException("Not a comparison: " + type);
		}
	}
}
