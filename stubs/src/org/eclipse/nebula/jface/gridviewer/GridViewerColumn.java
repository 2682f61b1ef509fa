/*
 * Stand-in for the Nebula Grid viewers' column: a GridColumn of a grid viewer.
 */
package org.eclipse.nebula.jface.gridviewer;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.nebula.widgets.grid.GridColumn;

public class GridViewerColumn extends ViewerColumn {
	private final GridColumn column;

	public GridViewerColumn(GridTableViewer viewer, GridColumn column) {
		this((ColumnViewer) viewer, column);
	}

	public GridViewerColumn(GridTreeViewer viewer, GridColumn column) {
		this((ColumnViewer) viewer, column);
	}

	private GridViewerColumn(ColumnViewer viewer, GridColumn column) {
		super(viewer, column);
		this.column = column;
	}

	public GridColumn getColumn() {
		return column;
	}
}
