package com.lanronia.sqlfocus.ui.profileeditor.filters;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * NLS fills the public static fields from the properties bundle named after this class.
 */
public final class Messages extends NLS
{
	private static final String BUNDLE_NAME = Messages.class.getName();
	/**
	 * Loaded at class initialisation; ResourceBundle.getBundle throws MissingResourceException if
	 * the bundle is absent.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );
	
	public static String ProfileFormPage_Values_Combo_None;
	public static String ProfileFormPage_Values_Combo_Null;
	
	static {
		NLS.initializeMessages( BUNDLE_NAME, Messages.class );
	}

	/**
	 * Return the resource bundle for this application.
	 * 
	 * @return the resource bundle for this application
	 */
	
	public static ResourceBundle getResourceBundle()
	{
		return RESOURCE_BUNDLE;
	}

	private Messages()
	{}
}
