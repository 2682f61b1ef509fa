/*
 * Supplies the cell text for one grid column by formatting each row's value of the column's main
 * statistic.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable;

import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticValuesUtil;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.ColumnType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model.ISQLExecutionData;

import org.eclipse.nebula.jface.gridviewer.GridColumnLabelProvider;

public class SQLExecutionColumnLabelProvider extends GridColumnLabelProvider {

    private IColumnConfiguration fColumnConfig;
    private IStatistic statistic;

    public SQLExecutionColumnLabelProvider(IColumnConfiguration colConfig, IStatisticProvider statisticProvider) {
        fColumnConfig = colConfig;
        // The statistic is looked up once here and reused for every cell of the column.
        statistic = statisticProvider.getStatistic(fColumnConfig.getMainStatistic());
    }

    @Override
    public String getText(Object element) {
        String value = "";
        // BARS columns always show empty text, and so do rows with no value for the statistic.
        if (fColumnConfig.getType() != ColumnType.BARS) {
            // Elements must be ISQLExecutionData rows.
            Object tempValue = ((ISQLExecutionData) element).getValue(fColumnConfig.getMainStatistic());
            if (tempValue != null) {
                value = StatisticValuesUtil.getValue(statistic, tempValue, true);
            }
        }
        return value;
    }

    public IColumnConfiguration getColumnConfig() {
        return fColumnConfig;
    }
}
