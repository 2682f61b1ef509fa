/*
 * Builds one profile tab as a horizontal SashForm holding one table per data table configuration,
 * created in configuration order through TableFactory. Tables that also implement ISelector are
 * registered with the selection manager as detail or normal selectors and kept in a separate list,
 * since only they receive data requests. Each sash pane is weighted by the sum of its table's
 * column weights, and dispose releases every table.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelector;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.ITabConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

public class ProfileTab 
{
	private List<IDataTable> allTables;
	/**
	 * Subset of allTables implementing ISelector; only these get createDataRequest calls.
	 */
	private List<ISelector> selectorTables;
	
	private Composite composite;
	
	public ProfileTab(Composite parent, ITabConfiguration tabConfig, 
					ISelectionManager selectionManager, String sessionId, boolean isDetailTab)
	{
		int tablesCount = tabConfig.getDataTableConfigurations().size();
		
		/* One composite split into as many composites as tables with the associated weight to create layout
		 * Each child composite contains a table */
		composite = new SashForm(parent, SWT.HORIZONTAL);

		allTables = new ArrayList<IDataTable>(tablesCount);
		selectorTables =  new ArrayList<ISelector>();
		
		int[] weights = new int[tablesCount];
		int totalWeight = 0;
		int i=0;
		int weight;
		
		for(IDataTableConfiguration dtConfig : tabConfig.getDataTableConfigurations())
		{
			// TableFactory adds one host composite to the sash on each call, so the sash children
			// line up with the weights array.
			IDataTable dataTable = TableFactory.createTable(composite, dtConfig, selectionManager, sessionId, isDetailTab);
			
			allTables.add(dataTable);
			
			if(dataTable instanceof ISelector){
				
				ISelector selectorTable = (ISelector) dataTable;

				selectorTables.add(selectorTable);
				
				if(isDetailTab)
					selectionManager.registerDetailSelector(sessionId, selectorTable);
				else 
					selectionManager.registerSelector(sessionId, selectorTable);
			}
			
			weight = 0;
			// A table's weight is the sum of its column weights. For example, a table with columns
			// weighted 3 and 2 beside a table with one column of 5 gives weights {5, 5}, which
			// makes two equal panes.
			for(IColumnConfiguration columnConfiguration : dtConfig.getColumns())
			{
				weight += columnConfiguration.getWeight();
				
			}
			weights[i++] = weight;
			totalWeight += weight;
		}
		
		// When every weight is zero, no weights are set and the sash keeps its default split.
		if(totalWeight > 0)
			((SashForm)composite).setWeights(weights);
		
		composite.setBackground(parent.getBackground());
	}
	
	public Composite getComposite()
	{
		return composite;
	}
	
	@Deprecated
	public void createDataRequest(List<IIsolation> isolations, boolean fromGroups)
	{
		for(ISelector table : selectorTables)
		{
			table.createDataRequest(isolations, fromGroups);
		}
	}
	
	public void createDataRequest(List<IIsolation> isolations)
	{
		for(ISelector table : selectorTables)
		{
			table.createDataRequest(isolations);
		}
	}
	
	public void dispose()
	{
		for(IDataTable table : allTables)
		{
			table.dispose();
		}
	}

	public List<IDataTable> getDataTables()
	{
		return allTables;
	}

	public List<ISelector> getSelectorDataTables()
	{
		return selectorTables;
	}
}
