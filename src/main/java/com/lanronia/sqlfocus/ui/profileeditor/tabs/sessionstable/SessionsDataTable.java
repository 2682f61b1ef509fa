/*
 * Grid table of sessions that, once built, turns a click on a leaf row into a row-selection event.
 * The event isolates on the row's session id and carries a label made from the session id followed
 * by user and program in parentheses. Bar-type columns get a chart cell renderer, and total time
 * is named as the max-value statistic.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sessionstable;

import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.Isolation;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.selection.RowSelectionEvent;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.AbstractGridDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.ChartCellRenderer;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.ColumnType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;

import org.apache.commons.lang.StringUtils;
import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;

public class SessionsDataTable extends AbstractGridDataTable {

	public SessionsDataTable( Composite parent, IDataTableConfiguration tableConfig,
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

		// Only BARS columns get a new ChartCellRenderer bound to detailTable; with several BARS
		// columns the field keeps the last one.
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
			Object sessionIdObj = data.getValue( StatisticEnum.SESSION_ID );
			Object userNameObj = data.getValue( StatisticEnum.USER_NAME );
			Object programObj = data.getValue( StatisticEnum.APPLICATION );
			// Null values become empty strings so the label never shows the text null.
			String sessId = sessionIdObj == null ? StringUtils.EMPTY : sessionIdObj.toString();
			String userName = userNameObj == null ? StringUtils.EMPTY : userNameObj.toString();
			String program = programObj == null ? StringUtils.EMPTY : programObj.toString();
			// Both present: id 7, user HR, program app gives 7 (HR/app).
			if ( StringUtils.isNotBlank( userName ) && StringUtils.isNotBlank( program ) ) {
				sessId = sessId + NLS.bind( " ({0}/{1})", userName, program ); //$NON-NLS-1$
			} else {
				// Otherwise the non-blank one is shown, user preferred; with both blank the text
				// ends in an empty pair, e.g. 7 ().
				sessId = sessId + NLS.bind( " ({0})", StringUtils.isNotBlank( userName ) ? userName //$NON-NLS-1$
						: program );
			}
			String label = NLS.bind( Messages.SessionsLabel_1, sessId );
			// A single isolation on the raw session id object, with no table-specific isolations,
			// unlike the blockers table.
			IIsolation isolation = new Isolation( StatisticEnum.SESSION_ID, IsolationType.EQUALS, sessionIdObj );
			selectionManager.rowSelect( new RowSelectionEvent( this, sessionId, detailTable, isolation, data, label,
					key ) );
		}
	}
}
