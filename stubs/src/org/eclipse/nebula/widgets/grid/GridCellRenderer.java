/*
 * Stand-in for the Nebula Grid's cell renderer: paints one cell of an item. The grid sets the
 * renderer's state (bounds, column, selection) before each paint.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public abstract class GridCellRenderer {
	private Rectangle bounds = new Rectangle(0, 0, 0, 0);
	private int column;
	private boolean selected;
	private boolean tree;
	private boolean check;
	private Display display;

	/** Paints the value, a GridItem. */
	public abstract void paint(GC gc, Object value);

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isTree() {
		return tree;
	}

	public void setTree(boolean tree) {
		this.tree = tree;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public Display getDisplay() {
		return display;
	}

	public void setDisplay(Display display) {
		this.display = display;
	}
}
