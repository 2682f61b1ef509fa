/*
 * Stand-in for the tools platform's grid table viewer: a grid table viewer whose header colours
 * can be configured.
 */
package com.lanronia.talon.epl.nebula.grid.viewer;

import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.swt.widgets.Composite;

public class CustomGridTableViewer extends GridTableViewer {

	public CustomGridTableViewer(Composite parent, int style) {
		super(parent, style);
	}

	public void configure(GridViewerConfiguration configuration) {
		getGrid().setHeaderColors(configuration.getHeaderBackgroundColor(), configuration.getHeaderHoverColor(),
				configuration.getHeaderMouseDownColor());
	}
}
