/*
 * Stand-in for the licence server of the tools platform. It always refuses: no platform is
 * licensed, and the limitation handler tells the user so.
 */
package com.lanronia.talon.core.license;

import com.lanronia.dbconnection.EnumServerType;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ETLicenseManager {

	/** The title of the message the limitation handler shows. */
	public static final String LIMITATION_TITLE = "License Limitation";

	public static boolean isPlatformLicensed(EnumServerType serverType) {
		return false;
	}

	public static IInvalidLicenseHandler getInvalidLicenseHandler() {
		return (code, text) -> Display.getDefault().asyncExec(
				() -> MessageDialog.openWarning(Display.getDefault().getActiveShell(), LIMITATION_TITLE, text));
	}
}
