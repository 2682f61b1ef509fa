/*
 * Runs as an early-startup hook and, only when the property is set, starts a daemon thread that
 * waits up to 60 s for a workbench window, runs the found test classes with JUnit, records the
 * outcome in status and asks the workbench to close. A shutdown hook halts the process with
 * status, so the exit code is that status however shutdown starts. If the workbench has not exited
 * 60 s after the close request, the thread halts with 1 itself.
 */
package com.lanronia.sqlfocus.ui;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.internal.TextListener;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Startup hook of the test fragment. When the system property sqlfocus.workbench.tests is true,
 * it runs every *WorkbenchTest class of the fragment off the UI thread once the workbench window
 * is open, prints "N passed, N failed" and closes the workbench as File > Exit does, so that
 * ./run --test returns, with status 1 on a failure and also when the closed workbench does not end
 * its process. The property sqlfocus.workbench.only limits them to the classes whose name contains
 * its value.
 */
public class WorkbenchTestRunner implements IStartup {
	/** The process's status: 1 until every test has passed. */
	private static volatile int status = 1;

	@Override
	public void earlyStartup() {
		if (Boolean.getBoolean("sqlfocus.workbench.tests")) {
			// halt skips the remaining hooks and exits with the status current at shutdown, which
			// is 1 unless runTests has set it to 0.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> Runtime.getRuntime().halt(status)));
			Thread tests = new Thread(this::runTests, "workbench tests");
			tests.setDaemon(true);
			tests.start();
		}
	}

	private void runTests() {
		try {
			waitForWindow();
			JUnitCore junit = new JUnitCore();
			junit.addListener(new TextListener(System.out));
			junit.addListener(new RunListener() {
				@Override
				public void testStarted(Description description) {
					System.out.println(description.getDisplayName());
				}
			});
			Result result = junit.run(testClasses().toArray(new Class<?>[0]));
			int failed = result.getFailureCount();
			System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
			// A run with no tests counts as a failure, so a filter that matches nothing does not
			// pass silently.
			status = result.wasSuccessful() && result.getRunCount() > 0 ? 0 : 1;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		System.out.flush();
		System.err.flush();
		// close has to run on the display thread, so it is queued there while this thread goes on
		// to wait.
		Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
		try {
			Thread.sleep(60000);
		} catch (InterruptedException e) {
			// ends below
		}
		System.out.println("The closed workbench did not end its process");
		Runtime.getRuntime().halt(1);
	}

	private static void waitForWindow() throws InterruptedException {
		boolean[] open = new boolean[1];
		// 600 checks 100 ms apart allow about 60 s; if no window appears, the tests run anyway.
		for (int i = 0; i < 600 && !open[0]; i++) {
			Thread.sleep(100);
			Display.getDefault().syncExec(() -> open[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null);
		}
	}

	private static List<Class<?>> testClasses() throws ClassNotFoundException {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		Bundle bundle = FrameworkUtil.getBundle(WorkbenchTestRunner.class);
		// findEntries searches the bundle recursively and can return null when nothing matches,
		// which the loop condition allows for.
		Enumeration<URL> entries = bundle.findEntries("/", "*WorkbenchTest.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			// An entry path such as "/com/lanronia/sqlfocus/ui/PluginWorkbenchTest.class" loses
			// its leading slash and its suffix, giving
			// com.lanronia.sqlfocus.ui.PluginWorkbenchTest.
			String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
			// With the property unset the filter is the empty string, which every name contains,
			// so all classes run.
			if (!name.contains(System.getProperty("sqlfocus.workbench.only", ""))) {
				continue;
			}
			classes.add(WorkbenchTestRunner.class.getClassLoader().loadClass(name));
		}
		return classes;
	}
}
