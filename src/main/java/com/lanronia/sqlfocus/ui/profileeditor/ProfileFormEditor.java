/*
 * Shows a profiling session in an Eclipse form editor, opened either on a live session in a
 * ProfileEditorInput or on a session restored from a saved file location. init runs before
 * addPages, which picks the single page from the license state and the data table configuration
 * for the session's server type and version. A static map, shared by all instances, counts the
 * editors open on each session id; the dirty state, the close prompt and the session shutdown in
 * dispose all read that count. Session state events update the form on the display thread and
 * start a background thread that refreshes the selection manager while the session runs. Workspace
 * changes keep the input in step with a moved session file and close the editor when that file is
 * deleted, and saving writes the session into a workspace project file and rebinds the input to
 * it.
 */
package com.lanronia.sqlfocus.ui.profileeditor;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.core.ui.forms.limitedlicense.LimitedLicenseFormPage;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.configuration.ConfigurationException;
import com.lanronia.sqlfocus.core.repository.IRepository;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.session.SessionException;
import com.lanronia.sqlfocus.core.session.SessionState;
import com.lanronia.sqlfocus.core.session.SessionStateEvent;
import com.lanronia.sqlfocus.core.session.SessionStateListener;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.ui.detailview.DetailView;
import com.lanronia.sqlfocus.ui.detailview.DetailViewManager;
import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.DataTableConfigurationFactory;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.ITabConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.wizards.ProfileSaveWizard;
import com.lanronia.talon.core.license.ETLicenseManager;
import com.lanronia.talon.core.model.ILinkableEditor;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.epl.ui.dialogs.ETSaveAsDialog;
import com.lanronia.talon.ui.ETWorkbenchUtil;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class ProfileFormEditor extends FormEditor implements IResourceChangeListener, SessionStateListener, ILinkableEditor, ISaveablePart2 {

	public static final String EDITOR_ID = "com.lanronia.sqlfocus.ui.profileeditor.ProfileFormEditor";
	private final static String SEPARATOR = " ";
	/**
	 * Counts live instances across all editors: the constructor increments it and dispose
	 * decrements it, and when it reaches zero the shared detail view is hidden.
	 */
	private static int editorCnt = 0;
	/**
	 * Controls the refresh thread's loop; dispose clears it so the thread leaves at its next
	 * check.
	 */
	private boolean liveDataRefreshThreadStarted;
	/**
	 * Maps a session id to the number of editors counted on it. Example: two editors on session s1
	 * give 2; disposing one stores 1, and disposing the last removes the key.
	 */
	private static Map<String, Integer> pagesSession = new HashMap<String, Integer>();
	private boolean pageSessionAdded;
	/**
	 * Stays null when the license page or the corrupted-session page is shown instead.
	 */
	private ProfileFormPage mainPage;
	private EnumServerType serverType;
	private boolean licenseValid;
	private boolean reportInProgress;
	
	static {
		// Runs once per class load, so every editor feeds row selections to the same two shared
		// listeners.
		ProfileFormEditorSelectionManager.INSTANCE.registerRowListener(DetailViewManager.INSTANCE);
		ProfileFormEditorSelectionManager.INSTANCE.registerRowListener(TabFolderSelectionTrigger.INSTANCE);	
	}

	public ProfileFormEditor() {
		super();
		// Matched by the removal in dispose, so a closed editor stops receiving workspace deltas.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
		editorCnt++;
	}

	// The part title is taken from the input name; each session counts the editors opened on it.
	public void setInput(IEditorInput input) {
		super.setInput(input);
		setPartName(input.getName());
		
		// setInput runs again after a save and after a file move with the same session;
		// pageSessionAdded stops those calls from counting this editor twice.
		if (getSession() != null && !pageSessionAdded) {
			Integer pageCount = pagesSession.get(getSession().getId());
			if (pageCount == null) {
				pageCount = new Integer(0);
			}
			
			pageCount += 1;
			pagesSession.put(getSession().getId(), pageCount);
			pageSessionAdded = true;
		}
	}

	/**
	 * Without a license, a null serverType means restoring the session failed before the type was
	 * read, so the corrupted-session page is used instead of the limited-license page.
	 */
	protected void addPages() {
		if (!licenseValid) {
			try {
				addPage(serverType == null ? new CorruptedSessionFormPage(this) : new LimitedLicenseFormPage(this, 0, "profiling", serverType.toString()));
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		} else {
			// No session or a failing configuration lookup leaves tableConfig null, which also
			// falls back to the corrupted-session page.
			IDataTableConfiguration tableConfig = null;
			try {
				tableConfig = getDataTableConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			try {
				if (tableConfig != null) {
					Collection<ITabConfiguration> tabs = tableConfig.getTabs(null);
					mainPage = new ProfileFormPage(this, ProfileFormEditorSelectionManager.INSTANCE, tabs, 0);
					addPage(mainPage);
				} else {
					addPage(new CorruptedSessionFormPage(this));
				}
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean isSaveAsAllowed() {
		ISession session = getSession();
		if (session == null || !session.getMetadata().getRepository().getServerType().equals(EnumServerType.JDBC)) {
			return false;
		} else {
			if (session.isCompleted() || session.isFailed()) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	// Non-JDBC sessions only need saving while a report is in progress; JDBC sessions also while running.
	public boolean isSaveOnCloseNeeded() {
		ISession session = getSession();
		if (session == null){
			return false;
		}
		if (!session.getMetadata().getRepository().getServerType().equals(EnumServerType.JDBC)) {
			return reportInProgress;
		}
		else{
			if (session.isRunning() || reportInProgress){
				return true;
			}
			else{
				// A JDBC session that is not running and has no report falls back to the editor
				// default, which follows isDirty.
				return super.isSaveOnCloseNeeded(); 
			}
		}
	}

	@Override
	public boolean isDirty() {
		ISession session = getSession();
		if (session == null) {
			return false;
		} else if (!session.getMetadata().getRepository().getServerType().equals(EnumServerType.JDBC)) {
			// Only the last editor open on the session is dirty while a report is in progress.
			if (reportInProgress && pagesSession.containsKey(session.getId()) && pagesSession.get(session.getId()).intValue() == 1) {
				return true;
			} else {
				return false;
			}
		}

		// Example: a completed JDBC session that is already saved, with a report in progress and a
		// count of 1, is dirty; with a count of 2 it is not, so only one editor on the session
		// prompts.
		boolean dirty = false;
		// dirty if the session is completed or failed and has not been saved yet
		if (session.isCompleted() || session.isFailed()) {
			dirty = !session.isSaved();
			if (!dirty)
				dirty = reportInProgress && pagesSession.containsKey(session.getId()) && pagesSession.get(session.getId()).intValue() == 1;
		}
		return dirty;
	}

	/**
	 * A workspace file input is saved again under the workspace path of its containing folder;
	 * otherwise the user picks a location, and a cancelled dialog gives null, so nothing is saved.
	 */
	public void doSave(IProgressMonitor monitor) {
		IPath path = getEditorInput().getAdapter(IPath.class);
		IFile file = path != null ? ETTalonCore.getWorkspace().getRoot().getFileForLocation(path) : null;
		IPath saveLocation = file != null ? ETTalonCore.getWorkspace().getRoot().getContainerForLocation(path).getFullPath() : getSaveLocationsRelativeToProject();	
		performSave(saveLocation);	
		
		// The monitor is marked cancelled when a save is still needed after saving, for example
		// while the session runs or a report is generated.
		if (isSaveOnCloseNeeded()){
			monitor.setCanceled(true);
		}
	}

	@Override
	protected void setActivePage(int pageIndex) {
		// The refresh is posted with asyncExec so it runs after the page switch finishes;
		// unlicensed editors have no main page to refresh.
		super.setActivePage(pageIndex);
		if (licenseValid) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (getSession() != null) {
						ProfileFormEditorSelectionManager.INSTANCE.refresh(getSession().getId());
					}
				}
			});
		}
	}

	public void doSaveAs() {
		// Always asks for a new location, even when the input already has a file.
		performSave(getSaveLocationsRelativeToProject());		
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // A ProfileEditorInput without a path is a live session checked with the profiler license;
        // any other input is treated as a saved file whose location is resolved from the input
        // type.
        if (input instanceof ProfileEditorInput && ((ProfileEditorInput)input).getPath() == null) {
	        serverType = ((ProfileEditorInput)input).getSession().getMetadata().getServerType();
	        licenseValid = SQLFocusCorePlugin.getDefault().isProfilerLicensed(serverType); 
	        super.init(site, input);
        }
        else {
		// the input points to a saved session file; restore the session from it
		IPath sessionLocation = null;
		if (input instanceof ProfileEditorInput && ((ProfileEditorInput)input).getPath() != null) sessionLocation = ((ProfileEditorInput)input).getPath();
		if (input instanceof FileStoreEditorInput) sessionLocation = URIUtil.toPath(((FileStoreEditorInput)input).getURI());
		if (input instanceof FileEditorInput) sessionLocation = ((FileEditorInput)input).getFile().getLocation();
		if (sessionLocation != null) {
			IRepository repository;
			try {
				repository = SQLFocusCorePlugin.getDefault().getRepository(sessionLocation);
				ISessionManager sm = SQLFocusCorePlugin.getDefault().getSessionManager();
				// The session is restored from the first metadata entry of the repository at that
				// location.
				ISession session = sm.restoreSession(repository.getSessionMetadata().get(0));
				serverType = session.getMetadata().getServerType();
		        licenseValid = ETLicenseManager.isPlatformLicensed(serverType);
		        if (!licenseValid) {
		        	super.init(site, input);
		        } else{
						// Only the licensed path swaps in a ProfileEditorInput; the unlicensed
						// path keeps the original input, so getSession returns null and the dirty
						// and save checks report false.
						input = new ProfileEditorInput(session, sessionLocation.lastSegment(), sessionLocation);
						super.init(site, input);	            	
		        }
			} catch (SessionException e) {
				// A session that cannot be restored opens on a CorruptedSessionEditorInput with
				// licenseValid still false.
				input = new CorruptedSessionEditorInput(sessionLocation.lastSegment(), sessionLocation);
				super.init(site, input);
			}
		}
        }
	}

	public int addPage(IFormPage page) throws PartInitException {
		int pageIndex = super.addPage(page);
		
		// A tab height of 0 hides the tab row; addPages adds just one page, so a visible row would
		// only ever hold a single tab.
		int tabHeight = (getContainer() instanceof CTabFolder) ? 0 : -1;
		
		((CTabFolder)getContainer()).setTabHeight(tabHeight);
		
		return pageIndex;
	}

	public void dispose() {
		// Cleared before anything else so a refresh thread still looping stops queuing refreshes
		// for a closing editor.
		liveDataRefreshThreadStarted = false;
		super.dispose();
		editorCnt--;
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		ISession session = getSession();
		if (session != null) {
			//remove the page session from the map when this editor page is disposed.
			Integer pageCount = pagesSession.get(session.getId());
			if (pageCount != null && pageCount.intValue() > 1) {
				pageCount = pageCount.intValue() - 1;
				pagesSession.put(session.getId(), pageCount);
			} else {
				pagesSession.remove(session.getId());
			}
			ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(session.getId());
			if (sessionManager != null) {
				// A running session keeps running and only stops notifying this editor; a finished
				// session is closed once no editor counts it any more.
				if (session.isRunning()) {
					session.removeSessionListener(this);
				} else if (!pagesSession.containsKey(session.getId())) {
						sessionManager.closeSession();
				}
			}
			ProfileFormEditorSelectionManager.INSTANCE.unregisterSession(session.getId());
		}
		// Zero means the last profile editor is closing, so the shared detail view is hidden as
		// well.
		if (editorCnt == 0) {
			IViewPart detailView = ETWorkbenchUtil.findView(DetailView.VIEW_ID);
			if (detailView != null) {
				ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage().hideView(detailView);
			}
		}
	}

	// Updates the page when the session state changes and starts the live data refresh thread.
	public synchronized void sessionStateChanged(final SessionStateEvent event) {
		final ISession session = event.getSource();
		// Widget work goes through asyncExec because SWT widgets may only be touched from the
		// display thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				SessionState state = event.getCurrentState();
				ScrolledForm form = mainPage.getManagedForm().getForm();
				if (!form.isDisposed()) {
					// The busy indicator is shown only while the state is RUNNING.
					form.setBusy(state == SessionState.RUNNING);
				}
				
				if (state == SessionState.COMPLETED || state == SessionState.FAILED) {
					mainPage.refreshActions();
					// wait one refresh interval before refreshing the final data, with the display
					// thread free meanwhile
					ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(getSession().getId());
					// The delay is the session manager's refresh interval, cast to int
					// milliseconds for timerExec.
					Display.getDefault().timerExec((int) sessionManager.getRefreshInterval(), new Runnable() {
						public void run() {
							ProfileFormEditorSelectionManager.INSTANCE.refresh(session.getId());
							// Only JDBC sessions track a saved state, so only they can become
							// dirty once finished.
							if (getSession().getMetadata().getRepository().getServerType().equals(EnumServerType.JDBC)) {
								editorDirtyStateChanged();
							}
						}
					});
				}

				if (!form.isDisposed()) {
					if (state == SessionState.FAILED) {
						MessageBox mbox = new MessageBox(form.getShell(), SWT.ICON_WARNING | SWT.OK | SWT.APPLICATION_MODAL);
						mbox.setText(Messages.ProfileFormEditor_1);
						// The throwable's message is appended after the standard text when
						// present.
						mbox.setMessage(event.getThrowable() != null && event.getThrowable().getMessage() != null ? Messages.ProfileFormEditor_2 + " " + event.getThrowable().getMessage() : Messages.ProfileFormEditor_2);
						mbox.open();
					}
				}
			}
		});
		
		// A READY to RUNNING change starts a new thread even if one was started earlier; any other
		// event starts one only if this editor has not started one yet.
		boolean sessionStarts = event.getPreviousState() == SessionState.READY && event.getCurrentState() == SessionState.RUNNING;
		
		if (sessionStarts || !liveDataRefreshThreadStarted) {
			liveDataRefreshThreadStarted = true;
			
			new Thread("Refresh_" + session.getId()) {
				
				public void run() {
					ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(getSession().getId());
					
					// The loop ends when the session stops running or dispose clears the flag.
					while (session.isRunning() && liveDataRefreshThreadStarted) {
						try {
							if (ETWorkbenchUtil.getActiveWorkbenchWindow() != null) {
								IWorkbenchPage page = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage();
								
								// Only the active editor posts refreshes; inactive editors on the
								// same session just sleep until their next pass.
								if (page != null && page.getActiveEditor() == ProfileFormEditor.this) {
									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											ProfileFormEditorSelectionManager.INSTANCE.refresh(session.getId());
										} 
									}); 
								}	
							}
							
							// Each pass waits one refresh interval before checking again.
							Thread.sleep(sessionManager.getRefreshInterval());
						} catch (InterruptedException e) {
						} catch (NullPointerException e) {
						}
					}
				}
				
			}.start();
		}
	}

	/**
	 * The configuration is chosen by server type and version; with no session this returns null.
	 */
	private IDataTableConfiguration getDataTableConfiguration() throws ConfigurationException {
		IDataTableConfiguration tabConfiguration = null;
		
		if (getSession() != null) {
			ISessionMetadata metadata = getSession().getMetadata();
			
			tabConfiguration = DataTableConfigurationFactory.singleton().getMainDataTableConfiguration(metadata.getServerType(), metadata.getServerVersion());
		}
		
		return tabConfiguration;
	}
	
	public ISession getSession() {
		// Null for any other input, such as a CorruptedSessionEditorInput or a file input kept
		// when the license check failed.
		return (getEditorInput() instanceof ProfileEditorInput) ? ((ProfileEditorInput)getEditorInput()).getSession() : null;
	}

	// Asks the user for a save location; returns null if the dialog was cancelled.
	private IPath getSaveLocationsRelativeToProject() {
		IWorkbenchWindow window = ETWorkbenchUtil.getActiveWorkbenchWindow();
		IPath saveLocationRelativeToProject = null;
		
		// With no open project the wizard lets the user pick a project and file name, and the
		// location is the project's full path plus that name.
		boolean noProjects = ETTalonCore.getOpenedProjects(ETTalonCore.getWorkspace().getRoot()).length == 0;
		if (noProjects){		
			ProfileSaveWizard wizard = new ProfileSaveWizard(getSession().getMetadata());
			wizard.init(window.getWorkbench(), new StructuredSelection(new Object[]{this}));
			
			WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
			dialog.create();
			
			if (dialog.open() != Window.CANCEL) {
				saveLocationRelativeToProject = wizard.getProject().getFullPath().append(wizard.getFile().getName());
			}
		} else{	
			// With projects open, the dialog starts at the current file when the input is a
			// workspace file, else at the session name with .oar appended.
			ETSaveAsDialog dialog = new ETSaveAsDialog(window.getShell(), ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.PROFILE_WIZ));
			IPath path = getEditorInput().getAdapter(IPath.class);
			IFile file = path != null ? ETTalonCore.getWorkspace().getRoot().getFileForLocation(path) : null;
			if (file != null) {
				dialog.setOriginalFile(file);
			} else {
				String sessionName = getSession().getMetadata().getName();
				
				if (!sessionName.endsWith(".oar")) {
					sessionName = sessionName + ".oar";
				}
				
				dialog.setOriginalName(sessionName);
			}
			dialog.create();

			if (dialog.open() != Window.CANCEL) {
				saveLocationRelativeToProject = dialog.getResult();
				// addFileExtension appends rather than replaces: /proj/run1 becomes /proj/run1.oar
				// and /proj/run1.txt becomes /proj/run1.txt.oar, while /proj/run1.oar is kept.
				if (!"oar".equals(saveLocationRelativeToProject.getFileExtension())) {
					saveLocationRelativeToProject = saveLocationRelativeToProject.addFileExtension("oar");
				}
			}

		}
		return saveLocationRelativeToProject;
	}

	private void performSave(IPath relativeSaveLocation) {
		try {
			ISession session = ((ProfileEditorInput) getEditorInput()).getSession();
				
			ISessionManager manager = SQLFocusCorePlugin.getDefault().getSessionManager(session.getId());
			
			// If the server version check fails, the method does nothing.
			if (ProfileEditorUtils.validateServerVersion(session, manager)) {

				IFile saveFile = null;
				ByteArrayInputStream bais = new ByteArrayInputStream(new byte[0]);
			
				if (relativeSaveLocation != null) {
						
						// The first path segment is the project and the rest is the file inside
						// it; a missing project is created and opened.
						IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(relativeSaveLocation.segment(0));
				
						if (!project.exists()) {
							project.create(new NullProgressMonitor());
							project.open(new NullProgressMonitor());
						}
							
						// Example: /Profiles/runs/a.oar gives project Profiles and the
						// project-relative file runs/a.oar.
						saveFile = project.getFile(relativeSaveLocation.removeFirstSegments(1));
						
						if (!saveFile.exists()) {
							// An empty placeholder makes the file a workspace resource before the
							// session manager writes to its filesystem location.
							saveFile.create(bais, IResource.FORCE, new NullProgressMonitor());
						}
				
						manager.saveSession(saveFile.getLocation());
							
						// Rebinds the editor to the saved file; the session is unchanged, so the
						// editor count is not touched.
						setInput(new ProfileEditorInput(session, saveFile.getLocation().toFile().getName(), saveFile.getLocation()));
							
						// Saving changes isSaved, which feeds the JDBC dirty state, so the
						// workbench is told to recheck it.
						if (getSession().getMetadata().getRepository().getServerType().equals(EnumServerType.JDBC)) {
								editorDirtyStateChanged();
						}
	
					// append empty contents so the workspace reports a change to the file
					saveFile.appendContents(bais, IResource.FORCE, new NullProgressMonitor());
				} 
			} 
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	public void resourceChanged(IResourceChangeEvent event) {
		// Only REMOVED file deltas matter, and only while the input is a ProfileEditorInput.
		IResourceDeltaVisitor visitor = new IResourceDeltaVisitor() {
			public boolean visit(IResourceDelta delta) {
				if (delta.getKind() == IResourceDelta.REMOVED) {
					final IResource resource = delta.getResource();
					if (resource instanceof IFile) {
						IEditorInput editorInput = getEditorInput();
						if (editorInput instanceof ProfileEditorInput) {
							final ProfileEditorInput profileEditorInput = (ProfileEditorInput)editorInput;
							if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0) {
								// A removal flagged MOVED_TO is a move; the new absolute path is
								// the workspace root's raw location plus the moved-to path, and
								// setInput is posted to the display thread because it changes the
								// part name.
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										if (resource.getLocation().equals(profileEditorInput.getPath()))
											setInput(new ProfileEditorInput(profileEditorInput.getSession(), delta.getMovedToPath().lastSegment(), 
												ResourcesPlugin.getWorkspace().getRoot().getRawLocation().append(delta.getMovedToPath())));

									}
								});
							} else {
								// A plain removal closes the editor without saving when the
								// deleted file's absolute path equals the input path.
								IProject project = ETTalonCore.getWorkspace().getRoot().getProject(resource.getProject().getName());
								final IFile file = project.getFile(resource.getProjectRelativePath());
								
								IPath absolutePath = ETTalonCore.getWorkspace().getRoot().getLocation().append(file.getFullPath());
								if (absolutePath != null && absolutePath.equals(profileEditorInput.getPath())) {
									close(false);
								}
							}
							
							// Files have no children, so returning false only ends this branch of
							// the visit.
							return false;
						}
					}
				}
				return true;
			}
		};
	  
		try {
			IResourceDelta delta = event.getDelta();
			// getDelta can return null for some event types, so a null delta is skipped.
			if (delta != null) {
			  delta.accept(visitor);
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getUniqueIDLink() {
		String uniqueLink = null;
		try {
			uniqueLink = ((ProfileEditorInput)mainPage.getEditorInput()).
					getSession().
					getMetadata().
					getDatasourceId();
		} catch (NullPointerException e) {
			//If the value was not added or the metadata was not found, we just return null.
		}
		return uniqueLink;
	}
	
	@Override
	public int promptToSaveOnClose() {
		// For saved sessions, or sessions of other server types, the user confirms the close;
		// confirming stops report generation and returns DEFAULT, while declining returns CANCEL.
		// Unsaved JDBC sessions go straight to DEFAULT, which leaves the prompt to the workbench.
		if (getSession().isSaved() ||
				!getSession().getMetadata().getRepository().getServerType().equals(EnumServerType.JDBC)) {
			if (!MessageDialog.openConfirm(this.getSite().getShell(), Messages.ProfileFormEditor_3, 
						Messages.ProfileFormEditor_4)){
				return ISaveablePart2.CANCEL;
			}
			else{
				setReportInProgress(false, null);
				mainPage.stopReportingGeneration();
			}
		}
		
		return ISaveablePart2.DEFAULT;
	}

	public void setReportInProgress(boolean isReportGenerationInProgress, Job job) {
		// The flag feeds isDirty and isSaveOnCloseNeeded; the main page receives the opposite
		// value together with the job.
		reportInProgress = isReportGenerationInProgress;
		mainPage.updateReport(!isReportGenerationInProgress, job);
			
	}

	public void updateReportJobStatusInSessionEditors(boolean isReportGenerationInProgress, Job reportJob){
		// Sends the report state to every open editor found for this input, so all of them agree
		// on the flag that isDirty reads.
		IEditorReference[] references = ProfileEditorUtils.findEditors((ProfileEditorInput)this.getEditorInput(), EDITOR_ID);
		
		if (references.length > 0){
			for (IEditorReference reference: references){
				// Passing false does not restore editors; references not yet restored return null
				// and are skipped.
				IEditorPart refEditor = reference.getEditor(false); 
				if (refEditor != null){
					((ProfileFormEditor)refEditor).setReportInProgress(isReportGenerationInProgress, reportJob);
				}
			}	
		}
	}
}
