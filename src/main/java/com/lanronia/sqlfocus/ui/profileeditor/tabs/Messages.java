/*
 * Holds this package's localized strings: the static block fills each public static String field
 * from the bundle named after this class, matching field names to keys.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS 
{
	private static final String BUNDLE_NAME = Messages.class.getName();

	public static String SQLTextTab_1;
	public static String SQLTextTab_2;
	
	public static String AbstractGridDataTable_0;
	
	public static String BindVariablesTableColumnLabelProvider_0;
	
	static 
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() 
	{
	}
}
