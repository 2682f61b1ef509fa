/*
 * Stand-in for the optimizer's limited-licence page: says that the feature is not licensed for
 * the server type.
 */
package com.lanronia.dboptimizer.core.ui.forms.limitedlicense;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class LimitedLicenseFormPage extends FormPage {
	public static final String ID = "com.lanronia.dboptimizer.limitedLicense";

	private final String feature;
	private final String serverType;

	public LimitedLicenseFormPage(FormEditor editor, int index, String feature, String serverType) {
		super(editor, ID + "." + index, "Not Licensed");
		this.feature = feature;
		this.serverType = serverType;
	}

	/** The text the page shows. */
	public String getMessage() {
		return "The " + feature + " feature is not licensed for " + serverType + ".";
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		form.setText("Not Licensed");
		form.getBody().setLayout(new GridLayout());
		managedForm.getToolkit().createLabel(form.getBody(), getMessage());
	}
}
