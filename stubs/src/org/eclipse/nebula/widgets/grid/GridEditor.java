/*
 * Stand-in for the Nebula Grid's cell editor placement.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Ignores ControlEditor's alignment, grab and minimum sizes, which Nebula's GridEditor applies.
 */
public class GridEditor extends ControlEditor {
	private GridItem item;
	private int column = -1;

	public GridEditor(Grid grid) {
		super(grid);
	}

	/** Places the control over the item's cell in the column. */
	public void setEditor(Control control, GridItem item, int column) {
		this.item = item;
		this.column = column;
		setEditor(control);
		layout();
	}

	@Override
	public void layout() {
		if (item != null && !item.isDisposed() && getEditor() != null && !getEditor().isDisposed()) {
			Rectangle bounds = item.getBounds(column);
			getEditor().setBounds(bounds);
		}
	}
}
