package com.lanronia.sqlfocus.ui.profileeditor.wizards;

import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.ui.wizards.sqlfile.ETNewProjectWithFileWizardPage;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * This is the page for choosing the project and file a profile is saved to
 */
@SuppressWarnings("restriction")
class ProfileSaveWizardPage extends WizardNewProjectCreationPage {
    /**
     * Page name passed to the wizard framework.
     */
    public static final String PAGE_NAME = "ProfileSaveWizardPage"; //$NON-NLS-1$

    private Text fileText; // the name of the file
    private String defaultFileName;

    /**
     * Create a new save wizard page.
     */
    public ProfileSaveWizardPage() {
        this(null);
    }

    /**
     * Create a new save wizard page.
     * 
     * @param defaultFileName
     *            the default file name
     */
    public ProfileSaveWizardPage(String defaultFileName) {
        super(PAGE_NAME);
        // The ".oar" suffix is added unless already present, so "Run1" becomes "Run1.oar". A null
        // name stays null and the file field starts empty.
        if (defaultFileName != null && !defaultFileName.endsWith(".oar")) {
            defaultFileName += ".oar";
        }
        this.defaultFileName = defaultFileName;
        setTitle(Messages.ProfileSaveWizardPage_Title);
        setDescription(Messages.ProfileSaveWizardPage_Description);
        setImageDescriptor(ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.PROFILE_WIZ));
    }

    @Override
    public void createControl(Composite parent) {
        // This must run before super.createControl, which fills the project name field from it.
        super.setInitialProjectName(ETNewProjectWithFileWizardPage.getInitialProjectName());
        super.createControl(parent);
        Composite control = (Composite) super.getControl();

        // create some space
        Label separator = new Label(control, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData layoutData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
        // An 8-pixel height hint leaves space between the project controls and the file field.
        layoutData.heightHint = 8;
        separator.setLayoutData(layoutData);

        // Added after the superclass controls, so the file field appears below them.
        createFileControl(control);
        Dialog.applyDialogFont(parent);
    }

    @Override
    protected boolean validatePage() {
        // Checks run once the controls are created. The page is valid only when both the project
        // and the file checks pass.
        if (isControlCreated()) {
            if (!(validateProject() && validateFile())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // fileText exists only after createControl, so this must not run before it.
        fileText.setFocus();
    }

    /**
     * Returns the name of the file.
     * 
     * @return the name of the file
     */
    String getFileName() {
        String name = fileText.getText();
        // Appends ".oar" when missing: "a" gives "a.oar", "a.oar" is unchanged, and empty text
        // gives ".oar".
        name = name.endsWith(".oar") ? name : (name + ".oar");

        return name;
    }

    /**
     * Creates the file control.
     * 
     * @param parent
     *            the parent composite
     */
    private void createFileControl(Composite parent) {
        Label fileName = new Label(parent, SWT.LEFT);
        fileName.setText(Messages.ProfileSaveWizardPage_FileControlName);
        fileName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        fileText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        fileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fileText.setFocus();
        // Every edit revalidates the page and updates whether it is complete.
        fileText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                setPageComplete(validatePage());
            }
        });

        // Setting the text fires the modify listener, so a default name is validated right away.
        if (defaultFileName != null) {
            fileText.setText(defaultFileName);
        }
    }

    /**
     * Validates the project information of this page.
     * 
     * @return <code>true</code> if the information is valid, <code>false</code>
     *         otherwise
     */
    private boolean validateProject() {
        // For a custom location the project name is the last path segment, so "/work/Proj" gives
        // "Proj". A root path has no segment and yields null.
        if (!useDefaults()) {
            IPath projectPath = new Path(getLocationPath().toOSString());
            String projectName = projectPath.lastSegment();
            if (projectName == null || !Path.EMPTY.isValidSegment(projectName)) {
                changePageStatus(null, Messages.ProfileSaveWizardPage_ErrorInvalidLocation, false);
                return false;
            }

            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

            IStatus locationStatus = ETTalonCore.getWorkspace().validateProjectLocation(project, projectPath);
            if (!locationStatus.isOK()) {
                changePageStatus(null, locationStatus.getMessage(), false);
                return false;
            }
        }

        boolean result = super.validatePage();
        if (result) {
            try {
                // On case-insensitive file systems, a project whose name differs only in letter
                // case counts as already existing.
                if (!(ETTalonCore.isCaseSensitiveFileSystem()) && ETTalonCore.projectExistsUnderDifferentCase(getProjectName())) {
                    changePageStatus(null, Messages.ProfileSaveWizardPage_ErrorProjectExists, false);
                    return false;
                }
            } catch (CoreException e) {
                changePageStatus(null, e.getMessage(), false);
                return false;
            }
        }

        return result;
    }

    /**
     * Validates the file information of this page.
     * 
     * @return <code>true</code> if the information is valid, <code>false</code>
     *         otherwise
     */
    private boolean validateFile() {
        if (StringUtils.isEmpty(fileText.getText())) {
            changePageStatus(null, Messages.ProfileSaveWizardPage_ErrorMissingFileName, false);
            return false;
        }

        // Validates the raw text as typed, before the ".oar" suffix is added.
        if (!ETTalonCore.getWorkspace().validateName(fileText.getText(), IResource.FILE).isOK()) {
            changePageStatus(null, NLS.bind(Messages.ProfileSaveWizardPage_ErrorInvalidFileName, fileText.getText()), false);
            return false;
        }
        return true;
    }

    /**
     * Change the message and errorMessage of the current page status and update
     * the wizard button enablement.
     * 
     * @param message
     *            the message to be associated with the status
     * @param errorMessage
     *            the errorMessage to be associated with the status
     * @param pageComplete
     *            whether the page is complete
     */
    private void changePageStatus(String message, String errorMessage, boolean pageComplete) {
        // A null message or error message clears that line.
        setMessage(message);
        setErrorMessage(errorMessage);
        setPageComplete(pageComplete);
    }
}
