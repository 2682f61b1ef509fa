/*
 * Lets the user pick one of several profiling launch configurations.
 */
package com.lanronia.sqlfocus.ui.launch;

import com.lanronia.talon.ui.ETWorkbenchUtil;

import java.util.List;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Utility class for profiling launches.
 */
public final class ProfilingUtils
{

	private ProfilingUtils()
	{
	}

	/**
	 * Shows a modal, single-selection list labelled by the debug model presentation. Returns the
	 * chosen configuration, or null if the dialog is closed without OK.
	 */
	public static ILaunchConfiguration chooseLaunchConfiguration(List<ILaunchConfiguration> candidateConfigs)
	{
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(ETWorkbenchUtil.getActiveWorkbenchShell(),
					DebugUITools.newDebugModelPresentation());
		dialog.setElements(candidateConfigs.toArray());
		dialog.setTitle(Messages.ProfilingUtils_0);
		dialog.setMessage(Messages.ProfilingUtils_1);
		dialog.setMultipleSelection(false);
		int result = dialog.open();

		if (result == Window.OK)
		{
			// With multiple selection off, the first result is the only one.
			return (ILaunchConfiguration) dialog.getFirstResult();
		}

		return null;
	}

}
