/*
 * Stand-in for the datasource platform's ETRootManager: finds the explorer node of a datasource.
 */
package com.lanronia.common.datasource.core;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.talon.datasource.explorer.ui.controls.tree.ETDatasourceNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class ETRootManager {
	private static final ETRootManager INSTANCE = new ETRootManager();

	private final Map<String, ETDatasourceNode> nodes = new LinkedHashMap<String, ETDatasourceNode>();

	public static ETRootManager getInstance() {
		return INSTANCE;
	}

	/** The one node of the datasource, made on first use. */
	public synchronized IETDatasourceNode getNodebyElement(Object parent, ETDatasourceEnum type, IETDatasource element) {
		ETDatasourceNode node = nodes.get(element.getUniqueIdentifier());
		if (node == null) {
			node = new ETDatasourceNode(element);
			nodes.put(element.getUniqueIdentifier(), node);
		}
		return node;
	}

	/** Forgets the node of a removed datasource. */
	public synchronized void removeNode(String datasourceId) {
		nodes.remove(datasourceId);
	}
}
