/*
 * Stand-in for the tools platform's explorer content provider: the registered datasources at the
 * top, and each node's children, filled lazily through populate.
 */
package com.lanronia.talon.datasource.explorer.core.contrib;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.datasource.explorer.ui.controls.tree.ETTreeNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ETDatasourceExplorerContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		if (inputElement == null || inputElement instanceof IWorkspaceRoot) {
			List<Object> nodes = new ArrayList<Object>();
			for (IETDatasource datasource : ETConfigurationManager.getDatasources()) {
				nodes.add(ETRootManager.getInstance().getNodebyElement(null, ETDatasourceEnum.DATASOURCE, datasource));
			}
			return nodes.toArray();
		}
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object element) {
		if (element instanceof ETTreeNode) {
			ETTreeNode node = (ETTreeNode) element;
			if (!node.isFullyPopulated() && !node.isBusy() && !node.isLast()) {
				node.populate(0, false);
			}
			return node.getChildren();
		}
		return new Object[0];
	}

	public Object getParent(Object element) {
		return element instanceof ETTreeNode ? ((ETTreeNode) element).getParent() : null;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof ETTreeNode) {
			ETTreeNode node = (ETTreeNode) element;
			return !node.isLast() && (!node.isFullyPopulated() || node.hasChildren());
		}
		return false;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}
}
