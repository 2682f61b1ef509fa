/*
 * Holds localized strings for the launch package using Eclipse NLS. The static initializer asks
 * NLS to fill each public static String field from the properties bundle named by BUNDLE_NAME,
 * matching keys to field names. A field with no matching key does not get bundle text, and a key
 * with no field is not read, so renaming a field means renaming its key too. The initializer runs
 * when the class is first loaded, and it also covers fields declared after it, because NLS sets
 * them by reflection on the class. The private constructor prevents instances.
 */
package com.lanronia.sqlfocus.ui.launch;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.lanronia.sqlfocus.ui.launch.Messages"; //$NON-NLS-1$

    public static String MessagingDelegate_0;

	static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    public static String ProfilingLaunchConfigurationDelegate_0;
    public static String ProfilingLaunchConfigurationDelegate_4;
    public static String ProfilingLaunchConfigurationDelegate_5;
    public static String NewConfiguration;
    public static String ProfilingLaunchConfigurationDelegate_7;
    public static String ProfilingLaunchConfigurationDelegate_8;
    public static String ProfilingLaunchConfigurationDelegate_9;
    public static String ProfilingLaunchConfigurationDelegate_10;
    public static String ProfilingLaunchConfigurationDelegate_11;
    public static String ProfilingLaunchConfigurationDelegate_12;
    public static String ProfilingLaunchConfigurationDelegate_13;
    public static String ProfilingTab_0;
    public static String ProfilingTab_1;
    public static String ProfilingTab_2;
    public static String ProfilingTab_3;
    public static String ProfilingTab_4;
    public static String ProfilingTab_5;
    public static String ProfilingTab_6;
    public static String ProfilingTab_7;
    public static String ProfilingTab_8;
    public static String ProfilingTab_9;
    public static String ProfilingTab_10;
    public static String ProfilingTab_11;
    public static String ProfilingTab_12;
    public static String ProfilingTab_13;
    public static String ProfilingTab_14;
    public static String ProfilingTab_15;
    public static String ProfilingTab_16;
    public static String ProfilingTab_17;
    public static String ProfilingTab_18;
    public static String ProfilingUtils_0;
    public static String ProfilingUtils_1;
    public static String OpenProfileLaunchConfigurations_0;
    public static String OpenProfileLaunchConfigurations_1;
    public static String OpenProfileLaunchConfigurations_2;

    /**
     * Constructor.
     */
    private Messages() {
        // keep private
    }
}
