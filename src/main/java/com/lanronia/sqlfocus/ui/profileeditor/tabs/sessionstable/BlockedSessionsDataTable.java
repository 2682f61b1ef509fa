/*
 * Grid table of blocked sessions whose selections are reported as coming from the sessions table.
 * Clicking any row, leaf or not, isolates on that row's session id and raises a row-selection
 * event with a null label.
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
import com.lanronia.sqlfocus.ui.profileeditor.tabs.DataTableType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;

import org.eclipse.swt.widgets.Composite;

public class BlockedSessionsDataTable extends AbstractGridDataTable {

	public BlockedSessionsDataTable( Composite parent, IDataTableConfiguration tableConfig,
			ISelectionManager selectionManager, String sessionId, boolean detailTab ) {
		super( parent, tableConfig, selectionManager, sessionId, detailTab );
	}

	@Override
	public void createContent() {
		super.createContent();
		enableGridSelectionListener();
	}

	@Override
	public boolean checkForSpecificIsolations() {
		// Always answers true, so callers learn this table checks for table-specific isolations.
		return true;
	}

	@Override
	protected void handleGridSelection( IDataResult data, int key ) {
		IIsolation isolation = new Isolation( StatisticEnum.SESSION_ID, IsolationType.EQUALS,
				data.getValue( StatisticEnum.SESSION_ID ) );
		// The event source is the selector registered for this session's sessions table, not this
		// table, so the event appears to come from the sessions table.
		selectionManager.rowSelect( new RowSelectionEvent(
				selectionManager.getSelector( sessionId, DataTableType.SESSIONS ), sessionId, detailTable, isolation,
				data, null, key ) );
	}
}
