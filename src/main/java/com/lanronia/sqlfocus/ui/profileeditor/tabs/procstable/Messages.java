/*
 * Fills the public static String fields from a same-named resource bundle, one key per field, when
 * the class loads.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.procstable;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = Messages.class.getName(); //$NON-NLS-1$
	public static String ProceduresTab_0;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
