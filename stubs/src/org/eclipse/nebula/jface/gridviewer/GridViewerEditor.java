/*
 * Stand-in for the Nebula Grid viewers' cell editing: places editors over grid cells.
 */
package org.eclipse.nebula.jface.gridviewer;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridEditor;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;

class GridViewerEditor extends ColumnViewerEditor {
	private final GridEditor editor;

	GridViewerEditor(ColumnViewer viewer, Grid grid) {
		super(viewer, new ColumnViewerEditorActivationStrategy(viewer), DEFAULT);
		editor = new GridEditor(grid);
	}

	@Override
	protected void setEditor(Control control, Item item, int column) {
		editor.setEditor(control, (GridItem) item, column);
	}

	@Override
	protected void setLayoutData(org.eclipse.jface.viewers.CellEditor.LayoutData layoutData) {
		editor.grabHorizontal = layoutData.grabHorizontal;
		editor.horizontalAlignment = layoutData.horizontalAlignment;
		editor.minimumWidth = layoutData.minimumWidth;
	}

	/**
	 * Empty here, unlike Nebula's editor, which moves the grid's focus item and column to the
	 * edited cell.
	 */
	@Override
	protected void updateFocusCell(ViewerCell focusCell, ColumnViewerEditorActivationEvent event) {
	}
}
