package com.lanronia.sqlfocus.ui.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * This class is the tab group for the dynamic profiling debug launch configuration delegate
 */
public class ProfilingTabGroup extends AbstractLaunchConfigurationTabGroup
{

	/**
	 * Constructor for ProfilingTabGroup.
	 */
	public ProfilingTabGroup()
	{
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog,
	 * java.lang.String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode)
	{
		// The profiling settings tab comes first, followed by the standard common tab for storage
		// and favourites options.
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[2];
		// Create the tabs
		tabs[0] = new ProfilingTab();
		tabs[1] = new CommonTab();

		setTabs(tabs);
	}

}
