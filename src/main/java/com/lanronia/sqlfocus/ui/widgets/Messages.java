/*
 * Holds localized strings that NLS loads from the Messages bundle into the static fields, matched
 * by field name, when the class initializes.
 */
package com.lanronia.sqlfocus.ui.widgets;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	 private static final String BUNDLE_NAME = "com.lanronia.sqlfocus.ui.widgets.Messages";
	 
	 static
	 {
		 NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	 }
	 
	 /** Timestamp formatter */
	 public static String StatusNotificationManager_0;
	 /** Generic messages */
	 public static String StatusNotificationManager_1;
	 /**
	  * The default warning text, paired with _1 for errors.
	  */
	 public static String StatusNotificationManager_2;
	 /** Window titles */
	 public static String StatusNotificationManager_3;
	 public static String StatusNotificationManager_4;
	 
	 private Messages()
	 {
		 
	 }
}
