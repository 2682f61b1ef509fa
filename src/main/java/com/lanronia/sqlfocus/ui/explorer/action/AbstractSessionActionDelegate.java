/*
 * Keeps every SessionNode of the current structured selection for subclasses to act on, in
 * selection order.
 */
package com.lanronia.sqlfocus.ui.explorer.action;

import com.lanronia.sqlfocus.ui.explorer.SessionNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action on the session nodes selected in the repository explorer.
 */
public abstract class AbstractSessionActionDelegate implements IObjectActionDelegate {

	/** The selected session nodes. */
	protected List<SessionNode> selectedNodes = new ArrayList<SessionNode>();

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// A new list each time, so a list a subclass took earlier doesn't change. An empty or
		// non-structured selection leaves it empty, never null.
		selectedNodes = new ArrayList<SessionNode>();
		if (selection instanceof IStructuredSelection) {
			for (Object element : ((IStructuredSelection) selection).toList()) {
				// Other element types in a mixed selection are dropped silently.
				if (element instanceof SessionNode) {
					selectedNodes.add((SessionNode) element);
				}
			}
		}
	}
}
