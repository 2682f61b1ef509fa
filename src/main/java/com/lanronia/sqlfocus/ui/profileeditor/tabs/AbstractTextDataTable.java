/*
 * Shows one SQL statement as formatted, syntax-highlighted, read-only text. The constructor picks
 * a parser version from the session's server type and version, and both the formatter and the
 * viewer configuration use that version. createContent must run before receive, clearData or
 * dispose, because those use the document and viewer it builds. Data is asked for through
 * internalDataRequest, and receive takes the first result, formats its SQL text and loads it
 * unless its hash matches the one shown last. Subclasses choose which statistics hold the text and
 * the hash.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.datamodeling.IValuedData;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.actions.ProfileActionManager;
import com.lanronia.sqlfocus.ui.actions.ProfilingDataInfo;
import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.text.sql.SQLEditorEnvironment;
import com.lanronia.ui.text.sql.SQLProjectionViewer;
import com.lanronia.ui.text.sql.SQLSourceViewerConfiguration;
import com.idera.sql.facilities.format.SQLFormatOptions;
import com.idera.sql.facilities.format.SQLFormatter;
import com.idera.sql.facilities.format.SQLFormatterFactory;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

@SuppressWarnings("restriction")
public abstract class AbstractTextDataTable extends AbstractDataTable {
	/**
	 * Hash of the SQL now shown. receive skips reloading when a new hash equals it, and null or an
	 * empty string let the next result load.
	 */
	private String mostRecentSQLHash = "";
	private SourceViewer textViewer;
	private IDocument document;
	/**
	 * First result of the latest data model. It is kept even when its SQL is not reloaded, so
	 * getTabSelection reports it.
	 */
	private IDataResult result;
	private SQLFormatter sqlFormatter;
	private EnumParserVersion parserVersion;
	private Image tuneImage;
	private Image explainPlanImage;
	/**
	 * Set by initParse on the first load, so the viewer is reconfigured only once.
	 */
	private boolean hasInitialized;
	
	public AbstractTextDataTable (Composite parent, IDataTableConfiguration tableConfig, ISelectionManager selectionManager, String sessionId, boolean detailTab) {
		super(parent, tableConfig, selectionManager, sessionId, detailTab);
		// Requires a session manager for sessionId to exist when the tab is built.
		ISessionMetadata metadata = SQLFocusCorePlugin.getDefault().getSessionManager(sessionId).getSession().getMetadata();
		this.parserVersion = ETParserVersionSupport.getParserVersion( new ServerIdentifier("", metadata.getServerType(), metadata.getServerVersion()));
		// Built once with default format options and reused for every result.
		this.sqlFormatter = SQLFormatterFactory.create(parserVersion, SQLFormatOptions.getDefaultSettings());
	}
	
	@Override
	public void createContent() {
		Composite comp = new Composite(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		comp.setLayout(gridLayout);
		GridData gd = new GridData (GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
		// The hints give the viewer a starting size of 100 by 200 pixels, and the grab flags let
		// it grow with the tab.
		gd.heightHint = 200;
		gd.widthHint = 100;
		comp.setLayoutData(gd);
		
		textViewer = new SQLProjectionViewer(comp, null, null, false, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
	    textViewer.getControl().setLayoutData(new GridData (GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
	    StyledText styledTextPreview = textViewer.getTextWidget();
		org.eclipse.swt.graphics.Font font = JFaceResources.getTextFont();
		styledTextPreview.setFont(font);
		// MOD1 is Ctrl, or Command on macOS, so the usual shortcut selects all text even though
		// the viewer is read-only.
		styledTextPreview.setKeyBinding(SWT.MOD1|'A', ST.SELECT_ALL);
		SQLSourceViewerConfiguration configuration = new SQLSourceViewerConfiguration();
		configuration.setParserVersion(parserVersion);
		textViewer.configure(configuration);
		document = new Document();
		textViewer.setDocument(document);
		textViewer.setEditable(false);		
		SQLEditorEnvironment.setupDocument(document, parserVersion, SQLEditorPlugin.getDefault().getPreferenceStore());
		initTextViewerContextMenu();
		
		// Releases the two images when the viewer is disposed, if they were ever set.
		textViewer.getControl().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (tuneImage != null) {
					ETIconManager.unregisterImage(tuneImage);
				}
				
				if (explainPlanImage != null) {
					ETIconManager.unregisterImage(explainPlanImage);
				}
			}
		});
	
	}
	
	protected abstract StatisticEnum getTextStatistic();
	protected abstract StatisticEnum getIdStatistic();
	protected abstract StatisticEnum getHashStatistic();
	
	private void initTextViewerContextMenu() {
		MenuManager menuManager = new MenuManager();
		final Menu menu = menuManager.createContextMenu(textViewer.getControl());
		menuManager.add(new CopyAction());
		menuManager.add(new SelectAllAction());
		
		menuManager.add(new Separator());
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				// Runs on every opening, so the profile actions offered match this table's current
				// state.
				ProfileActionManager.getInstance().populateMenu(menuManager, AbstractTextDataTable.this);
				super.menuShown(e);
			}
		});
		textViewer.getControl().setMenu(menu); 
	}
	
	/**
	 * On the first call only, it empties the document and rebuilds the viewer configuration with
	 * the given parser version. Later calls just replace the text.
	 */
	private void initParse(String text, EnumParserVersion parser) {
		if (!hasInitialized) {
			document.set("");
			textViewer.unconfigure();
			SQLSourceViewerConfiguration configuration = new SQLSourceViewerConfiguration();
			configuration.setParserVersion(parser);
			textViewer.configure(configuration);
			hasInitialized = true;
		}
		document.set(text);
	}

	public void clearData() {
		document.set("");		
		// The next result is shown, even if it is the SQL shown before.
		mostRecentSQLHash = null;
	}

	public void receive(final IDataModel dataModel) {
		// SWT widgets may only be touched on the UI thread, so the work is queued there and runs
		// after receive returns.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					Collection<IDataResult> results = dataModel.getResults();
					if (!results.isEmpty()) {
						result = results.iterator().next();
						String sqlHash = result.getValue(getHashStatistic()).toString();
						// For example, if hash "A" is shown and "A" arrives again, the text stays
						// as it is. After clearData sets null, "A" loads again.
						if (!sqlHash.equals(mostRecentSQLHash)) {
							String formattedSQL = result.getValue(getTextStatistic()).toString();
							try {
								// If formatting throws IOException, the unformatted text is shown
								// instead.
								formattedSQL = (String)sqlFormatter.format(formattedSQL).getFormattedObject();
							}
							catch (IOException e){}
							initParse(formattedSQL, parserVersion);
							// Recorded once the text is shown, so a failure above lets the same
							// SQL load again.
							mostRecentSQLHash = sqlHash;
						}
					}
					else {
						// An empty model clears the text and forgets the hash.
						document.set("");		
						mostRecentSQLHash = null;
					}
				}
				catch (Exception e) {
					// Any failure is printed, and the text shown before stays in place.
					e.printStackTrace();
				}
			}
		});
	}
	

	public void internalDataRequest(List<IIsolation> isolations, boolean partial) {
		ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(sessionId);
		// This table is passed as the request's owner, and partial and the configuration's request
		// type go through unchanged.
		DataRequest request = new DataRequest(this, partial, getConfiguration().getDataRequestType());
		// Null isolations give a request with no isolations.
		if (isolations != null) {
			for (IIsolation isolation : isolations) {
				request.addIsolation(isolation);
			}
		}
		sessionManager.dispatchDataRequest(request);
	}

	public void dispose() {
		document.set("");
		textViewer.unconfigure();
		// The hash goes back to empty rather than null; either lets the next result load.
		mostRecentSQLHash = "";
		// Stops the selection manager from routing selections to this tab.
		selectionManager.unregisterSelector(sessionId, this);
	}

	/**
	 * A text tab keeps no selection to clear or apply, so this method and setSelection do nothing.
	 */
	public void deselect() {
	}

	public void setSelection(Object selectionData) {
	}

	public ProfilingDataInfo getTabSelection() {
		// Wraps the last received result. Before any result arrives, the array holds a single
		// null.
		return new ProfilingDataInfo(sessionId, new IValuedData[]{result}, null);
	}

	/**
	 * Context-menu entry that copies the viewer's current selection to the clipboard.
	 */
	private class CopyAction extends Action {

		public CopyAction() {
			super(Messages.SQLTextTab_1);
		}
		
		public void run() {
			textViewer.getTextWidget().copy();
		}
	}

	/**
	 * Context-menu entry that selects all text in the viewer.
	 */
	private class SelectAllAction extends Action {

		public SelectAllAction() {
			super(Messages.SQLTextTab_2);
		}
		
		public void run() {
			textViewer.getTextWidget().selectAll();
		}
	}
	


	
}
