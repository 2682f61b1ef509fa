/*
 * Provides the localized texts used by these actions; NLS fills each public static field from the
 * bundle entry whose key has the same name.
 */
package com.lanronia.sqlfocus.ui.actions;

import org.eclipse.osgi.util.NLS;

/**
 * NLS messages for sqlfocus-Talon-ui-actions plugin.
 */
public class Messages extends NLS {
    /**
     * The bundle base name is this class's fully qualified name, so NLS looks for the properties
     * file next to the class.
     */
    private static final String BUNDLE_NAME = Messages.class.getName();

    public static String SelectDatabase_0;
    public static String SelectDatabase_1;
    public static String Tune_0;
    public static String ExplainPlan_0;
    public static String CompareSQL_0;
    public static String CompareSQL_1;
    public static String NullConnection;
    public static String KillSession_0;
    public static String KillSession_1;
    public static String TraceSession_0;
    public static String ViewOnlineDoc_0;
    public static String ViewOnlineDoc_1;
    public static String ViewOnlineDoc_2;
    
    private Messages() {
        // Do not instantiate
    }

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
