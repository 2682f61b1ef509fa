package com.lanronia.sqlfocus.ui.actions;

import com.lanronia.dboptimizer.reporting.actions.AbstractReportAction;
import com.lanronia.dboptimizer.reporting.dialogs.AbstractReportWizard;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.reporting.datarequest.IProfileReportDataRequest;
import com.lanronia.sqlfocus.reporting.dialogs.ProfileReportWizard;
import com.lanronia.sqlfocus.reporting.report.IProfileSessionBean;
import com.lanronia.sqlfocus.reporting.report.ProfileSessionBean;
import com.lanronia.sqlfocus.reporting.util.IReportGenerationCallback;

import java.util.LinkedList;
import java.util.List;

/**
 * Action use to execute a report.
 * 
 */
public class ProfileReportAction extends AbstractReportAction {

    /** Data */
    private IProfileSessionBean bean;
    /** Session */
    private ISession session;
	/** List of IDataRequests. */
	private List<IProfileReportDataRequest> requests;
	/** List of IIsolations */
	private List<IIsolation> isolations;
	/** Listener that will receive the creation popup end */
	private IReportGenerationCallback listener;
       

    /**
     * Constructor
     * 
     * @param session
     *            the session
     * @param listener the report generation callback
     */
	public ProfileReportAction(ISession session, IReportGenerationCallback listener) {
        this.session = session;
        ISessionMetadata metadata = session.getMetadata();

        // Platform label is the server type name, a space, then the server version.
        StringBuilder platform = new StringBuilder(metadata.getServerType().getName());
        platform.append(' ');
        platform.append(metadata.getServerVersion().toString());
        this.bean = new ProfileSessionBean(SQLFocusCorePlugin.getDefault().getSessionManager(session.getId()), metadata
                .getDatasourceAlias(), platform.toString(), metadata.getStartTime());
        // The isolations stay null until addIsolations is called.
        this.requests = new LinkedList<IProfileReportDataRequest>();
        this.listener = listener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanronia.dboptimizer.reporting.actions.AbstractReportAction#getReportWizard()
     */
    @Override
    public AbstractReportWizard getReportWizard() {
        return new ProfileReportWizard(session, bean, requests, isolations, listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanronia.dboptimizer.reporting.actions.AbstractReportAction#run()
     */
    @Override
    public void run() {

        // The end time and report data are reset on every run, so a repeated report reflects the
        // current session state.
        bean.setEndTime(getEndTime());
        bean.resetReportData();
        super.run();
    }

    /**
     * @return the end time of the session.
     */
    private long getEndTime() {
        long sessionEnd;
        ISessionMetadata metadata = session.getMetadata();
        if (session.isRunning()) {
        	// While running, the end is now minus the offset between the session start and the
        	// metadata start. For example, now 50000, session start 10000 and metadata start 4000
        	// give 44000.
        	sessionEnd = System.currentTimeMillis() - (session.getStartTime() - metadata.getStartTime());
        } else {
        	sessionEnd = metadata.getEndTime();
        }
		return sessionEnd;
    }

    /** Remove all requests from the current action. */
    public void resetDataRequests() {
        requests.clear();
    }

    /**
     * Add a data request
     * 
     * @param request
     *            the data request
     */
    public void addDataRequest(IProfileReportDataRequest request) {
        requests.add(request);
    }
    
    /** Set the isolations to use to filter tables
     * 
     * @param isolations the isolation in the profile screen
     */
    public void addIsolations(List<IIsolation> isolations) {
    	// Replaces any earlier list rather than appending to it.
    	this.isolations = isolations;
    }
    
}
