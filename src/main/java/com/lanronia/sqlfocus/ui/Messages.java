/*
 * Loads localized UI text into public static String fields through the NLS mechanism. When the
 * class initializes, the static block fills each field with the bundle value whose key matches the
 * field's name.
 */
package com.lanronia.sqlfocus.ui;

import org.eclipse.osgi.util.NLS;

/**
 *	This is a shortcut class for getting externalized Strings from the bundle definition.
 */
public class Messages extends NLS {
	/**
	 * The class's fully qualified name is the bundle base name, so the properties file sits beside
	 * this class in the same package.
	 */
	private static final String BUNDLE_NAME = Messages.class.getName();

	private Messages() {}

	public static String ETProfileRepositoryPreferencesPage_1;
	public static String ETProfileRepositoryPreferencesPage_2;
	public static String ETProfileRepositoryPreferencesPage_3;
	public static String ETProfileRepositoryPreferencesPage_4;
	public static String ETProfileRepositoryPreferencesPage_5;
	public static String ETProfileRepositoryPreferencesPage_6;
	public static String ETProfileRepositoryPreferencesPage_7;
	public static String ETProfileRepositoryPreferencesPage_8;

	public static String ProfileManager_0;
	public static String ProfileManager_1;
	public static String ProfileManager_2;
	public static String ProfileManager_3;
	public static String ProfileManager_4;
	public static String ProfileManager_5;
	public static String ProfileManager_6;

	public static String StatementType_OTHER;
	public static String StatementType_UNKNOWN;

	public static String SQLFocusUIPlugin_0;
	public static String SQLFocusUIPlugin_1;

	static {
		// Runs once at class load, so each field is filled before its first read.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
