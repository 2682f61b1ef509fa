/*
 * Serves a tree viewer from ISQLExecutionData nodes, asking each node for its parent, its children
 * and whether it has any. Anything else is treated as a leaf with no parent.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable;

import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model.ISQLExecutionData;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The tree of the SQL tab: the children of the root execution data, and theirs.
 */
public class SQLStatementExecutionContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		// The input's children form the top level, so the root node itself is never shown as a
		// row.
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		return parentElement instanceof ISQLExecutionData ? ((ISQLExecutionData) parentElement).getChildren().toArray() : new Object[0];
	}

	public Object getParent(Object element) {
		return element instanceof ISQLExecutionData ? ((ISQLExecutionData) element).getParent() : null;
	}

	public boolean hasChildren(Object element) {
		return element instanceof ISQLExecutionData && ((ISQLExecutionData) element).hasChildren();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}
}
