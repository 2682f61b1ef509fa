/*
 * Holds the localized strings of the profile editor pages. NLS.initializeMessages fills each
 * public static String field from the properties bundle named after this class, matching field
 * names to keys, so a field and its key must be renamed together. The same bundle is also loaded
 * as a plain ResourceBundle for callers that need it directly.
 */
package com.lanronia.sqlfocus.ui.profileeditor;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	
	/**
	 * This resolves to the fully qualified class name, so the bundle is a Messages properties
	 * file, with any locale variants, in this package.
	 */
	private static final String BUNDLE_NAME = Messages.class.getName();
	
	/**
	 * Loaded during class initialization; if the bundle is missing, getBundle throws
	 * MissingResourceException and the class fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	public static String ProfileFormEditor_0;
	public static String ProfileFormEditor_1;
	public static String ProfileFormEditor_2;
	public static String ProfileFormEditor_3;
	public static String ProfileFormEditor_4;
	public static String ProfileFormPage_0;
	public static String ProfileFormPage_1;
	public static String ProfileFormPage_2;
	public static String ProfileFormPage_3;
	public static String ProfileFormPage_ZoomIn;
	public static String ProfileFormPage_ZoomOut;
	public static String ProfileFormPage_ZoomDisabled;
	public static String ProfileFormPage_Help;
	public static String ProfileFormPage_Filter;
	public static String ProfileFormPage_Bkg_Filter;
	public static String ProfileFormPage_InstanceId_Filter;
	public static String ProfileFormPage_Apply_Filter;
	public static String ProfileFormPage_Filter_Combo_None;
	public static String ProfileFormPage_Filter_Combo_Bkg_All;
	public static String ProfileFormPage_Filter_Combo_Bkg_Foreground;
	public static String ProfileFormPage_Filter_Combo_Bkg_Background;
	public static String ProfileFormPage_Stop_Session;
	public static String CorruptedSessionFormPage_0;
	public static String CorruptedSessionFormPage_1;
	public static String CorruptedSessionFormPage_2;
	public static String ProfileEditorUtils_0;
	public static String ProfileEditorUtils_1;
	public static String ProfileEditorUtils_2;
	public static String ProfileEditorUtils_3;
	public static String ProfileEditorUtils_4;
	public static String EngineCountMenu_0;
	public static String EngineCountMenu_1;
	
	private Messages(){}
	
	static {
	    // initialize message fields
	    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	public static ResourceBundle getResourceBundle() {
	      return RESOURCE_BUNDLE;
	}	
}
