/*
 * Collects per-series values into fixed 5-second bars, summing values that fall into the same bar.
 * A window set by setBounds picks consecutive bars, and every item accessor shifts by the window's
 * lower bar. Domain bounds follow the window, so an axis fitted to them shows only those bars.
 * getTotalItemCount and getBarStart bypass the window for callers that need every bar.
 */
package com.lanronia.sqlfocus.ui.profileeditor.chart;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jfree.data.Range;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimePeriod;
import org.jfree.data.time.TimeTableXYDataset;

/**
 * The chart's bars: values per series in 5-second bars, of which only a window of consecutive
 * bars is shown. Every query of the items, and the domain bounds, answer for the window; the
 * window covers all bars until bounds are set.
 */
public class BoundedTimeTableXYDataset extends TimeTableXYDataset {
	private static final long serialVersionUID = 1L;

	/** The width of a bar, in ms. */
	public static final long BAR = 5000;

	/**
	 * Running sum per bar end and series, keyed as "10000|S". Repeated values for one bar
	 * accumulate rather than replace.
	 */
	private final Map<String, Double> sums = new HashMap<String, Double>();
	private int lower;
	/**
	 * -1 means no bounds have been set, so every bar is shown.
	 */
	private int count = -1;

	/**
	 * Adds the value to its series in the bar that ends with the period, or the next bar edge after
	 * it: a value for 12:00:03 to 12:00:07 goes to the bar of 12:00:05 to 12:00:10.
	 */
	public void add(TimePeriod period, double value, String series) {
		// Rounds the end up to a multiple of BAR: 7000 gives (7000 + 4999) / 5000 * 5000 = 10000,
		// while exactly 10000 stays 10000.
		long end = (period.getEnd().getTime() + BAR - 1) / BAR * BAR;
		String key = end + "|" + series;
		Double sum = sums.get(key);
		sums.put(key, (sum == null ? 0 : sum) + value);
		// The stored value is the whole running sum, replacing the bar's earlier value, and true
		// fires a change event on every add.
		super.add(new SimpleTimePeriod(new Date(end - BAR), new Date(end)), sums.get(key), series, true);
	}

	/** Shows the count bars from the lower one on, kept within the bars there are. */
	public void setBounds(int lower, int count) {
		int total = getTotalItemCount();
		// With 20 bars, setBounds(18, 5) keeps a count of 5 and moves lower to 15, so the window
		// ends at the last bar. Negative arguments clamp to 0.
		this.count = Math.max(0, Math.min(count, total));
		this.lower = Math.max(0, Math.min(lower, total - this.count));
		// Lets the chart redraw the new window.
		fireDatasetChanged();
	}

	/** How many bars there are, shown or not. */
	public int getTotalItemCount() {
		// The parent's count, ignoring the window.
		return super.getItemCount();
	}

	/** When a bar starts, counting every bar, shown or not. */
	public long getBarStart(int bar) {
		// Indexes every bar directly, with no shift by lower.
		return super.getTimePeriod(bar).getStart().getTime();
	}

	/** The first bar shown. */
	public int getLowerBound() {
		return lower;
	}

	@Override
	public int getItemCount() {
		// Capping by the bars left after lower keeps the window in range if bars change after
		// setBounds.
		return count < 0 ? super.getItemCount() : Math.min(count, super.getItemCount() - lower);
	}

	@Override
	public int getItemCount(int series) {
		return getItemCount();
	}

	@Override
	public TimePeriod getTimePeriod(int item) {
		// Every item accessor from here on adds lower, so item 0 is the window's first bar.
		return super.getTimePeriod(item + lower);
	}

	@Override
	public Number getX(int series, int item) {
		return super.getX(series, item + lower);
	}

	@Override
	public double getXValue(int series, int item) {
		return super.getXValue(series, item + lower);
	}

	@Override
	public Number getStartX(int series, int item) {
		return super.getStartX(series, item + lower);
	}

	@Override
	public double getStartXValue(int series, int item) {
		return super.getStartXValue(series, item + lower);
	}

	@Override
	public Number getEndX(int series, int item) {
		return super.getEndX(series, item + lower);
	}

	@Override
	public double getEndXValue(int series, int item) {
		return super.getEndXValue(series, item + lower);
	}

	@Override
	public Number getY(int series, int item) {
		return super.getY(series, item + lower);
	}

	@Override
	public Number getStartY(int series, int item) {
		return super.getStartY(series, item + lower);
	}

	@Override
	public Number getEndY(int series, int item) {
		return super.getEndY(series, item + lower);
	}

	@Override
	public double getDomainLowerBound(boolean includeInterval) {
		// Bounds come from series 0's shown bars, giving NaN, or a null range, when the window is
		// empty.
		return getItemCount() == 0 ? Double.NaN : getStartXValue(0, 0);
	}

	@Override
	public double getDomainUpperBound(boolean includeInterval) {
		return getItemCount() == 0 ? Double.NaN : getEndXValue(0, getItemCount() - 1);
	}

	@Override
	public Range getDomainBounds(boolean includeInterval) {
		return getItemCount() == 0 ? null : new Range(getDomainLowerBound(true), getDomainUpperBound(true));
	}
}
