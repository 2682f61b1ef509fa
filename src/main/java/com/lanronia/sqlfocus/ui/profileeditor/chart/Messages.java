/*
 * Holds the localized strings for the chart package's dialogs and charts as public static fields.
 * The static initializer has NLS fill each field from the entry with the same name in the Messages
 * bundle, so the fields hold text once the class is loaded.
 */
package com.lanronia.sqlfocus.ui.profileeditor.chart;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
   private static final String BUNDLE_NAME = "com.lanronia.sqlfocus.ui.profileeditor.chart.Messages"; //$NON-NLS-1$

   public static String BarRendererWithHighlight_0;
   public static String BarRendererWithHighlight_1;
   public static String BarRendererWithHighlight_2;
   public static String BarRendererWithHighlight_3;
   public static String BarRendererWithHighlight_4;

   public static String ScrollableBarChart_0;
   public static String ScrollableBarChart_1;
   public static String ScrollableBarChart_2;
   public static String ScrollableBarChart_3;

   public static String EngineCountDialog_0;
   public static String EngineCountDialog_1;
   public static String EngineCountDialog_2;
   public static String EngineCountDialog_3;
   public static String EngineCountDialog_4;

   public static String ChartCompositeWithMarkers_0;
   public static String ChartCompositeWithMarkers_1;

   static
   {
      // Field names must match the bundle keys, because NLS binds them by name.
      NLS.initializeMessages(BUNDLE_NAME, Messages.class);
   }

   /**
    * Only the static fields are used, so instances are blocked.
    */
   private Messages()
   {}
}
