/*
 * Stand-in for the Nebula Grid's tree viewer: a JFace tree viewer on a Grid's items.
 */
package org.eclipse.nebula.jface.gridviewer;

import java.util.List;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;

public class GridTreeViewer extends AbstractTreeViewer {
	private final Grid grid;

	public GridTreeViewer(Grid grid) {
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
	protected void addTreeListener(Control control, TreeListener listener) {
		((Grid) control).addTreeListener(listener);
	}

	@Override
	protected Item[] getChildren(Widget widget) {
		if (widget instanceof GridItem) {
			return ((GridItem) widget).getItems();
		}
		if (widget instanceof Grid) {
			return ((Grid) widget).getRootItems();
		}
		return null;
	}

	@Override
	protected boolean getExpanded(Item item) {
		return ((GridItem) item).isExpanded();
	}

	@Override
	protected int getItemCount(Control control) {
		return ((Grid) control).getRootItemCount();
	}

	@Override
	protected int getItemCount(Item item) {
		return ((GridItem) item).getItemCount();
	}

	@Override
	protected Item[] getItems(Item item) {
		return ((GridItem) item).getItems();
	}

	@Override
	protected Item getParentItem(Item item) {
		return ((GridItem) item).getParentItem();
	}

	@Override
	protected Item[] getSelection(Control control) {
		return ((Grid) control).getSelection();
	}

	@Override
	protected Item newItem(Widget parent, int style, int index) {
		if (parent instanceof GridItem) {
			return new GridItem((GridItem) parent, style, index);
		}
		return new GridItem((Grid) parent, style, index);
	}

	@Override
	protected void removeAll(Control control) {
		((Grid) control).removeAll();
	}

	@Override
	protected void setExpanded(Item item, boolean expanded) {
		((GridItem) item).setExpanded(expanded);
	}

	@Override
	protected void setSelection(List<Item> items) {
		grid.setSelection(items.toArray(new GridItem[0]));
	}

	@Override
	protected void showItem(Item item) {
		grid.showItem((GridItem) item);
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
	protected Widget getColumnViewerOwner(int columnIndex) {
		if (columnIndex < 0 || columnIndex > 0 && columnIndex >= grid.getColumnCount()) {
			return null;
		}
		return grid.getColumnCount() == 0 ? grid : grid.getColumn(columnIndex);
	}

	@Override
	protected int doGetColumnCount() {
		return grid.getColumnCount();
	}
}
