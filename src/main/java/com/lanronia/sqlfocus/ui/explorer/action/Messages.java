/*
 * Loads localized strings into the static fields, using this class's fully qualified name as the
 * bundle name.
 */
package com.lanronia.sqlfocus.ui.explorer.action;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {

	private static final String BUNDLE_NAME = Messages.class.getName();
	
	public static String DeleteSessionAction_0;
	public static String DeleteSessionAction_1;
	public static String DeleteSessionAction_2;
	public static String DeleteSessionAction_3;
	
	public static String CleanSessionAction_0;
	public static String CleanSessionAction_1;
	public static String CleanSessionAction_2;
	
	public static String OpenSessionAction_0;
	
	static {
		// Runs once when the class loads, filling each public static field from the bundle key of
		// the same name.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {
	}
}
