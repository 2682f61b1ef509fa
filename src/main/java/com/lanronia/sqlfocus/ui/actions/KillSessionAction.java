/*
 * Ends one server session selected in a profiling tab by running Oracle's ALTER SYSTEM KILL
 * SESSION. run asks for confirmation and only then continues to the inherited run. doRun gets a
 * connection pool and the selected row, builds the statement from the session id and serial
 * number, logs it and runs it. Warnings and errors are reported in dialogs posted to the UI
 * thread.
 */
package com.lanronia.sqlfocus.ui.actions;

import com.lanronia.dbconnection.utils.EnumLoggingType;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.datamodeling.IValuedData;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.talon.core.utils.ETTalonCore;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Action that kills the selected session on the server.
 */
public class KillSessionAction extends AbstractRunAction {

    /**
     * 
     * Constructor
     */
    public KillSessionAction() {
        // Label and icon for the context menu entry.
        super(Messages.KillSession_0, ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.KILL_SESSION));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanronia.sqlfocus.ui.actions.AbstractRunAction#run()
     */
    @Override
    public void run() {
        // Nothing is done unless the user confirms; the dialog has no parent shell.
        boolean ok = MessageDialog.openQuestion(null, Messages.KillSession_0, Messages.KillSession_1);
        if (ok) {
            super.run();
        }
    }
    /*
     * (non-Javadoc)
     * 
     * @see com.lanronia.sqlfocus.ui.actions.AbstractRunAction#doRun(com.lanronia.dboptimizer.core.connection.IConnectionPool, com.lanronia.sqlfocus.ui.actions.ProfilingDataInfo)
     */
    @Override
    protected void doRun(IConnectionPool connectionPool, ProfilingDataInfo dataInfo) {
        Connection conn = connectionPool.checkoutConnection();
        // With no connection available, an error dialog is shown and nothing is run.
        if (conn == null) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    MessageDialog.openError(null, Messages.KillSession_0, Messages.NullConnection);
                }
            });
            return;
        }

        // try-with-resources closes the statement on both success and SQLException.
        try (Statement stmt = conn.createStatement()) {

            IValuedData data = dataInfo.getValuedData()[0];
            // For SID 12 and serial 345 this builds ALTER SYSTEM KILL SESSION '12, 345' .
            String sql = new StringBuilder("ALTER SYSTEM KILL SESSION '").append(data.getValue(StatisticEnum.SID)).append(", ").append(
                    data.getValue(StatisticEnum.SESSION_SERIAL)).append("' ").toString();
            // On a cluster with a known instance id, the instance is added, giving '12,345,@2' for
            // instance 2.
            if (dataInfo.getParam() != null && dataInfo.getParam() instanceof ServerMode && dataInfo.getParam() == ServerMode.CLUSTER && data.getValue(StatisticEnum.INSTANCE_ID) != null){
                sql = new StringBuilder("ALTER SYSTEM KILL SESSION  '").append(data.getValue(StatisticEnum.SID)).append(",").append(
                        data.getValue(StatisticEnum.SESSION_SERIAL)).append(",@").append(data.getValue(StatisticEnum.INSTANCE_ID)).append("'").toString();
            }
            // The statement is written to the SQL log as a user statement before it runs.
            ETTalonCore.getSQLLogManager().log(0, sql, connectionPool.getServerIdentifier().getConnectionDef(), EnumLoggingType.USER, null, null);
            stmt.execute(sql);
            // A kill that succeeds may still return a warning; it is shown to the user.
            final SQLWarning warn = stmt.getWarnings();
            if (warn != null) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        MessageDialog.openWarning(null, Messages.KillSession_0, warn.getMessage());
                    }
                });
            }
        } catch (SQLException e) {
            // Execution errors are shown in a dialog rather than thrown.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    MessageDialog.openError(null, Messages.KillSession_0, e.getMessage());
                }
            });
        }
        // Reached after success or a caught SQLException; returns the connection to the pool.
        connectionPool.checkinConnection(conn);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanronia.sqlfocus.ui.actions.AbstractRunAction#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        // Only a single selected row can be killed.
        if (super.isEnabled() && (profilingDataInfo.getValuedData().length == 1)) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanronia.sqlfocus.ui.actions.IContextualAction#isApplicable(com.lanronia.sqlfocus.ui.actions.ProfilingDataInfo)
     */
    public boolean isApplicable(ProfilingDataInfo data) {
        // Both the session id and the serial number must be present, because the statement needs
        // both.
        if ((data.getValuedData().length > 0) && data.getValuedData()[0].containsKey(StatisticEnum.SID) && data.getValuedData()[0].containsKey(StatisticEnum.SESSION_SERIAL)) {
            return true;
        } else {
            return false;
        }

    }

}
