package com.lanronia.sqlfocus.ui.profileeditor.wizards;

import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.talon.core.utils.ETTalonCore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

/**
 * Creates a new project and resolves a handle to the profile file inside it. The file itself is
 * not created here; callers read getFile() and getProject() after finish.
 */
@SuppressWarnings("restriction")
public class ProfileSaveWizard extends BasicNewFileResourceWizard {
    private ISessionMetadata metadata;
    private ProfileSaveWizardPage page;
    private IFile file;
    private IProject project;

    /**
     * Creates a new Save Wizard for a profile.
     * 
     * @param metadata
     *            the session metadata
     */
    public ProfileSaveWizard(ISessionMetadata metadata) {
        super();
        // Metadata is required because addPages and getNature dereference it.
        Assert.isNotNull(metadata);
        this.metadata = metadata;
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
        super.init(workbench, currentSelection);
        setNeedsProgressMonitor(true);
        setWindowTitle(Messages.ProfileSaveWizard_Title);
    }

    @Override
    public void addPages() {
        // The profile name becomes the default file name, and the page appends ".oar".
        page = new ProfileSaveWizardPage(metadata.getName());
        addPage(page);
    }

    @Override
    public boolean performFinish() {
        // SafeRunner passes any exception from run() to handleException. file is assigned last, so
        // a failure leaves it unset and finish returns false.
        SafeRunner.run(new ISafeRunnable() {
            private String projectName;
            private String fileName;

            @Override
            public void run() throws Exception {
                projectName = page.getProjectName();
                ETTalonCore.createNewProject(projectName, page.getLocationPath().toOSString(), getNature());
                project = ETTalonCore.getWorkspace().getRoot().getProject(projectName);
                fileName = page.getFileName();
                // The file path is the project name plus the file name, for example "Proj" and
                // "a.oar" give /Proj/a.oar. This is only a handle.
                file = ETTalonCore.getWorkspace().getRoot().getFile(new Path(page.getProjectName()).append(fileName));
            }

            @Override
            public void handleException(Throwable exception) {
                if (exception instanceof CoreException) {
                    // A failure before the file name was read comes from creating the project and
                    // is shown as a project error bound to the project name, otherwise as a file
                    // error bound to the file name. Other exception types show no dialog here.
                    boolean projectFailed = fileName == null;
                    String errorMessage = projectFailed ? Messages.ProfileSaveWizard_ErrorProject : Messages.ProfileSaveWizard_ErrorFile;
                    ErrorDialog.openError(getShell(), Messages.ProfileSaveWizard_Error, NLS.bind(errorMessage, projectFailed ? projectName : fileName),
                            ((CoreException) exception).getStatus());
                }
            }
        });

        return file != null;
    }

    /**
     * Returns the file part of this wizard.
     * 
     * @return the file part of this wizard
     */
    public IFile getFile() {
        return file;
    }

    /**
     * Returns the project part of this wizard.
     * 
     * @return the project part of this wizard
     */
    public IProject getProject() {
        return project;
    }

    /**
     * Returns the project nature for the server type of the session.
     * 
     * @return the project nature for the server type of the session
     */
    private String getNature() {
        // The project nature is derived from the class name of the session's server type.
        String platformName = metadata.getServerType().getClassName();
        return ETTalonCore.createNature(platformName);
    }
}
