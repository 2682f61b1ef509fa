/*
 * Shows a JFace tooltip over the column headers of the SQL execution grid, carrying the
 * description of each column's main statistic. The grid reports through IShowToolTipListener when
 * its own cell tooltip appears or goes away, and canShowToolTip mirrors that, so the header tip is
 * hidden whenever the grid shows its own. shouldCreateToolTip checks that flag along with the
 * mouse position on each hover.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable;

import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.ColumnType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;

public class HeaderToolTipSupport extends DefaultToolTip implements IShowToolTipListener {
    
    private SQLStatementExecutionGridTreeViewer viewer;
    /**
     * Starts false, so no header tip appears until the grid has hidden its own tooltip at least
     * once.
     */
    private boolean canShowToolTip;

    /**
     * The viewer's grid must be a SQLExecutionGrid, or the cast below fails.
     */
    protected HeaderToolTipSupport(SQLStatementExecutionGridTreeViewer viewer, int style) {
        // Passing false for manual activation lets the tooltip react to mouse events on the grid
        // control by itself.
        super(viewer.getControl(), style, false);
        this.viewer = viewer;
        
        ((SQLExecutionGrid)viewer.getGrid()).setToolTipListener(this);
    }

    protected boolean shouldCreateToolTip(Event event) {
        Point point = new Point(event.x, event.y);
        SQLExecutionGrid grid = (SQLExecutionGrid) event.widget;
        GridItem item = grid.getItem(point);
        // Only the header strip qualifies: no row under the point and y above the header height,
        // so with a 24 pixel header a hover at y 10 goes on to the column lookup.
        if(item == null && event.y < grid.getHeaderHeight()){
            GridColumn headerColumn = grid.getColumn(point);
            if (headerColumn == null) return false;
            IColumnConfiguration config = (IColumnConfiguration) headerColumn.getData();
            // BARS columns get no tip, and no column gets one while the grid's own tip is up.
            if(config != null && config.getType() != ColumnType.BARS && canShowToolTip) {
                IStatistic statistic = viewer.getStatistic(config.getMainStatistic());
                setText(statistic.getDescription());
                return true;
            }
        }
        return false;
    }

    public static void enableFor(SQLStatementExecutionGridTreeViewer viewer) {
        // The instance need not be kept here; the grid holds it as its tooltip listener.
        new HeaderToolTipSupport(viewer, ToolTip.NO_RECREATE);
    }

    @Override
    public void hideToolTip() {
        canShowToolTip = false;
        hide();
    }

    @Override
    public void showToolTip() {
        canShowToolTip = true;
    }

}
