package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;

import org.eclipse.swt.widgets.Control;

/**
 * Contract for a table inside a profile tab: its container control, building its widgets, its
 * configuration and its disposal.
 */
public interface IDataTable
{
	public Control getContainer();
	
	public void dispose();
	
	public void createContent();
	
	public IDataTableConfiguration getConfiguration();
}
