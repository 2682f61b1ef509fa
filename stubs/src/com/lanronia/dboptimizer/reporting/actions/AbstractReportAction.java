/*
 * Stand-in for the optimizer's report action: opens the report wizard of the subclass.
 */
package com.lanronia.dboptimizer.reporting.actions;

import com.lanronia.dboptimizer.reporting.dialogs.AbstractReportWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractReportAction extends Action {

	protected AbstractReportAction() {
		super("Report");
		setToolTipText("Generate a report");
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FILE));
	}

	public abstract AbstractReportWizard getReportWizard();

	@Override
	public void run() {
		new WizardDialog(Display.getDefault().getActiveShell(), getReportWizard()).open();
	}
}
