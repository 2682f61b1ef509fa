/*
 * Stand-in for the datasource platform's registration wizard: one page that asks for the alias,
 * JDBC URL, user, password and catalog of a new datasource of a given server type, and registers
 * it on finish.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.IDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DatasourceRegistrationWizard extends Wizard {

	/** The fields of the page, each a datasource property. */
	public static final String[] FIELDS = { "Alias", "URL", "User", "Password", "Catalog" };

	private final EnumServerType serverType;
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private final Map<String, Text> texts = new HashMap<String, Text>();
	private final IDatasource datasource = new IDatasource() {
		public void setProperty(String name, Object value) {
			properties.put(name, value);
		}

		public Object getProperty(String name) {
			return properties.get(name);
		}
	};

	public DatasourceRegistrationWizard(EnumServerType serverType) {
		this.serverType = serverType;
		setWindowTitle("Register Datasource");
	}

	/** The properties of the datasource, seeded before the wizard opens. */
	public IDatasource getDatasource() {
		return datasource;
	}

	@Override
	public void addPages() {
		addPage(new WizardPage("registration") {
			public void createControl(Composite parent) {
				Composite composite = new Composite(parent, SWT.NONE);
				composite.setLayout(new GridLayout(2, false));
				for (String field : FIELDS) {
					new Label(composite, SWT.NONE).setText(field + ":");
					Text text = new Text(composite, SWT.BORDER | ("Password".equals(field) ? SWT.PASSWORD : 0));
					text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
					Object value = properties.get(field);
					text.setText(value == null ? "" : value.toString());
					text.addModifyListener(e -> setPageComplete(isComplete()));
					texts.put(field, text);
				}
				setTitle("New " + serverType.getName() + " Datasource");
				setControl(composite);
				setPageComplete(isComplete());
			}
		});
	}

	private boolean isComplete() {
		return !texts.get("Alias").getText().trim().isEmpty() && !texts.get("URL").getText().trim().isEmpty();
	}

	@Override
	public boolean performFinish() {
		for (Map.Entry<String, Text> text : texts.entrySet()) {
			properties.put(text.getKey(), text.getValue().getText().trim());
		}
		IETDatasource registered = ETConfigurationManager.addDatasource(serverType, (String) properties.get("Alias"),
				(String) properties.get("URL"), (String) properties.get("User"), (String) properties.get("Password"),
				(String) properties.get("Catalog"));
		properties.put(IDatasource.UNIQUE_IDENTIFIER, registered.getUniqueIdentifier());
		return true;
	}
}
