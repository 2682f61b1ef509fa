/*
 * A grid column that disposes its disposable cell renderer together with itself. It can also
 * stretch to fill whatever grid width the other columns leave.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridCellRenderer;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridColumnGroup;

public class DisposableGridColumn extends GridColumn {
	private AbstractDisposableCellRenderer renderer;
	private boolean expand;
	
	public DisposableGridColumn(Grid parent, boolean expand, int style) {
		super(parent, style);
		this.expand = expand;
	}

	public DisposableGridColumn(GridColumnGroup parent, boolean expand, int style) {
		super(parent, style);
		this.expand = expand;
	}

	public void dispose() {
		if (renderer != null) {
			renderer.dispose();
		}
		super.dispose();
	}
	
	public void setCellRenderer(GridCellRenderer cellRenderer) {
		if (cellRenderer instanceof AbstractDisposableCellRenderer) {
			// The renderer is kept so dispose can release it; other renderer types are only handed
			// to the grid.
			renderer = (AbstractDisposableCellRenderer)cellRenderer;
		}
		super.setCellRenderer(cellRenderer);
	}
	
	public int getWidth() {
		if (expand) {
			int w = getParent().getClientArea().width;
	
			for (GridColumn column : getParent().getColumns())
				if (!column.equals(this)) {
					w -= column.getWidth();
				}

			// Example: a 500-pixel client area, other columns of 150 and 100 pixels, and a
			// 17-pixel scrollbar leave 233 pixels. The column's own set width is used instead if
			// it is larger.
			return Math.max(w - getParent().getVerticalBar().getSize().x, super.getWidth());
		}
		else {
			return super.getWidth();
		}
	}
}
