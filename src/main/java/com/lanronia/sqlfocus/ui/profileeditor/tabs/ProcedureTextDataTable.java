/*
 * Text table for stored procedures. It only tells AbstractTextDataTable which statistics hold the
 * procedure's id, text and hash, and passes its constructor arguments to the base unchanged.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;

import org.eclipse.swt.widgets.Composite;

public class ProcedureTextDataTable extends AbstractTextDataTable
{

	public ProcedureTextDataTable(Composite parent, IDataTableConfiguration tableConfig, ISelectionManager selectionManager, String sessionId, boolean isDetailTab)
	{
		super(parent, tableConfig, selectionManager, sessionId, isDetailTab);
	}

	/**
	 * Fixed for every server type, unlike the server-dependent id chosen for SQL text.
	 */
	@Override
	protected StatisticEnum getIdStatistic()
	{
		return StatisticEnum.DS_PROCEDURE_ID;
	}

	@Override
	protected StatisticEnum getTextStatistic()
	{
		return StatisticEnum.PROCEDURE_TEXT;
	}

	@Override
	protected StatisticEnum getHashStatistic()
	{
		return StatisticEnum.PROCEDURE_HASH_VALUE;
	}

}
