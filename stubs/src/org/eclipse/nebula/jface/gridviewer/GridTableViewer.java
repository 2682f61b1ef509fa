/*
 * Stand-in for the Nebula Grid's table viewer: a JFace table viewer on the root items of a Grid.
 */
package org.eclipse.nebula.jface.gridviewer;

import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;

public class GridTableViewer extends AbstractTableViewer {
	private final Grid grid;

	public GridTableViewer(Composite parent, int style) {
		this(new Grid(parent, style));
	}

	public GridTableViewer(Grid grid) {
		this.grid = grid;
		hookControl(grid);
	}

	public Grid getGrid() {
		return grid;
	}

	@Override
	public Control getControl() {
		return grid;
	}

	@Override
	protected ViewerRow internalCreateNewRowPart(int style, int rowIndex) {
		return new GridViewerRow(new GridItem(grid, style, rowIndex));
	}

	@Override
	protected ViewerRow getViewerRowFromItem(Widget item) {
		return new GridViewerRow((GridItem) item);
	}

	@Override
	protected Item getItemAt(Point point) {
		return grid.getItem(point);
	}

	@Override
	protected ColumnViewerEditor createViewerEditor() {
		return new GridViewerEditor(this, grid);
	}

	@Override
	protected int doGetColumnCount() {
		return grid.getColumnCount();
	}

	@Override
	protected Widget doGetColumn(int index) {
		return grid.getColumn(index);
	}

	@Override
	protected int doIndexOf(Item item) {
		return grid.indexOf((GridItem) item);
	}

	@Override
	protected int doGetItemCount() {
		return grid.getRootItemCount();
	}

	@Override
	protected void doSetItemCount(int count) {
		grid.setItemCount(count);
	}

	@Override
	protected Item[] doGetItems() {
		return grid.getRootItems();
	}

	@Override
	protected Item doGetItem(int index) {
		return grid.getRootItems()[index];
	}

	@Override
	protected Item[] doGetSelection() {
		return grid.getSelection();
	}

	@Override
	protected int[] doGetSelectionIndices() {
		return grid.getSelectionIndices();
	}

	@Override
	protected void doClearAll() {
		for (GridItem item : grid.getRootItems()) {
			item.clear();
		}
	}

	@Override
	protected void doResetItem(Item item) {
		((GridItem) item).clear();
	}

	@Override
	protected void doRemove(int start, int end) {
		GridItem[] items = grid.getRootItems();
		for (int i = end; i >= start; i--) {
			items[i].dispose();
		}
	}

	@Override
	protected void doRemoveAll() {
		grid.removeAll();
	}

	@Override
	protected void doRemove(int[] indices) {
		GridItem[] items = grid.getRootItems();
		for (int index : indices) {
			items[index].dispose();
		}
	}

	@Override
	protected void doShowItem(Item item) {
		grid.showItem((GridItem) item);
	}

	@Override
	protected void doDeselectAll() {
		grid.deselectAll();
	}

	@Override
	protected void doSetSelection(Item[] items) {
		GridItem[] gridItems = new GridItem[items.length];
		System.arraycopy(items, 0, gridItems, 0, items.length);
		grid.setSelection(gridItems);
	}

	@Override
	protected void doShowSelection() {
		grid.showSelection();
	}

	@Override
	protected void doSetSelection(int[] indices) {
		grid.setSelection(indices);
	}

	@Override
	protected void doClear(int index) {
		grid.getRootItems()[index].clear();
	}

	@Override
	protected void doSelect(int[] indices) {
		grid.select(indices);
	}

	/** Checks or unchecks every item. */
	public void setAllChecked(boolean checked) {
		for (GridItem item : grid.getItems()) {
			item.setChecked(checked);
		}
	}

	/** Whether the grid has check boxes. */
	public boolean isCheckable() {
		return (grid.getStyle() & SWT.CHECK) != 0;
	}
}
