/*
 * Holds the log view's display texts in static strings that NLS fills once, on class load, from
 * the bundle named after this class.
 */
package com.lanronia.sqlfocus.ui.logview;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = Messages.class.getName();
	
	public static String LogView_0;
	public static String LogView_1;
	public static String LogView_2;
	public static String LogView_4;
	public static String LogView_5;
	public static String LogView_6;
	public static String LogView_7;
	
	static {
		// Each public field receives the bundle value whose key matches its name.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {
	}
}
