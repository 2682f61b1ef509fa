/*
 * Supplies text for wait event name columns: the cell shows the main statistic's value as a
 * string, and the tooltip uses that string as a key into the supplied properties to find a
 * description.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.waitstable;

import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.AbstractGridTableColumnLabelProvider;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;

import java.util.Properties;

/**
 * The label provider implementation for Wait Event statistics. It provides name
 * and descriptions for them.
 *
 */
public class WaitNameColumnLabelProvider extends AbstractGridTableColumnLabelProvider {

	private Properties fProperties;

	public WaitNameColumnLabelProvider(IColumnConfiguration columnConfig, Properties properties) {
		this.fColumnConfig = columnConfig;
		this.fProperties = properties;
	}

	@Override
	public String getText(Object element) {
		Object value = ((IDataResult) element).getValue(fColumnConfig.getMainStatistic());

		return (value != null) ? value.toString() : "";

	}

	@Override
	public String getToolTipText(Object element) {
		Object value = ((IDataResult) element).getValue(fColumnConfig.getMainStatistic());

		/* properties names */
		String svalue = (value != null) ? value.toString() : null;
		String description = svalue != null ? fProperties.getProperty(svalue) : null;

		// Falls back to the raw event name when no description exists, and returns null when the
		// cell has no value.
		return description != null ? description : svalue;
	}

}
