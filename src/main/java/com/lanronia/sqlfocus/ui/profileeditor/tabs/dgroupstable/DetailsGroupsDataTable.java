/*
 * Shows a session's data as a row of detail columns inside a scrollable white panel. createContent
 * must run first: it builds the scrolled composite, then the hidden content composite inside it,
 * then one column per configured column, and receive and clearData use all three.
 * internalDataRequest merges the table's configured isolations with any passed in and sends the
 * request through the session manager. The answer reaches receive, which hands the model to every
 * column on the UI thread and then shows the panel.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.dgroupstable;

import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.ui.FocusUIUtils;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.AbstractDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.ColumnType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;

public class DetailsGroupsDataTable extends AbstractDataTable {

	/** The details columns */
	private List<AbstractDetailsColumn> detailsColumns = new ArrayList<AbstractDetailsColumn>();

	/** The scrolled composite with drill down table */
	private ScrolledComposite scrolledComposite;

	/** The composite containing details columns of drill down table */
	private Composite contentComposite;

	/**
	 * Create a new details groups table.
	 * 
	 * @param parent
	 *            The parent object.
	 * @param tableConfig
	 *            The table configuration.
	 * @param selectionManager
	 *            The selection manager.
	 * @param sessionId
	 *            The session ID.
	 * @param detailTab
	 *            if this table is in the details tab.
	 */
	public DetailsGroupsDataTable(Composite parent, IDataTableConfiguration tableConfig,
			ISelectionManager selectionManager, String sessionId, boolean detailTab) {
		super(parent, tableConfig, selectionManager, sessionId, detailTab);
	}

	@Override
	public void createContent() {
		// The order matters: the content composite is a child of the scrolled composite, and the
		// columns are children of the content composite.
		createScrolledComposite();
		createContentComposite();
		createDetailsColumns();
		scrolledComposite.setContent(contentComposite);
		// Triggers the computeSize override, so the scrolled composite gets its first minimum size
		// before any data arrives.
		contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	}

	private void createScrolledComposite() {
		scrolledComposite = new ScrolledComposite(container,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scrolledComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		scrolledComposite.setLayoutData(gd);
		// With both expand flags set, the content stretches to fill the viewport, and scrollbars
		// appear only when the viewport is smaller than the minimum size recorded by computeSize.
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		// Moves focus to the scrolled composite when it is activated.
		scrolledComposite.addListener(SWT.Activate, new Listener() {

			public void handleEvent(Event e) {
				scrolledComposite.setFocus();
			}
		});
	}

	private void createContentComposite() {
		contentComposite = new Composite(scrolledComposite, SWT.NONE) {

			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				Point size = super.computeSize(wHint, hHint, changed);
				// Every size computation, whether from a layout pass or an explicit call, also
				// records its result as the scrolled composite's minimum size, which drives the
				// scrollbars.
				scrolledComposite.setMinSize(size);
				return size;
			}

		};
		RowLayout layout = new RowLayout();
		// justify spreads the columns across the free width of each wrapped row.
		layout.justify = true;
		contentComposite.setLayout(layout);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		contentComposite.setLayoutData(gd);
		// Counts this use in the inherited colorConsumers tally, to match the FormColors
		// registration on the next line.
		colorConsumers++;
		FormColors formColors = FocusUIUtils.getAndRegisterFormColorsConsumer();
		contentComposite.setForeground(getCachedColor(formColors.getColor(IFormColors.TITLE)
				.getRGB()));
		contentComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

		// Stays hidden until receive delivers a data model.
		contentComposite.setVisible(false);
	}

	private void createDetailsColumns() {
		ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(
				sessionId);
		ServerMode mode = sessionManager.getSession().getMetadata().getServerMode();
		// Columns are created in configuration order. GRID columns become DetailsGridColumn and
		// every other type becomes DetailsColumn, and all of them get the session's server mode.
		for (IColumnConfiguration columnConfig : tableConfig.getColumns()) {
			if (columnConfig.getType() == ColumnType.GRID) {
				detailsColumns.add(new DetailsGridColumn(contentComposite, statisticProvider,
						mode, columnConfig));
			} else {
				detailsColumns.add(new DetailsColumn(contentComposite, statisticProvider, mode,
						columnConfig));
			}
		}
	}

	@Override
	protected void internalDataRequest(List<IIsolation> isolations, boolean partial) {

		DataRequest request = new DataRequest(this, partial, getConfiguration()
				.getDataRequestType());

		// Adds isolations
		for (IIsolation isolation : tableConfig.getIsolations()) {
			request.addIsolation(isolation);
		}

		if (isolations != null) {
			for (IIsolation isolation : isolations) {
				request.addIsolation(isolation);
			}
		}

		ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(
				sessionId);
		sessionManager.dispatchDataRequest(request);
	}

	@Override
	public void clearData() {
		for (AbstractDetailsColumn dcolumn : detailsColumns) {
			// A null input empties each column; layout and visibility are left as they are.
			dcolumn.setInput(null);
		}
	}

	@Override
	public void deselect() {
	}

	@Override
	public void setSelection(Object selectionData) {
	}

	public void receive(final IDataModel dataModel) {
		ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(
				sessionId);

		// When no session manager exists for this ID, the model is dropped.
		if (sessionManager == null) {
			return;
		}

		ISession session = sessionManager.getSession();
		// Once the session is completed, partial models are ignored and only complete ones are
		// applied.
		if (dataModel.isPartial() && session.isCompleted()) {
			return;
		}

		// SWT widgets may only be touched on the UI thread, so the update is queued there; receive
		// itself can be called from another thread.
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				// The table can be disposed between queueing and running, so a disposed composite
				// ends the update.
				if (scrolledComposite.isDisposed()) {
					return;
				}
				for (AbstractDetailsColumn dcolumn : detailsColumns) {
					dcolumn.setInput(dataModel);
				}
				// Uses the current minimum width as the width hint, so the row layout wraps at
				// that width; the override then stores the resulting size as the new minimum.
				contentComposite.computeSize(scrolledComposite.getMinWidth(), SWT.DEFAULT);
				// Lays out all descendants and flushes cached sizes, so columns whose size changed
				// with the new input are placed again.
				contentComposite.layout(true, true);
				contentComposite.setVisible(true);
			}
		});
	}

}
