/*
 * Tests how BoundedTimeTableXYDataset merges values into time bars and limits which bars it
 * exposes, and how ScrollableXYPlot zooms that window. bars() builds n CPU bars, each 5000 ms
 * wide, where bar i covers (i-1)*5000 to i*5000 and has value i.
 */
package com.lanronia.sqlfocus.ui.profileeditor.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.data.time.SimpleTimePeriod;
import org.junit.Test;

public class BoundedTimeTableXYDatasetTest {

	private static BoundedTimeTableXYDataset bars(int count) {
		BoundedTimeTableXYDataset dataset = new BoundedTimeTableXYDataset();
		for (int i = 1; i <= count; i++) {
			dataset.add(new SimpleTimePeriod(new Date(i * 5000L - 5000), new Date(i * 5000L)), i, "CPU");
		}
		return dataset;
	}

	@Test
	public void valuesGoToTheBarThatEndsWithTheirPeriodAndAddUp() {
		BoundedTimeTableXYDataset dataset = new BoundedTimeTableXYDataset();
		// Both CPU values end in the single 5000–10000 bar, so its value is 1.5 + 0.5 = 2.0; Lock
		// is its own series at index 1 in the same bar.
		dataset.add(new SimpleTimePeriod(new Date(3000), new Date(7000)), 1.5, "CPU");
		dataset.add(new SimpleTimePeriod(new Date(5000), new Date(10000)), 0.5, "CPU");
		dataset.add(new SimpleTimePeriod(new Date(5000), new Date(10000)), 2, "Lock");
		assertEquals(1, dataset.getItemCount());
		assertEquals(5000, dataset.getStartXValue(0, 0), 0);
		assertEquals(10000, dataset.getEndXValue(0, 0), 0);
		assertEquals(2.0, dataset.getYValue(0, 0), 0);
		assertEquals(2.0, dataset.getYValue(1, 0), 0);
	}

	@Test
	public void onlyTheBoundedBarsAreShown() {
		BoundedTimeTableXYDataset dataset = bars(10);
		// Bounds are (first index, count): index 2 is bar 3 with value 3, and bars 3–5 span 10000
		// to 25000.
		dataset.setBounds(2, 3);
		assertEquals(3, dataset.getItemCount());
		assertEquals(10, dataset.getTotalItemCount());
		assertEquals(3.0, dataset.getYValue(0, 0), 0);
		assertEquals(10000, dataset.getDomainLowerBound(true), 0);
		assertEquals(25000, dataset.getDomainUpperBound(true), 0);
		// bounds stay within the bars there are
		dataset.setBounds(8, 5);
		assertEquals(5, dataset.getItemCount());
		assertEquals(6.0, dataset.getYValue(0, 0), 0);
	}

	@Test
	public void zoomHalvesAndDoublesTheLatestBarsDownTo13() {
		ScrollableXYPlot plot = new ScrollableXYPlot(new CustomDateAxis(), new NumberAxis(), new BarRendererWithHighlight(new com.lanronia.sqlfocus.core.statistic.StatisticEnum[0]), null, 0);
		// Setting the 58-bar dataset first shows that the 60-bar dataset that follows widens the
		// window to every bar.
		plot.setDataset(bars(58), Zoom.NONE);
		// a live chart shows every bar as new ones arrive, until a zoom
		BoundedTimeTableXYDataset dataset = bars(60);
		plot.setDataset(dataset, Zoom.NONE);
		assertEquals(60, plot.getNumberOfDisplayedBars());
		plot.setDataset(dataset, Zoom.IN);
		assertEquals(30, plot.getNumberOfDisplayedBars());
		plot.setDataset(bars(62), Zoom.NONE);
		// After a zoom, newer data keeps the window at 30 bars, and that window still ends at the
		// latest bar, value 60 at item 29.
		assertEquals(30, plot.getNumberOfDisplayedBars());
		assertEquals(60.0, dataset.getYValue(0, 29), 0);
		plot.setDataset(dataset, Zoom.IN);
		plot.setDataset(dataset, Zoom.IN);
		// 30 halves to 15, and halving again to 7 is held at MAX_ZOOM.
		assertEquals(ScrollableBarChart.MAX_ZOOM, plot.getNumberOfDisplayedBars());
		assertFalse(plot.isTotalNumberOfBarsDisplayed());
		// a selected period keeps the window around it
		plot.setMarkerStart(100000);
		plot.setMarkerEnd(110000);
		plot.setDataset(dataset, Zoom.OUT);
		// Zooming out doubles 13 to 26 bars around the marker's bars 21–22, giving bars 9–34, so
		// the first value is 9.0.
		assertEquals(26, plot.getNumberOfDisplayedBars());
		assertEquals(9.0, dataset.getYValue(0, 0), 0);
		plot.setDataset(dataset, Zoom.OUT);
		plot.setDataset(dataset, Zoom.OUT);
		// 26 doubles to 52 and then to 104, which exceeds the 60 bars and so shows them all.
		assertTrue(plot.isTotalNumberOfBarsDisplayed());
	}
}
