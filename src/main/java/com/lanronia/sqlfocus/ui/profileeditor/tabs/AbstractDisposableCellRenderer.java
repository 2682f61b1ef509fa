/*
 * Base for grid cell renderers that paint statistics. It keeps the statistic list, a maximum value
 * and a detail-tab flag for subclasses, hands out statistic and background colors, and records the
 * statistic colors so dispose can release them.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.reporting.util.StatisticColorProvider;
import com.lanronia.talon.ui.support.ETResourceManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.grid.internal.DefaultCellRenderer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public abstract class AbstractDisposableCellRenderer extends DefaultCellRenderer{

	protected static NumberFormat nf = NumberFormat.getInstance();
	static{
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
	}
	
	protected RGB background = new RGB(230, 230, 230);
	protected List<StatisticEnum> statistics;
	protected double maxValue;
	protected boolean detailTab;
	private Color bgColor;

	private Map<RGB, Color> colors = new HashMap<RGB, Color>();
	
	public AbstractDisposableCellRenderer(boolean detailTab) {
		this.detailTab = detailTab;
	}

	protected Color[] getColors(StatisticEnum statistic){
		Color light = StatisticColorProvider.getLightSWTColor(statistic);
		Color dark = StatisticColorProvider.getDarkSWTColor(statistic);
		// Keyed by RGB, so repeat calls for one statistic keep a single entry per colour.
		colors.put(light.getRGB(), light);
		colors.put(dark.getRGB(), dark);
		return new Color[]{light, dark};
	}
	
	public void setConfig(List<StatisticEnum> statistics){
		this.statistics = statistics;
	}
	
	public void setMaxValue(double maxValue){
		this.maxValue = maxValue;
	}
	
	protected Color getBGColor() {
		// Fetched lazily and again after disposal, so the renderer still paints once the colour
		// has been released.
		if(bgColor == null || bgColor.isDisposed()){
			bgColor = ETResourceManager.getColor(background);
		}
		return bgColor;
	}

	public synchronized void dispose(){
		// The values are copied into a new list before being handed over.
		ETResourceManager.unregisterColors(new ArrayList<Color>(colors.values()));
		try {
			// A failure here is printed and swallowed, so dispose returns normally once the
			// statistic colours are released.
			ETResourceManager.unregisterColor(getBGColor());
		} catch (Throwable t){
			t.printStackTrace();
		}
	}
}
