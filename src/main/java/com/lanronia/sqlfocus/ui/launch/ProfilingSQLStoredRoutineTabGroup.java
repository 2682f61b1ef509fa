package com.lanronia.sqlfocus.ui.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * this class is the tab group for the stored routine profiling launch configuration
 */
public class ProfilingSQLStoredRoutineTabGroup extends AbstractLaunchConfigurationTabGroup
{
	public void createTabs(ILaunchConfigurationDialog dialog, String mode)
	{
		// The routine main tab comes first, followed by the standard common tab.
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[2];
		// Create the tabs
		tabs[0] = new ProfilingSQLStoredRoutineTab();
		tabs[1] = new CommonTab();

		setTabs(tabs);
	}
}
