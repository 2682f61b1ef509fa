package com.lanronia.sqlfocus.ui.profileeditor.tabs.objectstable;

import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.AbstractDisposableCellRenderer;

import java.text.NumberFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * A cell renderer that shows stacked colored bars followed by their total. The bars are sized
 * accordingly to the value of the statistic.
 */
public class ObjectActivityCellRender extends AbstractDisposableCellRenderer {

	/**
	 * Constructor that allows to specify if this cell render is used in the details tab
	 * @param detailTab
	 *            if this cell render is used in the details tab
	 */
	public ObjectActivityCellRender(boolean detailTab) {
		super(detailTab);
	}

	/** A number formatter */
	private static NumberFormat nf;
	static {
		// Always two fraction digits, for example 12.5 formats as "12.50" using the default
		// locale's separators.
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
	}

	/** The statistics used to create the bars */
	private List<StatisticEnum> statistics;

	/** A gray color for the bar borders */
	private Color gray = new Color(Display.getDefault(), 128, 128, 128);

	@Override
	public void setConfig(List<StatisticEnum> statistics) {
		this.statistics = statistics;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void paint(GC gc, Object value) {
		// The base paint runs first, and the bars are drawn over it.
		super.paint(gc, value);

		if (value instanceof GridItem) {
			GridItem item = (GridItem) value;
			IDataResult data = (IDataResult) item.getData();
			// Rows with no values keep only the base paint.
			if (data.getValues().isEmpty() == true) {
				return;
			}

			Rectangle cellBounds = item.getBounds(getColumn());
			// The bar is half the cell height and vertically centred. A 20 pixel cell gives a 10
			// pixel bar starting 5 pixels down.
			int barHeight = cellBounds.height / 2;
			int xPosition = cellBounds.x;
			int yPosition = cellBounds.y + cellBounds.height / 4;
			// Reserves room for the widest expected total, the formatted 100.00, plus 2 pixels.
			int textSpacerWidth = gc.stringExtent(nf.format(100.00)).x + 2;

			// Draws the background
			gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_GRAY));
			gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
			gc.fillGradientRectangle(xPosition, yPosition, cellBounds.width - textSpacerWidth,
					barHeight, true);

			// Draws the activity bars
			float rowTotal = 0;
			gc.setForeground(gray);
			for (StatisticEnum statistic : statistics) {
				String strVal = data.getValue(statistic).toString().trim();
				// An empty value counts as 0.
				float val = (StringUtils.isEmpty(strVal) == true) ? 0 : Float.parseFloat(strVal);
				// Values are percentages of the bar area. With a 200 pixel cell and a 50 pixel
				// text reserve, a value of 20 gives a 30 pixel bar.
				int barWidth = (int) ((cellBounds.width - textSpacerWidth) * val / 100);
				rowTotal += val;

				// Bars under one pixel are skipped and do not advance the position, so the bars
				// stack left to right.
				if (barWidth > 0) {
					Color[] colors = getColors(statistic);
					gc.setBackground(colors[1]);
					gc.fillGradientRectangle(xPosition, yPosition, barWidth, barHeight, true);
					gc.setBackground(colors[0]);
					gc.fillGradientRectangle(xPosition + 1, yPosition + 1, barWidth - 2,
							barHeight - 2, true);
					xPosition += barWidth;
				}
			}

			// Show the text for this cell. The text RGB must depend on the item's cell selection.
			if (isSelected() == true) {
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
			} else {
				gc.setForeground(item.getForeground(getColumn()));
			}
			// The total is right-aligned in the cell, drawn 3 pixels above the bar top, with a
			// transparent background.
			gc.drawString(nf.format(rowTotal), cellBounds.x + cellBounds.width
					- gc.stringExtent(nf.format(rowTotal)).x, yPosition - 3, true);
		}

	}

	/**
	 * Dispose internal resources.
	 */
	@Override
	public synchronized void dispose() {
		super.dispose();
		// Guards against disposing the color twice.
		if (gray.isDisposed() == false) {
			gray.dispose();
		}
	}

}
