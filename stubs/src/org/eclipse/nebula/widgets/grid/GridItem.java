/*
 * Stand-in for the Nebula Grid's item: a row with a text, image, colours, font, tooltip and
 * column span per column, a check state, and child items.
 */
package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;

public class GridItem extends Item {
	private final Grid grid;
	private final GridItem parentItem;
	private final List<GridItem> children = new ArrayList<GridItem>();
	private final Map<Integer, String> texts = new HashMap<Integer, String>();
	private final Map<Integer, Image> images = new HashMap<Integer, Image>();
	private final Map<Integer, Color> foregrounds = new HashMap<Integer, Color>();
	private final Map<Integer, Color> backgrounds = new HashMap<Integer, Color>();
	private final Map<Integer, Font> fonts = new HashMap<Integer, Font>();
	private final Map<Integer, String> toolTips = new HashMap<Integer, String>();
	private final Map<Integer, Integer> spans = new HashMap<Integer, Integer>();
	/**
	 * One check state for the whole row; Nebula's GridItem also keeps a check state per column.
	 */
	private boolean checked;
	private boolean expanded;

	public GridItem(Grid parent, int style) {
		this(parent, style, -1);
	}

	public GridItem(Grid parent, int style, int index) {
		super(parent, style);
		grid = parent;
		parentItem = null;
		grid.addRoot(this, index);
	}

	public GridItem(GridItem parent, int style) {
		this(parent, style, -1);
	}

	public GridItem(GridItem parent, int style, int index) {
		super(parent, style);
		grid = parent.grid;
		parentItem = parent;
		if (index < 0 || index > parent.children.size()) {
			parent.children.add(this);
		} else {
			parent.children.add(index, this);
		}
		grid.structureChanged();
	}

	@Override
	protected void checkSubclass() {
	}

	public Grid getParent() {
		return grid;
	}

	public GridItem getParentItem() {
		return parentItem;
	}

	/** The depth below the roots; 0 for a root. */
	public int getLevel() {
		return parentItem == null ? 0 : parentItem.getLevel() + 1;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public int getItemCount() {
		return children.size();
	}

	public GridItem[] getItems() {
		return children.toArray(new GridItem[0]);
	}

	public GridItem getItem(int index) {
		return children.get(index);
	}

	public int indexOf(GridItem item) {
		return children.indexOf(item);
	}

	List<GridItem> children() {
		return children;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/** Expands or collapses without events. */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		grid.structureChanged();
	}

	public String getText(int column) {
		String text = texts.get(column);
		return text == null ? "" : text;
	}

	public void setText(int column, String text) {
		texts.put(column, text);
		grid.redraw();
	}

	@Override
	public String getText() {
		return getText(0);
	}

	@Override
	public void setText(String text) {
		setText(0, text);
	}

	public Image getImage(int column) {
		return images.get(column);
	}

	public void setImage(int column, Image image) {
		images.put(column, image);
		grid.redraw();
	}

	public Color getForeground(int column) {
		Color color = foregrounds.get(column);
		return color != null ? color : grid.getForeground();
	}

	public void setForeground(int column, Color color) {
		foregrounds.put(column, color);
		grid.redraw();
	}

	public Color getBackground(int column) {
		Color color = backgrounds.get(column);
		return color != null ? color : grid.getBackground();
	}

	public void setBackground(int column, Color color) {
		backgrounds.put(column, color);
		grid.redraw();
	}

	public Font getFont(int column) {
		// Gives null for a cell with no font of its own, where Nebula's GridItem falls back to the
		// item's font and then the grid's.
		return fonts.get(column);
	}

	public void setFont(int column, Font font) {
		fonts.put(column, font);
		grid.redraw();
	}

	public String getToolTipText(int column) {
		return toolTips.get(column);
	}

	public void setToolTipText(int column, String text) {
		toolTips.put(column, text);
	}

	public int getColumnSpan(int column) {
		Integer span = spans.get(column);
		return span == null ? 0 : span;
	}

	/** The cell spans this many more columns to its right. */
	public void setColumnSpan(int column, int span) {
		spans.put(column, span);
		grid.redraw();
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		grid.redraw();
	}

	/** The cell's bounds in the grid, spans included; empty when the cell is not shown. */
	public Rectangle getBounds(int column) {
		return grid.getCellBounds(this, column);
	}

	/** Forgets the texts and other cell values. */
	public void clear() {
		texts.clear();
		images.clear();
		foregrounds.clear();
		backgrounds.clear();
		fonts.clear();
		toolTips.clear();
		spans.clear();
		checked = false;
		setData(null);
		grid.redraw();
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		for (GridItem child : getItems()) {
			child.dispose();
		}
		if (parentItem != null) {
			parentItem.children.remove(this);
		} else {
			grid.removeRoot(this);
		}
		grid.itemDisposed(this);
		super.dispose();
	}
}
