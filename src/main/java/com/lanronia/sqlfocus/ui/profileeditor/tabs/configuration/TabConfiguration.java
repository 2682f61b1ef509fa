/*
 * Holds a tab's ID, name, image name and the data table configurations shown in it.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a tab specific configuration.
 */
public class TabConfiguration implements ITabConfiguration {

	/**
	 * The tab id
	 */
	private String id;

	private String name;
	private String image;

	/**
	 * The data table configurations for this tab
	 */
	private List<IDataTableConfiguration> dataTables;

	public TabConfiguration(String id, String name, String image) {
		super();
		this.id = id;
		this.name = name;
		this.image = image;
		// ArrayList keeps tables in the order they were added and accepts the same table more than
		// once.
		this.dataTables = new ArrayList<IDataTableConfiguration>();
	}

	@Override
	public String getID() {
		return this.id;
	}

	@Override
	public String getImageName() {
		return this.image;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void addDataTableConfiguration(IDataTableConfiguration surrogateDataTableConfig) {
		this.dataTables.add(surrogateDataTableConfig);
	}

	@Override
	public List<IDataTableConfiguration> getDataTableConfigurations() {
		// The live list is returned, so callers can change the tab's tables through it.
		return this.dataTables;
	}
}
