package com.lanronia.sqlfocus.ui.actions;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Base for actions that act on one ProfilingDataInfo; an action is enabled only once that data has
 * been supplied.
 */
public abstract class AbstractProfilingDataAction extends Action implements IContextualAction{

	protected ProfilingDataInfo profilingDataInfo;
	
	public AbstractProfilingDataAction(String name,  ImageDescriptor imageDesc) {
		super(name, imageDesc);
	}

	
	public ProfilingDataInfo getProfilingDataInfo(){
		return profilingDataInfo;
	}
	
	@Override
	public void setProfilingDataInfo(ProfilingDataInfo profilingDataInfo){
		this.profilingDataInfo = profilingDataInfo;		
	}

	@Override
	public boolean isEnabled(){
		// Enabled exactly when profiling data is set; subclasses add their own conditions on top
		// of this.
		if(profilingDataInfo != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns server version of the session the given data belongs to
	 * @param data - profiling data
	 */
	public ServerVersion getServerVersion(ProfilingDataInfo data) {
		ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(data.getSessionId());
		// A session id with no registered session manager, or one without a session, gives UNKNOWN
		// instead of failing; data itself must not be null.
		return sessionManager == null || sessionManager.getSession() == null ? ServerVersion.UNKNOWN : sessionManager.getSession().getMetadata().getServerVersion();
	}

	/**
	 * Returns server type of the session the given data belongs to
	 * @param data - profiling data
	 */
	public EnumServerType getServerType(ProfilingDataInfo  data) {
		ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(data.getSessionId());
		return sessionManager == null || sessionManager.getSession() == null ? EnumServerType.NOTFOUND : sessionManager.getSession().getMetadata().getServerType();
	}
	/**
	 * Returns data-source of the session the given data belongs to
	 */
	public IETDatasource getTargetDatasource(ProfilingDataInfo data) { 
		// Stays null when the session can no longer be found, which AbstractRunAction treats as
		// disabled.
		IETDatasource ds = null;
		ISession session = this.getSession(data);
		if (session != null) {
			ds = session.getMetadata().getDatasource();
		}
		return ds;
	}
	private ISession getSession(ProfilingDataInfo data){
		ISession s = null;		
		ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(data.getSessionId());
		if(sessionManager != null) s = sessionManager.getSession();
		return s;
	}
}
