package com.lanronia.sqlfocus.ui.profileeditor.tabs.objectstable;

import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.reporting.util.StatisticColorProvider;
import com.lanronia.talon.ui.support.ETResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A composite that shows the meaning of stack bars used in the Objects Tab.
 */
public class LegendComposite extends Composite {

	/** The list of legend items */
	private List<LegendItem> legendItems;

	/**
	 * Create a new LegendComposite.
	 * 
	 * @param parent
	 *            The parent object.
	 * @param style
	 *            The style to apply.
	 * @param statistics
	 *            The list of statistics shown in the legend.
	 * @param provider
	 *            The statistic provider.
	 */
	public LegendComposite(Composite parent, int style, List<StatisticEnum> statistics,
			IStatisticProvider provider) {
		super(parent, style);
		this.setBackground(parent.getBackground());
		// Two columns, swatch then label, so each statistic takes one row.
		this.setLayout(new GridLayout(2, false));

		legendItems = new ArrayList<LegendItem>();

		for (StatisticEnum statEnum : statistics) {
			LegendItem item = new LegendItem(this, SWT.NONE, statEnum);
			GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
			// Each swatch is a fixed 7 by 11 pixels.
			gd.widthHint = 7;
			gd.heightHint = 11;
			item.setLayoutData(gd);

			// The provider must return a statistic for every listed enum, because its name becomes
			// the label text.
			IStatistic stat = provider.getStatistic(statEnum);
			Label label = new Label(this, SWT.LEFT);
			label.setBackground(parent.getBackground());
			label.setText(stat.getName());
			label.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));

			legendItems.add(item);
		}

		// Releases the colors held by the legend items when the legend is disposed.
		addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				disposeLegendItems();
			}
		});
	}

	/**
	 * Disposes all the elements of this legend, especially the LegendItem colors
	 */
	private void disposeLegendItems() {
		// A null or empty list means there is nothing to dispose.
		if (legendItems == null || legendItems.size() == 0) {
			return;
		}

		for (LegendItem li : legendItems) {
			li.dispose();
		}
	}

	/**
	 * A Legend item composite.
	 */
	private class LegendItem extends Canvas {

		/** A dark and light color for this statistic */
		private ArrayList<Color> statColors;
		/** A gray color, each item's own */
		private Color gray;

		/**
		 * Create a new LegendItem composite.
		 * 
		 * @param parent
		 *            The parent object.
		 * @param style
		 *            The item style.
		 * @param stat
		 *            The statistic enum for this LegendItem.
		 */
		public LegendItem(Composite parent, int style, StatisticEnum stat) {
			super(parent, style);
			setBackground(StatisticColorProvider.getLightSWTColor(stat));
			statColors = new ArrayList<Color>(2);
			statColors.add(StatisticColorProvider.getDarkSWTColor(stat));
			statColors.add(StatisticColorProvider.getLightSWTColor(stat));

			// Each item makes its own 128,128,128 color, used as the gradient start, and disposes
			// it.
			gray = new Color(getDisplay(), 128, 128, 128);
			setForeground(gray);
			addPaintListener(new PaintListener() {

				public void paintControl(PaintEvent e) {

					// The outer gradient ends in the dark color. The inner one, inset one pixel on
					// each side, ends in the light color, so a thin dark-ended rim frames the
					// swatch.
					Rectangle area = getClientArea();

					// Shows the gradient fill
					e.gc.setBackground(statColors.get(0));
					e.gc.fillGradientRectangle(area.x, area.y, area.width, area.height, true);
					e.gc.setBackground(statColors.get(1));
					e.gc.fillGradientRectangle(area.x + 1, area.y + 1, area.width - 2,
							area.height - 2, true);
				}
			});
		}

		@Override
		public void dispose() {
			// The statistic colors are handed back to ETResourceManager rather than disposed here.
			super.dispose();
			gray.dispose();
			ETResourceManager.unregisterColors(statColors);
		}
	}

}
