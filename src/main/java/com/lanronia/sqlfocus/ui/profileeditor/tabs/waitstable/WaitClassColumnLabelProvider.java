package com.lanronia.sqlfocus.ui.profileeditor.tabs.waitstable;

import com.lanronia.sqlfocus.core.datacollection.util.WaitClassUtil;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.AbstractGridTableColumnLabelProvider;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;

/**
 * The label provider implementation for wait class statistic. It determines the
 * name of the wait class to be displayed
 *
 */
public class WaitClassColumnLabelProvider extends AbstractGridTableColumnLabelProvider {
	private IStatisticProvider provider;

	public WaitClassColumnLabelProvider(IColumnConfiguration columnConfig, IStatisticProvider provider) {
		this.fColumnConfig = columnConfig;
		this.provider = provider;
	}

	@Override
	public String getText(Object element) {

		// The main statistic's value must be a String or null.
		String waitClassName = (String) ((IDataResult) element).getValue(fColumnConfig.getMainStatistic());
		// Names unknown for this server type fall back to the raw value; known ones show the
		// metadata name of their wait class statistic.
		StatisticEnum classStat = WaitClassUtil.lookupWaitClassStatistic(provider.getServerType(), waitClassName);

		/* use the name provided by the metadata */
		return classStat == null ? waitClassName : provider.getStatistic(classStat).getName();
	}

}
