package com.lanronia.sqlfocus.ui.launch;

import com.lanronia.talon.ui.launcher.ETProcedureLaunchShortcut;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;

/**
 * this launch shortcut handles the launching for the classes for the profiling from an invocation
 * of a sql stored routine
 */
public class ProfilingSQLStoredRoutineLaunchShortcut extends ETProcedureLaunchShortcut
{
	/**
	 * Makes the inherited shortcut find and create configurations of the stored-routine profiling
	 * type registered by its delegate.
	 */
	protected ILaunchConfigurationType getLaunchConfigurationType()
	{
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		return launchManager
				.getLaunchConfigurationType(ProfilingSQLStoredRoutineLaunchConfigurationDelegate.LAUNCH_TYPE_ID);
	}
}
