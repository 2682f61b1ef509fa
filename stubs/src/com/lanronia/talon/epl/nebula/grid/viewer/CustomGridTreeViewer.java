/*
 * Stand-in for the tools platform's grid tree viewer: a grid tree viewer whose header colours can
 * be configured.
 */
package com.lanronia.talon.epl.nebula.grid.viewer;

import org.eclipse.nebula.jface.gridviewer.GridTreeViewer;
import org.eclipse.nebula.widgets.grid.Grid;

public class CustomGridTreeViewer extends GridTreeViewer {

	public CustomGridTreeViewer(Grid grid) {
		super(grid);
	}

	public void configure(GridViewerConfiguration configuration) {
		getGrid().setHeaderColors(configuration.getHeaderBackgroundColor(), configuration.getHeaderHoverColor(),
				configuration.getHeaderMouseDownColor());
	}
}
