/*
 * Exercises the ways a profile is launched in a running workbench. Launch configurations are saved
 * with the oracle datasource id, and sometimes a routine name, then opened in the Profile launch
 * dialog or passed straight to a delegate or shortcut. Refusals are read from the dialog text that
 * Bench.answer returns, and ProfileSessionLock is held by hand to stand for another running
 * profile. Sessions started with Bench.start are sampled and then queried through StandIn.request.
 * Other tests run the command-line launcher as a child process and call the plugin's workbench
 * listener through reflection to check the exit question. close() shuts every part after each
 * test.
 */
package com.lanronia.sqlfocus.ui.launch;

import static com.lanronia.sqlfocus.ui.Bench.find;
import static com.lanronia.sqlfocus.ui.Bench.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.core.license.TrialLicenseManager;
import com.lanronia.sqlfocus.core.StandIn;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.Bench;
import com.lanronia.sqlfocus.ui.ProfileSessionLock;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.datasource.explorer.ui.controls.tree.ETDatasourceNode;
import com.lanronia.talon.datasource.explorer.ui.views.dbexplorer.DatasourceExplorerView;
import com.lanronia.talon.ui.launcher.ETProcedureLaunchConfigurationDelegate;

/**
 * The launching jobs: J1 profile a datasource from the Profile dialog, J2 a stored routine, J3 the
 * command line, J28 the exit confirmation.
 */
public class LaunchWorkbenchTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void close() {
		Bench.closeAll();
	}

	/**
	 * Every configuration made here is named "oracle profile" and points at the oracle datasource;
	 * a null routine leaves OBJECTNAME unset.
	 */
	private static ILaunchConfiguration configuration(String type, String routine) throws Exception {
		ILaunchConfigurationWorkingCopy copy = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(type)
				.newInstance(null, "oracle profile");
		copy.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_DATASOURCE_ID, "oracle");
		if (routine != null) {
			copy.setAttribute(ETProcedureLaunchConfigurationDelegate.OBJECTNAME, routine);
		}
		// doSave persists the working copy and returns the saved configuration, which the launch
		// dialog and the delegates read.
		return copy.doSave();
	}

	/** Opens the Profile dialog on the configuration. */
	private static Shell dialog(ILaunchConfiguration configuration) throws Exception {
		// Opens the dialog in the profile launch group with the configuration selected, and
		// returns its shell once it is open.
		return Bench.open(() -> DebugUITools.openLaunchConfigurationDialog(null, configuration, "org.eclipse.debug.ui.launchGroup.profile", null));
	}

	private static Button button(Shell dialog, String text) {
		// Widgets may only be read on the UI thread, so the lookup goes through ui().
		return ui(() -> Bench.button(dialog, text));
	}

	@Test
	public void profileDialogLaunchIsRefusedByTheLicenceAndASessionBehindItSamples() throws Exception {
		Shell dialog = dialog(configuration(ProfilingLaunchConfigurationDelegate.LAUNCH_TYPE_ID, null));
		// The dialog itself has nothing against this configuration; the refusal comes only when
		// Profile is pressed.
		assertTrue(ui(button(dialog, "Profile")::isEnabled));
		String refusal = Bench.answer(() -> Bench.press(dialog, "Profile"), "OK");
		// The refusal text is the delegate's message with the server type bound into it, here
		// ORACLE.
		assertTrue(refusal, refusal.contains(org.eclipse.osgi.util.NLS.bind(Messages.ProfilingLaunchConfigurationDelegate_11, EnumServerType.ORACLE.toString())));
		// A refused launch must not keep the profiling lock, or no later profile could start.
		assertTrue(ProfileSessionLock.canStartNewProfiling());
		// Starts a session directly, bypassing the refused launch, to show that sampling itself
		// works.
		ISessionManager manager = Bench.start("oracle", null);
		Thread.sleep(2000);
		manager.stopSession();
		assertFalse(StandIn.request(manager, DataRequestEnum.SAMPLES).getResults().isEmpty());
	}

	@Test
	public void profileDialogRefusesAZeroLength() throws Exception {
		// the restricted edition hides the length spinners, so the length comes from the configuration
		ILaunchConfigurationWorkingCopy copy = configuration(ProfilingLaunchConfigurationDelegate.LAUNCH_TYPE_ID, null).getWorkingCopy();
		// The interval is stored as the string "0", which the dialog reads when it opens.
		copy.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_TIME_INTERVAL, "0");
		assertRefused(copy.doSave(), Messages.ProfilingLaunchConfigurationDelegate_12);
	}

	/** The Profile dialog on the configuration offers no launch and shows the message. */
	private static void assertRefused(ILaunchConfiguration configuration, String message) throws Exception {
		Shell dialog = dialog(configuration);
		// A refused configuration disables Profile instead of failing when it is pressed.
		assertFalse(ui(button(dialog, "Profile")::isEnabled));
		String texts = ui(() -> Bench.texts(dialog));
		// The dialog is closed before the message check, so a failing check still leaves no open
		// dialog.
		ui(() -> {
			dialog.close();
			return null;
		});
		assertTrue(texts, texts.contains(message));
	}

	@Test
	public void profileDialogRefusesWhileAnotherProfileRuns() throws Exception {
		// Holding the lock makes the dialog see a profile already running; finally releases it so
		// later tests can launch.
		assertTrue(ProfileSessionLock.acquireSessionLock());
		try {
			assertRefused(configuration(ProfilingLaunchConfigurationDelegate.LAUNCH_TYPE_ID, null), Messages.ProfilingLaunchConfigurationDelegate_8);
		} finally {
			ProfileSessionLock.releaseSessionLock();
		}
	}

	@Test
	public void launchWhileAnotherProfileRunsLeavesItsSettings() throws Exception {
		ILaunchConfigurationWorkingCopy copy = configuration(ProfilingLaunchConfigurationDelegate.LAUNCH_TYPE_ID, null).getWorkingCopy();
		// The second configuration asks for a different output file, second.oar.
		copy.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_SAVE_FILE, "second.oar");
		ILaunchConfiguration second = copy.doSave();
		// Takes the first delegate registered for profile mode on this configuration type, the one
		// a real launch would use.
		ILaunchConfigurationDelegate delegate = second.getType().getDelegates(Collections.singleton(ILaunchManager.PROFILE_MODE))[0].getDelegate();
		// Sets the delegate's private file field as if a running profile were writing running.oar.
		Bench.set(delegate, "file", "running.oar");
		assertTrue(ProfileSessionLock.acquireSessionLock());
		try {
			String refusal = Bench.answer(() -> {
				try {
					// launch throws the checked CoreException, which the runnable cannot pass on,
					// so it becomes an AssertionError.
					delegate.launch(second, ILaunchManager.PROFILE_MODE, null, null);
				} catch (CoreException e) {
					throw new AssertionError(e);
				}
			}, "OK");
			assertTrue(refusal, refusal.contains(Messages.ProfilingLaunchConfigurationDelegate_8));
			// The refused launch must leave the running profile's file unchanged instead of
			// switching it to second.oar.
			assertEquals("running.oar", Bench.get(delegate, "file"));
		} finally {
			ProfileSessionLock.releaseSessionLock();
		}
	}

	@Test
	public void profileDialogChoosesASupportedDatasource() throws Exception {
		// With no current content provider and no datasource in the new configuration, the
		// dialog's combo shows a datasource of its own choosing.
		ETConfigurationManager.setCurrentContentProvider(null);
		// the first datasource by alias is one that cannot be profiled
		IETDatasource other = ETConfigurationManager.addDatasource(EnumServerType.JDBC, "AAA", "jdbc:standin:oracle:11.2:mem:aaa", "sa", "", null);
		try {
			// The configuration gets only a name, so the dialog must fill in the datasource.
			Shell dialog = dialog(DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(ProfilingLaunchConfigurationDelegate.LAUNCH_TYPE_ID)
					.newInstance(null, "new profile").doSave());
			String chosen = ui(() -> {
				String text = find(dialog, Combo.class).get(0).getText();
				dialog.close();
				return text;
			});
			// Fails if the combo is empty or has fallen on the AAA datasource that cannot be
			// profiled.
			assertFalse(chosen, chosen.isEmpty() || chosen.startsWith("AAA"));
		} finally {
			// Removes AAA even on failure, so other tests see the usual datasource list.
			ETConfigurationManager.removeDatasource(other.getUniqueIdentifier());
		}
	}

	/** The profile configurations of the datasource. */
	private static long configurations(String datasourceId) throws CoreException {
		return Arrays.stream(DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations()).filter(configuration -> {
			try {
				// The empty default means a configuration without a datasource id never matches.
				return datasourceId.equals(configuration.getAttribute(ProfilingLaunchConfigurationDelegate.ATTR_DATASOURCE_ID, ""));
			} catch (CoreException e) {
				throw new AssertionError(e);
			}
		}).count();
	}

	@Test
	public void shortcutMakesAConfigurationForEachDatasource() throws Exception {
		// Removes every saved configuration so the counts below start from zero.
		for (ILaunchConfiguration configuration : DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations()) {
			configuration.delete();
		}
		ProfilingLaunchShortcut shortcut = new ProfilingLaunchShortcut();
		// from the explorer's DB2 node, then from an editor while SYBASE is the current datasource
		ETConfigurationManager.setCurrentContentProvider(ETConfigurationManager.getContentProviderforDatasource("db2"));
		ETDatasourceNode node = new ETDatasourceNode(ETConfigurationManager.getDatasourcebyID("db2"));
		// The shortcut gets a tree selection of just the db2 node; its dialog is confirmed with
		// OK.
		Bench.answer(() -> shortcut.launch(new TreeSelection(new TreePath(new Object[] { node })), ILaunchManager.PROFILE_MODE), "OK");
		ETConfigurationManager.setCurrentContentProvider(ETConfigurationManager.getContentProviderforDatasource("sybase"));
		// A null editor leaves the shortcut to take the datasource from the current content
		// provider, set to sybase just before.
		Bench.answer(() -> shortcut.launch((IEditorPart) null, ILaunchManager.PROFILE_MODE), "OK");
		// Resets the current provider so later tests do not inherit sybase.
		ETConfigurationManager.setCurrentContentProvider(null);
		// One configuration per datasource means each launch made its own configuration and did
		// not reuse the other's.
		assertEquals(1, configurations("db2"));
		assertEquals(1, configurations("sybase"));
	}

	@Test
	public void storedRoutineRunsUnderProfiling() throws Exception {
		// The session is started first so the routine's call falls inside its sampling.
		ISessionManager manager = Bench.start("oracle", null);
		ProfilingSQLStoredRoutineLaunchConfigurationDelegate delegate = new ProfilingSQLStoredRoutineLaunchConfigurationDelegate();
		// The job passed in does nothing; runSession launches NIGHTLY_BATCH from the configuration
		// under the given monitor.
		delegate.runSession(configuration(ProfilingSQLStoredRoutineLaunchConfigurationDelegate.LAUNCH_TYPE_ID, "NIGHTLY_BATCH"),
				Job.createSystem("routine", (org.eclipse.core.runtime.ICoreRunnable) monitor -> {
				}), new NullProgressMonitor());
		manager.stopSession();
		// the session sampled the launched call, beside the workload's own calls of the routine
		boolean launched = false;
		for (IDataResult sample : StandIn.request(manager, DataRequestEnum.SAMPLES).getResults()) {
			// The flag is OR-ed over all samples, so one matching sample is enough. The
			// application filter leaves out the workload's own calls of the same routine.
			launched |= "NIGHTLY_BATCH".equals(sample.getValue(StatisticEnum.PROCEDURE_NAME))
					&& !"workload".equals(sample.getValue(StatisticEnum.APPLICATION));
		}
		assertTrue(launched);
		// a routine that cannot be launched ends the wait for it
		ILaunchConfiguration nameless = configuration(ProfilingSQLStoredRoutineLaunchConfigurationDelegate.LAUNCH_TYPE_ID, null);
		NullProgressMonitor monitor = new NullProgressMonitor();
		// Runs on its own thread so a call that never returns cannot hang the test beyond the
		// ten-second join.
		Thread wait = new Thread(() -> delegate.runSession(nameless, Job.createSystem("routine", (org.eclipse.core.runtime.ICoreRunnable) m -> {
		}), monitor));
		wait.start();
		wait.join(10000);
		// The cancel comes only after the join, so it cannot be what ended the call before the
		// check; the check needs runSession to have returned by itself.
		monitor.setCanceled(true);
		assertFalse(wait.isAlive());
	}

	@Test
	public void datasourceMenuOffersProfileAs() throws Exception {
		DatasourceExplorerView view = ui(() -> (DatasourceExplorerView) Bench.page().showView(DatasourceExplorerView.VIEW_ID));
		TreeViewer viewer = (TreeViewer) Bench.get(view, "viewer");
		String items = ui(() -> {
			for (Object node : ((ITreeContentProvider) viewer.getContentProvider()).getElements(viewer.getInput())) {
				if (node instanceof ETDatasourceNode && "oracle".equals(((ETDatasourceNode) node).getDatasourceID())) {
					// Selects the oracle node; the explorer's menu is built for the current
					// selection.
					viewer.setSelection(new StructuredSelection(node));
				}
			}
			Menu menu = viewer.getControl().getMenu();
			// Showing the menu lets its listeners add their items, including the Profile As
			// submenu.
			menu.notifyListeners(SWT.Show, new Event());
			StringBuilder texts = new StringBuilder();
			for (MenuItem item : menu.getItems()) {
				// The "&" is taken out because it marks a mnemonic in SWT menu text.
				if (item.getText().replace("&", "").equals("Profile As")) {
					// The submenu is filled only when shown, so it gets its own Show event before
					// its items are read.
					item.getMenu().notifyListeners(SWT.Show, new Event());
					for (MenuItem shortcut : item.getMenu().getItems()) {
						texts.append(shortcut.getText()).append('\n');
					}
				}
			}
			// The Hide event lets the menu's listeners run as if the menu had closed.
			menu.notifyListeners(SWT.Hide, new Event());
			return texts.toString();
		});
		assertTrue(items, items.contains("Profile Datasource"));
	}

	@Test
	public void commandLineEndsAtTheTrialCheck() throws Exception {
		File target = new File(folder.getRoot(), "profile.oar");
		// The ./run script is found relative to the test's working directory and asked for a
		// one-unit run of ORACLE written to the temporary folder; its output and errors go to
		// run.log.
		ProcessBuilder builder = new ProcessBuilder("./run", "ds:ORACLE", "duration:1", "tofile:" + target).redirectErrorStream(true)
				.redirectOutput(folder.newFile("run.log"));
		// The port and workbench name reach the child process only through its environment.
		builder.environment().put("SQLFOCUS_STANDIN_PORT", "9124");
		builder.environment().put("SQLFOCUS_WORKBENCH", "command-line-workbench");
		// The child inherits this process's environment, and a JVM reads JAVA_TOOL_OPTIONS at
		// start, so removing it keeps the test JVM's options out of the child.
		builder.environment().remove("JAVA_TOOL_OPTIONS");
		Process run = builder.start();
		// Fails if the launcher has not exited within 300 seconds.
		assertTrue(run.waitFor(300, TimeUnit.SECONDS));
		assertEquals(0, run.exitValue());
		String log = new String(Files.readAllBytes(new File(folder.getRoot(), "run.log").toPath()), StandardCharsets.UTF_8);
		// Requires a trial licence in this JVM and the trial message in the child's log.
		assertTrue(log, TrialLicenseManager.isTrial() && log.contains(com.lanronia.dboptimizer.core.license.Messages.TrialLicenseManager_3));
		// No profile file may be written when the run ends at the trial check.
		assertFalse(target.exists());
	}

	@Test
	public void exitIsConfirmedWhileProfilingAndNoKeepsTheWorkbench() throws Exception {
		ISessionManager manager = Bench.start("oracle", null);
		// Reads the workbench's private workbenchListeners field by reflection on the UI thread,
		// to reach the plugin's shutdown listener directly.
		ListenerList<?> listeners = (ListenerList<?>) ui(() -> {
			java.lang.reflect.Field field = PlatformUI.getWorkbench().getClass().getDeclaredField("workbenchListeners");
			field.setAccessible(true);
			return field.get(PlatformUI.getWorkbench());
		});
		boolean[] allowed = { true };
		for (Object listener : listeners.getListeners()) {
			// A prefix match also takes nested and anonymous classes of SQLFocusUIPlugin, whose
			// names go on with "$".
			if (listener.getClass().getName().startsWith("com.lanronia.sqlfocus.ui.SQLFocusUIPlugin")) {
				// preShutdown with forced set to false asks before exit while a session runs. "No"
				// is the answer, and the result is stored in an array because the lambda cannot
				// assign a local.
				String question = Bench.answer(() -> allowed[0] = ((IWorkbenchListener) listener).preShutdown(PlatformUI.getWorkbench(), false), "No");
				assertTrue(question, question.contains(com.lanronia.sqlfocus.ui.Messages.SQLFocusUIPlugin_1));
			}
		}
		manager.stopSession();
		// allowed starts true, so it stays true and the test fails if no plugin listener was found
		// or the listener let the workbench close.
		assertFalse(allowed[0]);
	}
}
