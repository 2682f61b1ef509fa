/*
 * Base for a details block that lays out read-only value fields inside its own child composite and
 * fills them from a data model. Subclasses build the widgets in createContent and register each
 * value field in values, with its IStatistic stored as the widget's data. setInput reads that data
 * back to format each value in the form chosen by getShowCompactStats.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.dgroupstable;

import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticValuesUtil;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractDetailsColumn {

	protected List<Text> values;
	protected Composite composite;

	public AbstractDetailsColumn(Composite parent, IStatisticProvider statisticProvider, ServerMode serverMode, IColumnConfiguration colConfig) {
		this(parent, statisticProvider, serverMode, colConfig, SWT.NONE);
	}
	
	/**
	 * createContent runs from this constructor, after composite and values exist but before any
	 * subclass field initialisers have run.
	 */
	public AbstractDetailsColumn(Composite parent, IStatisticProvider statisticProvider, ServerMode serverMode, IColumnConfiguration colConfig, int childCompositeStyle) {
		composite = new Composite(parent, childCompositeStyle);
		values = new ArrayList<Text>();

		createContent(parent, statisticProvider, serverMode, colConfig);
	}
	
	protected abstract void createContent(Composite parent, IStatisticProvider statisticProvider, ServerMode serverMode, IColumnConfiguration colConfig);

	/**
	 * Does nothing once the composite is disposed. For a non-empty model, every result is written
	 * into every field in turn, so with several results the fields end up showing the last one. A
	 * null or empty model clears all fields.
	 */
	public void setInput(IDataModel dataModel) {
		if (!composite.isDisposed()) {
			if (dataModel != null && !dataModel.getResults().isEmpty()) {
				for (IDataResult result : dataModel.getResults()) {
					for (Text text : values) {
						IStatistic stat = (IStatistic) text.getData();

						text.setText(StatisticValuesUtil.getValue(stat, result.getValue(stat.getEnum()), getShowCompactStats()));
					}
				}
			} else {
				for (Text text : values) {
					text.setText("");
				}
			}
		}
	}

	protected abstract boolean getShowCompactStats();

}
