/*
 * Stand-in for the Nebula Grid's column group: a header over columns that, with SWT.TOGGLE, can be
 * collapsed to its summary columns.
 */
package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Item;

public class GridColumnGroup extends Item {
	private final Grid parent;
	private final List<GridColumn> columns = new ArrayList<GridColumn>();
	private boolean expanded = true;

	public GridColumnGroup(Grid parent, int style) {
		super(parent, style);
		this.parent = parent;
		parent.addGroup(this);
	}

	@Override
	protected void checkSubclass() {
	}

	void addColumn(GridColumn column) {
		columns.add(column);
	}

	void removeColumn(GridColumn column) {
		columns.remove(column);
	}

	public GridColumn[] getColumns() {
		return columns.toArray(new GridColumn[0]);
	}

	public Grid getParent() {
		return parent;
	}

	public boolean getExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		parent.layoutChanged();
	}

	/** Whether the header has a toggle. */
	public boolean isToggle() {
		return (getStyle() & SWT.TOGGLE) != 0;
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		parent.redraw();
	}

	@Override
	public void dispose() {
		if (!isDisposed()) {
			parent.removeGroup(this);
		}
		super.dispose();
	}
}
