/*
 * Keeps a static, process-wide map from datasource unique identifier to tree node, and get, put
 * and remove pass straight through to it.
 */
package com.lanronia.sqlfocus.ui.explorer;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.talon.core.model.tree.IETTreeNode;

import java.util.HashMap;
import java.util.Map;

public final class SessionNodeMapping  {

	private static Map<String, IETTreeNode> sessionMap = new HashMap<String, IETTreeNode>();

	private SessionNodeMapping() {
	}
	
	public static IETTreeNode get(String datasourceID) {
		return sessionMap.get(datasourceID);
	}

	public static void put(String datasourceID, IETTreeNode node) {
		sessionMap.put(datasourceID, node);
	}

	public static IETTreeNode remove(String datasourceID) {
		return sessionMap.remove(datasourceID);
	}

	public static IETTreeNode getDatabaseObjectsNode(
			IETDatasourceNode datasourceNode) {
		// Returns null both when the node's data is not an IETDatasource and when no node is
		// stored under its identifier.
		if (datasourceNode.getData() instanceof IETDatasource) {
			return get(((IETDatasource) datasourceNode.getData())
					.getUniqueIdentifier());
		} else {
			return null;
		}
	}
}
