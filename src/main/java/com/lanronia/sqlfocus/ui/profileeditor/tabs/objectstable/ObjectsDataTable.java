/*
 * A grid of database objects with a stacked activity-bar column and a legend beside it. A row
 * click becomes an I/O-wait isolation that is sent to the selection manager. configureLayout gives
 * the parent two columns, so the grid built by the base class fills the first and the legend from
 * createLegend sits in the second. configureColumn gives the BARS column an
 * ObjectActivityCellRender for that column's statistics, and createLegend labels the same
 * statistics.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.objectstable;

import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.Isolation;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.selection.RowSelectionEvent;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.AbstractGridDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.ColumnType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The Object data table.
 */
public class ObjectsDataTable extends AbstractGridDataTable {

	/**
	 * Create a new ObjectsDataTable
	 * 
	 * @param parent
	 *            The hosting parent object.
	 * @param tableConfig
	 *            The table configuration.
	 * @param selectionManager
	 *            The current selection manager.
	 * @param sessionId
	 *            the session for this data table
	 * @param detailTab
	 *            if this data table is displayed in the details tab
	 */
	public ObjectsDataTable(Composite parent, IDataTableConfiguration tableConfig,
			ISelectionManager selectionManager, String sessionId, boolean detailTab) {
		super(parent, tableConfig, selectionManager, sessionId, detailTab);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createContent() {
		// The base class builds the grid first, so the legend created next takes the second cell
		// of the two-column layout.
		super.createContent();
		createLegend();
		enableGridSelectionListener();
	}

	/**
	 * Create a legend for this table.
	 */
	private void createLegend() {

		// Create the legend data
		IColumnConfiguration barColConfig = null;
		for (IColumnConfiguration colConfig : tableConfig.getColumns()) {
			// At least one BARS column must be configured. The first one found supplies the
			// legend's statistics, and without one the call to getStatistics below fails on null.
			if (colConfig.getType() == ColumnType.BARS) {
				barColConfig = colConfig;
				break;
			}
		}

		ScrolledComposite sc = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL);
		sc.setBackground(parent.getBackground());
		GridData gd = new GridData(GridData.FILL, GridData.FILL, false, false);
		// A height hint of zero stops the legend from adding to the row height, so the grid alone
		// sets it and the legend fills that height with a vertical scrollbar.
		gd.heightHint = 0;
		sc.setLayoutData(gd);

		sc.addListener(SWT.Activate, new Listener() {
			public void handleEvent(Event e) {
				sc.setFocus();
			}
		});

		Composite legendComp = new LegendComposite(sc, SWT.NONE, barColConfig.getStatistics(),
				statisticProvider);
		sc.setContent(legendComp);
		// A ScrolledComposite does not size its content, so the legend must be given its preferred
		// size or it stays at zero size.
		legendComp.setSize(legendComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void configureLayout() {
		// Defines the layout for this composite
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		// Negative spacing pulls the legend one pixel over the grid, so their borders overlap
		// instead of doubling.
		gridLayout.horizontalSpacing = -1;
		parent.setLayout(gridLayout);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void configureColumn(GridColumn column, IColumnConfiguration colConfig,
			GridViewerColumn viewerColumn) {
		super.configureColumn(column, colConfig, viewerColumn);

		// Configure the stat bar:
		if (colConfig.getType() == ColumnType.BARS) {
			// The renderer is kept in the inherited activityRender field and gets the same
			// statistic list the legend shows.
			activityRender = new ObjectActivityCellRender(detailTable);
			activityRender.setConfig(colConfig.getStatistics());
			column.setCellRenderer(activityRender);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void handleGridSelection(IDataResult data, int key) {
		List<IIsolation> isolations = new ArrayList<IIsolation>();
		Object statisticValue = data.getValue(StatisticEnum.CURRENT_OBJ);
		// CURRENT_OBJ must hold integer text; anything else makes parseInt throw
		// NumberFormatException.
		int intValue = Integer.parseInt(statisticValue.toString());
		StatisticEnum statistic;
		// Example: a value of -2 isolates P1 > DB_FILES together with CURRENT_OBJ > 0. A value of
		// 57 isolates CURRENT_OBJ = 57 together with P1 <= DB_FILES.
		if (intValue == -2) {
			statistic = StatisticEnum.P1;
			statisticValue = StatisticEnum.DB_FILES;
		} else {
			statistic = StatisticEnum.CURRENT_OBJ;
		}

		Object isoValue = statisticValue;
		IsolationType isoType;
		if (statistic == StatisticEnum.P1) {
			isoType = IsolationType.GT;
		} else if (statistic == StatisticEnum.CURRENT_OBJ && statisticValue instanceof Number
				&& ((Number) statisticValue).intValue() == -3) {
			isoType = IsolationType.LT;
			isoValue = 1;
		} else {
			isoType = IsolationType.EQUALS;
		}

		isolations.add(new Isolation(statistic, isoType, isoValue));

		// Restricts the file range depending on the isolated statistic
		if (statistic == StatisticEnum.P1) {
			isolations.add(new Isolation(StatisticEnum.CURRENT_OBJ, IsolationType.GT, 0));
		} else {
			isolations.add(new Isolation(StatisticEnum.P1, IsolationType.LTE,
					StatisticEnum.DB_FILES));
		}

		// Every selection is also limited to the USER I/O wait class.
		isolations.add(new Isolation(StatisticEnum.WAIT_CLASS, IsolationType.EQUALS, "USER I/O")); //$NON-NLS-1$

		Object objName = data.getValue(StatisticEnum.OBJECT_NAME);
		// A missing object name falls back to ObjectsTab_1, and the result is put into
		// ObjectsTab_0's {0} placeholder to form the selection label.
		String label = objName == null ? Messages.ObjectsTab_1 : objName.toString();
		label = NLS.bind(Messages.ObjectsTab_0, label);
		selectionManager.rowSelect(new RowSelectionEvent(this, sessionId, detailTable,
				isolations, data, label, key));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected StatisticEnum getMaxValueStat() {
		// TOTAL_IO is the statistic this table hands to the base grid class as its maximum-value
		// statistic.
		return StatisticEnum.TOTAL_IO;
	}
}
