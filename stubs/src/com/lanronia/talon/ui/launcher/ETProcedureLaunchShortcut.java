/*
 * Stand-in for the tools platform's routine launch shortcut: finds or creates a configuration of
 * the subclass's type for the selected routine node and launches it.
 */
package com.lanronia.talon.ui.launcher;

import com.lanronia.talon.core.model.tree.IETTreeNode;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

public abstract class ETProcedureLaunchShortcut implements ILaunchShortcut {

	protected abstract ILaunchConfigurationType getLaunchConfigurationType();

	public void launch(ISelection selection, String mode) {
		Object element = ((IStructuredSelection) selection).getFirstElement();
		if (!(element instanceof IETTreeNode)) {
			return;
		}
		IETTreeNode node = (IETTreeNode) element;
		try {
			DebugUITools.launch(findOrCreate(node.getDatasourceID(), node.toString()), mode);
		} catch (CoreException e) {
			DebugPlugin.log(e);
		}
	}

	public void launch(IEditorPart editor, String mode) {
	}

	/** The configuration for the routine on the datasource, made when there is none. */
	public ILaunchConfiguration findOrCreate(String datasourceId, String routine) throws CoreException {
		ILaunchConfigurationType type = getLaunchConfigurationType();
		for (ILaunchConfiguration configuration : DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(type)) {
			if (datasourceId.equals(configuration.getAttribute(ETProcedureLaunchConfigurationDelegate.DATASOURCE_ID, ""))
					&& routine.equals(configuration.getAttribute(ETProcedureLaunchConfigurationDelegate.OBJECTNAME, ""))) {
				return configuration;
			}
		}
		ILaunchConfigurationWorkingCopy copy = type.newInstance(null,
				DebugPlugin.getDefault().getLaunchManager().generateLaunchConfigurationName(routine));
		copy.setAttribute(ETProcedureLaunchConfigurationDelegate.DATASOURCE_ID, datasourceId);
		copy.setAttribute(ETProcedureLaunchConfigurationDelegate.OBJECTNAME, routine);
		return copy.doSave();
	}
}
