/*
 * Nebula grid with a border, both scroll bars and multiple selection that tells one listener when
 * its own cell tooltip comes and goes. The callbacks are inverted: showing the grid's tooltip
 * calls hideToolTip on the listener, and hiding it calls showToolTip.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridColumnGroup;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class SQLExecutionGrid extends Grid {
    
    private IShowToolTipListener toolTipListener;

    public SQLExecutionGrid(Composite parent) {
        super(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
    }

    @Override
    protected void showToolTip(GridItem item, GridColumn column, GridColumnGroup columnGroup, Point point) {
        super.showToolTip(item, column, columnGroup, point);
        if (toolTipListener != null) {
            toolTipListener.hideToolTip();
        }
    }

    @Override
    protected void hideToolTip() {
        super.hideToolTip();
        if(toolTipListener != null) {
            toolTipListener.showToolTip();
        }
    }

    /**
     * Replaces any earlier listener; null stops the notifications.
     */
    public void setToolTipListener(IShowToolTipListener listener) {
        this.toolTipListener = listener;
    }
    
}
