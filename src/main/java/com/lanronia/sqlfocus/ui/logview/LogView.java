package com.lanronia.sqlfocus.ui.logview;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.log.FieldType;
import com.lanronia.sqlfocus.core.log.ILogEntry;
import com.lanronia.sqlfocus.core.log.ILogEntryType;
import com.lanronia.sqlfocus.core.log.LogEntry;
import com.lanronia.sqlfocus.core.log.LogEntryType;
import com.lanronia.sqlfocus.core.log.Logger;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.ui.profileeditor.ProfileEditorInput;
import com.lanronia.talon.epl.nebula.grid.viewer.CustomGridTableViewer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.nebula.jface.gridviewer.GridColumnLabelProvider;
import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridColumnGroup;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.ViewPart;

/**
 * View showing one log, either a completed JDBC session's embedded log or a file under the plugin
 * state location, with type checkboxes filtering a sortable entries grid.
 */
public class LogView extends ViewPart {
	public static final String VIEW_ID = "com.lanronia.sqlfocus.ui.logview.LogView"; //$NON-NLS-1$

	private static final String LOG_NAME = "session.log";
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"EEE, d MMM yyyy HH:mm:ss.SSS");
	/**
	 * Pattern for DurationFormatUtils with zero padding, so 3723004 ms shows as 01:02:03.004.
	 */
	private static final String DURATION_FORMAT = "HH:mm:ss.SSS";

	/**
	 * Sorted by ILogEntryType's natural ordering, which fixes the checkbox and column group order;
	 * it also acts as the live filter, since unchecking a type removes it.
	 */
	private Set<ILogEntryType> logEntryTypes = new TreeSet<ILogEntryType>();
	/**
	 * Holds every parsed entry; display order comes only from the viewer comparator.
	 */
	private Set<ILogEntry> logEntries = new HashSet<ILogEntry>();

	private Label sessionName;
	private Label serverTypeVersion;
	private Label startTime;
	private Label endTime;
	private Label duration;
	private CustomGridTableViewer types;
	private CustomGridTableViewer entries;
	private GridColumn sortedColumn;
	private Composite rightHeader;
	private Composite composite;
	/**
	 * Source chosen by the last OpenLogAction, an ISession or a file name; refresh rereads from it
	 * each time.
	 */
	private Object logParam;

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		// Main composite
		composite = new Composite(parent, SWT.NONE);
		composite.setBackground(parent.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Header with three columns
		{
			Composite header = new Composite(composite, SWT.NONE);
			header.setBackground(composite.getBackground());
			GridLayout headerLayout = new GridLayout(3, false);
			headerLayout.marginHeight = 0;
			headerLayout.marginWidth = 0;
			header.setLayout(headerLayout);
			header.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

			// Left side, static session header metadata
			{
				Composite leftHeader = new Composite(header, SWT.NONE);
				leftHeader.setBackground(header.getBackground());
				GridLayout leftHeaderLayout = new GridLayout();
				leftHeaderLayout.marginHeight = 10;
				leftHeaderLayout.marginWidth = 10;
				leftHeader.setLayout(leftHeaderLayout);
				leftHeader.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
						false));

				// Session name
				{
					sessionName = new Label(leftHeader, SWT.LEFT);
					sessionName.setBackground(leftHeader.getBackground());
					// Bold and two points larger than the label's default font.
					FontData fontData = sessionName.getFont().getFontData()[0];
					fontData.setStyle(SWT.BOLD);
					fontData.setHeight(fontData.getHeight() + 2);
					final Font bold = new Font(sessionName.getDisplay(), fontData);
					sessionName.setFont(bold);
					// The font is the label's own and goes with it.
					sessionName.addDisposeListener(new DisposeListener() {
						public void widgetDisposed(DisposeEvent e) {
							bold.dispose();
						}
					});
				}

				// Server type
				{
					serverTypeVersion = new Label(leftHeader, SWT.LEFT);
					serverTypeVersion.setBackground(leftHeader.getBackground());
				}

				// Start time
				{
					startTime = new Label(leftHeader, SWT.LEFT);
					startTime.setBackground(leftHeader.getBackground());
				}

				// End time
				{
					endTime = new Label(leftHeader, SWT.LEFT);
					endTime.setBackground(leftHeader.getBackground());
				}

				// Duration
				{
					duration = new Label(leftHeader, SWT.LEFT);
					duration.setBackground(leftHeader.getBackground());
				}
			}

			// Right side, checkboxes for each type of log entry
			{
				rightHeader = new Composite(header, SWT.NONE);
				rightHeader.setBackground(header.getBackground());
				GridLayout rightHeaderLayout = new GridLayout();
				rightHeaderLayout.marginTop = 20;
				rightHeaderLayout.marginWidth = 10;
				rightHeader.setLayout(rightHeaderLayout);
				rightHeader.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
						false));
			}

			// Empty space in middle of header
			{
				Composite filler = new Composite(header, SWT.NONE);
				filler.setBackground(header.getBackground());
				filler.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
						false));
			}
		}

		// Toolbar
		createToolbar();
	}

	/*
	 * Get the reader to load the right data
	 */
	private Reader getReader(Object param) {
		// Stays null if the session is incomplete, is not JDBC, has no editor path or log entry,
		// or the open fails; the caller then keeps the current display.
		Reader reader = null;
		if (param instanceof ISession) { // Is it a session instance?
			ISession session = (ISession) param;
			if (session != null && session.isCompleted()) {

				// Is it a JDBC session?
				if (session.getMetadata().getRepository().getServerType() == EnumServerType.JDBC) {
					// Get the path to the session (*.sfs)
					IEditorPart editorPart = getSite().getPage()
							.getActiveEditor();
					// The session archive path comes from the active editor's input, not from the
					// session object.
					IPath sessionPath = editorPart.getEditorInput()
							.getAdapter(IPath.class);

					// Open and read the log from the session
					try {
						if (sessionPath != null) {
							// The session file is opened as a zip archive and the log is read
							// whole from its LOG_NAME entry, so the archive is closed again here.
							try (JarFile jar = new JarFile(sessionPath.toFile())) {
								ZipEntry entry = jar.getEntry(LOG_NAME);
								if (entry != null) {
									reader = new StringReader(new String(
											jar.getInputStream(entry).readAllBytes()));
								}
							}
						}
					} catch (IOException e) {
						// Do nothing
					}
				}
			}
		} else if (param instanceof String) {
			try {
				// Plain names resolve under the plugin's state location.
				reader = new FileReader(SQLFocusCorePlugin.getDefault()
						.getStateLocation().append((String) param).toFile());
			} catch (FileNotFoundException e) {
				// Do nothing
			}
		}

		return reader;
	}

	/**
	 * Refresh the table
	 */
	private void refresh() {
		try {
			Reader reader = getReader(logParam);
			if (reader != null) {
				// Cleared only once a reader exists, so a failed open leaves the previous log on
				// screen.
				logEntries.clear();
				logEntryTypes.clear();

				// Loop through log lines
				BufferedReader lineReader = new BufferedReader(reader);
				String line = lineReader.readLine();
				String lastLine = line;
				while (line != null) {
					// Interpret type or entry
					ILogEntryType logEntryType = LogEntryType
							.interpret(line);
					if (logEntryType == null) {
						ILogEntry logEntry = LogEntry.interpret(line, logEntryTypes);
						if (logEntry != null) {
							logEntries.add(logEntry);
						}
					} else {
						logEntryTypes.add(logEntryType);
					}

					// Read next line
					lastLine = line;
					line = lineReader.readLine();
				}
				lineReader.close();

				// Last line is a header; an empty log has none, and a header without numeric
				// times is not shown.
				String[] pieces = lastLine == null ? new String[0] : lastLine.split("\\x7c"); //$NON-NLS-1$
				if (pieces.length == 5 && (pieces[2] + pieces[3] + pieces[4]).matches("\\d+")) { //$NON-NLS-1$
					sessionName.setText(pieces[0]);
					serverTypeVersion.setText(pieces[1]);
					startTime.setText(Messages.bind(Messages.LogView_0,
							DATE_FORMAT.format(Long.valueOf(pieces[2]))));
					endTime.setText(Messages.bind(Messages.LogView_1,
							DATE_FORMAT.format(Long.valueOf(pieces[3]))));
					duration.setText(Messages.bind(Messages.LogView_2,
							DurationFormatUtils.formatDuration(
									Long.valueOf(pieces[4]), DURATION_FORMAT, true)));
				}

				// Refresh types viewer
				if (types != null) {
					// The types grid is rebuilt, not updated, so its rows always match the new
					// type set.
					types.getGrid().dispose();
				}
				types = new CustomGridTableViewer(rightHeader, SWT.CHECK);
				types.setContentProvider(new LogViewGridContentProvider());
				Grid grid = types.getGrid();
				grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
						false));
				grid.setLinesVisible(false);

				GridColumn column = new GridColumn(types.getGrid(), SWT.CHECK);
				column.setWidth(150);

				GridViewerColumn columnViewer = new GridViewerColumn(types,
						column);
				columnViewer.setLabelProvider(new GridColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						return ((ILogEntryType) element).getEntryType();
					}
				});

				grid.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Only checkbox toggles change the filter; plain row selection is ignored.
						if (e.detail == SWT.CHECK) {
							GridItem item = (GridItem) e.item;
							if (item.getChecked()) {
								logEntryTypes
										.add((ILogEntryType) item.getData());
							} else {
								logEntryTypes.remove(item
										.getData());
							}

							// The entries grid is rebuilt after this event returns, not inside the
							// listener.
							item.getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									refreshEntries();
								}
							});
						}
					}
				});
				types.setInput(logEntryTypes.toArray());
				// All start checked, matching logEntryTypes, which at this point holds every type.
				types.setAllChecked(true);

				// Fix spacing to account for number of entry types
				// between the middle and right section
				rightHeader.layout();

				// Refresh entries viewer
				refreshEntries();
			}
		} catch (Throwable t) {
			// Any read or parse failure is only printed, leaving the view as far as it got.
			t.printStackTrace();
		}
	}

	/**
	 * Refresh the list of entries, using the filters only
	 */
	private void refreshEntries() {
		// Dispose the existing grid (columns and column groups)
		if (entries != null) {
			entries.getGrid().dispose();
		}

		// Create the entries grid
		entries = new CustomGridTableViewer(composite, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL);
		entries.setComparator(new EntriesViewerComparator());
		entries.setContentProvider(new LogViewGridContentProvider());
		Grid grid = entries.getGrid();
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setHeaderVisible(true);
		for (Control child : entries.getGrid().getChildren()) {
			child.dispose();
		}
		entries.getGrid().removeAll();

		// Add the ungrouped columns
		sortedColumn = addColumn(entries.getGrid(), "Start",
				FieldType.DATETIME);
		sortedColumn.setSort(SWT.DOWN);
		addColumn(entries.getGrid(), "End", FieldType.DATETIME);
		addColumn(entries.getGrid(), "Duration", FieldType.DURATION);
		addColumn(entries.getGrid(), "Type", FieldType.STRING);

		// Add all the grouped columns
		for (ILogEntryType logEntryType : logEntryTypes) {
			GridColumnGroup group = new GridColumnGroup(entries.getGrid(),
					SWT.TOGGLE);
			group.setText(logEntryType.getEntryType());
			for (String field : logEntryType.getMetadata().keySet()) {
				// The field name is also the key used by the label provider and the comparator.
				if (!field.equals("Start") && !field.equals("End") && !field.equals("Duration") && !field.equals("Type")) {
					addColumn(group, field, logEntryType.getMetadata()
							.get(field));
				}
			}
			group.setExpanded(false);
		}

		// Add the entries
		Set<ILogEntry> visibleEntries = new HashSet<ILogEntry>();
		for (ILogEntry logEntry : logEntries) {
			// Entries of unchecked types are left out.
			if (logEntryTypes.contains(logEntry.getLogEntryType())) {
				visibleEntries.add(logEntry);
			}
		}
		entries.setInput(visibleEntries.toArray());
		
		sessionName.getParent().layout();
		composite.layout();
	}

	/**
	 * Utility for adding a column to the entries grid
	 */
	private GridColumn addColumn(Grid grid, String field, FieldType fieldType) {
		GridColumn column = new GridColumn(grid, SWT.NONE);
		configureColumn(column, field, fieldType);
		return column;
	}

	/**
	 * Utility for adding a column to the entries grid included in a group
	 */
	private GridColumn addColumn(GridColumnGroup group, String field,
			FieldType fieldType) {
		GridColumn column = new GridColumn(group, SWT.NONE);
		configureColumn(column, field, fieldType);

		// Only summarize the first column in a group to save space
		if (group.getColumns().length > 1) {
			column.setSummary(false);
		}

		return column;
	}

	/**
	 * Utility for configuring a column in the entries grid
	 */
	private void configureColumn(GridColumn column, String field,
			FieldType fieldType) {
		column.setText(field);
		column.setWidth(100);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				GridColumn column = (GridColumn) e.item;

				// Reset previous sorted column
				if (!sortedColumn.equals(column)) {
					sortedColumn.setSort(SWT.NONE);
					sortedColumn = column;
				}

				// Sort current column
				// Not sorted -> Up
				// Down -> Up
				// Up -> Down
				switch (column.getSort()) {
				case SWT.NONE:
				case SWT.DOWN:
					column.setSort(SWT.UP);
					break;
				case SWT.UP:
					column.setSort(SWT.DOWN);
					break;
				}

				// Re-sorts through EntriesViewerComparator, which reads sortedColumn.
				entries.refresh();
			}
		});
		GridViewerColumn columnViewer = new GridViewerColumn(entries, column);
		columnViewer.setLabelProvider(new EntriesGridColumnLabelProvider(field,
				fieldType));
	}

	/**
	 * This class provides the content for the log view grids
	 */
	private static class LogViewGridContentProvider implements
			IStructuredContentProvider {
		/**
		 * @see IStructuredContentProvider#getElements(Object)
		 */
		public Object[] getElements(Object inputElement) {
			// Every input in this view is an Object array.
			return (Object[])inputElement;
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}
	}

	/**
	 * Retrieves the values of log entries for display
	 */
	private static class EntriesGridColumnLabelProvider extends
			GridColumnLabelProvider {
		private String field;
		private FieldType fieldType;

		public EntriesGridColumnLabelProvider(String field, FieldType fieldType) {
			this.field = field;
			this.fieldType = fieldType;
		}

		@Override
		public String getText(Object element) {
			// Renders the value under the column's header text.
			return fieldType.toString(((ILogEntry) element).getData(field));
		}
	}

	/**
	 * Comparator for comparing log entries
	 */
	private class EntriesViewerComparator extends ViewerComparator {
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			try {
				if (sortedColumn.getSort() == SWT.NONE) {
					return 0; // not sorted
				}

				ILogEntry entry1 = (ILogEntry) e1;
				ILogEntry entry2 = (ILogEntry) e2;
				Object o1 = entry1.getData(sortedColumn.getText());
				Object o2 = entry2.getData(sortedColumn.getText());
				if (o1 != null && o2 != null) {
					int value = 0;
					if (o1 instanceof String) {
						value = ((String) o1).compareTo((String) o2);
					} else if (o1 instanceof Long) {
						value = ((Long) o1).compareTo((Long) o2);
					} else if (o1 instanceof Integer) {
						value = ((Integer) o1).compareTo((Integer) o2);
					}
					return sortedColumn.getSort() == SWT.UP ? value * -1
							: value;
				} else if (o1 == null && o2 == null) {
					// Two missing values are equal, whatever the direction.
					return 0;
				} else if (o1 == null) {
					return sortedColumn.getSort() == SWT.DOWN ? Integer.MIN_VALUE
							: Integer.MAX_VALUE;
				} else if (o2 != null) {
					return 0;
				} else {
					return sortedColumn.getSort() == SWT.DOWN ? Integer.MAX_VALUE
							: Integer.MIN_VALUE;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return super.compare(viewer, e1, e2);
			}
		}
	}

	/**
	 * Add toolbars
	 */
	private void createToolbar() {
		// The three fixed entries are replaced by the listener below each time the menu opens.
		IMenuManager menuManager = getViewSite().getActionBars()
				.getMenuManager();
		menuManager.add(new OpenLogAction(Messages.LogView_4, Logger.LOGS[0]));
		menuManager.add(new OpenLogAction(Messages.LogView_5, Logger.LOGS[1]));
		menuManager.add(new OpenLogAction(Messages.LogView_6, Logger.LOGS[2]));
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// The menu is rebuilt on each opening, so the session log item appears only while
				// the active editor shows a JDBC session.
				manager.removeAll();

				// Get current editor part
				IEditorPart editorPart = getSite().getPage().getActiveEditor();
				if (editorPart != null) {
					// There may be no active editor
					if (editorPart.getEditorInput() instanceof ProfileEditorInput) {
						ISession session = ((ProfileEditorInput) editorPart
								.getEditorInput()).getSession();
						if (session != null) {
							if (session.getMetadata().getRepository()
									.getServerType() == EnumServerType.JDBC) {
								manager.add(new OpenLogAction(
										Messages.LogView_7, session));
							}
						}
					}
				}

				// Add Core
				manager.add(new OpenLogAction(Messages.LogView_4, Logger.LOGS[0]));

				// Add Browse
				manager.add(new OpenLogAction(Messages.LogView_5, Logger.LOGS[1]));
				
				// Add Parser
				manager.add(new OpenLogAction(Messages.LogView_6, Logger.LOGS[2]));
			}
		});
	}

	/**
	 * Action to set the log to view
	 */
	private final class OpenLogAction extends Action {
		private Object param;

		public OpenLogAction(String name, Object param) {
			super(name);

			this.param = param;
		}

		public void run() {
			// Kept so that refresh reloads this source.
			logParam = param;
			refresh();
		}
	}

	/**
	 * Required by the part system. Not implemented yet.
	 */
	public void setFocus() {
	}

	/*
	 * Clean up controls
	 */
	@Override
	public synchronized void dispose() {
		// The grids are null if no log was ever opened.
		sessionName.dispose();
		serverTypeVersion.dispose();
		startTime.dispose();
		endTime.dispose();
		duration.dispose();
		if (types != null) {
			types.getGrid().dispose();
		}
		if (entries != null) {
			entries.getGrid().dispose();
		}

		super.dispose();
	}
}
