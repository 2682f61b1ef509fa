/*
 * Stand-in for the optimizer's report wizard base.
 */
package com.lanronia.dboptimizer.reporting.dialogs;

import org.eclipse.jface.wizard.Wizard;

public abstract class AbstractReportWizard extends Wizard {

	protected AbstractReportWizard() {
		setWindowTitle("Report");
		setNeedsProgressMonitor(true);
	}
}
