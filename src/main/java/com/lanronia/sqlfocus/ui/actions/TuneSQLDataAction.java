package com.lanronia.sqlfocus.ui.actions;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dboptimizer.core.license.LicenseUtil;
import com.lanronia.dboptimizer.core.tunermanager.ISimpleBindVariable;
import com.lanronia.dboptimizer.core.tunermanager.TuneSQLCommand;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataModelReceiver;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.Isolation;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.StatisticUtils;
import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model.SQLExecutionData;
import com.lanronia.talon.ui.actions.ETMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Tunes a captured SQL statement. The text is fetched first. On Oracle 10.2 or later, bind
 * variables are also fetched. Then users or schemas are fetched, plus database names on SQL Server
 * and Sybase, before tuning opens.
 */
public class TuneSQLDataAction extends AbstractProfilingDataAction {

	public TuneSQLDataAction() {
		super(Messages.Tune_0, ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.TUNINGJOB_EDITOR));
	}

	public void run() {
		String sessionId = profilingDataInfo.getSessionId();

		final ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(sessionId);

		if (sessionManager == null) {
			return;
		}

		final IStatisticProvider statisticProvider = SQLFocusCorePlugin.getDefault().getStatisticProvider(
				sessionId);

		final String datasourceId = sessionManager.getSession() == null ? null : sessionManager.getSession()
				.getMetadata().getDatasource().getUniqueIdentifier();

		final EnumServerType serverType = statisticProvider.getServerType();

		// The lookup key is SQL_ID on SQL Server and Oracle, and the hash value on other servers.
		// isApplicable makes the same choice, so the key is present on the row.
		final StatisticEnum sqlStat = serverType == EnumServerType.SQLSERVER || serverType == EnumServerType.ORACLE ? StatisticEnum.SQL_ID
				: StatisticEnum.SQL_HASH_VALUE;

		final String sqlStatValue = (String) profilingDataInfo.getValuedData()[0].getValue(sqlStat);

		IDataModelReceiver sqlTextDataModelReceiver = new IDataModelReceiver() {
			public void receive(IDataModel dataModel) {
				Collection<IDataResult> results = dataModel.getResults();

				// Without a result the statement's text was not captured and there is nothing to
				// tune.
				if (results.isEmpty()) {
					return;
				}
				final IDataResult result = results.iterator().next();

				final String sqlText = (String) result.getValue(StatisticEnum.SQL_TEXT);

				// A child number on the selected row wins over the one returned with the SQL text.
				final Long childNoCaught = (Long) profilingDataInfo.getValuedData()[0]
						.getValue(StatisticEnum.CHILD_NUMBER);

				final Long childNo = childNoCaught != null ? childNoCaught : (Long) result
						.getValue(StatisticEnum.CHILD_NUMBER);

				final String sqlIdValue = (String) profilingDataInfo.getValuedData()[0]
						.getValue(StatisticEnum.SQL_ID);

				// The bind-variable receiver fills this list, and the same list object is handed
				// to startTuning. Nothing here waits for the bind-variable request before tuning
				// starts.
				final ArrayList<ISimpleBindVariable> bindVariables = new ArrayList<ISimpleBindVariable>();

				if (serverType == EnumServerType.ORACLE
						&& statisticProvider.getMinimumVersion().compareTo(ServerVersion.V10_2) >= 0)
				{
					IDataModelReceiver bindVarDataModelReceiver = new IDataModelReceiver() {

						public void receive(IDataModel dataModel) {
							for (IDataResult result : dataModel.getResults()) {
								String varType = (String) result.getValue(StatisticEnum.VAR_TYPE);
								String varName = (String) result.getValue(StatisticEnum.VAR_NAME);
								Object varValue = result.getValue(StatisticEnum.VAR_VALUE);
								// VAR_POSITION is read as a Long and narrowed to int.
								int varPosition = ((Long) result.getValue(StatisticEnum.VAR_POSITION))
										.intValue();

								ETSimpleBindVariable var = new ETSimpleBindVariable(varName, varType,
										varValue, varPosition);

								bindVariables.add(var);
							}
						}
					};

					DataRequest bindVarRequest = new DataRequest(bindVarDataModelReceiver, false,
							DataRequestEnum.BIND_VAR);

					bindVarRequest.addIsolation(new Isolation(StatisticEnum.SQL_ID, IsolationType.EQUALS,
							sqlIdValue));
					bindVarRequest.addIsolation(new Isolation(StatisticEnum.CHILD_NUMBER,
							IsolationType.EQUALS, childNo));

					sessionManager.dispatchDataRequest(bindVarRequest);
				}

				IDataModelReceiver usersDataModelReceiver = new IDataModelReceiver() {
					public void receive(IDataModel dataModel) {
						final List<String> receivedUsersOrSchemas = StatisticUtils.getList(dataModel,
								statisticProvider.getServerType() == EnumServerType.ORACLE ? StatisticEnum.SCHEMA_NAME
										: StatisticEnum.USER_NAME);

						// Only SQL Server and Sybase need a further database-name lookup. Other
						// servers tune with null databases.
						if (statisticProvider.getServerType().equals(EnumServerType.SQLSERVER)
								|| statisticProvider.getServerType().equals(EnumServerType.SYBASE)) {
							IDataModelReceiver databasesDataModelReceiver = new IDataModelReceiver() {
								public void receive(IDataModel dataModel) {
									final List<String> receivedDatabases = StatisticUtils.getList(dataModel,
											StatisticEnum.DATABASE_NAME);

									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											startTuning(datasourceId, receivedUsersOrSchemas,
													receivedDatabases, sqlStatValue, childNo,
													bindVariables, sqlText);
										}
									});
								}
							};
							DataRequest databaseNameRequest = new DataRequest(databasesDataModelReceiver,
									false, DataRequestEnum.DATABASE_NAMES);

							// This must match sqlStat for the server: SQL_ID on SQL Server, and
							// the hash value on Sybase.
							databaseNameRequest.addIsolation(new Isolation(
									statisticProvider.getServerType() == EnumServerType.SQLSERVER ? StatisticEnum.SQL_ID
											: StatisticEnum.SQL_HASH_VALUE, IsolationType.EQUALS,
									sqlStatValue));

							sessionManager.dispatchDataRequest(databaseNameRequest);
						} else {
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									startTuning(datasourceId, receivedUsersOrSchemas, null, sqlStatValue,
											childNo, bindVariables, sqlText);
								}
							});
						}
					}
				};

				DataRequest userNameRequest = new DataRequest(usersDataModelReceiver, false,
						statisticProvider.getServerType() == EnumServerType.ORACLE ? DataRequestEnum.SCHEMA_NAMES
								: DataRequestEnum.USER_NAMES);
				userNameRequest.addIsolation(new Isolation(sqlStat, IsolationType.EQUALS, sqlStatValue));

				sessionManager.dispatchDataRequest(userNameRequest);
			}
		};

		DataRequest sqlTextRequest = new DataRequest(sqlTextDataModelReceiver, false,
				DataRequestEnum.SQL_TEXT_UTIL);

		sqlTextRequest.addIsolation(new Isolation(sqlStat, IsolationType.EQUALS, sqlStatValue));

		sessionManager.dispatchDataRequest(sqlTextRequest);
	}

	/**
	 * When there are several databases, users or schemas, the user is asked to pick one.
	 * Cancelling the database choice only leaves the default unset. Cancelling the user choice
	 * abandons tuning.
	 */
	private static void startTuning(String datasourceId, List<String> usersOrSchemas, List<String> databaseNames,
			String sqlId, Long childNo, List<ISimpleBindVariable> bindVariables, String... statements) {
		TuneSQLCommand tuneSQLCommand = new TuneSQLCommand(datasourceId);

		String userOrSchema = null;

		if (databaseNames != null) {
			// With no databases, no default is set.
			if (databaseNames.size() > 1) {
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(Display.getDefault()
						.getActiveShell(), new LabelProvider());

				dialog.setTitle(Messages.SelectDatabase_0);
				dialog.setMessage(Messages.SelectDatabase_1);
				dialog.setElements(databaseNames.toArray());

				if (dialog.open() == Window.OK) {
					tuneSQLCommand.setDefaultDatasource((String) dialog.getFirstResult());
				}
			} else if (databaseNames.size() == 1) {
				tuneSQLCommand.setDefaultDatasource(databaseNames.get(0));
			}
		}

		// With one null entry or an empty list, no parsing user is set.
		if (usersOrSchemas.size() > 1) {
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(Display.getDefault()
					.getActiveShell(), new LabelProvider());

			dialog.setTitle(ETMessages.ETExplainPlanAction_1);
			dialog.setMessage(ETMessages.ETExplainPlanAction_2);
			dialog.setElements(usersOrSchemas.toArray());

			if (dialog.open() != Window.OK) {
				return;
			}

			userOrSchema = (String) dialog.getFirstResult();

			tuneSQLCommand.setParsingUser(userOrSchema);
		} else if (usersOrSchemas.size() == 1 && usersOrSchemas.get(0) != null) {
			userOrSchema = usersOrSchemas.get(0);

			tuneSQLCommand.setParsingUser(userOrSchema);
		}

		tuneSQLCommand.setStatements(statements);

		// On servers other than SQL Server and Oracle, this receives the hash value, not a SQL_ID.
		tuneSQLCommand.setSqlId(sqlId);

		tuneSQLCommand.setChildNo(childNo);

		tuneSQLCommand.setBindVariables(bindVariables);

		tuneSQLCommand.run();
	}

	@Override
	public boolean isEnabled() {
		boolean enableTune = !LicenseUtil.isDeveloper() && getTargetDatasource(profilingDataInfo) != null
				&& profilingDataInfo.getValuedData().length == 1;
		
		if (enableTune) {
			String statementType = (String) profilingDataInfo.getValuedData()[0]
					.getValue(StatisticEnum.SQL_TYPE);

			// A SQLExecutionData row with children cannot be tuned. Only leaf rows can.
			if (profilingDataInfo.getValuedData()[0] instanceof SQLExecutionData)
				enableTune = ((SQLExecutionData) profilingDataInfo.getValuedData()[0]).getChildren()
						.isEmpty();

			// A statement type is required, so rows without SQL_TYPE stay disabled.
			enableTune = enableTune && !StringUtils.isEmpty(statementType);
		}

		if (enableTune && super.isEnabled())
			return true;

		return false;
	}

	@Override
	public boolean isApplicable(ProfilingDataInfo data) {
		EnumServerType serverType = getServerType(data);

		StatisticEnum sqlStat = serverType == EnumServerType.SQLSERVER || serverType == EnumServerType.ORACLE ? StatisticEnum.SQL_ID
				: StatisticEnum.SQL_HASH_VALUE;

		if (data.getValuedData().length > 0 && data.getValuedData()[0].containsKey(sqlStat)
				&& data.getValuedData()[0].containsKey(StatisticEnum.SQL_TYPE)) {
			return true;
		}
		return false;
	}
}
