/*
 * Stand-in for the tools platform's ETWorkbenchUtil: the active window, shell and views, from any
 * thread.
 */
package com.lanronia.talon.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ETWorkbenchUtil {

	/** The active workbench window, or else the first one; also off the UI thread. */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		IWorkbenchWindow[] window = new IWorkbenchWindow[1];
		Display.getDefault().syncExec(() -> {
			window[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window[0] == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
				window[0] = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			}
		});
		return window[0];
	}

	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window == null ? null : window.getShell();
	}

	/** The open view with the id in the active page, or null. */
	public static IViewPart findView(String viewId) {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		return page == null ? null : page.findView(viewId);
	}
}
