/*
 * Runs a headless profiling session from application arguments. A trial license stops it at once;
 * then the ds:, duration: and tofile: values and an optional overwrite flag are parsed into
 * instance fields. A background Job then connects the datasource's content provider if needed and
 * launches profiling. Any failure logs a message and ends the JVM through printErrorAndExit, so
 * getParameters must finish before the Job reads file, dsID and duration.
 */
package com.lanronia.sqlfocus.ui;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.core.license.TrialLicenseManager;
import com.lanronia.sqlfocus.core.util.IProfileManager;
import com.lanronia.sqlfocus.ui.launch.ProfilingLaunchConfigurationDelegate;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/***
 *	Profiler wrapper for launching and processing command line arguments.
 */
@SuppressWarnings("restriction")
public final class ProfileManager implements IProfileManager {
	private static Log log = ETLogFactory.getLog(SQLFocusUIPlugin.getDefault(), ProfileManager.class);

	/**
	 * Output path from tofile:; getParameters creates the file before profiling starts.
	 */
	private String file;
	private String dsID;
	/**
	 * Profiling length in milliseconds, converted from the minutes given on the command line.
	 */
	private long duration;

	@SuppressWarnings("restriction")
	public void profileFromCommandLine() {
		if (TrialLicenseManager.isTrial())
			printErrorAndExit(com.lanronia.dboptimizer.core.license.Messages.TrialLicenseManager_3);

		getParameters();
		if (dsID == null) printErrorAndExit(Messages.ProfileManager_3);

		final IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(dsID);
		if (datasource != null) {
			final IETDBContentProvider provider =
				(IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(datasource.getUniqueIdentifier());

			// Connecting and launching run off the calling thread, and schedule returns at once.
			Job job = new Job(Messages.ProfileManager_4) {
				@Override
				protected IStatus run(final IProgressMonitor monitor) {
					monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);

					if (provider != null) {
					    if (! provider.isConnected()) {
						    setName(Messages.ProfileManager_5);
						    provider.connect();
					    }

					    // The connection is checked again because connect may leave the provider
					    // disconnected.
					    if (provider.isConnected())
						    launchProfiling(datasource);
					    else printErrorAndExit(Messages.ProfileManager_3);

					} else printErrorAndExit(Messages.ProfileManager_3);

					monitor.done();
					return Status.OK_STATUS;
				}
			};

			job.schedule();
		} else printErrorAndExit(Messages.ProfileManager_3);
	}

	/**
	 * For example, "ds:Prod duration:5 tofile:out.txt overwrite" selects the first datasource
	 * whose alias equals "Prod" ignoring case, sets duration to 300000 ms, and recreates out.txt.
	 */
	private void getParameters() {
		//mandatory parameters
		String alias = getValueForParameter("ds:");

		for (IETDatasource ds : ETConfigurationManager.getDatasources()) {
			if (alias != null && alias.equalsIgnoreCase(ds.getAlias())) {
				dsID = ds.getUniqueIdentifier();
				break;
			}
		}

		if (dsID == null)
			printErrorAndExit(Messages.ProfileManager_0);

		String durationValue = getValueForParameter("duration:");

		// A missing or non-numeric value throws NumberFormatException; it is swallowed, duration
		// stays 0 and the next check exits.
		try {
			duration = Long.parseLong(durationValue);
			duration = duration * 1000 * 60;
		} catch (NumberFormatException e) {}

		if (duration < 1)
			printErrorAndExit(Messages.ProfileManager_1);

		file = getValueForParameter("tofile:");
		if (file == null)
			printErrorAndExit(Messages.ProfileManager_2);

		boolean overwrite = hasOverwriteParameter();

		IPath path = new Path(file);
		File target = path.toFile();
		// An existing file is deleted only when overwrite was passed; otherwise the run exits.
		if (target.exists()) {
			if (overwrite)
				target.delete();
			else printErrorAndExit(Messages.ProfileManager_6);
		}

		try {
			target.createNewFile();
		} catch (IOException e) {
			printErrorAndExit(Messages.ProfileManager_2);
		}
	}

	/**
	 * Logs the message, then ends the JVM with status 0, so no code after a call runs.
	 */
	private void printErrorAndExit(final String message) {
		log.error(message);
		System.exit(0);
	}

	/**
	 * Matches a bare "overwrite" argument, ignoring case.
	 */
	private boolean hasOverwriteParameter() {
		for (String arg : Platform.getApplicationArgs()) {
			if ("overwrite".equalsIgnoreCase(arg))
				return true;
		}

		return false;
	}

	/**
	 * Returns the rest of the first argument that starts with the key, e.g. "tofile:C:/out.txt"
	 * gives "C:/out.txt", and null when none matches; the prefix match is case-sensitive.
	 */
	private String getValueForParameter(final String key) {
		for (String arg : Platform.getApplicationArgs()) {
			if (StringUtils.indexOf(arg, key) == 0)
				return arg.replaceFirst(key, "");
		}

		return null;
	}

	private void launchProfiling(final IETDatasource ds) {
		try {
			EnumServerType serverType = ds.getServerType();
			// Only these four server types start profiling; for any other type the Job finishes
			// with OK status and nothing is launched.
			if (serverType.equals(EnumServerType.DB2) ||
				serverType.equals(EnumServerType.ORACLE) ||
				serverType.equals(EnumServerType.SQLSERVER) ||
				serverType.equals(EnumServerType.SYBASE)) {
				ProfilingLaunchConfigurationDelegate delegate = new ProfilingLaunchConfigurationDelegate();
				delegate.launch(duration, file, ds);
			}
		} catch (Exception e) {
			printErrorAndExit(e.getMessage());
		}
	}
}
