/*
 * Background job that writes a session manager's session to a file path. run shows an
 * indeterminate progress task and saves only when ProfileEditorUtils.validateServerVersion accepts
 * the session. The monitor is not passed to saveSession, and run returns cancel status if the
 * monitor was cancelled, otherwise OK, whether or not anything was saved.
 */
package com.lanronia.sqlfocus.ui.profileeditor.iojobs;

import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.ui.profileeditor.ProfileEditorUtils;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SaveSessionJob extends Job {

	private IPath path;
	private ISessionManager manager;
	
	
	public SaveSessionJob( IPath path, ISessionManager manager ) {
		super(Messages.Saving);
		this.path = path;
		this.manager = manager;
	}
	
	@Override
	protected IStatus run( IProgressMonitor monitor ) {
		// Progress is shown as indeterminate.
		monitor.beginTask( Messages.PleaseWait2, IProgressMonitor.UNKNOWN );
		
	    if( ProfileEditorUtils.validateServerVersion( manager.getSession(), manager ) )
        {
			manager.saveSession( path);
        }
	    
		monitor.done();
		return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
	}
}
