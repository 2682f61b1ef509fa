/*
 * Checks the statistic helpers against fixed inputs: comparing isolation lists, reading one
 * statistic's column out of a data model, turning values into full or compact text, and choosing a
 * statistic provider by server type and version. Each test builds its own inputs, so the tests can
 * run in any order. Only the provider test goes through the core plugin's default instance, so
 * only it needs that plugin to be running.
 */
package com.lanronia.sqlfocus.core.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datamodeling.DataModel;
import com.lanronia.sqlfocus.core.datamodeling.DataResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class StatisticTest {

	/**
	 * Builds an isolation from its three parts so the assertions below stay short; the value is
	 * kept exactly as given, whether text, number or null.
	 */
	private static IIsolation isolation(StatisticEnum statistic, IsolationType type, Object value) {
		return new Isolation(statistic, type, value);
	}

	@Test
	public void isolationsAreEqualAsSetsOfTextValues() {
		// The same two isolations come in a different order, and the instance id is once the text
		// "1" and once the long 1, so equality must ignore order and compare values by their text.
		List<IIsolation> fromXml = Arrays.asList(isolation(StatisticEnum.INSTANCE_ID, IsolationType.EQUALS, "1"),
				isolation(StatisticEnum.WAIT_CLASS, IsolationType.EQUALS, "USER I/O"));
		List<IIsolation> fromRow = Arrays.asList(isolation(StatisticEnum.WAIT_CLASS, IsolationType.EQUALS, "USER I/O"),
				isolation(StatisticEnum.INSTANCE_ID, IsolationType.EQUALS, 1L));
		assertTrue(StatisticUtils.areIsolationsEqual(fromXml, fromRow));
		// A list holding only the first of the two isolations differs from the full list, so a
		// missing entry is never ignored.
		assertFalse(StatisticUtils.areIsolationsEqual(fromXml, fromRow.subList(0, 1)));
		// The statistic and value are the same but EQUALS stands against NOT_EQUALS, so the
		// isolation type is part of the comparison.
		assertFalse(StatisticUtils.areIsolationsEqual(Collections.singletonList(isolation(StatisticEnum.SID, IsolationType.EQUALS, 1)),
				Collections.singletonList(isolation(StatisticEnum.SID, IsolationType.NOT_EQUALS, 1))));
		// null counts as no isolations, and a null value only equals a null value
		assertTrue(StatisticUtils.areIsolationsEqual(null, Collections.<IIsolation> emptyList()));
		// A null list against two isolations differs, so null matches only an empty list.
		assertFalse(StatisticUtils.areIsolationsEqual(null, fromRow));
		assertTrue(StatisticUtils.areIsolationsEqual(Collections.singletonList(isolation(StatisticEnum.SESSION_ID, IsolationType.NULL, null)),
				Collections.singletonList(isolation(StatisticEnum.SESSION_ID, IsolationType.NULL, null))));
		assertFalse(StatisticUtils.areIsolationsEqual(Collections.singletonList(isolation(StatisticEnum.SESSION_ID, IsolationType.EQUALS, null)),
				Collections.singletonList(isolation(StatisticEnum.SESSION_ID, IsolationType.EQUALS, "null "))));
	}

	@Test
	public void getListKeepsResultOrderAndNulls() {
		// The middle result has no user name at all, which getList must report as a null in its
		// place rather than skip.
		DataModel model = new DataModel(Arrays.asList(new DataResult().put(StatisticEnum.USER_NAME, "SCOTT"), new DataResult(),
				new DataResult().put(StatisticEnum.USER_NAME, "HR")), Collections.<IStatistic> emptyList(), false);
		// Three results go in and three entries come out in the same order: "SCOTT", null, "HR".
		assertEquals(Arrays.asList("SCOTT", null, "HR"), StatisticUtils.getList(model, StatisticEnum.USER_NAME));
	}

	@Test
	public void valuesAreFormattedByTypeInFullOrCompactForm() {
		// The Oracle provider supplies the statistic definitions, and each definition's type
		// decides how getValue formats a value.
		IStatisticProvider oracle = StatisticProviders.get(EnumServerType.ORACLE);
		IStatistic samples = oracle.getStatistic(StatisticEnum.SAMPLES);
		// The full form of a count uses the default locale's grouping, so the expected text is
		// built with String.format; in an English locale 1234567 shows as 1,234,567.
		assertEquals(String.format("%,d", 1234567), StatisticValuesUtil.getValue(samples, 1234567L, false));
		// The compact form shortens large counts with one decimal, so 1234567 gives "1.2M", while
		// 999 in the next line stays as it is.
		assertEquals("1.2M", StatisticValuesUtil.getValue(samples, 1234567L, true));
		assertEquals("999", StatisticValuesUtil.getValue(samples, 999L, true));
		IStatistic time = oracle.getStatistic(StatisticEnum.DB_TIME);
		// Times are in milliseconds: 3723004 ms is 1 h, 2 min, 3 s and 4 ms, which is
		// "1:02:03.004" in full and only the two largest units, "1h 2m", in compact form.
		assertEquals("1:02:03.004", StatisticValuesUtil.getValue(time, 3723004L, false));
		assertEquals("1h 2m", StatisticValuesUtil.getValue(time, 3723004L, true));
		// Shorter times use smaller units: 2500 ms is "2.5s", and 12 ms stays "12ms".
		assertEquals("2.5s", StatisticValuesUtil.getValue(time, 2500L, true));
		assertEquals("12ms", StatisticValuesUtil.getValue(time, 12L, true));
		IStatistic share = oracle.getStatistic(StatisticEnum.TOTAL_TIME);
		// A TOTAL_TIME value keeps two decimals in the locale's own format, so 12.345 is compared
		// with what DecimalFormat "0.00" makes of it.
		assertEquals(new java.text.DecimalFormat("0.00").format(12.345), StatisticValuesUtil.getValue(share, 12.345, true));
		assertEquals("SCOTT", StatisticValuesUtil.getValue(oracle.getStatistic(StatisticEnum.USER_NAME), "SCOTT", true));
		// null and messages in place of values
		assertEquals("", StatisticValuesUtil.getValue(samples, null, true));
		assertEquals("no value", StatisticValuesUtil.getValue(samples, "no value", false));
		assertEquals("7", StatisticValuesUtil.getValue(null, 7, false));
	}

	@Test
	public void providersApplyFromTheirMinimumVersion() {
		// Provider lookup goes through the core plugin's default instance, so this test only works
		// where that plugin is started.
		SQLFocusCorePlugin core = SQLFocusCorePlugin.getDefault();
		IStatisticProvider oracle = core.getStatisticProvider(EnumServerType.ORACLE, new ServerVersion("11.2"));
		// The Oracle provider applies from 11.0 upward: asking for 11.2 or 11.0 gives the same
		// instance, and 10.2 gives none.
		assertEquals(new ServerVersion("11.0"), oracle.getMinimumVersion());
		assertSame(oracle, core.getStatisticProvider(EnumServerType.ORACLE, new ServerVersion("11.0")));
		assertNull(core.getStatisticProvider(EnumServerType.ORACLE, new ServerVersion("10.2")));
		// A null or UNKNOWN version still gets the Oracle provider, while JDBC gets none even
		// then.
		assertSame(oracle, core.getStatisticProvider(EnumServerType.ORACLE, null));
		assertSame(oracle, core.getStatisticProvider(EnumServerType.ORACLE, ServerVersion.UNKNOWN));
		assertNull(core.getStatisticProvider(EnumServerType.JDBC, ServerVersion.UNKNOWN));
		// Every type listed in SUPPORTED must have a provider when no version is given; the type's
		// name is the failure message.
		for (EnumServerType type : StatisticProviders.SUPPORTED) {
			assertNotNull(type.name(), core.getStatisticProvider(type, null));
		}
		// what each type reports, and lookup by the server's own id
		assertEquals(StatisticEnum.WC_USER_IO, oracle.getStatistic("USER I/O").getEnum());
		assertSame(oracle.getStatistic(StatisticEnum.WC_USER_IO), oracle.getStatistic("WC_USER_IO"));
		// Oracle has no SQL_HASH_VALUE statistic while Sybase has one, so the set of statistics
		// differs by server type.
		assertNull(oracle.getStatistic(StatisticEnum.SQL_HASH_VALUE));
		assertNotNull(core.getStatisticProvider(EnumServerType.SYBASE, null).getStatistic(StatisticEnum.SQL_HASH_VALUE));
		// INSTANCE_ID belongs to cluster mode, and SQL_ID is offered for filtering while SQL_TEXT
		// is not.
		assertEquals(com.lanronia.sqlfocus.core.configuration.ServerMode.CLUSTER, oracle.getStatistic(StatisticEnum.INSTANCE_ID).getServerMode());
		assertTrue(oracle.getFilterableStatistics().contains(oracle.getStatistic(StatisticEnum.SQL_ID)));
		assertFalse(oracle.getFilterableStatistics().contains(oracle.getStatistic(StatisticEnum.SQL_TEXT)));
	}
}
