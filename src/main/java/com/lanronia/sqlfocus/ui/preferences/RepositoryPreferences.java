package com.lanronia.sqlfocus.ui.preferences;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Preference store for repository preferences.
 */
@SuppressWarnings("restriction")
public final class RepositoryPreferences {

	/**
	 * preference to save the data source for repository access.
	 */
	public static final String PROFILE_REPOSITORY_DATASOURCE = "PROFILE_REPOSITORY_DATASOURCE"; //$NON-NLS-1$

	/**
	 * Return a preference node associated with the involved bundle.
	 * 
	 * @return the node
	 */
	public static IEclipsePreferences getRepositoryPreferenceStore() {
		// Each call wraps a fresh InstanceScope, but the node is found by this fixed name, so
		// every caller reads and writes the same instance-scope preferences.
		return new InstanceScope().getNode("REPOSITORY_PREFERENCE_STORE");
	}
	
	private RepositoryPreferences() {}	
}
