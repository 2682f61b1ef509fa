/*
 * Draws the stacked activity bars, one series per statistic, in the order given to the
 * constructor. Colours come from StatisticColorProvider, and any extra series is drawn
 * transparent. Whether a bar is highlighted depends on the plot's marker and on the dataset's
 * shown window. Highlighted bars get a black outline, a thicker stroke and a tooltip summing the
 * whole stack.
 */
package com.lanronia.sqlfocus.ui.profileeditor.chart;

import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.reporting.util.StatisticColorProvider;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.graphics.RGB;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * Draws the chart's bars stacked, a series per wait class in the colours of its statistic. The
 * placeholder series is not drawn. Bars in the selected period are outlined in black and their
 * tooltip tells the period's bar and its total.
 */
public class BarRendererWithHighlight extends StackedXYBarRenderer {
	private static final long serialVersionUID = 1L;

	/**
	 * Index i is series i. Series past the end of the array are treated as placeholders.
	 */
	private final StatisticEnum[] statistics;

	/** A renderer for series of these statistics, in this order. */
	public BarRendererWithHighlight(StatisticEnum[] statistics) {
		this.statistics = statistics;
		setShadowVisible(false);
		// Flat bar painting with no gradient, matching the removed shadow.
		setBarPainter(new org.jfree.chart.renderer.xy.StandardXYBarPainter());
	}

	/** The statistic the series stands for, or null for the placeholder. */
	public StatisticEnum getStatistic(int series) {
		// Any series index at or beyond the array length counts as a placeholder, not only one.
		return series < statistics.length ? statistics[series] : null;
	}

	@Override
	public Paint getSeriesPaint(int series) {
		StatisticEnum statistic = getStatistic(series);
		if (statistic == null) {
			// Fully transparent, so the placeholder still takes its height in the stack but isn't
			// visible.
			return new Color(0, 0, 0, 0);
		}
		RGB rgb = StatisticColorProvider.getLightRGB(statistic);
		return new Color(rgb.red, rgb.green, rgb.blue);
	}

	@Override
	public Paint getItemPaint(int series, int item) {
		// Every item of a series takes the series colour, ignoring per-item paint.
		return getSeriesPaint(series);
	}

	@Override
	public Paint getItemOutlinePaint(int series, int item) {
		if (getStatistic(series) == null) {
			return new Color(0, 0, 0, 0);
		}
		// A highlighted bar gets a black outline on every real series, while the placeholder's
		// outline stays transparent.
		return isHighlighted(item) ? Color.BLACK : super.getItemOutlinePaint(series, item);
	}

	@Override
	public java.awt.Stroke getItemOutlineStroke(int series, int item) {
		// Highlighted items get a 1.5 stroke, the placeholder included, though its paint is
		// transparent.
		return isHighlighted(item) ? new BasicStroke(1.5f) : super.getItemOutlineStroke(series, item);
	}

	/** Whether the bar is in the plot's selected period. */
	public boolean isHighlighted(int item) {
		XYPlot plot = getPlot();
		// Only a ScrollableXYPlot has a marker. The item must lie within series 0's shown count.
		if (!(plot instanceof ScrollableXYPlot) || plot.getDataset() == null || item >= plot.getDataset().getItemCount(0)) {
			return false;
		}
		ScrollableXYPlot scrollable = (ScrollableXYPlot) plot;
		// Casts to BoundedTimeTableXYDataset, so item indexes the shown window and the start is
		// the real bar start.
		double start = ((BoundedTimeTableXYDataset) plot.getDataset()).getStartXValue(0, item);
		// A NaN marker start means no selection. The range is half-open: with a marker from 10000
		// to 20000, bars starting at 10000 and 15000 are highlighted and the one at 20000 is not.
		return !Double.isNaN(scrollable.getMarkerStart()) && start >= scrollable.getMarkerStart() && start < scrollable.getMarkerEnd();
	}

	@Override
	public XYToolTipGenerator getToolTipGenerator(int series, int item) {
		if (!isHighlighted(item)) {
			return super.getToolTipGenerator(series, item);
		}
		// Built on each call. The total adds every series at item i, placeholder included,
		// counting null as 0.
		return (XYDataset dataset, int s, int i) -> {
			double total = 0;
			for (int each = 0; each < dataset.getSeriesCount(); each++) {
				Number value = dataset.getY(each, i);
				total += value == null ? 0 : value.doubleValue();
			}
			// Value and total print to two decimals: values 1.5 and 0.25 in the stack show a total
			// of 1.75.
			DecimalFormat number = new DecimalFormat("0.00");
			return Messages.BarRendererWithHighlight_3 + " - " + Messages.BarRendererWithHighlight_0
					+ new SimpleDateFormat(Messages.ScrollableBarChart_0).format(new Date((long) dataset.getXValue(s, i))) + ", "
					+ Messages.BarRendererWithHighlight_1 + dataset.getSeriesKey(s) + ", " + Messages.BarRendererWithHighlight_2
					+ number.format(dataset.getYValue(s, i)) + ", " + Messages.BarRendererWithHighlight_4 + number.format(total);
		};
	}
}
