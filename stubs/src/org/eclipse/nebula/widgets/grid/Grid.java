/*
 * Stand-in for the Nebula Grid: a table and tree drawn on a canvas. It has a header with column
 * groups (SWT.TOGGLE groups collapse to their summary columns), sortable column headers, tree
 * columns with expand toggles, check boxes (SWT.CHECK), multi-selection, per-cell renderers and
 * tooltips, and hit testing.
 *
 * Events: Selection (detail SWT.CHECK for a check box) and DefaultSelection with the item, Expand
 * and Collapse with the item before it changes, Selection on a column for a header click. Its own
 * mouse and key handling runs before any listener added later.
 */
package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.nebula.widgets.grid.internal.DefaultCellRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TypedListener;

public class Grid extends org.eclipse.swt.widgets.Canvas {
	private final List<GridColumn> columns = new ArrayList<GridColumn>();
	private final List<GridColumnGroup> groups = new ArrayList<GridColumnGroup>();
	private final List<GridItem> roots = new ArrayList<GridItem>();
	private final Set<GridItem> selection = new LinkedHashSet<GridItem>();
	private final boolean check;
	private final boolean multi;
	private List<GridItem> visibleItems;
	private GridItem focusItem;
	private GridItem anchorItem;
	private boolean headerVisible;
	private boolean linesVisible = true;
	private int topIndex;
	private int itemHeight = -1;
	private int scrollX;
	private GridColumn pressedColumn;
	private GridColumn hoverColumn;
	private GridColumn resizingColumn;
	private int resizeStart;
	private boolean toolTipShown;
	private Color headerBackground;
	private Color headerHover;
	private Color headerMouseDown;

	public Grid(Composite parent, int style) {
		super(parent, (style & SWT.BORDER) | SWT.V_SCROLL | SWT.H_SCROLL | SWT.DOUBLE_BUFFERED);
		check = (style & SWT.CHECK) != 0;
		multi = (style & SWT.MULTI) != 0;
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.Resize, e -> updateScrollBars());
		addListener(SWT.MouseDown, this::mouseDown);
		addListener(SWT.MouseUp, this::mouseUp);
		addListener(SWT.MouseMove, this::mouseMove);
		addListener(SWT.MouseExit, e -> {
			hoverColumn = null;
			hideToolTipIfShown();
			redraw();
		});
		addListener(SWT.MouseDoubleClick, this::mouseDoubleClick);
		addListener(SWT.KeyDown, this::keyDown);
		addListener(SWT.Traverse, e -> e.doit = e.detail != SWT.TRAVERSE_RETURN);
		addListener(SWT.FocusIn, e -> redraw());
		getVerticalBar().addListener(SWT.Selection, e -> {
			topIndex = getVerticalBar().getSelection();
			redraw();
		});
		getHorizontalBar().addListener(SWT.Selection, e -> {
			scrollX = getHorizontalBar().getSelection();
			redraw();
		});
	}

	// ---------------------------------------------------------------- structure

	void addColumn(GridColumn column) {
		columns.add(column);
		layoutChanged();
	}

	void removeColumn(GridColumn column) {
		columns.remove(column);
		layoutChanged();
	}

	void addGroup(GridColumnGroup group) {
		groups.add(group);
		layoutChanged();
	}

	void removeGroup(GridColumnGroup group) {
		groups.remove(group);
		layoutChanged();
	}

	void addRoot(GridItem item, int index) {
		if (index < 0 || index > roots.size()) {
			roots.add(item);
		} else {
			roots.add(index, item);
		}
		structureChanged();
	}

	void removeRoot(GridItem item) {
		roots.remove(item);
		structureChanged();
	}

	void itemDisposed(GridItem item) {
		selection.remove(item);
		if (focusItem == item) {
			focusItem = null;
		}
		if (anchorItem == item) {
			anchorItem = null;
		}
		structureChanged();
	}

	void structureChanged() {
		visibleItems = null;
		if (!isDisposed()) {
			updateScrollBars();
			redraw();
		}
	}

	void layoutChanged() {
		if (!isDisposed()) {
			updateScrollBars();
			redraw();
		}
	}

	/** The rows shown: items whose ancestors are all expanded, in tree order. */
	private List<GridItem> visible() {
		if (visibleItems == null) {
			visibleItems = new ArrayList<GridItem>();
			addVisible(roots, visibleItems);
		}
		return visibleItems;
	}

	private static void addVisible(List<GridItem> items, List<GridItem> result) {
		for (GridItem item : items) {
			result.add(item);
			if (item.isExpanded()) {
				addVisible(item.children(), result);
			}
		}
	}

	private static void addAll(List<GridItem> items, List<GridItem> result) {
		for (GridItem item : items) {
			result.add(item);
			addAll(item.children(), result);
		}
	}

	// ---------------------------------------------------------------- columns

	public int getColumnCount() {
		return columns.size();
	}

	public GridColumn[] getColumns() {
		return columns.toArray(new GridColumn[0]);
	}

	public GridColumn getColumn(int index) {
		return columns.get(index);
	}

	public int indexOf(GridColumn column) {
		return columns.indexOf(column);
	}

	/** The column at the point, over the header or the rows, or null. */
	public GridColumn getColumn(Point point) {
		int x = -scrollX;
		for (GridColumn column : columns) {
			if (column.isVisible()) {
				int width = column.getWidth();
				if (point.x >= x && point.x < x + width) {
					return column;
				}
				x += width;
			}
		}
		return null;
	}

	private int columnX(GridColumn column) {
		int x = -scrollX;
		for (GridColumn each : columns) {
			if (each == column) {
				return x;
			}
			if (each.isVisible()) {
				x += each.getWidth();
			}
		}
		return x;
	}

	private int totalWidth() {
		int width = 0;
		for (GridColumn column : columns) {
			if (column.isVisible()) {
				width += column.getWidth();
			}
		}
		return width;
	}

	// ---------------------------------------------------------------- items

	public int getItemCount() {
		List<GridItem> all = new ArrayList<GridItem>();
		addAll(roots, all);
		return all.size();
	}

	/** All items, roots and children, in tree order. */
	public GridItem[] getItems() {
		List<GridItem> all = new ArrayList<GridItem>();
		addAll(roots, all);
		return all.toArray(new GridItem[0]);
	}

	public GridItem getItem(int index) {
		return getItems()[index];
	}

	public int indexOf(GridItem item) {
		List<GridItem> all = new ArrayList<GridItem>();
		addAll(roots, all);
		return all.indexOf(item);
	}

	public int getRootItemCount() {
		return roots.size();
	}

	public GridItem[] getRootItems() {
		return roots.toArray(new GridItem[0]);
	}

	/** Adds or removes root items to reach the count. */
	public void setItemCount(int count) {
		while (roots.size() > count) {
			roots.get(roots.size() - 1).dispose();
		}
		while (roots.size() < count) {
			new GridItem(this, SWT.NONE);
		}
	}

	public void removeAll() {
		for (GridItem item : getRootItems()) {
			item.dispose();
		}
		selection.clear();
		focusItem = null;
		topIndex = 0;
		structureChanged();
	}

	public int getItemHeight() {
		if (itemHeight < 0) {
			GC gc = new GC(this);
			try {
				// The row height comes from the font alone, at least 18 pixels; Nebula's Grid
				// measures it through its cell renderers unless it has been set.
				itemHeight = Math.max(18, gc.getFontMetrics().getHeight() + 6);
			} finally {
				gc.dispose();
			}
		}
		return itemHeight;
	}

	@Override
	public void setFont(org.eclipse.swt.graphics.Font font) {
		super.setFont(font);
		itemHeight = -1;
		layoutChanged();
	}

	public int getHeaderHeight() {
		if (!headerVisible) {
			return 0;
		}
		// The header is one row, or two when there are groups, each as tall as an item row plus 2;
		// Nebula's Grid measures the header height through its header renderers.
		int row = getItemHeight() + 2;
		return groups.isEmpty() ? row : 2 * row;
	}

	/** The item at the point, or null over the header or below the last row. */
	public GridItem getItem(Point point) {
		if (point.y < getHeaderHeight() || point.x < -scrollX || point.x >= totalWidth() - scrollX) {
			return null;
		}
		int row = topIndex + (point.y - getHeaderHeight()) / getItemHeight();
		return row >= 0 && row < visible().size() ? visible().get(row) : null;
	}

	Rectangle getCellBounds(GridItem item, int column) {
		int row = visible().indexOf(item);
		if (row < 0 || column < 0 || column >= columns.size() || !columns.get(column).isVisible()) {
			return new Rectangle(0, 0, 0, 0);
		}
		int width = columns.get(column).getWidth();
		for (int i = 1; i <= item.getColumnSpan(column) && column + i < columns.size(); i++) {
			if (columns.get(column + i).isVisible()) {
				width += columns.get(column + i).getWidth();
			}
		}
		int height = getItemHeight();
		return new Rectangle(columnX(columns.get(column)), getHeaderHeight() + (row - topIndex) * height, width, height);
	}

	public void showItem(GridItem item) {
		for (GridItem parent = item.getParentItem(); parent != null; parent = parent.getParentItem()) {
			if (!parent.isExpanded()) {
				parent.setExpanded(true);
			}
		}
		int row = visible().indexOf(item);
		int rows = Math.max(1, (getClientArea().height - getHeaderHeight()) / getItemHeight());
		if (row >= 0 && row < topIndex) {
			topIndex = row;
		} else if (row >= topIndex + rows) {
			topIndex = row - rows + 1;
		}
		updateScrollBars();
		redraw();
	}

	// ---------------------------------------------------------------- selection

	public GridItem[] getSelection() {
		List<GridItem> selected = new ArrayList<GridItem>();
		for (GridItem item : getItems()) {
			if (selection.contains(item)) {
				selected.add(item);
			}
		}
		return selected.toArray(new GridItem[0]);
	}

	public int getSelectionCount() {
		return selection.size();
	}

	public int[] getSelectionIndices() {
		GridItem[] all = getItems();
		List<Integer> indices = new ArrayList<Integer>();
		for (int i = 0; i < all.length; i++) {
			if (selection.contains(all[i])) {
				indices.add(i);
			}
		}
		return indices.stream().mapToInt(Integer::intValue).toArray();
	}

	public boolean isSelected(GridItem item) {
		return selection.contains(item);
	}

	public void setSelection(GridItem[] items) {
		selection.clear();
		for (GridItem item : items) {
			if (item != null && !item.isDisposed() && (multi || selection.isEmpty())) {
				selection.add(item);
			}
		}
		if (items.length > 0 && items[0] != null) {
			focusItem = items[0];
			anchorItem = items[0];
		}
		redraw();
	}

	public void setSelection(int[] indices) {
		deselectAll();
		select(indices);
	}

	public void select(int[] indices) {
		GridItem[] all = getItems();
		for (int index : indices) {
			// With single selection an index is added only while nothing is selected, so select on
			// a grid that already has a selection changes nothing; Nebula's Grid clears the old
			// selection first in that mode.
			if (index >= 0 && index < all.length && (multi || selection.isEmpty())) {
				selection.add(all[index]);
			}
		}
		redraw();
	}

	public void select(int index) {
		select(new int[] { index });
	}

	public void deselectAll() {
		selection.clear();
		redraw();
	}

	public void showSelection() {
		GridItem[] selected = getSelection();
		if (selected.length > 0) {
			showItem(selected[0]);
		}
	}

	public GridItem getFocusItem() {
		return focusItem;
	}

	public void setFocusItem(GridItem item) {
		focusItem = item;
		redraw();
	}

	// ---------------------------------------------------------------- look

	public void setHeaderVisible(boolean visible) {
		headerVisible = visible;
		layoutChanged();
	}

	public void setLinesVisible(boolean visible) {
		linesVisible = visible;
		redraw();
	}

	public boolean getLinesVisible() {
		return linesVisible;
	}

	/** The header's colours: normal, under the mouse, and pressed; null for the default. */
	public void setHeaderColors(Color background, Color hover, Color mouseDown) {
		headerBackground = background;
		headerHover = hover;
		headerMouseDown = mouseDown;
		redraw();
	}

	// ---------------------------------------------------------------- listeners

	public void addSelectionListener(SelectionListener listener) {
		TypedListener typed = new TypedListener(listener);
		addListener(SWT.Selection, typed);
		addListener(SWT.DefaultSelection, typed);
	}

	public void removeSelectionListener(SelectionListener listener) {
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	public void addTreeListener(TreeListener listener) {
		TypedListener typed = new TypedListener(listener);
		addListener(SWT.Expand, typed);
		addListener(SWT.Collapse, typed);
	}

	// ---------------------------------------------------------------- tooltips

	/** Shows the tooltip of a cell. */
	protected void showToolTip(GridItem item, GridColumn column, GridColumnGroup group, Point location) {
		setToolTipText(item.getToolTipText(indexOf(column)));
		toolTipShown = true;
	}

	/** Hides the cell tooltip. */
	protected void hideToolTip() {
		setToolTipText(null);
		toolTipShown = false;
	}

	private void hideToolTipIfShown() {
		if (toolTipShown) {
			hideToolTip();
		}
	}

	// ---------------------------------------------------------------- painting

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setBackground(getBackground());
		gc.fillRectangle(area);
		int height = getItemHeight();
		int top = getHeaderHeight();
		List<GridItem> rows = visible();
		for (int row = topIndex; row < rows.size() && top + (row - topIndex) * height < area.height; row++) {
			GridItem item = rows.get(row);
			int skip = 0;
			for (int index = 0; index < columns.size(); index++) {
				GridColumn column = columns.get(index);
				if (skip > 0) {
					skip -= column.isVisible() ? 1 : 0;
					continue;
				}
				if (!column.isVisible()) {
					continue;
				}
				Rectangle bounds = getCellBounds(item, index);
				if (bounds.x + bounds.width < 0 || bounds.x > area.width) {
					skip = item.getColumnSpan(index);
					continue;
				}
				GridCellRenderer renderer = column.getCellRenderer();
				renderer.setBounds(bounds);
				renderer.setColumn(index);
				renderer.setSelected(selection.contains(item));
				renderer.setTree(column.isTree());
				renderer.setCheck(isCheckColumn(index));
				renderer.setDisplay(getDisplay());
				gc.setClipping(bounds);
				renderer.paint(gc, item);
				gc.setClipping((Rectangle) null);
				skip = item.getColumnSpan(index);
			}
			if (item == focusItem && isFocusControl()) {
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
				gc.drawFocus(-scrollX, top + (row - topIndex) * height, Math.max(1, totalWidth()), height);
			}
		}
		if (headerVisible) {
			paintHeader(gc);
		}
	}

	private boolean isCheckColumn(int index) {
		if (columns.get(index).isCheck()) {
			return true;
		}
		if (!check || index != 0) {
			return false;
		}
		for (GridColumn column : columns) {
			if (column.isCheck()) {
				return false;
			}
		}
		return true;
	}

	private void paintHeader(GC gc) {
		int rowHeight = getHeaderHeight() / (groups.isEmpty() ? 1 : 2);
		Color normal = headerBackground != null ? headerBackground : getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		gc.setBackground(normal);
		gc.fillRectangle(0, 0, getClientArea().width, getHeaderHeight());
		for (GridColumn column : columns) {
			if (!column.isVisible()) {
				continue;
			}
			int x = columnX(column);
			int y = column.getColumnGroup() == null ? 0 : rowHeight;
			int h = getHeaderHeight() - y;
			Color background = column == pressedColumn && headerMouseDown != null ? headerMouseDown
					: column == hoverColumn && headerHover != null ? headerHover : normal;
			paintHeaderCell(gc, x, y, column.getWidth(), h, background, column.getText());
			if (column.getSort() != SWT.NONE) {
				int ax = x + column.getWidth() - 12;
				int ay = y + h / 2;
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
				gc.fillPolygon(column.getSort() == SWT.UP ? new int[] { ax, ay + 2, ax + 8, ay + 2, ax + 4, ay - 3 }
						: new int[] { ax, ay - 2, ax + 8, ay - 2, ax + 4, ay + 3 });
			}
		}
		for (GridColumnGroup group : groups) {
			int left = Integer.MAX_VALUE;
			int right = Integer.MIN_VALUE;
			for (GridColumn column : group.getColumns()) {
				if (column.isVisible()) {
					left = Math.min(left, columnX(column));
					right = Math.max(right, columnX(column) + column.getWidth());
				}
			}
			if (left < right) {
				String text = group.getText() + (group.isToggle() ? (group.getExpanded() ? "  [-]" : "  [+]") : "");
				paintHeaderCell(gc, left, 0, right - left, rowHeight, normal, text);
			}
		}
	}

	private void paintHeaderCell(GC gc, int x, int y, int width, int height, Color background, String text) {
		gc.setBackground(background);
		gc.fillRectangle(x, y, width, height);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawRectangle(x, y, width - 1, height - 1);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		gc.setClipping(x, y, Math.max(0, width - 14), height);
		gc.drawString(text == null ? "" : text, x + 4, y + (height - gc.getFontMetrics().getHeight()) / 2, true);
		gc.setClipping((Rectangle) null);
	}

	/** The group whose header row holds the point, or null. */
	private GridColumnGroup getGroup(Point point) {
		if (groups.isEmpty() || point.y >= getHeaderHeight() / 2) {
			return null;
		}
		GridColumn column = getColumn(point);
		return column == null ? null : column.getColumnGroup();
	}

	private void updateScrollBars() {
		if (isDisposed()) {
			return;
		}
		Rectangle area = getClientArea();
		int rows = Math.max(1, (area.height - getHeaderHeight()) / getItemHeight());
		ScrollBar vertical = getVerticalBar();
		int count = visible().size();
		topIndex = Math.max(0, Math.min(topIndex, count - rows));
		vertical.setValues(topIndex, 0, Math.max(count, 1), Math.min(rows, Math.max(count, 1)), 1, rows);
		vertical.setVisible(count > rows);
		ScrollBar horizontal = getHorizontalBar();
		int width = totalWidth();
		scrollX = Math.max(0, Math.min(scrollX, width - area.width));
		horizontal.setValues(scrollX, 0, Math.max(width, 1), Math.max(1, Math.min(area.width, width)), 10, Math.max(1, area.width));
		horizontal.setVisible(width > area.width);
	}

	// ---------------------------------------------------------------- input

	private void mouseDown(Event e) {
		Point point = new Point(e.x, e.y);
		if (headerVisible && e.y < getHeaderHeight()) {
			GridColumnGroup group = getGroup(point);
			if (group != null) {
				if (group.isToggle() && e.button == 1) {
					group.setExpanded(!group.getExpanded());
				}
				return;
			}
			for (GridColumn column : columns) {
				int edge = columnX(column) + column.getWidth();
				if (column.isVisible() && Math.abs(e.x - edge) <= 3) {
					resizingColumn = column;
					resizeStart = e.x - column.getWidth();
					return;
				}
			}
			pressedColumn = getColumn(point);
			redraw();
			return;
		}
		GridItem item = getItem(point);
		if (item == null) {
			return;
		}
		GridColumn column = getColumn(point);
		int index = column == null ? -1 : indexOf(column);
		if (column != null && e.button == 1) {
			int x = columnX(column) + 2;
			if (column.isTree()) {
				x += item.getLevel() * DefaultCellRenderer.INDENT;
				if (item.hasChildren() && e.x >= x && e.x < x + DefaultCellRenderer.INDENT) {
					setExpanded(item, !item.isExpanded());
					return;
				}
				x += DefaultCellRenderer.INDENT;
			}
			if (isCheckColumn(index) && e.x >= x && e.x < x + DefaultCellRenderer.CHECK_SIZE + 2) {
				item.setChecked(!item.getChecked());
				Event check = new Event();
				check.item = item;
				check.detail = SWT.CHECK;
				notifyListeners(SWT.Selection, check);
				return;
			}
		}
		if (e.button == 3 && selection.contains(item)) {
			focusItem = item;
			redraw();
			return;
		}
		select(item, (e.stateMask & SWT.MOD1) != 0, (e.stateMask & SWT.MOD2) != 0);
	}

	/** Selects as a click does, with Ctrl (toggle) or Shift (range), and tells the listeners. */
	private void select(GridItem item, boolean toggle, boolean range) {
		if (multi && range && anchorItem != null) {
			List<GridItem> rows = visible();
			int from = rows.indexOf(anchorItem);
			int to = rows.indexOf(item);
			selection.clear();
			for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
				selection.add(rows.get(i));
			}
		} else if (multi && toggle) {
			if (!selection.remove(item)) {
				selection.add(item);
			}
			anchorItem = item;
		} else {
			selection.clear();
			selection.add(item);
			anchorItem = item;
		}
		focusItem = item;
		showItem(item);
		Event event = new Event();
		event.item = item;
		notifyListeners(SWT.Selection, event);
	}

	/** Expands or collapses, telling the tree listeners first. */
	private void setExpanded(GridItem item, boolean expanded) {
		Event event = new Event();
		event.item = item;
		notifyListeners(expanded ? SWT.Expand : SWT.Collapse, event);
		if (!item.isDisposed()) {
			item.setExpanded(expanded);
		}
	}

	private void mouseUp(Event e) {
		if (resizingColumn != null) {
			resizingColumn = null;
			return;
		}
		GridColumn pressed = pressedColumn;
		pressedColumn = null;
		if (pressed != null && !pressed.isDisposed() && pressed == getColumn(new Point(e.x, e.y)) && e.y < getHeaderHeight()) {
			Event event = new Event();
			event.item = pressed;
			pressed.notifyListeners(SWT.Selection, event);
		}
		if (!isDisposed()) {
			redraw();
		}
	}

	private void mouseMove(Event e) {
		Point point = new Point(e.x, e.y);
		if (resizingColumn != null) {
			resizingColumn.setWidth(Math.max(4, e.x - resizeStart));
			return;
		}
		GridColumn column = headerVisible && e.y < getHeaderHeight() ? getColumn(point) : null;
		if (column != hoverColumn) {
			hoverColumn = column;
			redraw();
		}
		GridItem item = getItem(point);
		GridColumn cellColumn = getColumn(point);
		String text = item == null || cellColumn == null ? null : item.getToolTipText(indexOf(cellColumn));
		if (text != null) {
			showToolTip(item, cellColumn, null, point);
		} else {
			hideToolTipIfShown();
		}
	}

	private void mouseDoubleClick(Event e) {
		GridItem item = getItem(new Point(e.x, e.y));
		if (item != null && e.button == 1) {
			Event event = new Event();
			event.item = item;
			notifyListeners(SWT.DefaultSelection, event);
		}
	}

	private void keyDown(Event e) {
		List<GridItem> rows = visible();
		int row = focusItem == null ? -1 : rows.indexOf(focusItem);
		switch (e.keyCode) {
		case SWT.ARROW_UP:
			if (row > 0) {
				select(rows.get(row - 1), false, (e.stateMask & SWT.MOD2) != 0);
			}
			break;
		case SWT.ARROW_DOWN:
			if (row + 1 < rows.size()) {
				select(rows.get(row + 1), false, (e.stateMask & SWT.MOD2) != 0);
			}
			break;
		case SWT.ARROW_RIGHT:
			if (focusItem != null && focusItem.hasChildren() && !focusItem.isExpanded()) {
				setExpanded(focusItem, true);
			}
			break;
		case SWT.ARROW_LEFT:
			if (focusItem != null && focusItem.isExpanded()) {
				setExpanded(focusItem, false);
			}
			break;
		case SWT.CR:
		case SWT.KEYPAD_CR:
			if (focusItem != null) {
				Event event = new Event();
				event.item = focusItem;
				notifyListeners(SWT.DefaultSelection, event);
			}
			break;
		default:
			if (e.character == ' ' && focusItem != null && check) {
				focusItem.setChecked(!focusItem.getChecked());
				Event event = new Event();
				event.item = focusItem;
				event.detail = SWT.CHECK;
				notifyListeners(SWT.Selection, event);
			}
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int width = wHint != SWT.DEFAULT ? wHint : Math.max(64, totalWidth() + 4);
		int height = hHint != SWT.DEFAULT ? hHint : getHeaderHeight() + Math.max(1, Math.min(visible().size(), 10)) * getItemHeight() + 4;
		return new Point(width, height);
	}
}
