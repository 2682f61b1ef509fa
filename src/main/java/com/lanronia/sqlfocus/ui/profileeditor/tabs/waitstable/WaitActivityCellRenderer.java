/*
 * Paints an activity bar in a wait row's cell. It first runs the inherited painting, then draws a
 * background bar over the full usable width. Over that it draws a bar sized by the row's value and
 * colored by the row's state statistic, then the formatted value aligned to the right edge.
 * setConfig supplies the statistics; until it is called, valueStatistic is null and paint stops
 * after the inherited painting.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.waitstable;

import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.AbstractDisposableCellRenderer;

import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class WaitActivityCellRenderer extends AbstractDisposableCellRenderer {

	private StatisticEnum valueStatistic;
	private StatisticEnum stateStatistic;
	private IStatisticProvider statisticProvider;

	public WaitActivityCellRenderer(boolean detailTab) {
		super(detailTab);
	}

	/**
	 * The state statistic comes first and the value statistic second, the reverse of the field
	 * order.
	 */
	public void setConfig(StatisticEnum stateStatistic, StatisticEnum valueStatistic, IStatisticProvider statisticProvider) {
		this.valueStatistic = valueStatistic;
		this.stateStatistic = stateStatistic;
		this.statisticProvider = statisticProvider;
	}

	@Override
	public void paint(GC gc, Object value) {
		super.paint(gc, value);

		if (value instanceof GridItem) {
			if (valueStatistic == null) {
				return;
			}
			
			GridItem item = (GridItem) value;
			IDataResult data = (IDataResult) item.getData();

			/* obtain the coordinates to draw the graphical bar */
			Rectangle cellBounds = item.getBounds(getColumn());
			// The bar is three quarters of the cell height and starts one eighth down, which
			// centers it vertically; a 16-pixel cell gives a 12-pixel bar starting 2 pixels down.
			int barHeight = (3 * cellBounds.height) / 4;
			int xPosition = cellBounds.x;
			int yPosition = cellBounds.y + (cellBounds.height / 8);

			/* identify the spacer size to be located at the right side */
			int textSpacerWidth = gc.stringExtent(nf.format(100.00)).x + 2;

			/* draw the background bar (100%) */
			gc.setBackground(getBGColor());
			gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
			gc.fillRectangle(xPosition, yPosition, cellBounds.width - textSpacerWidth, barHeight);

			/* draw the activity bar */
			double val = ((Number) data.getValue(valueStatistic)).doubleValue();
			// In the detail tab the value is scaled against maxValue, otherwise against 100 as a
			// percentage, and the ratio is capped at 1. Example: a 200-pixel cell with a 40-pixel
			// spacer leaves 160 pixels, so a value of 25 outside the detail tab gives a 40-pixel
			// bar.
			int barWidth = (int) ((cellBounds.width - textSpacerWidth) * Math.min(val / (detailTab ? maxValue : 100.0), 1));

			if (barWidth > 0) {

				String statId = data.getValue(stateStatistic).toString();

				// Resolves the row's state value through the statistic provider and maps its enum
				// name back to StatisticEnum; the returned colors give the fill at index 0 and the
				// outline at index 1.
				Color[] colors = getColors(StatisticEnum.valueOf(statisticProvider.getStatistic(statId).getEnum().name()));

				gc.setBackground(colors[0]);
				gc.setForeground(colors[1]);
				gc.fillRectangle(xPosition, yPosition, barWidth, barHeight);
				gc.drawRectangle(xPosition, yPosition, barWidth, barHeight - 1);
			}

			/* set the text color */
			if (isSelected()) {
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
			} else {
				gc.setForeground(item.getForeground(getColumn()));
			}

			/* draw the parsed value at the right of the bar */
			gc.drawString(nf.format(val), cellBounds.x + cellBounds.width - gc.stringExtent(nf.format(val)).x, yPosition - 1, true);
		}
	}
}
