/*
 * Stand-in for the Nebula Grid's column. Its width is always read through getWidth, which
 * subclasses may override. A click on its header fires Selection with the column as the item.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.nebula.widgets.grid.internal.DefaultCellRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TypedListener;

public class GridColumn extends Item {
	private final Grid parent;
	private final GridColumnGroup group;
	private int width = 10;
	private int alignment = SWT.LEFT;
	private GridCellRenderer cellRenderer = new DefaultCellRenderer();
	private boolean tree;
	private boolean summary = true;
	private boolean detail = true;
	private boolean visible = true;
	private int sort = SWT.NONE;

	public GridColumn(Grid parent, int style) {
		this(parent, null, style);
	}

	public GridColumn(GridColumnGroup group, int style) {
		this(group.getParent(), group, style);
	}

	private GridColumn(Grid parent, GridColumnGroup group, int style) {
		super(parent, style);
		this.parent = parent;
		this.group = group;
		if (group != null) {
			group.addColumn(this);
		}
		parent.addColumn(this);
	}

	@Override
	protected void checkSubclass() {
	}

	public Grid getParent() {
		return parent;
	}

	public GridColumnGroup getColumnGroup() {
		return group;
	}

	/**
	 * Nebula's GridColumn calls checkWidget at the start of its getters and setters, which throws
	 * SWTException for a disposed column or for a call off the UI thread; most methods in this
	 * stub skip that check, so a disposed column still returns its values here.
	 */
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = Math.max(0, width);
		parent.layoutChanged();
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
		parent.redraw();
	}

	public GridCellRenderer getCellRenderer() {
		return cellRenderer;
	}

	public void setCellRenderer(GridCellRenderer cellRenderer) {
		this.cellRenderer = cellRenderer;
		parent.redraw();
	}

	public boolean isTree() {
		return tree;
	}

	public void setTree(boolean tree) {
		this.tree = tree;
		parent.redraw();
	}

	public void setSummary(boolean summary) {
		this.summary = summary;
		parent.layoutChanged();
	}

	/** Whether the column shows while its group is expanded. */
	public boolean isDetail() {
		return detail;
	}

	public void setDetail(boolean detail) {
		this.detail = detail;
		parent.layoutChanged();
	}

	/** Columns are not dragged to new places in this grid. */
	public void setMoveable(boolean moveable) {
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
		parent.redraw();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		parent.layoutChanged();
	}

	/** Shown, given its own flag and its group's state. */
	public boolean isVisible() {
		if (!visible) {
			return false;
		}
		if (group == null) {
			return true;
		}
		return group.getExpanded() ? detail : summary;
	}

	/** Whether the column shows check boxes. */
	public boolean isCheck() {
		return (getStyle() & SWT.CHECK) != 0;
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		parent.redraw();
	}

	public void addSelectionListener(SelectionListener listener) {
		TypedListener typed = new TypedListener(listener);
		addListener(SWT.Selection, typed);
		addListener(SWT.DefaultSelection, typed);
	}

	public void removeSelectionListener(SelectionListener listener) {
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	@Override
	public void dispose() {
		if (!isDisposed()) {
			if (group != null && !group.isDisposed()) {
				group.removeColumn(this);
			}
			parent.removeColumn(this);
		}
		super.dispose();
	}
}
