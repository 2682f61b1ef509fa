/*
 * Stand-in for the Nebula Grid's default cell renderer: background, tree indent and toggle,
 * check box, image and text of a cell.
 */
package org.eclipse.nebula.widgets.grid.internal;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridCellRenderer;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public class DefaultCellRenderer extends GridCellRenderer {

	/** Width of one tree level and of the toggle. */
	public static final int INDENT = 16;
	/** Size of the check box. */
	public static final int CHECK_SIZE = 13;

	/**
	 * Draws no focus rectangle, unlike Nebula's renderer, which marks the focused cell.
	 */
	@Override
	public void paint(GC gc, Object value) {
		GridItem item = (GridItem) value;
		Grid grid = item.getParent();
		Rectangle bounds = getBounds();
		Color background = isSelected() ? getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION) : item.getBackground(getColumn());
		gc.setBackground(background == null ? grid.getBackground() : background);
		gc.fillRectangle(bounds);
		int x = bounds.x + 2;
		int middle = bounds.y + bounds.height / 2;
		if (isTree()) {
			x += item.getLevel() * INDENT;
			if (item.hasChildren()) {
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
				int[] triangle = item.isExpanded() ? new int[] { x + 2, middle - 2, x + 10, middle - 2, x + 6, middle + 3 }
						: new int[] { x + 4, middle - 4, x + 9, middle, x + 4, middle + 4 };
				gc.fillPolygon(triangle);
			}
			x += INDENT;
		}
		if (isCheck()) {
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			gc.fillRectangle(x, middle - CHECK_SIZE / 2, CHECK_SIZE, CHECK_SIZE);
			gc.drawRectangle(x, middle - CHECK_SIZE / 2, CHECK_SIZE, CHECK_SIZE);
			if (item.getChecked()) {
				gc.setLineWidth(2);
				gc.drawPolyline(new int[] { x + 3, middle, x + 6, middle + 3, x + 11, middle - 3 });
				gc.setLineWidth(1);
			}
			x += CHECK_SIZE + 4;
		}
		Image image = item.getImage(getColumn());
		if (image != null) {
			Rectangle size = image.getBounds();
			gc.drawImage(image, x, middle - size.height / 2);
			x += size.width + 2;
		}
		String text = item.getText(getColumn());
		if (text != null && !text.isEmpty()) {
			Color foreground = isSelected() ? getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT) : item.getForeground(getColumn());
			gc.setForeground(foreground == null ? grid.getForeground() : foreground);
			if (item.getFont(getColumn()) != null) {
				gc.setFont(item.getFont(getColumn()));
			}
			int available = bounds.x + bounds.width - 2 - x;
			// Line breaks become spaces and the text is cut to one line with "..."; Nebula's
			// renderer wraps the text instead when word wrap is on.
			text = shorten(gc, text.replace('\n', ' ').replace('\r', ' '), available);
			int width = gc.stringExtent(text).x;
			int alignment = grid.getColumnCount() > getColumn() ? grid.getColumn(getColumn()).getAlignment() : SWT.LEFT;
			int textX = alignment == SWT.RIGHT ? bounds.x + bounds.width - 3 - width
					: alignment == SWT.CENTER ? x + (available - width) / 2 : x;
			gc.drawString(text, Math.max(x, textX), middle - gc.getFontMetrics().getHeight() / 2, true);
			gc.setFont(grid.getFont());
		}
		if (grid.getLinesVisible()) {
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
			gc.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
			gc.drawLine(bounds.x + bounds.width - 1, bounds.y, bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
		}
	}

	private static String shorten(GC gc, String text, int width) {
		if (gc.stringExtent(text).x <= width) {
			return text;
		}
		for (int length = text.length() - 1; length > 0; length--) {
			String shorter = text.substring(0, length) + "...";
			if (gc.stringExtent(shorter).x <= width) {
				return shorter;
			}
		}
		return "";
	}
}
