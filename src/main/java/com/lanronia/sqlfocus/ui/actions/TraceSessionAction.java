package com.lanronia.sqlfocus.ui.actions;

import com.lanronia.dbconnection.utils.EnumLoggingType;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.sqlfocus.core.datamodeling.IValuedData;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.talon.core.utils.ETTalonCore;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Turns on SQL tracing for one selected session by calling
 * sys.dbms_system.set_sql_trace_in_session with that session's SID and serial number.
 */
public class TraceSessionAction extends AbstractRunAction {

	public TraceSessionAction() {
		super(Messages.TraceSession_0, ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.TRACE_SESSION));
	}
	
	@Override
	protected void doRun(final IConnectionPool connectionPool, ProfilingDataInfo dataInfo) 
	{
        // The connection must go back to the pool at the end of this method on both the success
        // path and the SQLException path.
        final Connection conn = connectionPool.checkoutConnection();
        		
        if (conn == null)
        {
        	// If no connection is available, the error dialog is queued on the display thread and
        	// nothing is executed.
        	Display.getDefault().asyncExec(new Runnable()
    		{
    			public void run()
    			{
    				MessageDialog.openError(
    					null, 
    					Messages.TraceSession_0,
    					Messages.NullConnection);
    			}
    		});
        	
        	return;
        }
        
		// Only the first row is used. isEnabled requires exactly one row, and isApplicable
		// requires that row to carry SID and SESSION_SERIAL.
		IValuedData data = dataInfo.getValuedData()[0];

		// For example, SID 42 and serial 7 give "{ call
		// sys.dbms_system.set_sql_trace_in_session(42, 7, TRUE) }".
		String sql = "{ call sys.dbms_system.set_sql_trace_in_session(" //$NON-NLS-1$
			+ data.getValue(StatisticEnum.SID) + ", " //$NON-NLS-1$
			+ data.getValue(StatisticEnum.SESSION_SERIAL) + ", TRUE) }"; //$NON-NLS-1$

		try (CallableStatement stmt = conn.prepareCall(sql))
		{
			
			ETTalonCore.getSQLLogManager().log(
				0L, 
				sql, 
				connectionPool.getServerIdentifier().getConnectionDef(), 
				EnumLoggingType.USER, 
				null, 
				null);
			
			stmt.execute();
			
			// Only the first warning's message is shown; the rest of the chain is not walked.
			final SQLWarning warn = stmt.getWarnings();
			
			if (warn != null)
			{
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						MessageDialog.openWarning(
							null, 
							Messages.TraceSession_0,
							warn.getMessage());
					}
				});
			}
		}
		catch (final SQLException e)
		{
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					MessageDialog.openError(
						null, 
						Messages.TraceSession_0,
						e.getMessage());
				}
			});
		}

		connectionPool.checkinConnection(conn);
	}

	@Override
	public boolean isEnabled()
	{
		if (super.isEnabled() && profilingDataInfo.getValuedData().length == 1)
		{
			return true;
		}

		return false;
	}

	@Override
	public boolean isApplicable(ProfilingDataInfo data)
	{
		if (
			data.getValuedData().length > 0 && 
			data.getValuedData()[0].containsKey(StatisticEnum.SID) && 
			data.getValuedData()[0].containsKey(StatisticEnum.SESSION_SERIAL))
		{
			return true;
		}

		return false;
	}
}
