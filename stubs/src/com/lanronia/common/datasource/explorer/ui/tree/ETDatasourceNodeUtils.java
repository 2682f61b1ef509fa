/*
 * Stand-in for the datasource platform's ETDatasourceNodeUtils: refreshes the explorer tree.
 */
package com.lanronia.common.datasource.explorer.ui.tree;

import com.lanronia.talon.datasource.explorer.ui.views.dbexplorer.DatasourceExplorerView;

public class ETDatasourceNodeUtils {
	private static final ETDatasourceNodeUtils INSTANCE = new ETDatasourceNodeUtils();

	public static ETDatasourceNodeUtils getInstance() {
		return INSTANCE;
	}

	public void refreshTree() {
		DatasourceExplorerView.refreshAll();
	}
}
