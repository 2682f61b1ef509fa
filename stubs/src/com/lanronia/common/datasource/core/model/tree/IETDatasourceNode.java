/*
 * Stand-in for the datasource platform's IETDatasourceNode: the explorer node of a datasource.
 */
package com.lanronia.common.datasource.core.model.tree;

import com.lanronia.common.datasource.core.ETDatasourceEnum;

public interface IETDatasourceNode {

	/** The IETDatasource of the node. */
	Object getData();

	ETDatasourceEnum getType();
}
