/*
 * Creates the table for one data table configuration. Each call first makes a white host composite
 * with a margin-free GridLayout under the parent. It then picks the table class from the
 * configuration type, builds the table inside that host, and finally calls createContent on it. A
 * type with no case leaves the result null, though the host composite has still been added to the
 * parent.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.dgridtable.BindVariablesDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.dgridtable.DetailsGridDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.dgroupstable.DetailsGroupsDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.objectstable.ObjectsDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.procstable.ProceduresDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sessionstable.BlockedSessionsDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sessionstable.BlockersDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sessionstable.SessionsDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.SQLExecutionDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.waitstable.WaitsDataTable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public final class TableFactory 
{
	/**
	 * Only static use; no instances are made.
	 */
	private TableFactory(){}
	
	public static IDataTable createTable(Composite parent, IDataTableConfiguration tableConfig,
			ISelectionManager selectionManager, String sessionId, boolean isDetailTab)
	{
		IDataTable table = null;
		
		// One host per call, whatever the type, so each configuration adds exactly one child to
		// the parent.
		Composite control = new Composite(parent, SWT.NONE);
		
		control.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		
		GridLayout gridLayout = new GridLayout();
		
		// Zero margins let the table's own composite fill the host edge to edge.
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		control.setLayout(gridLayout );
		
		switch (tableConfig.getType())
		{
		// SQL and EXEC_STAT share the same table class.
		case SQL:
		case EXEC_STAT:
			
			table = new SQLExecutionDataTable(control, tableConfig, selectionManager, sessionId, isDetailTab);
			break;
			
		case WAITS:
			table = new WaitsDataTable(control, tableConfig, selectionManager, sessionId, isDetailTab);
			break;
			
		// TEXT means SQL statement text; procedure text has its own type further down.
		case TEXT:			
			table = new SQLTextDataTable(control, tableConfig, selectionManager, sessionId, isDetailTab);
			break;
			
		case PROPERTY:
			table = new StatisticsDataTable(control, tableConfig, selectionManager, sessionId, isDetailTab);
			break;
			
		case SESSIONS:
			table = new SessionsDataTable(control, tableConfig, selectionManager, sessionId, isDetailTab);
			break;
			
		case DETAILS_GRID:
			table = new DetailsGridDataTable(control, tableConfig, selectionManager, sessionId, isDetailTab);
			break;
			
		case DETAILS_GROUPS:
			table = new DetailsGroupsDataTable(control, tableConfig, selectionManager, sessionId, isDetailTab);
			break;
			
		// The documentation table gets only its host and configuration, with no selection manager,
		// session id or detail flag.
		case DOCUMENTATION:
			table = new DocumentationTable(control, tableConfig);
			break;
			
		case OBJECTS_IO:
			table = new ObjectsDataTable(control, tableConfig, selectionManager, sessionId, isDetailTab);
			break;
		case PROCEDURES:
			table = new ProceduresDataTable(control, tableConfig, selectionManager, sessionId, isDetailTab);
			break;
			
		case PROCEDURE_TEXT:
			table = new ProcedureTextDataTable(control, tableConfig, selectionManager, sessionId, isDetailTab);
			break;
			
		case BIND_VAR:
			table = new BindVariablesDataTable(control, tableConfig, selectionManager, sessionId, isDetailTab);
			break;

		case BLOCKERS:
			table = new BlockersDataTable(control, tableConfig, selectionManager, sessionId, isDetailTab);
			break;

		case BLOCKED_SESSIONS:
			table = new BlockedSessionsDataTable(control, tableConfig, selectionManager, sessionId, isDetailTab);
			break;
			
		// Any other type returns null without building content.
		default:
			break;
		}
		
		
		// Widgets are built only after the constructor returns, so every table the factory returns
		// already has its content.
		if(table != null)
			table.createContent();
		
		return table;
	}
}
