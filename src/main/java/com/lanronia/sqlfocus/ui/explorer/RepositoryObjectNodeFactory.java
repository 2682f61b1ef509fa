/*
 * Builds and caches the repository folder node for a datasource. getRepositoryNode looks the node
 * up by the datasource's unique identifier and calls createNode only on a miss, storing the result
 * under that key. createNode ties the node to its server's content provider, creating and
 * registering one when none is cached, and subscribes the node to that provider's model changes.
 */
package com.lanronia.sqlfocus.ui.explorer;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.ETServerManagerHolder;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.talon.core.model.tree.IETTreeNode;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.ETDatasource;
import com.lanronia.talon.core.support.IETContentProvider;

public final class RepositoryObjectNodeFactory
{
	private RepositoryObjectNodeFactory()
	{
	}

	private static IETTreeNode createNode(ServerIdentifier serverIdentifier, IETDatasourceNode datasourceNode)
	{
		RepositoryObjectNode node = new RepositoryObjectNode(datasourceNode,
															 RepositoryObjectNode.getFolderName(),
															 ETSharedImageEnum.PROFILE_EDITOR);
		// Marks the node as an ordinary visible child, neither internal nor root, which lets
		// populate in AbstractProfileNode get past its isInternal check.
		node.setVisible(true);
		node.setInternal(false);
		node.setRoot(false);
		node.setLast(false);

		IETDatasource datasource = new ETDatasource(serverIdentifier);
		IETContentProvider contentProvider = ETConfigurationManager.getContentProviderforDatasource(datasource.getUniqueIdentifier());

		if(contentProvider == null)
		{
			contentProvider = ETConfigurationManager.createContentProvider(datasource);
			if(contentProvider != null)
			{
				// The cache is checked again under the server identifier's unique identifier, so
				// an already registered provider is not replaced.
				IETContentProvider cachedProvider = ETConfigurationManager.getContentProviderforDatasource(serverIdentifier.getUniqueIdentifier());

				if(cachedProvider == null)
					ETConfigurationManager.addToFromDatasourcetoProviderMap(datasource, contentProvider);
			}
		}

        // The node's datasource ID becomes the provider's identifier, which the node's job later
        // uses to fetch its repository.
        node.setDatasourceID(contentProvider.getUniqueIdentifier());
        contentProvider.addModelChangeListener(node);

		return node;
	}

	public static IETTreeNode getRepositoryNode(IETDatasourceNode datasourceNode)
	{
		IETDatasource datasource = (IETDatasource) datasourceNode.getData();

		IETTreeNode treeNode = SessionNodeMapping.get(datasource.getUniqueIdentifier());

		if(treeNode == null)
		{
			ServerIdentifier serverID = ETServerManagerHolder.getInstance().getServerManager().getServer(datasource.getAlias());
			treeNode = createNode(serverID, datasourceNode);
			SessionNodeMapping.put(datasource.getUniqueIdentifier(), treeNode);
		}

		return treeNode;
	}
}
