/*
 * Grid table of procedure rows that, once its content is built, reacts to grid selection by
 * turning a click on a leaf row into a row-selection event for the shared selection manager. The
 * event carries one isolation on the table's key statistic, applied both as the generic filter and
 * as the bind-variable table's filter, plus a label naming the procedure. Bar-type columns get a
 * chart cell renderer, and total time is named as the max-value statistic.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.procstable;

import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.Isolation;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.selection.RowSelectionEvent;
import com.lanronia.sqlfocus.ui.profileeditor.selection.SelectionIsolations;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.AbstractGridDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.ChartCellRenderer;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.DataTableType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.ColumnType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;

public class ProceduresDataTable extends AbstractGridDataTable {

	public ProceduresDataTable( Composite parent, IDataTableConfiguration tableConfig,
			ISelectionManager selectionManager, String sessionId, boolean detailTab ) {
		super( parent, tableConfig, selectionManager, sessionId, detailTab );
	}

	@Override
	public void createContent() {
		super.createContent();
		// Switched on only after the base build, so grid clicks reach handleGridSelection below.
		enableGridSelectionListener();
	}

	@Override
	protected void configureColumn( GridColumn column, IColumnConfiguration colConfig, GridViewerColumn viewerColumn ) {
		super.configureColumn( column, colConfig, viewerColumn );

		// Only BARS columns get a new ChartCellRenderer; the activityRender field keeps the last
		// one made if several columns are BARS.
		if ( colConfig.getType() == ColumnType.BARS ) {
			activityRender = new ChartCellRenderer( detailTable );
			activityRender.setConfig( colConfig.getStatistics() );
			column.setCellRenderer( activityRender );
		}
	}

	@Override
	protected StatisticEnum getMaxValueStat() {
		return StatisticEnum.TOTAL_TIME;
	}

	@Override
	protected void handleGridSelection( IDataResult data, int key ) {
		// Rows with children raise no event; only a leaf row is selectable.
		if ( data.getChildren().size() == 0 ) {
			// The value binds as the single {0} argument.
			String label = NLS.bind( Messages.ProceduresTab_0, data.getValue( StatisticEnum.PROCEDURE_NAME ) );
			// The isolation requires the key statistic to equal this row's own value of it, and
			// the same object serves both filters.
			IIsolation isolation = new Isolation( tableConfig.getKeyStatistic(), IsolationType.EQUALS,
					data.getValue( tableConfig.getKeyStatistic() ) );
			SelectionIsolations selectionIsolations = new SelectionIsolations();
			selectionIsolations.addGenericIsolation( isolation );

			List< IIsolation > specificIsolations = new ArrayList< IIsolation >();
			specificIsolations.add( isolation );
			selectionIsolations.addTableIsolations( DataTableType.BIND_VAR, specificIsolations );
			// The table itself is the event source, passing the tab's sessionId, detailTable flag,
			// the isolations, the row, the label and the caller's key.
			selectionManager.rowSelect( new RowSelectionEvent( this, sessionId, detailTable, selectionIsolations, data,
					label, key ) );
		}
	}
}
