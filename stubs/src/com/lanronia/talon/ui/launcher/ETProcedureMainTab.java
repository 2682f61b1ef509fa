/*
 * Stand-in for the tools platform's routine launch tab: the datasource (a combo that subclasses
 * fill through setDatasources, labelled by ETDatasourceUtils) and the routine name.
 */
package com.lanronia.talon.ui.launcher;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.ETDatasourceUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ETProcedureMainTab extends AbstractLaunchConfigurationTab {
	protected Combo comDatasource;
	protected Text routineText;

	/** Fills comDatasource with the datasources' labels; all of them by default. */
	public void setDatasources() {
		IETDatasource[] datasources = ETConfigurationManager.getDatasources();
		String[] labels = new String[datasources.length];
		for (int i = 0; i < datasources.length; i++) {
			labels[i] = ETDatasourceUtils.getDatasourceAliasTypeVersion(datasources[i]);
		}
		comDatasource.setItems(labels);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("Datasource:");
		comDatasource = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		comDatasource.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		setDatasources();
		comDatasource.addModifyListener(e -> updateLaunchConfigurationDialog());
		new Label(composite, SWT.NONE).setText("Routine:");
		routineText = new Text(composite, SWT.BORDER);
		routineText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		routineText.addModifyListener(e -> updateLaunchConfigurationDialog());
		setControl(composite);
	}

	/** The id of the datasource whose label is selected, or "". */
	private String selectedDatasourceId() {
		for (IETDatasource datasource : ETConfigurationManager.getDatasources()) {
			if (ETDatasourceUtils.getDatasourceAliasTypeVersion(datasource).equals(comDatasource.getText())) {
				return datasource.getUniqueIdentifier();
			}
		}
		return "";
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(ETProcedureLaunchConfigurationDelegate.DATASOURCE_ID, "");
		configuration.setAttribute(ETProcedureLaunchConfigurationDelegate.OBJECTNAME, "");
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(
					configuration.getAttribute(ETProcedureLaunchConfigurationDelegate.DATASOURCE_ID, ""));
			comDatasource.setText(datasource == null ? "" : ETDatasourceUtils.getDatasourceAliasTypeVersion(datasource));
			routineText.setText(configuration.getAttribute(ETProcedureLaunchConfigurationDelegate.OBJECTNAME, ""));
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(ETProcedureLaunchConfigurationDelegate.DATASOURCE_ID, selectedDatasourceId());
		configuration.setAttribute(ETProcedureLaunchConfigurationDelegate.OBJECTNAME, routineText.getText().trim());
	}

	@Override
	public boolean isValid(ILaunchConfiguration configuration) {
		setErrorMessage(null);
		if (selectedDatasourceId().isEmpty()) {
			setErrorMessage("Select a datasource.");
			return false;
		}
		if (routineText.getText().trim().isEmpty()) {
			setErrorMessage("Enter the routine to run.");
			return false;
		}
		return true;
	}

	public String getName() {
		return "Routine";
	}
}
