/*
 * Produces the text for one grid column by formatting each row's value of the column's main
 * statistic. BARS columns get an empty string.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticValuesUtil;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.ColumnType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;

public class DefaultGridTableColumnLabelProvider extends AbstractGridTableColumnLabelProvider {
	private IStatistic fStatistic;
	
	public DefaultGridTableColumnLabelProvider(IColumnConfiguration columnConfig, IStatisticProvider statisticProvider) {
		fColumnConfig = columnConfig;
		// Looked up once here and reused for every cell.
		fStatistic = statisticProvider.getStatistic(columnConfig.getMainStatistic());
	}
	
	public String getText(Object element) {
		if (fColumnConfig.getType() != ColumnType.BARS) {
			// The element must be an IDataResult, or the cast throws ClassCastException.
			Object val = ((IDataResult)element).getValue(fColumnConfig.getMainStatistic());
			return StatisticValuesUtil.getValue(fStatistic, val, true);
		}
		else
			return "";
	}

}
