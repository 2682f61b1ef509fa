/*
 * Holds localized message texts that NLS fills, when the class loads, from the bundle named after
 * this class.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = Messages.class.getName();
	public static String NO_CONFIGURATION_FILES_FOUND;
	public static String SERVER_TYPE_NOT_REGISTERED;
	public static String MINIMUM_VERSION_REQUIRED;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
