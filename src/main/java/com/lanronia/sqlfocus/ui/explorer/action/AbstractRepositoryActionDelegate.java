/*
 * Remembers the first selected element when it is a RepositoryObjectNode. Subclasses read
 * selectedNode when the action runs.
 */
package com.lanronia.sqlfocus.ui.explorer.action;

import com.lanronia.sqlfocus.ui.explorer.RepositoryObjectNode;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action on the repository node selected in the repository explorer.
 */
public abstract class AbstractRepositoryActionDelegate implements IObjectActionDelegate {

	/** The selected repository node, or null. */
	protected RepositoryObjectNode selectedNode;

	/**
	 * Ignores the part; only the selection matters.
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Only the first element counts. A non-structured selection, or a first element that isn't
		// a repository node, sets null even if later elements are nodes.
		Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
		selectedNode = element instanceof RepositoryObjectNode ? (RepositoryObjectNode) element : null;
	}
}
