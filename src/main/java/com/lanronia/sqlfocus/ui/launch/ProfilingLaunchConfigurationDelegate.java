/*
 * Starts a database profiling session, either from an Eclipse launch configuration in profile mode
 * or from a direct call with a duration, output file and datasource. Both entry points fill the
 * instance fields and then call launch(IProgressMonitor). That method takes the shared
 * profile-session lock, checks the profiler license, connects the datasource if needed and calls
 * startSession. startSession schedules a Job that creates and starts the session through the
 * session manager, polls it in runSession until it ends, stops it and shows the result in a
 * profile editor. The job's finally block releases the lock, and the job, the UI runnables and the
 * launching thread all read these shared fields.
 */
package com.lanronia.sqlfocus.ui.launch;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.support.ETDatasourceUtils;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dboptimizer.core.license.TrialLicenseManager;
import com.lanronia.dboptimizer.core.license.Workflow;
import com.lanronia.sqlfocus.alerts.core.model.AlertManager;
import com.lanronia.sqlfocus.alerts.ui.AlertsUIPlugin;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.configuration.IConfiguration;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.messaging.IMessenger;
import com.lanronia.sqlfocus.core.repository.IRepository;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.session.SessionException;
import com.lanronia.sqlfocus.core.session.SessionState;
import com.lanronia.sqlfocus.core.session.SessionStateEvent;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.ui.ProfileSessionLock;
import com.lanronia.sqlfocus.ui.SQLFocusUIPlugin;
import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.sqlfocus.ui.profileeditor.ProfileEditorInput;
import com.lanronia.sqlfocus.ui.profileeditor.ProfileFormEditor;
import com.lanronia.sqlfocus.ui.profileeditor.iojobs.SaveSessionJob;
import com.lanronia.talon.core.license.ETLicenseManager;
import com.lanronia.talon.core.license.IInvalidLicenseHandler;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.ui.actions.ETDatasourceConnectProgress;

import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressConstants;

public class ProfilingLaunchConfigurationDelegate implements ILaunchConfigurationDelegate {

	public static final String LAUNCH_TYPE_ID = "com.lanronia.sqlfocus.ui.launch.configuration"; //$NON-NLS-1$

	public static final String ATTR_DATASOURCE_ID = "com.lanronia.talon.ui.launch.routine.configuration.DATASOURCE_ID"; //$NON-NLS-1$

	public static final String ATTR_DATASOURCE_MODE = "ATTR_DATASOURCE_MODE"; //$NON-NLS-1$
	public static final String DEFAULT_ATTR_DATASOURCE_MODE = ServerMode.NORMAL.name();

	public static final String ATTR_REPO_DATASOURCE = "ATTR_REPO_DATASOURCED"; //$NON-NLS-1$
	public static final boolean DEFAULT_ATTR_REPO_DATASOURCE = false;

	public static final String ATTR_REPO_DATASOURCE_ID = "ATTR_REPO_DATASOURCE_ID"; //$NON-NLS-1$
	public static final String DEFAULT_ATTR_REPO_DATASOURCE_ID = ""; //$NON-NLS-1$

	public static final String ATTR_PROFILE_TIME_INTERVAL = "ATTR_PROFILE_TIME_INTERVAL"; //$NON-NLS-1$
	/**
	 * Passed to the session manager's startSession next to the refresh interval converted to
	 * milliseconds; the direct launch fills it with the millisecond session duration.
	 */
	public static final String DEFAULT_ATTR_PROFILE_TIME_INTERVAL = "3600000"; //$NON-NLS-1$

	public static final String ATTR_PROFILE_DURATION = "ATTR_PROFILE_DURATION"; //$NON-NLS-1$
	/**
	 * Zero means no time limit: isTimeToFinishProfiling then always returns false, so profiling
	 * ends only on cancel or when the session stops running.
	 */
	public static final String DEFAULT_ATTR_PROFILE_DURATION = "0"; //$NON-NLS-1$

	public static final String ATTR_PROFILE_SAVE_FILE = "ATTR_PROFILE_SAVE_FILE"; //$NON-NLS-1$
	/**
	 * runSession saves the session to this path only when a non-zero duration has elapsed.
	 */
	public static final String DEFAULT_ATTR_PROFILE_SAVE_FILE = "defaultProfile.oar"; //$NON-NLS-1$

	public static final String ATTR_PROFILE_LIVE_DATA = "ATTR_PROFILE_LIVE_DATA"; //$NON-NLS-1$
	public static final boolean DEFAULT_ATTR_PROFILE_LIVE_DATA = true;

	public static final String ATTR_PROFILE_UNKNOWN_DATA = "ATTR_PROFILE_UNKNOWN_DATA"; //$NON-NLS-1$
	public static final boolean DEFAULT_ATTR_PROFILE_UNKNOWN_DATA = false;

	public static final String ATTR_PROFILE_REFRESH_INTERVAL = "ATTR_PROFILE_LIVE_DATA_REFRESH_INTERVAL"; //$NON-NLS-1$
	/**
	 * In seconds; startSession multiplies it by 1000 before handing it to the session manager.
	 */
	public static final int DEFAULT_ATTR_PROFILE_REFRESH_INTERVAL = 5;

	/**
	 * These fields are written by a launch entry point and read later by the profiling job and UI
	 * runnables, so they must stay unchanged while a profile runs.
	 */
	private IETDatasource datasource;
	private ServerMode serverMode;
	private int refreshInterval;
	private String editorName;
	private boolean showLiveData, showUnknownData, useRepo;
	private String repoDatasourceId;
	/**
	 * Both are milliseconds: sessionDuration is compared against a System.currentTimeMillis
	 * difference.
	 */
	protected long sessionDuration, timeInterval;

	/**
	 * Assigned inside the profiling job; runSession, isTimeToFinishProfiling and openProfileEditor
	 * read it afterwards.
	 */
	protected ISession session;

	private ISessionManager sessionManager;
	/**
	 * Set by openProfileEditor to the editor it opened or found for the session; runSession's
	 * callbacks use it.
	 */
	private ProfileFormEditor editor;
	private String file;
	protected ILaunchConfiguration configuration;

	
	private void launch(IProgressMonitor monitor) {
		// A failed acquire means another profile holds the lock, so the error dialog is posted
		// asynchronously and nothing is released, because this call never held the lock.
		if (!ProfileSessionLock.acquireSessionLock()) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog
							.openError(
									Display.getDefault().getActiveShell(),
									Messages.ProfilingLaunchConfigurationDelegate_7, 
									Messages.ProfilingLaunchConfigurationDelegate_8);
				}
			});
			return;
		} else if (null != monitor) {
			// Once the lock is held the caller's monitor is finished; later progress is reported
			// by the job's own monitor.
			monitor.done();
		}
		// Every path below that does not reach startSession releases the lock; after startSession
		// the job's finally block releases it.
		IETContentProvider contentProvider = ETConfigurationManager.getContentProviderforDatasource(datasource.getUniqueIdentifier());
		if (null != contentProvider) {
			// The datasource payload is cast to ServerIdentifier to get the server type for the
			// license check.
			ServerIdentifier serverIdentifier = (ServerIdentifier) datasource.getData();
			EnumServerType serverType = serverIdentifier.getServerType();
			// first check that a profile license was still available so the
			// profiling session can be begun
			boolean canProfile = SQLFocusCorePlugin.getDefault().isProfilerLicensed(serverType);
			if (!canProfile) {
				IInvalidLicenseHandler handler = ETLicenseManager.getInvalidLicenseHandler();
				String text = NLS.bind(Messages.ProfilingLaunchConfigurationDelegate_11, serverType.toString());
				handler.handleLicenseLimitation(2, text);
				ProfileSessionLock.releaseSessionLock();
				return;
			}

			// A connection already in progress ends the launch rather than starting a second
			// connect.
			if (contentProvider.isConnecting() || !canProfile) {
				ProfileSessionLock.releaseSessionLock();
				return;
			}
			
			boolean wasDisconnected = false;
			if (!contentProvider.isConnected()) {
				wasDisconnected = true;

				ETDatasourceConnectProgress connectCommand = new ETDatasourceConnectProgress();
				Properties properties = new Properties();
				// Asks the user for connection details and blocks until the connect attempt
				// finishes.
				properties.setProperty("promt.user.on.connect", Boolean.TRUE.toString()); //$NON-NLS-1$
				properties.setProperty("block.on.connect", Boolean.TRUE.toString()); //$NON-NLS-1$
				connectCommand.setDatasourceID(datasource.getUniqueIdentifier());
				connectCommand.setProperties(properties);

				// syncExec runs the connect command on the UI thread and waits, so the isConnected
				// check below sees its outcome.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						connectCommand.execute();
					}
				});
			}
			// If the connect failed or the user cancelled it, the lock is released and no session
			// starts.
			if (!contentProvider.isConnected()) {
				ProfileSessionLock.releaseSessionLock();
			} else {
				if (wasDisconnected) {
					// After a fresh connect the datasource is looked up again by its identifier,
					// so the job reads the instance ETConfigurationManager now holds.
					datasource = ETConfigurationManager.getDatasourcebyID(datasource.getUniqueIdentifier());
				}
				startSession();
			}
		} else {
			ProfileSessionLock.releaseSessionLock();
		}
	}

	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {

		// Any mode other than profile throws an unchecked exception instead of launching.
		if (!mode.equals(ILaunchManager.PROFILE_MODE)) {
			throw new RuntimeException("This configuration is for profile mode only."); //$NON-NLS-1$
		}

		// While a profile runs, its job reads the fields below, so a second launch must not change
		// them; launch(IProgressMonitor) refuses it.
		if (!ProfileSessionLock.canStartNewProfiling()) {
			launch(monitor);
			return;
		}

		try {
			// Each attribute is copied into a field and mirrored into instance preferences; the
			// direct launch reads the refresh interval back from this node.
			IEclipsePreferences preferences = new InstanceScope().getNode(SQLFocusUIPlugin.PLUGIN_ID);
			useRepo = configuration.getAttribute(ATTR_REPO_DATASOURCE, DEFAULT_ATTR_REPO_DATASOURCE);
			preferences.putBoolean(ATTR_REPO_DATASOURCE, useRepo);
			repoDatasourceId = configuration.getAttribute(ATTR_REPO_DATASOURCE_ID, DEFAULT_ATTR_REPO_DATASOURCE_ID);
			preferences.put(ATTR_REPO_DATASOURCE_ID, repoDatasourceId);
			// A non-numeric attribute makes Long.valueOf throw, which the catch below rethrows as
			// a RuntimeException.
			timeInterval = Long.valueOf(configuration.getAttribute(ATTR_PROFILE_TIME_INTERVAL,
					DEFAULT_ATTR_PROFILE_TIME_INTERVAL));
			preferences.putLong(ATTR_PROFILE_TIME_INTERVAL, timeInterval);
			sessionDuration = Long.valueOf(configuration.getAttribute(ATTR_PROFILE_DURATION, DEFAULT_ATTR_PROFILE_DURATION));
			preferences.putLong(ATTR_PROFILE_DURATION, sessionDuration);
			file = configuration.getAttribute(ATTR_PROFILE_SAVE_FILE, DEFAULT_ATTR_PROFILE_SAVE_FILE);
			preferences.put(ATTR_PROFILE_SAVE_FILE, file);
			showLiveData = configuration.getAttribute(ATTR_PROFILE_LIVE_DATA, DEFAULT_ATTR_PROFILE_LIVE_DATA);
			preferences.putBoolean(ATTR_PROFILE_LIVE_DATA, showLiveData);
			refreshInterval = configuration.getAttribute(ATTR_PROFILE_REFRESH_INTERVAL, DEFAULT_ATTR_PROFILE_REFRESH_INTERVAL);
			preferences.putInt(ATTR_PROFILE_REFRESH_INTERVAL, refreshInterval);
			showUnknownData = configuration.getAttribute(ATTR_PROFILE_UNKNOWN_DATA, DEFAULT_ATTR_PROFILE_UNKNOWN_DATA);
			preferences.putBoolean(ATTR_PROFILE_UNKNOWN_DATA, showUnknownData);
			
			// Persists the mirrored values; a flush failure is also wrapped in a RuntimeException.
			preferences.flush();
			String datasourceID = configuration.getAttribute(ATTR_DATASOURCE_ID, ""); //$NON-NLS-1$

			// An empty or unknown identifier leaves datasource null, which opens the configuration
			// dialog below.
			datasource = ETConfigurationManager.getDatasourcebyID(datasourceID);
			
			String serverModeStr = configuration.getAttribute(ATTR_DATASOURCE_MODE, DEFAULT_ATTR_DATASOURCE_MODE);
			// An unrecognised mode name makes ServerMode.valueOf throw, wrapped by the catch
			// below.
			serverMode = serverModeStr == null ? ServerMode.NORMAL : ServerMode.valueOf(serverModeStr);
			editorName = configuration.getName();
			this.configuration = configuration;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// With no datasource the profile launch dialog is reopened on this configuration so a
		// datasource can be chosen; the lock is never taken on this path.
		if (datasource == null) {
			if (null != monitor) {
				monitor.done();
			}
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					DebugUITools.openLaunchConfigurationDialogOnGroup(Display
							.getDefault().getActiveShell(),
							new StructuredSelection(configuration),
							IDebugUIConstants.ID_PROFILE_LAUNCH_GROUP);
				}
			});
		} else {
			launch(monitor);
		}
	}

	/**
	 * Profiles without a repository and without the live editor; for example a duration of 600000
	 * sets both timeInterval and sessionDuration to 600000, so the session also stops and saves
	 * after ten minutes. Preferences are only read here, never written.
	 */
	public void launch(long sessionDuration, String file, IETDatasource datasource) {
		this.sessionDuration = sessionDuration;
		this.file = file;
		this.datasource = datasource;
		this.showLiveData = false;
		this.editorName = datasource.getAlias();
		IEclipsePreferences preferences = new InstanceScope().getNode(SQLFocusUIPlugin.PLUGIN_ID);
		useRepo = false;
		this.repoDatasourceId = DEFAULT_ATTR_REPO_DATASOURCE_ID;
		this.timeInterval = sessionDuration;
		this.refreshInterval = preferences.getInt(ATTR_PROFILE_REFRESH_INTERVAL, DEFAULT_ATTR_PROFILE_REFRESH_INTERVAL);
		this.serverMode = ServerMode.NORMAL;
		launch(new NullProgressMonitor());
	}

	protected void runSession(ILaunchConfiguration configuration, Job job, IProgressMonitor monitor) {
		monitor.setTaskName(Messages.ProfilingLaunchConfigurationDelegate_0);

		// The progress view's action reopens the session's editor and pushes a RUNNING state event
		// so the editor shows the session as live.
		job.setProperty(IProgressConstants.ACTION_PROPERTY, new Action() {
			@Override
			public void run() {
				openProfileEditor(true);
				editor.sessionStateChanged(new SessionStateEvent(session, SessionState.RUNNING, SessionState.RUNNING));
			}
		});

		monitor.worked(IProgressMonitor.UNKNOWN);

		// Polls every 500 ms until the job is cancelled, the session stops running, or the
		// configured duration has elapsed.
		while (!monitor.isCanceled() && session.isRunning() && !isTimeToFinishProfiling()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				// the thread was interrupted, keep polling
			}
		}

		// Only a timed finish saves to the file; a cancel or a session stop skips saving.
		if (isTimeToFinishProfiling()) {
			final Path path = new Path(file);
			SaveSessionJob sjob = new SaveSessionJob(path, sessionManager);
			sjob.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					// Sets the editor field on the UI thread before the listener below is attached
					// to its page.
					openProfileEditor(false);
					// exit the application once the saved profile editor is closed
					editor.getSite().getPage().addPartListener(new IPartListener() {
						public void partActivated(IWorkbenchPart part) {
						}

						public void partBroughtToTop(IWorkbenchPart part) {
						}

						public void partClosed(IWorkbenchPart part) {
							if (part == editor) {
								// Closing the saved profile editor terminates the whole Java
								// process.
								System.exit(0);
							}
						}

						public void partDeactivated(IWorkbenchPart part) {
						}

						public void partOpened(IWorkbenchPart part) {
						}
					});
					// Rebinds the editor to a file-backed input named after the saved file and
					// refreshes its dirty state.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							editor.setInput(new ProfileEditorInput(session, path
									.toFile().getName(), path));
							editor.editorDirtyStateChanged();
						}
					});
					// Closes without a save prompt; the part listener above then exits the process
					// once this part is reported closed.
					editor.close(false);
				}
			});
			sjob.schedule();
		}
	}

	private boolean isTimeToFinishProfiling() {
		// For example, with a start time of 1000, a current time of 61000 and a duration of 60000,
		// the elapsed 60000 reaches the limit and profiling finishes.
		if (sessionDuration == 0) {
			return false;
		}
		long actualDuration = System.currentTimeMillis() - session.getStartTime();
		if (actualDuration >= sessionDuration) {
			return true;
		}
		return false;
	}

	protected String getProfilingName() {
		return datasource.getAlias();
	}

	public void startSession() {
		// SQL is saved for licensed users and for trial users still allowed the PROFILE workflow.
		final boolean saveSQL = !TrialLicenseManager.isTrial() || TrialLicenseManager.canUse(Workflow.PROFILE);
		Job job = new Job(Messages.ProfilingLaunchConfigurationDelegate_4 + getProfilingName()) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String imgFile = SQLFocusUIPlugin.getSharedImageInfo(ETSharedImageEnum.OAR_FILE).getImageFile();
					setProperty(IProgressConstants.ICON_PROPERTY, ETIconManager
							.getPluginImageDescriptor(SQLFocusUIPlugin
									.getDefault(), imgFile));
					
					
					monitor.beginTask(Messages.ProfilingLaunchConfigurationDelegate_5, IProgressMonitor.UNKNOWN);

					// show an error if no statistic provider exists for this server type and version
					final IConfiguration statisticProvider = SQLFocusCorePlugin.getDefault()
							.getStatisticProvider(((ServerIdentifier) datasource.getData()).getServerType(),
									((ServerIdentifier) datasource.getData()).getServerVersion());
					if (statisticProvider == null) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openError(Display.getDefault()
										.getActiveShell(),
										Messages.ProfilingLaunchConfigurationDelegate_7, 
										NLS.bind(Messages.ProfilingLaunchConfigurationDelegate_9, ((ServerIdentifier) datasource.getData()).getServerType(), 
												((ServerIdentifier) datasource.getData()).getServerVersion()));
							}
						});
						return Status.CANCEL_STATUS;
					}

					// Aliases over the limit are rejected, and the message reports 128 as that
					// limit.
					final boolean isDatasourceLong = ETDatasourceUtils
							.isDatasourceNameTooLong(datasource.getAlias());
					if (isDatasourceLong) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog
										.openError(
												Display.getDefault()
														.getActiveShell(),
												Messages.ProfilingLaunchConfigurationDelegate_7,
												NLS.bind(Messages.ProfilingLaunchConfigurationDelegate_13,
														Integer.valueOf(128)));
							}
						});
						return Status.CANCEL_STATUS;
					}

					IETContentProvider contentProvider = ETConfigurationManager.getContentProviderforDatasource(datasource.getUniqueIdentifier());
					if (null != contentProvider) {
						// The listener receives the job's monitor so datasource model changes can
						// affect this running job.
						contentProvider.addModelChangeListener(new FocusModelChangeListener(monitor));
					}
					
						sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager();
						// The messaging delegate collects errors reported while the session is
						// created, checked below with receivedErrors.
						MessagingDelegate messagingDelegate = new MessagingDelegate(sessionManager);
						((IMessenger) sessionManager).setMessagingDelegate(messagingDelegate);

						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
						
						// Create the repo and session.
						IRepository repository = useRepo ? SQLFocusCorePlugin.getDefault().getRepository(repoDatasourceId) : SQLFocusCorePlugin.getDefault().getRepository(Path.EMPTY);
						
						session = sessionManager.createSession(repository, datasource, serverMode, saveSQL);
						// An alert listener is added only when alerts are defined for the
						// session's datasource.
						if (!AlertManager.INSTANCE.getAlerts(session.getMetadata().getDatasource()).isEmpty()) {
							session.addSessionListener(AlertsUIPlugin.getDefault().getNewAlertSessionStateListener((IStatisticProvider) statisticProvider));
						}
						// Creation errors mark the monitor cancelled, so the job returns
						// CANCEL_STATUS without starting the session.
						if (messagingDelegate.receivedErrors()) {
							monitor.setCanceled(true);						
						} else {

							// now start the session
							sessionManager.startSession(timeInterval, refreshInterval * 1000l, sessionDuration);
							TrialLicenseManager.use(Workflow.PROFILE);
							// A cancel that arrives right after start stops the session and opens
							// the editor without live updates.
							if (monitor.isCanceled()) {
								stopSession();
								openProfileEditor(false);
								return Status.CANCEL_STATUS;
							}

							if (showLiveData) {
								openProfileEditor(true);
							}
							// Blocks this job thread until runSession's polling loop ends; the
							// session is then stopped and shown in a final editor.
							runSession(configuration, this, monitor);
							stopSession();
							openProfileEditor(false);
						}
						return (monitor.isCanceled()) ? Status.CANCEL_STATUS
								: Status.OK_STATUS;
					
				} catch (Exception e) {
					// SessionException is expected and not printed; every exception still stops
					// any running session and cancels the job.
					if (!(e instanceof SessionException)) {
						e.printStackTrace();
					}
					stopSession();

					return Status.CANCEL_STATUS;
				} finally {
					// Runs on every exit from the job, so the profile-session lock taken in
					// launch(IProgressMonitor) is always given back once the job has run.
					monitor.done();
					ProfileSessionLock.releaseSessionLock();
				}
			}

			public void stopSession() {
				// Stops only a session that exists and is still running, so calling it twice or
				// before creation does nothing.
				if ((sessionManager != null)
						&& (sessionManager.getSession() != null)
						&& sessionManager.getSession().isRunning()) {
					sessionManager.stopSession();
				}
			}
		};

		job.schedule();
	}

	/**
	 * Opens the profile editor for the current session, or activates it if it is already open.
	 */
	private void openProfileEditor(final boolean registerSessionStateListener) {
		// Reuses an open editor whose input belongs to the same session id, activating it if
		// hidden; with several matches the last one becomes the editor field.
		class ProfileEditorOpener implements Runnable {
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();

				try {
					boolean editorOpened = false;
					for (IEditorReference ref : page.getEditorReferences()) {
						ProfileEditorInput input = ref
								.getEditorInput().getAdapter(
										ProfileEditorInput.class);
						if ((input != null)
								&& session.getId().equals(
										input.getSession().getId())) {
							editorOpened = true;
							editor = (ProfileFormEditor) ref.getEditor(false);
							if (!page.isPartVisible(editor)) {
								page.activate(editor);
							}
						}
					}

					// A session state listener is registered only on a newly opened editor and
					// only when asked, so reopening never adds a duplicate listener.
					if (!editorOpened) {
						IEditorPart part = page.openEditor(new ProfileEditorInput(session, editorName),
								ProfileFormEditor.EDITOR_ID);
						editor = (ProfileFormEditor) part;
						if (registerSessionStateListener) {
							session.addSessionListener(editor);
							editor.sessionStateChanged(new SessionStateEvent(
									session, SessionState.RUNNING,
									SessionState.RUNNING));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		ProfileEditorOpener runnable = new ProfileEditorOpener();
		// syncExec waits for the UI thread, so the editor field is set before the caller goes on
		// to use it.
		Display.getDefault().syncExec(runnable);
	}
}
