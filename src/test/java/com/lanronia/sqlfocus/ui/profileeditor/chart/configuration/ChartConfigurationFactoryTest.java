/*
 * Checks that chart and wait-class settings load per server type and version.
 * ChartConfigurationFactory gives each version the configuration of the nearest configured version
 * at or below it. Wait class names and event descriptions are looked up per server type.
 */
package com.lanronia.sqlfocus.ui.profileeditor.chart.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.datacollection.util.WaitClassUtil;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.waitclasses.WaitClassesConfigurationDigester;
import com.lanronia.sqlfocus.core.statistic.waitclasses.WaitEventsDescriptionFactory;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ChartConfigurationFactoryTest {

	@Test
	public void theChartOfAVersionIsThatOfTheNearestLowerConfiguredVersion() {
		ChartConfigurationFactory factory = ChartConfigurationFactory.singleton();
		// configured: 10.2 and 11.0
		assertEquals(9, factory.getConfiguration(EnumServerType.ORACLE, new ServerVersion("10.2")).getStatistics().size());
		// 10.9 falls back to 10.2, 12.1 falls back to 11.0, and 9.2 lies below every configured
		// version, so it gets null.
		assertEquals(9, factory.getConfiguration(EnumServerType.ORACLE, new ServerVersion("10.9")).getStatistics().size());
		assertEquals(10, factory.getConfiguration(EnumServerType.ORACLE, new ServerVersion("12.1")).getStatistics().size());
		assertNull(factory.getConfiguration(EnumServerType.ORACLE, new ServerVersion("9.2")));
		// For DB2 the statistics come in this order, which the ArrayList copy keeps for the
		// comparison.
		assertEquals(Arrays.asList(StatisticEnum.WC_CPU, StatisticEnum.WC_IO, StatisticEnum.WC_LOCK, StatisticEnum.WC_OTHER),
				new ArrayList<StatisticEnum>(factory.getConfiguration(EnumServerType.DB2, new ServerVersion("11.1")).getStatistics()));
		// The configuration loader returns versions in ascending order, and it returns nothing for
		// JDBC.
		assertEquals(Arrays.asList(new ServerVersion("10.2"), new ServerVersion("11.0")),
				new ArrayList<ServerVersion>(new WaitClassesConfigurationDigester().loadWaitClassesConfiguration(EnumServerType.ORACLE).keySet()));
		assertEquals(0, new WaitClassesConfigurationDigester().loadWaitClassesConfiguration(EnumServerType.JDBC).size());
	}

	@Test
	public void waitClassNamesMapToTheirStatisticsAndEventsToDescriptions() {
		assertEquals(StatisticEnum.WC_USER_IO, WaitClassUtil.lookupWaitClassStatistic(EnumServerType.ORACLE, "USER I/O"));
		assertEquals(StatisticEnum.WC_LOCK, WaitClassUtil.lookupWaitClassStatistic(EnumServerType.SQLSERVER, "LOCK"));
		// Wait class names are looked up per server type: "LOCK" maps only for SQL Server, and an
		// unknown name gives null.
		assertNull(WaitClassUtil.lookupWaitClassStatistic(EnumServerType.ORACLE, "LOCK"));
		assertNull(WaitClassUtil.lookupWaitClassStatistic(EnumServerType.ORACLE, "USER_NAME"));
		WaitEventsDescriptionFactory events = WaitEventsDescriptionFactory.singleton();
		assertNotNull(events.getWaitEventDescriptions(EnumServerType.ORACLE).getProperty("db file sequential read"));
		// A description URL exists for Oracle but is null for DB2.
		assertNotNull(events.getWaitEventsDexcriptionURL(EnumServerType.ORACLE));
		assertNull(events.getWaitEventsDexcriptionURL(EnumServerType.DB2));
	}
}
