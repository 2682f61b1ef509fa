/*
 * Stand-in for the tools platform's contributors provider: where the datasource explorer is.
 */
package com.lanronia.talon.core;

import com.lanronia.talon.datasource.explorer.ui.views.dbexplorer.DatasourceExplorerView;

public class ETTalonContributorsProvider {
	private static final ETTalonContributorsProvider INSTANCE = new ETTalonContributorsProvider();

	public static ETTalonContributorsProvider getContributorsProvider() {
		return INSTANCE;
	}

	public ETTalonContributorsProvider getDatasourceExporer() {
		return this;
	}

	public String getExplorerViewId() {
		return DatasourceExplorerView.VIEW_ID;
	}
}
