/*
 * Stand-in for the optimizer's datasource popup: a list of the registered datasources that pass
 * the filter. A double-click or Enter chooses one and closes the popup; the choice stays readable
 * while it is disposed.
 */
package com.lanronia.dboptimizer.core.ui.selectdialog;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ETDatasourceSelectPopupDialog extends PopupDialog {
	private IDatasourceSelectLocationProvider locationProvider;
	private IDatasourceSelectFilter filter;
	private final List<IETDatasource> shown = new ArrayList<IETDatasource>();
	private org.eclipse.swt.widgets.List list;
	private String selection;

	public ETDatasourceSelectPopupDialog(Shell parent) {
		super(parent, SWT.RESIZE, true, false, false, false, false, "Select Datasource", null);
	}

	public void setLocationProvider(IDatasourceSelectLocationProvider locationProvider) {
		this.locationProvider = locationProvider;
	}

	public void setDatasourceFilter(IDatasourceSelectFilter filter) {
		this.filter = filter;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		list = new org.eclipse.swt.widgets.List(parent, SWT.SINGLE | SWT.V_SCROLL);
		for (IETDatasource datasource : ETConfigurationManager.getDatasources()) {
			if (filter == null || filter.select(datasource)) {
				shown.add(datasource);
				list.add(datasource.getAlias());
			}
		}
		list.addListener(SWT.DefaultSelection, e -> choose());
		return list;
	}

	/** Chooses the datasource at the index, as a double-click does, and closes. */
	public void choose(int index) {
		list.select(index);
		choose();
	}

	private void choose() {
		int index = list.getSelectionIndex();
		if (index >= 0) {
			selection = shown.get(index).getUniqueIdentifier();
		}
		close();
	}

	@Override
	protected Point getDefaultLocation(Point initialSize) {
		return locationProvider == null ? super.getDefaultLocation(initialSize) : locationProvider.getLocation(initialSize);
	}

	public void addDisposeListener(DisposeListener listener) {
		getShell().addDisposeListener(listener);
	}

	public void setFocus() {
		list.setFocus();
	}

	/** The chosen datasource's id, or null. */
	public String getSelection() {
		return selection;
	}
}
