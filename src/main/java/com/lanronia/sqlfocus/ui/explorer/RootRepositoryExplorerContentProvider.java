/*
 * Builds the explorer tree for configured repositories. A top-level input yields one shared root
 * node, or nothing when no repository is configured, and that root expands to one node per
 * repository from the preference store. Repository nodes are built once per ServerIdentifier and
 * kept in a static map shared by every provider instance, so later expansions reuse the same node
 * objects. Building a node links it to the content provider registered for its datasource,
 * creating and registering one if none exists.
 */
package com.lanronia.sqlfocus.ui.explorer;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sqlfocus.ui.FocusUIUtils;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.talon.core.model.IETPresentationElement;
import com.lanronia.talon.core.model.tree.IETTreeNode;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.ETDatasource;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.datasource.explorer.core.contrib.ETDatasourceExplorerContentProvider;
import com.lanronia.talon.datasource.explorer.ui.controls.tree.ETTreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkingSet;

public class RootRepositoryExplorerContentProvider extends ETDatasourceExplorerContentProvider {

	/**
	 * Tree children and top-level elements go through one lookup, so the viewer input and an
	 * expanded node are told apart only by their type.
	 */
	public Object[] getChildren(Object element) {
		return getChildObjects(element);
	}

	public Object[] getElements( Object inputElement ) {
		return getChildObjects(inputElement);
	}

	public Object getParent(Object element) {
		return null;
	}

	private Object[] getChildObjects(Object obj) {

		ArrayList<IETTreeNode> treeNodes = new ArrayList<IETTreeNode>();
		// The viewer input (null, the workspace root, a working set or a persistable element) gets
		// at most the single root node; an empty repository list gives an empty array, so no root
		// is shown.
		if (obj == null || 
				obj instanceof IWorkspaceRoot || 	
				obj instanceof IWorkingSet ||
				obj instanceof IPersistableElement ) {

			if (FocusUIUtils.getRepositoriesFromPreferenceStore().isEmpty()) {
				return treeNodes.toArray();
			}

			return new Object[] { getRepositoryRootNode() };
		}

		// repository root node has been clicked, show all databases
		if (obj instanceof RepositoryRootNode) {
			for (IETDatasource datasource : FocusUIUtils.getRepositoriesFromPreferenceStore()) {
				// Reuse the node cached for this server, so expanding the root again returns the
				// same objects instead of building new ones, each of which would add another model
				// change listener to its provider.
				IETTreeNode node = getFromNodeMapping((ServerIdentifier)datasource.getData());
				if (node == null) {
					node = createNode((ServerIdentifier)datasource.getData(),
					 
							ETRootManager.getInstance().getNodebyElement(
							null, ETDatasourceEnum.DATASOURCE, datasource));
					putToNodeMapping((ServerIdentifier)datasource.getData(), node);
				}
				treeNodes.add(node);
			}
		}

		// Elements that are neither an input nor the root node, such as repository nodes, get an
		// empty array, so they have no children here.
		return treeNodes.toArray();
	}
	private RepositoryRootNode getRepositoryRootNode() {
		return RepositoryRootNode .getInstance(Messages.RootRepositoryExplorerContentProvider_0);
	}
	
	public static class RepositoryRootNode extends ETTreeNode {
		private static RepositoryRootNode instance = null;
		protected RepositoryRootNode( String label ) {
			super(label);
		}
		/**
		 * The label is used only on the first call; later calls return the same instance whatever
		 * label they pass.
		 */
		public static RepositoryRootNode getInstance(String label) {
			if (instance == null)
				instance = new RepositoryRootNode(label);
			return instance;
		}
		public synchronized void populate(int actionType, boolean refresh) {
		}
		public IETPresentationElement[] getChildren() {
			return new IETPresentationElement[0];
		}
	}
	
	private static Map<ServerIdentifier, IETTreeNode> nodeMap = new HashMap<ServerIdentifier, IETTreeNode>();
	
	private NamedRepositoryObjectNode createNode(ServerIdentifier model, IETDatasourceNode datasourceNode) {
		NamedRepositoryObjectNode node = new NamedRepositoryObjectNode(datasourceNode,
				 
				model.getAlias(),
				
				ETSharedImageEnum.PROFILE_EDITOR);
		
		node.setVisible(true);
		node.setInternal(false);
		node.setRoot(false);
		node.setLast(false);

		IETDatasource datasource = new ETDatasource(model);
		IETContentProvider provider = ETConfigurationManager.getContentProviderforDatasource(
				datasource.getUniqueIdentifier());
		// A provider is created only when none is found under the new datasource's identifier, and
		// it is registered only if nothing is mapped yet under the model's own identifier.
		if (provider == null)
		{
			provider = ETConfigurationManager.createContentProvider(datasource);
			if (provider != null)
			{
				// Register the new provider only if none is mapped for this identifier yet
				IETContentProvider cachedProvider =
						ETConfigurationManager.getContentProviderforDatasource(
								model.getUniqueIdentifier());
				if (cachedProvider == null)
				{
					ETConfigurationManager.addToFromDatasourcetoProviderMap(datasource, provider);
				}
			}
		}

		// Without a provider the node keeps no datasource ID and receives no model change events.
		if (provider != null) {
			node.setDatasourceID(provider.getUniqueIdentifier());
			provider.addModelChangeListener(node);
		}

		return node;
	}

	
	private static IETTreeNode getFromNodeMapping(ServerIdentifier datasourceID) {
		return nodeMap.get(datasourceID);
	}

	private static void putToNodeMapping(ServerIdentifier datasourceID, IETTreeNode node) {
		nodeMap.put(datasourceID, node);
	}
	
	public class NamedRepositoryObjectNode extends RepositoryObjectNode {

		protected NamedRepositoryObjectNode(IETDatasourceNode datasourceNode,
				String sourceLinkLabel, ETSharedImageEnum image) {
			super(datasourceNode, sourceLinkLabel, image);
		}

		/**
		 * The shown label is the alias of the datasource held by the wrapped node, not the label
		 * given to the constructor.
		 */
		public String getLabel() {
			return ((IETDatasource)getDatasourceNode().getData()).getAlias();
		}

		
		public String toString() {
			return getLabel();
		}

	}
}
