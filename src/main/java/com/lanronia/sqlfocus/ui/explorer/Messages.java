/*
 * Holds the localized strings of the explorer package; the static block has NLS fill each public
 * field from the properties bundle named by this class's fully qualified name, matching fields to
 * keys by name.
 */
package com.lanronia.sqlfocus.ui.explorer;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS
{
	private static final String BUNDLE_NAME = Messages.class.getName();

	public static String ProfileDatasourceNode_0;
	public static String RepositoryObjectNode_0;
	public static String RootRepositoryExplorerContentProvider_0;
	public static String SessionNode_0;
	public static String SessionNode_1;
	public static String TimeIntervalDialog_0;
	public static String TimeIntervalDialog_1;
	public static String TimeIntervalDialog_2;
	public static String TimeIntervalDialog_3;
	public static String TimeIntervalDialog_4;
	public static String TimeIntervalDialog_5;
	public static String TimeIntervalDialog_7;
	public static String TimeIntervalDialog_6;
	public static String TimeIntervalDialog_8;
	public static String TimeIntervalDialog_9;

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
