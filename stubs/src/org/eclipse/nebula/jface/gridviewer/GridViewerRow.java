/*
 * Stand-in for the Nebula Grid viewers' row: a GridItem seen as a JFace ViewerRow.
 */
package org.eclipse.nebula.jface.gridviewer;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public class GridViewerRow extends ViewerRow {
	private final GridItem item;

	public GridViewerRow(GridItem item) {
		this.item = item;
	}

	@Override
	public Rectangle getBounds(int columnIndex) {
		return item.getBounds(columnIndex);
	}

	@Override
	public Rectangle getBounds() {
		Rectangle first = item.getBounds(0);
		int width = 0;
		for (int i = 0; i < getColumnCount(); i++) {
			width += item.getParent().getColumn(i).isVisible() ? item.getParent().getColumn(i).getWidth() : 0;
		}
		return new Rectangle(first.x, first.y, width, first.height);
	}

	@Override
	public Widget getItem() {
		return item;
	}

	@Override
	public int getColumnCount() {
		return item.getParent().getColumnCount();
	}

	@Override
	public Image getImage(int columnIndex) {
		return item.getImage(columnIndex);
	}

	@Override
	public void setImage(int columnIndex, Image image) {
		item.setImage(columnIndex, image);
	}

	@Override
	public String getText(int columnIndex) {
		return item.getText(columnIndex);
	}

	@Override
	public void setText(int columnIndex, String text) {
		item.setText(columnIndex, text == null ? "" : text);
	}

	@Override
	public Color getBackground(int columnIndex) {
		return item.getBackground(columnIndex);
	}

	@Override
	public void setBackground(int columnIndex, Color color) {
		item.setBackground(columnIndex, color);
	}

	@Override
	public Color getForeground(int columnIndex) {
		return item.getForeground(columnIndex);
	}

	@Override
	public void setForeground(int columnIndex, Color color) {
		item.setForeground(columnIndex, color);
	}

	@Override
	public Font getFont(int columnIndex) {
		return item.getFont(columnIndex);
	}

	@Override
	public void setFont(int columnIndex, Font font) {
		item.setFont(columnIndex, font);
	}

	@Override
	public Control getControl() {
		return item.getParent();
	}

	/**
	 * This stub ignores sameLevel and only steps to the previous or next sibling under the same
	 * parent, giving null at either end. The JFace ViewerRow contract limits the search to sibling
	 * rows only when sameLevel is true.
	 */
	@Override
	public ViewerRow getNeighbor(int direction, boolean sameLevel) {
		GridItem[] items = item.getParentItem() == null ? item.getParent().getRootItems() : item.getParentItem().getItems();
		int index = java.util.Arrays.asList(items).indexOf(item) + (direction == ABOVE ? -1 : 1);
		return index >= 0 && index < items.length ? new GridViewerRow(items[index]) : null;
	}

	@Override
	public TreePath getTreePath() {
		java.util.LinkedList<Object> segments = new java.util.LinkedList<Object>();
		for (GridItem each = item; each != null; each = each.getParentItem()) {
			segments.addFirst(each.getData());
		}
		return new TreePath(segments.toArray());
	}

	@Override
	public Object clone() {
		return new GridViewerRow(item);
	}

	@Override
	public Object getElement() {
		return item.getData();
	}
}
