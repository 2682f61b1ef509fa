/*
 * Text table for SQL statements, supplying AbstractTextDataTable with the SQL id, text and hash
 * statistics.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;

import org.eclipse.swt.widgets.Composite;

public class SQLTextDataTable extends AbstractTextDataTable
{

	public SQLTextDataTable(Composite parent, IDataTableConfiguration tableConfig, ISelectionManager selectionManager, String sessionId, boolean isDetailTab)
	{
		super(parent, tableConfig, selectionManager, sessionId, isDetailTab);
	}

	protected StatisticEnum getIdStatistic()
	{
		// The server type comes from the base class's statistic provider and is read again on each
		// call.
		EnumServerType serverType = this.statisticProvider.getServerType();
		StatisticEnum idStatistic;
		
		// Oracle and SQL Server rows are keyed by SQL_ID. Any other server type uses
		// SQL_HASH_VALUE, the same statistic getHashStatistic returns, so on those servers the id
		// and the hash coincide.
		if(serverType == EnumServerType.ORACLE || serverType == EnumServerType.SQLSERVER)
			idStatistic = StatisticEnum.SQL_ID;
		else
			idStatistic = StatisticEnum.SQL_HASH_VALUE;
		
		return idStatistic;
	}

	protected StatisticEnum getTextStatistic()
	{
		return StatisticEnum.SQL_TEXT;
	}

	protected StatisticEnum getHashStatistic()
	{
		return StatisticEnum.SQL_HASH_VALUE;
	}

}
