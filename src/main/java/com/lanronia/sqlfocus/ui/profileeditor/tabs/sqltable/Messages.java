/*
 * Holds the localized strings of this package; NLS fills each public static field from the
 * properties bundle named after this class, matching keys to field names. The bundle is loaded
 * once, in the static initializer, when the class is first used.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS 
{
   private static final String BUNDLE_NAME = Messages.class.getName();
   
   static 
   {
      NLS.initializeMessages(BUNDLE_NAME, Messages.class);
   }
   
   private Messages(){}
   
   public static String SQL_Text_No_Predicate;
   public static String SQL_Text_No_Remainder;
   public static String SQLStatementExecutionGridTreeViewer_6;
   public static String SQLStatementExecutionGridTreeViewer_7;
   public static String SQLStatementExecutionGridTreeViewer_8;
   public static String SQLStatementExecutionGridTreeViewer_10;
   public static String SQLStatementExecutionGridTreeViewer_11;
   public static String SQLCompareDialog_1;

   public static String SQLExecutionTab_1;
   public static String SQLExecutionTabModelProvider_0;
   public static String SQLExecutionTabModelProvider_1;
}
