/*
 * Answers every adaptable object with one shared, empty ILaunchable, and null for any other type.
 */
package com.lanronia.sqlfocus.ui.launch;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.ILaunchable;

/**
 * Makes the Datasource Explorer's tree nodes launchable, so that their context menu offers
 * "Profile As"; the shortcuts' property testers decide which nodes can be profiled.
 */
public class LaunchableAdapterFactory implements IAdapterFactory {
	/**
	 * Has no state, so one instance serves every node.
	 */
	private static final ILaunchable LAUNCHABLE = new ILaunchable() {
	};

	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		return adapterType == ILaunchable.class ? adapterType.cast(LAUNCHABLE) : null;
	}

	/**
	 * Declares ILaunchable so the adapter manager knows this factory can supply it.
	 */
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { ILaunchable.class };
	}
}
