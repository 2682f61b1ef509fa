/*
 * Builds a one-column details block: a bold centred title from the header text, a horizontal
 * separator, then a two-column grid pairing each statistic's name with a read-only value field.
 * Statistics are taken in configuration order, and those tied to a different server mode are left
 * out. Values are shown in full rather than compact form.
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

public class DetailsColumn extends AbstractDetailsColumn {

	public DetailsColumn(Composite parent, IStatisticProvider statisticProvider, ServerMode serverMode, IColumnConfiguration colConfig) {
		super(parent, statisticProvider, serverMode, colConfig);
	}

	@Override
	protected void createContent(Composite parent, IStatisticProvider statisticProvider, ServerMode serverMode, IColumnConfiguration colConfig) {
		composite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		RowData data = new RowData();
		composite.setLayoutData(data);

		Label titleLabel = new Label(composite, SWT.CENTER);
		titleLabel.setBackground(composite.getBackground());
		titleLabel.setText(colConfig.getHeaderText());
		// Derives a bold copy of the label's current font. SWT fonts are OS resources that must be
		// disposed explicitly, which is why the dispose listener below frees this one together
		// with the label.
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

		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		Composite statisticsComp = new Composite(composite, SWT.NONE);
		statisticsComp.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		// Two equal-width columns: each statistic adds a name label and then its value field, so
		// they wrap into rows of name and value pairs.
		gridLayout = new GridLayout(2, true);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		statisticsComp.setLayout(gridLayout);
		statisticsComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		for (StatisticEnum stat : colConfig.getStatistics()) {
			IStatistic statistic = statisticProvider.getStatistic(stat);

			// A statistic with no server mode is shown in every mode; otherwise it appears only
			// when its mode matches the one passed in. Skipped statistics get no field, so
			// setInput never touches them.
			if (statistic.getServerMode() == null || statistic.getServerMode() == serverMode) {
				Label keyLabel = new Label(statisticsComp, SWT.RIGHT);
				keyLabel.setBackground(statisticsComp.getBackground());
				keyLabel.setForeground(parent.getForeground());
				keyLabel.setText(statistic.getName());

				keyLabel.setLayoutData(new GridData(SWT.END, SWT.FILL, false, true));

				Text valText = new Text(statisticsComp, SWT.LEFT | SWT.READ_ONLY);

				valText.setBackground(statisticsComp.getBackground());
				valText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
				// The statistic stored as widget data is what AbstractDetailsColumn.setInput casts
				// back to look up and format the value.
				valText.setData(statistic);
				values.add(valText);
			}
		}
	}

	/**
	 * Full-form values, unlike DetailsGridColumn, which asks for compact ones.
	 */
	@Override
	protected boolean getShowCompactStats() {
		return false;
	}
}
