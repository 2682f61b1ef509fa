/*
 * Produces the cell text for one bind-variable grid column by formatting each row's value of the
 * column's main statistic, and shows a fixed message in place of a null variable value.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.StatisticValuesUtil;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.ColumnType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;

public class BindVariablesTableColumnLabelProvider extends AbstractGridTableColumnLabelProvider {
	private IStatistic fStatistic;
	
	public BindVariablesTableColumnLabelProvider(IColumnConfiguration columnConfig, IStatisticProvider statisticProvider) {
		fColumnConfig = columnConfig;
		// Looked up once here from the column's main statistic and reused for every cell.
		fStatistic = statisticProvider.getStatistic(columnConfig.getMainStatistic());
	}
	
	public String getText(Object element) {
		// BARS columns get an empty string.
		if (fColumnConfig.getType() != ColumnType.BARS) {
			Object val = ((IDataResult)element).getValue(fColumnConfig.getMainStatistic());
					
			// A null VAR_VALUE shows the message text instead, passed through the same formatting
			// as a real value.
			if (fStatistic.getEnum() == StatisticEnum.VAR_VALUE && val == null) {
				return StatisticValuesUtil.getValue(fStatistic, Messages.BindVariablesTableColumnLabelProvider_0, true);
			}
				
			return StatisticValuesUtil.getValue(fStatistic, val, true);
		}
		else
			return "";
	}

}
