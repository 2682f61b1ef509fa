/*
 * Narrows the inherited stored-routine launch tab to datasources that can be profiled, and treats
 * the configuration as invalid while ProfileSessionLock refuses a new profiling session.
 */
package com.lanronia.sqlfocus.ui.launch;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.ui.ProfileSessionLock;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.ETDatasourceUtils;
import com.lanronia.talon.ui.launcher.ETProcedureMainTab;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * this class is the first tab for setting parameters for profiling a stored routine
 */
public class ProfilingSQLStoredRoutineTab extends ETProcedureMainTab
{

	/**
	 * Fills the datasource combo with the alias-type-version labels of the profilable datasources,
	 * sorted alphabetically.
	 */
	public void setDatasources()
	{
		IETDatasource[] datasources = ETConfigurationManager.getDatasources();
		ArrayList<String> userDS = new ArrayList<String>();

		for (IETDatasource datasource : datasources)
		{
			EnumServerType serverType = datasource.getServerType();
			ServerVersion serverVersion = datasource.getServerVersionNumber(); 
			// Only DB2, Oracle, SQL Server and Sybase pass this check. A null or UNKNOWN version
			// is still listed; a known version is listed only if the core plugin has a statistic
			// provider for that type and version.
			if (serverType.equals(EnumServerType.DB2) || serverType.equals(EnumServerType.ORACLE)
						|| serverType.equals(EnumServerType.SQLSERVER) || serverType.equals(EnumServerType.SYBASE))
			{
				// If there is not a statistic provider for this DB type and version, do not add it
				if(serverVersion == null || serverVersion.equals(ServerVersion.UNKNOWN) || SQLFocusCorePlugin.getDefault().getStatisticProvider(serverType, serverVersion) != null)
				{
					userDS.add(ETDatasourceUtils.getDatasourceAliasTypeVersion(datasource));
				}
			}
		}

		String[] sUserDS = userDS.toArray(new String[0]);
		// The labels are sorted as plain strings, so the order follows the alias first.
		Arrays.sort(sUserDS);
		comDatasource.setItems(sUserDS);
	}

	/* (non-Javadoc)
	 * @see com.lanronia.talon.ui.launcher.ETProcedureMainTab#isValid(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig)
	{
		// The lock is checked first so its error message is the one shown.
		boolean valid = true;
		
		if(ProfileSessionLock.canStartNewProfiling())
		{
			valid = true;
		}
		else
		{
			valid = false;
			setErrorMessage(Messages.ProfilingLaunchConfigurationDelegate_8);
		} 

		// Because of the short-circuit, super.isValid runs only when the lock allows profiling, so
		// the lock's message is not overwritten.
		if(valid && super.isValid(launchConfig))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
