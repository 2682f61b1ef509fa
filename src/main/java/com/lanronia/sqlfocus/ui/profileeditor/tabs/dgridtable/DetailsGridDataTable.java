/*
 * Grid data table that adds nothing of its own: it forwards parent, table configuration, selection
 * manager, session id and detail-tab flag to AbstractGridDataTable and relies wholly on the base
 * behaviour.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.dgridtable;

import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.AbstractGridDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;

import org.eclipse.swt.widgets.Composite;

public class DetailsGridDataTable extends AbstractGridDataTable {

	public DetailsGridDataTable(Composite parent, IDataTableConfiguration tableConfig, ISelectionManager selectionManager, String sessionId, boolean detailTab) {
		super(parent, tableConfig, selectionManager, sessionId, detailTab);
	}

}
