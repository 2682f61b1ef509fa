/*
 * Compares the SQL text of two selected statements. run picks the statistic that identifies
 * statements for the server type, collects one id per selected item, and dispatches a SQL text
 * request limited to those ids. The receiver posts the returned texts to the display thread. There
 * openCompareDialog formats the first two with a formatter chosen for the session's server and
 * diffs them, opening a compare dialog when they differ and an information message when they do
 * not. The action is enabled only for exactly two selected SQL execution entries that have no
 * children.
 */
package com.lanronia.sqlfocus.ui.actions;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataModelReceiver;
import com.lanronia.sqlfocus.core.datamodeling.IValuedData;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.Isolation;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.StatisticUtils;
import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.CompareDialogInput;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.SQLCompareDialog;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model.ISQLExecutionData;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model.SQLExecutionData;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.idera.sql.facilities.format.SQLFormatOptions;
import com.idera.sql.facilities.format.SQLFormatter;
import com.idera.sql.facilities.format.SQLFormatterFactory;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Compare SQL data action.
 *
 */
public class CompareSQLDataAction extends AbstractProfilingDataAction {

	public CompareSQLDataAction(){
		super(Messages.CompareSQL_0,  ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.COMPARE_STATEMENTS));
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		String sessionId = profilingDataInfo.getSessionId();
		ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(sessionId);
		if(sessionManager == null) return;
		// SQL Server and Oracle statements are keyed by SQL_ID; any other server type uses
		// SQL_HASH_VALUE.
		EnumServerType serverType = SQLFocusCorePlugin.getDefault().getStatisticProvider(sessionId).getServerType();
		final StatisticEnum sqlStat = (serverType == EnumServerType.SQLSERVER || serverType == EnumServerType.ORACLE) 
				? StatisticEnum.SQL_ID 
				: StatisticEnum.SQL_HASH_VALUE;
		final ArrayList<String> sqlIds = new ArrayList<String>();
		// One id per selected item, in selection order; each value is cast to String.
		for(IValuedData data: profilingDataInfo.getValuedData()){
			String sqlId = (String) data.getValue(sqlStat);
			sqlIds.add(sqlId);
		}
		IDataModelReceiver sqlTextDataModelReceiver = new IDataModelReceiver(){

			// SWT dialogs must be opened on the display thread, so the comparison is posted with
			// asyncExec instead of running in the receiver.
			public void receive(IDataModel dataModel) {
				final List<String> receivedStatements = StatisticUtils.getList(dataModel, StatisticEnum.SQL_TEXT);
				Display.getDefault().asyncExec(new Runnable(){
					@Override
					public void run() {
						openCompareDialog(receivedStatements, sessionId);
					}
				});
							
			}
			
		};
		DataRequest sqlTextRequest = new DataRequest(
				sqlTextDataModelReceiver, 
				false,
				DataRequestEnum.SQL_TEXT_UTIL);
		// The IN isolation limits the SQL text request to the collected ids.
		sqlTextRequest.addIsolation(new Isolation(sqlStat, IsolationType.IN, sqlIds));
		
		// Dispatching only sends the request; the texts arrive later through the receiver.
		sessionManager.dispatchDataRequest(sqlTextRequest);
		
	}
	
	private static void openCompareDialog(List<String> statements, String sessionId){
		// Starts true, so a result of fewer than two statements, or two with no differences, ends
		// in the no-difference message; for example, a list of one statement skips the comparison
		// entirely.
		boolean showNoDiffDialog = true;
		if(statements.size() > 1){
			ISessionManager manager = SQLFocusCorePlugin.getDefault().getSessionManager(sessionId);
			// The session was closed while its statements were fetched: nothing is left to compare.
			if (manager == null) {
				return;
			}
			ISessionMetadata metadata = manager.getSession().getMetadata();
			// The server name is left empty; only server type and version are used to pick the
			// parser version.
			ServerIdentifier si = new ServerIdentifier("", metadata.getServerType(), metadata.getServerVersion()); 
			EnumParserVersion version = ETParserVersionSupport.getParserVersion(si);
			final SQLFormatter sqlFormatter = SQLFormatterFactory.create(version,SQLFormatOptions.getDefaultSettings());
			try {
				// Only the first two statements are compared; any further ones are ignored.
				String text0 = (String) sqlFormatter.format(statements.get(0)).getFormattedObject();
				String text1 = (String) sqlFormatter.format(statements.get(1)).getFormattedObject();
				Differencer differencer = new Differencer();
				// A two-way comparison with no ancestor; a null result means the formatted texts
				// have no differences.
				Object diff = differencer.findDifferences(false, new NullProgressMonitor(), null, null, 
						new CompareDialogInput(text0), 
						new CompareDialogInput(text1));
				
				if(diff != null){
					showNoDiffDialog = false;					
					SQLCompareDialog dialog = new SQLCompareDialog(ETWorkbenchUtil.getActiveWorkbenchShell(), diff, new CompareConfiguration(), version);
					if(dialog != null) dialog.open();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The statements were not compared, so no answer on their differences is given.
				showNoDiffDialog = false;
				MessageDialog.openError(ETWorkbenchUtil.getActiveWorkbenchShell(), Messages.CompareSQL_0, e.getMessage());
			}	
		}
		if(showNoDiffDialog){
			MessageDialog.openInformation(ETWorkbenchUtil.getActiveWorkbenchShell(), 
					Messages.CompareSQL_0, 
					Messages.CompareSQL_1);
		}
	}
	
	/**
	 * Only if 2 SQL text is selected, none of them are a folder.
	 */
	@Override
	public boolean isEnabled(){
		boolean showCompareMenuItem = true;
		// Example: two leaf statements enable the action, while three items, or one statement plus
		// an entry with children, disable it.
		if(profilingDataInfo.getValuedData().length == 2){	
			for(Object element: profilingDataInfo.getValuedData()){
				if(!(element instanceof ISQLExecutionData)) showCompareMenuItem = false;
				else if(((ISQLExecutionData) element).hasChildren()) showCompareMenuItem = false;
			}
		}else{
			showCompareMenuItem = false;
		}
		
		if(super.isEnabled() && showCompareMenuItem){
			return true;			
		}else 
			return false;
	}
	
	@Override
	public boolean isApplicable(ProfilingDataInfo data) {
		IValuedData[] value = data.getValuedData();
		// Only the first item's type is checked, and an empty selection is never applicable.
		if(value.length > 0 && value[0] instanceof SQLExecutionData){
			return true;
		}
		return false;
	}
}
