/*
 * Stand-in for the tools platform's ETEasyJob: a job that runs performAction, calls
 * onActionCancelled when cancelled, and turns an exception into an error status.
 */
package com.lanronia.talon.ui.jobs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class ETEasyJob extends Job {
	private final Object owner;

	public ETEasyJob(String name, Object owner, Object rule, Object family) {
		super(name);
		this.owner = owner;
	}

	public abstract void performAction(IProgressMonitor monitor) throws Exception;

	public void onActionCancelled() {
	}

	@Override
	public boolean belongsTo(Object family) {
		return family == owner;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			performAction(monitor);
		} catch (OperationCanceledException e) {
			onActionCancelled();
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.lanronia.sqlfocus.stubs", e.getMessage() == null ? e.toString() : e.getMessage(), e);
		}
		if (monitor.isCanceled()) {
			onActionCancelled();
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}
}
