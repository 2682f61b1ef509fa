/*
 * Builds the page the profile editor shows for an invalid session file: a decorated heading, a
 * horizontal separator and one label. The label keeps a generic message unless the editor input is
 * a CorruptedSessionEditorInput whose path is null or names no file on disk. In that case it shows
 * a message that includes the path.
 */
package com.lanronia.sqlfocus.ui.profileeditor;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * This class represent the form page we see in case we have to load an invalid session file
 */
public class CorruptedSessionFormPage extends FormPage {
	
	public static final String BASE_PAGE_ID = "com.lanronia.sqlfocus.ui.profileeditor.CorruptedFormPage."; //$NON-NLS-1$

	/**
	 * public constructor for the form page
	 * @param editor The form editor associated to the page
	 */
	public CorruptedSessionFormPage(FormEditor editor) {
		// The page id is the fixed BASE_PAGE_ID, so every instance of this page shares one id.
		super(editor, BASE_PAGE_ID, Messages.CorruptedSessionFormPage_0);
	}
	   
	@Override
	public void init (IEditorSite site, IEditorInput input) {
		super.init(site, input);
	}
	
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		FormToolkit toolkit = managedForm.getToolkit();
		ScrolledForm form = managedForm.getForm();
		toolkit.decorateFormHeading(form.getForm());
		Composite formBody = form.getBody();
		GridLayout layout = new GridLayout();
		formBody.setLayout(layout);
		formBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		toolkit.createComposite(formBody);
		
		Label lbl = new Label(formBody, SWT.SEPARATOR | SWT.HORIZONTAL);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		String labelText = Messages.CorruptedSessionFormPage_1;
		// Only a CorruptedSessionEditorInput can change the text; any other input keeps the
		// generic message.
		if (getEditor().getEditorInput() instanceof CorruptedSessionEditorInput) {
			IPath path = ((CorruptedSessionEditorInput)getEditor().getEditorInput()).getPath();
			// A null path and a path with no file behind it both select the path message, and
			// NLS.bind fills the path into that message's placeholder.
			if (path == null || !(new File(path.toOSString()).exists())) {
				labelText = NLS.bind(Messages.CorruptedSessionFormPage_2, path);
			}
		}
		toolkit.createLabel(formBody, labelText);
	}
}
