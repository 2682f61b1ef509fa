/*
 * When run, the action takes the session of the selected profiling data and looks up that
 * session's datasource. If the datasource's content provider is not connected, it first runs a
 * connect command and starts work only from its callback. The work runs in a background job that
 * builds a connection pool from the datasource id and passes the pool and the data to the
 * subclass's doRun. The pool's connections are closed once the job finishes. The action is enabled
 * only when data is set and its session resolves to a datasource.
 */
package com.lanronia.sqlfocus.ui.actions;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dboptimizer.core.connection.ConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.dboptimizer.core.qualification.CompletionFacility;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.ui.SQLFocusUIPlugin;
import com.lanronia.talon.core.commands.IConnectCallback;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.ui.actions.ETDatasourceConnectProgress;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.resource.ImageDescriptor;

public abstract class AbstractRunAction extends AbstractProfilingDataAction {

	/**
	 * Logger shared with subclasses; a failure to create the connection pool is reported here.
	 */
	protected static final Log LOG = ETLogFactory.getLog(SQLFocusUIPlugin.getDefault(), CompletionFacility.class);
	/**
	 * Background job that carries one pool and one data item into doRun and reports OK once doRun
	 * returns.
	 */
	protected class RunJob extends Job{
		private IConnectionPool connectionPool;
		private ProfilingDataInfo data;
		
		public RunJob(IConnectionPool connectionPool, ProfilingDataInfo data, String name){
			super(name);
			this.connectionPool = connectionPool;	
			this.data = data;
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Progress is indeterminate because doRun reports no work units.
			monitor.beginTask(null, IProgressMonitor.UNKNOWN);
			doRun(connectionPool, data);	
			monitor.done();
			return Status.OK_STATUS;
		}
	}
	public AbstractRunAction(String name, ImageDescriptor imageDesc) {
		super(name, imageDesc);
	}
	
	@Override
	public void run(){
		// Copies the field into a final local so the connect callback and the job use the data
		// selected now, even if setProfilingDataInfo replaces the field before they run.
		final ProfilingDataInfo data = profilingDataInfo;
		String sessionId = data.getSessionId();
		ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(sessionId);
		final IETDatasource datasource = sessionManager.getSession().getMetadata().getDatasource();
		
		final String datasourceId = datasource.getUniqueIdentifier();
		IETContentProvider provider = ETConfigurationManager.getContentProviderforDatasource(datasource.getUniqueIdentifier());
		// In the unconnected branch the job starts only from onConnect, so no job runs until the
		// connect command reports a connection.
		if(!provider.isConnected()){
			ETDatasourceConnectProgress connectCommand = new ETDatasourceConnectProgress();
			Properties p = new Properties();
			// These properties ask the connect command to block while connecting and to prompt the
			// user.
			p.setProperty("block.on.connect", Boolean.TRUE.toString());
			p.setProperty("promt.user.on.connect", Boolean.TRUE.toString());
			connectCommand.setDatasourceID(datasourceId);
			connectCommand.setProperties(p);
			connectCommand.setCallback(new IConnectCallback() {
				
				@Override
				public void onConnect(){	
					startJob(datasource, data);			
				}
			});		
			connectCommand.execute();
		}else{
			startJob(datasource, data);			
		}
	}
	
	/**
	 * Schedules the run job on a connection pool for the datasource; the pool's
	 * connections are closed when the job is done.
	 */
	private void startJob(final IETDatasource datasource, final ProfilingDataInfo data) {
		// Creates the pool on the first call and caches it, so the null check, the job and the
		// done listener all get the same pool.
		final IConnectionPoolProvider poolProvider = new IConnectionPoolProvider(){	
			private IConnectionPool connectionPool;		
			@Override
			public IETDatasource getDatasource() {
				return datasource;
			}

			@Override
			public IConnectionPool getConnectionPool() {
				// If creation throws, the error is logged and the field stays null, so the next
				// call tries again.
				if(connectionPool == null){
					try {
						connectionPool = new ConnectionPool(getDatasource().getUniqueIdentifier());
					} catch (Exception e) {
						LOG.error(e);
					}
				}
				return connectionPool;
			}
			
		};
		// This call creates the pool before the job is scheduled; without one, whose failure is
		// logged, there is nothing to run on.
		if (poolProvider.getConnectionPool() == null) {
			return;
		}
		final RunJob runJob = new RunJob(poolProvider.getConnectionPool(),data, this.getText());
		runJob.setName(this.getText());
		// done fires however the job ends, so the pool's connections are released even when doRun
		// fails.
		runJob.addJobChangeListener(new JobChangeAdapter(){
			public void done(IJobChangeEvent event) {
				poolProvider.getConnectionPool().closeAllConnections();
			}
		});
		runJob.schedule();		
	}

	/**
	 * Subclass work; it runs on the job's thread, not the UI thread, with the pool and the data
	 * captured when run was called.
	 */
	protected abstract void doRun(IConnectionPool connectionPool, ProfilingDataInfo data);
	
	@Override
	public boolean isEnabled(){
		// Adds a second condition to the base check: the session must resolve to a datasource,
		// which run then reads without null checks.
		if(super.isEnabled() && getTargetDatasource(profilingDataInfo) != null)
			return true;
		else
			return false;
	}	
}
