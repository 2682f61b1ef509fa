package com.lanronia.sqlfocus.core.datacollection.util;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.StatisticProviders;

/**
 * Wait classes as the servers name them.
 */
public class WaitClassUtil {

	/** The wait class statistic of the server's wait class name, or null when unknown. */
	public static StatisticEnum lookupWaitClassStatistic(EnumServerType serverType, String waitClassName) {
		IStatisticProvider provider = StatisticProviders.get(serverType);
		IStatistic statistic = provider == null ? null : provider.getStatistic(waitClassName);
		return statistic != null && statistic.getEnum().isWaitClass() ? statistic.getEnum() : null;
	}
}
