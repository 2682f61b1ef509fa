/*
 * Grid table variant whose columns are drawn by a BindVariablesTableColumnLabelProvider, built
 * from each column configuration and the inherited statisticProvider. It takes the same
 * constructor arguments as AbstractGridDataTable and passes them straight through.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.dgridtable;

import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.AbstractGridDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.BindVariablesTableColumnLabelProvider;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;

import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.widgets.Composite;

public class BindVariablesDataTable extends AbstractGridDataTable {

	public BindVariablesDataTable(Composite parent, IDataTableConfiguration tableConfig, ISelectionManager selectionManager, String sessionId, boolean detailTab) {
		super(parent, tableConfig, selectionManager, sessionId, detailTab);
	}

	/**
	 * Always reports true to the base class, whatever the configuration or session.
	 */
	@Override
	public boolean checkForSpecificIsolations() {
		return true;
	}

	/**
	 * Does not call the base implementation, so the only setup each column gets here is a new
	 * label provider on its viewer column; the GridColumn argument is left untouched.
	 */
	@Override
	protected void configureColumn(GridColumn column, IColumnConfiguration colConfig, GridViewerColumn viewerColumn) {
		BindVariablesTableColumnLabelProvider labelProvider = new BindVariablesTableColumnLabelProvider(colConfig, statisticProvider);
		viewerColumn.setLabelProvider(labelProvider);
	}

}
