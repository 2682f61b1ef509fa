/*
 * The auto range always includes zero and never spans less than 1.0, so a chart with no activity
 * still has a scale of one session.
 */
package com.lanronia.sqlfocus.ui.profileeditor.chart;

import org.jfree.chart.axis.NumberAxis;

/**
 * The chart's axis of active sessions: it starts at 0 and spans at least one session.
 */
public class CustomNumberAxis extends NumberAxis {
	private static final long serialVersionUID = 1L;

	public CustomNumberAxis(String label) {
		super(label);
		setAutoRangeIncludesZero(true);
		setAutoRangeMinimumSize(1.0);
	}
}
