/*
 * Stand-in for the optimizer's datasource filter.
 */
package com.lanronia.dboptimizer.core.ui.selectdialog;

import com.lanronia.common.datasource.core.support.IETDatasource;

public interface IDatasourceSelectFilter {
	boolean select(IETDatasource datasource);
}
