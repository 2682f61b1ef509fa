/*
 * Stand-in for the tools platform's stored routine launcher: runs the routine named by the
 * OBJECTNAME attribute on the DATASOURCE_ID datasource through a JDBC callable statement, off the
 * UI thread, and calls imFinished once a routine it started has ended; a launch that throws has
 * started none.
 */
package com.lanronia.talon.ui.launcher;

import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

public class ETProcedureLaunchConfigurationDelegate implements ILaunchConfigurationDelegate {
	public static final String DATASOURCE_ID = "com.lanronia.talon.ui.launch.routine.configuration.DATASOURCE_ID";
	public static final String OBJECTNAME = "com.lanronia.talon.ui.launch.routine.configuration.OBJECTNAME";

	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		final String datasourceId = configuration.getAttribute(DATASOURCE_ID, "");
		final String routine = configuration.getAttribute(OBJECTNAME, "");
		final IETDBContentProvider provider = (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(datasourceId);
		if (provider == null || routine.isEmpty()) {
			throw new CoreException(new Status(IStatus.ERROR, "com.lanronia.sqlfocus.stubs", "No datasource or routine to run"));
		}
		Thread thread = new Thread(() -> {
			try (Connection connection = provider.openConnection();
					CallableStatement call = connection.prepareCall("{call " + routine + "()}")) {
				call.execute();
			} catch (SQLException e) {
				// a routine that fails has finished too
			} finally {
				imFinished();
			}
		}, "Run " + routine);
		thread.setDaemon(true);
		thread.start();
	}

	/** Called when the routine has finished, successfully or not. */
	protected void imFinished() {
	}
}
