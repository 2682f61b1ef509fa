/*
 * Adds a toolbar pulldown that starts profiling for the datasource of the current content
 * provider. A plain click, through either run method, launches directly, while the single menu
 * entry opens the profile launch dialog instead. A direct launch gathers the profiling launch
 * configurations tied to the datasource's unique identifier. If there are none, it builds and
 * saves one from the plug-in's instance preferences, and if there are several, it lets
 * ProfilingUtils pick one, then launches in profile mode. When the dialog is requested, or the
 * datasource is missing or of an unsupported server type, the profile launch configuration dialog
 * opens. The menu is built once and reused until it is disposed.
 */
package com.lanronia.sqlfocus.ui.launch;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.ui.SQLFocusUIPlugin;
import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/**
 * Drop down menu action for Profiling
 * 
 */
public class OpenProfileLaunchConfigurations extends Action implements IMenuCreator, IWorkbenchWindowPulldownDelegate2 {

	/**
	 * Created lazily by getMenu(Control) and released by dispose().
	 */
	private Menu menu;

	public OpenProfileLaunchConfigurations() {
		super();
		setText(Messages.OpenProfileLaunchConfigurations_0);
		setDescription(Messages.OpenProfileLaunchConfigurations_1);
		setToolTipText(Messages.OpenProfileLaunchConfigurations_0);		
	}

	public void dispose() {
		if (menu != null) {
			menu.dispose();
		}
	}

	public void init(IWorkbenchWindow window) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
	
	}

	public Menu getMenu(Menu parent) {
		return null;
	}

	/**
	 * The menu is rebuilt only when it has never been built or its widget was disposed, so
	 * repeated drop-downs share one Menu and its single entry.
	 */
	public Menu getMenu(Control parent) {
		if (menu == null || menu.isDisposed()) {
			menu = new Menu(parent);
			IAction action = new Action(Messages.OpenProfileLaunchConfigurations_2,
					ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.PROFILE_BUTTON)) {
				public void run() {
					internalRun(true);			
				}
			};
			ActionContributionItem item = new ActionContributionItem(action);
			// An index of -1 appends the item at the end of the menu.
			item.fill(menu, -1);
		}
		return menu;
	}

	public void run(IAction action) {
		internalRun(false);
	}

	public void run() {
		internalRun(false);
	}
	
	/**
	 * With showDialog true, no configuration is chosen or created and the method always ends in
	 * the launch dialog. With false, it launches directly when a configuration can be settled on.
	 */
	public void internalRun(boolean showDialog) {
		ILaunchConfiguration config = null;
		
		if (ETConfigurationManager.getCurrentContentProvider() != null && ETConfigurationManager.getCurrentContentProvider().getDatasource() != null) {
			IETDatasource ds = ETConfigurationManager.getCurrentContentProvider().getDatasource();
			
			EnumServerType serverType = ds.getServerType();			
	    	
			// Other server types skip the lookup, leaving config null so the dialog opens.
			if (serverType.equals(EnumServerType.DB2) || serverType.equals(EnumServerType.ORACLE) || serverType.equals(EnumServerType.SQLSERVER) || serverType.equals(EnumServerType.SYBASE) ) {
				
				String datasourceId = ETConfigurationManager.getCurrentContentProvider().getDatasource().getUniqueIdentifier();
	
								
				ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
	
				List<ILaunchConfiguration> choices = new ArrayList<ILaunchConfiguration>();
				// A CoreException ends the scan: it is shown, and nothing is launched on the
				// matches that could be read.
				try {
					// Only configurations of the profiling launch type are scanned.
					ILaunchConfiguration[] configs  = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(launchManager.getLaunchConfigurationType(ProfilingLaunchConfigurationDelegate.LAUNCH_TYPE_ID));
					for (ILaunchConfiguration launchConfig : configs) {
						// A configuration matches when its stored datasource id equals this
						// datasource's unique identifier.
						if (launchConfig.getAttribute(ProfilingLaunchConfigurationDelegate.ATTR_DATASOURCE_ID, "").equals(datasourceId))
							choices.add(launchConfig);
					}
				} catch (CoreException e) {			
					ErrorDialog.openError(Display.getDefault().getActiveShell(), Messages.ProfilingLaunchConfigurationDelegate_7, null, e.getStatus());
					return;
				}
	
				// A direct run with no match creates a configuration instead of asking the user.
				if (!showDialog && choices.isEmpty()) {
						// just create the config, no UI, use the defaults
						try {
							IEclipsePreferences preferences = new InstanceScope().getNode(SQLFocusUIPlugin.PLUGIN_ID);
							// A null container stores the configuration in workspace metadata
							// rather than in a project, and the datasource alias becomes its name.
							ILaunchConfigurationWorkingCopy workingCopy = launchManager.getLaunchConfigurationType(ProfilingLaunchConfigurationDelegate.LAUNCH_TYPE_ID).newInstance(null, ds.getAlias());
							workingCopy.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_DATASOURCE_ID, datasourceId);
							// Each attribute is read from the instance-scope preferences, falling
							// back to the delegate's default when the key is absent.
							Boolean repoDS = preferences.getBoolean(ProfilingLaunchConfigurationDelegate.ATTR_REPO_DATASOURCE, ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_REPO_DATASOURCE);
							workingCopy.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_REPO_DATASOURCE, repoDS);
							String repoDSID = preferences.get(ProfilingLaunchConfigurationDelegate.ATTR_REPO_DATASOURCE_ID, ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_REPO_DATASOURCE_ID);
							workingCopy.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_REPO_DATASOURCE_ID, repoDSID);
							// The default is held as a String and parsed with Long.valueOf here,
							// so it must be numeric text.
							long value = preferences.getLong(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_TIME_INTERVAL,Long.valueOf(ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_TIME_INTERVAL));			
							// A stored interval of zero or less falls back to the default. The value
							// is saved as a String, not a long.
							workingCopy.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_TIME_INTERVAL, value > 0 ? String.valueOf(value): ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_TIME_INTERVAL);
							Boolean liveData = preferences.getBoolean(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_LIVE_DATA,ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_LIVE_DATA);			
							workingCopy.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_LIVE_DATA, liveData.booleanValue());
							int refreshInterval = preferences.getInt(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_REFRESH_INTERVAL,ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_REFRESH_INTERVAL);
							// A refresh interval of zero or less falls back to the default and is saved as
							// an int.
							workingCopy.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_REFRESH_INTERVAL, refreshInterval > 0 ? refreshInterval: ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_REFRESH_INTERVAL);

							Boolean unknown = preferences.getBoolean(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_UNKNOWN_DATA,ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_UNKNOWN_DATA);			
							workingCopy.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_UNKNOWN_DATA, unknown);
							
							
							// doSave returns the persisted configuration. Adding it to choices
							// leaves exactly one entry for the single-choice branch below.
							config = workingCopy.doSave();							
							choices.add(config);
						} catch (CoreException e) {
							// Without the new configuration there is nothing to launch.
							ErrorDialog.openError(Display.getDefault().getActiveShell(), Messages.ProfilingLaunchConfigurationDelegate_7, null, e.getStatus());
							return;
						}
						
					
				}

				// More than one match, on a direct run, goes to the chooser.
				if (choices.size() > 1 && !showDialog) {
					// try to get an existing DS config from the list
					config = ProfilingUtils.chooseLaunchConfiguration(choices);
					// A null choice cancels the launch outright, without falling back to the
					// dialog.
					if (config == null) {
						return;
					}
				} else if (!showDialog) {
					// Here choices holds exactly one entry: the single match found or the
					// configuration just saved.
					config = choices.get(0);
				}
				
			}
		}

		
		// Launching requires a direct run and a chosen config. Otherwise, for example after
		// showDialog is true or with an unsupported server type, config is null and the dialog
		// branch runs.
		if (!showDialog && config != null) {
			DebugUITools.launch(config, ILaunchManager.PROFILE_MODE);
		} else {
			
			String id = IDebugUIConstants.ID_PROFILE_LAUNCH_GROUP;
	        // The last profile launch, if any, is preselected in the dialog. A null selection
	        // opens it with nothing selected.
	        config = DebugUITools.getLastLaunch(id);
			DebugUITools.openLaunchConfigurationDialogOnGroup(Display.getDefault().getActiveShell(), config == null ? null : new StructuredSelection(config), id);
			
		}
	}

}
