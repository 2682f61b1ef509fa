package com.lanronia.sqlfocus.ui.actions;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.core.license.LicenseUtil;
import com.lanronia.dboptimizer.core.tunermanager.TuneSQLCommand;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataModelReceiver;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.Isolation;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.idera.sql.facilities.editor.TokenCreator;
import com.idera.sql.model.commands.ifaces.ICreateProcedure;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.model.infrastructure.FragmentManagerFactory;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Display;

/**
 * Tunes a stored procedure. The procedure text is fetched first. Then the owner is fetched: the
 * schema on Oracle, or the user and database elsewhere. Then the tuning command starts.
 */
public class TuneProcedureDataAction extends TuneSQLDataAction {

	private static final String CREATE_PROCEDURE = "CREATE PROCEDURE"; //$NON-NLS-1$

	@Override
	public void run() {
		String sessionId = profilingDataInfo.getSessionId();

		final ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(sessionId);

		if (sessionManager == null) {
			return;
		}
		final EnumServerType serverType = sessionManager.getSession().getMetadata().getDatasource().getServerType();

		final String datasourceId = sessionManager.getSession() == null ? null : sessionManager.getSession()
				.getMetadata().getDatasource().getUniqueIdentifier();

		final StatisticEnum dsProcedureId = StatisticEnum.DS_PROCEDURE_ID;

		// This id from the first selected row isolates both the text request and the owner
		// request.
		final Object dsProcedureIdValue = profilingDataInfo.getValuedData()[0].getValue(dsProcedureId);

		// The owner request is dispatched only from inside this receiver, so it runs after the
		// procedure text has arrived. Only the first result is read, and an empty result makes
		// next() throw.
		IDataModelReceiver sqlTextDataModelReceiver = new IDataModelReceiver() {
			public void receive(IDataModel dataModel) {
				Collection<IDataResult> results = dataModel.getResults();

				final IDataResult result = results.iterator().next();

				final String procedureText = (String) result.getValue(StatisticEnum.PROCEDURE_TEXT);

				final String procedureName = (String) result.getValue(StatisticEnum.PROCEDURE_NAME);

				IDataModelReceiver catalogUsersDataModelReceiver = new IDataModelReceiver() {
					public void receive(IDataModel dataModel) {
						Collection<IDataResult> results = dataModel.getResults();
						IDataResult result = results.iterator().next();

						// On Oracle only the schema is known, so startTuning gets a null database.
						if (serverType == EnumServerType.ORACLE) {
							final String receivedUserOrSchema = (String) result
									.getValue(StatisticEnum.SCHEMA_NAME);

							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									startTuning(datasourceId, receivedUserOrSchema, null, procedureName,
											procedureText);
								}
							});
						} else {
							final String receivedUserOrSchema = (String) result
									.getValue(StatisticEnum.USER_NAME);

							final String receivedDatabase = (String) result
									.getValue(StatisticEnum.DATABASE_NAME);

							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									startTuning(datasourceId, receivedUserOrSchema, receivedDatabase, procedureName,
											procedureText);
								}
							});
						}
					}
				};

				// The request kind must match the branch above. SCHEMA_NAMES yields SCHEMA_NAME,
				// and USER_DATABASE_NAMES yields USER_NAME and DATABASE_NAME.
				DataRequest userNameRequest = new DataRequest(catalogUsersDataModelReceiver, false,
						serverType == EnumServerType.ORACLE ? DataRequestEnum.SCHEMA_NAMES
								: DataRequestEnum.USER_DATABASE_NAMES);

				userNameRequest.addIsolation(new Isolation(dsProcedureId, IsolationType.EQUALS,
						dsProcedureIdValue));

				sessionManager.dispatchDataRequest(userNameRequest);
			}
		};
		DataRequest sqlTextRequest = new DataRequest(sqlTextDataModelReceiver, false,
				DataRequestEnum.PROCEDURE_TEXT);

		sqlTextRequest.addIsolation(new Isolation(dsProcedureId, IsolationType.EQUALS, dsProcedureIdValue));

		sessionManager.dispatchDataRequest(sqlTextRequest);
	}

	/**
	 * The looked-up user or schema is the default parsing user. A schema written in the procedure
	 * text overrides it. Any failure while parsing keeps the default, and tuning still runs.
	 */
	private static void startTuning(String datasourceId, String userOrSchema, String databaseName,
			String procedureName, String... statements) {
		TuneSQLCommand tuneSQLCommand = new TuneSQLCommand(datasourceId);

		tuneSQLCommand.setDefaultDatasource(databaseName);

		tuneSQLCommand.setParsingUser(userOrSchema);

		tuneSQLCommand.setStatements(statements);

		tuneSQLCommand.setUseDBObject(true);

		tuneSQLCommand.setProcedureName(procedureName);

		try {
			IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(datasourceId);

			ETModelUtil modelUtil = ETModelUtil.getInstance(datasource.getServerType(),
					datasource.getServerVersionNumber());

			EnumParserVersion parserVersion = ETParserVersionSupport.getParserVersionByDatasource(datasource);

			IFragmentManager fragmentManager = FragmentManagerFactory.createFragmentManager(parserVersion);

			// Only the first statement is parsed. It holds the whole procedure text.
			fragmentManager.parse(statements[0]);

			// The loop stops at the first CREATE PROCEDURE that has a schema. A procedure without
			// a schema does not stop it.
			for (IStatementContainer sc : fragmentManager.getStatements()) {
				ISQLFragment frag = sc.getStatement().getType() == EnumFragmentType.CREATEPROCEDURE ? sc
						.getStatement() : sc.getStatement().getFragment(EnumFragmentType.CREATEPROCEDURE);

				if (frag != null) {
					ICreateProcedure proc = (ICreateProcedure) frag;

					if (proc.getSchema() != null) {
						tuneSQLCommand.setParsingUser(modelUtil.stripDelimiters(proc.getSchema()));
						break;
					}
				} else {
					// Not parsed as a procedure: take the schema prefix of the name from the raw text
					if (statements[0].indexOf(CREATE_PROCEDURE) > -1) {
						// Example: for "CREATE PROCEDURE hr.upd_pay AS ..." with name "upd_pay",
						// the prefix is "CREATE PROCEDURE hr.". The text between the keyword and
						// the last '.' is "hr". The keyword match is case-sensitive. An
						// unqualified name has no '.', so substring throws and the looked-up user
						// is kept.
						String s = statements[0].substring(0, statements[0].indexOf(procedureName));
						s = s.substring(s.indexOf(CREATE_PROCEDURE) + CREATE_PROCEDURE.length(), s.lastIndexOf('.')).trim();

						if (!StringUtils.isEmpty(s)) {
							tuneSQLCommand.setParsingUser(modelUtil.stripDelimiters(TokenCreator.createToken(
									s, EnumSQLTypes.SCHEMA)));
						}
					}
				}
			}
		} catch (Exception e) {
		}

		// This runs even when parsing failed, using the values set before the try.
		tuneSQLCommand.run();
	}

	@Override
	public boolean isEnabled() {
		// Unlike TuneSQLDataAction, super.isEnabled() is not consulted here. The action needs a
		// non-developer license, a target datasource and exactly one row.
		if (!LicenseUtil.isDeveloper() && getTargetDatasource(profilingDataInfo) != null
				&& profilingDataInfo.getValuedData().length == 1) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isApplicable(ProfilingDataInfo data) {
		StatisticEnum procId = StatisticEnum.DS_PROCEDURE_ID;

		if (data.getValuedData().length > 0 && data.getValuedData()[0].containsKey(procId)) {
			return true;
		}

		return false;
	}

}
