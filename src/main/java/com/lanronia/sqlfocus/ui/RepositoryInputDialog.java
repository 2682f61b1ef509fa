/*
 * Lists the configured datasources that DataStorageUtils accepts by unique identifier, lets the
 * user pick one or more rows, and on OK hands the picks to the owning preference page through
 * addRepositories before the dialog closes. The content provider rebuilds the list from the
 * configuration manager whenever the viewer asks for elements, so the viewer's input object only
 * starts that request. The OK button is enabled only while at least one row is selected. Its state
 * is checked on every selection change and again when the dialog area is resized, because the
 * button may not exist yet while the table is being built.
 */
package com.lanronia.sqlfocus.ui;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqlfocus.datastorage.impl.util.DataStorageUtils;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The dialog to select repositories.
 */
public class RepositoryInputDialog extends Dialog {
	private String title;
	private TableViewer tableViewer;
	/**
	 * Page that receives the selected datasources in okPressed; its addRepositories skips any
	 * datasource already in its list, so picking a registered one again adds nothing.
	 */
	private ProfileRepositoryPreferencesPage parent;
	/**
	 * Replaced by a new list on every getElements call, so it always matches the rows the viewer
	 * last loaded.
	 */
	private List<IETDatasource> acceptedDatasources;
	
    /**
     * Constructor RepositoryInputDialog.
     * @param parent the preference page receiving the selected repositories
     * @param parentShell the parent shell
     * @param dialogTitle
     */
	public RepositoryInputDialog(ProfileRepositoryPreferencesPage parent, Shell parentShell, String dialogTitle) {
        super(parentShell);
        title = dialogTitle;
        this.parent = parent;
    }

	/**
	 * @see Dialog#isResizable()
	 */
	@Override
	protected boolean isResizable() {
		// The size stays fixed; the table's minimum size below decides how large the dialog opens.
		return false;
	}

	/**
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 * @param shell
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// With a null title the shell keeps whatever text the superclass set.
		if (title != null) {
			shell.setText(title);
		}
	}

    private void createTableColumn(Composite parent) {
        // Configure grid data
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 100;
        data.widthHint = 100;
		// The hints alone ask for only 100 pixels, so these minimums keep the grabbing table at
		// least 350 pixels wide and high.
		data.minimumHeight = 350;
		data.minimumWidth = 350;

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
        // Weights 50/25/50 split the width 40%/20%/40%, giving name and version twice the space of
        // the server type column.
        layout.addColumnData(new ColumnWeightData(50, true));
        layout.addColumnData(new ColumnWeightData(25, true));
        layout.addColumnData(new ColumnWeightData(50, true));

        table.setLayout(layout);

        // Create viewer
        tableViewer = new TableViewer(table);
        tableViewer.setLabelProvider(new DatasourcesLabelProvider());
        tableViewer.setContentProvider(new DatasourcesContentProvider());
        // Any non-null input works here; the content provider ignores it and reads the
        // configuration instead.
        tableViewer.setInput(new Object());

        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateButtons();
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
            // Any element that is not a datasource, and any column index other than the three
            // constants, yields null text.
            if ((element != null) && (element instanceof IETDatasource)) {
                IETDatasource datasource = (IETDatasource)element;

                switch (columnIndex) {
                    case NAME_COLUMN:
                        return datasource.getAlias();

                    case TYPE_COLUMN:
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
	@SuppressWarnings("synthetic-access")
    private class DatasourcesContentProvider implements IStructuredContentProvider {

        public Object[] getElements(Object input) {
			// Runs on each viewer refresh, so datasources added to the configuration after the
			// dialog opens appear on the next refresh.
			IETDatasource[] allDatasources = ETConfigurationManager.getDatasources();

			acceptedDatasources = new ArrayList<IETDatasource>();

			for (int i = 0; i < allDatasources.length; i++) {
				IETDatasource datasource = allDatasources[i];
				// Add the datasource that is supported by and registered with Focus.
				if (DataStorageUtils.isValid(datasource.getUniqueIdentifier())) {
					acceptedDatasources.add(datasource);
				}
			}

			return acceptedDatasources.toArray();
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
		Button buttonOK = getButton(IDialogConstants.OK_ID);
		// During createDialogArea the button bar has not been built yet, so getButton returns null
		// and the update is skipped until a later selection or resize.
		if (buttonOK != null) {
			// With no selection OK is disabled, so okPressed never passes an empty list to the
			// page.
			buttonOK.setEnabled(tableViewer.getTable().getSelectionCount() >= 1);
		}
	}

	/**
	 * Do the add repositories when OK button is pressed.
	 */
	@Override
	@SuppressWarnings("synthetic-access")
	protected void okPressed() {
		// The selection is read before super.okPressed closes the dialog, since the table and its
		// selection are gone once the shell is disposed.
		parent.addRepositories(getSelectedDataSources());
		super.okPressed();
	}

	@SuppressWarnings("synthetic-access")
	private ArrayList<IETDatasource> getSelectedDataSources() {
		ArrayList<IETDatasource> result = new ArrayList<IETDatasource>();

		int[] selectionIndices = tableViewer.getTable().getSelectionIndices();

		// Each table index is mapped back through the viewer, so the datasource returned matches
		// the row as currently sorted.
		for (int index : selectionIndices) {
			result.add((IETDatasource) tableViewer.getElementAt(index));
		}

		return result;
	}

	/**
     * @see Dialog#createDialogArea
     */
    @Override
    protected Control createDialogArea(Composite parent) {
    	Composite composite = (Composite) super.createDialogArea(parent);
    
		// apply the specific dialog font to the newly created composite
		applyDialogFont(composite);

        // create the table.
        createTableColumn(composite);

        // Refresh the button state whenever the area is resized.
        composite.addControlListener(new ControlAdapter() {
            @Override
			public void controlResized(ControlEvent e) {
                // A resize after the buttons exist lets the OK state catch up, e.g. disabling OK
                // when the dialog first appears with nothing selected.
                updateButtons();
            }
        });

        return composite;
    }
}
