/*
 * New-item wizard whose finish step queues OpenProfileLaunchConfigurations to run later on the
 * default display's thread and returns true without waiting for it; init ignores its arguments.
 */
package com.lanronia.sqlfocus.ui.launch;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewProfilingWizard extends Wizard implements INewWizard {

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    @Override
    public boolean performFinish() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                new OpenProfileLaunchConfigurations().run();
            }
        });
        return true;
    }

}
