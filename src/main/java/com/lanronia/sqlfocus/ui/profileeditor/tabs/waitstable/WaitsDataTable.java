/*
 * Builds a grid table of wait events. Each column gets a label provider chosen by its main
 * statistic, and the BARS column also gets an activity bar renderer. Clicking a row with no
 * children turns it into a row selection that isolates that wait event. The server type is read
 * from the session metadata at construction and later chooses which wait event descriptions feed
 * the tooltips.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.waitstable;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.Isolation;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.waitclasses.WaitEventsDescriptionFactory;
import com.lanronia.sqlfocus.ui.HelpContextIds;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.selection.RowSelectionEvent;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.AbstractGridDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.AbstractGridTableColumnLabelProvider;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.DefaultGridTableColumnLabelProvider;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.ColumnType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;

import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * The implementation of Wait Events Detail table. It includes the configuration
 * of the individual columns: including Wait Event Name and Wait Class Column,
 * and configuration of Activity Bar bar column.
 *
 */
public class WaitsDataTable extends AbstractGridDataTable {

	private StatisticEnum valueStatistic;
	private StatisticEnum classStatistic;
	private EnumServerType serverType;

	public WaitsDataTable(Composite parent, IDataTableConfiguration tableConfig, ISelectionManager selectionManager, String sessionId, boolean detailTab) {
		super(parent, tableConfig, selectionManager, sessionId, detailTab);

		// Read once here so that configureColumn can load this server type's wait event
		// descriptions; it expects the session manager to hold a session for sessionId.
		serverType = SQLFocusCorePlugin.getDefault().getSessionManager(sessionId).getSession().getMetadata()
				.getServerType();
	}

	@Override
	public void createContent() {
		super.createContent();

		enableGridSelectionListener();

		// Without this, the tooltips from WaitNameColumnLabelProvider.getToolTipText would not be
		// shown by the viewer.
		ColumnViewerToolTipSupport.enableFor(gridTableViewer);

		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(getContainer(), HelpContextIds.PROFILER_EVENT_CATEGORY_TABS);
	}

	@Override
	protected void configureColumn(GridColumn column, IColumnConfiguration colConfig, GridViewerColumn columnViewer) {
		AbstractGridTableColumnLabelProvider provider;

		/* wait name label provider */
		if (StatisticEnum.WAIT_EVENT == colConfig.getMainStatistic() || StatisticEnum.MODIFIED_WAIT_EVENT == colConfig.getMainStatistic()) {

			// The plain and the modified wait event columns both take their descriptions from the
			// same server-specific properties.
			provider = new WaitNameColumnLabelProvider(colConfig, WaitEventsDescriptionFactory.singleton().getWaitEventDescriptions(serverType));

		} else if (StatisticEnum.WAIT_CLASS == colConfig.getMainStatistic()) { /* wait class label provider */

			provider = new WaitClassColumnLabelProvider(colConfig, statisticProvider);

		} else {
			provider = new DefaultGridTableColumnLabelProvider(colConfig, statisticProvider);
		}

		columnViewer.setLabelProvider(provider);

		/*
		 * parse the activity bar column creating the WaitActivityCellRenderer
		 */
		if (colConfig.getType() == ColumnType.BARS) {
			valueStatistic = colConfig.getMainStatistic();
			// The bar column's second statistic becomes the state statistic that picks the bar
			// colors, so a BARS column needs at least two statistics.
			classStatistic = colConfig.getStatistics().get(1);

			activityRender = new WaitActivityCellRenderer(detailTable);
			((WaitActivityCellRenderer) activityRender).setConfig(classStatistic, valueStatistic, statisticProvider);

			column.setCellRenderer(activityRender);
		}

	}

	/**
	 * Only rows without children navigate. The selection event carries an EQUALS isolation on
	 * WAIT_EVENT with the row's event value, the detail flag, the row data, a label and the key.
	 */
	@Override
	protected void handleGridSelection(IDataResult data, int key) {
		/* Navigate to Events Detail table isolating the Wait Events */
		if (data.getChildren().size() == 0) {
			/* the Wait Event value */
			Object val = data.getValue(StatisticEnum.WAIT_EVENT);

			// The row's WAIT_EVENT value must be non-null here, since its text is bound into the
			// WaitsTab_1 message for the label.
			String label = NLS.bind(Messages.WaitsTab_1, val.toString());
			IIsolation isolation = new Isolation(StatisticEnum.WAIT_EVENT, IsolationType.EQUALS, val);
			selectionManager.rowSelect(new RowSelectionEvent(this, sessionId, detailTable, isolation, data, label, key));
		}
	}

	@Override
	protected StatisticEnum getMaxValueStat() {
		return StatisticEnum.TOTAL_EVENT_INTERVAL;
	}

}
