/*
 * Localized objects-tab strings. When the class loads, NLS fills each public static field from the
 * bundle named after this class.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.objectstable;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = Messages.class.getName();

	public static String ObjectsTab_0;
	public static String ObjectsTab_1;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
