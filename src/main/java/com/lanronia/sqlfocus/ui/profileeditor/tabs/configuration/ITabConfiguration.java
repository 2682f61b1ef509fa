package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration;

import java.util.List;

/**
 * Represents the configuration for a tab.
 */
public interface ITabConfiguration {

	/**
	 * Returns the tab ID.
	 *
	 * @return the tab ID
	 */
	public String getID();

	/**
	 * Returns the tab name.
	 *
	 * @return the tab name
	 */
	public String getName();

	/**
	 * Returns the name of the image for this tab.
	 *
	 * @return the name of the image for this tab
	 */
	public String getImageName();

	/**
	 * Adds a datatable configuration to a tab.
	 *
	 * @param surrogateDataTableConfig
	 * 		the data table configuration to add
	 */
	public void addDataTableConfiguration(IDataTableConfiguration surrogateDataTableConfig);

	/**
	 * Returns data table configurations for tab.
	 *
	 * @return a List of dataTableConfigurations
	 */
	public List<IDataTableConfiguration> getDataTableConfigurations();

}
