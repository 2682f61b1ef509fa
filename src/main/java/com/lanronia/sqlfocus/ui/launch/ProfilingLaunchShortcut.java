/*
 * Launches a SQL profiling session from a selected datasource node or an editor, always in profile
 * mode. Both launch overloads first set the configurationName field, and launch() then uses it
 * only if it has to create a new configuration. launch() takes the datasource from the current
 * content provider of ETConfigurationManager and handles only DB2, Oracle, SQL Server and Sybase.
 * For those it gathers the saved profiling configurations bound to that datasource's id. With
 * none, it creates one from the plugin's instance preferences; with one, it uses it; with several,
 * it lets the user choose. With no current datasource it saves an unbound configuration instead.
 */
package com.lanronia.sqlfocus.ui.launch;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.ui.SQLFocusUIPlugin;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IEditorPart;

/**
 * This class is a launch shortcut for creating and launching profiling sessions from a
 * {@link com.lanronia.common.datasource.core.support.IETDatasource}.
 */
public class ProfilingLaunchShortcut implements ILaunchShortcut
{
	/**
	 * Placeholder name used until launch(ISelection, String) replaces it with one based on the
	 * selected datasource's alias, or launch(IEditorPart, String) with a new generic one.
	 */
	private String configurationName = DebugPlugin.getDefault().getLaunchManager()
				.generateLaunchConfigurationName(Messages.NewConfiguration);

	/**
	 * Constructor for ProfilingLaunchShortcut.
	 */
	public ProfilingLaunchShortcut()
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.ILaunchShortcut#launch(org.eclipse.jface.viewers.ISelection, java.lang.String)
	 */
	public void launch(ISelection selection, String mode)
	{
		// The selection must be a TreeSelection whose first element is an IETDatasourceNode
		// holding an IETDatasource, or the casts throw.
		IETDatasourceNode dsNode = (IETDatasourceNode) ((TreeSelection) selection).getFirstElement();

		// The launch manager returns a name based on the alias that no existing configuration uses
		// yet.
		configurationName = DebugPlugin.getDefault().getLaunchManager().generateLaunchConfigurationName(
					((IETDatasource) dsNode.getData()).getAlias());

		// A name is rejected if it is not a valid workspace file name or contains '@' or '&'; for
		// example, an alias "a@b" falls back to the generic name.
		IStatus s = ResourcesPlugin.getWorkspace().validateName(configurationName, IResource.FILE);
		if (s.getCode() != IStatus.OK || configurationName.indexOf('@') > -1 || configurationName.indexOf('&') > -1)
		{
			configurationName = DebugPlugin.getDefault().getLaunchManager()
						.generateLaunchConfigurationName(Messages.NewConfiguration);
		}

		// Only the name comes from the selected node. launch() takes the datasource from the
		// current content provider.
		launch();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.ILaunchShortcut#launch(org.eclipse.ui.IEditorPart, java.lang.String)
	 */
	public void launch(IEditorPart editor, String mode)
	{
		// A name generated earlier may have been saved by a launch since, so a new one is taken.
		configurationName = DebugPlugin.getDefault().getLaunchManager()
					.generateLaunchConfigurationName(Messages.NewConfiguration);
		// The mode argument is not passed on, because launch() always uses profile mode.
		launch();
	}

	/**
	 * Picks or creates one profiling configuration and launches it. A null result, from an
	 * unsupported server type, a failed save or a cancelled choice, launches nothing.
	 */
	public void launch()
	{
		ILaunchConfiguration configuration = null;
		// If either the provider or its datasource is missing, the else branch creates a
		// configuration with no datasource id.
		if (ETConfigurationManager.getCurrentContentProvider() != null
					&& ETConfigurationManager.getCurrentContentProvider().getDatasource() != null)
		{
			EnumServerType type = ETConfigurationManager.getCurrentContentProvider().getDatasource().getServerType();
			// For any other server type, configuration stays null and the method ends without
			// launching.
			if (type.equals(EnumServerType.DB2) || type.equals(EnumServerType.ORACLE)
						|| type.equals(EnumServerType.SQLSERVER) || type.equals(EnumServerType.SYBASE))
			{
				String selectedDSID = ETConfigurationManager.getCurrentContentProvider().getDatasource()
							.getUniqueIdentifier();

				ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();

				// Take the ones that come from this datasource
				List<ILaunchConfiguration> candidateConfigs = new ArrayList<ILaunchConfiguration>();
				try
				{
					// Configurations without the datasource attribute read as "" and are compared
					// the same way.
					for (ILaunchConfiguration launchConfiguration : DebugPlugin.getDefault().getLaunchManager()
								.getLaunchConfigurations(
											launchManager
														.getLaunchConfigurationType(ProfilingLaunchConfigurationDelegate.LAUNCH_TYPE_ID)))
					{
						// If reading fails, the candidates matched so far are kept. With none
						// matched, a new configuration is then created.
						if (launchConfiguration
									.getAttribute(
												ProfilingLaunchConfigurationDelegate.ATTR_DATASOURCE_ID, "")
									.equals(selectedDSID))
						{
							candidateConfigs.add(launchConfiguration);
						}
					}
				}
				catch (CoreException e)
				{
				}

				// If there is no config for this DS create one
				if (candidateConfigs.isEmpty())
				{
					// Each attribute is read from the plugin's instance-scope preferences and
					// falls back to the delegate's default when the preference is unset.
					try
					{
						// use the defaults to add the rest
						IEclipsePreferences node = new InstanceScope()
									.getNode(SQLFocusUIPlugin.PLUGIN_ID);

						// A null container stores the configuration locally in the workspace
						// metadata, under the name set by the calling launch overload.
						ILaunchConfigurationWorkingCopy wc = launchManager.getLaunchConfigurationType(
									ProfilingLaunchConfigurationDelegate.LAUNCH_TYPE_ID).newInstance(null,
									configurationName);

						wc
									.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_DATASOURCE_ID,
												selectedDSID);
						
						Boolean repo = node.getBoolean(ProfilingLaunchConfigurationDelegate.ATTR_REPO_DATASOURCE, ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_REPO_DATASOURCE);
						wc.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_REPO_DATASOURCE, repo);
						
						String repoId = node.get(ProfilingLaunchConfigurationDelegate.ATTR_REPO_DATASOURCE_ID, ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_REPO_DATASOURCE_ID);
						wc.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_REPO_DATASOURCE_ID, repoId);
						
						// An unset preference yields 3600000, so "3600000" is stored; a stored 0
						// stores the delegate's string default instead.
						long profileTimeInt = node.getLong(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_TIME_INTERVAL, 3600000L);
						// Stored as a string; a zero or negative preference falls back to the default.
						wc.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_TIME_INTERVAL, profileTimeInt > 0 ? String.valueOf(profileTimeInt) : ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_TIME_INTERVAL);

						Boolean liveData = node.getBoolean(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_LIVE_DATA, ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_LIVE_DATA);
						wc.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_LIVE_DATA, liveData);
						
						int profileLiveInt = node.getInt(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_REFRESH_INTERVAL, ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_REFRESH_INTERVAL);
						// A zero or negative refresh interval falls back to the default.
						wc.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_REFRESH_INTERVAL, profileLiveInt > 0 ? profileLiveInt : ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_REFRESH_INTERVAL);
						
						Boolean unknownData = node.getBoolean(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_UNKNOWN_DATA, ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_UNKNOWN_DATA);
						wc.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_UNKNOWN_DATA, unknownData);
						
						// doSave persists the working copy, so a later call for the same
						// datasource finds it as a candidate.
						configuration = wc.doSave();

						// add this config to the list
						candidateConfigs.add(configuration);
					}
					catch (CoreException ce)
					{
						// On failure, configuration stays null and nothing is launched.
						ce.printStackTrace();
					}
				}
				else if (candidateConfigs.size() > 1)
				{
					// Returns null if the user cancels the dialog, so nothing is launched.
					configuration = ProfilingUtils.chooseLaunchConfiguration(candidateConfigs);
				}
				else
				// only one member
				{
					configuration = candidateConfigs.get(0);
				}
			}
		}
		else
		{
			try
			{
				// This path sets no attributes and uses a freshly generated name, not
				// configurationName.
				ILaunchConfigurationWorkingCopy wc = DebugPlugin
							.getDefault()
							.getLaunchManager()
							.getLaunchConfigurationType(ProfilingLaunchConfigurationDelegate.LAUNCH_TYPE_ID)
							.newInstance(
										null,
										DebugPlugin.getDefault().getLaunchManager()
													.generateLaunchConfigurationName(Messages.NewConfiguration));

				configuration = wc.doSave();
			}
			catch (CoreException ce)
			{
			}
		}

		if (configuration != null)
		{
			// Launches through DebugUITools in profile mode, whatever mode the shortcut was
			// invoked with.
			DebugUITools.launch(configuration, ILaunchManager.PROFILE_MODE);
		}
	}

}
