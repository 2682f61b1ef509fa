package com.lanronia.sqlfocus.ui;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.ui.tree.ETDatasourceNodeUtils;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.repository.IDatasourceRepository;
import com.lanronia.sqlfocus.ui.preferences.RepositoryPreferences;

import java.util.ArrayList;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The preference page for the repository.
 */
public class ProfileRepositoryPreferencesPage extends PropertyPage implements IWorkbenchPreferencePage {
	private TableViewer tableViewer;
	private Button registerButton;
	private Button unregisterButton;
	private IEclipsePreferences preferenceStore;
	private ArrayList<IETDatasource> currentRepositories;
	private String originalRepositories;
	/** Preference page id */
	public static final String ID = "com.lanronia.sqlfocus.ui.repositoryPreference"; //$NON-NLS-1$
	
	/**
	 * Merges the given datasources into the page's list, keeping its order and skipping any
	 * already present (by equals). The list is created here if createContents has not loaded it
	 * yet. Called from RepositoryInputDialog.okPressed; newRepositories must not be null.
	 */
	public void addRepositories(ArrayList<IETDatasource> newRepositories) {
		if (currentRepositories == null) {
			currentRepositories = new ArrayList<IETDatasource>();
		}
		
		for (IETDatasource datasource : newRepositories) {
			if (!currentRepositories.contains(datasource)) {
				currentRepositories.add(datasource);
			}
		}
	}
	
	/**
	 * Create Contents method.
	 * 
	 * See PreferencePage
	 * @parent - parent to the contents.
	 */
	protected Control createContents(Composite parent) {
		// retrieve the preference store
		preferenceStore = RepositoryPreferences.getRepositoryPreferenceStore();
		// Reloaded each time the contents are built, so edits from an earlier, unsaved opening of
		// the page are not carried over.
		currentRepositories = FocusUIUtils.getRepositoriesFromPreferenceStore();
		
		// keep a copy of original ones to determine if the preference has changed.
		originalRepositories = getCurrentRepositories();
		
		// Configure composite layout
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		
		// Two columns: the table on the left and the button column on the right.
		Composite body = new Composite(parent, SWT.NONE);
		body.setLayout(layout);
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// create the table column 
		createTableColumn(body);		
		
		// Create the buttons
		createButtonColumn(body);
		
		refreshViewer();
		
		// Applied after both columns exist so the font reaches every child control.
		applyDialogFont(body);
		
		return body;	
	}
	
	public void createControl(Composite parent) {
		// The defaults button is only created by super.createControl, so it can be hidden only
		// after this call.
		super.createControl(parent);
		// hide the restore defaults button
		getDefaultsButton().setVisible(false);
	}
	
	/**
	 * Creates and initializes the group of buttons that will modify the table entries.
	 * @param parent parent composite for the button column
	 */
	private void createButtonColumn(Composite parent) {
	
		Composite column = new Composite(parent, SWT.NONE);
		column.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginHeight = 0;
		column.setLayout(buttonLayout);
		
		registerButton = new Button(column, SWT.PUSH);
		registerButton.setText(Messages.ETProfileRepositoryPreferencesPage_1); 
		registerButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				registerDataSource();
			}
		});
		
		unregisterButton = new Button(column, SWT.PUSH);
		unregisterButton.setText(Messages.ETProfileRepositoryPreferencesPage_2);
		unregisterButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				unregisterDataSource();
			}
		});
		
		// Dialog units must be set up before setButtonLayoutData, which converts them to a pixel
		// width.
		initializeDialogUnits(registerButton);
		initializeDialogUnits(unregisterButton);
		
		setButtonLayoutData(registerButton);
		setButtonLayoutData(unregisterButton);	
	}
	
	/**
	 * An unregister action is executed by the unregister button.
	 * The selected datasource is unregistered; answering yes also
	 * removes all sessions stored in its repository.
	 */
	private void unregisterDataSource() {
		
		// The selection listener trims the selection to one row, so this is that row's index, or
		// -1 when nothing is selected.
		int selectionIndex = tableViewer.getTable().getSelectionIndex();
		
		if (selectionIndex != -1) {
			// Yes removes the stored sessions and then unregisters; No only unregisters; Cancel
			// changes nothing.
			MessageBox messageBox = new MessageBox(getShell(), SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
			messageBox.setMessage(Messages.ETProfileRepositoryPreferencesPage_7);
			messageBox.setText(Messages.ETProfileRepositoryPreferencesPage_8);
			int response = messageBox.open();
			
			if (response == SWT.CANCEL) {
				// Do nothing
				return;
			} else if (response == SWT.YES) {
				// The index is in viewer order, which the table sorter can make differ from list
				// order, so the element is read from the viewer, not the list.
				IDatasourceRepository repository = (IDatasourceRepository)SQLFocusCorePlugin.getDefault().getRepository(((IETDatasource)tableViewer.getElementAt(selectionIndex)).getUniqueIdentifier());
				repository.removeAllSessions();
			}

			// Removed by element for the same reason. This must run before refreshViewer, while
			// the index still points at the row the user saw.
			currentRepositories.remove(tableViewer.getElementAt(selectionIndex));
			refreshViewer();
  		}
	}
	
	/**
	 * This method updates the value of current profile repository into preference store.
	 * Overrides PreferencePage#performApply()
	 * 
	 */
	protected void performApply() {
		String repositories = getCurrentRepositories();
		// Compares the serialized strings, so the same datasources in another order count as a
		// change ("A;B;" vs "B;A;").
		if (repositories != null && !originalRepositories.equals(repositories)) {
			preferenceStore.put(RepositoryPreferences.PROFILE_REPOSITORY_DATASOURCE, repositories);
			// Updated here so a later Apply or OK with no further edits writes nothing and skips
			// the tree refresh.
			originalRepositories = repositories;
			try {
				preferenceStore.flush();
			} catch (BackingStoreException e) {}
			
			ETDatasourceNodeUtils.getInstance().refreshTree();
		}		
	}
	
	/**
	 * Method declared on PreferencePage.  This method updates the value of
	 * selected Datasource profile repository into preference store. 
	 */	
	public boolean performOk() {
		// Always returns true, so the page never keeps the dialog from closing.
		performApply();
		return true;
	}	
	
	/** 
	 * Returns the currently selected repositories in a string.  Note that the
	 * individual repositories are separated by a semicolon.
	 * @return the current repositories as a semicolon separated string
	 */
	private String getCurrentRepositories() {
		// Example: datasources with ids "A" and "B" give "A;B;", with a trailing semicolon; an
		// empty or unloaded list gives "".
		if (currentRepositories == null) return "";
		
		String result = "";
		for (IETDatasource datasource : currentRepositories) {
			result = result.concat(datasource.getUniqueIdentifier()).concat(";");
		}
		
		return result;
	}

	/**
	 * Registers the selected data sources in the dialog as profile repositories.
	 */
	private void registerDataSource() {
			// Load supported datasource repositories.
		  RepositoryInputDialog dlg = new RepositoryInputDialog(this, 
				  											    Display.getDefault().getActiveShell(), 
				  											    Messages.ETProfileRepositoryPreferencesPage_6);
		  
		  // The dialog has already merged its selection through addRepositories in okPressed; the
		  // page only needs to redraw.
		  if (dlg.open() == Window.OK) {
			  refreshViewer();			  
		  }
	}
	
	private void createTableColumn(Composite parent) {
		// Configure grid data
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Preferred size only; the FILL/grab settings let the table take whatever space the page
		// has.
		data.heightHint = 100;
		data.widthHint = 100;			
		
		// Create table and viewer
		Table table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(data);
		
		// Create columns
		TableColumn col1 = new TableColumn(table, SWT.NONE);
		col1.setText(Messages.ETProfileRepositoryPreferencesPage_3);
		
		TableColumn col2 = new TableColumn(table, SWT.NONE);
		col2.setText(Messages.ETProfileRepositoryPreferencesPage_4);
		
		TableColumn col3 = new TableColumn(table, SWT.NONE);
		col3.setText(Messages.ETProfileRepositoryPreferencesPage_5);
		
		TableLayout layout = new TableLayout();
		// Weights 50/25/50 out of 125 give name 40%, type 20% and version 40% of the table width.
		layout.addColumnData(new ColumnWeightData(50, true));
		layout.addColumnData(new ColumnWeightData(25, true));
		layout.addColumnData(new ColumnWeightData(50, true));
		
		table.setLayout(layout);

		// Create viewer
		tableViewer = new TableViewer(table);
		tableViewer.setLabelProvider(new DatasourcesLabelProvider());
		tableViewer.setContentProvider(new DatasourcesContentProvider());
		// The input is only a placeholder; the content provider reads currentRepositories
		// directly, so refresh alone picks up list changes.
		tableViewer.setInput(new Object());
		
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Runs before the trimming below; the selection count stays at least 1 either way,
				// so the button state is unaffected.
				updateButtons();
				// Keep only the first selected row selected.
				if (tableViewer.getTable().getSelectionCount() > 0) {
					int firstIndex = tableViewer.getTable().getSelectionIndices()[0];
					tableViewer.getTable().deselectAll();
					tableViewer.getTable().select(firstIndex);
				}
			}
		});
		
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
			}
			
		});
		FocusUIUtils.addRepositoryTableSorter(tableViewer, table);
	}
	
	// Custom inner class for label provider of datasources
    private class DatasourcesLabelProvider implements ITableLabelProvider {

        private static final int NAME_COLUMN = 0;
        private static final int TYPE_COLUMN = 1;
        private static final int VERSION_COLUMN = 2;
        
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        public String getColumnText(Object element, int columnIndex) {
            // Any element that is not a datasource, or any column beyond the third, gets null
            // text.
            if ((element != null) && (element instanceof IETDatasource)) {
                IETDatasource datasource = (IETDatasource)element;
                
                switch (columnIndex) {
                    case NAME_COLUMN:
                        return datasource.getAlias();

                    case TYPE_COLUMN:
                        // Assumes every listed datasource has a server type.
                        return datasource.getServerType().getName();
                        
                    case VERSION_COLUMN:
                    	return datasource.getServerVersion();
                    	
                    default:
                        break;
                }
            }

            return null;
        }

        public void addListener(ILabelProviderListener listener) {
        }

        public void dispose() {
        }

        public boolean isLabelProperty(Object element, String property) {
            return true;
        }

        public void removeListener(ILabelProviderListener listener) {            
        }
    }

	// custom inner class for content provider of datasources
    private class DatasourcesContentProvider implements IStructuredContentProvider {

        public Object[] getElements(Object input) {
            // Before createContents has loaded the list, the viewer shows an empty table.
            if (currentRepositories == null)
                        return new ArrayList<IETDatasource>().toArray();
            
            return currentRepositories.toArray();			
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput,
			Object newInput) {
		}
    }
    
	/**
	 * Updates the state of the buttons depending on the currently selected element(s)
	 */
	private void updateButtons() {
		// Unregister is enabled only while a row is selected.
		unregisterButton.setEnabled(tableViewer.getTable().getSelectionCount() >= 1);
	}
	
	private void refreshViewer() {
		tableViewer.refresh();
		updateButtons();
	}
	
	/**
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 * @param workbench
	 */
	public void init(IWorkbench workbench) {
	}
}
