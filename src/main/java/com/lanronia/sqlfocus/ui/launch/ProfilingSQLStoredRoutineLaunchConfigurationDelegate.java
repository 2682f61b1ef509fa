package com.lanronia.sqlfocus.ui.launch;

import com.lanronia.talon.ui.launcher.ETProcedureLaunchConfigurationDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;

/**
 * This class is the class that is invoked by the profile mode of an execute stored routine
 * profiling launch configuration. It delegates most of the profiling work to a
 * ETProcedureLaunchConfigurationDelegate but deals with waiting for the routine to finish.
 */
public class ProfilingSQLStoredRoutineLaunchConfigurationDelegate extends ProfilingLaunchConfigurationDelegate
{
	public static final String LAUNCH_TYPE_ID = "com.lanronia.sqlfocus.ui.sql.stored.routine.launch.configuration";

	/**
	 * Set by the routine delegate's completion callback, on another thread, and polled by
	 * runSession.
	 */
	private volatile boolean finished;
	
	/**
	 * This method sets the profiling name possibly to the stored routine name if a value is present
	 * otherwise it uses the default name.
	 * 
	 * @return the title of the profiling session
	 */
	protected String getProfilingName()
	{
		// Uses the routine's object name when the configuration has one, otherwise the default
		// title.
		if (configuration == null)
		{
			return super.getProfilingName();
		}
		else
		{
			try
			{
				return configuration
							.getAttribute("com.lanronia.talon.ui.launch.routine.configuration.OBJECTNAME",
										super.getProfilingName());
			}
			catch (CoreException e)
			{
				return super.getProfilingName();
			}
		}
	}
	
	/**
	 * This method launches the actual stored routine and waits until it reports completion or the
	 * monitor is canceled.
	 */
	protected void runSession(final ILaunchConfiguration configuration, Job job, IProgressMonitor monitor)
	{
		monitor.setTaskName(Messages.ProfilingLaunchConfigurationDelegate_10);
		
		// Hooks the completion callback so the polling loop below can end.
		ETProcedureLaunchConfigurationDelegate proclaunchdelegate = new ETProcedureLaunchConfigurationDelegate()
		{
			protected void imFinished()
			{
				ProfilingSQLStoredRoutineLaunchConfigurationDelegate.this.finish();
			}
		};

		try
		{
			// Reset before launching so a completion reported during launch is not lost.
			finished = false;
			proclaunchdelegate.launch(configuration, ILaunchManager.PROFILE_MODE, null, monitor);
		}
		catch (CoreException e)
		{
			e.printStackTrace();
			// The routine did not start, so there is nothing to wait for.
			finish();
		}

		monitor.worked(30);

		// Polls every 250 ms until completion or cancellation; a launch that threw has already
		// finished.
		while (!finished && !monitor.isCanceled())
		{
			monitor.worked(10);
			monitor.setTaskName(Messages.ProfilingLaunchConfigurationDelegate_10);

			try
			{
				Thread.sleep(250);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
	
	private void finish()
	{
		finished = true;
	}
}
