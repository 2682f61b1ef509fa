/*
 * Supplies the localized strings for the profile save wizard and its page. The static block has
 * NLS fill each public static String field from the properties bundle whose base name is this
 * class's fully qualified name, matching keys to field names. The same bundle is also loaded as a
 * ResourceBundle and returned by getResourceBundle.
 */
package com.lanronia.sqlfocus.ui.profileeditor.wizards;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
    /**
     * The base name equals the class name, so the properties file must sit in this package under
     * this class's simple name.
     */
    private static final String BUNDLE_NAME = Messages.class.getName();

    /**
     * Initialized before the static block runs; getBundle throws MissingResourceException during
     * class initialization if the bundle cannot be found.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Each field name must match a key in the bundle exactly, since NLS assigns these fields by
     * name.
     */
    public static String ProfileSaveWizard_Title;
    public static String ProfileSaveWizard_Error;
    public static String ProfileSaveWizard_ErrorProject;
    public static String ProfileSaveWizard_ErrorFile;
    public static String ProfileSaveWizardPage_Title;
    public static String ProfileSaveWizardPage_Description;
    public static String ProfileSaveWizardPage_FileControlName;
    public static String ProfileSaveWizardPage_ErrorInvalidLocation;
    public static String ProfileSaveWizardPage_ErrorProjectExists;
    public static String ProfileSaveWizardPage_ErrorMissingFileName;
    public static String ProfileSaveWizardPage_ErrorInvalidFileName;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    public static ResourceBundle getResourceBundle() {
        return RESOURCE_BUNDLE;
    }

    private Messages() {}
}
