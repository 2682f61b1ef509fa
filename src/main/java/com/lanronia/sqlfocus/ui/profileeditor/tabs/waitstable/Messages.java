/*
 * Loads the localized strings into the static fields through NLS, using the bundle named after
 * this class's fully qualified name.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.waitstable;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = Messages.class.getName();
	
	/* Resource Bundle Values */
	public static String WaitsTab_1;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
