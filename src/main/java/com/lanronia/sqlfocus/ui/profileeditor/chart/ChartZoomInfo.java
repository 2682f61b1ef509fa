/*
 * Immutable pair of flags that tells callers whether the chart can zoom in and whether it can zoom
 * out.
 */
package com.lanronia.sqlfocus.ui.profileeditor.chart;

public class ChartZoomInfo {

	private boolean canZoomIn;
	private boolean canZoomOut;
	
	public ChartZoomInfo(boolean canZoomIn, boolean canZoomOut) {
		this.canZoomIn = canZoomIn;
		this.canZoomOut = canZoomOut;
	}

	public boolean canZoomIn() {
		return canZoomIn;
	}

	public boolean canZoomOut() {
		return canZoomOut;
	}
	
}
