/*
 * Supplies the SQL text column of a Nebula Grid viewer with its cell text, tooltip, icon, font and
 * background. Each row's ISQLExecutionData decides the look: rows without values get a bold font
 * and a tinted background, and rows with values get an icon chosen by their SQL text statistic
 * kind. All instances share one bold font, counted by registerFontConsumer and released in
 * dispose. Colors and images obtained here are kept and unregistered in dispose.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable;

import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.FocusUIUtils;
import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model.ISQLExecutionData;
import com.lanronia.talon.ui.support.ETResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.themes.ColorUtil;

public class ExecutedSQLColumnLabelProvider extends SQLExecutionColumnLabelProvider
{
	/**
	 * Shared by every instance; created by the first consumer and disposed when the consumer count
	 * returns to zero.
	 */
	private static Font		font;
	private static int		fontConsumers;
	/**
	 * Toolbar background blended 97 to 3 with black, so a 255 channel becomes about 247;
	 * unregistered in dispose.
	 */
	private Color			typeLevelColor;
	private List<Image>		images				= new ArrayList<Image>();
	/** Maximum number of SQL text characters shown in a cell or tooltip. */
	private static final int MAX_TEXT_LENGTH = 200;

	public ExecutedSQLColumnLabelProvider(IColumnConfiguration columnConfig, IStatisticProvider statisticProvider)
	{
		super(columnConfig, statisticProvider);
		registerFontConsumer();
		// Registers a form colors consumer that dispose later unregisters.
		typeLevelColor = ETResourceManager.getColor(ColorUtil.blend(FocusUIUtils.getAndRegisterFormColorsConsumer().getColor(IFormColors.TB_BG).getRGB(),
				getSystemColor(SWT.COLOR_BLACK), 97));
	}

	@Override
	public String getText(Object element)
	{
		ISQLExecutionData data = (ISQLExecutionData) element;
		String value = data.getText(StatisticEnum.SQL_TEXT);
        // A null text shows as empty; a 350-character statement shows its first 200 characters.
        return value != null ? value.substring(0, Math.min(value.length(), MAX_TEXT_LENGTH)) : "";
	}

	@Override
	public String getToolTipText(Object element)
	{
		String value = ((ISQLExecutionData) element).getText(StatisticEnum.SQL_TEXT);
        // Applies the same 200-character cut as the cell text, so the tooltip never shows the full
        // statement.
        return value != null ? value.substring(0, Math.min(value.length(), MAX_TEXT_LENGTH)) : "";
	}

	public Color getBackground(Object element)
	{
		// Returning null leaves the viewer's default background for rows that have values.
		if (!((ISQLExecutionData) element).hasValues())
		{
			return typeLevelColor;
		}

		return null;
	}

	public Font getFont(Object element)
	{
		// Only rows without values get the shared bold font; null keeps the default font.
		if (!((ISQLExecutionData) element).hasValues())
		{
			return font;
		}

		return null;
	}

	public Image getImage(Object element)
	{
		ISQLExecutionData data = (ISQLExecutionData) element;
		Image image = null;
		// Rows without values get no icon.
		if (data.hasValues())
		{
			switch (data.getSQLTextStatistic())
			{
				case PREDICATE_SQL_TEXT:
				case REMAINDER_SQL_TEXT:
				case SQL_TEXT:
				{
					image = getPredicateAnalysisPartImage(data);
					break;
				}
				case SUBJECT_SQL_TEXT:
				{
					// Subject rows show the image for their statement type group, read from
					// SQL_TYPE.
					image = FocusUIUtils.getStatementTypeImage(EnumStatementTypeGroup.getStatementTypeGroup(data.getValue(StatisticEnum.SQL_TYPE)));
					break;
				}
				default:
					break;
			}
			/* Keep track of the images so they are unregistered on dispose: one entry each, the
			 * repeated registration of an image already kept is given back at once. */
			if (images.contains(image))
			{
				ETIconManager.unregisterImage(image);
			}
			else if (image != null)
			{
				images.add(image);
			}
		}
		// Stays null for statistic kinds not handled in the switch.
		return image;
	}

	private Image getPredicateAnalysisPartImage(ISQLExecutionData data)
	{
		Image img = null;
		// Predicate and remainder rows use fixed shared icons; plain SQL rows use a statement type
		// text image.
		switch (data.getSQLTextStatistic())
		{
			case PREDICATE_SQL_TEXT:
			{
				img = ETIconManager.getSharedCachedImage(ETSharedImageEnum.PREDICATE);
				break;
			}
			case REMAINDER_SQL_TEXT:
			{
				img = ETIconManager.getSharedCachedImage(ETSharedImageEnum.REMAINDER);
				break;
			}
			case SQL_TEXT:
			{
				img = FocusUIUtils.getStatementTypeTextImage(EnumStatementTypeGroup.getStatementTypeGroup(data.getValue(StatisticEnum.SQL_TYPE)));
				break;
			}
			default:
				break;
		}
		return img;
	}

	@Override
	public void update(ViewerCell cell)
	{
		// The superclass fills the cell first; subject rows then get their tooltip set directly on
		// column 0 of the grid item.
		super.update(cell);
		ISQLExecutionData data = (ISQLExecutionData) cell.getElement();
		
		if (StatisticEnum.SUBJECT_SQL_TEXT.equals(data.getSQLTextStatistic()))
		{
			String tooltip = getToolTipText(cell.getElement());
			((GridItem) cell.getViewerRow().getItem()).setToolTipText(0, tooltip);
		}
	}

	/**
	 * Disposes of all resources associated with this label provider. This
	 * provider should not be used after this is called.
	 */
	@Override
	public synchronized void dispose()
	{
		fontConsumers--;
		// The last consumer disposes the font and nulls it, so a later constructor creates a fresh
		// one.
		if (fontConsumers == 0)
		{
			font.dispose();
			font = null;
		}
		FocusUIUtils.unregisterFormColorsConsumer();
		ETResourceManager.unregisterColor(typeLevelColor);
		ETIconManager.unregisterImages(images);
		super.dispose();
	}

	/**
	 * Registers font object 
	 */
	private void registerFontConsumer()
	{
		if (font == null)
		{
			// Display.getCurrent is only non-null on the UI thread, so instances must be created
			// there.
			FontData[] fontData = Display.getCurrent().getSystemFont().getFontData();
			for (FontData fd : fontData)
			{
				// Bold is ORed into the existing style, so an italic system font stays italic.
				fd.setStyle(fd.getStyle() | SWT.BOLD);
			}
			font = new Font(Display.getCurrent(), fontData);
		}
		fontConsumers++;
	}

	/**
	 * Returns system color alias as a rgb object. The colors rgb values are
	 * resolved using the default display object.
	 * 
	 * @param code
	 *            The system color code alias.
	 * @return The rgb object of the system color.
	 */
	private RGB getSystemColor(int code)
	{
		return Display.getDefault().getSystemColor(code).getRGB();
	}
}
