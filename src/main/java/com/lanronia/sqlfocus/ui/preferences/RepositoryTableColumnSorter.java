/*
 * Each column gets its own sorter, which installs itself as the viewer's comparator on a header
 * click. The sorter keeps its own direction and sets the table's sort indicator to match.
 */
package com.lanronia.sqlfocus.ui.preferences;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts a table viewer by a column when its header is clicked: up first, then down on the next
 * click of the same column. Subclasses compare two rows for the column.
 */
public abstract class RepositoryTableColumnSorter extends ViewerComparator {
	private final TableViewer viewer;
	private final TableColumn column;
	/**
	 * NONE until the first sort, so compare passes doCompare's result through unchanged.
	 */
	private int direction = SWT.NONE;

	public RepositoryTableColumnSorter(TableViewer viewer, TableColumn column) {
		this.viewer = viewer;
		this.column = column;
		column.addListener(SWT.Selection, e -> sort());
	}

	/** Sorts by the column, reversing the direction when it already sorts. */
	public void sort() {
		// Installed as the comparator means this column already sorts. When another column's
		// sorter replaces it, the toggle resets, so this column starts ascending again.
		boolean sorting = viewer.getComparator() == this;
		direction = sorting && direction == SWT.UP ? SWT.DOWN : SWT.UP;
		viewer.getTable().setSortColumn(column);
		viewer.getTable().setSortDirection(direction);
		// Already installed, only a refresh re-sorts. Otherwise setComparator installs it and
		// refreshes the viewer.
		if (sorting) {
			viewer.refresh();
		} else {
			viewer.setComparator(this);
		}
	}

	@Override
	public int compare(Viewer v, Object e1, Object e2) {
		int result = doCompare(v, e1, e2);
		// Descending negates the subclass's result, so doCompare always compares ascending.
		return direction == SWT.DOWN ? -result : result;
	}

	protected abstract int doCompare(Viewer v, Object e1, Object e2);
}
