/*
 * Draws a stacked horizontal bar chart in a grid cell, with one segment per statistic laid left to
 * right and the row total written as a number at the right edge. Outside the detail tab values are
 * scaled against 100, and inside it against maxValue.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import com.lanronia.sqlfocus.core.datamodeling.IValuedData;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class ChartCellRenderer extends AbstractDisposableCellRenderer {

	public ChartCellRenderer(boolean detailTab) {
		super(detailTab);
	}

	public void paint(GC gc, Object value) {
		super.paint(gc, value);
		
		try {
			if (value instanceof GridItem) {
				GridItem item = (GridItem)value;
				IValuedData data = (IValuedData) item.getData();
	
				if (data.hasValues()) {
					  
					Rectangle cellBounds = item.getBounds(getColumn());

					// bars
					int barHeight 			= 3 * cellBounds.height/4;
					int xPosition			= cellBounds.x;
					int yPosition			= cellBounds.y + cellBounds.height/8;
					// Space kept at the right for the total: the formatted width of 100 plus 2
					// pixels.
					int textSpacerWidth		= gc.stringExtent(nf.format(100)).x + 2;

					gc.setBackground(getBGColor());
					gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
					// Paints the whole empty bar track first, so any unfilled space shows the
					// background colour.
					gc.fillRectangle(xPosition, yPosition, cellBounds.width - textSpacerWidth, barHeight);	

					double rowTotal = 0;
					
					for (StatisticEnum statistic : statistics) {
		
						double val = ((Number)data.getValue(statistic)).doubleValue();
						// Example: a 200-pixel cell with a 30-pixel spacer leaves 170 pixels, and
						// a value of 25 outside the detail tab gives 170 * 0.25 = 42 pixels. A
						// ratio above 1 is cut to the full width.
						int barWidth = (int) ((cellBounds.width - textSpacerWidth) * Math.min(val/(detailTab ? maxValue:100), 1));
						rowTotal += val;
						// Zero-width segments are skipped, so tiny values draw nothing and do not
						// move the next segment.
						if (barWidth > 0) {
							// fill					    	
							Color[] colors = getColors(statistic);
							gc.setBackground(colors[0]);
							gc.setForeground(colors[1]);
							gc.fillRectangle(xPosition, yPosition, barWidth, barHeight);

							// draw bar outlines
							gc.drawRectangle(xPosition, yPosition, barWidth, barHeight-1);

							xPosition += barWidth;
						}
					}

					// draw the numeric value of the total
					if (isSelected())
						gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
					else
						gc.setForeground(item.getForeground(getColumn()));

					// The number shown is capped at 100, and placed by its own width.
					String total = nf.format(Math.min(100, rowTotal));
					gc.drawString(total, cellBounds.x + cellBounds.width - gc.stringExtent(total).x,
							yPosition-1, true);
				}
			}
		}
		catch (Throwable t) {
			// Any failure while painting is printed, and the cell is left as far as it was drawn.
			t.printStackTrace();
		}
	}
}
