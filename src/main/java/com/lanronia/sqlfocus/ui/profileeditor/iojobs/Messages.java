package com.lanronia.sqlfocus.ui.profileeditor.iojobs;

import org.eclipse.osgi.util.NLS;

/**
 * Holds the localized strings for the save job; NLS fills each public static field from the bundle
 * entry of the same name.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.lanronia.sqlfocus.ui.profileeditor.iojobs.Messages"; //$NON-NLS-1$

	public static String Saving;
	public static String PleaseWait2;
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{}
}
