/*
 * Builds a statistics matrix for one column configuration: a bold title, one header label per
 * value column, a spanning separator, then one row per statistic name with a value field in each
 * column. The column count comes from the metadata string, and all labels come from the
 * comma-separated header text, which lists the title, then the column names, then the row names.
 * Statistics are read column by column, values are shown in compact form, and unlike DetailsColumn
 * there is no server-mode filter.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.dgroupstable;

import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DetailsGridColumn extends AbstractDetailsColumn {

	public DetailsGridColumn(Composite parent, IStatisticProvider statisticProvider, ServerMode serverMode, IColumnConfiguration colConfig) {
		super(parent, statisticProvider, serverMode, colConfig);
	}

	@Override
	protected void createContent(Composite parent, IStatisticProvider statisticProvider, ServerMode serverMode, IColumnConfiguration colConfig) {
		// Metadata must be a decimal integer, or parseInt throws NumberFormatException. A value of
		// zero ends in an ArithmeticException at the division below.
		int numberOfColumns = Integer.parseInt(colConfig.getMetadata());
		int numberOfStatistics = colConfig.getStatistics().size();

		// For example, metadata "2", four statistics and header "Reads,Min,Max,Logical,Physical"
		// give the title Reads, columns Min and Max, and rows Logical and Physical. The header
		// needs at least 1 + columns + statistics/columns entries, or the copies below go out of
		// bounds.
		String[] headerComponents = colConfig.getHeaderText().split(",");
		String[] columnNames = new String[numberOfColumns];
		for (int i = 0; i < columnNames.length; i++) {
			columnNames[i] = headerComponents[i + 1]; // first one is the total header
		}

		String[] statisticNames = new String[numberOfStatistics / columnNames.length];
		for (int i = 0; i < statisticNames.length; i++) {
			statisticNames[i] = headerComponents[i + columnNames.length + 1];
		}

		composite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		// One extra grid column holds the row names. The title takes the first cell, so the column
		// labels created next fill the rest of the first row.
		GridLayout gridLayout = new GridLayout(numberOfColumns + 1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 15;
		composite.setLayout(gridLayout);
		RowData data = new RowData();
		composite.setLayoutData(data);

		Label titleLabel = new Label(composite, SWT.CENTER);
		titleLabel.setBackground(composite.getBackground());
		titleLabel.setText(headerComponents[0]);
		FontData fontData = titleLabel.getFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		final Font titleLabelFont = new Font(titleLabel.getDisplay(), fontData);
		titleLabel.setFont(titleLabelFont);

		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		titleLabel.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				titleLabelFont.dispose();
			}
		});

		for (int headerColumn = 0; headerColumn < numberOfColumns; headerColumn++) {
			Label columnLabel = new Label(composite, SWT.RIGHT);
			columnLabel.setBackground(composite.getBackground());
			columnLabel.setForeground(parent.getForeground());
			columnLabel.setText(columnNames[headerColumn]);

			columnLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
		}

		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData grData = new GridData(SWT.FILL, SWT.TOP, true, false);
		// Spanning every grid column keeps the separator on a row of its own, so each statistic
		// row starts in the first cell.
		grData.horizontalSpan = numberOfColumns + 1;
		separator.setLayoutData(grData);

		// Integer division: with five statistics over two columns this gives two rows, and the
		// fifth statistic gets no field.
		for (int row = 0; row < numberOfStatistics / numberOfColumns; row++) {
			Label keyLabel = new Label(composite, SWT.CENTER);
			keyLabel.setBackground(composite.getBackground());
			keyLabel.setForeground(parent.getForeground());
			keyLabel.setText(statisticNames[row]);

			keyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));

			for (int column = 0; column < numberOfColumns; column++) {
				// Statistics are stored column by column. With four statistics over two columns,
				// row 1 reads index 1 + 0*4/2 = 1 in column 0 and index 1 + 1*4/2 = 3 in column 1.
				// The multiplication happens before the division.
				StatisticEnum statisticEnum = colConfig.getStatistics().get(row + column * numberOfStatistics / numberOfColumns);
				IStatistic statistic = statisticProvider.getStatistic(statisticEnum);

				Text valText = getText(composite, statistic);
				values.add(valText);
			}

		}
	}

	/**
	 * Creates a right-aligned read-only value field and stores the statistic as its data, so
	 * setInput can read it back.
	 */
	private Text getText(Composite composite, IStatistic statistic) {
		Text valText = new Text(composite, SWT.READ_ONLY);

		valText.setBackground(composite.getBackground());
		valText.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
		valText.setData(statistic);
		return valText;
	}

	/**
	 * Compact values keep the cells of the matrix narrow, unlike the full form used by
	 * DetailsColumn.
	 */
	@Override
	protected boolean getShowCompactStats() {
		return true;
	}
}
