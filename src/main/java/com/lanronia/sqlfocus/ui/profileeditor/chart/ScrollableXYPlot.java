/*
 * Restricts a BoundedTimeTableXYDataset to a window of consecutive bars before the JFreeChart plot
 * takes it. setDataset works out the window size from displayedBars and the zoom step. It then
 * places the window around the marked period, or at the newest bars, and sets those bounds on the
 * dataset before installing it. The marker start and end must be set before setDataset for the
 * window to follow them. Other dataset types pass through unchanged.
 */
package com.lanronia.sqlfocus.ui.profileeditor.chart;

import java.util.Iterator;

import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * The chart's plot: it shows a window of the dataset's bars. Zooming in halves the window, down
 * to ScrollableBarChart.MAX_ZOOM bars; zooming out doubles it, up to every bar. The window
 * centres on the selected period when there is one, else it shows the latest bars.
 */
public class ScrollableXYPlot extends XYPlot {
	private static final long serialVersionUID = 1L;

	/** The series that only fills empty time. */
	public static final String PLACEHOLDER = "PLACEHOLDER";

	private final ScrollableBarChart chart;
	/**
	 * The remembered bar count, where 0 or less means every bar. A value above the dataset's total
	 * is kept, so the window grows back when more bars arrive.
	 */
	private int displayedBars;
	private double markerStart = Double.NaN;
	private double markerEnd = Double.NaN;

	/** A plot showing the initial number of bars, or every bar for 0. */
	public ScrollableXYPlot(ValueAxis domainAxis, ValueAxis rangeAxis, XYItemRenderer renderer, ScrollableBarChart chart, int initialBars) {
		super(null, domainAxis, rangeAxis, renderer);
		this.chart = chart;
		this.displayedBars = initialBars;
	}

	public ScrollableBarChart getChart() {
		return chart;
	}

	/** Shows the dataset, zoomed as asked. */
	public void setDataset(XYDataset dataset, Zoom zoom) {
		if (dataset instanceof BoundedTimeTableXYDataset) {
			BoundedTimeTableXYDataset bars = (BoundedTimeTableXYDataset) dataset;
			int total = bars.getTotalItemCount();
			// 0 shows every bar, however many arrive, until a zoom fixes the count.
			int shown = displayedBars <= 0 || displayedBars > total ? total : displayedBars;
			if (zoom == Zoom.IN) {
				// Halving 40 of 100 bars gives 20. The floor is MAX_ZOOM, or the total when there
				// are fewer bars than that, so zooming in on few bars shows them all.
				shown = displayedBars = Math.max(Math.min(ScrollableBarChart.MAX_ZOOM, total), shown / 2);
			} else if (zoom == Zoom.OUT) {
				// Doubling 40 of 100 gives 80, then 100 and no more. Zooming out from 0 fixes the
				// count at the current total.
				shown = displayedBars = Math.min(total, shown * 2);
			}
			int lower = total - shown;
			if (!Double.isNaN(markerStart) && total > 0) {
				double first = bars.getBarStart(0);
				// The bar index of the marked period's midpoint, counted in bar widths from the
				// first bar's start and truncated: a midpoint 12.5 widths in gives 12.
				int middle = (int) (((markerStart + markerEnd) / 2 - first) / BoundedTimeTableXYDataset.BAR);
				// Centres the window on that bar but keeps it inside the data: with 6 shown of 30
				// and middle 12, lower is max(0, min(24, 9)) = 9, so bars 9 to 14 show.
				lower = Math.max(0, Math.min(total - shown, middle - shown / 2));
			}
			bars.setBounds(lower, shown);
		}
		// The bounds are set before the dataset is installed, so the plot draws the new window
		// straight away.
		setDataset(dataset);
	}

	/** How many bars are shown. */
	public int getNumberOfDisplayedBars() {
		XYDataset dataset = getDataset();
		return dataset instanceof BoundedTimeTableXYDataset ? ((BoundedTimeTableXYDataset) dataset).getItemCount() : displayedBars;
	}

	/** Whether every bar is shown. */
	public boolean isTotalNumberOfBarsDisplayed() {
		XYDataset dataset = getDataset();
		return !(dataset instanceof BoundedTimeTableXYDataset)
				|| ((BoundedTimeTableXYDataset) dataset).getItemCount() >= ((BoundedTimeTableXYDataset) dataset).getTotalItemCount();
	}

	public void setMarkerStart(double markerStart) {
		this.markerStart = markerStart;
	}

	public double getMarkerStart() {
		return markerStart;
	}

	public void setMarkerEnd(double markerEnd) {
		this.markerEnd = markerEnd;
	}

	public double getMarkerEnd() {
		return markerEnd;
	}

	/** The legend, without the series that only fills empty time. */
	@Override
	public LegendItemCollection getLegendItems() {
		LegendItemCollection items = super.getLegendItems();
		for (Iterator<?> iterator = items.iterator(); iterator.hasNext();) {
			if (PLACEHOLDER.equals(((LegendItem) iterator.next()).getSeriesKey())) {
				iterator.remove();
			}
		}
		return items;
	}

	/** Drops the markers; the dataset stays, since the chart is drawn again after this. */
	public void dispose() {
		clearDomainMarkers();
	}
}
