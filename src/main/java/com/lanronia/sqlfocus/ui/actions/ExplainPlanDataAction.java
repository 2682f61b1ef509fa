/*
 * Builds and shows the server execution plan for a single profiled SQL statement by chaining
 * asynchronous data requests on the profiling session. run first asks for the statement's text and
 * child number. Each reply then dispatches the next request from inside its receiver: first the
 * user names (schema names on Oracle), then, on SQL Server and Sybase, the database names. The
 * last receiver moves to the UI thread, where startExplainPlan lets the user pick a catalog and
 * user, builds setup and cleanup statements and runs the explain plan action with this object as
 * its callback. A failed plan comes back to handleFailure, which tries again with a completed form
 * of the SQL text.
 */
package com.lanronia.sqlfocus.ui.actions;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.QuoteName;
import com.lanronia.dbconnection.QuoteNameFactory;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dboptimizer.core.license.TrialLicenseManager;
import com.lanronia.dboptimizer.core.qualification.CompletionFacility;
import com.lanronia.dboptimizer.core.util.OptimizerUtils;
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
import com.lanronia.sqlfocus.ui.FocusUIUtils;
import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model.SQLExecutionData;
import com.lanronia.talon.core.actions.ETExplainPlanActionParameter;
import com.lanronia.talon.core.explainplan.ExplainPlanUtils;
import com.lanronia.talon.core.explainplan.IExplainPlanComputingCallback;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.ui.actions.ETExplainPlanAction;
import com.lanronia.talon.ui.actions.ETMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Action used in sql profiling result's tabs to get the execution plan of a sql statement from the server.
 * 
 */
public class ExplainPlanDataAction extends AbstractProfilingDataAction implements IExplainPlanComputingCallback {

    /**
     * Constructor
     */
    public ExplainPlanDataAction() {
        // Menu label and explain plan icon shown in the profiling tabs' context menu.
        super(Messages.ExplainPlan_0, ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.EXPLAIN_PLAN));
    }

    @Override
    public void run() {

        // profilingDataInfo is the selection passed through setProfilingDataInfo, which the menu
        // manager calls before the action can be run.
        final String sessionId = profilingDataInfo.getSessionId();
        ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(sessionId);
        // Without a session manager no request can be dispatched, so the action does nothing.
        if (sessionManager == null) {
            return;
        }
        final IStatisticProvider statisticProvider = SQLFocusCorePlugin.getDefault().getStatisticProvider(sessionId);
        final String datasourceId = (sessionManager.getSession() == null) ? null : sessionManager.getSession().getMetadata().getDatasource()
                .getUniqueIdentifier();
        final EnumServerType serverType = statisticProvider.getServerType();
        // SQL Server and Oracle identify a statement by SQL_ID and other servers by
        // SQL_HASH_VALUE; the same key isolates every request in the chain.
        final StatisticEnum sqlStat = ((serverType == EnumServerType.SQLSERVER) || (serverType == EnumServerType.ORACLE)) ? StatisticEnum.SQL_ID
                : StatisticEnum.SQL_HASH_VALUE;
        // Only the first selected row is read; isEnabled allows the action only when exactly one
        // row is selected.
        final String sqlStatValue = (String) profilingDataInfo.getValuedData()[0].getValue(sqlStat);

        // Retrieve the SQL text and child number of the statement
        IDataModelReceiver sqlTextDataModelReceiver = new IDataModelReceiver() {

            // Receivers are not assumed to run on the UI thread, so every step that opens a dialog
            // is posted through Display.asyncExec.
            public void receive(IDataModel dataModel) {

                Collection<IDataResult> results = dataModel.getResults();
                // Only the first result is used; without one, the statement's text was not
                // captured and there is nothing to explain.
                if (results.isEmpty()) {
                    return;
                }
                // If several results arrive, only the first one is used.
                IDataResult result = results.iterator().next();
                final String sqlText = (String) result.getValue(StatisticEnum.SQL_TEXT);
                // The child number may be null; startExplainPlan then passes a null child number
                // to the plan parameter.
                final Long childNo = (Long) result.getValue(StatisticEnum.CHILD_NUMBER);
                // Retrieve user names
                IDataModelReceiver usersDataModelReceiver = new IDataModelReceiver() {

                    // Oracle reports schema names where other servers report user names, so the
                    // statistic read here matches the request type dispatched below.
                    public void receive(IDataModel dataModel) {
                        // Retrieve the captured user names
                        final List<String> receivedUsersOrSchemas = StatisticUtils.getList(dataModel,
                                (serverType == EnumServerType.ORACLE) ? StatisticEnum.SCHEMA_NAME : StatisticEnum.USER_NAME);

                        // Only these two servers need a database name; on any other server the
                        // catalog stays null.
                        if (serverType.equals(EnumServerType.SQLSERVER) || serverType.equals(EnumServerType.SYBASE)) {
                            // On Sybase and SQL Server the database names are retrieved as well.
                            IDataModelReceiver databasesDataModelReceiver = new IDataModelReceiver() {

                                public void receive(IDataModel dataModel) {
                                    // Retrieve the captured databases names
                                    final List<String> receivedDatabases = StatisticUtils.getList(dataModel, StatisticEnum.DATABASE_NAME);

                                    // The chain ends here, so the prompts and the explain plan run
                                    // on the UI thread.
                                    Display.getDefault().asyncExec(new Runnable() {
                                        // The user list goes into a HashSet to drop repeats:
                                        // captured names A, B, A become two choices, and a single
                                        // distinct name skips the selection dialog.
                                        public void run() {
                                            // Start explain plan by letting user choose database name and
                                            // a user name if applicable.
                                            startExplainPlan(serverType, datasourceId, receivedDatabases, sqlText, new HashSet<String>(
                                                    receivedUsersOrSchemas), sqlStatValue, childNo);
                                        }
                                    });

                                }
                            };
                            // Launch databases names retrieving ...
                            DataRequest databaseNameRequest = new DataRequest(databasesDataModelReceiver, false, DataRequestEnum.DATABASE_NAMES);
                            // This branch runs only for SQL Server or Sybase, so the key chosen
                            // here is SQL_ID for SQL Server and SQL_HASH_VALUE for Sybase, which
                            // is the same key as sqlStat.
                            databaseNameRequest.addIsolation(new Isolation((serverType == EnumServerType.SQLSERVER) ? StatisticEnum.SQL_ID
                                    : StatisticEnum.SQL_HASH_VALUE, IsolationType.EQUALS, sqlStatValue));
                            // Dispatched from inside the user-name receiver, so the database names
                            // are requested only after the user names have arrived.
                            sessionManager.dispatchDataRequest(databaseNameRequest);
                        } else {
                            // Start explain plan by letting user choose user name if applicable.
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run() {
                                    // A null database list tells startExplainPlan to skip the
                                    // catalog choice.
                                    startExplainPlan(serverType, datasourceId, null, sqlText, new HashSet<String>(receivedUsersOrSchemas),
                                            sqlStatValue, childNo);
                                }
                            });

                        }
                    }

                };
                // Launch users/schema names retrieving ...
                DataRequest userNameRequest = new DataRequest(usersDataModelReceiver, false, (serverType == EnumServerType.ORACLE) ? DataRequestEnum.SCHEMA_NAMES
                        : DataRequestEnum.USER_NAMES);
                // Restricts the user or schema names to those seen for this statement only.
                userNameRequest.addIsolation(new Isolation(sqlStat, IsolationType.EQUALS, sqlStatValue));

                sessionManager.dispatchDataRequest(userNameRequest);
            }

        };
        // First request of the chain; nothing else is requested until its receiver gets the SQL
        // text.
        DataRequest sqlTextRequest = new DataRequest(sqlTextDataModelReceiver, false,
                DataRequestEnum.SQL_TEXT_UTIL);
        sqlTextRequest.addIsolation(new Isolation(sqlStat, IsolationType.EQUALS, sqlStatValue));
        sessionManager.dispatchDataRequest(sqlTextRequest);

    }

    /**
     * Start the explain plan
     * 
     * @param serverType the current session server type
     * @param datasourceId the current datasource id
     * @param databaseNames a list of database names
     * @param sqlText the statement SQL text
     * @param usersOrSchemas a set of user names and/or schema names
     * @param sqlId
     *            the identifier of the SQL Statement.
     * @param childNo
     *            the child number
     */
    private void startExplainPlan(EnumServerType serverType, String datasourceId, List<String> databaseNames, String sqlText, Set<String> usersOrSchemas, String sqlId, Long childNo) {

        // Let the user choose the database name
        String catalog = null;
        // Both choices stay null if the user cancels a dialog or if nothing was captured.
        String userOrSchema = null;
        if (databaseNames != null) {
            // A dialog is shown only when there are several candidates; cancelling leaves catalog
            // null.
            if (databaseNames.size() > 1) {
                ElementListSelectionDialog dialog = new ElementListSelectionDialog(Display.getDefault().getActiveShell(),
                        new LabelProvider());
                dialog.setTitle(Messages.SelectDatabase_0);
                dialog.setMessage(Messages.SelectDatabase_1);
                dialog.setElements(databaseNames.toArray());
                if (dialog.open() == Window.OK) {
                    catalog = (String) dialog.getFirstResult();
                }

            } else {
                // With exactly one captured database, it is used without asking the user.
                catalog = databaseNames.get(0);
            }
        }
        // Let the user choose the user/schema name
        if (usersOrSchemas != null) {
            if (usersOrSchemas.size() > 1) {
                ElementListSelectionDialog dialog = new ElementListSelectionDialog(Display.getDefault().getActiveShell(),
                        new LabelProvider());
                dialog.setTitle(ETMessages.ETExplainPlanAction_1);
                dialog.setMessage(ETMessages.ETExplainPlanAction_2);
                dialog.setElements(usersOrSchemas.toArray());
                if (dialog.open() == Window.OK) {
                    userOrSchema = (String) dialog.getFirstResult();
                }

            } else {
                // A single user or schema is taken without prompting.
                userOrSchema = usersOrSchemas.iterator().next();
            }
        }
        // Both lists start empty and are replaced by the lists that the OptimizerUtils calls below
        // return.
        List<String> setupStatements = new ArrayList<String>();
        List<String> cleanupStatements = new ArrayList<String>();
        // Datasource informations
        IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(datasourceId);
        // The quoter is built for the datasource's server, so the chosen catalog and user are
        // quoted for that server in the setup statements.
        QuoteName qn = QuoteNameFactory.create((ServerIdentifier) datasource.getData());   
        // The datasource's own catalog is kept so that the cleanup statements can switch back to
        // it.
        String originalCatalog = datasource.getCatalog();
        // The default schema is looked up for the datasource's own catalog, which the cleanup
        // restores.
        String originalSchema = OptimizerUtils.getDefaultSchema(originalCatalog,datasourceId);        

        // Fill in the set up and clean up statement from the stored catalog and user/schema
        setupStatements =  OptimizerUtils.processSetupStatements(serverType, setupStatements, qn.quote(catalog), qn.quote(userOrSchema));
        // Cleanup uses the original catalog and schema as they are, while setup uses the quoted
        // values chosen above.
        cleanupStatements =  OptimizerUtils.processCleanupStatements(serverType, cleanupStatements, originalCatalog, originalSchema);
        ETExplainPlanActionParameter param = new ETExplainPlanActionParameter(datasourceId, catalog, sqlText, setupStatements,
                cleanupStatements, null, null, null, null, sqlId, null);
        // The child number is passed as text, or null when none was captured.
        param.setLeftChildNo((childNo != null) ? childNo.toString() : null);
        // The parsing user is set only when a user or schema was actually chosen.
        if (userOrSchema != null) {
			param.setParsingUser(userOrSchema);
        }
        // The action is given the text after FocusUIUtils.cleanStatement, while the parameter
        // keeps the raw text; passing this as callback routes failures to handleFailure.
        new ETExplainPlanAction(param, 2, FocusUIUtils.cleanStatement(sqlText), true, this).run();

    }

    @Override
    public boolean isEnabled() {

        // A target datasource and exactly one selected row are both required.
        boolean showExplainPlanItem = getTargetDatasource(profilingDataInfo) != null && profilingDataInfo.getValuedData().length == 1;
        if (showExplainPlanItem) {
            String statementType = (String) profilingDataInfo.getValuedData()[0].getValue(StatisticEnum.SQL_TYPE);
            // The statement type stored in the row decides whether a plan can be produced at all.
            showExplainPlanItem = ExplainPlanUtils.isAppliable(statementType);
            // Explain Plan is not appliable to PROCEDURES or FUNCTIONS EXECUTION
            if (profilingDataInfo.getValuedData()[0] instanceof SQLExecutionData) {
                // An execution row that has child rows is treated as a procedure or function call
                // and is refused.
                showExplainPlanItem = showExplainPlanItem && ((SQLExecutionData) profilingDataInfo.getValuedData()[0]).getChildren().isEmpty();
            }
            // Explain Plan is not supported on some servers
            showExplainPlanItem = showExplainPlanItem
                    && ExplainPlanUtils.isSupported(getServerType(profilingDataInfo));
        }
        // A trial license disables the action whatever the selection.
        if (TrialLicenseManager.isTrial()) {
            return false;
        }
        // Both the inherited enablement and the checks above must pass.
        return super.isEnabled() && showExplainPlanItem;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanronia.sqlfocus.ui.actions.IContextualAction#isApplicable(com.lanronia.sqlfocus.ui.actions.ProfilingDataInfo)
     */
    public boolean isApplicable(ProfilingDataInfo data) {

        // Only checks that the keys exist. An Oracle row holding SQL_ID and SQL_TYPE is
        // applicable, while a Sybase row with only SQL_ID is not, because Sybase needs
        // SQL_HASH_VALUE.
        EnumServerType serverType = getServerType(data);
        StatisticEnum sqlStat = ((serverType == EnumServerType.SQLSERVER) || (serverType == EnumServerType.ORACLE)) ? StatisticEnum.SQL_ID
                : StatisticEnum.SQL_HASH_VALUE;
        if (data.getValuedData().length > 0 && data.getValuedData()[0].containsKey(sqlStat) && data.getValuedData()[0].containsKey(StatisticEnum.SQL_TYPE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A retry happens only when the failed parameter carried setup statements; otherwise the
     * failure is left as is.
     */
    public void handleFailure(final ETExplainPlanActionParameter parameterObject, final String sqlText) {
        if (parameterObject.getLeftSetupStatements() != null) {// try to complete the query
            // The outer instance is kept so the inner Runnable can pass it again as the callback.
            final IExplainPlanComputingCallback callback = this;
            Display.getDefault().asyncExec(new Runnable() {

                public void run() {
                    // Session data is looked up again here instead of reusing values from run.
                    final String sessionId = profilingDataInfo.getSessionId();
                    ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(sessionId);
        
                    if (sessionManager == null) {
                        return;
                    }
                    IStatisticProvider statisticProvider = SQLFocusCorePlugin.getDefault().getStatisticProvider(sessionId);
                    final EnumServerType serverType = statisticProvider.getServerType();
                    final StatisticEnum sqlStat = ((serverType == EnumServerType.SQLSERVER) || (serverType == EnumServerType.ORACLE)) ? StatisticEnum.SQL_ID
                            : StatisticEnum.SQL_HASH_VALUE;
                    final String sqlStatValue = (String) profilingDataInfo.getValuedData()[0].getValue(sqlStat);

                    // The retry parameter drops the setup and cleanup statements but keeps the
                    // datasource, catalog and SQL id. The child number and parsing user of the
                    // failed attempt are copied just below.
                    ETExplainPlanActionParameter param = new ETExplainPlanActionParameter(parameterObject.getDatasourceID(),
                            parameterObject.getCatalog(), sqlText, null, null, null, null, null, null, sqlStatValue, null);
                    param.setLeftChildNo(parameterObject.getLeftChildNo());
					param.setParsingUser(parameterObject.getParsingUser());
                    // The SQL text is handed to CompletionFacility with the failed attempt's
                    // parsing user and catalog; only the first returned statement is explained.
                    String[] statements = CompletionFacility.complete(parameterObject.getDatasourceID(), parameterObject.getParsingUser(),
                            parameterObject.getCatalog(), new String[] { sqlText });
                    new ETExplainPlanAction(param, 2, statements[0], true, callback).run();
                }
            });
        }
    }


}
