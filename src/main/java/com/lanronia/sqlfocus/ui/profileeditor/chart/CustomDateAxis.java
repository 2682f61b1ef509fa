/*
 * A date axis whose tick units range from 5 seconds to one day. Each unit is a whole multiple of 5
 * seconds, so ticks fall on bar edges.
 */
package com.lanronia.sqlfocus.ui.profileeditor.chart;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.axis.TickUnits;

/**
 * The chart's time axis: ticks fall on bar edges, so its tick units are whole multiples of the
 * 5-second bar.
 */
public class CustomDateAxis extends DateAxis {
	private static final long serialVersionUID = 1L;

	public CustomDateAxis() {
		TickUnits units = new TickUnits();
		// Every step is a multiple of the 5-second bar, and the axis picks among these by the
		// visible range.
		int[] seconds = { 5, 10, 15, 30 };
		for (int second : seconds) {
			units.add(new DateTickUnit(DateTickUnitType.SECOND, second));
		}
		int[] minutes = { 1, 2, 5, 10, 15, 30 };
		for (int minute : minutes) {
			units.add(new DateTickUnit(DateTickUnitType.MINUTE, minute));
		}
		int[] hours = { 1, 2, 3, 6, 12 };
		for (int hour : hours) {
			units.add(new DateTickUnit(DateTickUnitType.HOUR, hour));
		}
		// One day is the largest step.
		units.add(new DateTickUnit(DateTickUnitType.DAY, 1));
		setStandardTickUnits(units);
	}
}
