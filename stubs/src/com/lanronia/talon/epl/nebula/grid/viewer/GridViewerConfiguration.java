/*
 * Stand-in for the tools platform's grid header colours.
 */
package com.lanronia.talon.epl.nebula.grid.viewer;

import org.eclipse.swt.graphics.Color;

public class GridViewerConfiguration {
	private Color headerBackgroundColor;
	private Color headerHoverColor;
	private Color headerMouseDownColor;

	public Color getHeaderBackgroundColor() {
		return headerBackgroundColor;
	}

	public void setHeaderBackgroundColor(Color color) {
		headerBackgroundColor = color;
	}

	public Color getHeaderHoverColor() {
		return headerHoverColor;
	}

	public void setHeaderHoverColor(Color color) {
		headerHoverColor = color;
	}

	public Color getHeaderMouseDownColor() {
		return headerMouseDownColor;
	}

	public void setHeaderMouseDownColor(Color color) {
		headerMouseDownColor = color;
	}
}
