/*
 * A legend taking its items from the plot, drawn in a 9-point sans-serif font with no frame.
 */
package com.lanronia.sqlfocus.ui.profileeditor.chart;

import java.awt.Font;

import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.title.LegendTitle;
import org.jfree.ui.RectangleInsets;

/**
 * The chart's legend: the wait classes of its plot in a small font, without a border.
 */
public class CustomLegendTitle extends LegendTitle {
	private static final long serialVersionUID = 1L;

	public CustomLegendTitle(ScrollableXYPlot plot) {
		super(plot);
		setItemFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
		setFrame(BlockBorder.NONE);
		// Padding of 2 on the left and 4 on the right of each label keeps items compact side by
		// side.
		setItemLabelPadding(new RectangleInsets(0, 2, 0, 4));
	}
}
